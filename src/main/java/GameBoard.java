public class GameBoard {
    GameScreen2 game;

    private static TextLabel largeFont;

    private static TextLabel iconSheet;

    private String titleText;
    private String hintTwo;
    private String bottomLabel;
    private String hintFour;
    private String message;
    private int level;
    private int delayTicks;
    private int phase2;
    private int cycleIndex;
    private boolean paused;
    private String statusText;
    private String bestText;
    private String headerText;
    private String footerText2;
    private String labelHint;
    private String errorText;
    private String labelErase;
    private int phase3;
    private int[] stepOrder;
    private boolean blinkOn;
    private int animTick;
    private final int limit;
    private final int boardWidth;
    private final int boardHeight;
    private final int cellSize;
    private String hintText;
    private String labelColumn;
    private String labelBox;
    private String footerText;
    private int score;
    private int[] slotIds;

    /** level names*/
    private String[] labels;

    /** score names*/
    private String[] colLabels;
    private int levelIndex;
    private int colCount;
    private boolean animating;
    private int cursorX;
    private int targetRow;
    private int maxCounter;
    private int filledCount;
    private int comboBonus;
    private int hintCount;
    private String captionA;
    private String captionB;
    private String playerName;
    private String hintPrefix;
    private int mouseX;
    private int mouseY;
    private int cursorX2;
    private int cursorY;
    private int cellSize2;
    private int boardOffsetX;
    private boolean leftOpen;
    private boolean loadedB;
    private boolean gameOver;
    private boolean bottomOpen;
    private final int baseSpeed;
    private final int cellHeight;
    private int chainLength;
    private int blinkTicks;
    private boolean flashing;
    private FrameAnimator cursorSprite;
    private int gapA;
    private int gapB;
    private int gapC;
    private int gapD;
    private int direction;
    private int animFrame;
    private int animFrames;
    private int moveType;
    private int offsetTop;
    private boolean animating2;
    private int boardTop;
    private int anchorX;
    private boolean hidden;
    private final static int[] emptyFour;
    private int countA;
    private boolean stateFlag;
    private final static int[] defaultCells;
    private FrameAnimator[] buttons;
    private int buttonCount;
    private static final int[] EMPTY_INTS;
    private static final int[] mapShort;
    private FrameAnimator keySprite;
    private FrameAnimator effectA;
    private FrameAnimator effectB;
    private int countC;
    private final static int[] codeTable;
    private FrameAnimator[] digitSprites;
    private FrameAnimator defaultSprite;
    private FrameAnimator highlightSprite;
    private int[] gridX;
    private int[] gridY;
    private boolean needsRedraw;
    private int[] cursorFrame;

    private final int boardWidth2;
    private final int boardHeight2;
    private final int boardX;
    private final int boardY;
    private final int cellWidth;
    private final int cellHeight2;
    private int[] hintRows;
    private int[] columnCandidates;

    private static final int[] bonusIds;

    private FrameAnimator[] boardSprites;

    private final static int[] bandSpriteIds;

    private FrameAnimator[] bandSprites;

    private final static int[] optionSpriteIds;
    private FrameAnimator[] optionSprites;

    private final static int[] helpSpriteIds;
    private FrameAnimator[] helpSprites;

    private final static int[] noneIds;

    private final static int[] blankIds;

    private final static int[] spareIds;

    private final static int[] reservedIds;

    private final static int[] unsetIds;

    private final static int[] vacantIds;

    private final static int[] arrowSpriteIds;
    private FrameAnimator[] arrowSprites;

    private final static int[] cellSpriteIds;
    private FrameAnimator[] cellSprites;
    private FrameAnimator[] bulletSprites;

    private static final int[] hudSpriteIds;
    private FrameAnimator[] cellSpritesB;

    private static final int[] cellSpriteIdsC;
    private FrameAnimator[] cellSpritesC;

    private final static int[] markerSpriteIds;

    private final static int[] blankCellIds;

    private final static int[] emptyCellIds;

    private final static int[] unusedCellIds;

    private static final int[] specialCellIds;

    private final static int[] spareCellIds;

    private final static int[] reservedCellIds;

    private final static int[] vacantCellIds;
    private FrameAnimator[] difficultySprites;

    private final static int[] difficultySpriteIds;
    private FrameAnimator[] difficultyIconSprites;

    private final static int[] difficultyIconSpriteIds;
    private FrameAnimator[] bestSprites;

    private final static int[] bestSpriteIds;

    private final static int[] blankRowIds;

    private final static int[] emptyRowIds;

    private final static int[] unusedRowIds;

    private final static int[] finalSpriteIds;
    private FrameAnimator[] dialogSprites;
    private FrameAnimator boxSprite;
    private FrameAnimator cursorSprite2;
    private FrameAnimator[] boxes;
    private FrameAnimator bannerSprite;
    private FrameAnimator iconSprite;
    private boolean layoutReady;
    private int cursorX3;
    private int cursorY2;
    private int queueIndex;
    private boolean limited;
    private boolean pendingFlag;
    private int[] cellRow;
    private AnimationState[][] cells;
    private boolean[][] cellMarked;
    private final int modeA;
    private final int modeB;
    private final int modeC;
    private final int modeD;
    private int[][] cellCounts;
    private StringBuffer textBuffer;
    private int logIndex;
    private int logCount;
    private int[] candidateBits;
    private int[] candidateFlags;
    private int animStep;
    private int animFrame2;
    private int animTick2;
    private int animIndex;
    private int animCount;
    private int animPhase;
    private int[] cursorPos;
    private int[] cursorDelta;
    public boolean autoPlay;
    private AnimationState[][] bonusCells;
    private AnimationState[][] gridB;
    private AnimationState[][] gridC;
    private AnimationState[][] bottomCells;
    private int drawMode;
    private int countdown;
    private int filled;
    private int scrollOffset;
    private int cellPitch;
    private int fillTotal;
    private final static int[] iconSpriteIds;
    private FrameAnimator[] menuSprites;
    private int menuIndex;
    private final static int[] boardSpriteIds;
    private FrameAnimator[] boardSprites2;
    private int[] levelStats;
    private int phase;
    private int statsX;
    private int statsY;
    private int combo;
    private int elapsed;
    private int position;
    private boolean dirtyX;
    private boolean canMove;
    private final int duration;
    private final int padding;
    private boolean leftArrowOn;
    private boolean overlayB;
    private final int barMaxFull;
    private final int barMaxPanel;
    private final int barMaxAlt;
    private int barMaxCounter;
    private int barValueA;
    private int barValueB;
    private int barValueC;
    private int barValueD;
    private boolean canMove2;
    private boolean flashB;
    private boolean flashC;
    private boolean blinkPhase;
    public boolean ready;
    private FrameAnimator iconA;
    private FrameAnimator backgroundSprite;
    private FrameAnimator barSpriteB;
    private FrameAnimator barSpriteC;
    private FrameAnimator bodySprite;
    private FrameAnimator barFill;
    private FrameAnimator barFillAlt;
    private int backgroundWidth;
    private int delayB;
    private int barX;
    private int barFullWidth;
    private int kind;
    private int baseX;
    private int baseY;
    private int barOffsetX;
    private int barOffsetY;
    private int frameOffsetX;
    private int frameOffsetY;
    private int arrowX;
    private int arrowY;
    private int arrowBaseX;
    private int arrowBaseY;
    private int countA2;
    private final int maxProgress;
    private FrameAnimator barEndSprite;
    private int barWidth;
    private int sizeB;
    private int sizeC;
    private boolean armedA;
    private boolean armedB;
    private boolean armedC;
    private String[] formatArgs;
    public boolean debugMode;
    private boolean fireHeld;
    private boolean active;
    private final int columnsLimit;
    private final int rowsLimit;
    private boolean dangerFlag;
    private int actionIndex;
    private boolean drawn;

    /**
     * The fonts are static, so each new board replaces them for every instance. Arrays such as
     * stepOrder, slotIds, formatArgs and cursorPos are not allocated here, so their reset or build
     * methods must run first.
     */
    public GameBoard(GameScreen2 game1, TextLabel largeFont1, TextLabel iconSheet1) {
        this.limit = 0;
        this.boardWidth = 1;
        this.boardHeight = 2;
        this.cellSize = 3;
        this.cellSize2 = 8;
        this.baseSpeed = 1500;
        this.cellHeight = 500;
        this.animFrames = 250;
        this.moveType = 47;
        this.offsetTop = 28;
        this.boardWidth2 = 0;
        this.boardHeight2 = 1;
        this.boardX = 2;
        this.boardY = 3;
        this.cellWidth = 4;
        this.cellHeight2 = 5;
        this.modeA = 0;
        this.modeB = 1;
        this.modeC = 2;
        this.modeD = 3;
        this.drawMode = -1;
        this.fillTotal = 500;
        this.duration = 210;
        this.padding = 5;
        this.barMaxFull = 3;
        this.barMaxPanel = 2;
        this.barMaxAlt = 1;
        this.maxProgress = 650;
        this.columnsLimit = 3;
        this.rowsLimit = 3;
        this.game = game1;
        GameBoard.largeFont = largeFont1;
        GameBoard.iconSheet = iconSheet1;
        this.hintPrefix = " ";
    }

    /**
     * Sets level to 8000. isExpired reports true once level falls to zero or below.
     */
    public void reset2() {
        this.level = 8000;
        this.phase2 = 0;
        this.paused = false;
    }

    /**
     * Writes into cursorPos, so the array must already exist with at least two entries.
     */
    public void resetCursor() {
        this.cursorPos[0] = 4;
        this.cursorPos[1] = 4;
    }

    /**
     * True when level is zero or negative.
     */
    public boolean isExpired() {
        boolean z;
        if (this.level > 0) {
            z = false;
        } else {
            z = true;
        }
        return z;
    }

    /**
     * Starts the blink visible, with 400 ticks until the first toggle.
     */
    public void startBlink() {
        this.blinkOn = true;
        this.animTick = 400;
    }

    /**
     * Reads the blink state without ticking it.
     */
    public boolean tickCountdown() {
        return this.blinkOn;
    }

    /**
     * Subtracts elapsed ticks and flips blinkOn each time the count reaches zero or below. Any
     * overshoot is dropped rather than carried over. Example: animTick 50 and amount 120 give -70,
     * so it resets to 400 and toggles only once.
     */
    public void tickBlink(int amount) {
        this.animTick -= amount;
        if (this.animTick <= 0) {
            this.animTick = 400;
            this.blinkOn = !this.blinkOn;
        }
    }

    public int isFinished() {
        return this.stepOrder[this.phase3];
    }

    /**
     * Restores steps 0..3 in order. phase3 starts at -1, so advanceStep must run before isFinished
     * or currentWord. Otherwise stepOrder[-1] throws ArrayIndexOutOfBoundsException.
     */
    public void resetSteps() {
        this.phase3 = -1;
        this.stepOrder = new int[4];
        for (int index = 0; index < 4; index++) {
            switch (index) {
                case 0:
                    this.stepOrder[index] = 0;
                    break;
                case 1:
                    this.stepOrder[index] = 1;
                    break;
                case 2:
                    this.stepOrder[index] = 2;
                    break;
                case 3:
                    this.stepOrder[index] = 3;
                    break;
            }
        }
    }

    /**
     * Each advance also restarts the blink visible, with a full 400 tick period. Advancing past
     * step 3 makes the next read go out of bounds.
     */
    public void advanceStep() {
        this.phase3++;
        this.blinkOn = true;
        this.animTick = 400;
    }

    public boolean isLastStep() {
        return this.phase3 == 3;
    }

    /**
     * Maps the current step to one of four texts. It returns null only if stepOrder holds a value
     * outside 0..3.
     */
    public String currentWord() {
        switch (this.stepOrder[this.phase3]) {
            case 0:
                return this.statusText;
            case 1:
                return this.bestText;
            case 2:
                return this.headerText;
            case 3:
                return this.footerText2;
            default:
                return null;
        }
    }

    /**
     * Returns -1 after resetTips and before the first advanceTip.
     */
    public int getSelectedIndex() {
        return this.score;
    }

    /**
     * Tip counterpart of resetSteps: score starts at -1, so advanceTip must run before currentTip.
     */
    public void resetTips() {
        this.score = -1;
        this.slotIds = new int[4];
        for (int index = 0; index < 4; index++) {
            switch (index) {
                case 0:
                    this.slotIds[index] = 0;
                    break;
                case 1:
                    this.slotIds[index] = 1;
                    break;
                case 2:
                    this.slotIds[index] = 2;
                    break;
                case 3:
                    this.slotIds[index] = 3;
                    break;
            }
        }
    }

    /**
     * Restarts the blink visible with a full 400 tick period. isLastTip reports true at score 3,
     * and advancing further makes currentTip go out of bounds.
     */
    public void advanceTip() {
        this.score++;
        this.blinkOn = true;
        this.animTick = 400;
    }

    public boolean isLastTip() {
        return this.score == 3;
    }

    public String currentTip() {
        switch (this.slotIds[this.score]) {
            case 0:
                return this.hintText;
            case 1:
                return this.labelColumn;
            case 2:
                return this.labelBox;
            case 3:
                return this.footerText;
            default:
                return null;
        }
    }

    /**
     * Awards at most one tier per call, testing the highest first, on filledCount + comboBonus.
     * Thresholds are 1500, 4000, 8000 and 15000, kept in counters 19..22. Each tier pays out once,
     * while its counter is still 0.
     */
    public boolean checkLevelUp() {
        int total = this.filledCount + this.comboBonus;
        if (total >= 15000 && this.game.getCounter(22) == 0) {
            this.levelIndex = 3;
            this.game.incCounter(22);
            // Reaching a higher tier also marks every lower tier as paid. A lower tier then never
            // returns true later, even if it was skipped over.
            if (this.game.getCounter(21) == 0) {
                this.game.incCounter(21);
            }
            if (this.game.getCounter(20) == 0) {
                this.game.incCounter(20);
            }
            if (this.game.getCounter(19) == 0) {
                this.game.incCounter(19);
            }
            return true;
        } else if (total >= 8000 && this.game.getCounter(21) == 0) {
            this.levelIndex = 2;
            this.game.incCounter(21);
            if (this.game.getCounter(20) == 0) {
                this.game.incCounter(20);
            }
            if (this.game.getCounter(19) == 0) {
                this.game.incCounter(19);
            }
            return true;
        } else if (total >= 4000 && this.game.getCounter(20) == 0) {
            this.levelIndex = 1;
            this.game.incCounter(20);
            if (this.game.getCounter(19) == 0) {
                this.game.incCounter(19);
            }
            return true;
        } else if (total >= 1500 && this.game.getCounter(19) == 0) {
            this.levelIndex = 0;
            this.game.incCounter(19);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same tier scheme as checkLevelUp, applied to hintCount. Thresholds are 2000, 5000, 10000 and
     * 20000, kept in counters 15..18, and colCount is set to 0..3.
     */
    public boolean checkScoreUp() {
        if (this.hintCount >= 20000 && this.game.getCounter(18) == 0) {
            this.colCount = 3;
            this.game.incCounter(18);
            if (this.game.getCounter(17) == 0) {
                this.game.incCounter(17);
            }
            if (this.game.getCounter(16) == 0) {
                this.game.incCounter(16);
            }
            if (this.game.getCounter(15) == 0) {
                this.game.incCounter(15);
            }
            return true;
        } else if (this.hintCount >= 10000 && this.game.getCounter(17) == 0) {
            this.colCount = 2;
            this.game.incCounter(17);
            if (this.game.getCounter(16) == 0) {
                this.game.incCounter(16);
            }
            if (this.game.getCounter(15) == 0) {
                this.game.incCounter(15);
            }
            return true;
        } else if (this.hintCount >= 5000 && this.game.getCounter(16) == 0) {
            this.colCount = 1;
            this.game.incCounter(16);
            if (this.game.getCounter(15) == 0) {
                this.game.incCounter(15);
            }
            return true;
        } else if (this.hintCount < 2000 || this.game.getCounter(15) != 0) {
            return false;
        } else {
            this.colCount = 0;
            this.game.incCounter(15);
            return true;
        }
    }

    /**
     * Returns null when the tier at levelIndex was already paid at the time buildLevelNames last
     * ran.
     */
    public String levelName() {
        return this.labels[this.levelIndex];
    }

    /**
     * Returns null when the tier at colCount was already paid at the time buildScoreNames last
     * ran.
     */
    public String scoreName() {
        return this.colLabels[this.colCount];
    }

    /**
     * Rebuilds the four level names. The number placed in each text must match the threshold in
     * checkLevelUp for the same index. An entry is left null when its counter is already non-zero.
     */
    private void buildLevelNames() {
        if (this.labels != null) {
            for (int index = 0; index < this.labels.length; index++) {
                this.labels[index] = null;
            }
            this.labels = null;
        }
        this.labels = new String[4];
        for (int index = 0; index < this.labels.length; index++) {
            switch (index) {
                case 0:
                    if (this.game.getCounter(19) == 0) {
                        // formatArgs must already be allocated with at least one element. Only
                        // element 0 is written, and it is reused for every entry.
                        this.formatArgs[0] = "1500";
                        this.labels[index] = Screen.format(Screen.getText(129), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
                case 1:
                    if (this.game.getCounter(20) == 0) {
                        this.formatArgs[0] = "4000";
                        this.labels[index] = Screen.format(Screen.getText(131), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
                case 2:
                    if (this.game.getCounter(21) == 0) {
                        this.formatArgs[0] = "8000";
                        this.labels[index] = Screen.format(Screen.getText(133), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
                case 3:
                    if (this.game.getCounter(22) == 0) {
                        this.formatArgs[0] = "15000";
                        this.labels[index] = Screen.format(Screen.getText(135), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
            }
        }
    }

    /**
     * Score counterpart of buildLevelNames. Its numbers must match the checkScoreUp thresholds,
     * and entries for tiers already paid stay null.
     */
    private void buildScoreNames() {
        if (this.colLabels != null) {
            for (int index = 0; index < this.colLabels.length; index++) {
                this.colLabels[index] = null;
            }
            this.colLabels = null;
        }
        this.colLabels = new String[4];
        for (int index = 0; index < this.colLabels.length; index++) {
            switch (index) {
                case 0:
                    if (this.game.getCounter(15) == 0) {
                        this.formatArgs[0] = "2000";
                        this.colLabels[index] = Screen.format(Screen.getText(128), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
                case 1:
                    if (this.game.getCounter(16) == 0) {
                        this.formatArgs[0] = "5000";
                        this.colLabels[index] = Screen.format(Screen.getText(130), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
                case 2:
                    if (this.game.getCounter(17) == 0) {
                        this.formatArgs[0] = "10000";
                        this.colLabels[index] = Screen.format(Screen.getText(132), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
                case 3:
                    if (this.game.getCounter(18) == 0) {
                        this.formatArgs[0] = "20000";
                        this.colLabels[index] = Screen.format(Screen.getText(134), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
            }
        }
    }

    public void resetFrame() {
        this.blinkTicks = 0;
    }

    /**
     * True only when all four flags are set at the same time.
     */
    public boolean allLoaded() {
        if (this.leftOpen && this.loadedB && this.gameOver && this.bottomOpen) {
            return true;
        }
        return false;
    }

    public boolean isFinished3() {
        return this.animating;
    }

    public void setFinished(boolean finished) {
        this.animating = finished;
    }

    public void setSlotA(int slot) {
        this.cursorX = slot;
    }

    public void setSlotB(int slot) {
        this.targetRow = slot;
    }

    public void setSlotC(int slot) {
        this.maxCounter = slot;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * The flag value counts by magnitude only, so a negative flagsB adds as much as a positive
     * one.
     */
    public int computeSpread() {
        return Math.abs(this.effectB.getFlagsB()) + this.effectB.getExtra();
    }

    public int computeTotal() {
        return this.gridX[0] + this.highlightSprite.getAnchor();
    }

    /**
     * Fills the three-entry cursorFrame queue with slot picks from 0..14. Each of the five groups
     * is rolled independently, so several groups can be enabled in one row. cursorFrame needs at
     * least 3 entries, hintRows at least 5 and columnCandidates at least 15.
     */
    private void shuffleSlots() {
        int first = 0;
        int second = 0;
        for (int row = 0; row < 3; row++) {
            // each of the five slot groups is enabled with its own chance, then an enabled slot is picked
            for (int col = 0; col < 5; col++) {
                int chance = 0;
                switch (col) {
                    case 0:
                        chance = 40;
                        break;
                    case 1:
                        chance = 90;
                        break;
                    case 2:
                        chance = 80;
                        break;
                    case 3:
                        chance = 80;
                        break;
                    case 4:
                        chance = 100;
                        break;
                }
                // A group is enabled when the draw is at or below its chance. Group 4 has chance
                // 100, so as long as the draw stays within 1..100, slot 14 is always a candidate
                // and the pick loop below always finds one.
                if (MathUtil2.random(1, 100) <= chance) {
                    this.hintRows[col] = 1;
                } else {
                    this.hintRows[col] = 0;
                }
            }
            for (int col = 0; col < this.columnCandidates.length; col++) {
                this.columnCandidates[col] = 0;
            }
            // Group-to-slot layout: group 0 covers slots 0..3, group 1 covers 4..5, group 2 covers
            // 6..9, group 3 covers 10..13 and group 4 covers slot 14. Changing this layout means
            // changing the same table in reshuffle too.
            for (int col = 0; col < 5; col++) {
                switch (col) {
                    case 0:
                        if (this.hintRows[col] != 1) {
                            break;
                        } else {
                            this.columnCandidates[0] = 1;
                            this.columnCandidates[1] = 1;
                            this.columnCandidates[2] = 1;
                            this.columnCandidates[3] = 1;
                            break;
                        }
                    case 1:
                        if (this.hintRows[col] != 1) {
                            break;
                        } else {
                            this.columnCandidates[4] = 1;
                            this.columnCandidates[5] = 1;
                            break;
                        }
                    case 2:
                        if (this.hintRows[col] != 1) {
                            break;
                        } else {
                            this.columnCandidates[6] = 1;
                            this.columnCandidates[7] = 1;
                            this.columnCandidates[8] = 1;
                            this.columnCandidates[9] = 1;
                            break;
                        }
                    case 3:
                        if (this.hintRows[col] != 1) {
                            break;
                        } else {
                            this.columnCandidates[10] = 1;
                            this.columnCandidates[11] = 1;
                            this.columnCandidates[12] = 1;
                            this.columnCandidates[13] = 1;
                            break;
                        }
                    case 4:
                        if (this.hintRows[col] != 1) {
                            break;
                        } else {
                            this.columnCandidates[14] = 1;
                            break;
                        }
                }
            }
            int pick;
            // Draws repeat until they land on an enabled slot, giving each enabled slot the same
            // chance. Example: with only groups 1 and 4 enabled, slots 4, 5 and 14 each come up
            // one time in three.
            do {
                pick = MathUtil2.random(0, 14);
            } while (this.columnCandidates[pick] == 0);
            this.cursorFrame[row] = pick;
        }
    }

    /**
     * Moves the cursorFrame queue forward by one and rolls only the last entry. It runs when
     * forced or when needsRedraw is set, and does nothing otherwise.
     */
    public void reshuffle(boolean force) {
        if (force || this.needsRedraw) {
            // The flag is cleared even on a forced call, so a pending redraw request is used up by
            // any reshuffle.
            this.needsRedraw = false;
            int first = 0;
            int second = 0;
            // shift the queue and roll a new last entry
            this.cursorFrame[0] = this.cursorFrame[1];
            this.cursorFrame[1] = this.cursorFrame[2];
            for (int col = 0; col < 5; col++) {
                int chance = 0;
                switch (col) {
                    case 0:
                        chance = 40;
                        break;
                    case 1:
                        chance = 90;
                        break;
                    case 2:
                        chance = 80;
                        break;
                    case 3:
                        chance = 80;
                        break;
                    case 4:
                        chance = 100;
                        break;
                }
                if (MathUtil2.random(1, 100) <= chance) {
                    this.hintRows[col] = 1;
                } else {
                    this.hintRows[col] = 0;
                }
            }
            for (int col = 0; col < this.columnCandidates.length; col++) {
                this.columnCandidates[col] = 0;
            }
            for (int col = 0; col < 5; col++) {
                switch (col) {
                    case 0:
                        if (this.hintRows[col] != 1) {
                            break;
                        } else {
                            this.columnCandidates[0] = 1;
                            this.columnCandidates[1] = 1;
                            this.columnCandidates[2] = 1;
                            this.columnCandidates[3] = 1;
                            break;
                        }
                    case 1:
                        if (this.hintRows[col] != 1) {
                            break;
                        } else {
                            this.columnCandidates[4] = 1;
                            this.columnCandidates[5] = 1;
                            break;
                        }
                    case 2:
                        if (this.hintRows[col] != 1) {
                            break;
                        } else {
                            this.columnCandidates[6] = 1;
                            this.columnCandidates[7] = 1;
                            this.columnCandidates[8] = 1;
                            this.columnCandidates[9] = 1;
                            break;
                        }
                    case 3:
                        if (this.hintRows[col] != 1) {
                            break;
                        } else {
                            this.columnCandidates[10] = 1;
                            this.columnCandidates[11] = 1;
                            this.columnCandidates[12] = 1;
                            this.columnCandidates[13] = 1;
                            break;
                        }
                    case 4:
                        if (this.hintRows[col] != 1) {
                            break;
                        } else {
                            this.columnCandidates[14] = 1;
                            break;
                        }
                }
            }
            int pick;
            do {
                pick = MathUtil2.random(0, 14);
            } while (this.columnCandidates[pick] == 0);
            // Only entry 2 is new. Entries 0 and 1 keep the values shifted in above, so the
            // earlier picks stay in order.
            this.cursorFrame[2] = pick;
        }
    }

    /**
     * One-shot read: it returns true once per set of pendingFlag, then clears it.
     */
    public boolean consumePending() {
        if (this.pendingFlag) {
            this.pendingFlag = false;
            return true;
        }
        return false;
    }

    /**
     * Sets queueIndex back to 1 and turns on limited.
     */
    public void requestRestart() {
        this.queueIndex = 1;
        this.limited = true;
    }

    /**
     * Replaces any earlier array with three separate animators, each copied from boxSprite, which
     * must already be set.
     */
    public void createBoxes() {
        this.boxes = new FrameAnimator[3];
        for (int index = 0; index < this.boxes.length; index++) {
            this.boxes[index] = new FrameAnimator();
            // Each box gets its own copy, so changing one box does not affect the others.
            this.boxSprite.copyTo(this.boxes[index]);
        }
    }

    /**
     * Works out the on-screen cursor position for the cell at cursorPos. When isSpecialState is
     * false it only clears layoutReady and leaves cursorX3 and cursorY2 unchanged.
     */
    public void layoutCursor() {
        if (!isSpecialState()) {
            this.layoutReady = false;
        } else {
            int value = getCurrentCellValue();
            int quadrant = quadrantIndex();
            // Clamping to 0..8 keeps the offset index below within 2..10 on board sprite 0.
            if (quadrant < 0) {
                quadrant = 0;
            }
            if (quadrant > 8) {
                quadrant = 8;
            }
            // Centres the board horizontally: half of the leftover width, using a right shift.
            // Example: screen width 240 and anchor 176 give x = 32.
            int x = (Screen.getWidth() - this.boardSprites[0].getAnchor()) >> 1;
            int y = this.boardTop;
            int i2 = x + this.boardSprites[0].getOffset(quadrant + 2).getX();
            int i3 = y + this.boardSprites[0].getOffset(quadrant + 2).getY();
            // Timers 0 and 1 share the bullet sprites. Any other timer value adds no sprite
            // offset. The value - 12 index requires the cell value to be at least 12 and to stay
            // within the sprite arrays.
            switch (this.cells[this.cursorPos[0]][this.cursorPos[1]].timer) {
                case 0:
                case 1:
                    i2 += this.bulletSprites[value - 12].getOffset(0).getX();
                    i3 += this.bulletSprites[value - 12].getOffset(0).getY();
                    break;
                case 2:
                    i2 += this.cellSpritesB[value - 12].getOffset(0).getX();
                    i3 += this.cellSpritesB[value - 12].getOffset(0).getY();
                    break;
                case 3:
                    i2 += this.cellSpritesC[value - 12].getOffset(0).getX();
                    i3 += this.cellSpritesC[value - 12].getOffset(0).getY();
                    break;
            }
            this.cursorX3 = i2 + 0;
            this.cursorY2 = i3 + 0;
            this.layoutReady = true;
            // Runs only after the cursor position and layoutReady have been updated, so the hint
            // text sees the new layout.
            updateHintText();
        }
    }

    static {
        // These tables are filled once, at class load, before any constructor runs, so every
        // instance shares them.
        int[] iArr = new int[4];
        iArr[0] = -1;
        iArr[1] = -1;
        iArr[2] = -1;
        iArr[3] = -1;
        emptyFour = iArr;
        int[] iArr2 = new int[15];
        iArr2[0] = -1;
        iArr2[1] = -1;
        iArr2[2] = -1;
        iArr2[3] = -1;
        iArr2[4] = -1;
        iArr2[5] = -1;
        iArr2[6] = -1;
        iArr2[7] = -1;
        iArr2[8] = -1;
        iArr2[9] = -1;
        iArr2[10] = -1;
        iArr2[11] = -1;
        iArr2[12] = -1;
        iArr2[13] = -1;
        iArr2[14] = 65639;
        defaultCells = iArr2;
        EMPTY_INTS = new int[0];
        int[] iArr3 = new int[8];
        iArr3[0] = -1;
        iArr3[1] = -1;
        iArr3[2] = -1;
        iArr3[3] = -1;
        iArr3[4] = -1;
        iArr3[5] = -1;
        iArr3[6] = -1;
        iArr3[7] = -1;
        mapShort = iArr3;
        int[] iArr4 = new int[30];
        iArr4[0] = 65610;
        iArr4[1] = 65609;
        iArr4[2] = 65608;
        iArr4[3] = 65611;
        iArr4[4] = 65595;
        iArr4[5] = 65583;
        iArr4[6] = 65594;
        iArr4[7] = 65586;
        iArr4[8] = 65596;
        iArr4[9] = 65580;
        iArr4[10] = 65585;
        iArr4[11] = 65601;
        iArr4[12] = 65592;
        iArr4[13] = 65579;
        iArr4[14] = 65591;
        iArr4[15] = 65793;
        iArr4[16] = 65802;
        iArr4[17] = 65798;
        iArr4[18] = 65797;
        iArr4[19] = 65795;
        iArr4[20] = 65799;
        iArr4[21] = 65807;
        iArr4[22] = 65806;
        iArr4[23] = 65794;
        iArr4[24] = 65804;
        iArr4[25] = 65801;
        iArr4[26] = 65803;
        iArr4[27] = 65805;
        iArr4[28] = 65796;
        iArr4[29] = 65800;
        codeTable = iArr4;
        int[] iArr5 = new int[6];
        iArr5[0] = 65619;
        iArr5[1] = 65612;
        iArr5[2] = 65920;
        iArr5[3] = 65650;
        iArr5[4] = 65641;
        iArr5[5] = 65757;
        bonusIds = iArr5;
        int[] iArr6 = new int[16];
        iArr6[0] = 65588;
        iArr6[1] = 65590;
        iArr6[2] = 65589;
        iArr6[3] = 65599;
        iArr6[4] = 65604;
        iArr6[5] = 65607;
        iArr6[6] = 65606;
        iArr6[7] = 65587;
        iArr6[8] = 65597;
        iArr6[9] = 65603;
        iArr6[10] = 65582;
        iArr6[11] = 65605;
        iArr6[12] = 65584;
        iArr6[13] = 65581;
        iArr6[14] = 65600;
        iArr6[15] = 65944;
        bandSpriteIds = iArr6;
        int[] iArr7 = new int[16];
        iArr7[0] = 65721;
        iArr7[1] = 65719;
        iArr7[2] = 65737;
        iArr7[3] = 65725;
        iArr7[4] = 65723;
        iArr7[5] = 65735;
        iArr7[6] = 65731;
        iArr7[7] = 65733;
        iArr7[8] = 65736;
        iArr7[9] = 65720;
        iArr7[10] = 65722;
        iArr7[11] = 65724;
        iArr7[12] = 65728;
        iArr7[13] = 65727;
        iArr7[14] = 65730;
        iArr7[15] = -1;
        optionSpriteIds = iArr7;
        int[] iArr8 = new int[16];
        iArr8[0] = 65749;
        iArr8[1] = 65751;
        iArr8[2] = 65748;
        iArr8[3] = 65738;
        iArr8[4] = 65745;
        iArr8[5] = 65750;
        iArr8[6] = 65741;
        iArr8[7] = 65742;
        iArr8[8] = 65740;
        iArr8[9] = 65747;
        iArr8[10] = 65743;
        iArr8[11] = 65739;
        iArr8[12] = 65746;
        iArr8[13] = 65744;
        iArr8[14] = 65753;
        iArr8[15] = -1;
        helpSpriteIds = iArr8;
        int[] iArr9 = new int[16];
        iArr9[0] = -1;
        iArr9[1] = -1;
        iArr9[2] = -1;
        iArr9[3] = -1;
        iArr9[4] = -1;
        iArr9[5] = -1;
        iArr9[6] = -1;
        iArr9[7] = -1;
        iArr9[8] = -1;
        iArr9[9] = -1;
        iArr9[10] = -1;
        iArr9[11] = -1;
        iArr9[12] = -1;
        iArr9[13] = -1;
        iArr9[14] = -1;
        iArr9[15] = -1;
        noneIds = iArr9;
        int[] iArr10 = new int[16];
        iArr10[0] = -1;
        iArr10[1] = -1;
        iArr10[2] = -1;
        iArr10[3] = -1;
        iArr10[4] = -1;
        iArr10[5] = -1;
        iArr10[6] = -1;
        iArr10[7] = -1;
        iArr10[8] = -1;
        iArr10[9] = -1;
        iArr10[10] = -1;
        iArr10[11] = -1;
        iArr10[12] = -1;
        iArr10[13] = -1;
        iArr10[14] = -1;
        iArr10[15] = -1;
        blankIds = iArr10;
        int[] iArr11 = new int[16];
        iArr11[0] = -1;
        iArr11[1] = -1;
        iArr11[2] = -1;
        iArr11[3] = -1;
        iArr11[4] = -1;
        iArr11[5] = -1;
        iArr11[6] = -1;
        iArr11[7] = -1;
        iArr11[8] = -1;
        iArr11[9] = -1;
        iArr11[10] = -1;
        iArr11[11] = -1;
        iArr11[12] = -1;
        iArr11[13] = -1;
        iArr11[14] = -1;
        iArr11[15] = -1;
        spareIds = iArr11;
        int[] iArr12 = new int[16];
        iArr12[0] = -1;
        iArr12[1] = -1;
        iArr12[2] = -1;
        iArr12[3] = -1;
        iArr12[4] = -1;
        iArr12[5] = -1;
        iArr12[6] = -1;
        iArr12[7] = -1;
        iArr12[8] = -1;
        iArr12[9] = -1;
        iArr12[10] = -1;
        iArr12[11] = -1;
        iArr12[12] = -1;
        iArr12[13] = -1;
        iArr12[14] = -1;
        iArr12[15] = -1;
        reservedIds = iArr12;
        int[] iArr13 = new int[16];
        iArr13[0] = -1;
        iArr13[1] = -1;
        iArr13[2] = -1;
        iArr13[3] = -1;
        iArr13[4] = -1;
        iArr13[5] = -1;
        iArr13[6] = -1;
        iArr13[7] = -1;
        iArr13[8] = -1;
        iArr13[9] = -1;
        iArr13[10] = -1;
        iArr13[11] = -1;
        iArr13[12] = -1;
        iArr13[13] = -1;
        iArr13[14] = -1;
        iArr13[15] = -1;
        unsetIds = iArr13;
        int[] iArr14 = new int[16];
        iArr14[0] = -1;
        iArr14[1] = -1;
        iArr14[2] = -1;
        iArr14[3] = -1;
        iArr14[4] = -1;
        iArr14[5] = -1;
        iArr14[6] = -1;
        iArr14[7] = -1;
        iArr14[8] = -1;
        iArr14[9] = -1;
        iArr14[10] = -1;
        iArr14[11] = -1;
        iArr14[12] = -1;
        iArr14[13] = -1;
        iArr14[14] = -1;
        iArr14[15] = -1;
        vacantIds = iArr14;
        int[] iArr15 = new int[4];
        iArr15[0] = 65726;
        iArr15[1] = 65729;
        iArr15[2] = 65734;
        iArr15[3] = 65732;
        arrowSpriteIds = iArr15;
        int[] iArr16 = new int[12];
        iArr16[0] = 65602;
        iArr16[1] = 65624;
        iArr16[2] = -1;
        iArr16[3] = -1;
        iArr16[4] = 65646;
        iArr16[5] = 65649;
        iArr16[6] = 65632;
        iArr16[7] = 65635;
        iArr16[8] = 65625;
        iArr16[9] = 65636;
        iArr16[10] = 65644;
        iArr16[11] = 65642;
        cellSpriteIds = iArr16;
        int[] iArr17 = new int[9];
        iArr17[0] = 65762;
        iArr17[1] = 65765;
        iArr17[2] = -1;
        iArr17[3] = 65767;
        iArr17[4] = 65764;
        iArr17[5] = -1;
        iArr17[6] = 65763;
        iArr17[7] = 65766;
        iArr17[8] = -1;
        hudSpriteIds = iArr17;
        int[] iArr18 = new int[9];
        iArr18[0] = 65630;
        iArr18[1] = 65618;
        iArr18[2] = 65621;
        iArr18[3] = 65623;
        iArr18[4] = 65616;
        iArr18[5] = 65634;
        iArr18[6] = 65638;
        iArr18[7] = 65640;
        iArr18[8] = 65626;
        cellSpriteIdsC = iArr18;
        int[] iArr19 = new int[9];
        iArr19[0] = 65775;
        iArr19[1] = 65769;
        iArr19[2] = 65770;
        iArr19[3] = 65774;
        iArr19[4] = 65768;
        iArr19[5] = 65773;
        iArr19[6] = 65776;
        iArr19[7] = 65772;
        iArr19[8] = 65771;
        markerSpriteIds = iArr19;
        int[] iArr20 = new int[9];
        iArr20[0] = -1;
        iArr20[1] = -1;
        iArr20[2] = -1;
        iArr20[3] = -1;
        iArr20[4] = -1;
        iArr20[5] = -1;
        iArr20[6] = -1;
        iArr20[7] = -1;
        iArr20[8] = -1;
        blankCellIds = iArr20;
        int[] iArr21 = new int[9];
        iArr21[0] = -1;
        iArr21[1] = -1;
        iArr21[2] = -1;
        iArr21[3] = -1;
        iArr21[4] = -1;
        iArr21[5] = -1;
        iArr21[6] = -1;
        iArr21[7] = -1;
        iArr21[8] = -1;
        emptyCellIds = iArr21;
        int[] iArr22 = new int[9];
        iArr22[0] = -1;
        iArr22[1] = -1;
        iArr22[2] = -1;
        iArr22[3] = -1;
        iArr22[4] = -1;
        iArr22[5] = -1;
        iArr22[6] = -1;
        iArr22[7] = -1;
        iArr22[8] = -1;
        unusedCellIds = iArr22;
        int[] iArr23 = new int[9];
        iArr23[0] = 65808;
        iArr23[1] = -1;
        iArr23[2] = 65809;
        iArr23[3] = -1;
        iArr23[4] = -1;
        iArr23[5] = -1;
        iArr23[6] = -1;
        iArr23[7] = -1;
        iArr23[8] = -1;
        specialCellIds = iArr23;
        int[] iArr24 = new int[9];
        iArr24[0] = -1;
        iArr24[1] = -1;
        iArr24[2] = -1;
        iArr24[3] = -1;
        iArr24[4] = -1;
        iArr24[5] = -1;
        iArr24[6] = -1;
        iArr24[7] = -1;
        iArr24[8] = -1;
        spareCellIds = iArr24;
        int[] iArr25 = new int[9];
        iArr25[0] = -1;
        iArr25[1] = -1;
        iArr25[2] = -1;
        iArr25[3] = -1;
        iArr25[4] = -1;
        iArr25[5] = -1;
        iArr25[6] = -1;
        iArr25[7] = -1;
        iArr25[8] = -1;
        reservedCellIds = iArr25;
        int[] iArr26 = new int[9];
        iArr26[0] = -1;
        iArr26[1] = -1;
        iArr26[2] = -1;
        iArr26[3] = -1;
        iArr26[4] = -1;
        iArr26[5] = -1;
        iArr26[6] = -1;
        iArr26[7] = -1;
        iArr26[8] = -1;
        vacantCellIds = iArr26;
        int[] iArr27 = new int[7];
        iArr27[0] = -1;
        iArr27[1] = -1;
        iArr27[2] = 65646;
        iArr27[3] = -1;
        iArr27[4] = -1;
        iArr27[5] = -1;
        iArr27[6] = -1;
        difficultySpriteIds = iArr27;
        int[] iArr28 = new int[7];
        iArr28[0] = -1;
        iArr28[1] = -1;
        iArr28[2] = 65649;
        iArr28[3] = -1;
        iArr28[4] = -1;
        iArr28[5] = -1;
        iArr28[6] = -1;
        difficultyIconSpriteIds = iArr28;
        int[] iArr29 = new int[7];
        iArr29[0] = -1;
        iArr29[1] = -1;
        iArr29[2] = 65632;
        iArr29[3] = -1;
        iArr29[4] = -1;
        iArr29[5] = -1;
        iArr29[6] = -1;
        bestSpriteIds = iArr29;
        int[] iArr30 = new int[7];
        iArr30[0] = -1;
        iArr30[1] = -1;
        iArr30[2] = -1;
        iArr30[3] = -1;
        iArr30[4] = -1;
        iArr30[5] = -1;
        iArr30[6] = -1;
        blankRowIds = iArr30;
        int[] iArr31 = new int[7];
        iArr31[0] = -1;
        iArr31[1] = -1;
        iArr31[2] = -1;
        iArr31[3] = -1;
        iArr31[4] = -1;
        iArr31[5] = -1;
        iArr31[6] = -1;
        emptyRowIds = iArr31;
        int[] iArr32 = new int[7];
        iArr32[0] = -1;
        iArr32[1] = -1;
        iArr32[2] = -1;
        iArr32[3] = -1;
        iArr32[4] = -1;
        iArr32[5] = -1;
        iArr32[6] = -1;
        unusedRowIds = iArr32;
        int[] iArr33 = new int[1];
        iArr33[0] = 65752;
        finalSpriteIds = iArr33;
        int[] iArr34 = new int[5];
        iArr34[0] = 65811;
        iArr34[1] = -1;
        iArr34[2] = -1;
        iArr34[3] = 65818;
        iArr34[4] = 65820;
        iconSpriteIds = iArr34;
        int[] iArr35 = new int[16];
        iArr35[0] = 65787;
        iArr35[1] = 65683;
        iArr35[2] = 65785;
        iArr35[3] = 65783;
        iArr35[4] = 65791;
        iArr35[5] = 65789;
        iArr35[6] = 65792;
        iArr35[7] = 65786;
        iArr35[8] = 65788;
        iArr35[9] = 65780;
        iArr35[10] = 65779;
        iArr35[11] = 65790;
        iArr35[12] = 65684;
        iArr35[13] = 65682;
        iArr35[14] = 65717;
        iArr35[15] = 65718;
        boardSpriteIds = iArr35;
    }
}
