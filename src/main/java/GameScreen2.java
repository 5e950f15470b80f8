/*
 * Runs the in-game screen for three game modes. A host walks two loading lists (getItemCount with
 * onSelect, then getSlotCount with selectSlot), and the second list ends in startGame, which loads
 * texts and sprites and creates the StackGame board; begin requests the first state. On each
 * frame, update applies a pending state, ticks the board or the GameBoard model, turns keys
 * gathered by onKey into actions, animates and reads the main or hint menu, and returns a code for
 * the host. paintGame draws the same state. The counters array is saved and loaded ahead of the
 * model's own state.
 */
import java.io.EOFException;

import javax.microedition.lcdui.Graphics;

/**
 * Drives one game screen as a numbered state machine shared by three game modes (0, 1 and 2, kept
 * in the static gameMode). A transition is only requested through setPendingState. update
 * applies it at the start of its next call, so the entry actions in applyPendingState always run
 * before any tick or input handling of the new state.
 */
public class GameScreen2 {

    public int getState() {
        return this.state;
    }

    /**
     * Cancels a restart request that is armed but not yet used. pendingCommit is acted on only
     * when state 7 is next entered, where it sets GameScreen3.restartRequested.
     */
    public void prepareLoad() {
        this.pendingCommit = false;
    }

    public GameBoard getModel() {
        return this.model;
    }

    /**
     * Source and sink of the game-over flag: begin and loadLabels read it, and accepting the state
     * 38 message may clear it.
     */
    private GameScreen3 host;
    /**
     * These font fields are static, so every instance draws with the fonts passed to the most
     * recent constructor. labelFont draws the HUD texts for lines, lives, score and time.
     */
    private static TextLabel labelFont;
    /**
     * Draws the end-of-round values in paintGame; its line height also sizes the rows of
     * buildStatsMenu.
     */
    private static TextLabel font;

    /**
     * Set by begin and cleared by the next update, which throws away input gathered before the
     * session started.
     */
    private boolean pendingRefresh;

    /**
     * Bit mask of unconsumed presses set by onKey: 0x1 with keyLeftHeld, 0x2 with keyRightHeld,
     * 0x4 with keyUpHeld, 0x8 with keyDownHeld and 0x10 with keyFireHeld. updateFlags reads and
     * clears the bits, and the menu animation in update checks 0x10 to skip the opening.
     */
    private int inputFlags;
    /**
     * Each held flag is raised together with its bit on press and dropped when updateFlags
     * consumes that press. While the flag is still up, a release in onKey leaves the bit in place.
     */
    private boolean keyUpHeld;
    private boolean keyDownHeld;
    private boolean keyLeftHeld;
    private boolean keyRightHeld;
    private boolean keyFireHeld;
    /**
     * When set, update takes its action from Screen.getKeyState(1) instead of pressedKey.
     * updateFlags raises it on a fire press in the states that treat fire as a command.
     */
    private boolean pendingKey;
    /**
     * Raw key code recorded by onKey for action 3; -1 means none. update turns it into an action
     * once, and resetInput then puts it back to -1.
     */
    private int pressedKey = -1;

    /**
     * Current state number. nextState uses 0 to mean no request, so setPendingState can never
     * enter state 0.
     */
    private int state;
    private int nextState;
    /**
     * State to come back to after a detour: dialogs 19 and 20 return to it on cancel, state 17
     * goes on to it after a round, and state 18 branches on it. Some branches rewrite it as a tag,
     * for example 24 to go on to scoring after 17.
     */
    private int returnState;

    private final int maxScore = 2_000;
    /**
     * Milliseconds spent in state 43. It is cleared on entering 43 and compared against 2000 in
     * update.
     */
    private int accumulated;

    /**
     * Collects elapsed time until it reaches 16 ms, then hands it out as one step of at most 333
     * ms.
     */
    private int stepTime;

    /**
     * Armed when the state 38 message or the state 25 panel is accepted. The next entry into state
     * 7 consumes it and sets GameScreen3.restartRequested. prepareLoad and begin disarm it.
     */
    private boolean pendingCommit;

    /**
     * True from entering state 24 until the next entry into state 7. Only while it is set does
     * state 27 apply results and show the model's overlay; otherwise 27 goes back to 14.
     */
    public boolean exiting;

    /**
     * Main panel for dialogs, notices, results and the stats frame. While hintMenu exists, update
     * ignores this panel's selections and paintGame skips it.
     */
    private MenuComponent mainMenu;
    /**
     * End-of-round panel, built for state 24 and kept through 25, and into 26 when an unlock or
     * record is shown; buildHintMenu also creates it briefly during loading. onKey gives it the
     * keys in 24 and 25; in other states an open mainMenu takes them first.
     */
    private MenuComponent hintMenu;

    private boolean pendingStart;

    /**
     * True when the end-of-round rows did not fit. buildEndMenu then leaves the value rows blank,
     * and paintGame draws the values over them.
     */
    private boolean hintVisible;
    /**
     * Set in state 31 once the model's summary is done. handleDrag then disposes the main menu so
     * the transition out of 31 can run.
     */
    private boolean dragging;
    /**
     * Set when a menu choice has been made, so the next timed step of update calls endInteraction.
     * While it is set, paintGame draws the menu frame but not its items.
     */
    private boolean closing;
    /**
     * Makes endInteraction drop the hint menu as well. It is set only when state 25 is left
     * directly for 7 or 37.
     */
    private boolean transitioning;
    /**
     * Makes endInteraction restart the session through refresh and begin. It is set by choice 23
     * in state 44 of modes 1 and 2.
     */
    private boolean pendingSwitch;
    /**
     * State that endInteraction requests when a menu closes.
     */
    private int afterState;
    /**
     * Non-zero code that endInteraction hands back through update: 2 for choice 13 in state 44 of
     * modes 1 and 2, and 3 when mode 0 leaves state 44.
     */
    private int resultCode;
    /**
     * Top-left corner of whichever menu is open. Both panels share it. Every builder except
     * buildHintMenu and buildStatsMenu sets it.
     */
    private int menuX;
    private int menuY;
    /**
     * Opening progress in milliseconds, from 0 to 333; 333 means fully open. Both panels share it,
     * and every builder except buildHintMenu resets it to 0.
     */
    private int menuAnim;
    /**
     * Asks the next update to rebind the soft keys for the current state.
     */
    private boolean needsRefresh;

    /**
     * Scratch buffer for turning numbers into item text. Every user empties it right after use, so
     * it starts empty each time.
     */
    private StringBuffer textBuffer;

    /**
     * Shown for both values in states 25 and 26, where paintGame no longer reads the deltas.
     */
    private String counterText;
    /**
     * Prefixed only to positive deltas; zero and negative values are printed as they are.
     */
    private String plusSign;

    /**
     * Texts fetched by number from Screen.getText. loadMenuLabels fills the per-mode grade, score,
     * floor and level texts, and loadLabels fills the dialog and round-end texts. release, finish
     * and releaseAll drop them again.
     */
    private String gradeLabel;
    private String scoreLabel;
    private String floorsLabel;
    private String levelLabel;
    private String unfinishedText;
    private String welcomeText;
    private String clearQuestion;
    private String retryQuestion;
    private String roundOverTitle;
    private String bonusLabel;
    private String totalLabel;
    private String tutorialNotice;
    private String endlessIntro;
    private String timedIntro;

    /**
     * Mode 0 game model, created once in the constructor. It drives states 5 to 41 and paints
     * every mode 0 state other than 42 to 45.
     */
    private GameBoard model;
    /**
     * Play-field game, created by startGame for the current mode and dropped by release and
     * releaseAll. It is ticked in the play states 1, 3 and 42 and in the pause and end states 43
     * and 44.
     */
    private StackGame board;

    /**
     * Set by the final loading item. While the model is finished, getItemCount then reports no
     * items. clearProgress and finish reset it.
     */
    private boolean waitingInput;
    /**
     * When set, getSlotCount starts the game at once; isRunning reports this flag.
     */
    private boolean acknowledged;

    /**
     * Slot count of sprite group 2 from the last getItemCount call; onSelect computes its index
     * ranges from it.
     */
    private int group2SlotCount;

    /**
     * Slot count of sprite group 3 from the last getSlotCount call; selectSlot compares indices
     * with it.
     */
    private int group3SlotCount;

    /**
     * Pieces of the mode 0 bar: the bottom piece is drawn once, the middle piece is repeated, and
     * the top piece sits above them.
     */
    private FrameAnimator tileTop;
    private FrameAnimator tileMid;
    private FrameAnimator tileBottom;

    /**
     * tileSolo is the bar for modes 1 and 2. rowTile marks each filled row in mode 0 and is chosen
     * by the sub mode. loadImages loads only the one the mode needs.
     */
    private FrameAnimator tileSolo;
    private FrameAnimator rowTile;

    /**
     * HUD badges: the left one holds the lives text, the right one the score text and the center
     * one the lines text.
     */
    private FrameAnimator badgeLeft;
    private FrameAnimator badgeRight;
    private FrameAnimator badgeCenter;

    /**
     * Timer badge in board mode 2. In the play states it animates while less than 5000 ms remain.
     */
    private FrameAnimator headerBar;

    private static final int[] slotMapA = { -1, -1, -1, -1, -1, -1, -1, -1 };
    private static final int[] slotMapB = { -1, -1, -1, -1, -1, -1, -1, -1 };

    /**
     * Shared by all instances and holds 0, 1 or 2. setMode with a non-zero mode also resets
     * gameSubMode to 0.
     */
    private static int gameMode;
    /**
     * Sub mode 0, 1 or 2, chosen in mode 0 before play is entered. It picks rowTile and is passed
     * to board.start.
     */
    private static int gameSubMode;

    /**
     * Raised by a fire press in state 7 while the model's direction is 0. The next state 7 model
     * step clears it and may open advice state 39, 40 or 41.
     */
    private boolean awaitingRetry;

    /**
     * The 23 saved counters. Indices used here: 7 for accepted welcome messages, 8 to 10 for
     * accepted advice, 11 for accepted tips, 12 and 13 for accepted intros, and 14 for the
     * tutorial notice.
     */
    private int[] counters;

    /**
     * Lets the next getItemCount on a finished model list the loading items again instead of
     * returning 0.
     */
    public void clearProgress() {
        this.waitingInput = false;
    }

    /**
     * Clears acknowledged, so getSlotCount lists the slot items again instead of starting the
     * game.
     */
    public void initRound() {
        this.acknowledged = false;
    }

    public boolean isRunning() {
        return this.acknowledged;
    }

    /**
     * Items are group2SlotCount slot choices, then reset counters, reset steps, two tip resets,
     * screenId sprite loads and a final item: 5 + group2SlotCount + screenId in all. Example: 3
     * slots and screenId 2 give 10 items, with index 9 the final one. Once finished and waiting
     * for input, it returns 0.
     */
    public int getItemCount() {
        // The finished case differs only when waitingInput is set. Otherwise both paths refresh
        // group2SlotCount and give the same count, which onSelect relies on.
        if (this.model.isFinished2()) {
            if (this.waitingInput)
                return 0;
            this.group2SlotCount = SpriteFactory.getSlotCount(2);
            return 5 + this.group2SlotCount + this.model.getScreenId();
        }
        this.group2SlotCount = SpriteFactory.getSlotCount(2);
        return 5 + this.group2SlotCount + this.model.getScreenId();
    }

    /**
     * Relies on group2SlotCount from the last getItemCount call; the index ranges here must match
     * that count.
     */
    public void onSelect(int index) {
        // Indices 0 to group2SlotCount - 1 pick a slot; the index itself is passed as the value
        // for group 2.
        if (index <= this.group2SlotCount - 1) {
            SpriteFactory.setSlotCount(2, index);
        } else if (index == this.group2SlotCount) {
            // Runs on every load and clears counters 8 to 10, which count the advice accepted in
            // states 39 to 41.
            resetCounters();
        } else if (index == this.group2SlotCount + 1) {
            // Steps are reset only until a message in state 38 has been accepted, which increments
            // counter 7.
            if (this.counters[7] == 0)
                this.model.resetSteps();
        } else if (index == this.group2SlotCount + 2) {
            // Tips are reset only while counter 11 is zero, that is, until a tip in state 45 has
            // been accepted. This item and the next one do the same thing.
            if (this.counters[11] == 0)
                this.model.resetTips();
        } else if (index == this.group2SlotCount + 3) {
            if (this.counters[11] == 0)
                this.model.resetTips();
        } else if (index >= this.group2SlotCount + 4 && index <= this.group2SlotCount + 4 + this.model.getScreenId() - 1) {
            // There is one item per screen sprite, and both the first sprite item index and the
            // current index are passed. Example: 3 slots make the first index 7, so index 8 loads
            // the second sprite.
            this.model.loadSprites(this.group2SlotCount + 4, index);
        } else if (index == this.group2SlotCount + 4 + this.model.getScreenId()) {
            // The last item loads the texts, so they exist before begin requests a state whose
            // entry action builds a menu with them.
            loadLabels();
            if (this.pendingStart) {
                this.pendingStart = false;
                buildHintMenu();
            }

            this.waitingInput = true;
        }
    }

    /**
     * Second loading list: group3SlotCount slot items plus one item that starts the game. Example:
     * 2 slots give 3 items, and index 2 calls startGame. When acknowledged is set, the game starts
     * here and 0 items are reported.
     */
    public int getSlotCount() {
        if (this.acknowledged) {
            startGame();
            return 0;
        }
        this.group3SlotCount = SpriteFactory.getSlotCount(3);
        return this.group3SlotCount + 1;
    }

    /**
     * Indices above group3SlotCount do nothing.
     */
    public void selectSlot(int index) {
        if (index <= this.group3SlotCount - 1) {
            SpriteFactory.setSlotCount(3, index);
        } else {
            if (index == this.group3SlotCount)
                startGame();
        }
    }

    /**
     * The order matters. Labels and sprites depend on gameMode and gameSubMode, the board must be
     * created and started before refresh, and refresh needs both the board and the headerBar that
     * loadImages creates.
     */
    private void startGame() {
        disposeMenu();
        loadMenuLabels();
        loadImages();
        this.board = new StackGame(this);
        this.board.start(gameMode, gameSubMode);
        refresh();
    }

