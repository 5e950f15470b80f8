import javax.microedition.lcdui.Graphics;

/**
 * Game board: loads its sprites and texts step by step, draws the gauges
 * and keeps the state of the board cells.
 */
public class GameBoard {
    GameScreen2 game;
    private static TextPainter primaryPainter;
    private static TextPainter secondaryPainter;
    private String label75;
    private String label76;
    private String label77;
    private String label78;
    private String label79;
    private boolean bonusMode;
    private String label90;
    private String label91;
    private String label92;
    private String label93;
    private String hintLabel;
    private String errorsLabel;
    private String hintEraseLabel;
    private String label97;
    private String label98;
    private String label99;
    private String label100;
    private int filledCount;
    private int comboBonus;
    private int hintCount;
    private String filledText;
    private String hintsText;
    private String errorsText;
    private String valuePrefix;
    private int boardX;
    private int boardY;
    private int boardWidth;
    private int boardHeight;
    private int cellWidth;
    private int cellHeight;
    private boolean dragging;
    private boolean pressed;
    private Sprite popupFrame;
    private int layoutX;
    private int layoutY;
    private int layoutTop;
    private int altFirstMax;
    private boolean useAltFirstMax;
    private int selectedItem;
    private boolean extraAssetsReady;
    /**
     * Index 14 is the only slot with a sprite id; every other slot holds -1.
     */
    private static final int[] CELL_ICON_IDS = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 65639};
    private Sprite[] cellIcons;
    private int blankFrameCount;
    private Sprite cursorSprite;
    private Sprite cursorLeftSprite;
    private Sprite cursorRightSprite;
    private int cursorWidth;
    private static final int[] PANEL_SPRITE_IDS = {65610, 65609, 65608, 65611, 65595, 65583, 65594, 65586, 65596, 65580,
            65585, 65601, 65592, 65579, 65591, 65793, 65802, 65798, 65797, 65795, 65799, 65807, 65806, 65794, 65804,
            65801, 65803, 65805, 65796, 65800};
    private Sprite[] panelSprites;
    private Sprite panelFrame;
    private Sprite panelOverlay;
    private int[] slotX;
    private int[] slotY;
    private int[] statusSlots;
    private int[] itemSlots;
    private static final int[] BOARD_SPRITE_IDS = {65619, 65612, 65920, 65650, 65641, 65757};
    private Sprite[] boardSprites;
    private static final int[] TILE_SPRITE_IDS = {65588, 65590, 65589, 65599, 65604, 65607, 65606, 65587, 65597, 65603,
            65582, 65605, 65584, 65581, 65600, 65944};
    private Sprite[] tileSprites;
    private static final int[] NUMBER_SPRITE_IDS = {65721, 65719, 65737, 65725, 65723, 65735, 65731, 65733, 65736, 65720,
            65722, 65724, 65728, 65727, 65730, -1};
    private Sprite[] numberSprites;
    private static final int[] NOTE_SPRITE_IDS = {65749, 65751, 65748, 65738, 65745, 65750, 65741, 65742, 65740, 65747,
            65743, 65739, 65746, 65744, 65753, -1};
    private Sprite[] noteSprites;
    private static final int[] MARK_SPRITE_IDS = {65726, 65729, 65734, 65732};
    private Sprite[] markSprites;
    private static final int[] ITEM_SPRITE_IDS = {65602, 65624, -1, -1, 65646, 65649, 65632, 65635, 65625, 65636, 65644,
            65642};
    private Sprite[] itemSprites;
    private Sprite[] effectSprites;
    private static final int[] EFFECT_SPRITE_IDS = {65762, 65765, -1, 65767, 65764, -1, 65763, 65766, -1};
    private Sprite[] iconSprites;
    private static final int[] ICON_SPRITE_IDS = {65630, 65618, 65621, 65623, 65616, 65634, 65638, 65640, 65626};
    private Sprite[] badgeSprites;
    private static final int[] BADGE_SPRITE_IDS = {65775, 65769, 65770, 65774, 65768, 65773, 65776, 65772, 65771};
    private Sprite[] item4Anims;
    /**
     * In each of these three tables, only index 2 holds a sprite id.
     */
    private static final int[] ITEM4_ANIM_IDS = {-1, -1, 65646, -1, -1, -1, -1};
    private Sprite[] item5Anims;
    private static final int[] ITEM5_ANIM_IDS = {-1, -1, 65649, -1, -1, -1, -1};
    private Sprite[] item6Anims;
    private static final int[] ITEM6_ANIM_IDS = {-1, -1, 65632, -1, -1, -1, -1};
    private static final int[] POPUP_SPRITE_IDS = {65752};
    private Sprite[] popupSprites;
    private Sprite flashSprite;
    private Sprite sparkleSprite;
    private Sprite burstSprite;
    private Sprite glowSprite;
    private boolean effectsLoaded;
    private int[] neighborCounts;
    private Cell[][] cells;
    private boolean[][] cellMarked;
    private int[][] distanceGrid;
    private StringBuffer textBuffer;
    private int[] queueX;
    private int[] queueY;
    private int statMoves;
    private int statMerges;
    private int statClears;
    private int statCombos;
    private int statItems;
    private int statBonus;
    private int[] cursorPos;
    public boolean finished;
    private int slotSpacing;
    private static final int[] HUD_SPRITE_IDS = {65811, -1, -1, 65818, 65820};
    private Sprite[] hudSprites;
    private static final int[] DIALOG_SPRITE_IDS = {65787, 65683, 65785, 65783, 65791, 65789, 65792, 65786, 65788, 65780,
            65779, 65790, 65684, 65682, 65717, 65718};
    private Sprite[] dialogSprites;
    private int[] dialogState;
    private int dialogWidth;
    private int dialogHeight;
    private boolean boardDirty;
    private int firstMax;
    private int secondMax;
    private int thirdMax;
    private int overrideMax;
    private int firstValue;
    private int secondValue;
    private int thirdValue;
    private int overrideValue;
    private boolean showFirstGauge;
    private boolean showSecondGauge;
    private boolean showThirdGauge;
    private boolean gaugePending;
    public boolean overrideGauge;
    private Sprite gaugeFrame;
    private Sprite gaugeIconFirst;
    private Sprite gaugeIconSecond;
    private Sprite gaugeIconThird;
    private Sprite gaugeBack;
    private Sprite gaugeFill;
    private Sprite gaugeFillAlt;
    private int gaugeIconHeight;
    private int gaugeHeight;
    private int gaugeFillStart;
    private int gaugeFillWidth;
    private int gaugeBaseX;
    private int gaugeBaseY;
    private int iconOffsetX;
    private int iconOffsetY;
    private int fillOffsetX;
    private int fillOffsetY;
    private int iconX;
    private int iconY;
    private int fillX;
    private int fillY;
    private Sprite gaugeIconAlt;
    private int fixedFill;
    private boolean resetPending;
    private boolean resetDone;
    private String[] messageLines;
    public boolean locked;

    /**
     * Draws the active gauge. The fill is clipped to the current value;
     * states 27 and 28 draw the alternate fill at a fixed width.
     */
    public void paintGauge(Graphics graphics, int state) {
        boolean anchored = false;
        boolean absolute = false;
        // Because && binds tighter than ||, state 27 is anchored only in the wide layout, while
        // states 28 to 30 are always anchored. Outside the wide layout, state 27 falls through to
        // the origin branch.
        if (game.wideLayout && state == 27 || state == 28 || state == 29 || state == 30) {
            anchored = true;
        } else if (state == 26 || state == 31) {
            absolute = true;
        }
        int backX = 0;
        int backY = 0;
        if (anchored) {
            backX = gaugeBaseX + fillOffsetX;
            backY = gaugeBaseY + fillOffsetY;
            gaugeBack.draw(graphics, backX, backY);
        } else if (absolute) {
            backX = fillX;
            backY = fillY;
            gaugeBack.draw(graphics, backX, backY);
        } else {
            gaugeBack.draw(graphics, backX, backY);
        }
        // Only one gauge is drawn. If several show flags are set, the first one in the order
        // first, second, third wins.
        if (showFirstGauge) {
            int firstValue = this.firstValue;
            // While a gauge update is pending, the bar shows one unit less, but never less than
            // zero.
            if (gaugePending && firstValue > 0) {
                firstValue--;
            }
            int fill;
            if (state == 27) {
                fill = this.fixedFill;
            } else if (overrideGauge) {
                // Integer division truncates toward zero. Example: a width of 60 with value 3 of
                // max 4 gives 45. A zero overrideMax throws ArithmeticException, so it must be
                // positive whenever overrideGauge is set.
                fill = gaugeFillWidth * overrideValue / overrideMax;
            } else if (useAltFirstMax) {
                // Only the first gauge can use the alternate maximum. It has the same nonzero
                // requirement as the other maximums.
                fill = gaugeFillWidth * firstValue / altFirstMax;
            } else {
                fill = gaugeFillWidth * firstValue / firstMax;
            }
            // The clip always keeps gaugeFillStart pixels, the width of the fill's frame 0, and
            // adds the computed fill. The start of the bar stays visible even at zero. Example:
            // start 4 and fill 45 give a clip 49 pixels wide.
            graphics.setClip(backX, backY, gaugeFillStart + fill, gaugeHeight);
            int fillDrawX;
            int fillDrawY;
            if (anchored) {
                fillDrawX = gaugeBaseX + fillOffsetX;
                fillDrawY = gaugeBaseY + fillOffsetY;
            } else if (absolute) {
                fillDrawX = fillX;
                fillDrawY = fillY;
            } else {
                fillDrawX = 0;
                fillDrawY = 0;
            }
            if (state == 27) {
                gaugeFillAlt.draw(graphics, fillDrawX, fillDrawY);
            } else {
                gaugeFill.draw(graphics, fillDrawX, fillDrawY);
            }
            // Restores the full-screen clip. Anything drawn after this, including the icon, would
            // otherwise be cut to the bar's width.
            graphics.setClip(0, 0, Screen.getWidth(), Screen.getHeight());
            int iconDrawX;
            int iconDrawY;
            if (anchored) {
                iconDrawX = gaugeBaseX + iconOffsetX;
                iconDrawY = gaugeBaseY + iconOffsetY;
            } else if (absolute) {
                iconDrawX = iconX;
                iconDrawY = iconY;
            } else {
                iconDrawX = 0;
                iconDrawY = 0;
            }
            gaugeIconFirst.draw(graphics, iconDrawX, iconDrawY);
        } else if (showSecondGauge) {
            int secondValue = this.secondValue;
            if (gaugePending && secondValue > 0) {
                secondValue--;
            }
            int fill;
            if (state == 28) {
                fill = this.fixedFill;
            } else if (overrideGauge) {
                fill = gaugeFillWidth * overrideValue / overrideMax;
            } else {
                fill = gaugeFillWidth * secondValue / secondMax;
            }
            graphics.setClip(backX, backY, gaugeFillStart + fill, gaugeHeight);
            int fillDrawX;
            int fillDrawY;
            if (anchored) {
                fillDrawX = gaugeBaseX + fillOffsetX;
                fillDrawY = gaugeBaseY + fillOffsetY;
            } else if (absolute) {
                fillDrawX = fillX;
                fillDrawY = fillY;
            } else {
                fillDrawX = 0;
                fillDrawY = 0;
            }
            if (state == 28) {
                gaugeFillAlt.draw(graphics, fillDrawX, fillDrawY);
            } else {
                gaugeFill.draw(graphics, fillDrawX, fillDrawY);
            }
            graphics.setClip(0, 0, Screen.getWidth(), Screen.getHeight());
            int iconDrawX;
            int iconDrawY;
            if (anchored) {
                iconDrawX = gaugeBaseX + iconOffsetX;
                iconDrawY = gaugeBaseY + iconOffsetY;
            } else if (absolute) {
                iconDrawX = iconX;
                iconDrawY = iconY;
            } else {
                iconDrawX = 0;
                iconDrawY = 0;
            }
            gaugeIconSecond.draw(graphics, iconDrawX, iconDrawY);
        } else if (showThirdGauge) {
            int thirdValue = this.thirdValue;
            if (gaugePending && thirdValue > 0) {
                thirdValue--;
            }
            int fill;
            // The third gauge also switches to the fixed fill and the alternate sprite on state
            // 28, not on a state of its own.
            if (state == 28) {
                fill = this.fixedFill;
            } else if (overrideGauge) {
                fill = gaugeFillWidth * overrideValue / overrideMax;
            } else {
                fill = gaugeFillWidth * thirdValue / thirdMax;
            }
            graphics.setClip(backX, backY, gaugeFillStart + fill, gaugeHeight);
            int fillDrawX;
            int fillDrawY;
            if (anchored) {
                fillDrawX = gaugeBaseX + fillOffsetX;
                fillDrawY = gaugeBaseY + fillOffsetY;
            } else if (absolute) {
                fillDrawX = fillX;
                fillDrawY = fillY;
            } else {
                fillDrawX = 0;
                fillDrawY = 0;
            }
            if (state == 28) {
                gaugeFillAlt.draw(graphics, fillDrawX, fillDrawY);
            } else {
                gaugeFill.draw(graphics, fillDrawX, fillDrawY);
            }
            graphics.setClip(0, 0, Screen.getWidth(), Screen.getHeight());
            int iconDrawX;
            int iconDrawY;
            if (anchored) {
                iconDrawX = gaugeBaseX + iconOffsetX;
                iconDrawY = gaugeBaseY + iconOffsetY;
            } else if (absolute) {
                iconDrawX = iconX;
                iconDrawY = iconY;
            } else {
                iconDrawX = 0;
                iconDrawY = 0;
            }
            gaugeIconThird.draw(graphics, iconDrawX, iconDrawY);
        }
    }

    /**
     * The request is consumed by the final load step, which relayouts the board, marks it dirty
     * and zeroes the six stat counters.
     */
    public void requestReset() {
        resetPending = true;
        resetDone = false;
    }

    public boolean isResetDone() {
        return resetDone;
    }

    /** Number of steps handled by {@link #loadStep(int, int)}. */
    public int getLoadStepCount() {
        return 31;
    }

    /** Loads the resources belonging to one step, counted from {@code base}. */
    public void loadStep(int base, int step) {
        if (step == 0 + base) {
            boardSprites = new Sprite[BOARD_SPRITE_IDS.length];
            for (int i = 0; i < BOARD_SPRITE_IDS.length; i++) {
                boardSprites[i] = Resources.loadSprite(2, BOARD_SPRITE_IDS[i]);
            }
            boardSprites[0].setAnimation(0, 1, false);
        } else if (step == 1 + base) {
            tileSprites = new Sprite[TILE_SPRITE_IDS.length];
            for (int i = 0; i < TILE_SPRITE_IDS.length; i++) {
                tileSprites[i] = Resources.loadSprite(2, TILE_SPRITE_IDS[i]);
            }
        } else if (step == 2 + base) {
            numberSprites = new Sprite[NUMBER_SPRITE_IDS.length];
            for (int i = 0; i < NUMBER_SPRITE_IDS.length; i++) {
                numberSprites[i] = Resources.loadSprite(2, NUMBER_SPRITE_IDS[i]);
            }
        } else if (step == 3 + base) {
            noteSprites = new Sprite[NOTE_SPRITE_IDS.length];
            for (int i = 0; i < NOTE_SPRITE_IDS.length; i++) {
                noteSprites[i] = Resources.loadSprite(2, NOTE_SPRITE_IDS[i]);
            }
        } else if (step != 4 + base && step != 5 + base && step != 6 + base) {
            if (step == 7 + base) {
                markSprites = new Sprite[MARK_SPRITE_IDS.length];
                for (int i = 0; i < MARK_SPRITE_IDS.length; i++) {
                    markSprites[i] = Resources.loadSprite(2, MARK_SPRITE_IDS[i]);
                }
            } else if (step == 8 + base) {
                // The blank image is loaded only to read its frame count and is released at once.
                Sprite blank = new Sprite(ImageLoader.load(-1, true));
                blankFrameCount = blank.getFrameCount();
                blank.release();
                cellIcons = new Sprite[CELL_ICON_IDS.length];
                for (int i = 0; i < CELL_ICON_IDS.length; i++) {
                    cellIcons[i] = Resources.loadSprite(2, CELL_ICON_IDS[i]);
                    // Slots whose sprite came back null are skipped, so only loaded icons get an
                    // animation.
                    if (cellIcons[i] != null) {
                        cellIcons[i].setAnimation(0, -1, false);
                    }
                }
                // cells showing icon 14 get their own animated copy
                for (int i = 0; i < cells.length; i++) {
                    for (int j = 0; j < cells[i].length; j++) {
                        if (cells[i][j].selected == 14) {
                            cells[i][j].sprite = new Sprite();
                            cellIcons[cells[i][j].selected].copyTo(cells[i][j].sprite);
                            cells[i][j].sprite.setAnimation(0, -1, false);
                        }
                    }
                }
            } else if (step != 9 + base) {
                if (step == 10 + base) {
                    effectSprites = new Sprite[EFFECT_SPRITE_IDS.length];
                    for (int i = 0; i < EFFECT_SPRITE_IDS.length; i++) {
                        effectSprites[i] = Resources.loadSprite(2, EFFECT_SPRITE_IDS[i]);
                    }
                } else if (step == 11 + base) {
                    iconSprites = new Sprite[ICON_SPRITE_IDS.length];
                    for (int i = 0; i < ICON_SPRITE_IDS.length; i++) {
                        iconSprites[i] = Resources.loadSprite(2, ICON_SPRITE_IDS[i]);
                    }
                } else if (step == 12 + base) {
                    badgeSprites = new Sprite[BADGE_SPRITE_IDS.length];
                    for (int i = 0; i < BADGE_SPRITE_IDS.length; i++) {
                        badgeSprites[i] = Resources.loadSprite(2, BADGE_SPRITE_IDS[i]);
                    }
                } else if (step != 13 + base) {
                    if (step == 14 + base) {
                        itemSprites = new Sprite[ITEM_SPRITE_IDS.length];
                        for (int i = 0; i < ITEM_SPRITE_IDS.length; i++) {
                            itemSprites[i] = Resources.loadSprite(2, ITEM_SPRITE_IDS[i]);
                        }
                    } else if (step >= 15 + base && step <= 20 + base) {
                        if (step == 15 + base) {
                            item4Anims = new Sprite[ITEM4_ANIM_IDS.length];
                            for (int i = 0; i < ITEM4_ANIM_IDS.length; i++) {
                                item4Anims[i] = Resources.loadSprite(2, ITEM4_ANIM_IDS[i]);
                            }
                        } else if (step == 16 + base) {
                            item5Anims = new Sprite[ITEM5_ANIM_IDS.length];
                            for (int i = 0; i < ITEM5_ANIM_IDS.length; i++) {
                                item5Anims[i] = Resources.loadSprite(2, ITEM5_ANIM_IDS[i]);
                            }
                        } else if (step == 17 + base) {
                            item6Anims = new Sprite[ITEM6_ANIM_IDS.length];
                            for (int i = 0; i < ITEM6_ANIM_IDS.length; i++) {
                                item6Anims[i] = Resources.loadSprite(2, ITEM6_ANIM_IDS[i]);
                            }
                        }
                    } else if (step == 21 + base) {
                        cursorSprite = Resources.loadSprite(2, 65777);
                        cursorLeftSprite = Resources.loadSprite(2, 65758);
                        cursorRightSprite = Resources.loadSprite(2, 65759);
                        if (cursorSprite != null) {
                            cursorWidth = cursorSprite.getWidth();
                        }
                    } else if (step == 22 + base) {
                        gaugeFrame = Resources.loadSprite(2, 65714);
                        gaugeIconFirst = Resources.loadSprite(2, 65925);
                        gaugeIconSecond = Resources.loadSprite(2, 65927);
                        gaugeIconThird = Resources.loadSprite(2, 65929);
                        gaugeBack = Resources.loadSprite(2, 65716);
                        gaugeFill = Resources.loadSprite(2, 65715);
                        gaugeFillAlt = Resources.loadSprite(2, 65926);
                        gaugeIconAlt = Resources.loadSprite(2, 65928);
                        // The gauge metrics used by paintGauge come from these sprites.
                        // gaugeFillStart is the width of the fill's frame 0.
                        gaugeIconHeight = gaugeIconFirst.getHeight();
                        gaugeFillWidth = gaugeFill.getWidth();
                        gaugeHeight = gaugeBack.getHeight();
                        gaugeFillStart = gaugeFill.getFrame(0).getWidth();
                    } else if (step == 23 + base) {
                        panelSprites = new Sprite[PANEL_SPRITE_IDS.length];
                        for (int i = 0; i < PANEL_SPRITE_IDS.length; i++) {
                            panelSprites[i] = Resources.loadSprite(2, PANEL_SPRITE_IDS[i]);
                        }
                        panelFrame = Resources.loadSprite(2, 65598);
                        panelOverlay = Resources.loadSprite(2, 65760);
                        hudSprites = new Sprite[HUD_SPRITE_IDS.length];
                        for (int i = 0; i < HUD_SPRITE_IDS.length; i++) {
                            hudSprites[i] = Resources.loadSprite(2, HUD_SPRITE_IDS[i]);
                        }
                        // The slots are computed once. Later reloads keep the first positions even
                        // if the gauge frame changes. The frame must supply at least three points.
                        if (slotX == null && slotY == null) {
                            slotX = new int[3];
                            slotY = new int[3];
                            // slot positions come from the gauge frame's points, in reverse order
                            Point[] points = gaugeFrame.getPoints();
                            for (int i = 0; i < 3; i++) {
                                slotX[i] = points[2 - i].getX();
                                slotY[i] = points[2 - i].getY();
                            }
                            // The spacing is the vertical distance from point 1 down to point 0.
                            // It is negative if point 0 lies above point 1.
                            slotSpacing = points[0].getY() - points[1].getY();
                            for (int i = 0; i < points.length; i++) {
                                // Only the array entries returned by getPoints are nulled. The
                                // slot values were already copied out as ints.
                                points[i] = null;
                            }
                        }
                    } else if (step == 24 + base) {
                        if (dialogState == null) {
                            dialogState = new int[5];
                        }
                        dialogSprites = new Sprite[DIALOG_SPRITE_IDS.length];
                        for (int i = 0; i < DIALOG_SPRITE_IDS.length; i++) {
                            dialogSprites[i] = Resources.loadSprite(2, DIALOG_SPRITE_IDS[i]);
                        }
                        // The dialog size is taken from dialogSprites[6]. The order of
                        // DIALOG_SPRITE_IDS matters.
                        dialogWidth = dialogSprites[6].getWidth();
                        dialogHeight = dialogSprites[6].getHeight();
                    } else if (step == 25 + base) {
                        flashSprite = Resources.loadSprite(2, 65830);
                        sparkleSprite = Resources.loadSprite(2, 65843);
                        burstSprite = Resources.loadSprite(2, 65880);
                        glowSprite = Resources.loadSprite(2, 65915);
                        flashSprite.setAnimation(0, 1, false);
                        effectsLoaded = true;
                    } else if (step == 26 + base) {
                        popupSprites = new Sprite[POPUP_SPRITE_IDS.length];
                        for (int i = 0; i < POPUP_SPRITE_IDS.length; i++) {
                            popupSprites[i] = Resources.loadSprite(2, POPUP_SPRITE_IDS[i]);
                        }
                        popupFrame = Resources.loadSprite(2, 65680);
                    } else if (step == 27 + base) {
                        extraAssetsReady = true;
                    } else if (step != 28 + base && step != 29 + base && step == 30 + base) {
                        if (resetPending) {
                            resetPending = false;
                            // Example: a screen height of 320 and a board sprite height of 80 give
                            // 160 + 20 + 30 = 210.
                            layoutTop = (Screen.getHeight() >> 1) + (boardSprites[0].getHeight() >> 2) + 30;
                            layoutX = 113;
                            layoutY = 95;
                            layoutBoard();
                            boardDirty = true;
                            statMoves = 0;
                            statMerges = 0;
                            statClears = 0;
                            statCombos = 0;
                            statItems = 0;
                            statBonus = 0;
                        }
                        // These work arrays are allocated only on the first pass and kept across
                        // later reloads. Their contents are not cleared here.
                        if (textBuffer == null) {
                            textBuffer = new StringBuffer(6);
                        }
                        if (neighborCounts == null) {
                            neighborCounts = new int[4];
                        }
                        if (statusSlots == null) {
                            statusSlots = new int[5];
                        }
                        if (itemSlots == null) {
                            itemSlots = new int[15];
                        }
                        if (distanceGrid == null) {
                            // The queues hold 729 = 27 × 27 entries, one per distance-grid cell. A
                            // traversal that enqueues each cell at most once cannot overrun them.
                            distanceGrid = new int[27][27];
                        }
                        if (queueX == null) {
                            queueX = new int[729];
                        }
                        if (queueY == null) {
                            queueY = new int[729];
                        }
                    }
                }
            }
        }
    }

    public void loadTexts() {
        if (messageLines == null) {
            messageLines = new String[1];
        }
        label75 = Screen.getText(75);
        label76 = Screen.getText(76);
        label77 = Screen.getText(77);
        label78 = Screen.getText(78);
        label79 = Screen.getText(79);
        // Each label group is fetched only while its counter is zero. Otherwise the field keeps
        // its earlier value, which is null if it was never loaded.
        if (game.getCounter(7) == 0) {
            label90 = Screen.getText(90);
            label91 = Screen.getText(91);
            label92 = Screen.getText(92);
            label93 = Screen.getText(93);
        }
        if (game.getCounter(8) == 0) {
            hintLabel = Screen.getText(94);
        }
        if (game.getCounter(9) == 0) {
            errorsLabel = Screen.getText(95);
        }
        if (game.getCounter(10) == 0) {
            hintEraseLabel = Screen.getText(96);
        }
        // These updates use textBuffer, so load step 30 must already have run.
        refreshLevelTexts();
        refreshScoreTexts();
        updateFilledText();
        updateMistakeText();
    }

    public void loadExtraTexts() {
        if (game.getCounter(11) == 0) {
            label97 = Screen.getText(97);
            label98 = Screen.getText(98);
            label99 = Screen.getText(99);
            label100 = Screen.getText(100);
        }
    }

    private void updateFilledText() {
        // The text shows the filled count plus the combo bonus. Example: 40 filled and a bonus of
        // 3 give "43".
        int rawFilled = filledCount + comboBonus;
        textBuffer.append(rawFilled);
        filledText = textBuffer.toString();
        // The shared buffer is emptied after every use. Each formatter assumes the buffer is empty
        // when it starts.
        textBuffer.delete(0, textBuffer.length());
    }

    private void updateMistakeText() {
        textBuffer.append(hintCount);
        hintsText = textBuffer.toString();
        textBuffer.delete(0, textBuffer.length());
    }

    private void updateHintText() {
        // The value is read at the cursor cell for the current quadrant. The result is valuePrefix
        // followed by that number.
        int val = cells[cursorPos[0]][cursorPos[1]].values[quadrantIndex()];
        textBuffer.append(valuePrefix);
        textBuffer.append(val);
        errorsText = textBuffer.toString();
        textBuffer.delete(0, textBuffer.length());
    }

    public boolean isCellType6() {
        // The same counter that decides whether hintLabel (label 39) is loaded gates this check.
        if (game.getCounter(8) == 0 && cells[cursorPos[0]][cursorPos[1]].kind == 6) {
            return true;
        }
        return false;
    }

    public boolean isFreeCellType5() {
        // Counter 9 also gates errorsLabel (label 40). Kind 5 counts here only outside mode A.
        if (game.getCounter(9) == 0 && cells[cursorPos[0]][cursorPos[1]].kind == 5) {
            if (!isModeA()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCellType4() {
        // Counter 10 also gates hintEraseLabel (label 41).
        if (game.getCounter(10) == 0 && cells[cursorPos[0]][cursorPos[1]].kind == 4) {
            return true;
        }
        return false;
    }

    /**
     * Keys 39 to 41 return the labels loaded under counters 8 to 10, and those can be null. Any
     * other key returns an empty string.
     */
    public String getLabel(int i) {
        switch (i) {
            case 39:
                return hintLabel;
            case 40:
                return errorsLabel;
            case 41:
                return hintEraseLabel;
            default:
                return "";
        }
    }

    /** True if any of the eight neighbours is neither kind 4 nor kind 5. */
    private boolean hasOpenNeighbor(int i, int j) {
        if (j > 0 && cells[i][j - 1].kind != 4 && cells[i][j - 1].kind != 5) {
            return true;
        }
        if (j > 0 && i > 0 && cells[i - 1][j - 1].kind != 4 && cells[i - 1][j - 1].kind != 5) {
            return true;
        }
        if (j > 0 && i < 8 && cells[i + 1][j - 1].kind != 4 && cells[i + 1][j - 1].kind != 5) {
            return true;
        }
        if (j < 8 && cells[i][j + 1].kind != 4 && cells[i][j + 1].kind != 5) {
            return true;
        }
        if (j < 8 && i > 0 && cells[i - 1][j + 1].kind != 4 && cells[i - 1][j + 1].kind != 5) {
            return true;
        }
        if (j < 8 && i < 8 && cells[i + 1][j + 1].kind != 4 && cells[i + 1][j + 1].kind != 5) {
            return true;
        }
        if (i > 0 && cells[i - 1][j].kind != 4 && cells[i - 1][j].kind != 5) {
            return true;
        }
        if (i < 8 && cells[i + 1][j].kind != 4 && cells[i + 1][j].kind != 5) {
            return true;
        }
        return false;
    }

    /**
     * Edge and corner positions are passed through unchanged. clearCell ignores positions off the
     * board, and it changes only neighbours of kind 4.
     */
    private void markNeighbors(int i, int j) {
        clearCell(i - 1, j - 1);
        clearCell(i, j - 1);
        clearCell(i + 1, j - 1);
        clearCell(i - 1, j);
        clearCell(i + 1, j);
        clearCell(i - 1, j + 1);
        clearCell(i, j + 1);
        clearCell(i + 1, j + 1);
    }

    /**
     * Kind 4 and kind 5 both count as closed in hasOpenNeighbor. Turning a 4 into a 5 during the
     * scan therefore never changes the result for a later cell.
     */
    private void updateCellStates() {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (cells[row][col].kind == 4 || cells[row][col].kind == 5) {
                    if (hasOpenNeighbor(row, col)) {
                        // A kind 4 cell next to an open cell is marked and becomes an empty kind 5
                        // cell.
                        cellMarked[row][col] = true;
                        if (cells[row][col].kind == 4) {
                            clearCell(row, col);
                        }
                    } else {
                        // A closed cell with no open neighbour is unmarked. Only kind 5 gets
                        // clearCell2. Cells of any other kind are always left unmarked.
                        cellMarked[row][col] = false;
                        if (cells[row][col].kind == 5) {
                            clearCell2(row, col);
                        }
                    }
                } else {
                    cellMarked[row][col] = false;
                }
            }
        }
    }

    /** Turns a kind 4 cell into an empty kind 5 cell; positions off the board are ignored. */
    private void clearCell(int row, int col) {
        if (row < 0 || row >= 9 || col < 0 || col >= 9) {
            return;
        }
        boolean shouldClear = true;

        // Only kind 4 is converted. Any other kind, including a cell that is already kind 5, is
        // left untouched.
        if (cells[row][col].kind != 4) {
            shouldClear = false;
        }

        if (shouldClear) {
            // Every id is set to -1, the count to 0 and the selection to -1. The cell no longer
            // refers to icon 14.
            cells[row][col].kind = 5;
            for (int i = 0; i < cells[row][col].ids.length; i++) {
                cells[row][col].ids[i] = -1;
            }
            cells[row][col].count = 0;
            cells[row][col].selected = -1;
        }
    }

}
