/*
 * Acts as the menu and screen callback handler for the game's numbered screens. Each frame,
 * runScreen advances the active screen and returns a transition code, and paintScreen or paintMenu
 * draws it. Keys go through onInput and menu actions through onCommand. Play is handed to
 * GameScreen2, while the score board, item list and CheatDetector each run their own screens.
 * Resources load in numbered groups and steps, and screens 25 and 26 need group 4 loaded before
 * they run or paint. Static flags carry requests to a later runScreen call, and progress and
 * settings persist in the "gamedata" and "settings" records.
 */
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen3 implements MenuHandler {
   /**
    * Receives selectLanguage calls when a language is chosen in a menu or restored from settings.
    */
   private DCDistrict host;
   private GameScreen2 gameScreen;
   /**
    * Built by group 4 step 0 and released by unloadGroup(4); screens 25, 42 and 43 advance it and
    * screen 25 draws it.
    */
   private FrameAnimator firstSplash;
   /**
    * Built by group 4 step 1 and released along with firstSplash; screen 26 advances and draws it.
    */
   private FrameAnimator secondSplash;
   private int timeoutMs = 5000;
   private FrameAnimator titleList;
   /**
    * Set by a select press on screen 25 or 26 and read by runScreen to end the splash early.
    */
   private boolean inputLocked;
   private MenuComponent currentMenu;
   private int currentMenuId;
   /**
    * The screen left on the last setScreen call; updateMusic checks it so music is not touched
    * just after screen 29.
    */
   private int lastScreenId;
   /**
    * Set by onResume and consumed by the next runScreen call that is not skipped.
    */
   private boolean needsReset;
   /**
    * Track last handled by updateMusic; -1 means none, so the next updateMusic starts its track
    * again.
    */
   private int lastMusicId = -1;
   /**
    * True when CheatDetector last ended with result 1; while set, music is not changed when
    * entering or leaving screen 29.
    */
   private boolean musicPaused;
   /**
    * Set by command 2 and persisted in settings; decides whether menu 0 shows item 6 or item 1.
    */
   private boolean soundOn;
   /**
    * Language index chosen in menu 7 or 8 or read from settings; stays -1 until one is known,
    * which condition 45 tests.
    */
   private int selectedIndex = -1;
   /**
    * Written first into the game record and read back first by loadGame; resetGame sets it.
    */
   private boolean gameOver;
   /**
    * Marks the game data for release by gameScreen.releaseAll when group 2 unloads; set by game
    * result 2 and by command 16.
    */
   private boolean pendingSave;
   public static boolean hintVisible;
   public static boolean statsVisible;
   public static boolean restartRequested;
   // Key codes that have to be typed in a row on the main menu to unlock the cheat
   private static final int[] CHEAT_SEQUENCE = new int[]{55, 56, 54, 51, 50, 50, 52, 51, 50, 56};
   public static boolean cheatDetected;
   /**
    * Last keys typed on screen 0, allocated on the first key; cheatIndex counts every key typed so
    * far.
    */
   private int[] cheatBuffer;
   private int cheatIndex;
   /**
    * Popup built when the key sequence matches; drawn only over screen 0 and freed once
    * dialogTimer runs out.
    */
   private MenuComponent dialog;
   /**
    * Milliseconds left before the popup is freed.
    */
   private int dialogTimer;
   private boolean hasLogo;
   /**
    * True when property 5 is present; items 1 and 6 of menu 0 are shown only then.
    */
   private boolean hasSaveSlot;
   /**
    * True while the item list reports status 4; menu 2 item 0 then uses text 20 instead of its
    * own.
    */
   private boolean hardMode = false;
   private GameScreen menuBar;
   private ItemList itemList;
   /**
    * Set on entering screen 33 and cleared on entering screens 0, 3, 9 or 43. While it is false,
    * runScreen asks GameMidlet2 to skip the next frame on every call.
    */
   private boolean isSelecting;
   /**
    * Both read once in the constructor. canUseItem gates the item list start in group 3 and
    * condition 46. canUseTool gates menuBar.deactivate in group 3 and condition 48.
    */
   private boolean canUseItem;
   private boolean canUseTool;
   /**
    * Set by skipNextUpdate; the next runScreen clears it and returns 0 without doing anything
    * else.
    */
   private boolean skipFrame;
   /**
    * Small plain monospace font for menus 6 and 7; it stays null if TextLabel creation throws.
    */
   private TextLabel labelFont;
   public static TextLabel normalFont;
   /**
    * Red bold font for menu 0 item 1, built in group 0 step 0 and cleared when group 0 unloads.
    */
   private TextLabel highlightFont;
   public static TextLabel selectedFont;
   public static TextLabel disabledFont;
   /**
    * Also decides whether group 0 needs its extra font step.
    */
   private boolean highlightLoaded;
   /**
    * Focus to restore on menu 0 or 43; it is used once and then reset to -1.
    */
   private int pendingMenuItem = -1;
   public static boolean reloadRequested;
   public static boolean forceRefresh;
   /**
    * Scratch digits shared by the two static digit helpers, most significant first; ten places
    * hold any positive int.
    */
   private static int[] digitBuffer = new int[10];

   public boolean getGameOver() {
      return this.gameOver;
   }

   public void setGameOver(boolean gameOver) {
      this.gameOver = gameOver;
   }

   /**
    * Order matters here. GameScreen2, the score board and the item list must exist before
    * loadGame, which may call resetGame and touch all three. After that, loadSettings applies the
    * saved language and volume. The static flags are reset first because they outlive any
    * instance.
    */
   public GameScreen3(DCDistrict host, TextLabel normal, TextLabel selected, TextLabel disabled, TextLabel hudFont, TextLabel textFont) {
      this.host = host;
      Countdown.init();
      Countdown.stop();
      restartRequested = false;
      cheatDetected = false;
      reloadRequested = false;
      this.gameScreen = new GameScreen2(this, normal, selected, disabled, hudFont, textFont);
      this.titleList = new FrameAnimator(FrameUtil.load(65761));
      normalFont = normal;
      disabledFont = disabled;
      selectedFont = selected;
      this.hasLogo = false;
      this.hasSaveSlot = Screen.getProperty(5) != null;
      this.menuBar = Screen.getScoreBoard();
      this.canUseTool = this.menuBar.accepts(2);
      this.itemList = Screen.getItemList();
      this.hardMode = this.itemList.getStatus() == 4;
      this.canUseItem = this.itemList.hasOption(2);

      try {
         // If TextLabel throws, labelFont stays null and menus 6 and 7 are given a null font.
         this.labelFont = new TextLabel(null, null, Font.getFont(32, 0, 8), 0, -1);
      } catch (IOException e) {
         ;
      }

      statsVisible = false;
      hintVisible = false;
      this.pendingSave = false;
      this.loadGame();
      // Cleared again so the first updateMusic after construction always starts its track.
      this.lastMusicId = -1;
      this.loadSettings();
   }

   /**
    * Does nothing when no popup exists, so runScreen can call it whenever the timer expires.
    */
   private void releaseDialog() {
      if(this.dialog != null) {
         this.dialog.dispose();
         this.dialog = null;
      }

   }

   /**
    * Centres a popup three quarters of the screen size, less the footer in height, showing text 21
    * for 2000 ms. For a 240 x 320 screen with a 20 pixel footer: width 180, height 220, x = (240 -
    * 180) >> 1 = 30, y = (320 - 220) >> 1 = 50. The shift binds looser than the subtraction, so
    * the difference is what gets halved.
    */
   private void buildDialog() {
      int width = Screen.getWidth() - (Screen.getWidth() >> 2);
      int height = Screen.getHeight() - (Screen.getHeight() >> 2) - Screen.getFooterHeight();
      int x = Screen.getWidth() - width >> 1;
      int y = Screen.getHeight() - height >> 1;
      this.dialogTimer = 2000;
      this.dialog = new MenuComponent();
      this.dialog.setLayout(1, 1, 3);
      this.dialog.setItemImages(0, 1, Screen.getText(21), null, -1);
      this.dialog.setItemValue(1, 0);
      this.dialog.setAlign(4);
      this.dialog.setBounds(x, y, width, height);
   }

   /**
    * Defers the work to the next runScreen, which restores music and may send screens 33 and 44
    * straight on.
    */
   public void onResume() {
      this.needsReset = true;
      this.lastMusicId = -1;
   }

   /**
    * Advances the given screen by elapsed milliseconds and returns a code: 0 for a skipped frame,
    * -1 when no case ends the screen, and otherwise -2, -3 or a positive code chosen per case. The
    * skip check comes first, so a pending save and the resume handling wait for the following
    * frame.
    */
   public int runScreen(int screen, int elapsed) {
      if(!this.isSelecting) {
         GameMidlet2.skipNextFrame();
      }

      if(this.skipFrame) {
         this.skipFrame = false;
         return 0;
      } else {
         // The save queued by game result 2 or command 16 in mode 1 happens here, at the start of
         // a later frame.
         if(restartRequested) {
            this.saveGame();
            restartRequested = false;
         }

         // Set by onResume. Screens 33 and 44 return at once without touching music. Other
         // screens resync music, and the cleared lastMusicId forces a replay.
         if(this.needsReset) {
            this.needsReset = false;
            if(screen == 33) {
               return 7;
            }

            if(screen == 44) {
               return 18;
            }

            this.updateMusic(screen);
         }

         // Set by command 13; replays the track of the current menu, and forceRefresh makes it
         // restart even when unchanged.
         if(reloadRequested) {
            this.updateMusic(this.currentMenuId);
            reloadRequested = false;
         }

         switch(screen) {
         case 25:
         case 42:
         case 43:
            // Screens 25, 26, 42 and 43 need firstSplash or secondSplash, which group 4 of
            // loadGroupStep builds. A select press or a finished animation ends 25, 42 or 43 and
            // clears the lock. Screen 26 keeps the lock set.
            if(this.inputLocked || this.firstSplash.isFinished()) {
               this.inputLocked = false;
               return -2;
            }

            this.firstSplash.advance(elapsed);
            break;
         case 26:
            if(this.inputLocked) {
               return -2;
            }

            if(this.secondSplash.isFinished()) {
               return -2;
            }

            this.secondSplash.advance(elapsed);
            break;
         case 27:
            // The score board receives the elapsed time; any nonzero result ends screen 27 with
            // -3.
            if(this.menuBar.getOption(elapsed) != 0) {
               return -3;
            }
            break;
         case 28:
         case 29:
            int cheatResult = CheatDetector.tick(elapsed);
            if(cheatResult != 0) {
               // Result 1 pauses music handling around screen 29, and any other nonzero result
               // clears the pause.
               this.musicPaused = cheatResult == 1;
               return -3;
            }
            break;
         case 30:
         case 31:
         case 32:
         case 35:
         case 36:
            // Any nonzero result ends the screen, and status 4 turns hardMode on, which changes
            // the first label of menu 2.
            int itemResult = this.itemList.step(elapsed);
            if(itemResult != 0) {
               this.hardMode = itemResult == 4;
               if(screen == 32) {
                  return -3;
               }

               return -2;
            }
            break;
         case 33:
            // Result 0 keeps playing, and results 1 and 3 give 7 and 9.
            int gameResult = this.gameScreen.update(elapsed, this.menuBar);
            if(gameResult == 0) {
               return -1;
            }

            if(gameResult == 1) {
               return 7;
            }

            if(gameResult == 3) {
               return 9;
            }

            // Result 2 marks the game data for release when group 2 exits. In mode 1 it also
            // queues a save for the next runScreen call.
            if(gameResult == 2) {
               this.pendingSave = true;
               if(GameScreen2.getMode() == 1) {
                  restartRequested = true;
               }

               return -2;
            }
         // A result from screen 33 not handled above, such as 4, falls through into this score
         // board check.
         case 34:
         case 37:
            if(this.menuBar.getOption(elapsed) != 0) {
               return -2;
            }
            break;
         case 44:
            // Result 1 gives 18 and result 4 gives 17. Any other nonzero result falls to the end
            // and returns -1.
            int statsResult = this.gameScreen.update(elapsed, this.menuBar);
            if(statsResult == 0) {
               return -1;
            }

            if(statsResult == 1) {
               return 18;
            }

            if(statsResult == 4) {
               return 17;
            }
         }

         // Counts down only on frames that reach this point; at zero or below, the popup is freed.
         if(this.dialogTimer > 0) {
            this.dialogTimer -= elapsed;
            if(this.dialogTimer <= 0) {
               this.releaseDialog();
            }
         }

         return -1;
      }
   }

   private void paintSecondSplash(Graphics g) {
      Canvas2D canvas = Screen.getCanvas();
      canvas.setColor(16777215);
      canvas.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());
      // secondSplash must already be built by group 4 step 1.
      this.secondSplash.drawAt(Screen.getWidth() >> 1, Screen.getHeight() >> 1);
   }

   /**
    * Draws the screens that are not menus, after binding g to the shared canvas the helpers draw
    * through. Screens 42 and 43 draw the item list here, while runScreen drives firstSplash for
    * them. Screens not listed draw nothing.
    */
   public void paintScreen(int screen, Graphics g) {
      Canvas2D canvas = Screen.getCanvas();
      canvas.setGraphics(g);
      switch(screen) {
      case 25:
         // White background behind the centred splash.
         canvas.setColor(16777215);
         canvas.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());
         this.firstSplash.drawAt(Screen.getWidth() >> 1, Screen.getHeight() >> 1);
         break;
      case 26:
         this.paintSecondSplash(g);
         break;
      case 27:
      case 34:
      case 37:
         this.paintOverlay(g, screen);
         this.menuBar.render(g);
         break;
      case 28:
      case 29:
         this.paintOverlay(g, screen);
         CheatDetector.paint(g);
         break;
      case 30:
      case 31:
      case 32:
      case 35:
      case 36:
      case 42:
      case 43:
         this.paintOverlay(g, screen);
         this.itemList.paintList(g);
         break;
      case 33:
      case 44:
         this.gameScreen.paintGame(g);
         break;
      case 38:
      case 39:
      case 40:
      case 41:
         // Screens 38 to 41 are a plain black fill.
         canvas.setColor(0);
         canvas.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());
      }

   }

   /**
    * Records the switch from previousScreen to screen and fixes focus, selection mode and music.
    * Coming from screen 29 puts focus on item 6 of menu 0 or 43, ahead of pendingMenuItem. Leaving
    * screen 3 writes the settings record.
    */
   public void setScreen(int previousScreen, int screen, MenuComponent menu) {
      switch(screen) {
      case 0:
      case 43:
         this.isSelecting = false;
         if(previousScreen == 29) {
            menu.setFocus(6);
         } else if(this.pendingMenuItem != -1) {
            menu.setFocus(this.pendingMenuItem);
            this.pendingMenuItem = -1;
         }
         break;
      case 3:
      case 9:
         this.isSelecting = false;
         break;
      case 33:
         this.isSelecting = true;
         break;
      case 41:
         // Entering screen 41 flags the midlet to exit.
         GameMidlet2.getInstance().exitRequested = true;
      }

      if(previousScreen == 3) {
         this.saveSettings();
      }

      this.lastScreenId = previousScreen;
      // Music is left alone only when it is paused and screen 29 is the one being left.
      if(!this.musicPaused || previousScreen != 29) {
         this.updateMusic(screen);
      }

      // Kept for onCommand and onInput, which read values and focus from the current menu.
      this.currentMenu = menu;
      this.currentMenuId = screen;
   }

   /**
    * Only item 0 builds the font, once per load of group 0. disabledFont is set first, so a
    * TextLabel that throws leaves a fallback font rather than null.
    */
   private void updateHighlight(int item) {
      if(item == 0) {
         if(!this.highlightLoaded) {
            this.highlightFont = disabledFont;

            try {
               // Small bold monospace face, drawn in pure red.
               Font font = Font.getFont(32, 1, 8);
               this.highlightFont = new TextLabel(null, null, font, 16711680, 0);
            } catch (IOException e) {
               ;
            }

            this.highlightLoaded = true;
         }

      }
   }

   /**
    * Lets the next group 0 load rebuild the font, and makes getGroupSteps count the font step
    * again.
    */
   private void clearHighlight() {
      this.highlightFont = null;
      this.highlightLoaded = false;
   }

   /**
    * Routes a key event to the handler of the given screen. selectPressed is true for key char 53
    * with type 0, or for a command on side 0 with type 3.
    */
   public void onInput(int screen, int key, int type, int flags) {
      int keyChar = Screen.getKeyChar(key);
      boolean selectPressed = type == 0 && keyChar == 53 || type == 3 && Screen.getCommandSide(key) == 0;
      switch(screen) {
      case 0:
         // The sequence is tracked only for type 0 events and only while property 16 is present.
         if(type == 0 && Screen.getProperty(16) != null) {
            if(this.cheatBuffer == null) {
               this.cheatBuffer = new int[CHEAT_SEQUENCE.length];
            }

            // Ring buffer of the last keys typed, compared against the sequence
            this.cheatBuffer[this.cheatIndex % CHEAT_SEQUENCE.length] = keyChar;
            boolean mismatch = false;

            // The check starts one past the newest slot, at the oldest key, so the buffer is read
            // in typing order. After the tenth key, cheatIndex is 9 and the key lands in slot 9,
            // and i = 0 reads slot (9 + 1) % 10 = 0. A match needs the whole sequence as the last
            // ten keys.
            for(int i = 0; i < CHEAT_SEQUENCE.length && !mismatch; ++i) {
               if(this.cheatBuffer[(this.cheatIndex + i + 1) % CHEAT_SEQUENCE.length] != CHEAT_SEQUENCE[i]) {
                  mismatch = true;
               }
            }

            // A match sets the static flag, which also stops saveGame from writing, and shows the
            // popup.
            if(!mismatch) {
               cheatDetected = true;
               this.buildDialog();
            }

            ++this.cheatIndex;
         }
         break;
      case 7:
         // On key char 50 or 56 the language under focus is applied at once, before any command.
         if(type == 0 && (keyChar == 50 || keyChar == 56)) {
            int index = this.currentMenu.getFocusIndex();
            this.host.selectLanguage(index);
         }
         break;
      case 25:
      case 26:
         if(selectPressed) {
            this.inputLocked = true;
         }
         break;
      case 27:
      case 34:
      case 37:
         this.menuBar.onPointer(key, type);
         break;
      case 28:
      case 29:
         CheatDetector.keyEvent(key, type);
         break;
      case 30:
      case 31:
      case 32:
      case 35:
      case 36:
         this.itemList.handleItemKey(key, type);
         break;
      case 33:
      case 38:
      case 39:
      case 40:
      case 44:
         // Game keys are passed on only when flags is 0.
         if(flags == 0) {
            this.gameScreen.onKey(key, type);
         }
      }

   }

   /**
    * Answers menu condition ids; ids not listed are false.
    */
   public boolean isConditionMet(int option) {
      switch(option) {
      case 45:
         // True until a language has been chosen or loaded.
         return this.selectedIndex == -1;
      case 46:
         return this.canUseItem;
      case 47:
         return true;
      case 48:
         return this.canUseTool;
      case 49:
         return this.itemList.hasOption(3);
      case 50:
         return this.itemList.hasOption(5);
      case 51:
      case 52:
         return false;
      case 53:
         return true;
      case 54:
      case 55:
      case 56:
         return false;
      case 57:
         return GameScreen2.getMode() == 0;
      case 58:
         // Needs mode 0 and a game state from 5 to 41 inclusive.
         if(GameScreen2.getMode() == 0) {
            int state = this.gameScreen.getState();
            if(state >= 5 && state <= 41) {
               return true;
            }
         }

         return false;
      default:
         return false;
      }
   }

   /**
    * Menus of type 4 or 5 sit on a white fill and other menus on the gradient. The popup is drawn
    * after the menu so it stays on top, and only on screen 0.
    */
   public void paintMenu(int screen, Graphics g, MenuComponent menu) {
      if(this.isTransitionMenu(menu)) {
         Canvas2D canvas = Screen.getCanvas();
         canvas.setColor(16777215);
         canvas.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());
      } else {
         this.paintOverlay(g, screen);
      }

      menu.drawTo(g);
      if(screen == 0 && this.dialog != null) {
         this.dialog.drawTo(g);
      }

   }

   private void paintOverlay(Graphics g, int screen) {
      // The same gradient is drawn for every screen; the two colours and mode 2 go straight to
      // MenuComponent.
      MenuComponent.drawGradient(g, 0, 0, Screen.getWidth(), Screen.getHeight(), 11781073, 13689327, 2);
   }

   /**
    * Applies a menu command. Commands 4, 5 and 6 start a game in mode 0, 1 or 2, and only mode 0
    * clears progress and shows stats.
    */
   public void onCommand(int screen, int command) {
      switch(command) {
      case 2:
         this.soundOn = true;
         break;
      case 4:
         GameScreen2.setMode(0);
         this.gameScreen.clearProgress();
         this.gameScreen.initRound();
         this.gameScreen.begin();
         statsVisible = true;
         hintVisible = true;
         break;
      case 5:
         GameScreen2.setMode(1);
         GameScreen2.setSubMode(0);
         this.gameScreen.initRound();
         this.gameScreen.begin();
         hintVisible = true;
         break;
      case 6:
         GameScreen2.setMode(2);
         GameScreen2.setSubMode(0);
         this.gameScreen.initRound();
         this.gameScreen.begin();
         hintVisible = true;
         break;
      case 7:
         hintVisible = false;
         break;
      case 9:
         hintVisible = true;
         break;
      case 10:
         this.gameScreen.onResume();
         break;
      case 11:
         this.gameScreen.refresh();
         this.gameScreen.begin();
         break;
      case 12:
      case 13:
      case 20:
      case 21:
         // Commands 21 and 22 read items 1 and 2, which setupMenuItems fills for menu 3. The other
         // commands read items 4 and 5, which it fills for menu 9. Sound 65538 then plays once at
         // the new volume, and the settings are saved.
         int volumeItem = command == 21?1:4;
         int volume = this.currentMenu.getValue(volumeItem);
         Screen.setVolume(volume);
         Screen.playSound(65538, 1);
         // Command 13 also forces the current track to restart on the next runScreen call.
         if(command == 13) {
            reloadRequested = true;
            forceRefresh = true;
         }

         this.saveSettings();
         break;
      case 14:
      case 22:
         int vibrationItem = command == 22?2:5;
         boolean vibrationOn = this.currentMenu.getValue(vibrationItem) != 0;
         Screen.setVibrationOn(vibrationOn);
         this.saveSettings();
         // A 200 ms vibration follows the change.
         Screen.vibrate(200);
         break;
      case 15:
      case 23:
      case 25:
         this.resetGame();
         break;
      case 16:
         // In mode 0 the saved game is reloaded at once; in mode 1 runScreen saves on its next
         // frame. Either way, the game data is released when group 2 unloads.
         this.pendingSave = true;
         if(GameScreen2.getMode() == 0) {
            this.gameScreen.prepareLoad();
            this.loadGame();
         } else if(GameScreen2.getMode() == 1) {
            restartRequested = true;
         }
         break;
      case 17:
         statsVisible = true;
         break;
      case 18:
         statsVisible = false;
         break;
      case 19:
         this.gameScreen.nextStage();
         this.gameScreen.refresh();
         this.gameScreen.begin();
         break;
      case 24:
         this.selectedIndex = this.currentMenu.getFocusIndex();
         // Command 24 switches only when the language changes. Command 28 always switches.
         // setMenuLayout assigns 28 to menu 7 and 24 to menu 8.
         if(this.selectedIndex != Screen.getLanguageIndex()) {
            this.host.selectLanguage(this.selectedIndex);
            this.saveSettings();
         }
         break;
      case 26:
         // Commands 26 and 27 switch sound on or off through the volume alone.
         this.applySoundMode(true);
         break;
      case 27:
         this.applySoundMode(false);
         break;
      case 28:
         this.selectedIndex = this.currentMenu.getFocusIndex();
         this.host.selectLanguage(this.selectedIndex);
         this.saveSettings();
      }

   }

   /**
    * Returns the label for a menu item. Menu 0 items 0 and 3 take live text from the item list and
    * the score board instead of the text table. The test item != 10 && item == 3 holds only for
    * item 3.
    */
   public String getMenuText(int menu, int textId, int item) {
      if(menu == 2) {
         if(item == 0 && this.hardMode) {
            textId = 20;
         }
      } else if(menu == 0) {
         if(item == 0) {
            return this.itemList.getLabel();
         }

         if(item != 10 && item == 3) {
            return this.menuBar.getTitle();
         }
      }

      String text = Screen.getText(textId);
      // An empty text becomes null, and a null text is returned as it is.
      if(text != null && text.length() == 0) {
         text = null;
      }

      return text;
   }

   /**
    * Phase 0 does nothing. Phase 1 sets fonts for menus 6 and 7. Phase 2 loads the current volume
    * and vibration into menu 3 (items 1 and 2) and menu 9 (items 4 and 5), with vibration as 1 or
    * 0.
    */
   public void setupMenuItems(int menuId, MenuComponent menu, int phase) {
      if(phase != 0) {
         int volume;
         if(phase == 1) {
            switch(menuId) {
            case 6:
               menu.setFonts(null, this.labelFont, this.labelFont);
               break;
            case 7:
               menu.setFonts(null, this.labelFont, this.labelFont);
            }
         } else if(phase == 2) {
            volume = Screen.getVolume();
            switch(menuId) {
            case 3:
               menu.setValue(1, volume);
               menu.setValue(2, Screen.isVibrationOn()?1:0);
               break;
            case 9:
               menu.setValue(4, volume);
               menu.setValue(5, Screen.isVibrationOn()?1:0);
            }
         }
      }

   }

   /**
    * Tab 8 is hidden when only one language exists; otherwise control falls through to true.
    */
   public boolean isScreenAvailable(int tab) {
      switch(tab) {
      case 8:
         if(Screen.getLanguages().length == 1) {
            return false;
         }
      default:
         return true;
      }
   }

   /**
    * True when either argument is 1.
    */
   public boolean matchesSlot(int first, int second) {
      return second == 1 || first == 1;
   }

   /**
    * Number of load steps per group; groups 1, 2, 5 and unknown groups need none. For example,
    * with 3 slots in group 1 and no font loaded, this returns 4.
    */
   public int getGroupSteps(int group) {
      switch(group) {
      case 0:
         // Group 0 has one extra step while the highlight font is not loaded. loadGroupStep uses
         // step 0 for the font and step n for part n - 1.
         return this.highlightLoaded?SpriteFactory.getSlotCount(1):SpriteFactory.getSlotCount(1) + 1;
      case 1:
      case 2:
      default:
         return 0;
      case 3:
         return 4;
      case 4:
         return 20;
      case 5:
         return 0;
      }
   }

   /**
    * Performs one step of a group load as counted by getGroupSteps; steps for groups 1 and 2 do
    * nothing.
    */
   public void loadGroupStep(int group, int step) {
      switch(group) {
      case 0:
         if(step == 0) {
            this.updateHighlight(step);
         } else {
            SpriteFactory.setSlotCount(1, step - 1);
         }
         break;
      case 3:
         // Step 0 starts the item list only if items can be used, and step 2 does nothing.
         if(step == 0 && this.canUseItem) {
            this.itemList.start();
         }

         if(step == 1) {
            if(this.canUseTool) {
               this.menuBar.deactivate();
            }
         } else if(step == 2) {
            ;
         } else if(step == 3) {
            this.gameScreen.openExtras();
         }
         break;
      // Steps 0 and 1 build the animators screens 25 and 26 draw, step 2 runs the hook. Step n
      // from 3 on loads group 0 part n - 3 through SpriteFactory.
      case 4:
         if(step == 0) {
            // Starts the animator in state 0; screen 25 ends once the animator reports it has
            // finished.
            this.firstSplash = new FrameAnimator(65545);
            this.firstSplash.setState(0, 1, true);
         } else if(step == 1) {
            this.createSecondSplash();
         } else if(step == 2) {
            this.reservedHook();
         } else {
            SpriteFactory.setSlotCount(0, step - 3);
         }
         break;
      case 1:
      case 2:
      }

   }

   /**
    * Undoes group loads. Group 0 clears the font so that its next load repeats step 0.
    */
   public void unloadGroup(int group, int screen) {
      switch(group) {
      case 0:
         this.clearHighlight();
         SpriteFactory.clearSlots(1);
         break;
      case 1:
      case 3:
      default:
         break;
      case 2:
         // Releases the game data once per flagged result or command, clearing the flag first.
         if(this.pendingSave) {
            this.pendingSave = false;
            this.gameScreen.releaseAll();
         }
         break;
      // firstSplash must be set here, while secondSplash may be absent. Both are null afterwards
      // until group 4 loads again.
      case 4:
         this.firstSplash.release();
         this.firstSplash = null;
         if(this.secondSplash != null) {
            this.secondSplash.release();
            this.secondSplash = null;
         }

         SpriteFactory.clearSlots(0);
      }

   }

   /**
    * Returns the number of load steps for a screen: 100 for the listed menu screens, the game's
    * slot count for 33 while hints are shown, the item count for 44 while stats are shown, and 0
    * otherwise.
    */
   public int getScreenSteps(int screen) {
      switch(screen) {
      case 27:
      case 28:
      case 29:
      case 32:
      case 40:
         return 100;
      case 33:
         // Without hints, screen 33 falls through to the default of 0.
         if(hintVisible) {
            return this.gameScreen.getSlotCount();
         }
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 41:
      case 42:
      case 43:
      default:
         break;
      case 44:
         if(statsVisible) {
            return this.gameScreen.getItemCount();
         }

         return 0;
      }

      return 0;
   }

   public int getPanelHeight(int screen) {
      // Same height for every screen.
      return 75;
   }

   /**
    * Losing focus stops sound and clears lastMusicId, so the next updateMusic starts its track
    * again. Regaining focus resets the midlet's timing.
    */
   public void onFocusChange(int screen, boolean lost) {
      if(lost) {
         Screen.stopSound();
         this.lastMusicId = -1;
      } else {
         GameMidlet2.getInstance().resetTiming();
      }

   }

   /**
    * Acts on option values per screen. Screen 27 at option 1 calls accepts(0) and deactivates the
    * score board. Screens 28 and 29 reset CheatDetector at 1 and save settings at 2. Screens 33,
    * 40 and 44 pass every option to the game.
    */
   public void loadScreenStep(int screen, int option) {
      switch(screen) {
      case 27:
         if(option == 1) {
            this.menuBar.accepts(0);
            this.menuBar.deactivate();
         }
         break;
      case 28:
      case 29:
         if(option == 1) {
            CheatDetector.reset();
         } else if(option == 2) {
            this.saveSettings();
         }
         break;
      case 32:
         if(option == 1) {
            this.itemList.hasOption(4);
            this.itemList.start();
         }
         break;
      case 33:
         this.gameScreen.selectSlot(option);
         break;
      case 40:
      case 44:
         this.gameScreen.onSelect(option);
      case 30:
      case 31:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39:
      case 41:
      case 42:
      case 43:
      default:
         break;
      }

   }

   private void reservedHook() {
   }

   private void createSecondSplash() {
      // Same set-up as firstSplash in group 4 step 0, with another frame source.
      this.secondSplash = new FrameAnimator(65946);
      this.secondSplash.setState(0, 1, true);
   }

   /**
    * Frees game resources on leaving screen 33 or 44. Slot group 3 is cleared only if the game has
    * stopped after release. Screen 44 finishes only when the model is not busy.
    */
   public void leaveScreen(int screen, int elapsed) {
      switch(screen) {
      case 33:
         if(hintVisible && GameScreen2.getMode() == 0) {
            this.gameScreen.release();
            if(!this.gameScreen.isRunning()) {
               SpriteFactory.clearSlots(3);
            }
         }
         break;
      case 44:
         if(statsVisible && !this.gameScreen.getModel().isBusy()) {
            this.gameScreen.finish();
            SpriteFactory.clearSlots(2);
         }
      }

   }

   /**
    * For example, enabling with volume 0 gives 3, while volume 5 stays 5; disabling always gives
    * 0. Nothing is saved here.
    */
   private void applySoundMode(boolean enabled) {
      int volume = Screen.getVolume();
      if(enabled) {
         if(volume == 0) {
            volume = 3;
         }
      } else {
         volume = 0;
      }

      Screen.setVolume(volume);
   }

   /**
    * Maps a screen to a track: the listed menu screens share one track, screens 33 and 44 have
    * their own, and every other screen stops sound. Nothing happens while music is paused and
    * either this screen or the last one is 29. The same track is not restarted unless forceRefresh
    * is set, and the flag is cleared on use.
    */
   private void updateMusic(int screen) {
      if(!this.musicPaused || screen != 29 && this.lastScreenId != 29) {
         int musicId = -1;
         switch(screen) {
         case 0:
         case 1:
         case 2:
         case 4:
         case 13:
         case 14:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 27:
         case 34:
         case 37:
            musicId = 65537;
            break;
         case 33:
            musicId = 65539;
            break;
         case 44:
            musicId = 65540;
         }

         if(musicId == -1) {
            Screen.stopSound();
         } else if(musicId != this.lastMusicId || forceRefresh) {
            forceRefresh = false;
            Screen.playSound(musicId, -1);
         }

         // Recorded even when sound was stopped, so returning to a screen with music starts its
         // track again.
         this.lastMusicId = musicId;
      }
   }

   /**
    * Field order must match loadSettings: language index, volume, vibration, then soundOn.
    */
   private void saveSettings() {
      ByteStream data = ByteStream.create();
      data.writeInt(this.selectedIndex);
      data.writeInt(Screen.getVolume());
      data.writeBoolean(Screen.isVibrationOn());
      data.writeBoolean(this.soundOn);
      Screen.saveRecord("settings", data, 1);
   }

   /**
    * Sets defaults first: the current language when property 7 is present, otherwise 0 when only
    * one language exists. A saved index outside the language list becomes 0. If the record ends
    * early, EOFException leaves the values read so far in place.
    */
   private void loadSettings() {
      if(Screen.getProperty(7) != null) {
         this.selectedIndex = Screen.getLanguageIndex();
      } else if(Screen.getLanguages().length == 1) {
         this.selectedIndex = 0;
      }

      ByteStream data = Screen.loadRecord("settings");
      if(data != null) {
         try {
            this.selectedIndex = data.readInt();
            if(this.selectedIndex < 0 || this.selectedIndex >= Screen.getLanguages().length) {
               this.selectedIndex = 0;
            }

            // Applied before the remaining fields are read, so a record cut short after the index
            // still changes the language.
            this.host.selectLanguage(this.selectedIndex);
            Screen.setVolume(data.readInt());
            Screen.setVibrationOn(data.readBoolean());
            this.soundOn = data.readBoolean();
         } catch (EOFException e) {
            ;
         }
      }

   }

   /**
    * Marks the game over and resets SettingsStore values and the score board. It then runs
    * ResetTask, resets the game screen, and finally calls saveRecord for "gamedata" with null
    * data.
    */
   private void resetGame() {
      this.gameOver = true;
      SettingsStore.getInstance().resetValues();
      this.menuBar.activate();
      new ResetTask().run();
      this.gameScreen.resetAll();
      Screen.saveRecord("gamedata", null, 1);
   }

   /**
    * Writes nothing while the item list status is 4 or the cheat has been typed. Otherwise the
    * record holds gameOver, then the SettingsStore data, then the game screen data, with each
    * stage returning the stream for the next.
    */
   private void saveGame() {
      if(Screen.getItemList().getStatus() == 4) {
         ;
      } else if(cheatDetected) {
         ;
      } else {
         ByteStream data = ByteStream.create();
         data.writeBoolean(this.gameOver);
         ByteStream settings = SettingsStore.getInstance().save(data);
         Screen.saveRecord("gamedata", this.gameScreen.save(settings), 0);
      }
   }

   /**
    * Reads in the same order saveGame writes. A missing record, or one that ends early, resets the
    * game instead.
    */
   public void loadGame() {
      ByteStream data = Screen.loadRecord("gamedata");
      if(data != null) {
         try {
            this.gameOver = data.readBoolean();
            ByteStream settings = SettingsStore.getInstance().load(data);
            this.gameScreen.load(settings);
         } catch (EOFException e) {
            this.resetGame();
         }
      } else {
         this.resetGame();
      }

   }

   /**
    * Makes the next runScreen call return 0 at once.
    */
   public void skipNextUpdate() {
      this.skipFrame = true;
   }

   private boolean isTransitionMenu(MenuComponent menu) {
      return menu.getType() == 4 || menu.getType() == 5;
   }

   /**
    * Decides whether a menu item is added at all; menus and items not listed are shown. Menu 0
    * items 1 and 6 need a save slot, and soundOn picks one of the two. Items 0 and 3 need live
    * text. Other items of menu 1 fall into the menu 14 check and end at true. Menu 9 shows item 1
    * in modes 1 and 2 and item 2 only in mode 1.
    */
   private boolean shouldShow(int menu, int item) {
      switch(menu) {
      case 0:
         if(item == 7) {
            return false;
         }

         if(item == 1) {
            return this.hasSaveSlot && !this.soundOn;
         }

         if(item == 6) {
            return this.hasSaveSlot && this.soundOn;
         }

         if(item == 3) {
            return this.menuBar.getTitle() != null;
         }

         if(item == 0) {
            return this.itemList.getLabel() != null;
         }

         if(item == 10) {
            return false;
         }

         if(item == 4) {
            return false;
         }
         break;
      case 1:
         if(item == 0) {
            return true;
         }
      case 14:
         if(item == 0) {
            return true;
         }
         break;
      case 3:
         if(item == 0) {
            return false;
         }

         if(item == 1) {
            return true;
         }

         if(item == 2) {
            return true;
         }

         if(item == 4) {
            return Screen.getLanguages().length > 1;
         }

         if(item == 3) {
            return false;
         }
         break;
      case 9:
         if(item == 3) {
            return false;
         }

         if(item == 4) {
            return true;
         }

         if(item == 5) {
            return true;
         }

         if(item == 6) {
            return false;
         }

         if(item == 1) {
            if(GameScreen2.getMode() != 1 && GameScreen2.getMode() != 2) {
               return false;
            }

            return true;
         }

         if(item == 2) {
            return GameScreen2.getMode() == 1;
         }
      }

      return true;
   }

   /**
    * Menus 7 and 8 are rebuilt as language lists, with one column per language. Each label is the
    * first string of a language entry, and the command is 28 for menu 7 and 24 for menu 8. Other
    * menus keep the layout they are given.
    */
   public void setMenuLayout(int menuId, MenuComponent menu, int rows, int columns, int style) {
      if(menuId != 7 && menuId != 8) {
         menu.setLayout(rows, columns, style);
      } else {
         String[][] languages = Screen.getLanguages();
         menu.setLayout(rows, languages.length, style);
         int command = menuId == 7?28:24;

         for(int i = 0; i < languages.length; ++i) {
            menu.setItemImages(i, 0, languages[i][0], null, command);
         }
      }

   }

   public void setMenuTitle(int menuId, MenuComponent menu, String text, FrameAnimator animation, int style) {
      // Text is passed only when no animation is given, so an animation takes its place;
      // drawTextImage treats images the same way.
      menu.setTitle(animation == null?text:null, animation, style);
   }

   public void drawTextImage(int menuId, MenuComponent menu, String text, Image image, int style) {
      menu.setTitleImage(image == null?text:null, image, style);
   }

   public void setMenuSoftKey(int menuId, MenuComponent menu, int row, int cell) {
      menu.setItemValue(row, cell);
   }

   /**
    * Hidden items are skipped entirely, and an animation, if given, takes priority over images.
    */
   public void addMenuItem(int menuId, MenuComponent menu, int item, int column, String text, FrameAnimator animation, Image[] images, int command) {
      if(this.shouldShow(menuId, item)) {
         if(animation != null) {
            menu.addItem(item, column, text, animation, command);
         } else {
            menu.setItemImages(item, column, text, images, command);
         }

         // Menu 0 item 1 gets six timing values in ms and the red font, which is null until group
         // 0 has loaded.
         if(menuId == 0) {
            boolean highlighted = false;
            if(item == 1) {
               highlighted = true;
            }

            if(highlighted) {
               menu.setTimings(item, new int[]{300, 300, 300, 300, 1000, 300});
               menu.setItemFont(item, this.highlightFont);
            }
         }

      }
   }

   /**
    * Uses images only when neither animation is given.
    */
   public void addChoiceItem(int menuId, MenuComponent menu, int item, String text, FrameAnimator animation, Image[] images, String[] options, FrameAnimator optionAnimation, Image[] optionImages, int command) {
      if(this.shouldShow(menuId, item)) {
         if(animation == null && optionAnimation == null) {
            menu.setOptionImages(item, text, images, options, optionImages, command);
         } else {
            menu.setOptionAnimations(item, text, animation, options, optionAnimation, command);
         }

      }
   }

   public void addGaugeItem(int menuId, MenuComponent menu, int item, String text, FrameAnimator animation, Image[] images, int min, int max, int command) {
      if(this.shouldShow(menuId, item)) {
         if(animation != null) {
            menu.setGaugeAnimation(item, text, animation, min, max, command);
         } else {
            menu.setGaugeImages(item, text, images, min, max, command);
         }

      }
   }

   public void setMenuAlign(int menuId, MenuComponent menu, int align) {
      menu.setAlign(align);
   }

   /**
    * Most menus fill the screen. Menus of type 4 or 5 take their preferred size and are centred
    * above the footer. For example, width 240 with 300 pixels available and a 200 by 100 menu
    * gives x 20 and y 100.
    */
   public void layoutMenu(int menuId, MenuComponent menu) {
      int width = Screen.getWidth();
      int height = Screen.getHeight();
      int x = 0;
      int y = 0;
      if(this.isTransitionMenu(menu)) {
         int screenWidth = Screen.getWidth();
         int available = Screen.getHeight() - Screen.getFooterHeight();
         width = menu.getPreferredWidth(screenWidth);
         height = menu.measureHeight(width, available);
         x = screenWidth - width >> 1;
         y = available - height >> 1;
      }

      menu.setBounds(x, y, width, height);
   }

   /**
    * False for screens 6, 7, 25 and 26, and true for all others.
    */
   public boolean isNonInteractive(int screen) {
      switch(screen) {
      case 6:
      case 7:
      case 25:
      case 26:
         return false;
      default:
         return true;
      }
   }

   /**
    * Draws a centred bar half the screen wide and at least 5 pixels high, filled inside a 2 pixel
    * inset. On a 240 x 320 screen the bar is 120 by 5, and at 50 percent the fill is (120 - 4) *
    * 50 / 100 = 58 pixels.
    */
   public void drawBar(Graphics g, int percent, int current, int total, boolean done) {
      int width = Screen.getWidth();
      int height = Screen.getHeight();
      this.paintOverlay(g, 0);
      Canvas2D canvas = Screen.getCanvas();
      int barWidth = width >> 1;
      int barHeight = Math.max(height >> 6, 5);
      int x = width - barWidth >> 1;
      int y = height - barHeight >> 1;
      int filled = (barWidth - 4) * percent / 100;
      canvas.setColor(0);
      canvas.drawRect(x, y, barWidth - 1, barHeight - 1);
      canvas.setColor(13395456);
      canvas.fillRect(x + 2, y + 2, filled, barHeight - 4);
   }

   // Covers the whole screen in tiles of the colour, with an alpha of step / steps
   private void fillGradient(int color, int step, int steps, Graphics g) {
      int width = Screen.getWidth();
      int height = Screen.getHeight();
      Canvas2D canvas = Screen.getCanvas();
      canvas.setClip(0, 0, width, height);
      // Alpha goes in the top byte; step 200 of 400 gives 200 * 255 / 400 = 127.
      canvas.setArgb(color & 16777215 | step * 255 / steps << 24);
      int quarterWidth = width >> 2;
      // Each tile is a quarter of the screen plus the remainder, so a few tiles cover it. Width
      // 130 gives 32 + 2 = 34, with tiles drawn at 0, 34, 68 and 102.
      int tileWidth = quarterWidth + width % quarterWidth;
      int quarterHeight = height >> 2;
      int tileHeight = quarterHeight + height % quarterHeight;

      for(int y = 0; y < height; y += tileHeight) {
         for(int x = 0; x < width; x += tileWidth) {
            canvas.fillRect(x, y, tileWidth, tileHeight);
         }
      }

      // Restores the opaque colour for later drawing.
      canvas.setArgb(-16777216 | color & 16777215);
   }

   public int getMenuFadeLength(int flags, int focus, int screen) {
      return 400;
   }

   public int getScreenFadeLength(int flags, int focus, int screen) {
      return 400;
   }

   /**
    * Bit 0 of flags reverses the fade, so alpha runs from full down to none. Bit 1 picks the
    * tinted colour when a focus exists. Screen 41 always fades in black.
    */
   public void drawMenuFade(int flags, int focus, int screen, int step, Graphics g, MenuComponent menu) {
      boolean reversed = (flags & 1) != 0;
      boolean highlighted = (flags & 2) != 0;
      // The fade length doubles as the number of fade steps, 400.
      int steps = this.getMenuFadeLength(flags, focus, screen);
      int color = 16777215;
      if(highlighted) {
         if(focus == -1) {
            color = 16777215;
         } else {
            color = 15199988;
         }
      }

      if(screen == 41) {
         color = 0;
      }

      if(reversed) {
         this.fillGradient(color, steps - step, steps, g);
      } else {
         this.fillGradient(color, step, steps, g);
      }

   }

   public void drawScreenFade(int flags, int focus, int screen, int step, Graphics g) {
      boolean reversed = (flags & 1) != 0;
      int steps = this.getScreenFadeLength(flags, focus, screen);
      // A reversed fade always uses the focus colour, whatever the focus.
      if(reversed) {
         this.fillGradient(15199988, steps - step, steps, g);
      } else if(focus == -1) {
         this.fillGradient(16777215, step, steps, g);
      } else {
         this.fillGradient(15199988, step, steps, g);
      }

   }

   /**
    * These callbacks have empty bodies, so calls to them have no effect.
    */
   public void onRowLayout(int flags, int focus, int screen, int step, MenuComponent menu) {
   }

   public void noopLayout(int flags, int focus, int screen, int step) {
   }

   public void updateFlag(int flags, boolean value) {
   }

   public void clearFlag(int flags, boolean value) {
   }

   /**
    * Returns the three digits just above the lowest three, after rounding the lowest three away
    * one digit at a time with carries. For 123456 the digits are 1 2 3 4 5 6: the 6 rounds 5 up to
    * 6, that rounds 4 up to 5, and that rounds 3 up to 4, giving 100*1 + 10*2 + 4 = 124. With five
    * digits only two come back (12345 gives 12), and with four only one.
    */
   public static int sumRoundedDigits(int value) {
      int rest = value;
      int result = 0;

      int digits;
      // Counts the decimal digits of the value, for example 6 for 123456.
      for(digits = 0; rest > 0; ++digits) {
         rest /= 10;
      }

      fillDigits(value, digits);

      // Round the lowest digits up, carrying into the higher ones
      for(int i = digits - 1; i > digits - 4; --i) {
         if(digitBuffer[i] >= 5) {
            digitBuffer[i] = 0;
            ++digitBuffer[i - 1];
            // A carry past 9 is passed one place further up, but never into index 0.
            if(digitBuffer[i - 1] > 9 && i - 1 > 0) {
               digitBuffer[i - 1] = 0;
               if(i > 1) {
                  ++digitBuffer[i - 2];
               }
            }
         }
      }

      // Each term is added only when there are enough digits; for six digits the indexes read are
      // 0, 1 and 2.
      if(digits - 4 > 1) {
         result += 100 * digitBuffer[digits - 4 - 2];
      }

      if(digits - 3 > 1) {
         result += 10 * digitBuffer[digits - 3 - 2];
      }

      if(digits - 2 > 1) {
         result += digitBuffer[digits - 2 - 2];
      }

      return result;
   }

   /**
    * Clears the buffer, then writes the digits from the lowest up, so index 0 holds the most
    * significant digit: 4071 with 4 digits gives 4, 0, 7, 1. digits must be the value's digit
    * count.
    */
   private static void fillDigits(int value, int digits) {
      for(int i = 0; i < digitBuffer.length; ++i) {
         digitBuffer[i] = 0;
      }

      int position;
      for(position = 1; value > 0; ++position) {
         int digit = value % 10;
         digitBuffer[digits - position] = digit;
         value /= 10;
      }

   }
}