    /**
     * Needs both the board and the header bar, so it only works after startGame. needsRefresh
     * makes the next update rebind the soft keys.
     */
    public void refresh() {
        resetAnim();
        this.board.reset();
        this.needsRefresh = true;
    }

    /**
     * Drops the mode texts and the board. The board is null afterwards, so startGame must run
     * again before update or paintGame touches it.
     */
    public void release() {
        this.scoreLabel = null;
        this.floorsLabel = null;
        this.levelLabel = null;
        this.model.clearLabels();
        this.gradeLabel = null;
        this.unfinishedText = null;

        this.board.release();
        this.board = null;
    }

    /**
     * Writes 0 into settings slot 0 and asks the host to restart.
     */
    public void nextStage() {
        SettingsStore.getInstance().setValue(0, 0);
        GameScreen3.restartRequested = true;
    }

    /**
     * Only the last two fonts are kept, in the static fields. The counters start as 23 zeros
     * before the model is created with this screen.
     */
    public GameScreen2(GameScreen3 host, TextLabel normal, TextLabel selected, TextLabel disabled,
                       TextLabel labelFontIn, TextLabel fontIn) {
        this.host = host;
        labelFont = labelFontIn;
        font = fontIn;
        this.textBuffer = new StringBuffer(5);
        this.counterText = "0";
        this.plusSign = "+";
        initCounters();
        this.model = new GameBoard(this, labelFontIn, fontIn);
    }

    /**
     * welcomeText is loaded only when the host reports game over, the only case in which begin
     * enters state 5, which shows it. tutorialNotice is loaded only while counter 14 is zero, the
     * only time state 32 is reached.
     */
    public void loadLabels() {

        if (this.host.getGameOver()) {
            this.welcomeText = Screen.getText(69);
        }
        this.clearQuestion = Screen.getText(70);
        this.retryQuestion = Screen.getText(71);
        this.roundOverTitle = Screen.getText(72);
        this.bonusLabel = Screen.getText(74);
        this.totalLabel = Screen.getText(73);

        if (this.counters[14] == 0) {
            this.tutorialNotice = Screen.getText(80);
        }
        this.model.loadLabels();
    }

    /**
     * endlessIntro and timedIntro are loaded only while counters 12 and 13 are zero. That is also
     * the only time begin enters 46 and 47, which show them.
     */
    public void loadMenuLabels() {
        // The score label is loaded in every mode: mode 0 shows it in the result menu and mode 1
        // in the endless menu.
        this.scoreLabel = Screen.getText(86);
        if (gameMode == 0) {
            this.gradeLabel = Screen.getText(85);
            this.unfinishedText = Screen.getText(89);
            this.model.loadOptionLabels();
        } else if (gameMode == 1) {
            if (getCounter(12) == 0)
                this.endlessIntro = Screen.getText(101);
            this.floorsLabel = Screen.getText(87);
            this.levelLabel = Screen.getText(88);
        } else if (gameMode == 2) {
            if (getCounter(13) == 0)
                this.timedIntro = Screen.getText(102);
            this.floorsLabel = Screen.getText(87);
            this.levelLabel = Screen.getText(88);
        }
    }

    /**
     * Only records the request; update applies it on its next call. A second call before then
     * overwrites the first, so the last request wins.
     */
    private void setPendingState(int newState) {
        this.nextState = newState;
    }

    /**
     * nextState is reset first, so the next update runs the new state normally. The chain below
     * runs each state's entry action; states without a branch, such as 1 to 4, 8, 35 and 36, have
     * none. After every change of state, input is cleared and the soft keys are rebound.
     */
    private void applyPendingState() {
        this.state = this.nextState;
        this.nextState = 0;
        // State 5 opens the welcome confirmation with welcomeText; accepting it leads to 6.
        if (this.state == 5) {
            buildConfirmMenu();
            this.model.prepareWelcome();
        } else if (this.state == 6) {
            this.model.startWelcome();
        } else if (this.state == 7) {
            this.exiting = false;
            if (this.pendingCommit) {
                this.pendingCommit = false;
                GameScreen3.restartRequested = true;
            }
            this.model.resumePlay();
            this.model.refreshHud();
        } else {
            // 11 and 12 start a transition; when the model tick returns 2, 11 goes on to 37 and 12
            // to 24.
            if (this.state == 11 || this.state == 12) {
                this.model.startTransition();
            } else {
                // 13 and 16 start a round. 17 also calls advanceRound and starts a bonus round
                // when isSpecialState holds.
                if (this.state == 13 || this.state == 16) {
                    this.model.startRound();
                } else {
                    if (this.state == 17) {
                        this.model.startRound();
                        this.model.advanceRound();
                        if (this.model.isSpecialState()) {
                            this.model.startBonusRound();
                        }
                    } else {
                        // 14 and 15 show a move hint only if the model has one.
                        if (this.state == 14) {
                            if (this.model.hasMoveHint()) {
                                this.model.showFirstHint();
                            }
                        } else {
                            if (this.state == 15) {
                                if (this.model.hasMoveHint()) {
                                    this.model.showSecondHint();
                                }
                            } else {
                                // 19 and 20 are two-choice dialogs with the clear and retry
                                // questions. buildImageMenu reads state, which is already set
                                // here, to place the menu.
                                if (this.state == 19) {
                                    buildImageMenu(this.clearQuestion, false);
                                } else {
                                    if (this.state == 20) {
                                        buildImageMenu(this.retryQuestion, false);
                                    } else {
                                        // 21 and 22 set the model phase to their own number; 21
                                        // also resets the board.
                                        if (this.state == 21) {
                                            this.model.setPhase(21);
                                            this.model.resetBoard();
                                        } else {
                                            if (this.state == 22) {
                                                this.model.setPhase(22);
                                            } else {
                                                // 32 to 34 show the tutorial notice and the model's
                                                // two notices as one-item text menus.
                                                if (this.state == 32) {
                                                    buildTextMenu(this.tutorialNotice, false);
                                                } else {
                                                    if (this.state == 33) {
                                                        buildTextMenu(this.model.getFirstNotice(), false);
                                                    } else {
                                                        if (this.state == 34) {
                                                            buildTextMenu(this.model.getSecondNotice(), false);
                                                        } else {
                                                            // 35 and 36 have no entry action; update handles
                                                            // their exit.
                                                            if (this.state != 35 && this.state != 36) {
                                                                // Entering play in mode 0 drops any pending advice
                                                                // check.
                                                                if (this.state == 42) {
                                                                    this.awaitingRetry = false;
                                                                } else {
                                                                    // Entering 24 starts scoring. exiting is set so that
                                                                    // 27 later applies results, the hint panel is built
                                                                    // with the round values, and buildStatsMenu replaces
                                                                    // the main menu. Because hintMenu now exists, update
                                                                    // and paintGame use only the hint panel until it is
                                                                    // dropped.
                                                                    if (this.state == 24) {
                                                                        this.exiting = true;
                                                                        this.model.beginScoring();
                                                                        buildEndMenu();
                                                                        buildStatsMenu();
                                                                    } else {
                                                                        // 26 turns the model's reveal on and 31 turns it
                                                                        // off; 29 applies the reward.
                                                                        if (this.state == 26) {
                                                                            this.model.setReveal(true);
                                                                        } else {
                                                                            if (this.state == 29) {
                                                                                this.model.applyReward();
                                                                            } else {
                                                                                if (this.state == 31) {
                                                                                    this.model.setReveal(false);
                                                                                } else {
                                                                                    // The message is prepared before its text is read
                                                                                    // into the menu.
                                                                                    if (this.state == 38) {
                                                                                        this.model.prepareMessage();
                                                                                        buildTextMenu(this.model.getMessage(), true);
                                                                                    } else {
                                                                                        // Advice states 39 to 41 show the model's text for
                                                                                        // their own number; 40 also marks it as seen.
                                                                                        if (this.state == 39) {
                                                                                            buildTextMenu(this.model.getStateMessage(39), true);
                                                                                        } else {
                                                                                            if (this.state == 40) {
                                                                                                buildTextMenu(this.model.getStateMessage(40), true);
                                                                                                this.model.markSeen();
                                                                                            } else {
                                                                                                if (this.state == 41) {
                                                                                                    buildTextMenu(this.model.getStateMessage(41), true);
                                                                                                } else {
                                                                                                    // The tip is prepared before its text is read; where
                                                                                                    // the menu is drawn depends on
                                                                                                    // model.getSelectedIndex.
                                                                                                    if (this.state == 45) {
                                                                                                        this.model.prepareTip();
                                                                                                        buildTextMenu(this.model.getTipText(), true);
                                                                                                    } else {
                                                                                                        // 46 and 47 show the mode 1 and mode 2 intros loaded
                                                                                                        // by loadMenuLabels.
                                                                                                        if (this.state == 46) {
                                                                                                            buildTextMenu(this.endlessIntro, true);
                                                                                                        } else {
                                                                                                            if (this.state == 47) {
                                                                                                                buildTextMenu(this.timedIntro, true);
                                                                                                            } else {
                                                                                                                // 43 restarts the 2000 ms wait from zero.
                                                                                                                if (this.state == 43) {
                                                                                                                    this.accumulated = 0;
                                                                                                                } else {
                                                                                                                    // 44 builds the end menu that matches the board
                                                                                                                    // mode, unless a main menu already exists.
                                                                                                                    if (this.state == 44) {
                                                                                                                        updateSoftKeysForMenu();
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Clearing input here stops a key held across the change from acting in the new state. The
        // soft keys are bound now, while a new menu is still closed, and bound again by update
        // once it is fully open.
        resetInput();
        updateSoftKeys();
    }

    /**
     * Runs one frame and returns a code for the host: 0 normally, 1 when action 9 arrives, 4 when
     * mode 0 enters play in state 42, and endInteraction's resultCode when a menu closes. Within a
     * call the order is: pending state, key flags, board timing, header animation, key actions,
     * then the timed part for the model and the menus.
     */
    public int update(int elapsed, GameScreen screen) {
        // Set by begin, so keys pressed before a new session are thrown away before its first
        // state is applied.
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            resetInput();
        }
        // A pending state takes the whole call; nothing else runs until the next one.
        if (this.nextState != 0) {
            applyPendingState();
            return 0;
        }
        // Key bits become model changes or pendingKey before the board ticks.
        updateFlags();
        // Each mode has a play state (1, 3 or 42) whose board tick returns 0 when play ends. A
        // 2000 ms pause in 43 follows, with the board still ticking. After it, mode 1 goes to 2
        // and mode 2 to 4, which save and lead to 44; mode 0 goes straight to 44.
        if (gameMode == 1) {
            if (this.state == 1) {
                if (this.board.tick(elapsed) == 0) {
                    setPendingState(43);
                    return 0;
                }
            } else {
                if (this.state == 43) {
                    this.board.tick(elapsed);
                    this.accumulated += elapsed;
                    // Example: at 40 ms per call the total reaches 2000 on the 50th call in 43.
                    if (this.accumulated >= 2000) {
                        setPendingState(2);
                        return 0;
                    }
                } else {
                    if (this.state == 44)
                        this.board.tick(elapsed);
                }
            }
        } else {
            if (gameMode == 2) {
                if (this.state == 3) {
                    if (this.board.tick(elapsed) == 0) {
                        setPendingState(43);
                        return 0;
                    }
                } else {
                    if (this.state == 43) {
                        this.board.tick(elapsed);
                        this.accumulated += elapsed;
                        if (this.accumulated >= 2000) {
                            setPendingState(4);
                            return 0;
                        }
                    } else {
                        if (this.state == 44)
                            this.board.tick(elapsed);
                    }
                }
            } else {
                if (gameMode == 0) {
                    if (this.state == 42) {
                        if (this.state == 42 &&
                                this.board.tick(elapsed) == 0) {
                            setPendingState(43);
                            return 0;
                        }
                    } else {
                        if (this.state == 43) {
                            this.board.tick(elapsed);
                            this.accumulated += elapsed;
                            if (this.accumulated >= 2000) {
                                setPendingState(44);
                                return 0;
                            }
                        } else {
                            if (this.state == 44)
                                this.board.tick(elapsed);
                        }
                    }
                }
            }
        }
        // Runs on every call that gets this far, including calls ended early by a key action
        // below.
        animateHeaderBar(elapsed);
        // Rebinds the soft keys once after refresh, begin or onResume.
        if (this.needsRefresh) {
            updateSoftKeys();
            this.needsRefresh = false;
        }

        // One action is taken per call. pendingKey wins and reads key state 1; otherwise the raw
        // pressedKey is used. Both are cleared before the action runs, so it is handled only once.
        if (this.pressedKey != -1 || this.pendingKey) {
            int action;
            if (this.pendingKey) {
                this.pendingKey = false;
                action = Screen.getKeyState(1);
            } else {
                action = this.pressedKey;
            }
            resetInput();
            // Action 9 is passed to the host as 1 in every mode and state.
            if (action == 9) {
                return 1;
            }
            // The key actions below apply only in mode 0; the other modes fall through to the
            // timed part.
            if (gameMode == 0) {
                if (action == 14) {
                    // Action 14 in state 6 skips the intro and goes straight to the state 38
                    // message.
                    if (this.state == 6) {
                        this.model.skipIntro();
                        setPendingState(38);
                        return 0;
                    }
                } else if (action == 0) {
                    if (this.state == 14) {
                        switch (this.model.getCenterType()) {
                            case 5:
                                this.model.confirmChoice();
                                setPendingState(13);
                                return 0;
                            case 7:
                                this.model.confirmChoice();
                                setPendingState(13);
                                return 0;
                            case 8:
                                this.returnState = 14;
                                setPendingState(19);
                                return 0;
                        }
                    } else if (this.state == 15) {
                        switch (this.model.getCenterType()) {
                            case 6:
                                this.model.confirmChoice();
                                setPendingState(16);
                                return 0;
                            case 7:
                                this.model.confirmChoice();
                                setPendingState(16);
                                return 0;
                            case 8:
                                this.returnState = 15;
                                setPendingState(19);
                                return 0;
                            case 9:
                                setPendingState(7);
                                return 0;
                        }
                    }
                } else if (action == 42) {
                    if (this.state == 7 &&
                            this.model.canStartRound()) {
                        setPendingState(8);
                        return 0;
                    }
                    if (this.state == 13) {
                        setSubMode(0);
                        this.model.selectSubMode(0);
                        this.returnState = 13;
                        if (this.counters[11] == 0) {
                            setPendingState(45);
                        } else {
                            setPendingState(42);
                        }
                        return 4;
                    }
                } else if (action == 43) {
                    if (this.state == 7 &&
                            this.model.canOpenMenu()) {
                        setPendingState(15);
                        return 0;
                    }
                } else if (action == 44) {
                    if (this.state == 16) {
                        if (this.model.isSecondModeOpen()) {
                            setSubMode(1);
                            this.model.selectSubMode(1);
                        } else if (this.model.isThirdModeOpen()) {
                            setSubMode(2);
                            this.model.selectSubMode(2);
                        }
                        this.returnState = 16;
                        setPendingState(42);
                        return 4;
                    }
                } else if (action == 45) {
                    if (this.state == 13) {
                        this.returnState = 14;
                        setPendingState(20);
                        return 0;
                    }
                    if (this.state == 16) {
                        this.returnState = 15;
                        setPendingState(20);
                        return 0;
                    }
                } else if (action == 5) {
                    if (this.state == 15)
                        switch (this.model.getCenterType()) {
                            case 9:
                                setPendingState(7);
                                return 0;
                        }
                }
            }
        }
        // Timed part. Example: with calls of 10 ms, the first call gives no step (10 < 16) and the
        // second gives a 20 ms step; a 1000 ms pause gives a single 333 ms step.
        this.stepTime += elapsed;
        if (this.stepTime < 16)
            return 0;
        int step = this.stepTime;
        if (step > 333)
            step = 333;
        this.stepTime = 0;
        // The tip state advances the model's idle timer.
        if (this.state == 45) {
            this.model.advanceIdle(step);
        }
        // Mode 0 states 6 to 41 get a model state update on every step, in addition to any tick
        // below.
        if (gameMode == 0 &&
                this.state >= 6 && this.state <= 41) {
            this.model.updateState(this.state, step);
        }

        // A drag in progress comes first. Otherwise a pending close ends the call with
        // endInteraction's result.
        if (this.dragging) {
            handleDrag(step);
        } else if (this.closing) {
            return endInteraction(step);
        }
        // State 40 keeps the model ticking while its advice menu is open, because the block below
        // skips 40 when a main menu exists.
        if (this.state == 40) {
            this.model.tick(step);
        }
        // Runs when no main menu is open, or in the states where the main menu is shown over a
        // running model: 38, 26, 27 while exiting, and 28 to 31.
        if (this.mainMenu == null || (this.mainMenu != null && (this.state == 38 || this.state == 26 || (this.exiting && this.state == 27) || this.state == 28 || this.state == 29 || this.state == 30 || this.state == 31))) {

            if (gameMode == 1) {
                // Modes 1 and 2 report their result to the host screen and save progress once,
                // then move to the end menu in 44.
                if (this.state == 2) {
                    writeState(screen);
                    this.board.saveProgress(true);
                    setPendingState(44);
                }
            } else if (gameMode == 2) {
                if (this.state == 4) {
                    writeState(screen);
                    this.board.saveProgress(true);
                    setPendingState(44);
                }
            } else if (gameMode == 0) {
                // When GameScreen3.cheatDetected is set and the model holds key input, the model's
                // code picks a shortcut. The input flag is cleared first, so each input is used
                // once.
                if (GameScreen3.cheatDetected && this.model.hasCheatInput()) {

                    this.model.setCheatInput(false);
                    int cheatCode = this.model.getCheatCode();
                    // Code 6 only marks the model and refreshes its HUD.
                    if (cheatCode == 6) {
                        this.model.setCheatApplied(true);
                        this.model.refreshHud();
                        return 0;
                    }
                    // Codes 0 to 2 apply only when the target is 5. They set the level to code + 1
                    // (code 1 gives level 2) and jump to scoring in 24. With another target
                    // nothing happens here and the model ticks as usual.
                    if (cheatCode == 0 || cheatCode == 1 || cheatCode == 2) {
                        if (this.model.getCheatTarget() == 5) {
                            this.model.checkCapacity();
                            if (cheatCode == 0) {
                                this.model.setCheatLevel(1);
                            } else if (cheatCode == 1) {
                                this.model.setCheatLevel(2);
                            } else {
                                if (cheatCode == 2)
                                    this.model.setCheatLevel(3);
                            }
                            setPendingState(24);
                            return 0;
                        }
                    } else if (cheatCode == 3 || cheatCode == 4 || cheatCode == 5) {

                        // Codes 3 to 5 first pick the sub mode from the center type: 5 gives 0, 6
                        // gives 1 or 2 depending on which mode is open, and 7 gives 0 and removes
                        // a cell.
                        switch (this.model.getCenterType()) {
                            case 5:
                                setSubMode(0);
                                this.model.selectSubMode(0);
                                break;
                            case 6:
                                if (this.model.isSecondModeOpen()) {
                                    setSubMode(1);
                                    this.model.selectSubMode(1);
                                    break;
                                }
                                if (this.model.isThirdModeOpen()) {
                                    setSubMode(2);
                                    this.model.selectSubMode(2);
                                }
                                break;
                            case 7:
                                setSubMode(0);
                                this.model.selectSubMode(0);
                                this.model.removeCell();
                                break;
                        }
                        // The stage is the code minus 2, so code 4 gives stage 2. The round is
                        // then marked completed and 18 is entered with the current state as the
                        // return state.
                        switch (this.model.getCheatCode()) {
                            case 3:
                                this.model.setCheatStage(1);
                                break;
                            case 4:
                                this.model.setCheatStage(2);
                                break;
                            case 5:
                                this.model.setCheatStage(3);
                                break;
                        }
                        this.model.setCompleted(true);
                        this.returnState = this.state;
                        setPendingState(18);

                        return 0;
                    }
                }


                // One model tick per step; a result of 2 drives the transitions further down.
                int stepResult = this.model.tick(step);

                // 6 moves on to the message in 38 once the intro is done.
                if (this.state == 6) {
                    if (this.model.isIntroDone())
                        setPendingState(38);
                } else if (this.state == 7) {
                    // After a fire press in state 7, the first advice the model has is shown: 39,
                    // else 40, else 41. The flag is cleared first, so each press is checked once.
                    if (this.awaitingRetry) {
                        this.awaitingRetry = false;
                        if (this.model.hasFirstAdvice()) {
                            setPendingState(39);
                        } else {
                            if (this.model.hasSecondAdvice()) {
                                setPendingState(40);
                            } else {
                                if (this.model.hasThirdAdvice())
                                    setPendingState(41);
                            }
                        }
                    }
                } else if (this.state == 26 && this.model.isPastHalf()) {
                    // Once the model passes half-way in 26 the hint menu is dropped. From then on
                    // paintGame also shows the main menu contents for states 26 to 31.
                    disposeHint();
                } else if (this.state == 31 && !this.dragging &&
                        this.mainMenu != null && this.model.isSummaryDone()) {
                    // In 31, once the summary is done, a drag starts and disposes the main menu;
                    // the transition out of 31 below needs mainMenu to be null.
                    this.dragging = true;
                    handleDrag(step);
                }

                // Transitions taken when the model tick returns 2, by current state: 8 goes to 11,
                // 11 to 37 with follow-up 0, 21 to 12, 12 to 24 and 29 to 30; the longer cases
                // follow.
                if (stepResult == 2) {
                    if (this.state == 8) {
                        setPendingState(11);
                    } else {
                        if (this.state == 11) {
                            this.model.setFollowUp(0);
                            setPendingState(37);
                        } else {
                            // 18 follows a finished round. For return states 13, 16, 22 and 23, an
                            // incomplete phase goes to 23. Otherwise 17 is entered: return 13
                            // stays 13, 16 and 22 become 24, and 23 becomes 24 under autoPlay or
                            // 13 without it.
                            if (this.state == 18) {
                                if ((this.returnState == 13 || this.returnState == 16 || this.returnState == 22 || this.returnState == 23) &&
                                        !this.model.isPhaseComplete()) {
                                    this.model.setPhase(23);
                                    setPendingState(23);
                                    return 0;
                                }
                                if (this.returnState == 13) {
                                    setPendingState(17);
                                } else if (this.returnState == 16) {
                                    this.returnState = 24;
                                    setPendingState(17);
                                } else if (this.returnState == 22) {
                                    this.returnState = 24;
                                    setPendingState(17);
                                } else if (this.returnState == 23) {
                                    if (this.model.autoPlay) {
                                        this.returnState = 24;
                                        setPendingState(17);
                                    } else {
                                        this.returnState = 13;
                                        setPendingState(17);
                                    }
                                }
                            } else {
                                // 22 and 23 restart play in sub mode 0 and tag the return state. A
                                // 22 reached from the dialog of 13 (return 14) becomes 13, any
                                // other 22 becomes 22, and 23 stays 23. State 18 reads these tags
                                // after play.
                                if (this.state == 22 || this.state == 23) {
                                    if (this.state == 22)
                                        if (this.returnState == 14) {
                                            this.returnState = 13;
                                        } else {
                                            this.returnState = 22;
                                        }
                                    if (this.state == 23)
                                        this.returnState = 23;
                                    setSubMode(0);
                                    this.model.selectSubMode(0);
                                    setPendingState(42);
                                    return 4;
                                }
                                // 17 after the last round goes to scoring in 24 under autoPlay;
                                // otherwise it prepares and computes the final results for 27.
                                // Other rounds go back to returnState. Example: a round started
                                // from 16 has return 24, so it goes on to scoring.
                                if (this.state == 17) {
                                    if (this.model.isLastRound()) {
                                        if (this.model.autoPlay) {
                                            setPendingState(24);
                                        } else {
                                            this.model.prepareFinal();
                                            this.model.computeResults();
                                            setPendingState(27);
                                        }
                                    } else {
                                        setPendingState(this.returnState);
                                    }
                                } else {
                                    if (this.state == 21) {
                                        setPendingState(12);
                                    } else {
                                        if (this.state == 12) {
                                            setPendingState(24);
                                        } else {
                                            // 37 acts only when the model has a follow-up.
                                            // Follow-up 0 opens 14 and sets follow-up 1. Follow-up
                                            // 4 ends autoPlay, clears the follow-up and shows the
                                            // tutorial notice, then the first or second notice,
                                            // else 7. Other values request nothing.
                                            if (this.state == 37) {
                                                if (this.model.hasFollowUp()) {
                                                    switch (this.model.getFollowUp()) {
                                                        case 0:
                                                            setPendingState(14);
                                                            this.model.setFollowUp(1);
                                                            break;
                                                        case 4:
                                                            this.model.autoPlay = false;
                                                            this.model.setFollowUp(-1);
                                                            if (this.counters[14] == 0 &&
                                                                    this.model.hasTutorialNotice()) {
                                                                setPendingState(32);
                                                                break;
                                                            }
                                                            if (this.model.hasFirstNotice()) {
                                                                setPendingState(33);
                                                                break;
                                                            }
                                                            if (this.model.hasSecondNotice()) {
                                                                setPendingState(34);
                                                                break;
                                                            }
                                                            setPendingState(7);
                                                            break;
                                                    }
                                                }
                                            } else {
                                                // 35 returns to returnState. 36 goes through the
                                                // same notice order as follow-up 4, clearing the
                                                // follow-up on the last round before going to 7. In
                                                // both cases returnState then records 35 or 36.
                                                if (this.state == 35 || this.state == 36) {
                                                    if (this.state == 35) {
                                                        setPendingState(this.returnState);
                                                    } else {
                                                        if (this.state == 36)
                                                            if (this.counters[14] == 0 &&
                                                                    this.model.hasTutorialNotice()) {
                                                                setPendingState(32);
                                                            } else if (this.model.hasFirstNotice()) {
                                                                setPendingState(33);
                                                            } else if (this.model.hasSecondNotice()) {
                                                                setPendingState(34);
                                                            } else {
                                                                if (this.model.isLastRound()) {
                                                                    this.model.setFollowUp(-1);
                                                                }
                                                                setPendingState(7);
                                                            }
                                                    }
                                                    this.returnState = this.state;
                                                } else {
                                                    // 26 computes the results, then goes to 27 on the
                                                    // last round and to 28 otherwise.
                                                    if (this.state == 26) {
                                                        this.model.computeResults();
                                                        if (this.model.isLastRound()) {
                                                            setPendingState(27);
                                                        } else {
                                                            setPendingState(28);
                                                        }
                                                    } else {
                                                        // 27 while exiting applies the results and shows the
                                                        // reward state 29 if the second or third mode is
                                                        // open, else 30. Without exiting it returns to 14
                                                        // with return state 35.
                                                        if (this.state == 27) {
                                                            if (this.exiting) {
                                                                this.model.applyResults();
                                                                this.model.autoPlay = false;
                                                                if (this.model.isSecondModeOpen() || this.model.isThirdModeOpen()) {
                                                                    setPendingState(29);
                                                                } else {
                                                                    setPendingState(30);
                                                                }
                                                            } else {
                                                                this.returnState = 35;
                                                                setPendingState(14);
                                                            }
                                                        } else {
                                                            // 28 compares which modes are open before and after
                                                            // applyResults; a mode that was open before and is
                                                            // not afterwards leads to 29. Example: the second
                                                            // mode open before and closed after gives 29, and no
                                                            // change gives 30.
                                                            if (this.state == 28) {
                                                                boolean secondWasOpen = this.model.isSecondModeOpen();
                                                                boolean thirdWasOpen = this.model.isThirdModeOpen();
                                                                this.model.applyResults();
                                                                this.model.autoPlay = false;
                                                                if (secondWasOpen && !this.model.isSecondModeOpen()) {
                                                                    setPendingState(29);
                                                                } else if (thirdWasOpen && !this.model.isThirdModeOpen()) {
                                                                    setPendingState(29);
                                                                } else {
                                                                    setPendingState(30);
                                                                }
                                                            } else {
                                                                if (this.state == 29) {
                                                                    setPendingState(30);
                                                                } else {
                                                                    // 31 waits until the drag has removed the main menu.
                                                                    // On the last round it then either leaves debug mode
                                                                    // for 7 or sets follow-up 2 and enters 37. Other
                                                                    // rounds show the tutorial notice if it is due, else
                                                                    // go to 7.
                                                                    if (this.state == 31 &&
                                                                            this.mainMenu == null)
                                                                        if (this.model.isLastRound()) {
                                                                            if (this.model.debugMode) {
                                                                                this.model.debugMode = false;
                                                                                this.model.setFollowUp(-1);
                                                                                setPendingState(7);
                                                                            } else {
                                                                                this.model.setFollowUp(2);
                                                                                setPendingState(37);
                                                                            }
                                                                        } else {
                                                                            this.model.autoPlay = false;
                                                                            if (this.counters[14] == 0 &&
                                                                                    this.model.hasTutorialNotice()) {
                                                                                setPendingState(32);
                                                                            } else {
                                                                                setPendingState(7);
                                                                            }
                                                                        }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The main menu opens over 333 ms of steps, or at once on a fire press. Example: 100 ms
        // steps give 100, 200, 300, then 400 clamped to 333. The soft keys are rebound on the step
        // that first reaches 333, and only then is the menu read.
        if (this.mainMenu != null && this.hintMenu == null) {
            int previous = this.menuAnim;
            this.menuAnim += step;
            if ((this.inputFlags & 0x10) != 0)
                this.menuAnim = 333;
            if (this.menuAnim >= 333) {
                this.menuAnim = 333;
                if (previous < 333) {
                    updateSoftKeys();
                }
                // selection[0] tells how to read the result: 0 means by the value in selection[1],
                // 1 means by the menu's focus index. A value of 9 is ignored in both cases.
                int[] selection = this.mainMenu.update(step);
                if (selection != null) {
                    if (selection[0] == 0 && selection[1] != 9) {
                        // Each accepted choice below sets afterState and closing; endInteraction
                        // then disposes the menu and requests that state.
                        if (this.state == 5) {
                            this.afterState = 6;
                            this.closing = true;
                            return endInteraction(step);
                        }
                        // Accepting the message arms pendingCommit, clears game over unless the
                        // item list status is 4, increments counter 7 and goes to 7. If the model
                        // rejects it, 38 is entered again and its entry action prepares a new
                        // message.
                        if (this.state == 38) {
                            if (this.model.acceptMessage()) {
                                // pendingCommit makes the next entry into state 7 request a
                                // restart. prepareLoad and begin cancel it.
                                this.pendingCommit = true;
                                if (Screen.getItemList().getStatus() != 4) {
                                    this.host.setGameOver(false);
                                }
                                incCounter(7);
                                this.afterState = 7;
                            } else {
                                this.afterState = 38;
                            }
                            this.closing = true;
                            return endInteraction(step);
                        }
                        // Accepted advice is counted (39 in counter 8, 40 in 9, 41 in 10) and
                        // returns to 7.
                        if (this.state == 39) {
                            incCounter(8);
                            this.afterState = 7;
                            this.closing = true;
                            return endInteraction(step);
                        }
                        if (this.state == 40) {
                            incCounter(9);
                            this.afterState = 7;
                            this.closing = true;
                            return endInteraction(step);
                        }
                        if (this.state == 41) {
                            incCounter(10);
                            this.afterState = 7;
                            this.closing = true;
                            return endInteraction(step);
                        }
                        // An accepted tip clears the board's stars, increments counter 11 and
                        // enters play; otherwise 45 is entered again.
                        if (this.state == 45) {
                            if (this.model.acceptTip()) {
                                this.board.clearStars();
                                incCounter(11);
                                this.afterState = 42;
                            } else {
                                this.afterState = 45;
                            }
                            this.closing = true;
                            return endInteraction(step);
                        }
                        // Accepting an intro starts play in 1 or 3 and requests a restart.
                        if (this.state == 46) {
                            incCounter(12);
                            this.afterState = 1;
                            GameScreen3.restartRequested = true;
                            this.closing = true;
                            return endInteraction(step);
                        }
                        if (this.state == 47) {
                            incCounter(13);
                            this.afterState = 3;
                            GameScreen3.restartRequested = true;
                            this.closing = true;
                            return endInteraction(step);
                        }
                        // After the tutorial notice, the first and then the second notice follow
                        // if the model has them; 33 checks only the second.
                        if (this.state == 32) {
                            incCounter(14);
                            if (this.model.hasFirstNotice()) {
                                this.afterState = 33;
                            } else {
                                if (this.model.hasSecondNotice()) {
                                    this.afterState = 34;
                                } else {
                                    this.afterState = 7;
                                }
                            }
                            this.closing = true;
                            return endInteraction(step);
                        }
                        if (this.state == 33) {
                            if (this.model.hasSecondNotice()) {
                                this.afterState = 34;
                            } else {
                                this.afterState = 7;
                            }
                            this.closing = true;
                            return endInteraction(step);
                        }
                        if (this.state == 34) {
                            this.afterState = 7;
                            this.closing = true;
                            return endInteraction(step);
                        }
                        // 30 moves to 31 without closing, so the menu stays open until the drag in
                        // 31 removes it.
                        if (this.state == 30) {
                            setPendingState(31);
                        } else {
                            // In the dialogs, value 2 goes to 21 in state 19 and to 22 in state
                            // 20; value 7 returns to returnState.
                            if (this.state == 19) {
                                if (selection[1] == 2) {
                                    this.afterState = 21;
                                } else if (selection[1] == 7) {
                                    this.afterState = this.returnState;
                                }
                                this.closing = true;
                                return endInteraction(step);
                            }
                            // In 20, a return of 14 is kept and any other return becomes 16 before
                            // 22.
                            if (this.state == 20) {
                                if (selection[1] == 2) {
                                    if (this.returnState != 14) {
                                        this.returnState = 16;
                                    }
                                    this.afterState = 22;
                                } else if (selection[1] == 7) {
                                    this.afterState = this.returnState;
                                }
                                this.closing = true;
                                return endInteraction(step);
                            }
                            // End menu in 44. In modes 1 and 2, value 23 restarts the session and
                            // 13 returns 2 to the host. Mode 0 copies score and grade into the
                            // model if the board finished, marks completion either way, returns 3
                            // and enters 18.
                            if (this.state == 44) {
                                if (gameMode == 1 || gameMode == 2) {
                                    if (selection[1] == 23) {
                                        this.pendingSwitch = true;
                                        this.closing = true;
                                        return endInteraction(step);
                                    }
                                    if (selection[1] == 13) {
                                        this.resultCode = 2;
                                        this.closing = true;
                                        return endInteraction(step);
                                    }
                                } else {
                                    if (gameMode == 0) {
                                        if (this.board.isFinished()) {
                                            this.model.setCompleted(true);
                                            this.model.setScore(this.board.getScore());
                                            this.model.setGrade(this.board.getGrade());
                                        } else {
                                            this.model.setCompleted(false);
                                        }
                                        this.resultCode = 3;
                                        this.afterState = 18;
                                        this.closing = true;
                                        return endInteraction(step);
                                    }
                                }
                            }
                        }
                    } else if (selection[0] == 1 && selection[1] != 9) {
                        if (this.state == 19) {
                            if (this.mainMenu.getFocusIndex() == 0) {
                                this.afterState = 21;
                            } else if (this.mainMenu.getFocusIndex() == 1) {
                                this.afterState = this.returnState;
                            }
                            this.closing = true;
                            return endInteraction(step);
                        }
                        if (this.state == 20) {
                            if (this.mainMenu.getFocusIndex() == 0) {
                                if (this.returnState != 14) {
                                    this.returnState = 16;
                                }
                                this.afterState = 22;
                            } else if (this.mainMenu.getFocusIndex() == 1) {
                                this.afterState = this.returnState;
                            }
                            this.closing = true;
                            return endInteraction(step);
                        }
                    }
                }
            }
        }
        // The hint panel opens with the shared menuAnim, and only selections whose [0] is 0 count.
        if (this.hintMenu != null) {
            int previous = this.menuAnim;
            this.menuAnim += step;
            if ((this.inputFlags & 0x10) != 0)
                this.menuAnim = 333;
            if (this.menuAnim >= 333) {
                this.menuAnim = 333;
                if (previous < 333) {
                    updateSoftKeys();
                }
                int[] selection = this.hintMenu.update(step);
                if (selection != null && selection[0] == 0) {
                    // In 24, acceptance shows the results; the move to 25 itself comes from the
                    // model tick check at the end of update.
                    if (this.state == 24) {
                        this.model.showResults();
                        this.afterState = 25;
                    } else if (this.state == 25) {
                        this.pendingCommit = true;
                        this.model.computeResults();
                        if (this.model.hasUnlock() || this.model.hasRecord()) {
                            setPendingState(26);
                        } else {
                            this.closing = true;
                            this.transitioning = true;
                            this.model.autoPlay = false;
                            // Example: a round count of 3 or less turns the bonus off; 4 leaves it
                            // unchanged.
                            if (this.model.getRoundCount() <= 3)
                                this.model.setBonusEnabled(false);
                            if (this.model.isLastRound()) {
                                if (this.model.debugMode) {
                                    this.model.debugMode = false;
                                    this.model.setFollowUp(-1);
                                    this.afterState = 7;
                                } else {
                                    this.model.setFollowUp(2);
                                    this.afterState = 37;
                                }
                            } else {
                                this.model.autoPlay = false;
                                this.afterState = 7;
                            }
                            return endInteraction(step);
                        }
                    }
                }
            }
        }
        // 24 waits for the hint panel to be fully open, then ticks the model; a result of 2 moves
        // on to 25.
        if (this.state == 24 && this.menuAnim >= 333 &&
                this.model.tick(step) == 2) {
            setPendingState(25);
        }


        return 0;
    }

    /**
     * Only state 31 ends a drag, by removing the main menu.
     */
    private void handleDrag(int step) {
        if (this.state == 31) {
            disposeMenu();
            this.dragging = false;
        }
    }

    /**
     * Closes the main menu (and the hint menu too when transitioning) and requests afterState. The
     * order matters: with pendingSwitch, begin runs after the request and replaces it with its
     * own start state. resultCode stays set until the next menu builder calls resetFlags, and is
     * what update returns.
     */
    private int endInteraction(int step) {
        // closing is cleared first so that update does not call this again on the next step.
        this.closing = false;
        if (this.transitioning) {
            this.transitioning = false;
            disposeMenu();
            disposeHint();
        } else {
            disposeMenu();
        }
        setPendingState(this.afterState);
        if (this.pendingSwitch) {
            refresh();
            begin();
        }
        if (this.resultCode != 0)
            return this.resultCode;
        return 0;
    }

    /**
     * Every menu builder except buildHintMenu and buildStatsMenu calls this, so a close, switch or
     * result code left by an earlier menu does not carry into the new one.
     */
    private void resetFlags() {
        this.dragging = false;
        this.closing = false;
        this.pendingSwitch = false;
        this.resultCode = 0;
    }

    /**
     * Turns the bits of inputFlags into actions for the current state. A press is consumed by
     * clearing its bit together with its held flag. onKey's release keeps the bit while the
     * held flag is still set, so a press released before the next call is still handled once.
     */
    private void updateFlags() {
        if ((gameMode == 1 && this.state == 1) || (gameMode == 2 && this.state == 3) || (gameMode == 0 && this.state == 42)) {

            // In the play states the board gets onPress on every call while bit 0x10 is set. The
            // bit is cleared only when keyFireHeld is true.
            if ((this.inputFlags & 0x10) != 0) {
                this.board.onPress();
                if (this.keyFireHeld) {
                    this.keyFireHeld = false;
                    this.inputFlags &= 0xFFFFFFEF;
                }
            }
        } else if (gameMode == 0) {
            // 7, 13 and 16 steer the model only while its direction is 0. One bit is handled per
            // call, in the order up, down, left, right, fire, giving directions 1 to 4 in that
            // order. Unconsumed bits wait, so a press made while the model is moving is applied
            // once the direction returns to 0.
            if (this.state == 7 || this.state == 13 || this.state == 16) {

                if (this.model.getDirection() == 0) {
                    if ((this.inputFlags & 0x4) != 0) {
                        // State 7 uses setDirection; 13 and 16 use forceDirection.
                        if (this.state == 7) {
                            this.model.setDirection(1);
                        } else {
                            this.model.forceDirection(1);
                        }
                        if (this.keyUpHeld) {
                            this.keyUpHeld = false;
                            this.inputFlags &= 0xFFFFFFFB;
                        }
                    } else if ((this.inputFlags & 0x8) != 0) {
                        if (this.state == 7) {
                            this.model.setDirection(2);
                        } else {
                            this.model.forceDirection(2);
                        }
                        if (this.keyDownHeld) {
                            this.keyDownHeld = false;
                            this.inputFlags &= 0xFFFFFFF7;
                        }
                    } else if ((this.inputFlags & 0x1) != 0) {
                        if (this.state == 7) {
                            this.model.setDirection(3);
                        } else {
                            this.model.forceDirection(3);
                        }
                        if (this.keyLeftHeld) {
                            this.keyLeftHeld = false;
                            this.inputFlags &= 0xFFFFFFFE;
                        }
                    } else if ((this.inputFlags & 0x2) != 0) {
                        if (this.state == 7) {
                            this.model.setDirection(4);
                        } else {
                            this.model.forceDirection(4);
                        }
                        if (this.keyRightHeld) {
                            this.keyRightHeld = false;
                            this.inputFlags &= 0xFFFFFFFD;
                        }
                    } else if ((this.inputFlags & 0x10) != 0) {
                        // Fire becomes an action through key state 1; in state 7 it also asks
                        // update to look for advice.
                        this.pendingKey = true;
                        if (this.state == 7) {
                            this.awaitingRetry = true;
                        }
                        if (this.keyFireHeld) {
                            this.keyFireHeld = false;
                            this.inputFlags &= 0xFFFFFFEF;
                        }
                    }
                }
            } else {
                // 14 and 15 react only while the move mode is 0. Up and down are consumed without
                // effect, left and right set move mode 3 or 4, and fire becomes an action.
                if (this.state == 14) {
                    if (this.model.getMoveMode() == 0) {
                        if ((this.inputFlags & 0x4) != 0) {
                            if (this.keyUpHeld) {
                                this.keyUpHeld = false;
                                this.inputFlags &= 0xFFFFFFFB;
                            }
                        } else if ((this.inputFlags & 0x8) != 0) {

                            if (this.keyDownHeld) {
                                this.keyDownHeld = false;
                                this.inputFlags &= 0xFFFFFFF7;
                            }
                        } else if ((this.inputFlags & 0x1) != 0) {
                            this.model.setMoveModeA(3);
                            if (this.keyLeftHeld) {
                                this.keyLeftHeld = false;
                                this.inputFlags &= 0xFFFFFFFE;
                            }
                        } else if ((this.inputFlags & 0x2) != 0) {
                            this.model.setMoveModeA(4);

                            if (this.keyRightHeld) {
                                this.keyRightHeld = false;
                                this.inputFlags &= 0xFFFFFFFD;
                            }
                        } else if ((this.inputFlags & 0x10) != 0) {
                            this.pendingKey = true;
                            if (this.keyFireHeld) {
                                this.keyFireHeld = false;
                                this.inputFlags &= 0xFFFFFFEF;
                            }
                        }
                    }
                } else if (this.state == 15) {
                    if (this.model.getMoveMode() == 0) {
                        if ((this.inputFlags & 0x4) != 0) {
                            if (this.keyUpHeld) {
                                this.keyUpHeld = false;
                                this.inputFlags &= 0xFFFFFFFB;
                            }
                        } else if ((this.inputFlags & 0x8) != 0) {
                            if (this.keyDownHeld) {
                                this.keyDownHeld = false;
                                this.inputFlags &= 0xFFFFFFF7;
                            }
                        } else if ((this.inputFlags & 0x1) != 0) {
                            this.model.setMoveModeB(3);
                            if (this.keyLeftHeld) {
                                this.keyLeftHeld = false;
                                this.inputFlags &= 0xFFFFFFFE;
                            }
                        } else if ((this.inputFlags & 0x2) != 0) {
                            this.model.setMoveModeB(4);
                            if (this.keyRightHeld) {
                                this.keyRightHeld = false;
                                this.inputFlags &= 0xFFFFFFFD;
                            }
                        } else if ((this.inputFlags & 0x10) != 0) {
                            this.pendingKey = true;
                            if (this.keyFireHeld) {
                                this.keyFireHeld = false;
                                this.inputFlags &= 0xFFFFFFEF;
                            }
                        }
                    }
                } else {
                    if (this.state == 6) {
                        if ((this.inputFlags & 0x10) != 0) {
                            // The fire bit is always consumed here. pendingKey is raised only when
                            // key state 1 is 14, the action update uses in state 6 to skip
                            // the intro.
                            if (Screen.getKeyState(1) == 14)
                                this.pendingKey = true;
                            if (this.keyFireHeld) {
                                this.keyFireHeld = false;
                                this.inputFlags &= 0xFFFFFFEF;
                            }
                        }
                    } else {
                        // In mode 0's end state, fire becomes an action only when key state 1
                        // reads 1; the bit is consumed either way.
                        if (this.state == 44 &&
                                (this.inputFlags & 0x10) != 0) {
                            if (Screen.getKeyState(1) == 1)
                                this.pendingKey = true;
                            if (this.keyFireHeld) {
                                this.keyFireHeld = false;
                                this.inputFlags &= 0xFFFFFFEF;
                            }
                        }
                    }
                }
            }
        } else {
            // Modes 1 and 2 handle fire only in 44, where key state 23 turns it into an action.
            if ((gameMode == 1 || gameMode == 2) &&
                    this.state == 44 && (this.inputFlags & 0x10) != 0) {
                if (Screen.getKeyState(1) == 23)
                    this.pendingKey = true;
                if (this.keyFireHeld) {
                    this.keyFireHeld = false;
                    this.inputFlags &= 0xFFFFFFEF;
                }
            }
        }
    }

    public void openExtras() {
    }

    /**
     * Clears the screen, draws the play field or the model according to mode and state, then the
     * menus and the round-end values, and finally the model's overlay for states 26 to 31.
     */
    public void paintGame(Graphics g) {
        int width = Screen.getWidth();
        int height = Screen.getHeight();

        Canvas2D canvas = Screen.getCanvas();
        canvas.setFlag(2, false);
        canvas.setColor(16777215);
        canvas.fillRect(0, 0, width, height);

        if (gameMode == 0) {
            // The tip state draws the board and, while the model's blink is on, one element chosen
            // by the selected index: 0 the markers, 1 the bar, 2 the left badge, 3 the right
            // badge.
            if (this.state == 45) {
                this.board.paint(g);
                switch (this.model.getSelectedIndex()) {
                    case 0:
                        if (this.model.isBlinkOn())
                            this.board.paintMarkers(g);
                        break;
                    case 1:
                        if (this.model.isBlinkOn())
                            drawHud(g);
                        break;
                    case 2:
                        if (this.model.isBlinkOn())
                            drawLeft(g);
                        break;
                    case 3:
                        if (this.model.isBlinkOn())
                            drawRight(g);
                        break;
                }
            } else if (this.state == 42 || this.state == 43 || this.state == 44) {

                this.board.paint(g);
                drawOverlay(g);
                this.board.paintComboMeter(g);
            } else {
                // The model draws all other mode 0 states.
                this.model.paintBoard(g);
            }
        } else {
            this.board.paint(g);
            drawOverlay(g);
            this.board.paintComboMeter(g);
        }

        // In states 26 to 31 the model draws under the menus here and again on top of them at the
        // end of this method.
        if (gameMode == 0 &&
                (this.state == 26 || (this.exiting && this.state == 27) || this.state == 28 || this.state == 29 || this.state == 30 || this.state == 31)) {

            this.model.draw(g);
        }
        // The frame grows with menuAnim. Example: width 200, height 150 and menuAnim 100 give an
        // open area of 60 by 30 (45 - 15).
        if (this.mainMenu != null && this.hintMenu == null) {
            int menuWidth = this.mainMenu.getWidth();
            int menuHeight = this.mainMenu.getHeight();
            int openWidth = this.mainMenu.getWidth() * this.menuAnim / 333;
            int openHeight = this.mainMenu.getHeight() * this.menuAnim / 333 - 15;
            int x = this.menuX;
            int y = this.menuY;
            drawFrame(g, menuWidth, menuHeight, openWidth, openHeight);
            // Items appear only when the menu is fully open and not closing; in 26 to 31 they also
            // wait until the model is past half-way.
            if (this.menuAnim >= 333 && !this.closing)
                if (this.state >= 26 && this.state <= 31) {
                    if (this.model.isPastHalf()) {
                        this.mainMenu.paint(g, x, y);
                    }
                } else {
                    this.mainMenu.paint(g, x, y);
                }
        }
        // The hint panel uses the same menuAnim, menuX and menuY as the main one.
        if (this.hintMenu != null) {
            int menuWidth = this.hintMenu.getWidth();
            int menuHeight = this.hintMenu.getHeight();
            int openWidth = this.hintMenu.getWidth() * this.menuAnim / 333;
            int openHeight = this.hintMenu.getHeight() * this.menuAnim / 333 - 15;
            drawFrame(g, menuWidth, menuHeight, openWidth, openHeight);
            if (this.menuAnim >= 333 && !this.closing)
                this.hintMenu.paint(g, this.menuX, this.menuY);
        }
        // Draws two label and value pairs when hintVisible is set. Example: bottom 200 and line
        // height 12 put the labels at 150 and 174 and the values at 162 and 186. In 24, positive
        // deltas get plusSign (5 shows as +5, -3 stays -3); 25 and 26 show counterText.
        if (this.hintVisible && (this.state == 24 || this.state == 25 || this.state == 26) &&
                this.hintMenu != null && this.menuAnim == 333) {

            int firstDelta = 0;
            int secondDelta = 0;

            if (this.state == 24) {
                firstDelta = this.model.getFirstDelta();
                secondDelta = this.model.getSecondDelta();
            }
            int centerX = this.menuX + (this.hintMenu.getWidth() >> 1);
            int bottom = this.hintMenu.getRowsBottom() +
                    this.hintMenu.getSpacing() + this.hintMenu.getPadding();
            int lineHeight = font.getLineHeight();

            int firstLabelY = bottom - (lineHeight + 2) - (lineHeight + 2) - (lineHeight + 2) - (lineHeight + 2);

            firstLabelY += 6;
            font.drawText(g, this.bonusLabel, centerX, firstLabelY, 17);
            int firstValueY = firstLabelY + lineHeight;
            if (this.state == 24) {
                if (firstDelta > 0) {
                    this.textBuffer.append(this.plusSign);
                    this.textBuffer.append(firstDelta);
                } else {
                    this.textBuffer.append(firstDelta);
                }

                font.drawText(g, this.textBuffer.toString(), centerX, firstValueY, 17);
                this.textBuffer.delete(0, this.textBuffer.length());
            } else {
                font.drawText(g, this.counterText, centerX, firstValueY, 17);
            }
            int secondLabelY = firstValueY + lineHeight;
            font.drawText(g, this.totalLabel, centerX, secondLabelY, 17);
            int secondValueY = secondLabelY + lineHeight;
            if (this.state == 24) {
                if (secondDelta > 0) {
                    this.textBuffer.append(this.plusSign);
                    this.textBuffer.append(secondDelta);
                } else {
                    this.textBuffer.append(secondDelta);
                }
                font.drawText(g, this.textBuffer.toString(), centerX, secondValueY, 17);
                this.textBuffer.delete(0, this.textBuffer.length());
            } else {
                font.drawText(g, this.counterText, centerX, secondValueY, 17);
            }
        }
        if (gameMode == 0 &&
                (this.state == 26 || (this.exiting && this.state == 27) || this.state == 28 || this.state == 29 || this.state == 30 || this.state == 31)) {
            this.model.drawOverlay(g, this.state);
        }
    }

    /**
     * Picks the end menu from the board mode: 0 for results, 2 for timed, any other for endless.
     * Nothing happens while a main menu exists.
     */
    public void updateSoftKeysForMenu() {
        if (this.mainMenu != null)
            return;
        if (this.board.getMode() == 0) {
            buildResultMenu(this.board.getGrade(), this.board.getScore());
        } else if (this.board.getMode() == 2) {
            buildTimedMenu(this.board.getRowCount(), this.board.getLevelIndex());
        } else {
            buildEndlessMenu(this.board.getRowCount(), this.board.getScore(),
                    this.board.getLevelIndex());
        }
    }

    /**
     * Placement shared by the numeric end menus: 90% of the screen width, height measured against
     * 80% of the area above the footer, centered on the full screen. Example: a 240 by 320 screen
     * with a 20 px footer gives width 216, limit 240 and x 12.
     */
    private void buildTimedMenu(int rowCount, int levelIndex) {
        disposeMenu();
        resetFlags();
        this.menuAnim = 0;
        this.mainMenu = new MenuComponent();
        this.mainMenu.setLayout(1, 5, 3);
        this.mainMenu.setSpacing(2);
        this.mainMenu.addItem(0, 1, this.floorsLabel, null, 0);
        this.textBuffer.append(rowCount);
        this.mainMenu.addItem(1, 1, this.textBuffer.toString(), null, 0);
        this.textBuffer.delete(0, this.textBuffer.length());
        this.mainMenu.addItem(2, 1, this.levelLabel, null, 0);
        this.textBuffer.append(levelIndex);
        this.mainMenu.addItem(3, 1, this.textBuffer.toString(), null, 0);
        this.textBuffer.delete(0, this.textBuffer.length());
        this.mainMenu.addItem(4, 1, Screen.getText(64), null, 0);

        int screenWidth = Screen.getWidth();
        int areaHeight = Screen.getHeight() - Screen.getFooterHeight();

        int menuWidth = Screen.getWidth() * 9 / 10;
        int maxHeight = areaHeight * 8 / 10;
        int menuHeight = this.mainMenu.measureHeight(menuWidth, maxHeight);
        this.mainMenu.setSize(menuWidth, menuHeight);
        this.menuX = (screenWidth >> 1) - (menuWidth >> 1);
        this.menuY = (Screen.getHeight() >> 1) - (menuHeight >> 1);
        GameMidlet2.getInstance().resetTiming();
    }

    /**
     * Same placement as buildTimedMenu, with the score added between floors and level.
     */
    private void buildEndlessMenu(int rowCount, int score, int levelIndex) {
        disposeMenu();
        resetFlags();
        this.menuAnim = 0;
        this.mainMenu = new MenuComponent();
        this.mainMenu.setLayout(1, 8, 3);
        this.mainMenu.setSpacing(2);
        this.mainMenu.addItem(0, 1, this.floorsLabel, null, 0);
        this.textBuffer.append(rowCount);
        this.mainMenu.addItem(1, 1, this.textBuffer.toString(), null, 0);
        this.textBuffer.delete(0, this.textBuffer.length());
        this.mainMenu.addItem(2, 1, this.scoreLabel, null, 0);
        this.textBuffer.append(score);
        this.mainMenu.addItem(3, 1, this.textBuffer.toString(), null, 0);
        this.textBuffer.delete(0, this.textBuffer.length());
        this.mainMenu.addItem(4, 1, this.levelLabel, null, 0);
        this.textBuffer.append(levelIndex);
        this.mainMenu.addItem(5, 1, this.textBuffer.toString(), null, 0);
        this.textBuffer.delete(0, this.textBuffer.length());
        this.mainMenu.addItem(6, 1, Screen.getText(64), null, 0);

        int screenWidth = Screen.getWidth();
        int areaHeight = Screen.getHeight() - Screen.getFooterHeight();

        int menuWidth = Screen.getWidth() * 9 / 10;
        int maxHeight = areaHeight * 8 / 10;
        int menuHeight = this.mainMenu.measureHeight(menuWidth, maxHeight);
        this.mainMenu.setSize(menuWidth, menuHeight);
        this.menuX = (screenWidth >> 1) - (menuWidth >> 1);
        this.menuY = (Screen.getHeight() >> 1) - (menuHeight >> 1);
        GameMidlet2.getInstance().resetTiming();
    }

    /**
     * A finished board shows grade and score; an unfinished one shows only unfinishedText.
     */
    private void buildResultMenu(int grade, int score) {
        disposeMenu();
        resetFlags();
        this.menuAnim = 0;
        this.mainMenu = new MenuComponent();
        if (this.board.isFinished()) {
            this.mainMenu.setLayout(1, 4, 3);
            this.mainMenu.setSpacing(2);
            this.mainMenu.addItem(0, 1, this.gradeLabel, null, 0);
            this.textBuffer.append(grade);
            this.mainMenu.addItem(1, 1, this.textBuffer.toString(), null, 0);
            this.textBuffer.delete(0, this.textBuffer.length());
            this.mainMenu.addItem(2, 1, this.scoreLabel, null, 0);
            this.textBuffer.append(score);
            this.mainMenu.addItem(3, 1, this.textBuffer.toString(), null, 0);
            this.textBuffer.delete(0, this.textBuffer.length());
        } else {
            this.mainMenu.setLayout(1, 1, 3);
            this.mainMenu.setSpacing(2);
            this.mainMenu.addItem(0, 1, this.unfinishedText, null, 0);
        }

        int screenWidth = Screen.getWidth();
        int areaHeight = Screen.getHeight() - Screen.getFooterHeight();

        int menuWidth = Screen.getWidth() * 9 / 10;
        int maxHeight = areaHeight * 8 / 10;
        int menuHeight = this.mainMenu.measureHeight(menuWidth, maxHeight);
        this.mainMenu.setSize(menuWidth, menuHeight);
        this.menuX = (screenWidth >> 1) - (menuWidth >> 1);
        this.menuY = (Screen.getHeight() >> 1) - (menuHeight >> 1);
        GameMidlet2.getInstance().resetTiming();
    }

    /**
     * Unlike the end menus, the height is clamped to the limit, which is one pixel below 80% of
     * the area.
     */
    private void buildConfirmMenu() {
        disposeMenu();
        resetFlags();
        this.menuAnim = 0;
        this.mainMenu = new MenuComponent();
        this.mainMenu.setLayout(1, 1, 3);
        this.mainMenu.setSpacing(2);
        this.mainMenu.addItem(0, 1, this.welcomeText, null, 0);
        int screenWidth = Screen.getWidth();
        int areaHeight = Screen.getHeight() - Screen.getFooterHeight();
        int margin = 1;
        int menuWidth = Screen.getWidth() * 9 / 10;
        int maxHeight = areaHeight * 8 / 10 - margin;
        int menuHeight = this.mainMenu.measureHeight(menuWidth, maxHeight);
        if (menuHeight > maxHeight)
            menuHeight = maxHeight;
        this.mainMenu.setSize(menuWidth, menuHeight);
        this.menuX = (screenWidth >> 1) - (menuWidth >> 1);
        this.menuY = (Screen.getHeight() >> 1) - (menuHeight >> 1);
        GameMidlet2.getInstance().resetTiming();
    }

    /**
     * This menu is built only to learn whether the end-of-round rows fit (fitsOnScreen). It is
     * disposed at the end; only hintVisible survives, for buildEndMenu and paintGame.
     */
    private void buildHintMenu() {
        this.hintMenu = new MenuComponent();
        this.hintMenu.setLayout(1, 6, 3);
        this.hintMenu.setSpacing(2);
        this.hintMenu.addItem(0, 1, this.roundOverTitle, null, 0);
        this.textBuffer.append("");
        this.hintMenu.addItem(1, 1, this.textBuffer.toString(), null, 0);
        this.hintMenu.addItem(2, 1, this.textBuffer.toString(), null, 0);
        this.hintMenu.addItem(3, 1, this.textBuffer.toString(), null, 0);
        this.hintMenu.addItem(4, 1, this.textBuffer.toString(), null, 0);
        this.hintMenu.addItem(5, 1, this.textBuffer.toString(), null, 0);
        this.textBuffer.delete(0, this.textBuffer.length());

        // The height limit, the area above the footer minus the model's spread and 2 px, is the
        // same one buildEndMenu uses, so the fit test here predicts its layout.
        int areaHeight = Screen.getHeight() - Screen.getFooterHeight();
        areaHeight -= this.model.computeSpread();
        int menuWidth = Screen.getWidth() * 9 / 10;
        int maxHeight = areaHeight;
        maxHeight -= 2;
        int menuHeight = this.hintMenu.measureHeight(menuWidth, maxHeight);
        if (menuHeight > maxHeight)
            menuHeight = maxHeight;
        this.hintMenu.setSize(menuWidth, menuHeight);
        // A menu that fits keeps the compact layout; otherwise the values are drawn separately
        if (this.hintMenu.fitsOnScreen()) {
            this.hintVisible = false;
        } else {
            this.hintVisible = true;
        }
        disposeHint();
    }

    /**
     * With hintVisible there are six rows, where rows 2 to 5 stay blank for paintGame to fill.
     * Otherwise there are seven rows with the values inside, row 4 being an empty spacer.
     */
    private void buildEndMenu() {
        disposeHint();
        resetFlags();
        this.menuAnim = 0;
        this.hintMenu = new MenuComponent();
        if (this.hintVisible) {
            this.hintMenu.setLayout(1, 6, 3);
        } else {
            this.hintMenu.setLayout(1, 7, 3);
        }
        this.hintMenu.setSpacing(2);
        this.hintMenu.addItem(0, 1, this.roundOverTitle, null, 0);
        this.textBuffer.append("");
        this.hintMenu.addItem(1, 1, this.textBuffer.toString(), null, 0);
        if (this.hintVisible) {
            this.hintMenu.addItem(2, 1, this.textBuffer.toString(), null, 0);
            this.hintMenu.addItem(3, 1, this.textBuffer.toString(), null, 0);
            this.hintMenu.addItem(4, 1, this.textBuffer.toString(), null, 0);
            this.hintMenu.addItem(5, 1, this.textBuffer.toString(), null, 0);
        }
        this.textBuffer.delete(0, this.textBuffer.length());
        // Without hintVisible, the values go inside the panel: bonus label and value in rows 2 and
        // 3, total label and value in rows 5 and 6.
        if (!this.hintVisible) {
            // The deltas are read once here, so this panel keeps the values from build time, while
            // paintGame with hintVisible reads them on every frame in 24.
            int firstDelta = this.model.getFirstDelta();
            int secondDelta = this.model.getSecondDelta();
            this.hintMenu.addItem(2, 1, this.bonusLabel, null, 0);
            if (firstDelta > 0) {
                this.textBuffer.append(this.plusSign);
                this.textBuffer.append(firstDelta);
                this.hintMenu.addItem(3, 1, this.textBuffer.toString(), null, 0);

                this.textBuffer.delete(0, this.textBuffer.length());
            } else {
                this.textBuffer.append(firstDelta);
                this.hintMenu.addItem(3, 1, this.textBuffer.toString(), null, 0);

                this.textBuffer.delete(0, this.textBuffer.length());
            }

            this.textBuffer.append("");
            this.hintMenu.addItem(4, 1, this.textBuffer.toString(), null, 0);

            this.textBuffer.delete(0, this.textBuffer.length());

            this.hintMenu.addItem(5, 1, this.totalLabel, null, 0);

            if (secondDelta > 0) {
                this.textBuffer.append(this.plusSign);
                this.textBuffer.append(secondDelta);
                this.hintMenu.addItem(6, 1, this.textBuffer.toString(), null, 0);

                this.textBuffer.delete(0, this.textBuffer.length());
            } else {
                this.textBuffer.append(secondDelta);
                this.hintMenu.addItem(6, 1, this.textBuffer.toString(), null, 0);

                this.textBuffer.delete(0, this.textBuffer.length());
            }
        }
        int screenWidth = Screen.getWidth();
        int screenHeight = Screen.getHeight();

        int areaHeight = screenHeight - Screen.getFooterHeight();
        areaHeight -= this.model.computeSpread();
        int menuWidth = Screen.getWidth() * 9 / 10;
        int maxHeight = areaHeight;
        maxHeight -= 2;
        int menuHeight = this.hintMenu.measureHeight(menuWidth, maxHeight);
        if (menuHeight > maxHeight)
            menuHeight = maxHeight;
        this.hintMenu.setSize(menuWidth, menuHeight);
        this.menuX = (screenWidth >> 1) - (menuWidth >> 1);
        // The menu is bottom-aligned above the footer, and raised one more footer height when
        // paintGame draws the values. Example: screen 320, footer 20 and height 100 give y 200, or
        // 180 with hintVisible.
        this.menuY = screenHeight - Screen.getFooterHeight() - menuHeight;
        if (this.hintVisible) {
            this.menuY -= Screen.getFooterHeight();
        }
        GameMidlet2.getInstance().resetTiming();
    }

    private void buildStatsMenu() {
        disposeMenu();
        this.menuAnim = 0;
        this.mainMenu = new MenuComponent();
        // Rows are the title, a blank row, then one blank row per line height needed to cover
        // twice the model's total. Example: total 15 and line height 12 give 30, 18, 6, then below
        // zero: 3 extra rows, 5 in all. A total of 0 gives no extra rows.
        int remaining = Math.abs(2 * this.model.computeTotal());
        int extraRows = 0;
        int lineHeight = font.getLineHeight();
        while (remaining > 0) {
            remaining -= lineHeight;
            extraRows++;
        }
        int firstRow = 2;
        this.mainMenu.setLayout(1, firstRow + extraRows, 3);
        this.mainMenu.setSpacing(2);
        this.mainMenu.addItem(0, 1, this.roundOverTitle, null, 0);
        this.textBuffer.append("");
        this.mainMenu.addItem(1, 1, this.textBuffer.toString(), null, 0);
        int row;
        for (row = firstRow; row <= firstRow + (extraRows - 1); ) {
            this.mainMenu.addItem(row, 1, this.textBuffer.toString(), null, 0);
            row++;
        }
        this.textBuffer.delete(0, this.textBuffer.length());

        // The height limit is 90% of the screen height minus two footers.
        int areaHeight = Screen.getHeight() - (Screen.getFooterHeight() << 1);
        int menuWidth = Screen.getWidth() * 9 / 10;
        int maxHeight = areaHeight * 9 / 10;
        int menuHeight = this.mainMenu.measureHeight(menuWidth, maxHeight);
        this.mainMenu.setSize(menuWidth, menuHeight);

        this.mainMenu.show();
        // menuX and menuY are not set in this builder, so layout gets the position left by the
        // previous builder, which in state 24 is buildEndMenu.
        this.model.layout(this.menuX, this.menuY, menuWidth, menuHeight, lineHeight);

        GameMidlet2.getInstance().resetTiming();
    }

    /**
     * Placement depends on state and model: states 38 and 45 have special layouts, 46 fits between
     * the badges, and the rest is centered. States 32 to 34, 39 to 41 and 47 take the centered
     * default.
     */
    private void buildTextMenu(String text, boolean modal) {
        disposeMenu();
        resetFlags();
        this.menuAnim = 0;
        this.mainMenu = new MenuComponent();
        this.mainMenu.setLayout(1, 1, 3);
        this.mainMenu.setSpacing(2);
        this.mainMenu.addItem(0, 1, text, null, 0);
        int screenWidth = Screen.getWidth();
        int areaHeight = Screen.getHeight() - Screen.getFooterHeight();
        int sideGap = 1;
        int margin = 1;
        int menuWidth = Screen.getWidth() * 9 / 10;
        int maxHeight = areaHeight * 8 / 10 - margin;
        this.menuX = (screenWidth >> 1) - (menuWidth >> 1);
        // Layout mode 0 leaves the model's bottom margin free and centers the menu.
        if (this.state == 38 && this.model.getLayoutMode() == 0) {
            int available = maxHeight - this.model.getBottomMargin();
            int menuHeight = this.mainMenu.measureHeight(menuWidth, available);
            if (menuHeight > available)
                menuHeight = available;
            this.mainMenu.setSize(menuWidth, menuHeight);
            this.menuY = (Screen.getHeight() >> 1) - (menuHeight >> 1);
        } else if (this.state == 38 && this.model.getLayoutMode() == 2) {
            int top = this.model.computeSpread();
            int available = areaHeight - Screen.getFooterHeight() - top - margin;
            int menuHeight = this.mainMenu.measureHeight(menuWidth, available);
            if (menuHeight > available)
                menuHeight = available;
            this.mainMenu.setSize(menuWidth, menuHeight);
            if (menuHeight == available) {
                this.menuY = top + margin;
            } else {
                this.menuY = top + (available - menuHeight >> 1);
            }
        } else if (this.state == 38 && this.model.getLayoutMode() == 3) {
            int narrowWidth = Screen.getWidth() - this.model.getSideWidth() - 4;
            int menuHeight = this.mainMenu.measureHeight(narrowWidth, maxHeight);
            if (menuHeight > maxHeight)
                menuHeight = maxHeight;
            this.mainMenu.setSize(narrowWidth, menuHeight);
            this.menuX = Screen.getWidth() - 2 - narrowWidth;
            this.menuX -= sideGap;
            this.menuY = (Screen.getHeight() >> 1) - (menuHeight >> 1);
        } else if (this.state == 45 && this.model.getSelectedIndex() == 0) {
            int cellHeight = this.board.getCellHeight();
            int available = areaHeight - 2 * cellHeight;
            int menuHeight = this.mainMenu.measureHeight(menuWidth, available);
            if (menuHeight > available)
                menuHeight = available;
            this.mainMenu.setSize(menuWidth, menuHeight);
            if (menuHeight == available) {
                this.menuY = 2 * cellHeight;
            } else {
                this.menuY = 2 * cellHeight + (available - menuHeight >> 1);
            }
        } else if (this.state == 45 && this.model.getSelectedIndex() == 1) {
            int narrowWidth = menuWidth - this.rowTile.getBoundsWidth();
            int menuHeight = this.mainMenu.measureHeight(narrowWidth, maxHeight);
            if (menuHeight > maxHeight)
                menuHeight = maxHeight;
            this.mainMenu.setSize(narrowWidth, menuHeight);
            this.menuX = (screenWidth >> 1) - (narrowWidth >> 1) + this.rowTile.getBoundsWidth();
            this.menuY = (Screen.getHeight() >> 1) - (menuHeight >> 1);
        } else if (this.state == 46) {
            int top = Math.abs(this.badgeLeft.getPivotY()) + this.badgeLeft.getBoundsHeight();
            int bottom = Screen.getHeight() - this.badgeRight.getPivotY();
            int available = bottom - top - (2 * margin + 4);
            int menuHeight = this.mainMenu.measureHeight(menuWidth, available);
            if (menuHeight > available)
                menuHeight = available;
            this.mainMenu.setSize(menuWidth, menuHeight);
            this.menuY = top + (bottom - top - menuHeight) / 2;
        } else {
            int menuHeight = this.mainMenu.measureHeight(menuWidth, maxHeight);
            if (menuHeight > maxHeight)
                menuHeight = maxHeight;
            this.mainMenu.setSize(menuWidth, menuHeight);
            this.menuY = (Screen.getHeight() >> 1) - (menuHeight >> 1);
            // Selected index 3 lifts the menu so it ends 2 px above the right badge. Example: y
            // 110, height 100, margin 1 and bottom 200 overflow by 11, so y drops by 13 to 97.
            if (this.state == 45 && this.model.getSelectedIndex() == 3) {
                int bottom = Screen.getHeight() - this.badgeRight.getPivotY();
                if (this.menuY + menuHeight + margin > bottom) {
                    this.menuY -= this.menuY + menuHeight + margin - bottom + 2;
                }
            }
        }
        GameMidlet2.getInstance().resetTiming();
    }

    /**
     * Two choices side by side with a message. Positions 0 and 1 are the focus indices update
     * checks for states 19 and 20.
     */
    private void buildImageMenu(String text, boolean modal) {
        disposeMenu();
        resetFlags();
        this.menuAnim = 0;
        this.mainMenu = new MenuComponent();
        this.mainMenu.setLayout(0, 2, 3);
        this.mainMenu.setSpacing(3);
        this.mainMenu.addItem(0, 0, Screen.getText(9), null, 0);
        this.mainMenu.addItem(1, 0, Screen.getText(10), null, 0);
        this.mainMenu.setTitleImage(text, null, 1);
        int screenWidth = Screen.getWidth();
        int areaHeight = Screen.getHeight() - Screen.getFooterHeight();
        int sideGap = 1;
        int margin = 1;
        int menuWidth = Screen.getWidth() * 9 / 10;
        int maxHeight = areaHeight * 8 / 10 - margin;
        this.menuX = (screenWidth >> 1) - (menuWidth >> 1);
        // The only callers are states 19 and 20, so the centered default branch below applies; the
        // other branches repeat buildTextMenu's rules.
        if (this.state == 38 && this.model.getLayoutMode() == 0) {
            int available = maxHeight - this.model.getBottomMargin();
            int menuHeight = this.mainMenu.measureHeight(menuWidth, available);
            if (menuHeight > available)
                menuHeight = available;
            this.mainMenu.setSize(menuWidth, menuHeight);
            this.menuY = (Screen.getHeight() >> 1) - (menuHeight >> 1);
        } else if (this.state == 38 && this.model.getLayoutMode() == 2) {
            int top = this.model.computeSpread();
            int available = areaHeight - Screen.getFooterHeight() - top - margin;
            int menuHeight = this.mainMenu.measureHeight(menuWidth, available);
            if (menuHeight > available)
                menuHeight = available;
            this.mainMenu.setSize(menuWidth, menuHeight);
            if (menuHeight == available) {
                this.menuY = top + margin;
            } else {
                this.menuY = top + (available - menuHeight >> 1);
            }
        } else if (this.state == 38 && this.model.getLayoutMode() == 3) {
            int narrowWidth = Screen.getWidth() - this.model.getSideWidth() - 4;
            int menuHeight = this.mainMenu.measureHeight(narrowWidth, maxHeight);
            if (menuHeight > maxHeight)
                menuHeight = maxHeight;
            this.mainMenu.setSize(narrowWidth, menuHeight);
            this.menuX = Screen.getWidth() - 2 - narrowWidth;
            this.menuX -= sideGap;
            this.menuY = (Screen.getHeight() >> 1) - (menuHeight >> 1);
        } else if (this.state == 45 && this.model.getSelectedIndex() == 0) {
            int cellHeight = this.board.getCellHeight();
            int available = areaHeight - 2 * cellHeight;
            int menuHeight = this.mainMenu.measureHeight(menuWidth, available);
            if (menuHeight > available)
                menuHeight = available;
            this.mainMenu.setSize(menuWidth, menuHeight);
            if (menuHeight == available) {
                this.menuY = 2 * cellHeight;
            } else {
                this.menuY = 2 * cellHeight + (available - menuHeight >> 1);
            }
        } else if (this.state == 45 && this.model.getSelectedIndex() == 1) {
            int narrowWidth = menuWidth - this.rowTile.getBoundsWidth();
            int menuHeight = this.mainMenu.measureHeight(narrowWidth, maxHeight);
            if (menuHeight > maxHeight)
                menuHeight = maxHeight;
            this.mainMenu.setSize(narrowWidth, menuHeight);
            this.menuX = (screenWidth >> 1) - (narrowWidth >> 1) + this.rowTile.getBoundsWidth();
            this.menuY = (Screen.getHeight() >> 1) - (menuHeight >> 1);
        } else if (this.state == 46) {
            int top = Math.abs(this.badgeLeft.getPivotY()) + this.badgeLeft.getBoundsHeight();
            int bottom = Screen.getHeight() - this.badgeRight.getPivotY();
            int available = bottom - top - (2 * margin + 4);
            int menuHeight = this.mainMenu.measureHeight(menuWidth, available);
            if (menuHeight > available)
                menuHeight = available;
            this.mainMenu.setSize(menuWidth, menuHeight);
            this.menuY = top + (bottom - top - menuHeight) / 2;
        } else {
            int menuHeight = this.mainMenu.measureHeight(menuWidth, maxHeight);
            if (menuHeight > maxHeight)
                menuHeight = maxHeight;
            this.mainMenu.setSize(menuWidth, menuHeight);
            this.menuY = (Screen.getHeight() >> 1) - (menuHeight >> 1);
            if (this.state == 45 && this.model.getSelectedIndex() == 3) {
                int bottom = Screen.getHeight() - this.badgeRight.getPivotY();
                if (this.menuY + menuHeight + margin > bottom) {
                    this.menuY -= this.menuY + menuHeight + margin - bottom + 2;
                }
            }
        }
        GameMidlet2.getInstance().resetTiming();
    }

    /**
     * Does nothing when no menu exists, so callers need no check.
     */
    private void disposeMenu() {
        if (this.mainMenu != null) {
            this.mainMenu.dispose();
            this.mainMenu = null;
        }
    }

    private void disposeHint() {
        if (this.hintMenu != null) {
            this.hintMenu.dispose();
            this.hintMenu = null;
        }
    }

    // Paints the menu background clipped to the currently opened area, then its border.
    private void drawFrame(Graphics g, int fullWidth, int fullHeight, int openWidth, int openHeight) {
        // The clip is saved and restored, so only the gradient is limited to the open area.
        // Example: menuX 12, width 216 and open width 108 give left 66; the border lies one pixel
        // outside the open area.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int left = this.menuX + (fullWidth >> 1) - (openWidth >> 1);
        int top = this.menuY + (fullHeight >> 1) - (openHeight >> 1);
        g.setClip(left, top, openWidth, openHeight);

        MenuComponent.drawGradient(g, this.menuX, this.menuY, fullWidth, fullHeight, 11781073, 13689327, 2);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.setColor(3818641);
        g.drawRect(left - 1, top - 1, openWidth + 1, openHeight + 1);
    }

    /**
     * Only the bar pieces the mode needs are loaded: rowTile in mode 0 according to the sub mode,
     * tileSolo otherwise. drawBar matches this, drawing tileSolo only in modes 1 and 2 and rowTile
     * only in mode 0.
     */
    private void loadImages() {

        this.tileTop = SpriteFactory.create(3, 65694);
        this.tileMid = SpriteFactory.create(3, 65691);
        this.tileBottom = SpriteFactory.create(3, 65690);

        if (gameMode == 0) {
            if (gameSubMode == 0) {
                this.rowTile = SpriteFactory.create(3, 65692);
            } else if (gameSubMode == 1) {
                this.rowTile = SpriteFactory.create(3, 65689);
            } else if (gameSubMode == 2) {
                this.rowTile = SpriteFactory.create(3, 65693);
            }
        } else {
            this.tileSolo = SpriteFactory.create(3, 65688);
        }

        this.badgeLeft = SpriteFactory.create(3, 65687);

        this.badgeRight = SpriteFactory.create(3, 65686);

        this.badgeCenter = SpriteFactory.create(3, 65695);

        this.headerBar = SpriteFactory.create(3, 65685);
    }

    /**
     * HUD for the play states, drawn over the board; the markers appear only in mode 0.
     */
    private void drawOverlay(Graphics g) {
        drawHud(g);
        drawLeft(g);
        drawRight(g);
        drawBadge(g);
        if (gameMode == 0) {
            this.board.paintMarkers(g);
        }

    }

    /**
     * Only board mode 2 shows the timer. The badge and its text are placed from the screen's right
     * edge plus the frame offsets.
     */
    private void drawBadge(Graphics g) {
        int width = Screen.getWidth();
        if (this.board.getMode() == 2) {
            Frame frame = this.headerBar.getRegion(0);
            int textX = width + frame.getX();
            int textY = frame.getY() - 2;
            this.headerBar.paint(g, width, 0);
            labelFont.drawText(g, this.board.getTimeText(), textX, textY, 20);
        }
    }

    /**
     * A difficulty of -1 tells drawBar to use the single-piece bar of modes 1 and 2.
     */
    private void drawHud(Graphics g) {
        int difficulty = this.board.getDifficulty();
        int rowCount = this.board.getRowCount();
        if (gameMode == 0) {
            drawBar(g, difficulty, rowCount);
        } else if (gameMode == 1) {
            drawBar(g, -1, rowCount);
        } else if (gameMode == 2) {
            drawBar(g, -1, rowCount);
        }
    }

    /**
     * Draws upwards from the bottom of the screen. In mode 0 the base moves 25 px lower, the bar
     * is built from a bottom piece, middle pieces and a top piece, and one row tile per filled row
     * is stacked upwards.
     */
    private void drawBar(Graphics g, int difficulty, int filledRows) {
        int baseY = Screen.getHeight();

        if (difficulty == -1) {
            this.tileSolo.paint(g, 0, baseY);
        } else {
            baseY += 25;

            this.tileBottom.paint(g, 0, baseY);
            int tileY = baseY - this.tileBottom.getPivotY();
            // The number of middle segments is levelRows / 5 - 1. Example: 20 slots give 3 middle
            // tiles between bottom and top, stacked upwards by the middle tile's extra.
            int middleCount = Config.levelRows[difficulty] / 5 - 1;
            while (middleCount > 0) {
                this.tileMid.paint(g, 0, tileY);
                middleCount--;
                tileY -= this.tileMid.getBoundsHeight();
            }
            this.tileTop.paint(g, 0, tileY);
            // Row frames: the first row uses frame 0, the level's last slot frame 2, and all
            // others frame 1. Example: a level of 20 slots with 3 filled rows uses frames 0, 1, 1;
            // with all 20 filled, the last row uses frame 2.
            int rowY = baseY + this.tileBottom.getRegion(0).getY();
            int rowHeight = this.rowTile.getRegion(0).getHeight();
            int row = 0;
            while (row < filledRows) {
                if (row == 0) {
                    this.rowTile.resetToFrame(0);
                } else if (row == Config.levelRows[difficulty] - 1) {
                    this.rowTile.resetToFrame(2);
                } else {
                    this.rowTile.resetToFrame(1);
                }
                this.rowTile.paint(g, 0, rowY);
                row++;
                rowY -= rowHeight;
            }
        }

        int textX;
        int textY;
        // The lines text sits to the right of the center badge, using region 0 in modes 1 and 2
        // and region 1 in mode 0.
        if (gameMode == 1 || gameMode == 2) {
            Frame frame = this.badgeCenter.getRegion(0);
            textX = frame.getX() + frame.getWidth();
            textY = baseY + frame.getY() - 2;
        } else {
            Frame frame = this.badgeCenter.getRegion(1);
            textX = frame.getX() + frame.getWidth();
            textY = baseY + frame.getY() - 2;
        }
        this.badgeCenter.paint(g, 0, baseY);

        labelFont.drawText(g, this.board.getLinesText(), textX, textY, 24);
    }

    /**
     * Hidden in board mode 2, where drawBadge puts the timer at the same top-right anchor.
     */
    private void drawLeft(Graphics g) {
        int width = Screen.getWidth();
        boolean visible = true;
        if (this.board.getMode() == 2)
            visible = false;
        if (!visible || this.badgeLeft == null)
            return;
        Frame frame = this.badgeLeft.getRegion(0);
        int textX = width + frame.getX();
        int textY = frame.getY() - 2;
        this.badgeLeft.paint(g, width, 0);
        labelFont.drawText(g, this.board.getLivesText(), textX, textY, 20);
    }

    /**
     * Score badge at the bottom right; it is also hidden in board mode 2.
     */
    private void drawRight(Graphics g) {
        int width = Screen.getWidth();
        int height = Screen.getHeight();

        int baseY = height;
        boolean visible = true;
        if (this.board.getMode() == 2)
            visible = false;
        if (!visible || this.badgeRight == null)
            return;
        Frame frame = this.badgeRight.getRegion(0);
        int textX = width + frame.getX();
        int textY = baseY + frame.getY() - 2;
        this.badgeRight.paint(g, width, baseY);
        labelFont.drawText(g, this.board.getScoreText(), textX, textY, 20);
    }

    /**
     * Only the play states animate the timer badge: with less than 5000 ms left it advances,
     * otherwise it stays on frame 0. Calls without elapsed time change nothing.
     */
    private void animateHeaderBar(int elapsed) {
        if (elapsed <= 0)
            return;
        if (this.state == 1 || this.state == 3 || this.state == 42) {
            if (this.board.getTimeLeft() < 5_000) {
                this.headerBar.advance(elapsed);
            } else {
                this.headerBar.resetToFrame(0);
            }
        }
    }

    /**
     * Restarts the timer badge; refresh calls this before resetting the board.
     */
    private void resetAnim() {
        this.headerBar.setState(0, -1, true);
    }

    /**
     * A non-zero mode always resets the sub mode to 0; mode 0 keeps the last one.
     */
    public static void setMode(int mode) {
        gameMode = mode;
        if (mode != 0)
            gameSubMode = 0;
    }

    public static int getMode() {
        return gameMode;
    }

    public static void setSubMode(int subMode) {
        gameSubMode = subMode;
    }

    public static int getSubMode() {
        return gameSubMode;
    }

    /**
     * action 3 records the key for update whatever else happens. While a menu is fully open
     * it takes the key and no flags change. The main menu is bypassed in 24 and 25, so the hint
     * menu gets the keys there.
     */
    public void onKey(int keyCode, int action) {
        if (action == 3)
            this.pressedKey = keyCode;
        if (this.mainMenu != null && this.state != 24 && this.state != 25 && this.menuAnim == 333) {

            this.mainMenu.handleEvent(keyCode, action);
            return;
        }
        if (this.hintMenu != null && this.menuAnim == 333) {
            this.hintMenu.handleEvent(keyCode, action);
            return;
        }
        // The flag switches below use the value from Screen.getKeyChar, while the shortcut
        // switches compare the raw keyCode.
        int gameKey = Screen.getKeyChar(keyCode);
        if (action == 0) {

            // A press sets its bit and its held flag; the bit stays until updateFlags consumes it.
            switch (gameKey) {
                case 56:
                    this.inputFlags |= 0x8;
                    this.keyDownHeld = true;
                    break;
                case 52:
                    this.inputFlags |= 0x1;
                    this.keyLeftHeld = true;
                    break;
                case 50:
                    this.inputFlags |= 0x4;
                    this.keyUpHeld = true;
                    break;
                case 54:
                    this.inputFlags |= 0x2;
                    this.keyRightHeld = true;
                    break;
                case 53:
                    this.inputFlags |= 0x10;
                    this.keyFireHeld = true;
                    break;
            }
            // When GameScreen3.cheatDetected is set, some keys pass an index to the model: 0, 1, 2
            // and 6 in state 7, and 3 to 5 in 13 and 16, the same numbers update tests in the
            // model's code. In the play states one key releases the board when its result is not
            // 0.
            if (GameScreen3.cheatDetected) {
                if (this.state == 7) {
                    switch (keyCode) {
                        case 55:
                            this.model.setActionIndex(0);
                            break;
                        case 48:
                            this.model.setActionIndex(1);
                            break;
                        case 57:
                            this.model.setActionIndex(2);
                            break;
                        case 49:
                            this.model.setActionIndex(6);
                            break;
                    }
                } else if (this.state == 13 || this.state == 16) {
                    switch (keyCode) {
                        case 55:
                            this.model.setActionIndex(3);
                            break;
                        case 48:
                            this.model.setActionIndex(4);
                            break;
                        case 57:
                            this.model.setActionIndex(5);
                            break;
                    }
                } else if (this.state == 1 || this.state == 3 || this.state == 42) {
                    switch (keyCode) {
                        case 48:
                            if (this.board.getResult() != 0)
                                this.board.onRelease();
                            break;
                    }
                }
            }
        } else if (action == 1) {

            switch (gameKey) {
                case 56:
                    if (!this.keyDownHeld)
                        this.inputFlags &= 0xFFFFFFF7;
                    break;
                case 52:
                    if (!this.keyLeftHeld)
                        this.inputFlags &= 0xFFFFFFFE;
                    break;
                case 50:
                    if (!this.keyUpHeld)
                        this.inputFlags &= 0xFFFFFFFB;
                    break;
                case 54:
                    if (!this.keyRightHeld)
                        this.inputFlags &= 0xFFFFFFFD;
                    break;
                case 53:
                    if (!this.keyFireHeld)
                        this.inputFlags &= 0xFFFFFFEF;
                    break;
            }
        }
    }

    /**
     * needsRefresh rebinds the soft keys on the next update. A pending advice check is
     * dropped.
     */
    public void onResume() {
        resetInput();
        this.awaitingRetry = false;
        this.needsRefresh = true;
        GameMidlet2.getInstance().resetTiming();
    }

    /**
     * The start state is only requested. It takes effect on the next update, after
     * pendingRefresh has cleared input. Modes 1 and 2 show their intro (46 or 47) until counter 12
     * or 13 is incremented by accepting it. Mode 0 starts in 5 when the host reports game over,
     * else in 7.
     */
    public void begin() {
        // Every session starts with pendingCommit disarmed, no advice check pending and the soft
        // keys due for rebinding.
        this.pendingCommit = false;
        this.awaitingRetry = false;
        this.needsRefresh = true;
        resetInput();
        this.pendingRefresh = true;
        disposeMenu();
        disposeHint();
        if (gameMode == 1) {
            if (this.counters[12] == 0) {
                setPendingState(46);
            } else {
                setPendingState(1);
            }
        } else if (gameMode == 2) {
            if (this.counters[13] == 0) {
                setPendingState(47);
            } else {
                setPendingState(3);
            }
        } else {
            if (gameMode == 0) {
                // Mode 0 clears the model's counters before the start state is chosen and starts
                // the model session afterwards.
                this.model.clearCounters2();
                if (this.host.getGameOver()) {
                    setPendingState(5);
                } else {
                    setPendingState(7);
                }

                this.model.beginSession();
            }
        }
    }

    /**
     * Reports the board's results to the host screen as commands: 0 with rows and 1 with score in
     * board mode 1, and 2 with rows in board mode 2.
     */
    public void writeState(GameScreen screen) {
        if (this.board.getMode() == 1) {
            screen.onCommand(0, new int[] { this.board.getRowCount() }, null);
            screen.onCommand(1, new int[] { this.board.getScore() }, null);
        } else if (this.board.getMode() == 2) {
            screen.onCommand(2, new int[] { this.board.getRowCount() }, null);
        }
    }

    /**
     * Drops all pending input: the raw key, every bit, every held flag and pendingKey.
     */
    private void resetInput() {
        this.pressedKey = -1;
        this.inputFlags = 0;
        this.keyUpHeld = false;
        this.keyDownHeld = false;
        this.keyLeftHeld = false;
        this.keyRightHeld = false;
        this.keyFireHeld = false;
        this.pendingKey = false;
    }

    /**
     * Screen input is flushed first. Menu states bind values to their items only once fully open;
     * before that only key state 9 is set. The values bound here must match those update
     * compares: 2 and 7 for 19 and 20, 23 and 13 for 44 in modes 1 and 2.
     */
    private void updateSoftKeys() {
        Screen.flushInput();
        if (gameMode == 0) {
            switch (this.state) {
                case 5:
                case 32:
                case 33:
                case 34:
                case 38:
                case 39:
                case 40:
                case 41:
                case 44:
                case 45:
                    // These notice, message, tip, welcome and end states bind value 1 to item 0
                    // and 9 to item 1 once the menu is open.
                    if (this.menuAnim == 333) {
                        this.mainMenu.setItemValue(1, 0);
                        this.mainMenu.setItemValue(9, 1);
                        this.mainMenu.show();
                        break;
                    }
                    Screen.setKeyState(9, 0);
                    break;
                // The intro binds key state 14, the action update uses to skip it.
                case 6:
                    Screen.setKeyState(14, 0);
                    Screen.setKeyState(9, 0);
                    break;
                case 7:
                case 13:
                case 14:
                case 15:
                case 16:
                    // In the steering states the model sets its own hints.
                    this.model.updateHint();
                    break;
                case 19:
                case 20:
                    if (this.menuAnim == 333) {
                        this.mainMenu.setItemValue(2, 0);
                        this.mainMenu.setItemValue(7, 1);
                        this.mainMenu.show();
                        break;
                    }
                    Screen.setKeyState(9, 0);
                    break;
                // 24 binds 14 to the hint panel, but only once it is open.
                case 24:
                    if (this.menuAnim == 333) {
                        this.hintMenu.setItemValue(14, 0);
                        this.hintMenu.show();
                    }
                    break;
                // 25 binds 12 when an unlock or record follows, else 1, and lays out the panel
                // without waiting for menuAnim.
                case 25:
                    if (!this.model.hasUnlock() && !this.model.hasRecord()) {
                        this.hintMenu.setItemValue(1, 0);
                    } else {
                        this.hintMenu.setItemValue(12, 0);
                    }
                    this.hintMenu.layoutItems();
                    this.hintMenu.show();
                    this.hintMenu.finishLayout();
                    break;
                // 30 binds 1 without checking menuAnim.
                case 30:
                    this.mainMenu.setItemValue(1, 0);
                    this.mainMenu.show();
                    break;
                case 42:
                    Screen.setKeyState(9, 0);
                    break;
                default:
                    break;
            }
        } else if (gameMode == 1) {
            if (this.state == 46) {
                if (this.menuAnim == 333) {
                    this.mainMenu.setItemValue(1, 0);
                    this.mainMenu.setItemValue(9, 1);
                    this.mainMenu.show();
                } else {
                    Screen.setKeyState(9, 0);
                }
            } else if (this.state == 44) {
                if (this.menuAnim == 333) {
                    this.mainMenu.setItemValue(23, 0);
                    this.mainMenu.setItemValue(13, 1);
                    this.mainMenu.show();
                } else {
                    Screen.setKeyState(9, 0);
                }
            } else {
                Screen.setKeyState(9, 0);
            }
        } else if (gameMode == 2) {
            if (this.state == 47) {
                if (this.menuAnim == 333) {
                    this.mainMenu.setItemValue(1, 0);
                    this.mainMenu.setItemValue(9, 1);
                    this.mainMenu.show();
                } else {
                    Screen.setKeyState(9, 0);
                }
            } else if (this.state == 44) {
                if (this.menuAnim == 333) {
                    this.mainMenu.setItemValue(23, 0);
                    this.mainMenu.setItemValue(13, 1);
                    this.mainMenu.show();
                } else {
                    Screen.setKeyState(9, 0);
                }
            } else {
                Screen.setKeyState(9, 0);
            }
        }
    }

    /**
     * Drops the round-end texts and clears the model counters. waitingInput is cleared so the next
     * load runs all items again.
     */
    public void finish() {
        this.welcomeText = null;
        this.clearQuestion = null;
        this.retryQuestion = null;
        this.roundOverTitle = null;
        this.bonusLabel = null;
        this.totalLabel = null;
        this.tutorialNotice = null;
        this.model.clearCounters2();
        this.waitingInput = false;
    }

    /**
     * Drops every text, every sprite and the board, and clears sprite groups 2 and 3. The null
     * checks allow calling it before startGame has run.
     */
    public void releaseAll() {
        this.scoreLabel = null;
        this.floorsLabel = null;
        this.levelLabel = null;
        this.gradeLabel = null;
        this.unfinishedText = null;
        this.welcomeText = null;
        this.clearQuestion = null;
        this.retryQuestion = null;
        this.roundOverTitle = null;
        this.bonusLabel = null;
        this.totalLabel = null;
        this.endlessIntro = null;
        this.timedIntro = null;

        if (this.model != null) {
            this.model.clearLabels();
            this.model.clearCounters2();
        }
        if (this.board != null) {
            this.board.release();
            this.board = null;
        }
        if (this.tileTop != null)
            this.tileTop = null;
        if (this.tileMid != null)
            this.tileMid = null;
        if (this.tileBottom != null)
            this.tileBottom = null;
        if (this.tileSolo != null)
            this.tileSolo = null;
        if (this.rowTile != null)
            this.rowTile = null;
        if (this.badgeLeft != null)
            this.badgeLeft = null;
        if (this.badgeRight != null)
            this.badgeRight = null;
        if (this.badgeCenter != null)
            this.badgeCenter = null;
        if (this.headerBar != null) {
            this.headerBar = null;
        }
        SpriteFactory.clearSlots(2);
        SpriteFactory.clearSlots(3);
    }

    /**
     * Allocates only when the array is missing, so readCounters keeps the existing array and
     * overwrites all 23 values.
     */
    private void initCounters() {
        if (this.counters == null) {
            this.counters = new int[23];
            for (int i = 0; i < 23; i++)
                this.counters[i] = 0;
        }
    }

    /**
     * Indices of -1 and of 23 or more are ignored.
     */
    public void incCounter(int index) {
        if (index == -1)
            return;
        if (index >= 23)
            return;
        this.counters[index]++;
    }

    /**
     * Keeps the larger value. Example: a counter at 3 given 5 becomes 5; given 2 it stays 3.
     * Indices of -1 and of 23 or more are ignored.
     */
    public void setCounterMax(int index, int value) {
        if (index == -1)
            return;
        if (index >= 23)
            return;
        if (value > this.counters[index])
            this.counters[index] = value;
    }

    /**
     * Clears counters 8 to 10, which count the advice accepted in states 39 to 41.
     */
    private void resetCounters() {
        this.counters[8] = 0;
        this.counters[9] = 0;
        this.counters[10] = 0;
    }

    public int getCounter(int index) {
        return this.counters[index];
    }

    /**
     * Reads 23 ints in index order. If reading stops partway with EOFException, the counters read
     * so far keep their new values.
     */
    private ByteStream readCounters(ByteStream data) throws EOFException {
        initCounters();
        for (int i = 0; i < 23; i++)
            this.counters[i] = data.readInt();
        return data;
    }

    /**
     * Writes the 23 counters in index order, the same order readCounters expects.
     */
    private ByteStream writeCounters(ByteStream data) {
        for (int i = 0; i < 23; i++)
            data.writeInt(this.counters[i]);
        return data;
    }

    private void clearCounters() {
        for (int i = 0; i < 23; i++)
            this.counters[i] = 0;
    }

    /**
     * Counters come first, then the model state; load reads them back in the same order.
     */
    public ByteStream save(ByteStream data) {
        data = writeCounters(data);
        data = this.model.saveState(data);
        return data;
    }

    public ByteStream load(ByteStream data) throws EOFException {
        data = readCounters(data);
        data = this.model.loadState(data);
        return data;
    }

    /**
     * Zeroes all counters, so begin shows the intros again and state 13 goes through the tips
     * again, then resets the model.
     */
    public void resetAll() {
        clearCounters();
        this.model.resetAll();
    }
}
