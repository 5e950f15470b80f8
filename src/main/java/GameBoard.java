import java.io.EOFException;
import javax.microedition.lcdui.Graphics;

public class GameBoard {
    /**
     * Owning screen. Its getState value selects what tick, updateHint and the paint methods do,
     * and its counters record which notices and tips have already been shown, so the texts for
     * them are only loaded while the matching counter is still 0.
     */
    GameScreen2 game;

    private String titleText;
    private String hintTwo;
    private String bottomLabel;
    private String hintFour;
    private String message;
    /**
     * Intro clock. startWelcome sets it to 8000 and tick state 6 lowers it by the elapsed amount
     * while paused is clear; paintBoard turns it into introSegment and segmentProgress, and
     * isIntroDone reports true at zero or below.
     */
    private int introTime;
    /**
     * Length of the hold at an intro segment boundary. paintBoard sets it to 1000 when it pauses
     * the scroll, and tick state 6 counts it down instead of introTime until it runs out.
     */
    private int delayTicks;
    /**
     * Which of the five intro segments, 0 to 4, the view is in; each segment moves the view along
     * a different edge of the board.
     */
    private int introSegment;
    /**
     * Progress within the current intro segment, 0 to 1600 after easing; paintBoard splits it into
     * whole cells and a pixel remainder.
     */
    private int segmentProgress;
    /**
     * True during the hold between intro segments; paintBoard then keeps the last segment values,
     * so the view stands still until tick clears it.
     */
    private boolean paused;
    private String statusText;
    private String bestText;
    private String headerText;
    private String footerText2;
    /**
     * Index into stepOrder of the message shown now, -1 before the first prepareMessage;
     * paintBoard in state 38 chooses what to draw from it.
     */
    private int messageStep;
    /**
     * Order in which the four messages are shown; resetSteps fills it with 0 to 3.
     */
    private int[] stepOrder;
    /**
     * Visibility of the blinking element, flipped by advanceIdle at the end of every 400-unit
     * period.
     */
    private boolean blinkOn;
    /**
     * Time left before blinkOn flips again; markSeen, prepareMessage, prepareTip and each flip
     * restart it at 400.
     */
    private int animTick;
    private final int limit;
    private final int boardWidth;
    private final int boardHeight;
    private final int cellSize;
    private String hintText;
    private String labelColumn;
    private String labelBox;
    private String footerText;
    /**
     * Index into tipOrder of the tip shown now, -1 after resetTips.
     */
    private int tipStep;
    private int[] tipOrder;

    /** level names*/
    private String[] levelNames;

    /** score names*/
    private String[] scoreNames;
    /**
     * Tier reported by the last successful hasFirstNotice, 0 to 3, and the index getFirstNotice
     * uses in levelNames.
     */
    private int levelIndex;
    /**
     * Tier reported by the last successful hasSecondNotice, 0 to 3, and the index getSecondNotice
     * uses in scoreNames.
     */
    private int scoreIndex;
    /**
     * When set, state 18 stores pieceScore and pieceWeight in the corner it fills and recomputes
     * the cell rating; otherwise only the piece id is placed.
     */
    private boolean roundFinished;
    /**
     * Piece group for state 18: 0 gives ids 12 to 14, 1 gives 15 to 17 and 2 gives 18 to 20.
     * setCheatStage also uses it as the index into Config.basePoints.
     */
    private int pieceType;
    /**
     * Value written to the filled corner's values entry by state 18 when roundFinished is set; it
     * later feeds the second score through the cell's phase.
     */
    private int pieceScore;
    /**
     * Member of the piece group: 0 or 1 picks the group's first id, 2 the second and anything else
     * the third. It is also stored as the corner's weight, which sets how many hint boxes are
     * filled.
     */
    private int pieceWeight;
    /**
     * Score shown in the first caption; stepScores moves it one unit at a time toward firstTotal.
     */
    private int firstScore;
    /**
     * Extra points shown together with firstScore: every unit counted adds chainLength - 1, and
     * countOpenSides sets it back to 0 when the chain falls to 1.
     */
    private int comboBonus;
    /**
     * Score shown in the second caption, moved one unit at a time toward secondTotal.
     */
    private int secondScore;
    private String firstCaption;
    private String secondCaption;
    /**
     * Text of the hint panel: hintPrefix followed by the value stored in the current corner of the
     * cursor cell.
     */
    private String hintValueText;
    private String hintPrefix;
    /**
     * Target of the first score: 100 times the rating of every active kind 0 cell, summed by
     * sumScoreA.
     */
    private int firstTotal;
    /**
     * Target of the second score: the phase of every active kind 0 cell, summed by sumScoreB.
     */
    private int secondTotal;
    /**
     * Units of second score still to count, positive while counting up and negative while counting
     * down.
     */
    private int secondDelta;
    private int boardOffsetX;
    /**
     * Set by countOpenSides when the edge-centre tile on that side is placed, active and opens off
     * the board; hasTutorialNotice needs all four.
     */
    private boolean leftOpen;
    private boolean rightOpen;
    private boolean topOpen;
    private boolean bottomOpen;
    private final int baseSpeed;
    private final int cellHeight;
    /**
     * One plus the number of open board edges, so 1 to 5. It multiplies the combo bonus and is
     * drawn by paintSelector while the chain flash runs.
     */
    private int chainLength;
    /**
     * Time the chain flash has been shown; tick states 11 and 12 end the flash at 1500.
     */
    private int blinkTicks;
    /**
     * Set when chainLength changes; paintBoard then draws the chain number in states 11 and 12
     * until the flash times out.
     */
    private boolean flashing;
    /**
     * Digit sprite used by paintSelector to draw the chain length, loaded at step 26.
     */
    private FrameAnimator chainDigitSprite;
    /**
     * Pixel shift of one cell step for moves in directions 3 and 4; set to 113 at load step 30.
     */
    private int columnStepX;
    /**
     * Pixel shift of one cell step for moves in directions 1 and 2; set to 95 at load step 30.
     */
    private int rowStepY;
    /**
     * Shift along the moving axis so far, and slideMinor the shift across it, both computed by
     * updateOffsets from animFrame.
     */
    private int slideMajor;
    private int slideMinor;
    /**
     * Current move: 0 none, 3 and 4 lower and raise cursorPos[0], 1 and 2 lower and raise
     * cursorPos[1]. In states 13 and 16 the same values move between corners of the cursor cell
     * instead.
     */
    private int direction;
    /**
     * Time spent in the current move; tick completes the move once it reaches animFrames.
     */
    private int animFrame;
    private int animFrames;
    private int rowStepX;
    private int columnStepY;
    /**
     * True while a move runs; paintBoard, drawAt and both layer methods then widen the view and
     * slide the board.
     */
    private boolean moving;
    /**
     * Screen y of the board origin, set at load step 30 and used by every projection method.
     */
    private int boardTop;
    /**
     * Pieces plus empty corners found by the last checkCapacity that went over tier1Max.
     */
    private int capacityTotal;
    private boolean overCapacity;
    private final static int[] emptyFour;
    private int countA;
    private boolean stateFlag;
    /**
     * Only entry 14 holds a sprite id. Load step 8 gives every cell whose selected value is 14 its
     * own animated copy of that sprite.
     */
    private final static int[] buttonSpriteIds;
    private FrameAnimator[] buttons;
    private int buttonCount;
    private static final int[] EMPTY_INTS;
    private static final int[] mapShort;
    private FrameAnimator keySprite;
    private FrameAnimator firstCaptionPanel;
    private FrameAnimator secondCaptionPanel;
    private int countC;
    /**
     * Two banks of fifteen tile pictures, each indexed by tile id 0 to 14: entries 0 to 14 for the
     * front slot and entries 15 to 29 for slots 1 and 2.
     */
    private final static int[] tileSpriteIds;
    private FrameAnimator[] tileSprites;
    private FrameAnimator defaultSprite;
    private FrameAnimator highlightSprite;
    /**
     * Screen positions of the three queue slots, taken once from the slot layout sprite's first
     * three points in reverse order at load step 23.
     */
    private int[] slotX;
    private int[] slotY;
    /**
     * Set when fillCurrentCell places tileQueue[0]; reshuffle(false) only advances the queue while
     * it is set.
     */
    private boolean frontTileUsed;
    /**
     * The three upcoming tile ids, 0 to 14; entry 0 is placed next and the other two are previews.
     */
    private int[] tileQueue;

    private final int boardWidth2;
    private final int boardHeight2;
    private final int boardX;
    private final int boardY;
    private final int cellWidth;
    private final int cellHeight2;
    /**
     * Per group, 1 when the last roll of shuffleSlots or reshuffle enabled it.
     */
    private int[] groupEnabled;
    /**
     * Per tile id 0 to 14, 1 when the tile's group is enabled in the current roll.
     */
    private int[] tileCandidates;

    /**
     * Board sprites indexed by cell kind in drawFrame, with kind 6 drawn as sprite 0. Sprite 0
     * also supplies regions 0 and 1 as the column and row steps of the projection, and regions 2
     * to 10 as the nine slot positions inside a cell.
     */
    private static final int[] boardSpriteIds;

    private FrameAnimator[] boardSprites;

    /**
     * Tile pictures indexed by tile id 0 to 15, used for id 15, for active cells rated above 1,
     * and for every border cell.
     */
    private final static int[] bandSpriteIds;

    private FrameAnimator[] bandSprites;

    /**
     * Tile pictures for active cells rated 0 or 1 and for the queued-tile preview under
     * dangerFlag, indexed by tile id.
     */
    private final static int[] optionSpriteIds;
    private FrameAnimator[] optionSprites;

    /**
     * Tile pictures for inactive cells and for the plain queued-tile preview, indexed by tile id.
     */
    private final static int[] helpSpriteIds;
    private FrameAnimator[] helpSprites;

    private final static int[] noneIds;

    private final static int[] blankIds;

    private final static int[] spareIds;

    private final static int[] reservedIds;

    private final static int[] unsetIds;

    private final static int[] vacantIds;

    /**
     * Edge arrows, indexed 0 for the side toward smaller y, 1 for larger y, 2 for smaller x and 3
     * for larger x, matching opensLeft, opensRight, opensTop and opensBottom.
     */
    private final static int[] arrowSpriteIds;
    private FrameAnimator[] arrowSprites;

    /**
     * Sprites for object ids 0 to 11 placed in a cell slot by drawTileObject.
     */
    private final static int[] cellSpriteIds;
    private FrameAnimator[] cellSprites;
    private FrameAnimator[] bulletSprites;

    /**
     * Piece sprites for cell ratings 0 and 1, indexed by piece id minus 12.
     */
    private static final int[] bulletSpriteIds;
    private FrameAnimator[] cellSpritesB;

    /**
     * Piece sprites for cell rating 2, indexed by piece id minus 12.
     */
    private static final int[] cellSpriteIdsB;
    private FrameAnimator[] cellSpritesC;

    /**
     * Piece sprites for cell rating 3, indexed by piece id minus 12.
     */
    private final static int[] cellSpriteIdsC;

    private final static int[] blankCellIds;

    private final static int[] emptyCellIds;

    private final static int[] unusedCellIds;

    private static final int[] specialCellIds;

    private final static int[] spareCellIds;

    private final static int[] reservedCellIds;

    private final static int[] vacantCellIds;
    private FrameAnimator[] difficultySprites;

    /**
     * Object sprites for ids 21 to 27 at ratings 0 and 1, indexed by id minus 21;
     * difficultyIconSpriteIds and bestSpriteIds serve ratings 2 and 3 the same way.
     */
    private final static int[] difficultySpriteIds;
    private FrameAnimator[] difficultyIconSprites;

    private final static int[] difficultyIconSpriteIds;
    private FrameAnimator[] bestSprites;

    private final static int[] bestSpriteIds;

    private final static int[] blankRowIds;

    private final static int[] emptyRowIds;

    private final static int[] unusedRowIds;

    /**
     * Single sprite played by the removal states 21 to 23 and drawn over slots by drawTileOverlay.
     */
    private final static int[] dialogSpriteIds;
    private FrameAnimator[] dialogSprites;
    /**
     * Template for the three hint boxes that createBoxes copies.
     */
    private FrameAnimator boxSprite;
    private FrameAnimator emptyBoxSprite;
    private FrameAnimator[] boxes;
    private FrameAnimator hintArrowSprite;
    private FrameAnimator hintPanelSprite;
    /**
     * True once startRound has placed the hint panel over a piece; showHint draws nothing while it
     * is false.
     */
    private boolean layoutReady;
    private int hintPanelX;
    private int hintPanelY;
    /**
     * 1-based index of the box that state 17 is playing; while limited is set, showHint also draws
     * no more than this many boxes.
     */
    private int queueIndex;
    private boolean limited;
    private boolean pendingFlag;
    /**
     * Scratch space of four entries for choosing corner and edge ids in initCellTables and
     * fillCurrentCell.
     */
    private int[] cellRow;
    /**
     * The 9 by 9 board, indexed by cursorPos[0] and then cursorPos[1].
     */
    private AnimationState[][] cells;
    /**
     * Per cell, true when the cell is kind 4 or 5 and touches a cell of another kind;
     * updateCellStates keeps it current.
     */
    private boolean[][] cellMarked;
    private final int modeA;
    private final int modeB;
    private final int modeC;
    private final int modeD;
    /**
     * Shared buffer for caption and hint texts; each user empties it after taking its result.
     */
    private StringBuffer textBuffer;
    private int selectedX;
    private int selectedY;
    private int queueHead;
    private int queueTail;
    /**
     * Mask row length and total sub-cell count for findPath, 27 and 729 for the 9 by 9 board.
     */
    private int maskWidth;
    private int maskSize;
    /**
     * Sub-cell indexes of the target and start markers found by the last findPath scan.
     */
    private int targetIndex;
    private int startIndex;
    /**
     * Board cell under the cursor, two entries; setDirection keeps both within 0 to 8.
     */
    private int[] cursorPos;
    /**
     * Corner of the cursor cell, each entry 0 or 1; quadrantIndex turns it into slot 0, 2, 6 or 8.
     */
    private int[] cursorDelta;
    /**
     * True when none of the cursor cell's corners holds 0 after a piece is placed; state 37 leaves
     * the queue alone while it is set.
     */
    public boolean autoPlay;
    /**
     * Border tables built by initCellTables and drawn around the board; in this class only the
     * drawing, save, load and release methods read them.
     */
    private AnimationState[][] leftCells;
    private AnimationState[][] rightCells;
    private AnimationState[][] topCells;
    private AnimationState[][] bottomCells;
    /**
     * Slot drawing mode: -1 for normal play, 0 to 4 for the steps of the queue animation chosen by
     * setFollowUp and hasFollowUp.
     */
    private int drawMode;
    private int countdown;
    private int filled;
    private int cellPitch;
    private final static int[] menuSpriteIds;
    private FrameAnimator[] menuSprites;
    private int menuIndex;
    private final static int[] footerSpriteIds;
    private FrameAnimator[] boardSprites2;
    /**
     * Size of one footer slot, taken from footerSprites[6] at load step 24.
     */
    private int footerSlotWidth;
    private int footerSlotHeight;
    private boolean dirtyX;
    private boolean canMove;
    /**
     * Time a side must stay held before the footer row rotates, 210 units; updateBar also divides
     * by it.
     */
    private final int duration;
    /**
     * Gap in pixels between footer slots.
     */
    private final int padding;
    private int barMaxCounter;
    private int barValueD;
    private boolean blinkPhase;
    private FrameAnimator slotLayoutSprite;
    private FrameAnimator tier1Icon;
    private FrameAnimator tier2Icon;
    private FrameAnimator tier3Icon;
    private FrameAnimator bodySprite;
    private FrameAnimator barFill;
    private FrameAnimator barFillAlt;
    private int backgroundWidth;
    private int delayB;
    private int barX;
    private int barFullWidth;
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
    private int barWidth;
    private int sizeB;
    private int sizeC;
    private boolean armedA;
    private boolean armedB;
    private boolean armedC;
    /**
     * One-entry argument list for Screen.format, created by loadLabels.
     */
    private String[] formatArgs;
    public boolean debugMode;
    /**
     * Keeps the cursor tile drawn in state 21 until the dialog sprite reaches frame 2.
     */
    private boolean fireHeld;
    /**
     * Half-size of the visible window in cells; drawCellLayer shows only cells strictly closer
     * than this to the view centre.
     */
    private final int columnsLimit;
    private final int rowsLimit;
    /**
     * True when the cursor is on an empty kind 5 cell where the queued tile would connect to an
     * active neighbour; set by refreshHud.
     */
    private boolean dangerFlag;
    private int actionIndex;
    private boolean actionPending;

    /**
     * The fonts are static, so each new board replaces them for every instance. Arrays such as
     * stepOrder, tipOrder, formatArgs and cursorPos are not allocated here, so their reset or build
     * methods must run first.
     */
    public GameBoard(GameScreen2 game1, TextLabel footerFont, TextLabel captionFont) {
        this.limit = 0;
        this.boardWidth = 1;
        this.boardHeight = 2;
        this.cellSize = 3;
        // Score count-up moves one unit per 8 units of elapsed time in state 24.
        this.scoreStepMs = 8;
        this.baseSpeed = 1500;
        this.cellHeight = 500;
        // A one-cell move lasts 250 units of elapsed time.
        this.animFrames = 250;
        // Pixel shifts across the moving axis: rowStepX for directions 1 and 2, columnStepY for
        // directions 3 and 4.
        this.rowStepX = 47;
        this.columnStepY = 28;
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
        // The slot lift in drawMode 2 lasts 500 units.
        this.progressDuration = 500;
        this.duration = 210;
        this.padding = 5;
        // Starting maxima of the three tiers; resetAll and applyResults restore the same values.
        this.tier1Max = 3;
        this.tier2Max = 2;
        this.tier3Max = 1;
        // The gauge band opens and closes over 650 units in states 26 and 31.
        this.zoomSteps = 650;
        this.columnsLimit = 3;
        this.rowsLimit = 3;
        this.game = game1;
        GameBoard.footerLabel = footerFont;
        GameBoard.captionLabel = captionFont;
        // hintPrefix is placed in front of the number in the hint panel text.
        this.hintPrefix = " ";
    }

    /**
     * Sets introTime to 8000. isIntroDone reports true once introTime falls to zero or below.
     */
    public void startWelcome() {
        this.introTime = 8000;
        // The scroll starts at segment 0 and unpaused, so tick state 6 lowers introTime straight
        // away.
        this.introSegment = 0;
        this.paused = false;
    }

    /**
     * Ends the intro scroll at once, where it ends when introTime runs out: in its last segment.
     */
    public void skipIntro() {
        this.introTime = 0;
        this.introSegment = 4;
        this.paused = false;
    }

    /**
     * Puts the cursor back on the centre cell (4, 4); cursorPos must already exist, as created by
     * resetAll or loadState.
     */
    public void resetCursor() {
        this.cursorPos[0] = 4;
        this.cursorPos[1] = 4;
    }

    /**
     * True when introTime is zero or negative.
     */
    public boolean isIntroDone() {
        boolean done;
        if (this.introTime > 0) {
            done = false;
        } else {
            done = true;
        }
        return done;
    }

    /**
     * Shows the blinking element at once and restarts its 400-unit period, so the first flip comes
     * a full period later.
     */
    public void markSeen() {
        this.blinkOn = true;
        this.animTick = 400;
    }

    public boolean isBlinkOn() {
        return this.blinkOn;
    }

    /**
     * Counts animTick down and flips blinkOn each time it reaches zero or below, restarting at
     * 400. One large amount flips only once, however far below zero it goes; 1000 in a single call
     * flips once, not twice.
     */
    public void advanceIdle(int amount) {
        this.animTick -= amount;
        if (this.animTick <= 0) {
            this.animTick = 400;
            this.blinkOn = !this.blinkOn;
        }
    }

    /**
     * Layout of the current message; with the order resetSteps builds it equals messageStep.
     */
    public int getLayoutMode() {
        return this.stepOrder[this.messageStep];
    }

    /**
     * Restores steps 0..3 in order. messageStep starts at -1, so prepareMessage must run before
     * getLayoutMode or getMessage. Otherwise stepOrder[-1] throws ArrayIndexOutOfBoundsException.
     */
    public void resetSteps() {
        this.messageStep = -1;
        this.stepOrder = new int[4];
        for (int index = 0; index < 4; index++) {
            // Each index is written to itself, so stepOrder is the plain order 0, 1, 2, 3.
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
     * Advances to the next message and shows it with a full blink period. acceptMessage reports
     * the last step; stepping past 3 makes getMessage and getLayoutMode read beyond stepOrder.
     */
    public void prepareMessage() {
        this.messageStep++;
        this.blinkOn = true;
        this.animTick = 400;
    }

    /**
     * True on the fourth and last message.
     */
    public boolean acceptMessage() {
        return this.messageStep == 3;
    }

    /**
     * The texts come from loadLabels, which reads them only while counter 7 is 0; once it is not,
     * every case returns null.
     */
    public String getMessage() {
        switch (this.stepOrder[this.messageStep]) {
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
     * Returns -1 after resetTips and before the first prepareTip.
     */
    public int getSelectedIndex() {
        return this.tipStep;
    }

    /**
     * Tip counterpart of resetSteps: tipStep starts at -1, so prepareTip must run before
     * getTipText.
     */
    public void resetTips() {
        this.tipStep = -1;
        this.tipOrder = new int[4];
        // Each index is written to itself, so the tips run in the order 0, 1, 2, 3.
        for (int index = 0; index < 4; index++) {
            switch (index) {
                case 0:
                    this.tipOrder[index] = 0;
                    break;
                case 1:
                    this.tipOrder[index] = 1;
                    break;
                case 2:
                    this.tipOrder[index] = 2;
                    break;
                case 3:
                    this.tipOrder[index] = 3;
                    break;
            }
        }
    }

    /**
     * Restarts the blink visible with a full 400 tick period. acceptTip reports true at tipStep 3,
     * and advancing further makes getTipText go out of bounds.
     */
    public void prepareTip() {
        this.tipStep++;
        this.blinkOn = true;
        this.animTick = 400;
    }

    public boolean acceptTip() {
        return this.tipStep == 3;
    }

    /**
     * The texts come from loadOptionLabels, which reads them only while counter 11 is 0;
     * clearLabels sets them back to null.
     */
    public String getTipText() {
        switch (this.tipOrder[this.tipStep]) {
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
     * Awards at most one tier per call, testing the highest first, on firstScore + comboBonus.
     * Thresholds are 1500, 4000, 8000 and 15000, kept in counters 19..22. Each tier pays out once,
     * while its counter is still 0.
     */
    public boolean hasFirstNotice() {
        int total = this.firstScore + this.comboBonus;
        // Paying a higher tier also marks every lower tier still at 0, so lower tiers are never
        // reported later. Example: a total jumping from 1000 to 9000 reports only tier 2 and marks
        // tiers 0 and 1 paid with it.
        if (total >= 15000 && this.game.getCounter(22) == 0) {
            this.levelIndex = 3;
            this.game.incCounter(22);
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
     * Same tier scheme as hasFirstNotice, applied to secondScore. Thresholds are 2000, 5000, 10000
     * and 20000, kept in counters 15..18, and scoreIndex is set to 0..3.
     */
    public boolean hasSecondNotice() {
        if (this.secondScore >= 20000 && this.game.getCounter(18) == 0) {
            this.scoreIndex = 3;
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
        } else if (this.secondScore >= 10000 && this.game.getCounter(17) == 0) {
            this.scoreIndex = 2;
            this.game.incCounter(17);
            if (this.game.getCounter(16) == 0) {
                this.game.incCounter(16);
            }
            if (this.game.getCounter(15) == 0) {
                this.game.incCounter(15);
            }
            return true;
        } else if (this.secondScore >= 5000 && this.game.getCounter(16) == 0) {
            this.scoreIndex = 1;
            this.game.incCounter(16);
            if (this.game.getCounter(15) == 0) {
                this.game.incCounter(15);
            }
            return true;
        } else if (this.secondScore < 2000 || this.game.getCounter(15) != 0) {
            return false;
        } else {
            this.scoreIndex = 0;
            this.game.incCounter(15);
            return true;
        }
    }

    /**
     * Returns the text for the tier chosen by the last hasFirstNotice; it is null when that tier's
     * counter was already non-zero the last time buildLevelNames ran.
     */
    public String getFirstNotice() {
        return this.levelNames[this.levelIndex];
    }

    /**
     * Returns null when the tier at scoreIndex was already paid at the time buildScoreNames last
     * ran.
     */
    public String getSecondNotice() {
        return this.scoreNames[this.scoreIndex];
    }

    /**
     * Rebuilds the four level names. The number placed in each text must match the threshold in
     * hasFirstNotice for the same index. An entry is left null when its counter is already non-zero.
     */
    private void buildLevelNames() {
        if (this.levelNames != null) {
            for (int index = 0; index < this.levelNames.length; index++) {
                this.levelNames[index] = null;
            }
            this.levelNames = null;
        }
        // formatArgs must already exist, as loadLabels makes it, because every case writes
        // formatArgs[0] before formatting.
        this.levelNames = new String[4];
        for (int index = 0; index < this.levelNames.length; index++) {
            switch (index) {
                case 0:
                    if (this.game.getCounter(19) == 0) {
                        this.formatArgs[0] = "1500";
                        this.levelNames[index] = Screen.format(Screen.getText(129), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
                case 1:
                    if (this.game.getCounter(20) == 0) {
                        this.formatArgs[0] = "4000";
                        this.levelNames[index] = Screen.format(Screen.getText(131), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
                case 2:
                    if (this.game.getCounter(21) == 0) {
                        this.formatArgs[0] = "8000";
                        this.levelNames[index] = Screen.format(Screen.getText(133), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
                case 3:
                    if (this.game.getCounter(22) == 0) {
                        this.formatArgs[0] = "15000";
                        this.levelNames[index] = Screen.format(Screen.getText(135), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
            }
        }
    }

    /**
     * Score counterpart of buildLevelNames. Its numbers must match the hasSecondNotice thresholds,
     * and entries for tiers already paid stay null.
     */
    private void buildScoreNames() {
        if (this.scoreNames != null) {
            for (int index = 0; index < this.scoreNames.length; index++) {
                this.scoreNames[index] = null;
            }
            this.scoreNames = null;
        }
        // formatArgs must already exist here too; each case formats one threshold into its text
        // only while that tier is unpaid.
        this.scoreNames = new String[4];
        for (int index = 0; index < this.scoreNames.length; index++) {
            switch (index) {
                case 0:
                    if (this.game.getCounter(15) == 0) {
                        this.formatArgs[0] = "2000";
                        this.scoreNames[index] = Screen.format(Screen.getText(128), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
                case 1:
                    if (this.game.getCounter(16) == 0) {
                        this.formatArgs[0] = "5000";
                        this.scoreNames[index] = Screen.format(Screen.getText(130), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
                case 2:
                    if (this.game.getCounter(17) == 0) {
                        this.formatArgs[0] = "10000";
                        this.scoreNames[index] = Screen.format(Screen.getText(132), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
                case 3:
                    if (this.game.getCounter(18) == 0) {
                        this.formatArgs[0] = "20000";
                        this.scoreNames[index] = Screen.format(Screen.getText(134), this.formatArgs);
                        break;
                    } else {
                        break;
                    }
            }
        }
    }

    /**
     * Restarts the 1500-unit flash timer that tick states 11 and 12 use.
     */
    public void startTransition() {
        this.blinkTicks = 0;
    }

    /**
     * True only when all four edge-centre tiles, (4, 0), (4, 8), (0, 4) and (8, 4), are placed,
     * active and open off the board, as last found by countOpenSides.
     */
    public boolean hasTutorialNotice() {
        if (this.leftOpen && this.rightOpen && this.topOpen && this.bottomOpen) {
            return true;
        }
        return false;
    }

    public boolean isPhaseComplete() {
        return this.roundFinished;
    }

    /**
     * roundFinished decides whether state 18 records the score and weight of the piece it places.
     */
    public void setCompleted(boolean finished) {
        this.roundFinished = finished;
    }

    public void selectSubMode(int slot) {
        this.pieceType = slot;
    }

    public void setScore(int slot) {
        this.pieceScore = slot;
    }

    public void setGrade(int slot) {
        this.pieceWeight = slot;
    }

    /**
     * Overrides the capacity result that checkCapacity sets.
     */
    public void setCheatApplied(boolean overCapacity) {
        this.overCapacity = overCapacity;
    }

    /**
     * Sum of the second caption panel's absolute pivot y and its bounds height; drawSecondCaption
     * paints that panel at y 0.
     */
    public int computeSpread() {
        return Math.abs(this.secondCaptionPanel.getPivotY()) + this.secondCaptionPanel.getBoundsHeight();
    }

    /**
     * Right edge of the front queue slot: slotX[0] plus the highlight sprite's width. Needs load
     * step 23.
     */
    public int getSideWidth() {
        return this.slotX[0] + this.highlightSprite.getBoundsWidth();
    }

    /**
     * Fills the three-entry tileQueue with slot picks from 0..14. Each of the five groups
     * is rolled independently, so several groups can be enabled in one row. tileQueue needs at
     * least 3 entries, groupEnabled at least 5 and tileCandidates at least 15.
     */
    private void shuffleSlots() {
        for (int row = 0; row < 3; row++) {
            // each of the five slot groups is enabled with its own chance, then an enabled slot is picked
            for (int col = 0; col < 5; col++) {
                // Chances are per cent. Group 4 (tile 14) is enabled at 100, so as long as
                // randomRange stays within 1 to 100 at least one candidate exists and the pick
                // loop below ends.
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
                if (MathUtil.randomRange(1, 100) <= chance) {
                    this.groupEnabled[col] = 1;
                } else {
                    this.groupEnabled[col] = 0;
                }
            }
            // Candidates are rebuilt from nothing for every row, so each queue entry gets its own
            // roll.
            for (int col = 0; col < this.tileCandidates.length; col++) {
                this.tileCandidates[col] = 0;
            }
            // Group to tile mapping: group 0 gives tiles 0 to 3, group 1 tiles 4 and 5, group 2
            // tiles 6 to 9, group 3 tiles 10 to 13 and group 4 tile 14.
            for (int col = 0; col < 5; col++) {
                switch (col) {
                    case 0:
                        if (this.groupEnabled[col] != 1) {
                            break;
                        } else {
                            this.tileCandidates[0] = 1;
                            this.tileCandidates[1] = 1;
                            this.tileCandidates[2] = 1;
                            this.tileCandidates[3] = 1;
                            break;
                        }
                    case 1:
                        if (this.groupEnabled[col] != 1) {
                            break;
                        } else {
                            this.tileCandidates[4] = 1;
                            this.tileCandidates[5] = 1;
                            break;
                        }
                    case 2:
                        if (this.groupEnabled[col] != 1) {
                            break;
                        } else {
                            this.tileCandidates[6] = 1;
                            this.tileCandidates[7] = 1;
                            this.tileCandidates[8] = 1;
                            this.tileCandidates[9] = 1;
                            break;
                        }
                    case 3:
                        if (this.groupEnabled[col] != 1) {
                            break;
                        } else {
                            this.tileCandidates[10] = 1;
                            this.tileCandidates[11] = 1;
                            this.tileCandidates[12] = 1;
                            this.tileCandidates[13] = 1;
                            break;
                        }
                    case 4:
                        if (this.groupEnabled[col] != 1) {
                            break;
                        } else {
                            this.tileCandidates[14] = 1;
                            break;
                        }
                }
            }
            // Draws from 0 to 14 until an enabled tile turns up, so each enabled tile has the same
            // chance per draw. Example: with only groups 1 and 4 enabled the candidates are 4, 5
            // and 14.
            int pick;
            do {
                pick = MathUtil.randomRange(0, 14);
            } while (this.tileCandidates[pick] == 0);
            this.tileQueue[row] = pick;
        }
    }

    /**
     * Moves tileQueue forward by one and rolls only the last entry. It runs when
     * forced or when frontTileUsed is set, and does nothing otherwise.
     */
    public void reshuffle(boolean force) {
        if (force || this.frontTileUsed) {
            // The flag is cleared even on a forced call, so a used front tile is consumed by any
            // reshuffle.
            this.frontTileUsed = false;
            // shift the queue and roll a new last entry
            this.tileQueue[0] = this.tileQueue[1];
            this.tileQueue[1] = this.tileQueue[2];
            // Same group roll and candidate build as shuffleSlots, used only for the new last
            // entry.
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
                if (MathUtil.randomRange(1, 100) <= chance) {
                    this.groupEnabled[col] = 1;
                } else {
                    this.groupEnabled[col] = 0;
                }
            }
            for (int col = 0; col < this.tileCandidates.length; col++) {
                this.tileCandidates[col] = 0;
            }
            for (int col = 0; col < 5; col++) {
                switch (col) {
                    case 0:
                        if (this.groupEnabled[col] != 1) {
                            break;
                        } else {
                            this.tileCandidates[0] = 1;
                            this.tileCandidates[1] = 1;
                            this.tileCandidates[2] = 1;
                            this.tileCandidates[3] = 1;
                            break;
                        }
                    case 1:
                        if (this.groupEnabled[col] != 1) {
                            break;
                        } else {
                            this.tileCandidates[4] = 1;
                            this.tileCandidates[5] = 1;
                            break;
                        }
                    case 2:
                        if (this.groupEnabled[col] != 1) {
                            break;
                        } else {
                            this.tileCandidates[6] = 1;
                            this.tileCandidates[7] = 1;
                            this.tileCandidates[8] = 1;
                            this.tileCandidates[9] = 1;
                            break;
                        }
                    case 3:
                        if (this.groupEnabled[col] != 1) {
                            break;
                        } else {
                            this.tileCandidates[10] = 1;
                            this.tileCandidates[11] = 1;
                            this.tileCandidates[12] = 1;
                            this.tileCandidates[13] = 1;
                            break;
                        }
                    case 4:
                        if (this.groupEnabled[col] != 1) {
                            break;
                        } else {
                            this.tileCandidates[14] = 1;
                            break;
                        }
                }
            }
            int pick;
            do {
                pick = MathUtil.randomRange(0, 14);
            } while (this.tileCandidates[pick] == 0);
            // The new pick goes to the last entry; entries 0 and 1 were copied from 1 and 2 above,
            // so the old front tile is dropped.
            this.tileQueue[2] = pick;
        }
    }

    /**
     * Reports and clears pendingFlag in one call, so a set flag is seen once.
     */
    public boolean consumePending() {
        if (this.pendingFlag) {
            this.pendingFlag = false;
            return true;
        }
        return false;
    }

    /**
     * Starts the state 17 box sequence at the first box, and makes showHint draw only as many
     * boxes as have played.
     */
    public void startBonusRound() {
        this.queueIndex = 1;
        this.limited = true;
    }

    /**
     * Makes three separate copies of boxSprite so each hint box animates on its own; tick calls
     * this on the first tick after load step 25 sets needUpdate.
     */
    public void createBoxes() {
        this.boxes = new FrameAnimator[3];
        for (int index = 0; index < this.boxes.length; index++) {
            this.boxes[index] = new FrameAnimator();
            this.boxSprite.copyTo(this.boxes[index]);
        }
    }

    /**
     * Entry of the removal state 21: the hint panel of the tile being removed is no longer shown.
     */
    public void resetBoard() {
        this.layoutReady = false;
    }

    /**
     * Works out the on-screen cursor position for the cell at cursorPos. When isSpecialState is
     * false it only clears layoutReady and leaves hintPanelX and hintPanelY unchanged.
     */
    public void startRound() {
        if (!isSpecialState()) {
            this.layoutReady = false;
        } else {
            // value is the id in the current corner of the cursor cell, between 12 and 20 in this
            // branch because isSpecialState holds.
            int value = getCurrentCellValue();
            // The corner is clamped to 0 to 8 before it picks a slot region, regions 2 to 10 of
            // the board sprite.
            int quadrant = quadrantIndex();
            if (quadrant < 0) {
                quadrant = 0;
            }
            if (quadrant > 8) {
                quadrant = 8;
            }
            // The panel position is the board origin plus the slot offset; this works on screen
            // coordinates of the cursor cell itself, since the view is centred on it.
            int x = (Screen.getWidth() - this.boardSprites[0].getBoundsWidth()) >> 1;
            int y = this.boardTop;
            int panelX = x + this.boardSprites[0].getRegion(quadrant + 2).getX();
            int panelY = y + this.boardSprites[0].getRegion(quadrant + 2).getY();
            // Timers 0 and 1 share the bullet sprites, where pieces 14, 17 and 20 have none. Any
            // other timer value adds no sprite offset. The value - 12 index requires the cell value
            // to be at least 12 and to stay within the sprite arrays.
            switch (this.cells[this.cursorPos[0]][this.cursorPos[1]].timer) {
                case 0:
                case 1:
                    if (this.bulletSprites[value - 12] != null) {
                        panelX += this.bulletSprites[value - 12].getRegion(0).getX();
                        panelY += this.bulletSprites[value - 12].getRegion(0).getY();
                    }
                    break;
                case 2:
                    panelX += this.cellSpritesB[value - 12].getRegion(0).getX();
                    panelY += this.cellSpritesB[value - 12].getRegion(0).getY();
                    break;
                case 3:
                    panelX += this.cellSpritesC[value - 12].getRegion(0).getX();
                    panelY += this.cellSpritesC[value - 12].getRegion(0).getY();
                    break;
            }
            this.hintPanelX = panelX;
            this.hintPanelY = panelY;
            this.layoutReady = true;
            // updateHintText reads the corner's value, so the text is rebuilt each time the panel
            // moves.
            updateHintText();
        }
    }

    static {
        // Each table maps a tile, piece or object number to a sprite id. loadSprites passes every
        // entry, -1 included, to SpriteFactory.create, and the draw code checks bulletSprites, the
        // object banks, tileSprites and buttons for null before use.
        emptyFour = new int[4];
        emptyFour[0] = -1;
        emptyFour[1] = -1;
        emptyFour[2] = -1;
        emptyFour[3] = -1;
        buttonSpriteIds = new int[15];
        buttonSpriteIds[0] = -1;
        buttonSpriteIds[1] = -1;
        buttonSpriteIds[2] = -1;
        buttonSpriteIds[3] = -1;
        buttonSpriteIds[4] = -1;
        buttonSpriteIds[5] = -1;
        buttonSpriteIds[6] = -1;
        buttonSpriteIds[7] = -1;
        buttonSpriteIds[8] = -1;
        buttonSpriteIds[9] = -1;
        buttonSpriteIds[10] = -1;
        buttonSpriteIds[11] = -1;
        buttonSpriteIds[12] = -1;
        buttonSpriteIds[13] = -1;
        buttonSpriteIds[14] = 65639;
        EMPTY_INTS = new int[0];
        mapShort = new int[8];
        mapShort[0] = -1;
        mapShort[1] = -1;
        mapShort[2] = -1;
        mapShort[3] = -1;
        mapShort[4] = -1;
        mapShort[5] = -1;
        mapShort[6] = -1;
        mapShort[7] = -1;
        // Entries 0 to 14 are the front bank drawn for slot 0, entries 15 to 29 the bank drawn for
        // slots 1 and 2, both indexed by tile id.
        tileSpriteIds = new int[30];
        tileSpriteIds[0] = 65610;
        tileSpriteIds[1] = 65609;
        tileSpriteIds[2] = 65608;
        tileSpriteIds[3] = 65611;
        tileSpriteIds[4] = 65595;
        tileSpriteIds[5] = 65583;
        tileSpriteIds[6] = 65594;
        tileSpriteIds[7] = 65586;
        tileSpriteIds[8] = 65596;
        tileSpriteIds[9] = 65580;
        tileSpriteIds[10] = 65585;
        tileSpriteIds[11] = 65601;
        tileSpriteIds[12] = 65592;
        tileSpriteIds[13] = 65579;
        tileSpriteIds[14] = 65591;
        tileSpriteIds[15] = 65793;
        tileSpriteIds[16] = 65802;
        tileSpriteIds[17] = 65798;
        tileSpriteIds[18] = 65797;
        tileSpriteIds[19] = 65795;
        tileSpriteIds[20] = 65799;
        tileSpriteIds[21] = 65807;
        tileSpriteIds[22] = 65806;
        tileSpriteIds[23] = 65794;
        tileSpriteIds[24] = 65804;
        tileSpriteIds[25] = 65801;
        tileSpriteIds[26] = 65803;
        tileSpriteIds[27] = 65805;
        tileSpriteIds[28] = 65796;
        tileSpriteIds[29] = 65800;
        // Index is the cell kind drawn by drawFrame; entry 0 also carries the projection and slot
        // regions.
        boardSpriteIds = new int[6];
        boardSpriteIds[0] = 65619;
        boardSpriteIds[1] = 65612;
        boardSpriteIds[2] = 65920;
        boardSpriteIds[3] = 65650;
        boardSpriteIds[4] = 65641;
        boardSpriteIds[5] = 65757;
        // Sixteen entries so that tile id 15, the centre tile, has its own picture.
        bandSpriteIds = new int[16];
        bandSpriteIds[0] = 65588;
        bandSpriteIds[1] = 65590;
        bandSpriteIds[2] = 65589;
        bandSpriteIds[3] = 65599;
        bandSpriteIds[4] = 65604;
        bandSpriteIds[5] = 65607;
        bandSpriteIds[6] = 65606;
        bandSpriteIds[7] = 65587;
        bandSpriteIds[8] = 65597;
        bandSpriteIds[9] = 65603;
        bandSpriteIds[10] = 65582;
        bandSpriteIds[11] = 65605;
        bandSpriteIds[12] = 65584;
        bandSpriteIds[13] = 65581;
        bandSpriteIds[14] = 65600;
        bandSpriteIds[15] = 65944;
        optionSpriteIds = new int[16];
        optionSpriteIds[0] = 65721;
        optionSpriteIds[1] = 65719;
        optionSpriteIds[2] = 65737;
        optionSpriteIds[3] = 65725;
        optionSpriteIds[4] = 65723;
        optionSpriteIds[5] = 65735;
        optionSpriteIds[6] = 65731;
        optionSpriteIds[7] = 65733;
        optionSpriteIds[8] = 65736;
        optionSpriteIds[9] = 65720;
        optionSpriteIds[10] = 65722;
        optionSpriteIds[11] = 65724;
        optionSpriteIds[12] = 65728;
        optionSpriteIds[13] = 65727;
        optionSpriteIds[14] = 65730;
        optionSpriteIds[15] = -1;
        helpSpriteIds = new int[16];
        helpSpriteIds[0] = 65749;
        helpSpriteIds[1] = 65751;
        helpSpriteIds[2] = 65748;
        helpSpriteIds[3] = 65738;
        helpSpriteIds[4] = 65745;
        helpSpriteIds[5] = 65750;
        helpSpriteIds[6] = 65741;
        helpSpriteIds[7] = 65742;
        helpSpriteIds[8] = 65740;
        helpSpriteIds[9] = 65747;
        helpSpriteIds[10] = 65743;
        helpSpriteIds[11] = 65739;
        helpSpriteIds[12] = 65746;
        helpSpriteIds[13] = 65744;
        helpSpriteIds[14] = 65753;
        helpSpriteIds[15] = -1;
        noneIds = new int[16];
        noneIds[0] = -1;
        noneIds[1] = -1;
        noneIds[2] = -1;
        noneIds[3] = -1;
        noneIds[4] = -1;
        noneIds[5] = -1;
        noneIds[6] = -1;
        noneIds[7] = -1;
        noneIds[8] = -1;
        noneIds[9] = -1;
        noneIds[10] = -1;
        noneIds[11] = -1;
        noneIds[12] = -1;
        noneIds[13] = -1;
        noneIds[14] = -1;
        noneIds[15] = -1;
        blankIds = new int[16];
        blankIds[0] = -1;
        blankIds[1] = -1;
        blankIds[2] = -1;
        blankIds[3] = -1;
        blankIds[4] = -1;
        blankIds[5] = -1;
        blankIds[6] = -1;
        blankIds[7] = -1;
        blankIds[8] = -1;
        blankIds[9] = -1;
        blankIds[10] = -1;
        blankIds[11] = -1;
        blankIds[12] = -1;
        blankIds[13] = -1;
        blankIds[14] = -1;
        blankIds[15] = -1;
        spareIds = new int[16];
        spareIds[0] = -1;
        spareIds[1] = -1;
        spareIds[2] = -1;
        spareIds[3] = -1;
        spareIds[4] = -1;
        spareIds[5] = -1;
        spareIds[6] = -1;
        spareIds[7] = -1;
        spareIds[8] = -1;
        spareIds[9] = -1;
        spareIds[10] = -1;
        spareIds[11] = -1;
        spareIds[12] = -1;
        spareIds[13] = -1;
        spareIds[14] = -1;
        spareIds[15] = -1;
        reservedIds = new int[16];
        reservedIds[0] = -1;
        reservedIds[1] = -1;
        reservedIds[2] = -1;
        reservedIds[3] = -1;
        reservedIds[4] = -1;
        reservedIds[5] = -1;
        reservedIds[6] = -1;
        reservedIds[7] = -1;
        reservedIds[8] = -1;
        reservedIds[9] = -1;
        reservedIds[10] = -1;
        reservedIds[11] = -1;
        reservedIds[12] = -1;
        reservedIds[13] = -1;
        reservedIds[14] = -1;
        reservedIds[15] = -1;
        unsetIds = new int[16];
        unsetIds[0] = -1;
        unsetIds[1] = -1;
        unsetIds[2] = -1;
        unsetIds[3] = -1;
        unsetIds[4] = -1;
        unsetIds[5] = -1;
        unsetIds[6] = -1;
        unsetIds[7] = -1;
        unsetIds[8] = -1;
        unsetIds[9] = -1;
        unsetIds[10] = -1;
        unsetIds[11] = -1;
        unsetIds[12] = -1;
        unsetIds[13] = -1;
        unsetIds[14] = -1;
        unsetIds[15] = -1;
        vacantIds = new int[16];
        vacantIds[0] = -1;
        vacantIds[1] = -1;
        vacantIds[2] = -1;
        vacantIds[3] = -1;
        vacantIds[4] = -1;
        vacantIds[5] = -1;
        vacantIds[6] = -1;
        vacantIds[7] = -1;
        vacantIds[8] = -1;
        vacantIds[9] = -1;
        vacantIds[10] = -1;
        vacantIds[11] = -1;
        vacantIds[12] = -1;
        vacantIds[13] = -1;
        vacantIds[14] = -1;
        vacantIds[15] = -1;
        // Four arrows in the order used by drawArrows: smaller y, larger y, smaller x, larger x.
        arrowSpriteIds = new int[4];
        arrowSpriteIds[0] = 65726;
        arrowSpriteIds[1] = 65729;
        arrowSpriteIds[2] = 65734;
        arrowSpriteIds[3] = 65732;
        // Indexed by object id 0 to 11 in drawTileObject.
        cellSpriteIds = new int[12];
        cellSpriteIds[0] = 65602;
        cellSpriteIds[1] = 65624;
        cellSpriteIds[2] = -1;
        cellSpriteIds[3] = -1;
        cellSpriteIds[4] = 65646;
        cellSpriteIds[5] = 65649;
        cellSpriteIds[6] = 65632;
        cellSpriteIds[7] = 65635;
        cellSpriteIds[8] = 65625;
        cellSpriteIds[9] = 65636;
        cellSpriteIds[10] = 65644;
        cellSpriteIds[11] = 65642;
        // Indexed by piece id minus 12, so entry 0 is piece 12 and entry 8 is piece 20.
        bulletSpriteIds = new int[9];
        bulletSpriteIds[0] = 65762;
        bulletSpriteIds[1] = 65765;
        bulletSpriteIds[2] = -1;
        bulletSpriteIds[3] = 65767;
        bulletSpriteIds[4] = 65764;
        bulletSpriteIds[5] = -1;
        bulletSpriteIds[6] = 65763;
        bulletSpriteIds[7] = 65766;
        bulletSpriteIds[8] = -1;
        cellSpriteIdsB = new int[9];
        cellSpriteIdsB[0] = 65630;
        cellSpriteIdsB[1] = 65618;
        cellSpriteIdsB[2] = 65621;
        cellSpriteIdsB[3] = 65623;
        cellSpriteIdsB[4] = 65616;
        cellSpriteIdsB[5] = 65634;
        cellSpriteIdsB[6] = 65638;
        cellSpriteIdsB[7] = 65640;
        cellSpriteIdsB[8] = 65626;
        cellSpriteIdsC = new int[9];
        cellSpriteIdsC[0] = 65775;
        cellSpriteIdsC[1] = 65769;
        cellSpriteIdsC[2] = 65770;
        cellSpriteIdsC[3] = 65774;
        cellSpriteIdsC[4] = 65768;
        cellSpriteIdsC[5] = 65773;
        cellSpriteIdsC[6] = 65776;
        cellSpriteIdsC[7] = 65772;
        cellSpriteIdsC[8] = 65771;
        blankCellIds = new int[9];
        blankCellIds[0] = -1;
        blankCellIds[1] = -1;
        blankCellIds[2] = -1;
        blankCellIds[3] = -1;
        blankCellIds[4] = -1;
        blankCellIds[5] = -1;
        blankCellIds[6] = -1;
        blankCellIds[7] = -1;
        blankCellIds[8] = -1;
        emptyCellIds = new int[9];
        emptyCellIds[0] = -1;
        emptyCellIds[1] = -1;
        emptyCellIds[2] = -1;
        emptyCellIds[3] = -1;
        emptyCellIds[4] = -1;
        emptyCellIds[5] = -1;
        emptyCellIds[6] = -1;
        emptyCellIds[7] = -1;
        emptyCellIds[8] = -1;
        unusedCellIds = new int[9];
        unusedCellIds[0] = -1;
        unusedCellIds[1] = -1;
        unusedCellIds[2] = -1;
        unusedCellIds[3] = -1;
        unusedCellIds[4] = -1;
        unusedCellIds[5] = -1;
        unusedCellIds[6] = -1;
        unusedCellIds[7] = -1;
        unusedCellIds[8] = -1;
        specialCellIds = new int[9];
        specialCellIds[0] = 65808;
        specialCellIds[1] = -1;
        specialCellIds[2] = 65809;
        specialCellIds[3] = -1;
        specialCellIds[4] = -1;
        specialCellIds[5] = -1;
        specialCellIds[6] = -1;
        specialCellIds[7] = -1;
        specialCellIds[8] = -1;
        spareCellIds = new int[9];
        spareCellIds[0] = -1;
        spareCellIds[1] = -1;
        spareCellIds[2] = -1;
        spareCellIds[3] = -1;
        spareCellIds[4] = -1;
        spareCellIds[5] = -1;
        spareCellIds[6] = -1;
        spareCellIds[7] = -1;
        spareCellIds[8] = -1;
        reservedCellIds = new int[9];
        reservedCellIds[0] = -1;
        reservedCellIds[1] = -1;
        reservedCellIds[2] = -1;
        reservedCellIds[3] = -1;
        reservedCellIds[4] = -1;
        reservedCellIds[5] = -1;
        reservedCellIds[6] = -1;
        reservedCellIds[7] = -1;
        reservedCellIds[8] = -1;
        vacantCellIds = new int[9];
        vacantCellIds[0] = -1;
        vacantCellIds[1] = -1;
        vacantCellIds[2] = -1;
        vacantCellIds[3] = -1;
        vacantCellIds[4] = -1;
        vacantCellIds[5] = -1;
        vacantCellIds[6] = -1;
        vacantCellIds[7] = -1;
        vacantCellIds[8] = -1;
        // Object banks indexed by id minus 21, so id 23 uses entry 2.
        difficultySpriteIds = new int[7];
        difficultySpriteIds[0] = -1;
        difficultySpriteIds[1] = -1;
        difficultySpriteIds[2] = 65646;
        difficultySpriteIds[3] = -1;
        difficultySpriteIds[4] = -1;
        difficultySpriteIds[5] = -1;
        difficultySpriteIds[6] = -1;
        difficultyIconSpriteIds = new int[7];
        difficultyIconSpriteIds[0] = -1;
        difficultyIconSpriteIds[1] = -1;
        difficultyIconSpriteIds[2] = 65649;
        difficultyIconSpriteIds[3] = -1;
        difficultyIconSpriteIds[4] = -1;
        difficultyIconSpriteIds[5] = -1;
        difficultyIconSpriteIds[6] = -1;
        bestSpriteIds = new int[7];
        bestSpriteIds[0] = -1;
        bestSpriteIds[1] = -1;
        bestSpriteIds[2] = 65632;
        bestSpriteIds[3] = -1;
        bestSpriteIds[4] = -1;
        bestSpriteIds[5] = -1;
        bestSpriteIds[6] = -1;
        blankRowIds = new int[7];
        blankRowIds[0] = -1;
        blankRowIds[1] = -1;
        blankRowIds[2] = -1;
        blankRowIds[3] = -1;
        blankRowIds[4] = -1;
        blankRowIds[5] = -1;
        blankRowIds[6] = -1;
        emptyRowIds = new int[7];
        emptyRowIds[0] = -1;
        emptyRowIds[1] = -1;
        emptyRowIds[2] = -1;
        emptyRowIds[3] = -1;
        emptyRowIds[4] = -1;
        emptyRowIds[5] = -1;
        emptyRowIds[6] = -1;
        unusedRowIds = new int[7];
        unusedRowIds[0] = -1;
        unusedRowIds[1] = -1;
        unusedRowIds[2] = -1;
        unusedRowIds[3] = -1;
        unusedRowIds[4] = -1;
        unusedRowIds[5] = -1;
        unusedRowIds[6] = -1;
        dialogSpriteIds = new int[1];
        dialogSpriteIds[0] = 65752;
        // drawSlots uses entry 0 in mode 0, entry 3 in mode 3 and entry 4 in mode 4.
        menuSpriteIds = new int[5];
        menuSpriteIds[0] = 65811;
        menuSpriteIds[1] = -1;
        menuSpriteIds[2] = -1;
        menuSpriteIds[3] = 65818;
        menuSpriteIds[4] = 65820;
        // Values in slots index this table; entries 12 to 15 are the side markers drawn by
        // drawFooter, and entry 6 sets the slot size.
        footerSpriteIds = new int[16];
        footerSpriteIds[0] = 65787;
        footerSpriteIds[1] = 65683;
        footerSpriteIds[2] = 65785;
        footerSpriteIds[3] = 65783;
        footerSpriteIds[4] = 65791;
        footerSpriteIds[5] = 65789;
        footerSpriteIds[6] = 65792;
        footerSpriteIds[7] = 65786;
        footerSpriteIds[8] = 65788;
        footerSpriteIds[9] = 65780;
        footerSpriteIds[10] = 65779;
        footerSpriteIds[11] = 65790;
        footerSpriteIds[12] = 65684;
        footerSpriteIds[13] = 65682;
        footerSpriteIds[14] = 65717;
        footerSpriteIds[15] = 65718;
    }

    private String caption;
    private int mode;
    private boolean initialized;
    private int boardMargin;
    private int selectedIndex;
    private int[] values;
    private String[] menuItems;
    private String[] menuDescriptions;
    private int menuCount;
    /**
     * When set, applyCellType raises gainNotified on each tier gain.
     */
    private boolean notifyOnGain;
    private int posX;
    private int posY;
    private int areaWidth;
    private int areaHeight;
    private int scrollLimit;
    private String infoText;
    private int tick;
    private int rowSpacing;
    private int waitFrames;
    /**
     * Divisor used for the tier 1 gauge instead of tier1Max while boostActive is set.
     */
    private int boostedTotal;
    /**
     * Cleared by applyCellType once tier1Max is back at 3 and by applyResults on a full reset.
     */
    private boolean boostActive;
    private FrameAnimator[] effectSprites;
    private int effectCount;
    private FrameAnimator stripSprite;
    private FrameAnimator overlaySprite;
    /**
     * Horizontal step for drawRepeat; zero or less draws nothing.
     */
    private int stripSpacing;
    private boolean refreshPending;
    /**
     * hasFollowUp calls left before the queue animation reports finished.
     */
    private int phaseCounter;
    /**
     * Time into the slot lift of drawMode 2; updateProgress turns it into progressValue.
     */
    private int progressTicks;
    private int progressValue;
    /**
     * Largest lift in pixels, the vertical distance between the slot layout sprite's first two
     * points.
     */
    private int progressMax;
    private int progressDuration;
    /**
     * Five footer entries, each an index into footerSprites. Entry 2 is the centre; entries 1 and
     * 3 are what sides 3 and 4 select.
     */
    private int[] slots;
    /**
     * Centre entry after the last rotation. Its value picks the footer text and the corner rule
     * used by confirmChoice, openSides and updateHint.
     */
    private int centerSlot;
    private int barMax;
    /**
     * 0 when no side is held, 3 or 4 while one is; the footer row slides toward the held side by
     * barValue.
     */
    private int selectedSide;
    /**
     * Time a side has been held; state 14 or 15 applies the selection once it passes duration.
     */
    private int barTicks;
    private int barValue;
    /**
     * Enables the move hint; set by advanceRound or resumePlay and cleared when a slot layout is
     * rebuilt.
     */
    private boolean completed;
    /**
     * When set, applySelection selects the same side again right after rotating, so the row keeps
     * turning without a new input.
     */
    private boolean carryOver;
    /**
     * Side markers held down; drawFooter draws the pressed marker sprites and tick advances them
     * while set.
     */
    private boolean leftChosen;
    private boolean rightChosen;
    /**
     * applyResults restores these maxima to 3, 2 and 1 once every tier is full.
     */
    private int tier1Max;
    private int tier2Max;
    private int tier3Max;
    /**
     * Tier count and maximum captured by prepareFinal; with hasSnapshot set the gauge starts from
     * their ratio.
     */
    private int activeMax;
    private int tier1Count;
    private int tier2Count;
    private int tier3Count;
    private int activeCount;
    private boolean tier1Active;
    private boolean tier2Active;
    private boolean tier3Active;
    /**
     * Set by applyCellType on a tier gain when notifyOnGain is on; drawOverlay then draws one unit
     * less than the count.
     */
    private boolean gainNotified;
    public boolean hasSnapshot;
    /**
     * Full fill width in pixels, the width of barFill, set at load step 22.
     */
    private int gaugeLength;
    /**
     * Band position from 0 (closed) to zoomSteps (open); moveBand scales the gauge positions by
     * it.
     */
    private int zoomStep;
    private int zoomSteps;
    private FrameAnimator zoomSprite;
    /**
     * Fill width shown during states 27 and 28; stepGauge moves it toward gaugeTarget.
     */
    private int gaugeValue;
    private int gaugeTarget;
    private int gaugeTicks;
    private boolean gaugeDecreasing;
    public boolean closing;

    // Draws the panel with up to three boxes, filled for the current cell's count.
    private void showHint(Graphics graphics, int keyCode) {
        // keyCode is the game state that paintBoard passes in, so the panel shows in states 13, 16
        // and 17, and in 27 only when not exiting; && binds tighter than ||, so the exiting test
        // applies to 27 alone.
        if (layoutReady && (keyCode == 13 || keyCode == 16 || keyCode == 17 || keyCode == 27 && !game.exiting)) {
            int quadrant = quadrantIndex();
            int x = this.hintPanelX;
            int y = this.hintPanelY;
            hintPanelSprite.paint(graphics, x, y);
            // filled is the weight stored for the current corner. Example: weight 2 paints the
            // first two boxes filled and the third empty.
            int filled = cells[cursorPos[0]][cursorPos[1]].weights[quadrant];
            FrameAnimator box = null;
            // Never more than three boxes. With limited set, also no more than queueIndex;
            // for example, queueIndex 2 shows two boxes.
            for (int index = 1; index <= 3 && (!limited || index <= queueIndex); index++) {
                if (index == 1) {
                    box = boxes[0];
                    x = this.hintPanelX + hintPanelSprite.getRegion(2).getX();
                } else if (index == 2) {
                    box = boxes[1];
                    x = this.hintPanelX + hintPanelSprite.getRegion(3).getX();
                } else if (index == 3) {
                    box = boxes[2];
                    x = this.hintPanelX + hintPanelSprite.getRegion(4).getX();
                }
                if (index <= filled) {
                    box.paint(graphics, x, y);
                } else {
                    emptyBoxSprite.paint(graphics, x, y);
                }
            }
            int arrowX = this.hintPanelX + hintPanelSprite.getRegion(0).getX();
            // Boxes are painted at hintPanelY without a region offset, so the arrow's y is taken
            // relative to region 3's y.
            int arrowY = this.hintPanelY + (hintPanelSprite.getRegion(0).getY() - hintPanelSprite.getRegion(3).getY());
            hintArrowSprite.paint(graphics, arrowX, arrowY);
            int textX = this.hintPanelX + hintPanelSprite.getRegion(1).getX();
            // The text is centred vertically in region 1, measured relative to region 3 like the
            // arrow above, using half the caption font's line height.
            int textY = this.hintPanelY + (hintPanelSprite.getRegion(1).getY() - hintPanelSprite.getRegion(3).getY()) + (hintPanelSprite.getRegion(1).getHeight() >> 1) - (captionLabel.getLineHeight() >> 1);
            // Drawn with DCDistrict.highlightLabel, while the vertical centring above uses
            // captionLabel's line height.
            DCDistrict.highlightLabel.drawText(graphics, hintValueText, textX, textY, 20);
        }
    }

    /**
     * True when the current corner of the cursor cell holds a piece, id 12 to 20.
     */
    public boolean isSpecialState() {
        int value = getCurrentCellValue();
        if (value >= 12 && value <= 20) {
            return true;
        }
        return false;
    }

    public int getFollowUp() {
        return drawMode;
    }

    /**
     * Phase 0 arms one hasFollowUp call and phase 2 arms three. Other phases keep whatever
     * counter is left.
     */
    public void setFollowUp(int phase) {
        switch (phase) {
            case 0:
                phaseCounter = 1;
                // Restarts the menu sprite that drawSlots shows in this mode, so its animation
                // plays from the start.
                menuSprites[0].setState(0, 1, false);
                break;
            case 2:
                phaseCounter = 3;
                progressTicks = 0;
                progressValue = 0;
                menuSprites[3].setState(0, 1, false);
                menuSprites[4].setState(0, 1, false);
                break;
            default:
                break;
        }
        this.drawMode = phase;
    }

    // Returns true once the phase counter runs out, otherwise moves to the next phase.
    public boolean hasFollowUp() {
        phaseCounter--;
        if (phaseCounter == 0) {
            return true;
        }
        // drawMode advances by one per remaining step. Phase 2 with a counter of 3 shows modes 2,
        // 3 and 4, and the third call returns true with drawMode left at 4; phase 0 returns true
        // on its first call.
        drawMode++;
        return false;
    }

    /**
     * Linear lift: progressMax times elapsed over progressDuration. Example: 250 of 500 with
     * progressMax 40 gives 20; past the end it is capped at progressMax.
     */
    private void updateProgress() {
        progressValue = progressMax * progressTicks / progressDuration;
        if (progressValue > progressMax) {
            progressValue = progressMax;
        }
    }

    public boolean hasMoveHint() {
        return completed;
    }

    /**
     * Sets completed only when a slot holds 11 and hasRareTile is true. It never clears it; only
     * showFirstHint and showSecondHint do.
     */
    public void advanceRound() {
        if (tier1Active) {
            // hasRareTile depends only on the cursor cell, so any slot holding 11 sets completed
            // when the cell has a piece.
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == 11 && hasRareTile()) {
                    completed = true;
                }
            }
        }
    }

    /**
     * Enables the move hint without the rare-piece check advanceRound makes.
     */
    public void resumePlay() {
        completed = true;
    }

    public int getMoveMode() {
        return selectedSide;
    }

    public int getCenterType() {
        return centerSlot;
    }

    /**
     * Used with the first footer layout (state 14). Side 3 reads slots[1] and side 4 slots[3]; a
     * value of 11 there sets carryOver so applySelection selects the side again after rotating.
     */
    public void setMoveModeA(int selectedSide) {
        this.selectedSide = selectedSide;
        if (selectedSide == 3) {
            leftChosen = true;
        } else if (selectedSide == 4) {
            rightChosen = true;
        }
        if (selectedSide == 3 || selectedSide == 4) {
            if (selectedSide == 4 && slots[3] == 11) {
                carryOver = true;
            } else if (selectedSide == 3 && slots[1] == 11) {
                carryOver = true;
            } else {
                carryOver = false;
            }
            // While a side is held the centre value 7 is shown as 2 and 8 as 3; rotateSlots
            // rebuilds slots[2] from centerSlot afterwards.
            switch (slots[2]) {
                case 7:
                    slots[2] = 2;
                    break;
                case 8:
                    slots[2] = 3;
                    break;
                default:
                    break;
            }
        }
        updateHint();
    }

    public void showFirstHint() {
        completed = false;
        barTicks = 0;
        barValue = 0;
        initSlots();
    }

    private void initSlots() {
        // Without a piece in the cursor cell, slots 0 and 3 hold 11 instead of 2; the centre
        // always starts at 5.
        if (hasRareTile()) {
            slots[0] = 2;
        } else {
            slots[0] = 11;
        }
        slots[1] = 3;
        slots[2] = 5;
        if (hasRareTile()) {
            slots[3] = 2;
        } else {
            slots[3] = 11;
        }
        slots[4] = 3;
        centerSlot = slots[2];
    }

    // Rebuilds the five slots around the current center slot.
    public void rotateSlots() {
        switch (centerSlot) {
            case 5:
                if (hasRareTile()) {
                    slots[0] = 2;
                } else {
                    slots[0] = 11;
                }
                slots[1] = 3;
                slots[2] = 5;
                if (hasRareTile()) {
                    slots[3] = 2;
                } else {
                    slots[3] = 11;
                }
                slots[4] = 3;
                break;
            case 7:
            // 7 and 11 share one layout; with a piece in the cursor cell the centre becomes 7,
            // otherwise 11.
            case 11:
                slots[0] = 3;
                slots[1] = 0;
                if (hasRareTile()) {
                    slots[2] = 7;
                } else {
                    slots[2] = 11;
                }
                slots[3] = 3;
                slots[4] = 0;
                break;
            case 8:
                slots[0] = 0;
                if (hasRareTile()) {
                    slots[1] = 2;
                } else {
                    slots[1] = 11;
                }
                slots[2] = 8;
                slots[3] = 0;
                if (hasRareTile()) {
                    slots[4] = 2;
                    break;
                }
                slots[4] = 11;
                break;
            default:
                break;
        }
        centerSlot = slots[2];
    }

    private void applySelection() {
        int chosen = 0;
        if (selectedSide == 4) {
            chosen = slots[3];
        } else if (selectedSide == 3) {
            chosen = slots[1];
        }
        // The selected entry becomes the new centre: 0 gives 5, 2 gives 7, 3 gives 8 and 11 gives
        // 11. Example: side 4 with slots[3] equal to 2 makes centerSlot 7.
        switch (chosen) {
            case 0:
                centerSlot = 5;
                break;
            case 2:
                centerSlot = 7;
                break;
            case 3:
                centerSlot = 8;
                break;
            case 11:
                centerSlot = 11;
                break;
            default:
                break;
        }
        // Rotation has to come before the setMoveModeA call below, because carryOver re-checks the
        // side against the new slots.
        rotateSlots();
        barTicks = 0;
        barValue = 0;
        if (carryOver) {
            setMoveModeA(selectedSide);
        } else {
            // Without carry-over the side is released and the hint redrawn, so the row stays until
            // the player holds a side again.
            selectedSide = 0;
            updateHint();
        }
        leftChosen = false;
        rightChosen = false;
        // Both side markers are restarted, so the next press shows their animation from the
        // beginning.
        footerSprites[14].setState(0, 1, false);
        footerSprites[15].setState(0, 1, false);
    }

    /**
     * Counterpart of setMoveModeA for the extended footer layout used in state 15.
     */
    public void setMoveModeB(int selectedSide) {
        this.selectedSide = selectedSide;
        if (selectedSide == 3) {
            leftChosen = true;
        } else if (selectedSide == 4) {
            rightChosen = true;
        }
        if (selectedSide == 3 || selectedSide == 4) {
            // Unlike setMoveModeA, either 10 or 11 in the chosen slot sets carryOver.
            if (selectedSide == 4 && (slots[3] == 10 || slots[3] == 11)) {
                carryOver = true;
            } else if (selectedSide == 3 && (slots[1] == 10 || slots[1] == 11)) {
                carryOver = true;
            } else {
                carryOver = false;
            }
            // While a side is held the centre values 6 to 9 are shown as 1 to 4.
            switch (slots[2]) {
                case 6:
                    slots[2] = 1;
                    break;
                case 7:
                    slots[2] = 2;
                    break;
                case 8:
                    slots[2] = 3;
                    break;
                case 9:
                    slots[2] = 4;
                    break;
                default:
                    break;
            }
        }
        updateHint();
    }

    /**
     * Resets the bar and builds the extended footer layout for state 15.
     */
    public void showSecondHint() {
        completed = false;
        barTicks = 0;
        barValue = 0;
        initSlotsExtended();
    }

    private void initSlotsExtended() {
        // hasPairedTile is false whenever tier 1 is active, so in tier 1 the extended layout
        // starts from centre 9.
        if (hasPairedTile()) {
            slots[0] = 3;
            slots[1] = 4;
            slots[2] = 6;
            if (hasRareTile()) {
                slots[3] = 2;
            } else {
                slots[3] = 11;
            }
            slots[4] = 3;
        } else {
            slots[0] = 2;
            slots[1] = 3;
            slots[2] = 9;
            if (hasPairedTile()) {
                slots[3] = 1;
            } else {
                slots[3] = 10;
            }
            if (hasRareTile()) {
                slots[4] = 2;
            } else {
                slots[4] = 11;
            }
        }
        centerSlot = slots[2];
    }

    private void rotateSlotsExtended() {
        // Centre values come in pairs, 6 or 10 and 7 or 11, plus 8 and 9; hasPairedTile and
        // hasRareTile choose which member of each pair appears.
        switch (centerSlot) {
            case 6:
            case 10:
                slots[0] = 3;
                slots[1] = 4;
                if (hasPairedTile()) {
                    slots[2] = 6;
                } else {
                    slots[2] = 10;
                }
                if (hasRareTile()) {
                    slots[3] = 2;
                } else {
                    slots[3] = 11;
                }
                slots[4] = 3;
                break;
            case 7:
            case 11:
                slots[0] = 4;
                if (hasPairedTile()) {
                    slots[1] = 1;
                } else {
                    slots[1] = 10;
                }
                if (hasRareTile()) {
                    slots[2] = 7;
                } else {
                    slots[2] = 11;
                }
                slots[3] = 3;
                slots[4] = 4;
                break;
            case 8:
                if (hasPairedTile()) {
                    slots[0] = 1;
                } else {
                    slots[0] = 10;
                }
                if (hasRareTile()) {
                    slots[1] = 2;
                } else {
                    slots[1] = 11;
                }
                slots[2] = 8;
                slots[3] = 4;
                if (hasPairedTile()) {
                    slots[4] = 1;
                    break;
                }
                slots[4] = 10;
                break;
            case 9:
                if (hasRareTile()) {
                    slots[0] = 2;
                } else {
                    slots[0] = 11;
                }
                slots[1] = 3;
                slots[2] = 9;
                if (hasPairedTile()) {
                    slots[3] = 1;
                } else {
                    slots[3] = 10;
                }
                if (hasRareTile()) {
                    slots[4] = 2;
                    break;
                }
                slots[4] = 11;
                break;
            default:
                break;
        }
        centerSlot = slots[2];
    }

    private void applySelectionExtended() {
        int chosen = 0;
        if (selectedSide == 4) {
            chosen = slots[3];
        } else if (selectedSide == 3) {
            chosen = slots[1];
        }
        // The selected entry becomes the new centre: 1 gives 6, 2 gives 7, 3 gives 8, 4 gives 9,
        // and 10 and 11 stay as they are.
        switch (chosen) {
            case 1:
                centerSlot = 6;
                break;
            case 2:
                centerSlot = 7;
                break;
            case 3:
                centerSlot = 8;
                break;
            case 4:
                centerSlot = 9;
                break;
            case 10:
                centerSlot = 10;
                break;
            case 11:
                centerSlot = 11;
                break;
            default:
                break;
        }
        rotateSlotsExtended();
        barTicks = 0;
        barValue = 0;
        if (carryOver) {
            setMoveModeB(selectedSide);
        } else {
            selectedSide = 0;
            updateHint();
        }
        leftChosen = false;
        rightChosen = false;
        footerSprites[14].setState(0, 1, false);
        footerSprites[15].setState(0, 1, false);
    }

    /**
     * The bar only fills while side 3 or 4 is selected. duration must not be zero; max 60,
     * duration 30 and ticks 15 give 30.
     */
    private void updateBar() {
        if (selectedSide == 3 || selectedSide == 4) {
            barValue = barMax * barTicks / duration;
            if (barValue > barMax) {
                barValue = barMax;
            }
        }
    }

    /**
     * Sum of the body sprite's absolute pivot y and gaugeHeight, the same gaugeHeight offset that
     * layout adds to the gauge centre.
     */
    public int getBottomMargin() {
        return Math.abs(bodySprite.getPivotY()) + gaugeHeight;
    }

    public int computeTotal() {
        // Y offset of the zoom sprite's region 1, the same value loadZoomOffsets stores as
        // iconOffsetY.
        return zoomSprite.getRegion(1).getY();
    }

    public boolean isPastHalf() {
        // Integer half, and both this and isSummaryDone are true at exactly half. With 5 steps,
        // the half is 2.
        if (zoomStep >= zoomSteps / 2) {
            return true;
        }
        return false;
    }

    public boolean isSummaryDone() {
        // True in the closing half of the band; with 650 steps both this and isPastHalf are true
        // at exactly 325.
        if (zoomStep <= zoomSteps / 2) {
            return true;
        }
        return false;
    }

    // Remembers the active tier's count and maximum as the gauge's starting point.
    public void prepareFinal() {
        if (tier1Active) {
            activeCount = tier1Count;
            if (boostActive) {
                activeMax = boostedTotal;
            } else {
                activeMax = tier1Max;
            }
        } else if (tier2Active) {
            activeCount = tier2Count;
            activeMax = tier2Max;
        } else if (tier3Active) {
            activeCount = tier3Count;
            activeMax = tier3Max;
        }
        // With hasSnapshot set, computeResults and drawOverlay start the gauge from activeCount
        // over activeMax instead of from the count minus one.
        hasSnapshot = true;
    }

    /**
     * True while the gauge is still moving; states 27 and 28 finish when gaugeValue reaches
     * gaugeTarget.
     */
    public boolean hasRecord() {
        return gaugeValue != gaugeTarget;
    }

    /**
     * Sets the gauge's start and end for the active tier. Without a snapshot the start is one step
     * below the current count, so the last gain animates in: with gaugeLength 60, tier1Count 2 and
     * tier1Max 3 it runs from 20 to 40.
     */
    public void computeResults() {
        if (tier1Active) {
            if (boostActive) {
                if (hasSnapshot) {
                    gaugeValue = gaugeLength * activeCount / activeMax;
                } else {
                    gaugeValue = gaugeLength * (tier1Count - 1) / boostedTotal;
                }
                gaugeTarget = gaugeLength * tier1Count / boostedTotal;
            } else {
                if (hasSnapshot) {
                    gaugeValue = gaugeLength * activeCount / activeMax;
                } else {
                    gaugeValue = gaugeLength * (tier1Count - 1) / tier1Max;
                }
                gaugeTarget = gaugeLength * tier1Count / tier1Max;
            }
        } else if (tier2Active) {
            if (hasSnapshot) {
                gaugeValue = gaugeLength * activeCount / activeMax;
            } else {
                gaugeValue = gaugeLength * (tier2Count - 1) / tier2Max;
            }
            gaugeTarget = gaugeLength * tier2Count / tier2Max;
        } else if (tier3Active) {
            if (hasSnapshot) {
                gaugeValue = gaugeLength * activeCount / activeMax;
            } else {
                gaugeValue = gaugeLength * (tier3Count - 1) / tier3Max;
            }
            gaugeTarget = gaugeLength * tier3Count / tier3Max;
        }
        // Equal values count as decreasing, but hasRecord is false then, so nothing moves.
        if (gaugeValue < gaugeTarget) {
            gaugeDecreasing = false;
        } else {
            gaugeDecreasing = true;
        }
        gaugeTicks = 0;
        // The alternate fill restarts so it plays from its first frame during the gauge states.
        barFillAlt.setState(0, -1, false);
    }

    // Moves the gauge one unit toward its target for every 25 elapsed ticks.
    private void stepGauge(int elapsed) {
        gaugeTicks += elapsed;
        // The test is strictly greater than 25, so exactly 25 ticks carry over without a step.
        // Example: 60 elapsed moves the gauge two units and keeps 10.
        while (gaugeTicks > 25) {
            gaugeTicks -= 25;
            if (gaugeDecreasing) {
                gaugeValue--;
                continue;
            }
            gaugeValue++;
        }
        // A step past the target is pulled back, so the state can end on exact equality.
        if (gaugeDecreasing) {
            if (gaugeValue <= gaugeTarget) {
                gaugeValue = gaugeTarget;
            }
        } else if (gaugeValue >= gaugeTarget) {
            gaugeValue = gaugeTarget;
        }
    }

    /**
     * closed puts the band at step 0 with every scaled position at 0; open puts it at zoomSteps
     * with the positions at the gauge centre plus their offsets, the same values moveBand reaches
     * at full scale.
     */
    public void setReveal(boolean closed) {
        if (closed) {
            zoomStep = 0;
            iconX = 0;
            iconY = 0;
            fillX = 0;
            fillY = 0;
        } else {
            zoomStep = zoomSteps;
            iconX = gaugeBaseX + iconOffsetX;
            iconY = gaugeBaseY + iconOffsetY;
            fillX = gaugeBaseX + fillOffsetX;
            fillY = gaugeBaseY + fillOffsetY;
        }
    }

    private void moveBand(boolean opening, int amount) {
        if (opening) {
            zoomStep += amount;
            if (zoomStep > zoomSteps) {
                zoomStep = zoomSteps;
            }
        } else {
            zoomStep -= amount;
            if (zoomStep < 0) {
                zoomStep = 0;
            }
        }
        // Scales from the origin, not from the center. With 8 steps, step 4 puts each coordinate
        // at half of centre plus offset, and step 0 puts all of them at 0, matching
        // setReveal(true).
        iconX = (gaugeBaseX + iconOffsetX) * zoomStep / zoomSteps;
        iconY = (gaugeBaseY + iconOffsetY) * zoomStep / zoomSteps;
        fillX = (gaugeBaseX + fillOffsetX) * zoomStep / zoomSteps;
        fillY = (gaugeBaseY + fillOffsetY) * zoomStep / zoomSteps;
    }

    /**
     * Region 1 of the zoom sprite gives the icon offset and region 0 the fill offset; load step 30
     * calls this once the sprite exists.
     */
    private void loadZoomOffsets() {
        iconOffsetX = zoomSprite.getRegion(1).getX();
        iconOffsetY = zoomSprite.getRegion(1).getY();
        fillOffsetX = zoomSprite.getRegion(0).getX();
        fillOffsetY = zoomSprite.getRegion(0).getY();
    }

    /**
     * Centres the gauge on the given rectangle; extraY then moves it further down.
     */
    public void layout(int x, int y, int width, int height, int extraY) {
        gaugeBaseX = x + (width >> 1);
        // The y center includes gaugeHeight, the same offset getBottomMargin adds.
        gaugeBaseY = y + (height >> 1) + gaugeHeight;
        gaugeBaseY += extraY;
    }

    // Updates the tier counters for cell types 12-14, 15-17 and 18-20.
    private void applyCellType() {
        if (lastPiece != 12 && lastPiece != 13 && lastPiece != 14) {
            if (lastPiece != 15 && lastPiece != 16 && lastPiece != 17) {
                if (lastPiece == 18 || lastPiece == 19 || lastPiece == 20) {
                    // A tier 3 gain is capped at tier3Max and, whether or not it counts, takes one
                    // tier 2 count away if there is one.
                    if (tier3Count < tier3Max) {
                        tier3Count++;
                        if (notifyOnGain) {
                            gainNotified = true;
                        }
                    }
                    if (tier2Count > 0) {
                        tier2Count--;
                    }
                }
            } else {
                // A tier 2 gain is capped at tier2Max and takes one tier 1 count; that loss
                // shrinks all three maxima only while tier1Max is above its floor of 3.
                if (tier2Count < tier2Max) {
                    tier2Count++;
                    if (notifyOnGain) {
                        gainNotified = true;
                    }
                }
                if (tier1Count > 0) {
                    tier1Count--;
                    if (tier1Max > 3) {
                        tier1Max--;
                        if (tier2Max > 2) {
                            tier2Max--;
                            if (tier2Count > tier2Max) {
                                tier2Count = tier2Max;
                            }
                        }
                        if (tier3Max > 1) {
                            tier3Max--;
                            if (tier3Count > tier3Max) {
                                tier3Count = tier3Max;
                            }
                        }
                    }
                }
                // Back at the base maximum, the boosted tier 1 divisor is no longer used.
                if (tier1Max <= 3) {
                    boostActive = false;
                }
            }
        } else {
            // A tier 1 gain is never capped: going past tier1Max raises all three maxima. Example:
            // count 3 of maximum 3 plus one gives count 4 and maxima 4, 3 and 2.
            tier1Count++;
            if (notifyOnGain) {
                gainNotified = true;
            }
            if (tier1Count > tier1Max) {
                tier1Max++;
                tier2Max++;
                tier3Max++;
            }
        }
    }

    /**
     * The first tier whose count is below its maximum becomes the only active one. When all are
     * full, every count resets and tier 1 starts again with the starting maxima.
     */
    public void applyResults() {
        if (tier1Count < tier1Max) {
            tier1Active = true;
            tier2Active = false;
            tier3Active = false;
        } else if (tier2Count < tier2Max) {
            tier1Active = false;
            tier2Active = true;
            tier3Active = false;
        } else if (tier3Count < tier3Max) {
            tier1Active = false;
            tier2Active = false;
            tier3Active = true;
        } else {
            tier1Count = 0;
            tier2Count = 0;
            tier3Count = 0;
            tier1Max = 3;
            tier2Max = 2;
            tier3Max = 1;
            tier1Active = true;
            tier2Active = false;
            tier3Active = false;
            boostActive = false;
        }
    }

    // Tells whether the next call to applyResults would switch to another tier.
    public boolean hasUnlock() {
        int nextTier1;
        int nextTier2;
        int nextTier3;
        if (tier1Count < tier1Max) {
            nextTier1 = 1;
            nextTier2 = 0;
            nextTier3 = 0;
        } else if (tier2Count < tier2Max) {
            nextTier1 = 0;
            nextTier2 = 1;
            nextTier3 = 0;
        } else if (tier3Count < tier3Max) {
            nextTier1 = 0;
            nextTier2 = 0;
            nextTier3 = 1;
        } else {
            nextTier1 = 1;
            nextTier2 = 0;
            nextTier3 = 0;
        }
        // Example: tier 1 active with tier1Count equal to tier1Max, while tier 2 still has room,
        // predicts tier 2, so nextTier1 is 0 and this returns true.
        if (tier1Active && nextTier1 == 0 || tier2Active && nextTier2 == 0 || tier3Active && nextTier3 == 0) {
            return true;
        }
        return false;
    }

    /**
     * Current tier 1 maximum, which grows past 3 when tier 1 is overfilled.
     */
    public int getRoundCount() {
        return tier1Max;
    }

    public void setBonusEnabled(boolean enabled) {
        boostActive = enabled;
    }

    private void resetActiveTier() {
        tier1Active = true;
        tier2Active = false;
        tier3Active = false;
    }

    /**
     * True while tier 1 is active; hasPairedTile, hasSecondAdvice and drawHighlight all branch on
     * it.
     */
    public boolean isLastRound() {
        return tier1Active;
    }

    public boolean isSecondModeOpen() {
        return tier2Active;
    }

    public boolean isThirdModeOpen() {
        return tier3Active;
    }

    // Tiles the strip sprite across the screen width.
    private void drawRepeat(Graphics graphics) {
        if (stripSpacing > 0) {
            int y = 0;
            int width = Screen.getWidth();
            for (int x = 0; x < width; x += stripSpacing) {
                stripSprite.paint(graphics, x, y);
            }
        }
    }

    /**
     * Paints the tier 1 icon at the origin, whichever tier is active.
     */
    public void draw(Graphics graphics) {
        tier1Icon.paint(graphics, 0, 0);
    }

    /**
     * Game board: loads its sprites and texts step by step, draws the gauges
     * and keeps the state of the board cells.
     */
    private boolean bonusMode;
    private String hintLabel;
    private String errorsLabel;
    private String hintEraseLabel;
    private boolean dragging;
    private boolean pressed;
    private int selectedItem;
    private boolean extraAssetsReady;
    /**
     * Frame count of the blank sprite that load step 8 opens and releases at once.
     */
    private int blankFrameCount;
    /**
     * Width of the key sprite, taken at load step 21 when that sprite exists.
     */
    private int cursorWidth;
    /**
     * Move, merge, clear, combo, item and bonus statistics, all reset to 0 at load step 30.
     */
    private int statMoves;
    private int statMerges;
    private int statClears;
    private int statCombos;
    private int statItems;
    private int statBonus;
    public boolean finished;
    private boolean boardDirty;
    /**
     * Gauge metrics taken at load step 22: icon height, body height, and the width of the fill's
     * first frame that always stays visible.
     */
    private int gaugeIconHeight;
    private int gaugeHeight;
    private int gaugeFillStart;
    /**
     * Gauge centre on screen, set by layout.
     */
    private int gaugeBaseX;
    private int gaugeBaseY;
    /**
     * Offsets of the icon and the fill from the gauge centre, from regions 1 and 0 of the zoom
     * sprite.
     */
    private int iconOffsetX;
    private int iconOffsetY;
    private int fillOffsetX;
    private int fillOffsetY;
    /**
     * Scaled icon and fill positions that moveBand and setReveal compute and drawOverlay uses in
     * states 26 and 31.
     */
    private int iconX;
    private int iconY;
    private int fillX;
    private int fillY;
    /**
     * Set by beginSession so load step 30 performs its one-time reset, after which resetDone
     * becomes true.
     */
    private boolean resetPending;
    private boolean resetDone;
    public boolean locked;

    /**
     * Draws the active gauge. The fill is clipped to the current value;
     * states 27 and 28 draw the alternate fill at a fixed width.
     */
    public void drawOverlay(Graphics graphics, int state) {
        boolean anchored = false;
        boolean absolute = false;
        // && binds tighter than ||, so only state 27 needs exiting to be set; states 28, 29 and 30
        // always draw at the full gauge position.
        if (game.exiting && state == 27 || state == 28 || state == 29 || state == 30) {
            anchored = true;
        } else if (state == 26 || state == 31) {
            absolute = true;
        }
        int backX = 0;
        int backY = 0;
        // Anchored draws use the full-size position, absolute draws the scaled band position, and
        // any other state draws at (0, 0).
        if (anchored) {
            backX = gaugeBaseX + fillOffsetX;
            backY = gaugeBaseY + fillOffsetY;
            bodySprite.paint(graphics, backX, backY);
        } else if (absolute) {
            backX = fillX;
            backY = fillY;
            bodySprite.paint(graphics, backX, backY);
        } else {
            bodySprite.paint(graphics, backX, backY);
        }
        if (tier1Active) {
            int firstValue = this.tier1Count;
            // While gainNotified is set the newest unit is left out of the fill.
            if (gainNotified && firstValue > 0) {
                firstValue--;
            }
            int fill;
            // In state 27 the fill follows the animated gaugeValue and is drawn with barFillAlt.
            if (state == 27) {
                fill = this.gaugeValue;
            } else if (hasSnapshot) {
                // Integer division truncates toward zero. Example: a width of 60 with value 3 of
                // max 4 gives 45. A zero activeMax throws ArithmeticException, so it must be
                // positive whenever hasSnapshot is set.
                fill = gaugeLength * activeCount / activeMax;
            } else if (boostActive) {
                fill = gaugeLength * firstValue / boostedTotal;
            } else {
                fill = gaugeLength * firstValue / tier1Max;
            }
            // The clip reaches gaugeFillStart plus the fill, so a zero fill still shows
            // gaugeFillStart pixels of the fill sprite.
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
                barFillAlt.paint(graphics, fillDrawX, fillDrawY);
            } else {
                barFill.paint(graphics, fillDrawX, fillDrawY);
            }
            // The clip is reset to the whole screen before the icon, so the icon is never cut.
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
            tier1Icon.paint(graphics, iconDrawX, iconDrawY);
        } else if (tier2Active) {
            // Tier 2 uses the same scheme as tier 1 but shows the animated fill in state 28, and
            // has no boosted divisor.
            int secondValue = this.tier2Count;
            if (gainNotified && secondValue > 0) {
                secondValue--;
            }
            int fill;
            if (state == 28) {
                fill = this.gaugeValue;
            } else if (hasSnapshot) {
                fill = gaugeLength * activeCount / activeMax;
            } else {
                fill = gaugeLength * secondValue / tier2Max;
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
                barFillAlt.paint(graphics, fillDrawX, fillDrawY);
            } else {
                barFill.paint(graphics, fillDrawX, fillDrawY);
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
            tier2Icon.paint(graphics, iconDrawX, iconDrawY);
        } else if (tier3Active) {
            int thirdValue = this.tier3Count;
            if (gainNotified && thirdValue > 0) {
                thirdValue--;
            }
            int fill;
            // Tier 3 also uses state 28 for the animated fill.
            if (state == 28) {
                fill = this.gaugeValue;
            } else if (hasSnapshot) {
                fill = gaugeLength * activeCount / activeMax;
            } else {
                fill = gaugeLength * thirdValue / tier3Max;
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
                barFillAlt.paint(graphics, fillDrawX, fillDrawY);
            } else {
                barFill.paint(graphics, fillDrawX, fillDrawY);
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
            tier3Icon.paint(graphics, iconDrawX, iconDrawY);
        }
    }

    /**
     * Arms the one-time reset at load step 30; isBusy reports true until that step has run.
     */
    public void beginSession() {
        resetPending = true;
        resetDone = false;
    }

    public boolean isFinished2() {
        return resetDone;
    }

    /**
     * True until the load that follows beginSession has run its final step.
     */
    public boolean isBusy() {
        return !resetDone;
    }

    /** Number of steps handled by {@link #loadSprites(int, int)}. */
    public int getScreenId() {
        return 31;
    }

    /** Loads the resources belonging to one step, counted from {@code base}. */
    public void loadSprites(int base, int step) {
        // step is compared against base plus 0 to 30; steps 4, 5, 6, 9, 13, 18, 19, 20, 28 and 29
        // load nothing.
        if (step == 0 + base) {
            boardSprites = new FrameAnimator[boardSpriteIds.length];
            for (int i = 0; i < boardSpriteIds.length; i++) {
                boardSprites[i] = SpriteFactory.create(2, boardSpriteIds[i]);
            }
            boardSprites[0].setState(0, 1, false);
        } else if (step == 1 + base) {
            bandSprites = new FrameAnimator[bandSpriteIds.length];
            for (int i = 0; i < bandSpriteIds.length; i++) {
                bandSprites[i] = SpriteFactory.create(2, bandSpriteIds[i]);
            }
        } else if (step == 2 + base) {
            optionSprites = new FrameAnimator[optionSpriteIds.length];
            for (int i = 0; i < optionSpriteIds.length; i++) {
                optionSprites[i] = SpriteFactory.create(2, optionSpriteIds[i]);
            }
        } else if (step == 3 + base) {
            helpSprites = new FrameAnimator[helpSpriteIds.length];
            for (int i = 0; i < helpSpriteIds.length; i++) {
                helpSprites[i] = SpriteFactory.create(2, helpSpriteIds[i]);
            }
        } else if (step != 4 + base && step != 5 + base && step != 6 + base) {
            if (step == 7 + base) {
                arrowSprites = new FrameAnimator[arrowSpriteIds.length];
                for (int i = 0; i < arrowSpriteIds.length; i++) {
                    arrowSprites[i] = SpriteFactory.create(2, arrowSpriteIds[i]);
                }
            } else if (step == 8 + base) {
                // A blank sprite is loaded only to read its frame count and is released straight
                // away.
                FrameAnimator blank = new FrameAnimator(FrameUtil.load(-1));
                blankFrameCount = blank.getFrame().getFrameCount();
                blank.release();
                buttons = new FrameAnimator[buttonSpriteIds.length];
                for (int i = 0; i < buttonSpriteIds.length; i++) {
                    buttons[i] = SpriteFactory.create(2, buttonSpriteIds[i]);
                    if (buttons[i] != null) {
                        buttons[i].setState(0, -1, false);
                    }
                }
                // cells showing icon 14 get their own animated copy
                for (int i = 0; i < cells.length; i++) {
                    for (int j = 0; j < cells[i].length; j++) {
                        if (cells[i][j].selected == 14) {
                            cells[i][j].animation = new FrameAnimator();
                            buttons[cells[i][j].selected].copyTo(cells[i][j].animation);
                            cells[i][j].animation.setState(0, -1, false);
                        }
                    }
                }
            } else if (step != 9 + base) {
                if (step == 10 + base) {
                    bulletSprites = new FrameAnimator[bulletSpriteIds.length];
                    for (int i = 0; i < bulletSpriteIds.length; i++) {
                        bulletSprites[i] = SpriteFactory.create(2, bulletSpriteIds[i]);
                    }
                } else if (step == 11 + base) {
                    cellSpritesB = new FrameAnimator[cellSpriteIdsB.length];
                    for (int i = 0; i < cellSpriteIdsB.length; i++) {
                        cellSpritesB[i] = SpriteFactory.create(2, cellSpriteIdsB[i]);
                    }
                } else if (step == 12 + base) {
                    cellSpritesC = new FrameAnimator[cellSpriteIdsC.length];
                    for (int i = 0; i < cellSpriteIdsC.length; i++) {
                        cellSpritesC[i] = SpriteFactory.create(2, cellSpriteIdsC[i]);
                    }
                } else if (step != 13 + base) {
                    if (step == 14 + base) {
                        cellSprites = new FrameAnimator[cellSpriteIds.length];
                        for (int i = 0; i < cellSpriteIds.length; i++) {
                            cellSprites[i] = SpriteFactory.create(2, cellSpriteIds[i]);
                        }
                    } else if (step >= 15 + base && step <= 20 + base) {
                        if (step == 15 + base) {
                            difficultySprites = new FrameAnimator[difficultySpriteIds.length];
                            for (int i = 0; i < difficultySpriteIds.length; i++) {
                                difficultySprites[i] = SpriteFactory.create(2, difficultySpriteIds[i]);
                            }
                        } else if (step == 16 + base) {
                            difficultyIconSprites = new FrameAnimator[difficultyIconSpriteIds.length];
                            for (int i = 0; i < difficultyIconSpriteIds.length; i++) {
                                difficultyIconSprites[i] = SpriteFactory.create(2, difficultyIconSpriteIds[i]);
                            }
                        } else if (step == 17 + base) {
                            bestSprites = new FrameAnimator[bestSpriteIds.length];
                            for (int i = 0; i < bestSpriteIds.length; i++) {
                                bestSprites[i] = SpriteFactory.create(2, bestSpriteIds[i]);
                            }
                        }
                    } else if (step == 21 + base) {
                        // Key and caption panels; cursorWidth is only taken when the key sprite
                        // exists.
                        keySprite = SpriteFactory.create(2, 65777);
                        firstCaptionPanel = SpriteFactory.create(2, 65758);
                        secondCaptionPanel = SpriteFactory.create(2, 65759);
                        if (keySprite != null) {
                            cursorWidth = keySprite.getBoundsWidth();
                        }
                    } else if (step == 22 + base) {
                        slotLayoutSprite = SpriteFactory.create(2, 65714);
                        tier1Icon = SpriteFactory.create(2, 65925);
                        tier2Icon = SpriteFactory.create(2, 65927);
                        tier3Icon = SpriteFactory.create(2, 65929);
                        bodySprite = SpriteFactory.create(2, 65716);
                        barFill = SpriteFactory.create(2, 65715);
                        barFillAlt = SpriteFactory.create(2, 65926);
                        zoomSprite = SpriteFactory.create(2, 65928);
                        // The gauge metrics used by drawOverlay come from these sprites.
                        // gaugeFillStart is the width of the fill's frame 0.
                        gaugeIconHeight = tier1Icon.getBoundsHeight();
                        gaugeLength = barFill.getBoundsWidth();
                        gaugeHeight = bodySprite.getBoundsHeight();
                        gaugeFillStart = barFill.getRegion(0).getWidth();
                    } else if (step == 23 + base) {
                        tileSprites = new FrameAnimator[tileSpriteIds.length];
                        for (int i = 0; i < tileSpriteIds.length; i++) {
                            tileSprites[i] = SpriteFactory.create(2, tileSpriteIds[i]);
                        }
                        defaultSprite = SpriteFactory.create(2, 65598);
                        highlightSprite = SpriteFactory.create(2, 65760);
                        menuSprites = new FrameAnimator[menuSpriteIds.length];
                        for (int i = 0; i < menuSpriteIds.length; i++) {
                            menuSprites[i] = SpriteFactory.create(2, menuSpriteIds[i]);
                        }
                        // Slot positions are computed once; a second load keeps the arrays from
                        // the first.
                        if (slotX == null && slotY == null) {
                            slotX = new int[3];
                            slotY = new int[3];
                            // slot positions come from the gauge frame's points, in reverse order
                            Frame[] points = slotLayoutSprite.getRegions();
                            for (int i = 0; i < 3; i++) {
                                slotX[i] = points[2 - i].getX();
                                slotY[i] = points[2 - i].getY();
                            }
                            // progressMax is the vertical distance between points 0 and 1, the
                            // lift drawSlots applies in mode 2.
                            progressMax = points[0].getY() - points[1].getY();
                            for (int i = 0; i < points.length; i++) {
                                points[i] = null;
                            }
                        }
                    } else if (step == 24 + base) {
                        // The five footer entries are created once and kept across reloads.
                        if (slots == null) {
                            slots = new int[5];
                        }
                        footerSprites = new FrameAnimator[footerSpriteIds.length];
                        for (int i = 0; i < footerSpriteIds.length; i++) {
                            footerSprites[i] = SpriteFactory.create(2, footerSpriteIds[i]);
                        }
                        // The footer slot size is taken from footerSprites[6]. The order
                        // of footerSpriteIds matters.
                        footerSlotWidth = footerSprites[6].getBoundsWidth();
                        footerSlotHeight = footerSprites[6].getBoundsHeight();
                    } else if (step == 25 + base) {
                        boxSprite = SpriteFactory.create(2, 65830);
                        emptyBoxSprite = SpriteFactory.create(2, 65843);
                        hintArrowSprite = SpriteFactory.create(2, 65880);
                        hintPanelSprite = SpriteFactory.create(2, 65915);
                        boxSprite.setState(0, 1, false);
                        // tick builds the three hint boxes from boxSprite on its next call.
                        needUpdate = true;
                    } else if (step == 26 + base) {
                        dialogSprites = new FrameAnimator[dialogSpriteIds.length];
                        for (int i = 0; i < dialogSpriteIds.length; i++) {
                            dialogSprites[i] = SpriteFactory.create(2, dialogSpriteIds[i]);
                        }
                        // Digit sprite for the chain number drawn by paintSelector.
                        chainDigitSprite = SpriteFactory.create(2, 65680);
                    } else if (step == 27 + base) {
                        extraAssetsReady = true;
                    } else if (step != 28 + base && step != 29 + base && step == 30 + base) {
                        // Runs once per beginSession; later calls with step 30 skip this block but
                        // still create any missing work arrays below.
                        if (resetPending) {
                            resetPending = false;
                            resetDone = true;
                            // Board origin y: screen centre plus a quarter of the board sprite's
                            // height plus 30. Example: screen height 320 with a 200-high sprite
                            // gives 160 + 50 + 30 = 240.
                            boardTop = (Screen.getHeight() >> 1) + (boardSprites[0].getBoundsHeight() >> 2) + 30;
                            columnStepX = 113;
                            rowStepY = 95;
                            loadZoomOffsets();
                            boardDirty = true;
                            statMoves = 0;
                            statMerges = 0;
                            statClears = 0;
                            statCombos = 0;
                            statItems = 0;
                            statBonus = 0;
                        }
                        // Work arrays are created only when missing. subCellMask is 27 by 27,
                        // three sub-cells per tile over the 9 by 9 board, and queueLinks and
                        // backSteps hold one entry per sub-cell, 27 times 27 = 729.
                        if (textBuffer == null) {
                            textBuffer = new StringBuffer(6);
                        }
                        if (cellRow == null) {
                            cellRow = new int[4];
                        }
                        if (groupEnabled == null) {
                            groupEnabled = new int[5];
                        }
                        if (tileCandidates == null) {
                            tileCandidates = new int[15];
                        }
                        if (subCellMask == null) {
                            subCellMask = new int[27][27];
                        }
                        if (queueLinks == null) {
                            queueLinks = new int[729];
                        }
                        if (backSteps == null) {
                            backSteps = new int[729];
                        }
                    }
                }
            }
        }
    }

    /**
     * formatArgs must exist before buildLevelNames and buildScoreNames run, and the caption
     * updates need textBuffer from load step 30.
     */
    public void loadLabels() {
        if (formatArgs == null) {
            formatArgs = new String[1];
        }
        titleText = Screen.getText(75);
        hintTwo = Screen.getText(76);
        bottomLabel = Screen.getText(77);
        hintFour = Screen.getText(78);
        message = Screen.getText(79);
        // Counters 7 to 10 gate the tip texts; once a counter is non-zero its text stays null, so
        // getMessage and getStateMessage return null for it.
        if (game.getCounter(7) == 0) {
            statusText = Screen.getText(90);
            bestText = Screen.getText(91);
            headerText = Screen.getText(92);
            footerText2 = Screen.getText(93);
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
        buildLevelNames();
        buildScoreNames();
        updateFirstCaption();
        updateSecondCaption();
    }

    public void loadOptionLabels() {
        // The four option tips are read only while counter 11 is 0.
        if (game.getCounter(11) == 0) {
            hintText = Screen.getText(97);
            labelColumn = Screen.getText(98);
            labelBox = Screen.getText(99);
            footerText = Screen.getText(100);
        }
    }

    private void updateFirstCaption() {
        // The text shows the first score plus the combo bonus. Example: a score of 40 and a bonus
        // of 3 give "43".
        int shownScore = firstScore + comboBonus;
        textBuffer.append(shownScore);
        firstCaption = textBuffer.toString();
        // The buffer is emptied after each use, so the next caption starts from nothing.
        textBuffer.delete(0, textBuffer.length());
    }

    /**
     * Same buffer pattern as updateFirstCaption, showing secondScore alone.
     */
    private void updateSecondCaption() {
        textBuffer.append(secondScore);
        secondCaption = textBuffer.toString();
        textBuffer.delete(0, textBuffer.length());
    }

    private void updateHintText() {
        // The value is read at the cursor cell for the current quadrant. The result is hintPrefix
        // followed by that number.
        int val = cells[cursorPos[0]][cursorPos[1]].values[quadrantIndex()];
        textBuffer.append(hintPrefix);
        textBuffer.append(val);
        hintValueText = textBuffer.toString();
        textBuffer.delete(0, textBuffer.length());
    }

    /**
     * True for a kind 6 cell under the cursor while counter 8 is still 0.
     */
    public boolean hasFirstAdvice() {
        if (game.getCounter(8) == 0 && cells[cursorPos[0]][cursorPos[1]].kind == 6) {
            return true;
        }
        return false;
    }

    /**
     * True for a kind 5 cell under the cursor while counter 9 is still 0, but never while tier 1
     * is active.
     */
    public boolean hasSecondAdvice() {
        if (game.getCounter(9) == 0 && cells[cursorPos[0]][cursorPos[1]].kind == 5) {
            if (!isLastRound()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a kind 4 cell under the cursor while counter 10 is still 0.
     */
    public boolean hasThirdAdvice() {
        if (game.getCounter(10) == 0 && cells[cursorPos[0]][cursorPos[1]].kind == 4) {
            return true;
        }
        return false;
    }

    /**
     * States 39 to 41 map to the three advice labels; any other value gives an empty string rather
     * than null.
     */
    public String getStateMessage(int i) {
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
        // Each neighbour is bounds-checked against 0 and 8 before it is read, so edge cells only
        // look inward; a cell whose neighbours are all kind 4 or 5 has none open.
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
     * Turns every kind 4 neighbour of (i, j) into kind 5; clearCell ignores positions off the
     * board, so edge and corner cells need no checks here.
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
     * Kind 4 and 5 cells touching a cell of another kind are marked, and kind 4 ones become kind
     * 5; untouched kind 5 cells go back to kind 4 and lose their contents. Since hasOpenNeighbor
     * treats 4 and 5 alike, switching between them during the pass does not change the result for
     * later cells.
     */
    private void updateCellStates() {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (cells[row][col].kind == 4 || cells[row][col].kind == 5) {
                    if (hasOpenNeighbor(row, col)) {
                        cellMarked[row][col] = true;
                        if (cells[row][col].kind == 4) {
                            clearCell(row, col);
                        }
                    } else {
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

        if (cells[row][col].kind != 4) {
            shouldClear = false;
        }

        if (shouldClear) {
            cells[row][col].kind = 5;
            for (int i = 0; i < cells[row][col].ids.length; i++) {
                cells[row][col].ids[i] = -1;
            }
            cells[row][col].count = 0;
            cells[row][col].selected = -1;
        }
    }

	/**
	 * Forces kind 4 whatever the current kind, empties every slot, clears count and selection, and
	 * releases the cell's own animation.
	 */
	private void clearCell2(int i, int j) {	
		if ((i >= 0) && (i < 9) && (j >= 0) && (j < 9)) {
			this.cells[i][j].kind = 4;

			for (int k = 0; k < this.cells[i][j].ids.length; k++) {
				this.cells[i][j].ids[k] = -1;
			}

			this.cells[i][j].count = 0;
			this.cells[i][j].selected = -1;

			if (this.cells[i][j].animation != null) {
				this.cells[i][j].animation.release();
				this.cells[i][j].animation = null;
			}
		}
	}

	/**
	 * True when the cursor cell is marked, that is a kind 4 or 5 cell next to a cell of another
	 * kind.
	 */
	public boolean canStartRound() {
		return this.cellMarked[this.cursorPos[0]][this.cursorPos[1]];
	}

	/**
	 * True when the cursor cell is kind 0, the kind fillCurrentCell gives a placed tile.
	 */
	public boolean canOpenMenu() {
		//빈칸
		return this.cells[this.cursorPos[0]][this.cursorPos[1]].kind == 0;
	}

	public boolean hasRareTile() {
		//레어
		for (int k = 0; k < 9; k++) {
			int id = this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[k];

			if ((id == 12) || (id == 13) || (id == 14) 
					|| (id == 15)	|| (id == 16) || (id == 17) 
					|| (id == 18) || (id == 19) || (id == 20)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * False while tier 1 is active. In tier 2 it looks for ids 12 to 14 and in tier 3 for ids 15
	 * to 17 in the cursor cell.
	 */
	private boolean hasPairedTile() {
		if (this.isLastRound()) {
			return false;
		}

		for (int k = 0; k < 9; k++) {
			int id = this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[k];
			if (this.isSecondModeOpen()) {
				if ((id == 12) || (id == 13) || (id == 14)) {
					return true;
				}
			} 
			else if (this.isThirdModeOpen()) {
				if ((id == 15) || (id == 16) || (id == 17)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Opens the cursor cell's neighbours, refreshes the marks and rolls the first tile queue.
	 * cells, cellMarked, groupEnabled, tileCandidates and tileQueue must already exist, so it runs
	 * after resetAll and load step 30.
	 */
	public void prepareWelcome() {
		this.markNeighbors(this.cursorPos[0], this.cursorPos[1]);
		this.updateCellStates();
		this.shuffleSlots();
	}

	/**
	 * Builds four tables: leftCells and rightCells at 15 by 3, topCells and bottomCells at 3 by 9.
	 * cellRow is scratch space and must already hold at least four entries. Only corner slots 0,
	 * 2, 6 and 8 receive ids; every other slot stays -1.
	 */
	private void initCellTables() {
		int grid = 0;
		int second = 0;
		int k = 0;
		int col = 0;
		int first = 0;
		int third = 0;

		this.leftCells = new AnimationState[15][3];
		this.rightCells = new AnimationState[15][3];
		this.topCells = new AnimationState[3][9];
		this.bottomCells = new AnimationState[3][9];
		for (grid = 0; grid < 15; grid++) {
			for (col = 0; col < 3; col++) {
				this.leftCells[grid][col] = new AnimationState(this);
				this.leftCells[grid][col].kind = 0;
				this.leftCells[grid][col].timer = 3;
				// On the column next to the board (col 2), rows 3 to 11 get targetId 13; row 7
				// there and every other border cell get 14.
				if (col == 2) {
					if ((grid > 2) && (grid < 12)) {
						if (grid == 7) {
							this.leftCells[grid][col].targetId = 14;
						} else {
							this.leftCells[grid][col].targetId = 13;
						}
					} else {
						this.leftCells[grid][col].targetId = 14;
					}
				} else {
					this.leftCells[grid][col].targetId = 14;
				}

				this.leftCells[grid][col].active = true;

				for (k = 0; k < 9; k++) {
					this.leftCells[grid][col].ids[k] = -1;
				}

				// Row 7, column 2 sits at board position (4, -1), beside the edge-centre cell (4,
				// 0) that countOpenSides checks; it gets four corner ids of 21 or 22.
				if ((col == 2) && (grid == 7)) {
					this.leftCells[grid][col].ids[0] = (21 + MathUtil.randomRange(0, 1));
					this.leftCells[grid][col].ids[2] = (21 + MathUtil.randomRange(0, 1));
					this.leftCells[grid][col].ids[6] = (21 + MathUtil.randomRange(0, 1));
					this.leftCells[grid][col].ids[8] = (21 + MathUtil.randomRange(0, 1));
				} else {
					// Every other border cell gets ids 21 or 22 in two distinct random corners and
					// ids 4 to 11 in the other two.
					this.cellRow[0] = 0;
					this.cellRow[1] = 0;
					this.cellRow[2] = 0;
					this.cellRow[3] = 0;

					first = MathUtil.randomRange(0, 3);
					this.cellRow[first] = (21 + MathUtil.randomRange(0, 1));

					// The empty loop bodies keep drawing until the corner differs from those
					// already used, so the three chosen corners are distinct.
					for (second = MathUtil.randomRange(0, 3); second == first; second = MathUtil.randomRange(0, 3))
						;
					this.cellRow[second] = (21 + MathUtil.randomRange(0, 1));

					for (third = MathUtil.randomRange(0, 3); (third == first) 
							|| (third == second); third = MathUtil.randomRange(0, 3))
						;
					// The third corner gets an id from 4 to 11, and the loop below gives the same
					// range to the one corner still at 0.
					this.cellRow[third] = (4 + MathUtil.randomRange(0, 7));
					for (k = 0; k < this.cellRow.length; k++) {
						if (this.cellRow[k] == 0) {
							this.cellRow[k] = (4 + MathUtil.randomRange(0, 7));
						}
					}

					this.leftCells[grid][col].ids[0] = this.cellRow[0];
					this.leftCells[grid][col].ids[2] = this.cellRow[1];
					this.leftCells[grid][col].ids[6] = this.cellRow[2];
					this.leftCells[grid][col].ids[8] = this.cellRow[3];
				}

				this.rightCells[grid][col] = new AnimationState(this);
				this.rightCells[grid][col].kind = 0;
				this.rightCells[grid][col].timer = 3;

				// Same layout as leftCells, but on column 0 and with targetId 11.
				if (col == 0) {
					if ((grid > 2) && (grid < 12)) {
						if (grid == 7) {
							this.rightCells[grid][col].targetId = 14;
						} else {
							this.rightCells[grid][col].targetId = 11;
						}
					} else {
						this.rightCells[grid][col].targetId = 14;
					}
				} else {
					this.rightCells[grid][col].targetId = 14;
				}

				this.rightCells[grid][col].active = true;

				for (k = 0; k < 9; k++) {
					this.rightCells[grid][col].ids[k] = -1;
				}

				if ((col == 0) && (grid == 7)) {
					this.rightCells[grid][col].ids[0] = (21 + MathUtil.randomRange(0, 1));
					this.rightCells[grid][col].ids[2] = (21 + MathUtil.randomRange(0, 1));
					this.rightCells[grid][col].ids[6] = (21 + MathUtil.randomRange(0, 1));
					this.rightCells[grid][col].ids[8] = (21 + MathUtil.randomRange(0, 1));
				} else {
					this.cellRow[0] = 0;
					this.cellRow[1] = 0;
					this.cellRow[2] = 0;
					this.cellRow[3] = 0;

					first = MathUtil.randomRange(0, 3);
					this.cellRow[first] = (21 + MathUtil.randomRange(0, 1));

					for (second = MathUtil.randomRange(0, 3); second == first; second = MathUtil.randomRange(0, 3))
						;
					this.cellRow[second] = (21 + MathUtil.randomRange(0, 1));

					for (third = MathUtil.randomRange(0, 3); (third == first) 
							|| (third == second); third = MathUtil.randomRange(0, 3))
						;
					this.cellRow[third] = (4 + MathUtil.randomRange(0, 7));
					for (k = 0; k < this.cellRow.length; k++) {
						if (this.cellRow[k] == 0) {
							this.cellRow[k] = (4 + MathUtil.randomRange(0, 7));
						}
					}
					this.rightCells[grid][col].ids[0] = this.cellRow[0];
					this.rightCells[grid][col].ids[2] = this.cellRow[1];
					this.rightCells[grid][col].ids[6] = this.cellRow[2];
					this.rightCells[grid][col].ids[8] = this.cellRow[3];
				}
			}
		}
		for (grid = 0; grid < 3; grid++) {
			for (col = 0; col < 9; col++) {
				this.topCells[grid][col] = new AnimationState(this);
				this.topCells[grid][col].kind = 0;
				this.topCells[grid][col].timer = 3;

				// Top strip row 2 lies at board x -1; its column 4 sits beside the edge-centre
				// cell (0, 4), the others get targetId 12.
				if (grid == 2) {
					if (col == 4) {
						this.topCells[grid][col].targetId = 14;
					} else {
						this.topCells[grid][col].targetId = 12;
					}
				} else {
					this.topCells[grid][col].targetId = 14;
				}

				this.topCells[grid][col].active = true;

				for (k = 0; k < 9; k++) {
					this.topCells[grid][col].ids[k] = -1;
				}

				// The cell beside the edge centre gets four ids of 21 or 22, like the matching
				// left and right strip cells.
				if ((grid == 2) && (col == 4)) {
					this.topCells[grid][col].ids[0] = (21 + MathUtil.randomRange(0, 1));
					this.topCells[grid][col].ids[2] = (21 + MathUtil.randomRange(0, 1));
					this.topCells[grid][col].ids[6] = (21 + MathUtil.randomRange(0, 1));
					this.topCells[grid][col].ids[8] = (21 + MathUtil.randomRange(0, 1));
				} else {
					this.cellRow[0] = 0;
					this.cellRow[1] = 0;
					this.cellRow[2] = 0;
					this.cellRow[3] = 0;

					first = MathUtil.randomRange(0, 3);
					this.cellRow[first] = (21 + MathUtil.randomRange(0, 1));

					for (second = MathUtil.randomRange(0, 3); second == first; second = MathUtil.randomRange(0, 3))
						;
					this.cellRow[second] = (21 + MathUtil.randomRange(0, 1));

					for (third = MathUtil.randomRange(0, 3); (third == first) 
							|| (third == second); third = MathUtil.randomRange(0, 3))
						;
					this.cellRow[third] = (4 + MathUtil.randomRange(0, 7));
					for (k = 0; k < this.cellRow.length; k++) {
						if (this.cellRow[k] == 0) {
							this.cellRow[k] = (4 + MathUtil.randomRange(0, 7));
						}
					}

					this.topCells[grid][col].ids[0] = this.cellRow[0];
					this.topCells[grid][col].ids[2] = this.cellRow[1];
					this.topCells[grid][col].ids[6] = this.cellRow[2];
					this.topCells[grid][col].ids[8] = this.cellRow[3];
				}

				this.bottomCells[grid][col] = new AnimationState(this);
				this.bottomCells[grid][col].kind = 0;
				this.bottomCells[grid][col].timer = 3;

				// Bottom strip row 0 lies at board x 9; its column 4 sits beside (8, 4), the
				// others get targetId 10.
				if (grid == 0) {
					if (col == 4) {
						this.bottomCells[grid][col].targetId = 14;
					} else {
						this.bottomCells[grid][col].targetId = 10;
					}
				} else {
					this.bottomCells[grid][col].targetId = 14;
				}

				this.bottomCells[grid][col].active = true;

				for (k = 0; k < 9; k++) {
					this.bottomCells[grid][col].ids[k] = -1;
				}

				// Same four-corner fill as the other strip cells beside an edge centre.
				if ((grid == 0) && (col == 4)) {
					this.bottomCells[grid][col].ids[0] = (21 + MathUtil.randomRange(0, 1));
					this.bottomCells[grid][col].ids[2] = (21 + MathUtil.randomRange(0, 1));
					this.bottomCells[grid][col].ids[6] = (21 + MathUtil.randomRange(0, 1));
					this.bottomCells[grid][col].ids[8] = (21 + MathUtil.randomRange(0, 1));
				} else {
					this.cellRow[0] = 0;
					this.cellRow[1] = 0;
					this.cellRow[2] = 0;
					this.cellRow[3] = 0;

					first = MathUtil.randomRange(0, 3);
					this.cellRow[first] = (21 + MathUtil.randomRange(0, 1));

					for (second = MathUtil.randomRange(0, 3); second == first; second = MathUtil.randomRange(0, 3))
						;
					this.cellRow[second] = (21 + MathUtil.randomRange(0, 1));

					for (third = MathUtil.randomRange(0, 3); (third == first) 
							|| (third == second); third = MathUtil.randomRange(0, 3))
						;
					this.cellRow[third] = (4 + MathUtil.randomRange(0, 7));
					for (k = 0; k < this.cellRow.length; k++) {
						if (this.cellRow[k] == 0) {
							this.cellRow[k] = (4 + MathUtil.randomRange(0, 7));
						}
					}

					this.bottomCells[grid][col].ids[0] = this.cellRow[0];
					this.bottomCells[grid][col].ids[2] = this.cellRow[1];
					this.bottomCells[grid][col].ids[6] = this.cellRow[2];
					this.bottomCells[grid][col].ids[8] = this.cellRow[3];
				}
			}
		}
	}

	/**
	 * Clears the cursor cell and refills it for the frame in tileQueue[0], marking that queue
	 * entry as used.
	 */
	private void fillCurrentCell() {
		/* 1) 셀 메인정보 갱신 */
		this.frontTileUsed = true;
		// The placed tile becomes a kind 0 cell with the queued tile id, rating 0 and no selected
		// sprite.
		this.cells[this.cursorPos[0]][this.cursorPos[1]].kind = 0;
		this.cells[this.cursorPos[0]][this.cursorPos[1]].targetId = this.tileQueue[0];
		this.cells[this.cursorPos[0]][this.cursorPos[1]].phase = 0;
		this.cells[this.cursorPos[0]][this.cursorPos[1]].timer = 0;
		this.cells[this.cursorPos[0]][this.cursorPos[1]].count = 0;
		this.cells[this.cursorPos[0]][this.cursorPos[1]].selected = -1;
		if (this.cells[this.cursorPos[0]][this.cursorPos[1]].animation != null) {
			this.cells[this.cursorPos[0]][this.cursorPos[1]].animation.release();
			this.cells[this.cursorPos[0]][this.cursorPos[1]].animation = null;
		}

		// Flows, open edges and marks are recomputed with the new tile before the corners are
		// filled; the cursor cell is now kind 0, so updateCellStates leaves it alone.
		this.recomputeFlows();
		this.countOpenSides();
		this.updateCellStates();

		// All nine slots are cleared before the corners and edges are filled again below.
		for (int i = 0; i < 9; i++) {
			this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[i] = -1;
		}

		this.cellRow[0] = 0; this.cellRow[1] = 0; this.cellRow[2] = 0; this.cellRow[3] = 0;

		// 타일 종류에 따라 채울 모서리 칸 수가 정해진다
		int emptyCorners = 0;
		// Tile ids 0 to 3 leave all four corners at 0, ids 4 to 9 fill one corner and ids 10 to 14
		// fill two distinct corners, each with an id from 21 to 23. Example: tile 11 leaves two
		// corners free for pieces.
		switch (this.cells[this.cursorPos[0]][this.cursorPos[1]].targetId) {
		case 0: case 1: case 2: case 3:
			emptyCorners = 4; break;
		case 4: case 5: case 6: case 7: case 8: case 9:
			emptyCorners = 3; break;
		case 10: case 11: case 12: case 13: case 14:
			emptyCorners = 2; break;
		default: break;
		}

		switch (emptyCorners) {
		case 4: {
			/* nothing */
			break;
		}
		// One random corner gets an id from 21 to 23; the other three stay 0.
		case 3: {
			int corner = MathUtil.randomRange(0, 3);
			this.cellRow[corner] = 21 + MathUtil.randomRange(0, 2);
			break;
		}
		// Two distinct random corners get ids from 21 to 23, retrying the second until it differs.
		case 2: {
			int firstCorner = MathUtil.randomRange(0, 3);
			this.cellRow[firstCorner] = 21 + MathUtil.randomRange(0, 2);
			int secondCorner;
			for (secondCorner = MathUtil.randomRange(0, 3); firstCorner == secondCorner; secondCorner = MathUtil.randomRange(0, 3)) {
				/* same as before → retry */
			}
			this.cellRow[secondCorner] = 21 + MathUtil.randomRange(0, 2);
			break;
		}
		default: break;
		}

		// Corners not picked above keep the 0 from the cellRow reset rather than -1, so
		// confirmChoice treats them as free corners in the phases where 0 is accepted.
		this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] = this.cellRow[0];
		this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] = this.cellRow[1];
		this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] = this.cellRow[2];
		this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] = this.cellRow[3];


		// cellRow is reused for edge tiles: left and right get 26 plus randomInt(0, 1), top and
		// bottom 24 plus randomInt(0, 1). Each is placed only when randomInt(1, 3) is not 1 and
		// the frame in tileQueue[0] does not open on that side. Slot 1 follows opensLeft, 7
		// opensRight, 3 opensTop, 5 opensBottom.
		this.cellRow[0] = 26 + MathUtil.randomRange(0, 1);
		this.cellRow[3] = 26 + MathUtil.randomRange(0, 1);
		this.cellRow[1] = 24 + MathUtil.randomRange(0, 1);
		this.cellRow[2] = 24 + MathUtil.randomRange(0, 1);
		if (MathUtil.randomRange(1, 3) != 1) {
			if (!this.opensLeft(this.tileQueue[0])) {
				this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[1] = this.cellRow[0];
			}
		}
		if (MathUtil.randomRange(1, 3) != 1) {
			if (!this.opensRight(this.tileQueue[0])) {
				this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[7] = this.cellRow[3];
			}
		}
		if (MathUtil.randomRange(1, 3) != 1) {
			if (!this.opensTop(this.tileQueue[0])) {
				this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[3] = this.cellRow[1];
			}
		}
		if (MathUtil.randomRange(1, 3) != 1) {
			if (!this.opensBottom(this.tileQueue[0])) {
				this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[5] = this.cellRow[2];
			}
		}
	}

	public void confirmChoice() {
		// Moves cursorDelta to the first corner, in the order 0, 2, 6, 8, that suits the centre
		// slot: 5 wants an empty corner, 6 an empty corner or a piece of the tier below, 7 any
		// piece 12 to 20, and other values an empty corner or any piece. If none suits,
		// cursorDelta keeps its value.
		if (this.centerSlot == 5) {
			if (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0) {
				this.cursorDelta[0] = 0;
				this.cursorDelta[1] = 0;
			} else if (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0) {
				this.cursorDelta[0] = 1;
				this.cursorDelta[1] = 0;
			} else if (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0) {
				this.cursorDelta[0] = 0;
				this.cursorDelta[1] = 1;
			} else if (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) {
				this.cursorDelta[0] = 1;
				this.cursorDelta[1] = 1;
			}
		} else if (this.centerSlot == 6) {
			if (this.isSecondModeOpen()) {
				if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0)
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] >= 12) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] <= 14))) {
					this.cursorDelta[0] = 0;
					this.cursorDelta[1] = 0;
				} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0)
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] >= 12) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] <= 14))) {
					this.cursorDelta[0] = 1;
					this.cursorDelta[1] = 0;
				} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0)
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] >= 12) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] <= 14))) {
					this.cursorDelta[0] = 0;
					this.cursorDelta[1] = 1;
				} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) 
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] >= 12) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] <= 14))) {
					this.cursorDelta[0] = 1;
					this.cursorDelta[1] = 1;
				}
			} else if (this.isThirdModeOpen()) {
				if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0)
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] >= 15) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] <= 17))) {
					this.cursorDelta[0] = 0;
					this.cursorDelta[1] = 0;
				} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0)
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] >= 15) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] <= 17))) {
					this.cursorDelta[0] = 1;
					this.cursorDelta[1] = 0;
				} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0)
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] >= 15) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] <= 17))) {
					this.cursorDelta[0] = 0;
					this.cursorDelta[1] = 1;
				} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) 
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] >= 15) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] <= 17))) {
					this.cursorDelta[0] = 1;
					this.cursorDelta[1] = 1;
				}
			}
		} else if (this.centerSlot == 7) {
			if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] >= 12) 
					&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] <= 20)) {
				this.cursorDelta[0] = 0;
				this.cursorDelta[1] = 0;
			} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] >= 12) 
					&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] <= 20)) {
				this.cursorDelta[0] = 1;
				this.cursorDelta[1] = 0;
			} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] >= 12) 
					&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] <= 20)) {
				this.cursorDelta[0] = 0;
				this.cursorDelta[1] = 1;
			} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] >= 12) 
					&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] <= 20)) {
				this.cursorDelta[0] = 1;
				this.cursorDelta[1] = 1;
			}
		} else {
			if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0)
					|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] >= 12) 
							&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] <= 20))) {
				this.cursorDelta[0] = 0;
				this.cursorDelta[1] = 0;
			} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0)
					|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] >= 12) 
							&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] <= 20))) {
				this.cursorDelta[0] = 1;
				this.cursorDelta[1] = 0;
			} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0)
					|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] >= 12) 
							&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] <= 20))) {
				this.cursorDelta[0] = 0;
				this.cursorDelta[1] = 1;
			} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) 
					|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] >= 12) 
							&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] <= 20))) {
				this.cursorDelta[0] = 1;
				this.cursorDelta[1] = 1;
			}
		}
	}

	private void computeCellRating() {
		int rareTotal = 0;
		int rareCount = 0;
		int rareSum = 0;
		int baseline = 0;

		// Averages the weights of the pieces 12 to 20 in the cursor cell, scaled by 1000, into a
		// rating 0 to 3, and sums their values into phase. Example: weights 1 and 2 give 3000 over
		// 2 = 1500, rating 2.
		for (int i = 0; i < this.cells[this.cursorPos[0]][this.cursorPos[1]].ids.length; i++) {
			switch (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[i]) {
			case 12: case 13: case 14:
			case 15: case 16: case 17:
			case 18: case 19: case 20:
				rareCount++;
				rareSum += this.cells[this.cursorPos[0]][this.cursorPos[1]].weights[i] * 1_000;
				baseline += this.cells[this.cursorPos[0]][this.cursorPos[1]].values[i];
				break;
			default:
				break;
			}
		}

		// phase feeds sumScoreB, and the rating set below feeds sumScoreA as timer times 100.
		this.cells[this.cursorPos[0]][this.cursorPos[1]].phase = baseline;

		// A cell with no pieces gets 0 and so rating 0, with no division by zero.
		rareTotal = (rareCount > 0) ? (rareSum / rareCount) : 0;

		if (rareTotal < 1000) {
			this.cells[this.cursorPos[0]][this.cursorPos[1]].timer = 0;
		} else if ((rareTotal >= 1000) && (rareTotal < 1500)) {
			this.cells[this.cursorPos[0]][this.cursorPos[1]].timer = 1;
		} else if ((rareTotal >= 1500) && (rareTotal < 2500)) {
			this.cells[this.cursorPos[0]][this.cursorPos[1]].timer = 2;
		} else if (rareTotal >= 2500) {
			this.cells[this.cursorPos[0]][this.cursorPos[1]].timer = 3;
		}
	}

    // Tile grid: expands every tile into a 3x3 sub-cell mask and checks which
    // tiles are linked to the centre tile through open sides.
    // Writes the 3x3 sub-cell pattern of every tile into subCellMask
    // (0 = closed, 1 = open, 3 = centre tile).
    private void buildSubCellMask() {
        // Each tile becomes three mask rows of three sub-cells; rx advances by three per tile so a
        // row of nine tiles fills all 27 columns.
        for (int y = 0; y < this.cells.length; ++y) {
            for (int row = 0; row < 3; ++row) {
                int ry = y * 3 + row;
                int rx = 0;
                for (int x = 0; x < this.cells[y].length; ++x) {
                    // cells is read as [x][y] while mask rows follow y, so the mask is the board
                    // turned on its side; cells[y].length bounds x, which relies on the board
                    // being square. Every targetId must be in -1 to 15, since each case writes
                    // exactly its three sub-cells.
                    switch (this.cells[x][y].targetId) {
                        case -1: {
                            this.subCellMask[ry][rx] = 0;
                            ++rx;
                            this.subCellMask[ry][rx] = 0;
                            ++rx;
                            this.subCellMask[ry][rx] = 0;
                            ++rx;
                            break;
                        }
                        case 0: {
                            switch (row) {
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                default: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 2: {
                            switch (row) {
                                case 0: 
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                default: {
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 1: {
                            switch (row) {
                                case 0: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                default: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 3: {
                            switch (row) {
                                case 0: 
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                default: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 4: {
                            this.subCellMask[ry][rx] = 0;
                            ++rx;
                            this.subCellMask[ry][rx] = 1;
                            ++rx;
                            this.subCellMask[ry][rx] = 0;
                            ++rx;
                            break;
                        }
                        case 5: {
                            switch (row) {
                                case 0: 
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                default: {
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 6: {
                            switch (row) {
                                case 0: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    break;
                                }
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                            }
                            break;
                        }
                        case 7: {
                            switch (row) {
                                case 0: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    break;
                                }
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                            }
                            break;
                        }
                        case 8: {
                            switch (row) {
                                case 0: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                            }
                            break;
                        }
                        case 9: {
                            switch (row) {
                                case 0: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                            }
                            break;
                        }
                        case 10: {
                            switch (row) {
                                case 0: 
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 11: {
                            switch (row) {
                                case 0: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    break;
                                }
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                            }
                            break;
                        }
                        case 12: {
                            switch (row) {
                                case 0: 
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 13: {
                            switch (row) {
                                case 0: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    break;
                                }
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                            }
                            break;
                        }
                        // Ids 14 and 15 open all four ways. The patterns match the opens methods:
                        // the side toward smaller y is the mask row above, the side toward smaller
                        // x the mask column to the left.
                        case 14: 
                        case 15: {
                            switch (row) {
                                case 0: 
                                case 2: {
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                default: {
                                    if (x == 4 && y == 4) {
                                        this.subCellMask[ry][rx] = 1;
                                        ++rx;
                                        this.subCellMask[ry][rx] = 3;
                                        ++rx;
                                        this.subCellMask[ry][rx] = 1;
                                        ++rx;
                                        break;
                                    }
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                    this.subCellMask[ry][rx] = 1;
                                    ++rx;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts the target marker 2 on the middle sub-cell of tile (x, y), using the same turned layout
     * as buildSubCellMask; deselectCell restores the 1 afterwards.
     */
    private void selectCell(int x, int y) {
        this.selectedX = x;
        this.selectedY = y;
        int ry = 1 + y * 3;
        for (int i = 0; i < this.cells[y].length; ++i) {
            int rx = i * 3;
            if (i != x) continue;
            this.subCellMask[ry][rx + 1] = 2;
        }
    }

    /**
     * Restores the open marker 1 where selectCell put 2, using the stored selectedX and selectedY.
     */
    private void deselectCell() {
        int x = this.selectedX;
        int y = this.selectedY;
        int ry = 1 + y * 3;
        for (int i = 0; i < this.cells[y].length; ++i) {
            int rx = i * 3;
            if (i != x) continue;
            this.subCellMask[ry][rx + 1] = 1;
        }
    }

    // Breadth-first search over the sub-cell mask from the centre (3) to the selected cell (2).
    private boolean findPath(boolean highlight) {
        // Each search first rebuilds queueLinks and backSteps from the mask: closed sub-cells
        // become -2, the rest -1, while the start and target markers are located.
        this.maskWidth = this.subCellMask[0].length;
        this.maskSize = this.subCellMask.length * this.maskWidth;
        for (int i = 0; i < this.maskSize; ++i) {
            this.queueLinks[i] = -1;
            this.backSteps[i] = -1;
            int value = this.subCellMask[i / this.maskWidth][i % this.maskWidth];
            if (value == 0) {
                this.queueLinks[i] = -2;
                continue;
            }
            // If several cells hold 2, the last one in row-major order becomes the target. If none
            // does, targetIndex keeps its earlier value.
            if (value == 2) {
                this.targetIndex = i;
                continue;
            }
            // With no centre marker in the mask, startIndex keeps the start cell from an earlier
            // call.
            if (value != 3) continue;
            this.startIndex = i;
        }
        // The start sub-cell is both the head and the tail of an empty list; each pass visits the
        // four neighbours of the head and moves the head along queueLinks.
        this.queueHead = this.startIndex;
        this.queueTail = this.startIndex;
        int i = 0;
        int passLimit = this.queueLinks.length;
        while (this.queueHead != this.targetIndex) {
            this.visitNeighbor(this.queueHead, 1);
            this.visitNeighbor(this.queueHead, -1);
            this.visitNeighbor(this.queueHead, this.maskWidth);
            this.visitNeighbor(this.queueHead, -this.maskWidth);
            // When the list runs dry the head becomes -1 and stays there: index -1 is skipped, and
            // sub-cells 0 and 26, the only ones -1 can step to, are always closed tile corners.
            // The loop then runs out its 729 passes and reports no path.
            if (this.queueHead >= 0 && this.queueHead < this.queueLinks.length) {
                this.queueHead = this.queueLinks[this.queueHead];
            }
            if (++i != passLimit) continue;
            return false;
        }
        return true;
    }

    private void visitNeighbor(int from, int step) {
        if (from + step < 0 || from + step >= this.queueLinks.length) {
            return;
        }
        // queueLinks is both the visited mark and the queue. A -1 entry is an open cell not yet
        // linked in. Appending writes the new index into the tail's slot, so closed (-2) cells are
        // never queued.
        if (this.queueLinks[from + step] == -1) {
            this.queueLinks[this.queueTail] = from + step;
            this.queueTail = from + step;
            this.backSteps[from + step] = -step;
        }
    }

    /**
     * For every kind 0 tile, marks it as the target and keeps it active only when a path of open
     * sub-cells links it to the centre marker; the old flag is kept in previouslyActive. Each tile
     * costs one full search.
     */
    private void recomputeFlows() {
        this.buildSubCellMask();
        for (int x = 0; x < this.cells.length; ++x) {
            for (int y = 0; y < this.cells[x].length; ++y) {
                if (this.cells[x][y].kind != 0) continue;
                // selectCell and deselectCell bracket each search, so only one target marker is in
                // the mask at a time.
                this.selectCell(x, y);
                this.cells[x][y].previouslyActive = this.cells[x][y].active;
                if (x == this.cursorPos[0] && y == this.cursorPos[1]) {
                    this.cells[x][y].active = this.findPath(true);
                } else {
                    this.cells[x][y].active = this.findPath(false);
                }
                this.deselectCell();
            }
        }
    }

    /**
     * Tests whether the tile id in tileQueue[0], placed at (x, y), would link to an active
     * neighbour, with both tiles open toward each other. Positions off the 9 by 9 board, or on a
     * kind 4 cell, never connect. Neighbours of kind 4 or 5 are ignored.
     */
    private boolean hasConnection(int x, int y) {
        int id = this.tileQueue[0];
        if (x < 0 || y < 0 || x >= 9 || y >= 9 || this.cells[x][y].kind == 4) {
            return false;
        }
        if (y > 0 && this.cells[x][y - 1].kind != 4 && this.cells[x][y - 1].kind != 5 && this.cells[x][y - 1].active && this.opensLeft(id) && this.opensRight(this.cells[x][y - 1].targetId)) {
            return true;
        }
        if (y < 8 && this.cells[x][y + 1].kind != 4 && this.cells[x][y + 1].kind != 5 && this.cells[x][y + 1].active && this.opensRight(id) && this.opensLeft(this.cells[x][y + 1].targetId)) {
            return true;
        }
        if (x > 0 && this.cells[x - 1][y].kind != 4 && this.cells[x - 1][y].kind != 5 && this.cells[x - 1][y].active && this.opensTop(id) && this.opensBottom(this.cells[x - 1][y].targetId)) {
            return true;
        }
        if (x < 8 && this.cells[x + 1][y].kind != 4 && this.cells[x + 1][y].kind != 5 && this.cells[x + 1][y].active && this.opensBottom(id) && this.opensTop(this.cells[x + 1][y].targetId)) {
            return true;
        }
        return false;
    }

    /**
     * Tile ids that open toward smaller y, the neighbour at y - 1 in hasConnection; 14 and 15 open
     * every way.
     */
    private boolean opensLeft(int id) {
        return id == 0 || id == 4 || id == 6 || id == 9 || id == 10 || id == 12 || id == 13 || id == 14 || id == 15;
    }

    /**
     * Tile ids that open toward larger y, the neighbour at y + 1.
     */
    private boolean opensRight(int id) {
        return id == 1 || id == 4 || id == 7 || id == 8 || id == 10 || id == 11 || id == 12 || id == 14 || id == 15;
    }

    /**
     * Tile ids that open toward smaller x, the neighbour at x - 1.
     */
    private boolean opensTop(int id) {
        return id == 2 || id == 5 || id == 8 || id == 9 || id == 11 || id == 12 || id == 13 || id == 14 || id == 15;
    }

    /**
     * Tile ids that open toward larger x, the neighbour at x + 1.
     */
    private boolean opensBottom(int id) {
        return id == 3 || id == 5 || id == 6 || id == 7 || id == 10 || id == 11 || id == 13 || id == 14 || id == 15;
    }

    private void removeCursorTile() {
        this.debugMode = true;
        // The cell becomes an empty kind 5 cell with no tile, inactive and rated 0, and loses its
        // own animation.
        this.cells[this.cursorPos[0]][this.cursorPos[1]].kind = 5;
        this.cells[this.cursorPos[0]][this.cursorPos[1]].targetId = -1;
        this.cells[this.cursorPos[0]][this.cursorPos[1]].active = false;
        this.cells[this.cursorPos[0]][this.cursorPos[1]].phase = 0;
        this.cells[this.cursorPos[0]][this.cursorPos[1]].timer = 0;
        if (this.cells[this.cursorPos[0]][this.cursorPos[1]].animation != null) {
            this.cells[this.cursorPos[0]][this.cursorPos[1]].animation.release();
            this.cells[this.cursorPos[0]][this.cursorPos[1]].animation = null;
        }
        for (int k = 0; k < 9; ++k) {
            switch (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[k]) {
                case 12: 
                case 13: 
                case 14: {
                    // Ids 12 to 14 lower tier1Count. The maxima shrink only when that decrement
                    // happens and tier1Max is above 3. Each maximum has a floor (tier1Max 3,
                    // tier2Max 2, tier3Max 1), and tier2Count and tier3Count are clamped to the
                    // new maxima.
                    if (this.tier1Count > 0) {
                        --this.tier1Count;
                        if (this.tier1Max > 3) {
                            --this.tier1Max;
                            if (this.tier2Max > 2) {
                                --this.tier2Max;
                                if (this.tier2Count > this.tier2Max) {
                                    this.tier2Count = this.tier2Max;
                                }
                            }
                            if (this.tier3Max > 1) {
                                --this.tier3Max;
                                if (this.tier3Count > this.tier3Max) {
                                    this.tier3Count = this.tier3Max;
                                }
                            }
                        }
                    }
                    break;
                }
                case 15: 
                case 16: 
                case 17: {
                    // Ids 15 to 17 lower tier2Count and ids 18 to 20 lower tier3Count, never below
                    // 0.
                    if (this.tier2Count <= 0) break;
                    --this.tier2Count;
                    break;
                }
                case 18: 
                case 19: 
                case 20: {
                    if (this.tier3Count <= 0) break;
                    --this.tier3Count;
                }
            }
            this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[k] = -1;
        }
        for (int k = 0; k < this.cells[this.cursorPos[0]][this.cursorPos[1]].values.length; ++k) {
            this.cells[this.cursorPos[0]][this.cursorPos[1]].values[k] = 0;
        }
        // Flows are recomputed before countOpenSides because countOpenSides reads the active flags
        // they set. These run after the ids are counted off: updateCellStates clears the ids of a
        // removed tile with no open neighbour.
        this.recomputeFlows();
        this.countOpenSides();
        this.updateCellStates();
    }

    private void countOpenSides() {
        // required starts at 1 and adds one per open edge, so it runs from 1 to 5. Each edge is
        // the middle tile of a board side, which must be placed, active and open toward the
        // outside. Example: two open edges give 3.
        int required = 1;
        this.leftOpen = false;
        this.rightOpen = false;
        this.topOpen = false;
        this.bottomOpen = false;
        if (this.cells[4][0].kind == 0 && this.cells[4][0].active && this.opensLeft(this.cells[4][0].targetId)) {
            this.leftOpen = true;
            ++required;
        }
        if (this.cells[4][8].kind == 0 && this.cells[4][8].active && this.opensRight(this.cells[4][8].targetId)) {
            this.rightOpen = true;
            ++required;
        }
        if (this.cells[0][4].kind == 0 && this.cells[0][4].active && this.opensTop(this.cells[0][4].targetId)) {
            this.topOpen = true;
            ++required;
        }
        if (this.cells[8][4].kind == 0 && this.cells[8][4].active && this.opensBottom(this.cells[8][4].targetId)) {
            this.bottomOpen = true;
            ++required;
        }
        // A change in chain length starts the flash shown in states 11 and 12; falling back to 1
        // drops the combo bonus.
        if (required != this.chainLength) {
            this.chainLength = required;
            this.flashing = true;
            if (this.chainLength == 1) {
                this.comboBonus = 0;
            }
        }
    }

    public int getDirection() {
        return this.direction;
    }

    /**
     * Starts a one-cell move only when the target cell is on the board: 3 needs cursorPos[0] above
     * 0, 4 below 8, 1 needs cursorPos[1] above 0, 2 below 8. Any other request ends as direction
     * 0. Every call restarts the slide at 0.
     */
    public void setDirection(int d) {
        this.slideMajor = 0;
        this.slideMinor = 0;
        this.animFrame = 0;
        if (d == 0) {
            this.moving = false;
            this.direction = 0;
        } else if (this.cursorPos[0] > 0 && d == 3 || this.cursorPos[0] < 8 && d == 4 || this.cursorPos[1] > 0 && d == 1 || this.cursorPos[1] < 8 && d == 2) {
            this.moving = true;
            this.direction = d;
            this.updateHint();
        } else {
            this.moving = false;
            this.direction = 0;
        }
    }

    /**
     * Like setDirection without the board-edge test; tick states 13 and 16 use it to end a corner
     * move inside the cursor cell.
     */
    public void forceDirection(int d) {
        this.slideMajor = 0;
        this.slideMinor = 0;
        this.animFrame = 0;
        if (d == 0) {
            this.moving = false;
            this.direction = 0;
        } else {
            this.moving = true;
            this.direction = d;
            this.updateHint();
        }
    }

    private void updateOffsets() {
        if (this.direction == 3 || this.direction == 4) {
            // Linear progress truncated by integer division. For example, columnStepX 30,
            // animFrame 2 and animFrames 6 give slideMajor 10. animFrames must be non-zero while
            // moving, and slideMajor is capped at columnStepX once animFrame passes animFrames.
            this.slideMajor = this.columnStepX * this.animFrame / this.animFrames;
            this.slideMinor = this.columnStepY * this.animFrame / this.animFrames;
            if (this.slideMajor > this.columnStepX) {
                this.slideMajor = this.columnStepX;
            }
        } else if (this.direction == 1 || this.direction == 2) {
            this.slideMajor = this.rowStepY * this.animFrame / this.animFrames;
            this.slideMinor = this.rowStepX * this.animFrame / this.animFrames;
            if (this.slideMajor > this.rowStepY) {
                this.slideMajor = this.rowStepY;
            }
        }
    }

    /**
     * Maps cursorDelta to the corner slots: (0, 0) gives 0, (1, 0) gives 2, (0, 1) gives 6 and (1,
     * 1) gives 8. Any non-zero component counts as 1.
     */
    private int quadrantIndex() {
        if (this.cursorDelta[1] == 0) {
            if (this.cursorDelta[0] == 0) {
                return 0;
            }
            return 2;
        }
        if (this.cursorDelta[0] == 0) {
            return 6;
        }
        return 8;
    }

    /**
     * Id in the current corner of the cursor cell: 0 is an empty corner and 12 to 20 a piece.
     */
    public int getCurrentCellValue() {
        return this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[this.quadrantIndex()];
    }

    public void setPhase(int keyCode) {
        // Keys 21 to 23 all set the state of the first dialog sprite. Key 21 also sets fireHeld,
        // and keys 22 and 23 set removePending.
        switch (keyCode) {
            case 21: 
            case 22: 
            case 23: {
                this.dialogSprites[0].setState(0, 1, false);
            }
        }
        if (keyCode == 21) {
            this.fireHeld = true;
        }
        if (keyCode == 22 || keyCode == 23) {
            this.removePending = true;
        }
    }

    private int[][] subCellMask;
    private int[] queueLinks;
    private int[] backSteps;

	private String title;
	/**
	 * firstDelta and secondDelta hold the score units still to be counted; the count-up state ends
	 * when both are 0.
	 */
	private int firstDelta;
	/**
	 * Elapsed time per score unit in state 24, and scoreElapsed the time left over from the
	 * previous tick.
	 */
	private int scoreStepMs;
	private int scoreElapsed;
	private FrameAnimator cellAnim;
	private int boxTouchX;
	private int boxTouchY;
	private int selectedMove;
	private FrameAnimator[] cellPool;
	private FrameAnimator smallMarker;
	/**
	 * Set at load step 25 so the next tick builds the hint boxes once the box sprite exists.
	 */
	private boolean needUpdate;
	private boolean bandMoving;
	/**
	 * Id of the last piece placed, read by applyCellType; setCheatLevel sets it to 0 for each slot
	 * it leaves alone.
	 */
	private int lastPiece;
	public boolean boardJustChanged;
	/**
	 * Set by setPhase for keys 22 and 23; states 22 and 23 remove the current corner's piece once
	 * while it is set.
	 */
	private boolean removePending;

	/**
	 * Icon indexes passed to Screen.setKeyState by updateHint.
	 */
	private static final int ICON_PRESSED = 0;
	private static final int ICON_SOLID   = 42;
	private static final int ICON_FILLED  = 43;
	private static final int ICON_ARROW   = 44;
	private static final int ICON_X       = 45;

	/**
	 * Values compared with game.getState() in tick, updateState and updateHint; several drawing
	 * paths compare the same numbers as literals.
	 */
	private static final int STATE_INTRO         = 6;
	private static final int STATE_ANIMATING     = 7;
	private static final int STATE_FLASHING      = 11;
	private static final int STATE_FLASHING2     = 12;
	private static final int STATE_AMBIENT_MENU  = 13;
	private static final int STATE_AMBIENT_MENU2 = 16;
	private static final int STATE_COUNTDOWN     = 14;
	private static final int STATE_COUNTDOWN2    = 15;
	private static final int STATE_SLIDING       = 17;
	private static final int STATE_SHIFT_LOAD    = 18;
	private static final int STATE_FADE_OUT      = 21;
	private static final int STATE_SCORE_ANIM    = 22;
	private static final int STATE_SCORE_ANIM2   = 23;
	private static final int STATE_SCORE_ANIM3   = 24;
	private static final int STATE_BAND_DOWN     = 26;
	private static final int STATE_BAND_MOVE     = 27;
	private static final int STATE_BAND_MOVE2    = 28;
	private static final int STATE_GRID_TRACK    = 29;
	private static final int STATE_BAND_UP       = 31;
	private static final int STATE_SHIFT_TILE    = 37;
	private static final int STATE_IDLE_BLINK    = 38;
	private static final int STATE_IDLE_BLINK2   = 40;

/**
 * Advances whatever the current game state animates by step units. Returns 2 when that state's
 * work is finished and 0 otherwise; states 8, 9 and 10 finish in a single tick.
 */
public int tick(int step) {
        if (needUpdate) {
            needUpdate = false;
            createBoxes();
        }
        int mode = game.getState();
        switch (mode) {
            case STATE_INTRO:
                // The first countdown runs while paused is set. When it expires, introSegment is
                // raised exactly once, because paused is cleared in the same step. After that,
                // introTime counts down instead. This state never reports done itself.
                if (paused) {
                    delayTicks -= step;
                    if (delayTicks <= 0) {
                        introSegment++;
                        paused = false;
                    }
                } else {
                    introTime -= step;
                }

                break;

            case STATE_ANIMATING:
                if (moving) {
                    animFrame += step;
                    updateOffsets();
                    // Once the move animation reaches its last frame, cursorPos takes the step.
                    // Action 3 decrements and action 4 increments index 0; action 1 decrements and
                    // action 2 increments index 1.
                    if (animFrame >= animFrames) {
                        if (direction == 3) {
                            cursorPos[0]--;
                        }
                        if (direction == 4) {
                            cursorPos[0]++;
                        }
                        if (direction == 1) {
                            cursorPos[1]--;
                        }
                        if (direction == 2) {
                            cursorPos[1]++;
                        }
                        setDirection(0);
                        refreshHud();
                        updateHint();
                    }
                }

                break;

            // Placing a tile takes one tick: checkCapacity fills the cursor cell from
            // tileQueue[0], recomputes flows and tests capacity.
            case 8:
                checkCapacity();
                return 2;

            case 9:
                return 2;

            case 10:
                return 2;

            // The chain flash lasts until blinkTicks reaches 1500; with no flash pending the state
            // finishes at once.
            case STATE_FLASHING:
            case STATE_FLASHING2:
                if (flashing) {
                    blinkTicks += step;
                    if (blinkTicks >= 1500) {
                        flashing = false;
                        return 2;
                    }
                } else {
                    return 2;
                }

                break;

            case STATE_AMBIENT_MENU:
            case STATE_AMBIENT_MENU2:
                if (moving) {
                    int oldX = cursorDelta[0];
                    int oldY = cursorDelta[1];

                    // open[0] to open[3] tell whether corners 0, 2, 6 and 8 accept the current
                    // action under openSides' rules.
                    int corner = quadrantIndex();
                    boolean[] open = openSides();
                    // step into the neighbouring cell through an open side
                    if (direction == 1) {
                        switch (corner) {
                            case 0:
                                if (open[2]) {
                                    cursorDelta[1]++;
                                }

                                break;

                            case 2:
                                if (open[3]) {
                                    cursorDelta[1]++;
                                }

                                break;

                            case 6:
                                if (open[0]) {
                                    cursorDelta[1]--;
                                }

                                break;

                            case 8:
                                if (open[1]) {
                                    cursorDelta[1]--;
                                }

                                break;
                        }
                    } else if (direction == 2) {
                        switch (corner) {
                            case 0:
                                if (open[2]) {
                                    cursorDelta[1]++;
                                }

                                break;

                            case 2:
                                if (open[3]) {
                                    cursorDelta[1]++;
                                }

                                break;

                            case 6:
                                if (open[0]) {
                                    cursorDelta[1]--;
                                }

                                break;

                            case 8:
                                if (open[1]) {
                                    cursorDelta[1]--;
                                }

                                break;
                        }
                    } else if (direction == 3) {
                        // Direction 3 tries the corners in a fixed order of fallbacks: from corner
                        // 0 it prefers 8, then 6, then 2. The cursor stays put when none is open.
                        switch (corner) {
                            case 0:
                                if (open[3]) {
                                    cursorDelta[0]++;
                                    cursorDelta[1]++;
                                } else if (open[2]) {
                                    cursorDelta[1]++;
                                } else if (open[1]) {
                                    cursorDelta[0]++;
                                }

                                break;

                            case 2:
                                if (open[0]) {
                                    cursorDelta[0]--;
                                } else if (open[3]) {
                                    cursorDelta[1]++;
                                } else if (open[2]) {
                                    cursorDelta[0]--;
                                    cursorDelta[1]++;
                                }

                                break;

                            case 6:
                                if (open[1]) {
                                    cursorDelta[0]++;
                                    cursorDelta[1]--;
                                } else if (open[0]) {
                                    cursorDelta[1]--;
                                } else if (open[3]) {
                                    cursorDelta[0]++;
                                }

                                break;

                            case 8:
                                if (open[2]) {
                                    cursorDelta[0]--;
                                } else if (open[1]) {
                                    cursorDelta[1]--;
                                } else if (open[0]) {
                                    cursorDelta[0]--;
                                    cursorDelta[1]--;
                                }

                                break;
                        }
                    } else if (direction == 4) {
                        // Direction 4 uses a different order: from corner 0 it prefers 2, then 6,
                        // then 8.
                        switch (corner) {
                            case 0:
                                if (open[1]) {
                                    cursorDelta[0]++;
                                } else if (open[2]) {
                                    cursorDelta[1]++;
                                } else if (open[3]) {
                                    cursorDelta[0]++;
                                    cursorDelta[1]++;
                                }

                                break;

                            case 2:
                                if (open[2]) {
                                    cursorDelta[0]--;
                                    cursorDelta[1]++;
                                } else if (open[3]) {
                                    cursorDelta[1]++;
                                } else if (open[0]) {
                                    cursorDelta[0]--;
                                }

                                break;

                            case 6:
                                if (open[3]) {
                                    cursorDelta[0]++;
                                } else if (open[0]) {
                                    cursorDelta[1]--;
                                } else if (open[1]) {
                                    cursorDelta[0]++;
                                    cursorDelta[1]--;
                                }

                                break;

                            case 8:
                                if (open[0]) {
                                    cursorDelta[0]--;
                                    cursorDelta[1]--;
                                } else if (open[1]) {
                                    cursorDelta[1]--;
                                } else if (open[2]) {
                                    cursorDelta[0]--;
                                }

                                break;
                        }
                    }
                    // startRound runs only when the cell actually changed. The action is cleared
                    // and the hint redrawn even when no side was open.
                    if (oldX != cursorDelta[0] || oldY != cursorDelta[1]) {
                        startRound();
                    }
                    forceDirection(0);
                    updateHint();
                }

                break;

            case STATE_COUNTDOWN:
            case STATE_COUNTDOWN2:
                // The bar only runs while a side is held; past duration the selection is applied
                // and the bar restarts from 0. State 14 uses the first layout and state 15 the
                // extended one.
                if (selectedSide == 3 || selectedSide == 4) {
                    barTicks += step;
                    updateBar();
                    if (barTicks > duration) {
                        barTicks = 0;
                        if (mode == STATE_COUNTDOWN) {
                            applySelection();
                        } else {
                            applySelectionExtended();
                        }
                    }
                }
                // Held side markers animate only here, which is why updateState skips them.
                if (leftChosen) {
                    footerSprites[14].advance(step);
                }
                if (rightChosen) {
                    footerSprites[15].advance(step);
                }

                break;

            case STATE_SLIDING:
                // queueIndex is 1-based: sprite queueIndex - 1 plays, is rewound to frame 0 once
                // finished, and the index moves on. After the last sprite finishes (queueIndex ==
                // length) the state reports done, so with 3 sprites the indexes run 1, 2, 3.
                // queueIndex must be at least 1 on entry.
                boxes[queueIndex - 1].advance(step);
                if (boxes[queueIndex - 1].isFinished()) {
                    boxes[queueIndex - 1].resetToFrame(0);
                    if (queueIndex == boxes.length) {
                        limited = false;
                        return 2;
                    }
                    queueIndex++;
                }

                break;

            case STATE_SHIFT_LOAD: {
                // pieceType picks the group and pieceWeight the member: weight 0 or 1 gives the
                // group's first id, 2 the second and anything else the third. Example: type 1 with
                // weight 2 places 16.
                int side = quadrantIndex();
                switch (pieceType) {
                    case 0:
                        if (pieceWeight != 0 && pieceWeight != 1) {
                            if (pieceWeight == 2) {
                                cells[cursorPos[0]][cursorPos[1]].ids[side] = 13;
                                lastPiece = 13;
                                break;
                            }
                            cells[cursorPos[0]][cursorPos[1]].ids[side] = 14;
                            lastPiece = 14;
                            break;
                        }
                        cells[cursorPos[0]][cursorPos[1]].ids[side] = 12;
                        lastPiece = 12;
                        break;

                    case 1:
                        if (pieceWeight != 0 && pieceWeight != 1) {
                            if (pieceWeight == 2) {
                                cells[cursorPos[0]][cursorPos[1]].ids[side] = 16;
                                lastPiece = 16;
                                break;
                            }
                            cells[cursorPos[0]][cursorPos[1]].ids[side] = 17;
                            lastPiece = 17;
                            break;
                        }
                        cells[cursorPos[0]][cursorPos[1]].ids[side] = 15;
                        lastPiece = 15;
                        break;

                    case 2:
                        if (pieceWeight != 0 && pieceWeight != 1) {
                            if (pieceWeight == 2) {
                                cells[cursorPos[0]][cursorPos[1]].ids[side] = 19;
                                lastPiece = 19;
                                break;
                            }
                            cells[cursorPos[0]][cursorPos[1]].ids[side] = 20;
                            lastPiece = 20;
                            break;
                        }
                        cells[cursorPos[0]][cursorPos[1]].ids[side] = 18;
                        lastPiece = 18;
                        break;

                    default:
                        break;
                }
                // applyCellType reads lastPiece, so it must follow the assignment above.
                applyCellType();
                if (roundFinished) {
                    cells[cursorPos[0]][cursorPos[1]].values[side] = pieceScore;
                    cells[cursorPos[0]][cursorPos[1]].weights[side] = pieceWeight;
                    computeCellRating();
                }
                autoPlay = true;
                // Indexes 0, 2, 6 and 8 are the four corner sides. autoPlay stays true only
                // if none of them holds id 0.
                if (cells[cursorPos[0]][cursorPos[1]].ids[0] == 0 || cells[cursorPos[0]][cursorPos[1]].ids[2] == 0
                        || cells[cursorPos[0]][cursorPos[1]].ids[6] == 0 || cells[cursorPos[0]][cursorPos[1]].ids[8] == 0) {
                    autoPlay = false;
                }
                return 2;
            }

            // The dialog sprite's frame 2 clears fireHeld, which stops drawObjectLayer drawing the
            // cursor cell's contents in this state; removeCursorTile runs when the sprite
            // finishes.
            case STATE_FADE_OUT:
                dialogSprites[0].advance(step);
                if (dialogSprites[0].getFrameIndex() == 2) {
                    fireHeld = false;
                }
                if (dialogSprites[0].isFinished()) {
                    removeCursorTile();
                    return 2;
                }

                break;

            // removeCell runs once, at frame 2 or later, because removePending is cleared with it;
            // after it tier 1 is made active again.
            case STATE_SCORE_ANIM:
            case STATE_SCORE_ANIM2:
                dialogSprites[0].advance(step);
                if (dialogSprites[0].getFrameIndex() >= 2 && removePending) {
                    removePending = false;
                    removeCell();
                    resetActiveTier();
                }
                if (dialogSprites[0].isFinished()) {
                    return 2;
                }

                break;

            // Counts the scores one unit per scoreStepMs of elapsed time and finishes as soon as
            // both deltas reach 0. Example: step 20 with scoreStepMs 8 counts two units and keeps
            // 4.
            case STATE_SCORE_ANIM3:
                scoreElapsed += step;
                while (scoreElapsed >= scoreStepMs) {
                    scoreElapsed -= scoreStepMs;
                    stepScores();
                    if (firstDelta == 0 && secondDelta == 0) {
                        return 2;
                    }
                }

                break;

            case STATE_BAND_DOWN:
                moveBand(true, step);
                // Completion needs exact equality, so moveBand has to land on zoomSteps rather
                // than step past it.
                if (zoomStep == zoomSteps) {
                    return 2;
                }

                break;

            case STATE_BAND_MOVE:
            case STATE_BAND_MOVE2:
                stepGauge(step);
                if (gaugeValue == gaugeTarget) {
                    bandMoving = false;
                    return 2;
                }

                break;

            case STATE_GRID_TRACK:
                // The same priority order as applyReward: tier1Active, then tier2Active, then tier3Active.
                // If none is set, this state never reports done.
                if (tier1Active) {
                    tier1Icon.advance(step);
                    if (tier1Icon.isFinished()) {
                        return 2;
                    }
                } else if (tier2Active) {
                    tier2Icon.advance(step);
                    if (tier2Icon.isFinished()) {
                        return 2;
                    }
                } else if (tier3Active) {
                    tier3Icon.advance(step);
                    if (tier3Icon.isFinished()) {
                        return 2;
                    }
                }

                break;

            case STATE_BAND_UP:
                moveBand(false, step);
                if (zoomStep == 0) {
                    return 2;
                }

                break;

            case STATE_SHIFT_TILE:
                // Stage 2 is timed by progressDuration rather than by a sprite. Every other stage
                // waits for menuSprites[drawMode]. Only stage 3 finishes the shift, and only
                // when autoPlay is off.
                if (drawMode == 2) {
                    progressTicks += step;
                    updateProgress();
                    if (progressTicks > progressDuration) {
                        return 2;
                    }
                    break;
                }
                menuSprites[drawMode].advance(step);
                if (menuSprites[drawMode].isFinished()) {
                    if (drawMode == 3 && !autoPlay) {
                        reshuffle(false);
                    }
                    return 2;
                }

                break;

            // Blinks only while messageStep is 0 to 3, so before prepareMessage (step -1) nothing
            // changes.
            case STATE_IDLE_BLINK:
                if (messageStep != 0 && messageStep != 1 && messageStep != 2 && messageStep != 3) {
                    break;
                }
                advanceIdle(step);

                break;

            case STATE_IDLE_BLINK2:
                advanceIdle(step);

                break;

            default:
                break;
        }

        return 0;
    }

    /**
     * Restarts whichever of the three sprites is active, using the same priority as the grid-track
     * state. The sprite is only moved to frame 1 when it has more than one frame.
     */
    public void applyReward() {
        if (tier1Active) {
            tier1Icon.setState(0, 1, false);
        } else if (tier2Active) {
            tier2Icon.setState(0, 1, false);
        } else if (tier3Active) {
            tier3Icon.setState(0, 1, false);
        }
        if (tier1Active) {
            if (tier1Icon.getFrame().getFrameCount() > 1) {
                tier1Icon.resetToFrame(1);
            }
        } else if (tier2Active) {
            if (tier2Icon.getFrame().getFrameCount() > 1) {
                tier2Icon.resetToFrame(1);
            }
        } else if (tier3Active) {
            if (tier3Icon.getFrame().getFrameCount() > 1) {
                tier3Icon.resetToFrame(1);
            }
        }
    }

    /**
     * Checks whether the pieces held plus the empty sides of the current
     * cell exceed the capacity. If so, sets "overCapacity" to true and
     * "capacityTotal" to that total.
     */
    public void checkCapacity() {
        // The current cell is filled before its empty sides are counted. The test is strictly
        // greater: with tier1Max 4, having 2 pieces and 3 empty sides gives 5, which sets
        // overCapacity with capacityTotal 5, while a total of exactly 4 does not. capacityTotal
        // keeps its old value when overCapacity is cleared.
        fillCurrentCell();
        int emptySides = 0;

        for (int i = 0; i < cells[cursorPos[0]][cursorPos[1]].ids.length; i++) {
            if (cells[cursorPos[0]][cursorPos[1]].ids[i] == 0) {
                emptySides++;
            }
        }
        if (tier1Count + emptySides > tier1Max) {
            overCapacity = true;
            capacityTotal = tier1Count + emptySides;
        } else {
            overCapacity = false;
        }
    }

    public int getFirstDelta() {
        return firstDelta;
    }

    public int getSecondDelta() {
        return secondDelta;
    }

    /**
     * Recomputes both score totals and the amounts still to be counted up.
     * Only counts active cells with kind==0.
     */
    public void beginScoring() {
        sumScoreA();
        sumScoreB();
        updateDeltas();
    }

    /**
     * Totals the first score
     * (only includes active cells with kind==0).
     */
    private void sumScoreA() {
        // Each active kind 0 cell adds its rating times 100. Example: ratings 3 and 1 give 400.
        firstTotal = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j].kind == 0 && cells[i][j].active) {
                    firstTotal += cells[i][j].timer * 100;
                }
            }
        }
    }

    /**
     * Totals the second score
     * (only includes active cells with kind==0).
     */
    private void sumScoreB() {
        // Each active kind 0 cell adds its phase, the sum of its piece values from
        // computeCellRating.
        secondTotal = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j].kind == 0 && cells[i][j].active) {
                    secondTotal += cells[i][j].phase;
                }
            }
        }
    }

    /**
     * Computes the difference between the pending scores
     * and the scores already shown.
     */
    private void updateDeltas() {
        // Deltas can be negative when totals fall, for instance after a piece is removed;
        // stepScores then counts down.
        firstDelta = firstTotal - firstScore;
        secondDelta = secondTotal - secondScore;
    }

    /**
     * Updates the current score, moving toward
     * the pending score.
     */
    private void stepScores() {
        if (firstDelta > 0) {
            firstScore++;
            firstDelta--;
            // Each unit of first score also moves the bonus by chainLength - 1. Example: with
            // chainLength 3 a delta of 100 adds 200 to the bonus.
            if (chainLength > 1) {
                comboBonus += chainLength - 1;
            }
            updateFirstCaption();
        } else if (firstDelta < 0) {
            firstScore--;
            firstDelta++;
            if (chainLength > 1) {
                comboBonus -= chainLength - 1;
            }
            updateFirstCaption();
        }
        if (secondDelta > 0) {
            secondScore++;
            secondDelta--;
            updateSecondCaption();
        } else if (secondDelta < 0) {
            secondScore--;
            secondDelta++;
            updateSecondCaption();
        }
    }

    /**
     * Finishes the count-up at once; each stepScores call moves both deltas one unit toward 0, so
     * the loop ends.
     */
    public void showResults() {
        while (firstDelta != 0 ||
            secondDelta != 0) {
            stepScores();
        }
        scoreElapsed = 0;
    }

    /**
     * Clears the piece on the current side of the cell
     * and lowers the matching piece counts.
     */
    public void removeCell() {
        int side = quadrantIndex();

        switch (cells[cursorPos[0]][cursorPos[1]].ids[side]) {
            case 12:
            case 13:
            case 14:
                if (tier1Count > 0) {
                    tier1Count--;
                    // Taking away a primary piece also lowers the caps, but only while tier1Max
                    // is above 3. tier2Max never drops below 2 and tier3Max never below 1. The
                    // secondary and tertiary counts are clamped so they never exceed their new
                    // caps.
                    if (tier1Max > 3) {
                        tier1Max--;
                        if (tier2Max > 2) {
                            tier2Max--;
                            if (tier2Count > tier2Max) {
                                tier2Count = tier2Max;
                            }
                        }
                        if (tier3Max > 1) {
                            tier3Max--;
                            if (tier3Count > tier3Max) {
                                tier3Count = tier3Max;
                            }
                        }
                    }
                }

                break;

            case 15:
            case 16:
            case 17:
                if (tier2Count > 0) {
                    tier2Count--;
                }

                break;

            case 18:
            case 19:
            case 20:
                if (tier3Count > 0) {
                    tier3Count--;
                }

                break;

            default:
                break;
        }
        // The corner goes back to 0, an empty piece slot, unlike removeCursorTile which clears
        // slots to -1.
        cells[cursorPos[0]][cursorPos[1]].ids[side] = 0;
        cells[cursorPos[0]][cursorPos[1]].values[side] = 0;
        cells[cursorPos[0]][cursorPos[1]].weights[side] = 0;
    }

    /**
     * Advances every animation shown on this screen.
     */
    public void updateState(int currentState, int elapsed) {
        // boardSprites[1], boardSprites[2] and cellSprites[1] are advanced without a null check, so
        // they must exist before this is called.
        boardSprites[1].advance(elapsed);
        boardSprites[2].advance(elapsed);
        cellSprites[1].advance(elapsed);
        if (highlightSprite != null) {
            highlightSprite.advance(elapsed);
        }

        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                // Cells with a selected sprite other than 14 copy the animation position into
                // count; sprite 14 only animates.
                if (cells[i][j].selected != -1) {
                    if (cells[i][j].animation != null) {
                        if (cells[i][j].selected == 14) {
                            cells[i][j].animation.advance(elapsed);
                        } else {
                            cells[i][j].animation.advance(elapsed);
                            cells[i][j].count
                                = cells[i][j].animation.getPosition();
                        }
                    }
                }
            }
        }
        if (bodySprite != null) {
            bodySprite.advance(elapsed);
        }
        if (barFill != null) {
            barFill.advance(elapsed);
        }
        // The alternate fill only animates during the gauge states 27 and 28.
        if (currentState == STATE_BAND_MOVE || currentState == STATE_BAND_MOVE2) {
            if (barFillAlt != null) {
                barFillAlt.advance(elapsed);
            }
        }
        if (firstCaptionPanel != null) {
            firstCaptionPanel.advance(elapsed);
        }
        if (secondCaptionPanel != null) {
            secondCaptionPanel.advance(elapsed);
        }
        if (currentState == STATE_COUNTDOWN || currentState == STATE_COUNTDOWN2) {
            if (footerSprites != null) {
                for (int i = 0; i < footerSprites.length; i++) {
                    // Sprites 14 and 15 are skipped here because advance() moves them in the
                    // countdown states when leftChosen or rightChosen is set. Advancing them here as
                    // well would run them twice per tick.
                    if (i != 14 && i != 15) {
                        footerSprites[i].advance(elapsed);
                    }
                }
            }
        }
    }

    /**
     * Render the proper hint icon for the current state.
     */
    public void updateHint() {
        // Input is flushed and key state 9 reset on every call, so a state matching no branch
        // below only gets that reset.
        Screen.flushInput();
        Screen.setKeyState(9, 0);
        int mode = game.getState();
        int cellValue;
        // The animating state shows an icon only while no move is running. A marked cell under
        // tier1Active takes precedence over a kind-0 cell.
        if (mode == STATE_ANIMATING && !moving) {
            if (tier1Active && cellMarked[cursorPos[0]][cursorPos[1]]) {
                Screen.setKeyState(ICON_SOLID, 0);
            } else if (cells[cursorPos[0]][cursorPos[1]].kind == 0) {
                Screen.setKeyState(ICON_FILLED, 0);
            }
        } else if (mode == STATE_AMBIENT_MENU || mode == STATE_AMBIENT_MENU2) {
            cellValue = getCurrentCellValue();

            // In state 13 an empty corner shows ICON_SOLID for centre 5 and ICON_X for centre 7; a
            // corner with a piece shows ICON_X only for centre 7.
            if (mode == STATE_AMBIENT_MENU) {
                if (cellValue == 0) {
                    switch (centerSlot) {
                        case 5:
                            Screen.setKeyState(ICON_SOLID, 0);

                            break;

                        case 7:
                            Screen.setKeyState(ICON_X, 0);

                            break;

                        default:
                            break;
                    }
                } else if (cellValue >= 12 && cellValue <= 20) {
                    switch (centerSlot) {
                        case 7:
                            Screen.setKeyState(ICON_X, 0);

                            break;

                        default:
                            break;
                    }
                }
            } else if (mode == STATE_AMBIENT_MENU2) {
                // In state 16 only corners with a piece show an icon: ICON_ARROW for centre 6 and
                // ICON_X for centre 7.
                if (cellValue >= 12 && cellValue <= 20) {
                    switch (centerSlot) {
                        case 6:
                            Screen.setKeyState(ICON_ARROW, 0);

                            break;

                        case 7:
                            Screen.setKeyState(ICON_X, 0);

                            break;

                        default:
                            break;
                    }
                }
            }
        } else if (mode == STATE_COUNTDOWN || mode == STATE_COUNTDOWN2) {
            // During the countdown ICON_PRESSED shows only while no side is held.
            if (selectedSide == 0) {
                Screen.setKeyState(ICON_PRESSED, 0);
            }
        }
    }

    private FrameAnimator[] cursorSprites;

    public void paintBoard(final Graphics graphics) {
        final int state = this.game.getState();
        // State 38 shows the board at rest and reveals one text block per messageStep value, each
        // blinking with blinkOn. Step 3 shows only the slots.
        if (state == 38) {
            this.drawAt(graphics, this.cursorPos[0], this.cursorPos[1], 0, 0);
            if (this.messageStep == 0) {
                this.drawRepeat(graphics);
                if (this.blinkOn) {
                    this.draw(graphics);
                    this.drawOverlay(graphics, state);
                }
            }
            else if (this.messageStep == 1) {
                this.drawRepeat(graphics);
                if (this.blinkOn) {
                    this.drawFirstCaption(graphics);
                }
            }
            else if (this.messageStep == 2) {
                this.drawRepeat(graphics);
                if (this.blinkOn) {
                    this.drawSecondCaption(graphics);
                }
            }
            else if (this.messageStep == 3 && this.blinkOn) {
                this.drawSlots(graphics);
            }
        }
        else if (state == 6) {
            // State 6 is the intro flight: the view centre moves across the board while the cursor
            // stays where it is.
            int offsetX = 0;
            int offsetY = 0;
            int column = this.cursorPos[0];
            int row = this.cursorPos[1];
            final int span = 1600;
            // While paused, the segment math is skipped, and introSegment and segmentProgress keep
            // their last values, so the view stays where it stopped.
            if (!this.paused) {
                final int previousPhase = this.introSegment;
                // introTime counts down through five 1600-wide segments below 8000, and
                // segmentProgress is the progress into the current one. For example, introTime 7000
                // gives introSegment 0 and segmentProgress 1000, and introTime 5000 gives
                // introSegment 1 and 8000-5000-1600 = 1400. Before easing, the progress is rescaled
                // by 64/1600, so 1000 becomes 40.
                if (this.introTime > 6400) {
                    this.introSegment = 0;
                    this.segmentProgress = 8000 - this.introTime;
                }
                else if (this.introTime > 4800) {
                    this.introSegment = 1;
                    this.segmentProgress = 8000 - this.introTime - 1600;
                }
                else if (this.introTime > 3200) {
                    this.introSegment = 2;
                    this.segmentProgress = 8000 - this.introTime - 3200;
                }
                else if (this.introTime > 1600) {
                    this.introSegment = 3;
                    this.segmentProgress = 8000 - this.introTime - 4800;
                }
                else {
                    this.introSegment = 4;
                    this.segmentProgress = 8000 - this.introTime - 6400;
                }
                // eased progress within the current 1600-unit segment, in fixed point
                this.segmentProgress = MathUtil.toInt(MathUtil.multiply(MathUtil.ease(MathUtil.toFixed(this.segmentProgress * 64 / 1600)), MathUtil.toFixed(1600)));
                // Crossing into a new segment holds the old one. introSegment steps back by one,
                // introTime is pinned to that segment's boundary so that segmentProgress equals
                // 1600 (not eased), and the scroll pauses with delayTicks set to 1000. Only the
                // results 0 to 3 get a boundary; any other value keeps introTime and
                // segmentProgress as computed above.
                if (previousPhase != this.introSegment && !this.paused) {
                    --this.introSegment;
                    this.delayTicks = 1000;
                    this.paused = true;
                    if (this.introSegment == 0) {
                        this.introTime = 6400;
                        this.segmentProgress = 8000 - this.introTime;
                    }
                    else if (this.introSegment == 1) {
                        this.introTime = 4800;
                        this.segmentProgress = 8000 - this.introTime - 1600;
                    }
                    else if (this.introSegment == 2) {
                        this.introTime = 3200;
                        this.segmentProgress = 8000 - this.introTime - 3200;
                    }
                    else if (this.introSegment == 3) {
                        this.introTime = 1600;
                        this.segmentProgress = 8000 - this.introTime - 4800;
                    }
                }
            }
            // scroll the view along one board edge per segment: whole cells plus a pixel remainder
            switch (this.introSegment) {
                // With the cursor at (4, 4) the view runs from (4, 4) to (4, 8), then (0, 4), (4,
                // 0) and (8, 4), and ends at (4, 4) again.
                case 0: {
                    final int rows = 8 - this.cursorPos[1];
                    row += this.segmentProgress * rows / span;
                    final int rowSteps = this.segmentProgress * rows / span;
                    // Worked numbers with rows = 4 and segmentProgress = 1000: rowSteps =
                    // 1000*4/1600 = 2 whole cells, rowRest = 1000 - 2*1600/4 = 200, and the pixel
                    // offset is 200*rowStepX/400, half of one cell step. span/rows is an integer
                    // division, so rows must not be 0, which means the cursor row must be below 8
                    // in this segment.
                    final int rowRest = this.segmentProgress - rowSteps * span / rows;
                    offsetX = rowRest * this.rowStepX / (span / rows);
                    offsetY = -(rowRest * this.rowStepY / (span / rows));
                    break;
                }
                // span / cols and span / rows are integer divisions, so segments 1 to 3 need both
                // cursor coordinates above 0, and segment 4 needs cursorPos[0] above 0.
                case 1: {
                    final int cols = this.cursorPos[0];
                    final int rows = this.cursorPos[1];
                    column -= this.segmentProgress * cols / span;
                    row = 8 - this.segmentProgress * rows / span;
                    final int colSteps = this.segmentProgress * cols / span;
                    final int colRest = this.segmentProgress - colSteps * span / cols;
                    final int rowSteps = this.segmentProgress * rows / span;
                    final int rowRest = this.segmentProgress - rowSteps * span / rows;
                    final int colDx = colRest * this.columnStepX / (span / cols);
                    final int colDy = colRest * this.columnStepY / (span / cols);
                    offsetX = colDx + -(rowRest * this.rowStepX / (span / rows));
                    offsetY = colDy + rowRest * this.rowStepY / (span / rows);
                    break;
                }
                case 2: {
                    final int cols = this.cursorPos[0];
                    final int rows = this.cursorPos[1];
                    column = this.segmentProgress * cols / span;
                    row -= this.segmentProgress * rows / span;
                    final int colSteps = this.segmentProgress * cols / span;
                    final int colRest = this.segmentProgress - colSteps * span / cols;
                    final int rowSteps = this.segmentProgress * rows / span;
                    final int rowRest = this.segmentProgress - rowSteps * span / rows;
                    final int colDx = -(colRest * this.columnStepX / (span / cols));
                    final int colDy = -(colRest * this.columnStepY / (span / cols));
                    offsetX = colDx + -(rowRest * this.rowStepX / (span / rows));
                    offsetY = colDy + rowRest * this.rowStepY / (span / rows);
                    break;
                }
                case 3: {
                    final int cols = this.cursorPos[0];
                    final int rows = this.cursorPos[1];
                    column += this.segmentProgress * cols / span;
                    row = this.segmentProgress * rows / span;
                    final int colSteps = this.segmentProgress * cols / span;
                    final int colRest = this.segmentProgress - colSteps * span / cols;
                    final int rowSteps = this.segmentProgress * rows / span;
                    final int rowRest = this.segmentProgress - rowSteps * span / rows;
                    final int colDx = -(colRest * this.columnStepX / (span / cols));
                    final int colDy = -(colRest * this.columnStepY / (span / cols));
                    offsetX = colDx + rowRest * this.rowStepX / (span / rows);
                    offsetY = colDy + -(rowRest * this.rowStepY / (span / rows));
                    break;
                }
                case 4: {
                    final int cols = this.cursorPos[0];
                    column = 8 - this.segmentProgress * cols / span;
                    final int colSteps = this.segmentProgress * cols / span;
                    final int colRest = this.segmentProgress - colSteps * span / cols;
                    offsetX = colRest * this.columnStepX / (span / cols);
                    offsetY = colRest * this.columnStepY / (span / cols);
                    break;
                }
            }
            this.drawAt(graphics, column, row, offsetX, offsetY);
        }
        else if (state == 5) {
            this.drawAt(graphics, this.cursorPos[0], this.cursorPos[1], 0, 0);
        }
        else {
            // This slides the board by one cell during a move. Directions 1 and 2 are opposite
            // shifts built from slideMinor and slideMajor, and 3 and 4 are opposite shifts built
            // from slideMajor and slideMinor.
            int shiftX = 0;
            int shiftY = 0;
            if (this.moving) {
                if (this.direction == 1) {
                    shiftX = -this.slideMinor;
                    shiftY = this.slideMajor;
                }
                else if (this.direction == 2) {
                    shiftX = this.slideMinor;
                    shiftY = -this.slideMajor;
                }
                else if (this.direction == 3) {
                    shiftX = this.slideMajor;
                    shiftY = this.slideMinor;
                }
                else if (this.direction == 4) {
                    shiftX = -this.slideMajor;
                    shiftY = -this.slideMinor;
                }
            }
            this.drawAt(graphics, this.cursorPos[0], this.cursorPos[1], shiftX, shiftY);
            // The footer appears only in states 14 and 15, and sits under the slots, the repeat
            // text, the captions and the hints.
            if (state == 14 || state == 15) {
                this.drawFooter(graphics);
            }
            this.drawSlots(graphics);
            this.drawRepeat(graphics);
            // State 40 blinks the gauge; states 26, 28 to 31, and 27 while exiting, leave it out
            // here.
            if (state == 40) {
                if (this.blinkOn) {
                    this.draw(graphics);
                    this.drawOverlay(graphics, state);
                }
            }
            else if (state != 26 && ((!this.game.exiting && state == 27) || state != 27) && state != 28 && state != 29 && state != 30 && state != 31) {
                this.draw(graphics);
                this.drawOverlay(graphics, state);
            }
            this.drawFirstCaption(graphics);
            this.drawSecondCaption(graphics);
            // showHint receives the state, not a key code.
            this.showHint(graphics, state);
            if ((state == 11 || state == 12) && this.flashing) {
                this.paintSelector(graphics);
            }
        }
    }

    /**
     * Draws chainLength with an 'x' at the screen centre.
     */
    private void paintSelector(final Graphics graphics) {
        MathUtil.drawNumber(graphics, this.chainDigitSprite, this.chainLength, -1, 'x', false, Screen.getWidth() >> 1, Screen.getHeight() >> 1, 0, 65);
    }

    private void drawAt(final Graphics graphics, final int column, final int row, final int shiftX, final int shiftY) {
        final int state = this.game.getState();
        boolean showCursor = false;
        int highlight = 0;
        // States 7 and 8 draw the highlight frame under the cursor and, in tier 1, the cursor
        // preview; other states draw the corner markers.
        if (state == 7 || state == 8) {
            if (this.tier1Active) {
                showCursor = true;
            }
            highlight = 1;
        }
        int rangeX = this.columnsLimit;
        int rangeY = this.rowsLimit;
        // The intro widens the window by one cell each way, since the view moves across the board.
        if (state == 6) {
            ++rangeX;
            ++rangeY;
        }
        // A move widens its axis here, and drawCellLayer and drawObjectLayer each widen it again,
        // so the moving axis gains two cells beyond what is passed.
        if (this.moving) {
            if (this.direction == 1 || this.direction == 2) {
                ++rangeY;
            }
            else if (this.direction == 3 || this.direction == 4) {
                ++rangeX;
            }
        }
        this.drawCellLayer(graphics, rangeX, rangeY, column, row, shiftX, shiftY, showCursor);
        if (highlight != 0) {
            this.drawHighlight(graphics);
        }
        else {
            this.drawMarkers();
        }
        this.drawObjectLayer(graphics, rangeX, rangeY, column, row, shiftX, shiftY);
    }

    /**
     * Cell positions are passed relative to (column, row), so the view centre lands on the origin
     * used by drawFrame. The border strips are indexed as follows: leftCells[i+3][j+3] for j < 0
     * (corners included), rightCells[i+3][j-9] for j >= 9, topCells[i+3][j] for i < 0, and
     * bottomCells[i-9][j] for i >= 9. They must therefore be at least 15x3, 15x3, 3x9 and 3x9.
     */
    private void drawCellLayer(final Graphics graphics, int rangeX, int rangeY, final int column, final int row, final int shiftX, final int shiftY, final boolean showCursor) {
        if (this.moving) {
            if (this.direction == 1 || this.direction == 2) {
                ++rangeY;
            }
            else if (this.direction == 3 || this.direction == 4) {
                ++rangeX;
            }
        }
        // the 9x9 board plus a border of three cells on every side
        for (int i = -3; i < 12; ++i) {
            for (int j = -3; j < 12; ++j) {
                // Bounds are strict: with a range of 3 a cell is drawn when it lies within 2 of
                // the view centre, a 5 by 5 window.
                if (i > column - rangeX && i < column + rangeX) {
                    if (j > row - rangeY && j < row + rangeY) {
                        if (i >= 0 && i < 9 && j >= 0 && j < 9) {
                            boolean visible = true;
                            if (i == this.cursorPos[0] && j == this.cursorPos[1]) {
                                visible = true;
                            }
                            if (visible) {
                                // The cursor replaces the cell frame only for tile types 4 and 5,
                                // and never during a move. Sprite 14 (selected) is drawn here beneath the
                                // objects; all other sprite types are drawn in drawObjectLayer.
                                if (!this.moving && showCursor && i == this.cursorPos[0] && j == this.cursorPos[1] && (this.cells[i][j].kind == 4 || this.cells[i][j].kind == 5)) {
                                    this.drawCursor(graphics);
                                }
                                else {
                                    this.drawFrame(this.cells[i][j].kind, i - column, j - row, shiftX, shiftY);
                                    // A targetId of -1 means the cell shows none.
                                    if (this.cells[i][j].targetId != -1) {
                                        this.drawNumber(this.cells[i][j].active, this.cells[i][j].previouslyActive, this.cells[i][j].timer, this.cells[i][j].targetId, i - column, j - row, shiftX, shiftY);
                                    }
                                    if (this.cells[i][j].selected == 14) {
                                        this.drawSpriteAt(this.cells[i][j].animation, this.cells[i][j].selected, this.cells[i][j].kind, i - column, j - row, shiftX, shiftY);
                                    }
                                }
                            }
                        }
                        // Strip tests are separate from the board test, so positions outside 0 to
                        // 8 on both axes come only from leftCells or rightCells.
                        if (j < 0) {
                            this.drawFrame(this.leftCells[i + 3][j + 3].kind, i - column, j - row, shiftX, shiftY);
                            if (this.leftCells[i + 3][j + 3].targetId != -1) {
                                this.drawFixedNumber(true, false, false, false, this.leftCells[i + 3][j + 3].timer, this.leftCells[i + 3][j + 3].targetId, i - column, j - row, shiftX, shiftY);
                            }
                        }
                        if (j >= 9) {
                            this.drawFrame(this.rightCells[i + 3][j - 9].kind, i - column, j - row, shiftX, shiftY);
                            if (this.rightCells[i + 3][j - 9].targetId != -1) {
                                this.drawFixedNumber(false, true, false, false, this.rightCells[i + 3][j - 9].timer, this.rightCells[i + 3][j - 9].targetId, i - column, j - row, shiftX, shiftY);
                            }
                        }
                        if (i < 0 && j >= 0 && j < 9) {
                            this.drawFrame(this.topCells[i + 3][j].kind, i - column, j - row, shiftX, shiftY);
                            if (this.topCells[i + 3][j].targetId != -1) {
                                this.drawFixedNumber(false, false, true, false, this.topCells[i + 3][j].timer, this.topCells[i + 3][j].targetId, i - column, j - row, shiftX, shiftY);
                            }
                        }
                        if (i >= 9 && j >= 0 && j < 9) {
                            this.drawFrame(this.bottomCells[i - 9][j].kind, i - column, j - row, shiftX, shiftY);
                            if (this.bottomCells[i - 9][j].targetId != -1) {
                                this.drawFixedNumber(false, false, false, true, this.bottomCells[i - 9][j].timer, this.bottomCells[i - 9][j].targetId, i - column, j - row, shiftX, shiftY);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Second pass over the same window, drawn after drawCellLayer so pieces and objects sit on top
     * of the tile frames.
     */
    private void drawObjectLayer(final Graphics graphics, int rangeX, int rangeY, final int column, final int row, final int shiftX, final int shiftY) {
        if (this.moving) {
            if (this.direction == 1 || this.direction == 2) {
                ++rangeY;
            }
            else if (this.direction == 3 || this.direction == 4) {
                ++rangeX;
            }
        }
        final int state = this.game.getState();
        for (int i = -3; i < 12; ++i) {
            for (int j = -3; j < 12; ++j) {
                if (i > column - rangeX && i < column + rangeX) {
                    if (j > row - rangeY && j < row + rangeY) {
                        if (i >= 0 && i < 9 && j >= 0 && j < 9) {
                            // Selected sprites other than 14 are drawn here; in tier 1 the one at
                            // the cursor is hidden unless a move is running.
                            if (this.cells[i][j].selected != -1 && this.cells[i][j].selected != 14) {
                                if (!this.tier1Active) {
                                    this.drawSpriteAt(this.cells[i][j].animation, this.cells[i][j].selected, this.cells[i][j].kind, i - column, j - row, shiftX, shiftY);
                                }
                                else if (this.moving) {
                                    this.drawSpriteAt(this.cells[i][j].animation, this.cells[i][j].selected, this.cells[i][j].kind, i - column, j - row, shiftX, shiftY);
                                }
                                else if (i != this.cursorPos[0] || j != this.cursorPos[1]) {
                                    this.drawSpriteAt(this.cells[i][j].animation, this.cells[i][j].selected, this.cells[i][j].kind, i - column, j - row, shiftX, shiftY);
                                }
                            }
                            else {
                                boolean nearCursor = false;
                                // Cells rated 3 also get edge arrows; drawArrows draws only for
                                // slots 0, 2 and 6.
                                final boolean showArrows = this.cells[i][j].timer == 3;
                                for (int k = 0; k < 9; ++k) {
                                    if (this.cells[i][j].ids[k] != -1) {
                                        // cell lies right of, below-right of or below the cursor
                                        if ((this.cursorPos[0] == i - 1 && this.cursorPos[1] == j) || (this.cursorPos[0] == i - 1 && this.cursorPos[1] == j - 1) || (this.cursorPos[0] == i && this.cursorPos[1] == j - 1)) {
                                            if (state == 8 || state == 13 || state == 16 || state == 14 || state == 15 || state == 19 || state == 20 || (this.cells[this.cursorPos[0]][this.cursorPos[1]].kind == 0 && this.cells[i][j].kind == 0)) {
                                                nearCursor = true;
                                            }
                                        }
                                        // At the cursor in state 21 the cell's contents are drawn
                                        // only while fireHeld is set.
                                        if (i == this.cursorPos[0] && j == this.cursorPos[1]) {
                                            if (state == 21) {
                                                if (this.fireHeld) {
                                                    this.drawTileObject(this.cells[i][j].timer, this.cells[i][j].ids[k], k, i - column, j - row, shiftX, shiftY, nearCursor, true);
                                                }
                                            }
                                            else {
                                                this.drawTileObject(this.cells[i][j].timer, this.cells[i][j].ids[k], k, i - column, j - row, shiftX, shiftY, nearCursor, true);
                                            }
                                        }
                                        else {
                                            this.drawTileObject(this.cells[i][j].timer, this.cells[i][j].ids[k], k, i - column, j - row, shiftX, shiftY, nearCursor, false);
                                        }
                                        // The dialog overlay covers every slot of the cursor cell
                                        // in state 21, and only the current corner in states 22
                                        // and 23.
                                        if (i == this.cursorPos[0] && j == this.cursorPos[1]) {
                                            if (state == 21) {
                                                this.drawTileOverlay(this.cells[i][j].timer, this.cells[i][j].ids[k], k, i - column, j - row, shiftX, shiftY);
                                            }
                                            if ((state == 22 || state == 23) && k == this.quadrantIndex()) {
                                                this.drawTileOverlay(this.cells[i][j].timer, this.cells[i][j].ids[k], k, i - column, j - row, shiftX, shiftY);
                                            }
                                        }
                                        if (showArrows) {
                                            this.drawArrows(this.cells[i][j].targetId, k, i - column, j - row, shiftX, shiftY);
                                        }
                                    }
                                }
                            }
                        }
                        // Strip contents are always drawn in style 3 and never flagged as near or
                        // at the cursor.
                        if (j < 0) {
                            for (int k = 0; k < 9; ++k) {
                                if (this.leftCells[i + 3][j + 3].ids[k] != -1) {
                                    this.drawTileObject(3, this.leftCells[i + 3][j + 3].ids[k], k, i - column, j - row, shiftX, shiftY, false, false);
                                }
                            }
                        }
                        if (j >= 9) {
                            for (int k = 0; k < 9; ++k) {
                                if (this.rightCells[i + 3][j - 9].ids[k] != -1) {
                                    this.drawTileObject(3, this.rightCells[i + 3][j - 9].ids[k], k, i - column, j - row, shiftX, shiftY, false, false);
                                }
                            }
                        }
                        if (i < 0 && j >= 0 && j < 9) {
                            for (int k = 0; k < 9; ++k) {
                                if (this.topCells[i + 3][j].ids[k] != -1) {
                                    this.drawTileObject(3, this.topCells[i + 3][j].ids[k], k, i - column, j - row, shiftX, shiftY, false, false);
                                }
                            }
                        }
                        if (i >= 9 && j >= 0 && j < 9) {
                            for (int k = 0; k < 9; ++k) {
                                if (this.bottomCells[i - 9][j].ids[k] != -1) {
                                    this.drawTileObject(3, this.bottomCells[i - 9][j].ids[k], k, i - column, j - row, shiftX, shiftY, false, false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * dangerFlag is set when the cursor sits on an empty kind 5 cell where the queued tile would
     * connect to an active neighbour; drawCursor then uses the other tile picture.
     */
    public void refreshHud() {
        final int column = this.cursorPos[0];
        final int row = this.cursorPos[1];
        if (this.cells[column][row].kind == 5 && this.hasConnection(column, row)) {
            this.dangerFlag = true;
        }
        else {
            this.dangerFlag = false;
        }
    }

    /**
     * In tier 1 on a marked cell the preview sits on frame 0 and is drawn from optionSprites with
     * dangerFlag, helpSprites without; elsewhere it sits on frame 3 and uses helpSprites.
     */
    private void drawCursor(final Graphics graphics) {
        boolean marked = false;
        if (this.tier1Active && this.cellMarked[this.cursorPos[0]][this.cursorPos[1]]) {
            marked = true;
        }
        if (marked) {
            this.drawFrame(0, 0, 0, 0, 0);
            if (this.dangerFlag) {
                this.drawNumber(true, true, 0, this.tileQueue[0], 0, 0, 0, 0);
            }
            else {
                this.drawNumber(false, false, 0, this.tileQueue[0], 0, 0, 0, 0);
            }
        }
        else {
            this.drawFrame(3, 0, 0, 0, 0);
            this.drawNumber(false, false, 0, this.tileQueue[0], 0, 0, 0, 0);
        }
    }

    /**
     * Frame 2 when the cursor cell is not plain for the tier: outside tier 1 any kind but 0, in
     * tier 1 kind 4 or 6. Frame 1 otherwise.
     */
    private void drawHighlight(final Graphics graphics) {
        final int tile = this.cells[this.cursorPos[0]][this.cursorPos[1]].kind;
        if ((!this.isLastRound() && tile != 0) || (this.isLastRound() && (tile == 4 || tile == 6))) {
            this.drawFrame(2, 0, 0, 0, 0);
        }
        else {
            this.drawFrame(1, 0, 0, 0, 0);
        }
    }

    /**
     * In states 13, 16, 18 and 20 every branch draws object 1 on the current corner slot of the
     * cursor cell.
     */
    private void drawMarkers() {
        final int state = this.game.getState();
        final int objectId = 1;
        if (state == 13 || state == 16 || state == 18 || state == 20) {
            final int slot = this.quadrantIndex();
            if (state == 13 || state == 16) {
                if (this.centerSlot == 5) {
                    this.drawTileObject(0, objectId, slot, 0, 0, 0, 0, false, false);
                }
                else if (this.centerSlot == 7) {
                    this.drawTileObject(0, objectId, slot, 0, 0, 0, 0, false, false);
                }
                else if (this.centerSlot == 6) {
                    this.drawTileObject(0, objectId, slot, 0, 0, 0, 0, false, false);
                }
            }
            else if (state == 18 || state == 20) {
                if (state == 20) {
                    this.drawTileObject(0, objectId, slot, 0, 0, 0, 0, false, false);
                }
                else {
                    this.drawTileObject(0, objectId, slot, 0, 0, 0, 0, false, false);
                }
            }
        }
    }

    private void drawFrame(final int tile, final int column, final int row, final int shiftX, final int shiftY) {
        // isometric projection: frames 0 and 1 of the board sprite give the column and row steps
        final int originX = Screen.getWidth() - this.boardSprites[0].getBoundsWidth() >> 1;
        final int boardTop = this.boardTop;
        final Frame columnStep = this.boardSprites[0].getRegion(0);
        final Frame rowStep = this.boardSprites[0].getRegion(1);
        // Example: with column and row steps both 20 wide and 10 high, cell (1, 2) relative to the
        // view lands at originX - 20 and boardTop + 30.
        final int cellX = originX + (column * columnStep.getWidth() - row * rowStep.getWidth());
        final int cellY = boardTop + (column * columnStep.getHeight() + row * rowStep.getHeight());
        final int x = cellX + shiftX;
        final int y = cellY + shiftY;
        // Kind 6 is drawn with sprite 0, the same frame as kind 0.
        if (tile == 6) {
            this.boardSprites[0].drawAt(x, y);
        }
        else {
            this.boardSprites[tile].drawAt(x, y);
        }
    }

    /**
     * Same projection as drawFrame; spriteType and tileType do not change the position.
     */
    private void drawSpriteAt(final FrameAnimator sprite, final int spriteType, final int tileType, final int column, final int row, final int shiftX, final int shiftY) {
        if (sprite != null) {
            final int originX = Screen.getWidth() - this.boardSprites[0].getBoundsWidth() >> 1;
            final int boardTop = this.boardTop;
            final Frame columnStep = this.boardSprites[0].getRegion(0);
            final Frame rowStep = this.boardSprites[0].getRegion(1);
            final int cellX = originX + (column * columnStep.getWidth() - row * rowStep.getWidth());
            final int cellY = boardTop + (column * columnStep.getHeight() + row * rowStep.getHeight());
            final int x = cellX + shiftX;
            final int y = cellY + shiftY;
            sprite.drawAt(x, y);
        }
    }

    /**
     * Picks a sprite bank by object id: 12 to 20 use a piece bank chosen by style, 21 to 27 an
     * object bank chosen by style, and other ids index cellSprites directly, so they must be below
     * 12.
     */
    private void drawTileObject(final int style, final int objectId, int slot, final int column, final int row, final int shiftX, final int shiftY, final boolean nearCursor, final boolean atCursor) {
        final int originX = Screen.getWidth() - this.boardSprites[0].getBoundsWidth() >> 1;
        final int boardTop = this.boardTop;
        final Frame columnStep = this.boardSprites[0].getRegion(0);
        final Frame rowStep = this.boardSprites[0].getRegion(1);
        final int cellX = originX + (column * columnStep.getWidth() - row * rowStep.getWidth());
        final int cellY = boardTop + (column * columnStep.getHeight() + row * rowStep.getHeight());
        final int x = cellX + shiftX;
        final int y = cellY + shiftY;
        // The slot is clamped to 0 to 8 so it always selects one of regions 2 to 10.
        if (slot < 0) {
            slot = 0;
        }
        if (slot > 8) {
            slot = 8;
        }
        // frames 2..10 of the board sprite hold the nine slot positions inside a cell
        final Frame slotFrame = this.boardSprites[0].getRegion(slot + 2);
        if (objectId < 12 || objectId > 20) {
            if (objectId >= 21 && objectId <= 27) {
                final int index = objectId - 21;
                switch (style) {
                    case 0:
                    case 1: {
                        if (this.difficultySprites[index] != null) {
                            this.difficultySprites[index].drawAt(x + slotFrame.getX(), y + slotFrame.getY());
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.difficultyIconSprites[index] != null) {
                            this.difficultyIconSprites[index].drawAt(x + slotFrame.getX(), y + slotFrame.getY());
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (this.bestSprites[index] != null) {
                            this.bestSprites[index].drawAt(x + slotFrame.getX(), y + slotFrame.getY());
                            break;
                        }
                        break;
                    }
                }
            }
            else {
                this.cellSprites[objectId].drawAt(x + slotFrame.getX(), y + slotFrame.getY());
            }
        }
        else {
            // Styles 0 and 1 share the same bank; only bulletSprites is checked for null, so
            // cellSpritesB and cellSpritesC need every entry loaded.
            switch (style) {
                case 0:
                case 1: {
                    if (this.bulletSprites[objectId - 12] != null) {
                        this.bulletSprites[objectId - 12].drawAt(x + slotFrame.getX(), y + slotFrame.getY());
                    }
                    break;
                }
                case 2: {
                    this.cellSpritesB[objectId - 12].drawAt(x + slotFrame.getX(), y + slotFrame.getY());
                    break;
                }
                case 3: {
                    this.cellSpritesC[objectId - 12].drawAt(x + slotFrame.getX(), y + slotFrame.getY());
                    break;
                }
            }
        }
    }

    /**
     * Draws the isometric board, the three-slot row, the footer stats and the captions. It owns the
     * sprites and text these use until clearCounters2 drops them.
     */
    private FrameAnimator[] footerSprites;
    public boolean levelDone;
    private static TextLabel footerLabel;
    private static TextLabel captionLabel;

    /**
     * Draws the dialog sprite over one slot of a cell, clamped to slots 0 to 8 like
     * drawTileObject.
     */
    private void drawTileOverlay(int style, int objectId, int index, int col, int row, int offsetX, int offsetY) {
        int baseX = (Screen.getWidth() - this.boardSprites[0].getBoundsWidth()) >> 1;
        int top = this.boardTop;
        Frame columnStep = this.boardSprites[0].getRegion(0);
        Frame rowStep = this.boardSprites[0].getRegion(1);
        int x = baseX + (col * columnStep.getWidth() - row * rowStep.getWidth());
        int y = top + (col * columnStep.getHeight() + row * rowStep.getHeight());
        int px = x + offsetX;
        int py = y + offsetY;
        if (index < 0) {
            index = 0;
        }
        if (index > 8) {
            index = 8;
        }
        Frame slotFrame = this.boardSprites[0].getRegion(index + 2);
        this.dialogSprites[0].drawAt(px + slotFrame.getX(), py + slotFrame.getY());
    }

    /**
     * Draws the tile picture at region 6 of the board sprite. Id 15 always uses bandSprites; an
     * active cell uses bandSprites when its rating (count) is above 1 and optionSprites otherwise;
     * inactive cells use helpSprites.
     */
    private void drawNumber(boolean highlighted, boolean previouslyActive, int count, int index, int col, int row, int offsetX, int offsetY) {
        int baseX = (Screen.getWidth() - this.boardSprites[0].getBoundsWidth()) >> 1;
        int top = this.boardTop;
        Frame columnStep = this.boardSprites[0].getRegion(0);
        Frame rowStep = this.boardSprites[0].getRegion(1);
        Frame slotFrame = this.boardSprites[0].getRegion(6);
        int x = baseX + (col * columnStep.getWidth() - row * rowStep.getWidth());
        int y = top + (col * columnStep.getHeight() + row * rowStep.getHeight());
        int px = x + offsetX;
        int py = y + offsetY;
        if (index == 15) {
            this.bandSprites[index].drawAt(px + slotFrame.getX(), py + slotFrame.getY());
        } else if (highlighted) {
            if (count > 1) {
                this.bandSprites[index].drawAt(px + slotFrame.getX(), py + slotFrame.getY());
            } else {
                this.optionSprites[index].drawAt(px + slotFrame.getX(), py + slotFrame.getY());
            }
        } else {
            this.helpSprites[index].drawAt(px + slotFrame.getX(), py + slotFrame.getY());
        }
    }

    /**
     * Border cells always use bandSprites at region 6, whatever their strip flags.
     */
    private void drawFixedNumber(boolean leftStrip, boolean rightStrip, boolean topStrip, boolean bottomStrip, int count, int index, int col, int row, int offsetX, int offsetY) {
        int baseX = (Screen.getWidth() - this.boardSprites[0].getBoundsWidth()) >> 1;
        int top = this.boardTop;
        Frame columnStep = this.boardSprites[0].getRegion(0);
        Frame rowStep = this.boardSprites[0].getRegion(1);
        Frame slotFrame = this.boardSprites[0].getRegion(6);
        int x = baseX + (col * columnStep.getWidth() - row * rowStep.getWidth());
        int y = top + (col * columnStep.getHeight() + row * rowStep.getHeight());
        int px = x + offsetX;
        int py = y + offsetY;
        this.bandSprites[index].drawAt(px + slotFrame.getX(), py + slotFrame.getY());
    }

    /**
     * Called once per non-empty slot: slot 0 may draw the arrows toward smaller x and smaller y,
     * slot 2 the one toward larger x, slot 6 the one toward larger y, each only when the tile
     * opens that way.
     */
    private void drawArrows(int cellIndex, int arrowKind, int col, int row, int offsetX, int offsetY) {
        int baseX = (Screen.getWidth() - this.boardSprites[0].getBoundsWidth()) >> 1;
        int top = this.boardTop;
        Frame columnStep = this.boardSprites[0].getRegion(0);
        Frame rowStep = this.boardSprites[0].getRegion(1);
        Frame slotFrame = this.boardSprites[0].getRegion(6);
        int x = baseX + (col * columnStep.getWidth() - row * rowStep.getWidth());
        int y = top + (col * columnStep.getHeight() + row * rowStep.getHeight());
        int px = x + offsetX;
        int py = y + offsetY;
        if (arrowKind == 0) {
            if (opensTop(cellIndex)) {
                this.arrowSprites[2].drawAt(px + slotFrame.getX(), py + slotFrame.getY());
            }
            if (opensLeft(cellIndex)) {
                this.arrowSprites[0].drawAt(px + slotFrame.getX(), py + slotFrame.getY());
            }
        } else if (arrowKind == 2) {
            if (opensBottom(cellIndex)) {
                this.arrowSprites[3].drawAt(px + slotFrame.getX(), py + slotFrame.getY());
            }
        } else if (arrowKind == 6 && opensRight(cellIndex)) {
            this.arrowSprites[1].drawAt(px + slotFrame.getX(), py + slotFrame.getY());
        }
    }

    private void drawSlots(Graphics graphics) {
        int state = this.game.getState();
        int showFlag = 0;
        // Slot 0's content in mode -1 is hidden unless tier1Active is set and the game state lies
        // outside 24 to 31.
        if (this.tier1Active && state != 24 && state != 25 && state != 26 && state != 27 && state != 28 && state != 29 && state != 30 && state != 31) {
            showFlag = 1;
        }
        // Mode -1 is normal play; modes 0 to 4 are the steps of the queue animation after a tile
        // is placed.
        for (int slot = 0; slot < 3; slot++) {
            if (this.drawMode == -1) {
                int x = this.slotX[slot];
                int y = this.slotY[slot];
                if (slot == 0 && this.highlightSprite != null) {
                    if (showFlag != 0) {
                        this.highlightSprite.paint(graphics, x, y);
                    }
                } else if (this.defaultSprite != null) {
                    this.defaultSprite.paint(graphics, x, y);
                }
                if (this.tileSprites[this.tileQueue[slot]] != null) {
                    if (slot == 0) {
                        if (showFlag != 0) {
                            this.tileSprites[this.tileQueue[slot]].paint(graphics, x, y);
                        }
                    } else {
                        // Slots 1 and 2 read a second bank of tile sprites 15 entries after the
                        // first, so tileQueue[slot] + 15 must be a valid index for them. Slot 0
                        // reads the first bank.
                        this.tileSprites[this.tileQueue[slot] + 15].paint(graphics, x, y);
                    }
                }
            } else if (this.drawMode == 0) {
                // Mode 0 replaces the front slot with menuSprites[0] and draws only the two
                // previews.
                int x = this.slotX[slot];
                int y = this.slotY[slot];
                if (slot == 0 && this.menuSprites[0] != null) {
                    this.menuSprites[0].paint(graphics, x, y);
                } else if (this.defaultSprite != null) {
                    this.defaultSprite.paint(graphics, x, y);
                }
                if (this.tileSprites[this.tileQueue[slot]] != null && slot > 0) {
                    this.tileSprites[this.tileQueue[slot] + 15].paint(graphics, x, y);
                }
            } else if (this.drawMode == 1) {
                // Mode 1 leaves the front slot empty.
                int x = this.slotX[slot];
                int y = this.slotY[slot];
                if (slot > 0) {
                    if (this.defaultSprite != null) {
                        this.defaultSprite.paint(graphics, x, y);
                    }
                    if (this.tileSprites[this.tileQueue[slot]] != null) {
                        this.tileSprites[this.tileQueue[slot] + 15].paint(graphics, x, y);
                    }
                }
            } else if (this.drawMode == 2) {
                if (slot != 0) {
                    int x = this.slotX[slot];
                    // Mode 2 skips slot 0 and lifts the other slots by progressValue pixels.
                    int y = this.slotY[slot] - this.progressValue;
                    if (this.defaultSprite != null) {
                        this.defaultSprite.paint(graphics, x, y);
                    }
                    if (this.tileSprites[this.tileQueue[slot]] != null) {
                        this.tileSprites[this.tileQueue[slot] + 15].paint(graphics, x, y);
                    }
                }
            } else if (this.drawMode == 3) {
                if (slot != 0) {
                    // Mode 3 draws slots 1 and 2 one place to the left, at positions 0 and 1, with
                    // menuSprites[3] in the front position.
                    int x = this.slotX[slot - 1];
                    int y = this.slotY[slot - 1];
                    if (slot == 1 && this.menuSprites[3] != null) {
                        this.menuSprites[3].paint(graphics, x, y);
                    } else if (this.defaultSprite != null) {
                        this.defaultSprite.paint(graphics, x, y);
                    }
                    if (this.tileSprites[this.tileQueue[slot]] != null) {
                        this.tileSprites[this.tileQueue[slot] + 15].paint(graphics, x, y);
                    }
                }
            } else if (this.drawMode == 4) {
                // Mode 4 shows the new front tile under the highlight and menuSprites[4] in the
                // last position, with no preview there.
                int x = this.slotX[slot];
                int y = this.slotY[slot];
                if (slot == 0 && this.highlightSprite != null) {
                    this.highlightSprite.paint(graphics, x, y);
                } else if (slot == 2 && this.menuSprites[4] != null) {
                    this.menuSprites[4].paint(graphics, x, y);
                } else if (this.defaultSprite != null) {
                    this.defaultSprite.paint(graphics, x, y);
                }
                if (this.tileSprites[this.tileQueue[slot]] != null) {
                    if (slot == 0) {
                        this.tileSprites[this.tileQueue[slot]].paint(graphics, x, y);
                    } else if (slot < 2) {
                        this.tileSprites[this.tileQueue[slot] + 15].paint(graphics, x, y);
                    }
                }
            }
        }
    }

    private void drawFooter(Graphics graphics) {
        int width = Screen.getWidth();
        int height = Screen.getHeight();
        int lineHeight = footerLabel.getLineHeight();
        // Starts padding plus half a slot left of the clip window, so the first entry of slots sits
        // outside it until selectedSide 3 or 4 shifts the row by barValue. With width 240,
        // footerSlotWidth 40 and padding 4: startX = 120 - 20 - 4 - 40 - 4 - 20 = 32, while the
        // clip begins at 56.
        int startX = (width >> 1) - (this.footerSlotWidth >> 1) - this.padding - this.footerSlotWidth - this.padding - (this.footerSlotWidth >> 1);
        // Both the footer row and the phase text sit one line above the screen's footer area.
        int baseY = height - Screen.getFooterHeight() - lineHeight;
        // Holding side 3 slides the row right by barValue and side 4 slides it left, so the entry
        // beside the window moves in.
        switch (this.selectedSide) {
            case 3:
                startX += this.barValue;
                break;
            case 4:
                startX -= this.barValue;
                break;
            default:
                break;
        }
        // The window is three slots wide plus the two paddings between them (3 * 40 + 2 * 4 = 128
        // in that example, so 56 to 184). Its bottom edge is baseY, and the extra 5 pixels above
        // footerSlotHeight leave room at the top.
        graphics.setClip((width >> 1) - (this.footerSlotWidth >> 1) - this.padding - this.footerSlotWidth, baseY - this.footerSlotHeight - 5, 3 * this.footerSlotWidth + 2 * this.padding, this.footerSlotHeight + 5);
        // Each value in slots is itself an index into footerSprites. Items step right by
        // footerSlotWidth + padding.
        for (int index = 0; index < this.slots.length; index++) {
            this.footerSprites[this.slots[index]].paint(graphics, startX, baseY);
            startX += this.footerSlotWidth + this.padding;
        }
        graphics.setClip(0, 0, width, height);
        // Side markers are drawn at the screen edges, 3 pixels in, centred on the slot row.
        int leftX = 3;
        int midY = baseY - (this.footerSlotHeight >> 1);
        // Frame 14 is used when leftChosen is set and 12 otherwise. On the right, 15 and 13
        // follow rightChosen the same way, so footerSprites needs at least 16 entries.
        if (this.leftChosen) {
            this.footerSprites[14].paint(graphics, leftX, midY);
        } else {
            this.footerSprites[12].paint(graphics, leftX, midY);
        }
        int rightX = width - 3;
        if (this.rightChosen) {
            this.footerSprites[15].paint(graphics, rightX, midY);
        } else {
            this.footerSprites[13].paint(graphics, rightX, midY);
        }
        // Phase text is drawn only when selectedSide is 0, and only for phases 5 to 9.
        if (this.selectedSide == 0) {
            int centerX = width >> 1;
            int textY = height - Screen.getFooterHeight() - lineHeight;
            switch (this.centerSlot) {
                case 5:
                    footerLabel.drawText(graphics, this.titleText, centerX, textY, 17);
                    break;
                case 6:
                    footerLabel.drawText(graphics, this.hintTwo, centerX, textY, 17);
                    break;
                case 7:
                    footerLabel.drawText(graphics, this.bottomLabel, centerX, textY, 17);
                    break;
                case 8:
                    footerLabel.drawText(graphics, this.hintFour, centerX, textY, 17);
                    break;
                case 9:
                    footerLabel.drawText(graphics, this.message, centerX, textY, 17);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Anchored at the right screen edge: the panel is painted at x = width and the text at width
     * plus region 0's x offset.
     */
    private void drawFirstCaption(Graphics graphics) { // от правой границы
        int width = Screen.getWidth();
        this.firstCaptionPanel.paint(graphics, width, 0);
        Frame frame = this.firstCaptionPanel.getRegion(0);
        int x = width + frame.getX();
        // Centres one caption line vertically in region 0 of the panel sprite. A region at y 4
        // that is 30 high, with a 12-pixel line, gives y 13.
        int y = frame.getY() + (frame.getHeight() >> 1) - (captionLabel.getLineHeight() >> 1);
        captionLabel.drawText(graphics, this.firstCaption, x, y, 20);
    }

    /**
     * Same layout as drawFirstCaption for the second score, also painted at y 0.
     */
    private void drawSecondCaption(Graphics graphics) {
        int width = Screen.getWidth();
        this.secondCaptionPanel.paint(graphics, width, 0);
        Frame frame = this.secondCaptionPanel.getRegion(0);
        int x = width + frame.getX();
        int y = frame.getY() + (frame.getHeight() >> 1) - (captionLabel.getLineHeight() >> 1);
        captionLabel.drawText(graphics, this.secondCaption, x, y, 20);
    }

    public boolean hasCheatInput() {
        return this.actionPending;
    }

    public void setCheatInput(boolean actionPending) {
        this.actionPending = actionPending;
    }

    public int getCheatCode() {
        return this.actionIndex;
    }

    /**
     * Storing an action index also raises the pending flag, and only setCheatInput(false) clears it.
     */
    public void setActionIndex(int actionIndex) {
        this.actionIndex = actionIndex;
        this.actionPending = true;
    }

    /**
     * Modes 1, 2 and 3 set the score limit to basePoints[pieceType] times 2, 3 and 6; a base of 50
     * gives 100, 150 or 300. Any other mode still stores pieceWeight but leaves pieceScore
     * unchanged.
     */
    public void setCheatStage(int mode) {
        this.pieceWeight = mode;
        switch (mode) {
            case 1:
                this.pieceScore = Config.basePoints[this.pieceType] * 2;
                break;
            case 2:
                this.pieceScore = Config.basePoints[this.pieceType] * 3;
                break;
            case 3:
                this.pieceScore = Config.basePoints[this.pieceType] * 6;
                break;
            default:
                break;
        }
    }

    /**
     * Kind of the cursor cell.
     */
    public int getCheatTarget() {
        return this.cells[this.cursorPos[0]][this.cursorPos[1]].kind;
    }

    /**
     * Fills every empty slot (id 0) among slots 0, 2, 4, 6 and 8 of the cursor cell with piece 12,
     * 13 or 14 for count 1, 2 or anything else, running the same tier bookkeeping as state 18 for
     * each.
     */
    public void setCheatLevel(int count) {
        for (int slot = 0; slot <= 8; slot += 2) {
            // lastPiece is reset for each slot, so only slots filled in this pass update the tiers
            // and store a score.
            this.lastPiece = 0;
            switch (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[slot]) {
                case 0:
                    if (count == 1) {
                        this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[slot] = 12;
                        this.lastPiece = 12;
                        break;
                    }
                    if (count == 2) {
                        this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[slot] = 13;
                        this.lastPiece = 13;
                        break;
                    }
                    this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[slot] = 14;
                    this.lastPiece = 14;
                    break;
                default:
                    break;
            }
            if (this.lastPiece >= 12 && this.lastPiece <= 14) {
                applyCellType();
                int score;
                // Score is basePoints[0] times 2, 3 or 6, the same multipliers setCheatStage uses. With
                // basePoints[0] at 50, count 2 stores 150.
                if (count == 1) {
                    score = Config.basePoints[0] * 2;
                } else if (count == 2) {
                    score = Config.basePoints[0] * 3;
                } else {
                    score = Config.basePoints[0] * 6;
                }
                this.cells[this.cursorPos[0]][this.cursorPos[1]].values[slot] = score;
                this.cells[this.cursorPos[0]][this.cursorPos[1]].weights[slot] = count;
            }
        }
        // autoPlay follows the same corner test as state 18.
        this.autoPlay = true;
        if (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0 || this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0 || this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0 || this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) {
            this.autoPlay = false;
        }
        // The rating and phase are recomputed from all pieces now in the cell.
        computeCellRating();
        this.blinkPhase = true;
    }

    /**
     * Clears only these four labels; the rest of the text stays until clearCounters2.
     */
    public void clearLabels() {
        this.hintText = null;
        this.labelColumn = null;
        this.labelBox = null;
        this.footerText = null;
    }

    /**
     * Drops every text, work array and sprite of the board. loadLabels and the load steps must run
     * again before the board is ticked or drawn.
     */
    public void clearCounters2() {
        if (this.textBuffer != null) {
            this.textBuffer.delete(0, this.textBuffer.length());
            this.textBuffer = null;
        }
        this.formatArgs = null;
        this.titleText = null;
        this.hintTwo = null;
        this.bottomLabel = null;
        this.hintFour = null;
        this.message = null;
        this.statusText = null;
        this.bestText = null;
        this.headerText = null;
        this.footerText2 = null;
        this.hintLabel = null;
        this.errorsLabel = null;
        this.hintEraseLabel = null;
        this.firstCaption = null;
        this.secondCaption = null;
        if (this.scoreNames != null) {
            for (int index = 0; index < this.scoreNames.length; index++) {
                this.scoreNames[index] = null;
            }
            this.scoreNames = null;
        }
        if (this.levelNames != null) {
            for (int index = 0; index < this.levelNames.length; index++) {
                this.levelNames[index] = null;
            }
            this.levelNames = null;
        }
        this.cellRow = null;
        this.tileCandidates = null;
        this.groupEnabled = null;
        // Animations owned by the border tables and cells are released before the arrays that hold
        // them are dropped.
        releaseSavedCells();
        releaseCellSprites();
        this.subCellMask = null;
        this.queueLinks = null;
        this.backSteps = null;
        if (this.boardSprites != null) {
            for (int index = 0; index < this.boardSprites.length; index++) {
                if (this.boardSprites[index] != null) {
                    this.boardSprites[index] = null;
                }
            }
            this.boardSprites = null;
        }
        if (this.bandSprites != null) {
            for (int index = 0; index < this.bandSprites.length; index++) {
                if (this.bandSprites[index] != null) {
                    this.bandSprites[index] = null;
                }
            }
            this.bandSprites = null;
        }
        if (this.optionSprites != null) {
            for (int index = 0; index < this.optionSprites.length; index++) {
                if (this.optionSprites[index] != null) {
                    this.optionSprites[index] = null;
                }
            }
            this.optionSprites = null;
        }
        if (this.helpSprites != null) {
            for (int index = 0; index < this.helpSprites.length; index++) {
                if (this.helpSprites[index] != null) {
                    this.helpSprites[index] = null;
                }
            }
            this.helpSprites = null;
        }
        if (this.arrowSprites != null) {
            for (int index = 0; index < this.arrowSprites.length; index++) {
                if (this.arrowSprites[index] != null) {
                    this.arrowSprites[index] = null;
                }
            }
            this.arrowSprites = null;
        }
        if (this.buttons != null) {
            for (int index = 0; index < this.buttons.length; index++) {
                if (this.buttons[index] != null) {
                    this.buttons[index] = null;
                }
            }
            this.buttons = null;
        }
        if (this.bulletSprites != null) {
            for (int index = 0; index < this.bulletSprites.length; index++) {
                if (this.bulletSprites[index] != null) {
                    this.bulletSprites[index] = null;
                }
            }
            this.bulletSprites = null;
        }
        if (this.cellSpritesB != null) {
            for (int index = 0; index < this.cellSpritesB.length; index++) {
                if (this.cellSpritesB[index] != null) {
                    this.cellSpritesB[index] = null;
                }
            }
            this.cellSpritesB = null;
        }
        if (this.cellSpritesC != null) {
            for (int index = 0; index < this.cellSpritesC.length; index++) {
                if (this.cellSpritesC[index] != null) {
                    this.cellSpritesC[index] = null;
                }
            }
            this.cellSpritesC = null;
        }
        if (this.cellSprites != null) {
            for (int index = 0; index < this.cellSprites.length; index++) {
                if (this.cellSprites[index] != null) {
                    this.cellSprites[index] = null;
                }
            }
            this.cellSprites = null;
        }
        if (this.difficultySprites != null) {
            for (int index = 0; index < this.difficultySprites.length; index++) {
                if (this.difficultySprites[index] != null) {
                    this.difficultySprites[index] = null;
                }
            }
            this.difficultySprites = null;
        }
        if (this.difficultyIconSprites != null) {
            for (int index = 0; index < this.difficultyIconSprites.length; index++) {
                if (this.difficultyIconSprites[index] != null) {
                    this.difficultyIconSprites[index] = null;
                }
            }
            this.difficultyIconSprites = null;
        }
        if (this.bestSprites != null) {
            for (int index = 0; index < this.bestSprites.length; index++) {
                if (this.bestSprites[index] != null) {
                    this.bestSprites[index] = null;
                }
            }
            this.bestSprites = null;
        }
        if (this.keySprite != null) {
            this.keySprite = null;
        }
        if (this.firstCaptionPanel != null) {
            this.firstCaptionPanel = null;
        }
        if (this.secondCaptionPanel != null) {
            this.secondCaptionPanel = null;
        }
        if (this.slotLayoutSprite != null) {
            this.slotLayoutSprite = null;
        }
        if (this.tier1Icon != null) {
            this.tier1Icon = null;
        }
        if (this.tier2Icon != null) {
            this.tier2Icon = null;
        }
        if (this.tier3Icon != null) {
            this.tier3Icon = null;
        }
        if (this.bodySprite != null) {
            this.bodySprite = null;
        }
        if (this.barFill != null) {
            this.barFill = null;
        }
        if (this.barFillAlt != null) {
            this.barFillAlt = null;
        }
        if (this.zoomSprite != null) {
            this.zoomSprite = null;
        }
        if (this.tileSprites != null) {
            for (int index = 0; index < this.tileSprites.length; index++) {
                if (this.tileSprites[index] != null) {
                    this.tileSprites[index] = null;
                }
            }
            this.tileSprites = null;
        }
        if (this.defaultSprite != null) {
            this.defaultSprite = null;
        }
        if (this.highlightSprite != null) {
            this.highlightSprite = null;
        }
        if (this.menuSprites != null) {
            for (int index = 0; index < this.menuSprites.length; index++) {
                if (this.menuSprites[index] != null) {
                    this.menuSprites[index] = null;
                }
            }
            this.menuSprites = null;
        }
        if (this.footerSprites != null) {
            for (int index = 0; index < this.footerSprites.length; index++) {
                if (this.footerSprites[index] != null) {
                    this.footerSprites[index] = null;
                }
            }
            this.footerSprites = null;
        }
        // The box copies made by createBoxes are released; the other sprites are only set to null.
        if (this.boxes != null) {
            for (int index = 0; index < this.boxes.length; index++) {
                if (this.boxes[index] != null) {
                    this.boxes[index].release();
                    this.boxes[index] = null;
                }
            }
            this.boxes = null;
        }
        if (this.boxSprite != null) {
            this.boxSprite = null;
        }
        if (this.emptyBoxSprite != null) {
            this.emptyBoxSprite = null;
        }
        if (this.hintArrowSprite != null) {
            this.hintArrowSprite = null;
        }
        if (this.hintPanelSprite != null) {
            this.hintPanelSprite = null;
        }
        if (this.dialogSprites != null) {
            for (int index = 0; index < this.dialogSprites.length; index++) {
                if (this.dialogSprites[index] != null) {
                    this.dialogSprites[index] = null;
                }
            }
            this.dialogSprites = null;
        }
        if (this.chainDigitSprite != null) {
            this.chainDigitSprite = null;
        }
    }

    /**
     * Releases each cell's own animation and keeps the cells themselves.
     */
    private void releaseCellSprites() {
        if (this.cells != null) {
            for (int row = 0; row < this.cells.length; row++) {
                if (this.cells[row] != null) {
                    for (int col = 0; col < this.cells[row].length; col++) {
                        if (this.cells[row][col] != null && this.cells[row][col].animation != null) {
                            this.cells[row][col].animation.release();
                            this.cells[row][col].animation = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases any animation held by a border cell and keeps the cells.
     */
    private void releaseSavedCells() {
        if (this.leftCells != null) {
            for (int row = 0; row < this.leftCells.length; row++) {
                if (this.leftCells[row] != null) {
                    for (int col = 0; col < this.leftCells[row].length; col++) {
                        if (this.leftCells[row][col] != null && this.leftCells[row][col].animation != null) {
                            this.leftCells[row][col].animation.release();
                            this.leftCells[row][col].animation = null;
                        }
                    }
                }
            }
        }
        if (this.rightCells != null) {
            for (int row = 0; row < this.rightCells.length; row++) {
                if (this.rightCells[row] != null) {
                    for (int col = 0; col < this.rightCells[row].length; col++) {
                        if (this.rightCells[row][col] != null && this.rightCells[row][col].animation != null) {
                            this.rightCells[row][col].animation.release();
                            this.rightCells[row][col].animation = null;
                        }
                    }
                }
            }
        }
        if (this.topCells != null) {
            for (int row = 0; row < this.topCells.length; row++) {
                if (this.topCells[row] != null) {
                    for (int col = 0; col < this.topCells[row].length; col++) {
                        if (this.topCells[row][col] != null && this.topCells[row][col].animation != null) {
                            this.topCells[row][col].animation.release();
                            this.topCells[row][col].animation = null;
                        }
                    }
                }
            }
        }
        if (this.bottomCells != null) {
            for (int row = 0; row < this.bottomCells.length; row++) {
                if (this.bottomCells[row] != null) {
                    for (int col = 0; col < this.bottomCells[row].length; col++) {
                        if (this.bottomCells[row][col] != null && this.bottomCells[row][col].animation != null) {
                            this.bottomCells[row][col].animation.release();
                            this.bottomCells[row][col].animation = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Saved and restored with the board; resetAll sets them to 0 and -1.
     */
    private int stepCount;
    private int markIndex;

    /**
     * Writes a positional stream for loadState. Each array is preceded by its length, and each
     * grid slot by a presence flag, followed by the cell's fields only when the slot is non-null.
     * introTime, selectedSide, phase, roundFinished, the score totals and deltas (firstTotal,
     * secondTotal, firstDelta, secondDelta), pieceType, hintPanelX, hintPanelY and cellRow are not
     * written.
     */
    public ByteStream saveState(ByteStream data) {
        // The order of writes is the format: loadState reads the same fields in the same order, so
        // a field added here must be added there at the same position.
        data.writeInt(cursorPos.length);
        for(int i=0; i<cursorPos.length;i++) data.writeInt(cursorPos[i]);
        data.writeInt(cursorDelta.length);
        for(int i=0; i<cursorDelta.length;i++) data.writeInt(cursorDelta[i]);

        data.writeInt(direction);
        data.writeBoolean(moving);
        data.writeBoolean(dangerFlag);
        data.writeInt(tier1Max);
        data.writeInt(tier2Max);
        data.writeInt(tier3Max);
        data.writeInt(tier1Count);
        data.writeInt(tier2Count);
        data.writeInt(tier3Count);
        data.writeBoolean(tier1Active);
        data.writeBoolean(tier2Active);
        data.writeBoolean(tier3Active);
        data.writeBoolean(blinkPhase);
        data.writeBoolean(autoPlay);
        data.writeInt(capacityTotal);
        data.writeBoolean(overCapacity);
        data.writeInt(firstScore);
        data.writeInt(comboBonus);
        data.writeInt(secondScore);
        data.writeBoolean(leftOpen);
        data.writeBoolean(rightOpen);
        data.writeBoolean(topOpen);
        data.writeBoolean(bottomOpen);
        data.writeInt(stepCount);
        data.writeInt(markIndex);
        data.writeInt(chainLength);
        data.writeBoolean(frontTileUsed);
        // Arrays are written as a length followed by the entries.
        data.writeInt(tileQueue.length);
        for(int i=0; i<tileQueue.length;i++) data.writeInt(tileQueue[i]);
        data.writeInt(drawMode);
        data.writeInt(cellMarked.length);
        for(int i=0; i<cellMarked.length;i++) {
            data.writeInt(cellMarked[i].length);
            for(int j=0; j<cellMarked[i].length;j++) {
                data.writeBoolean(cellMarked[i][j]);
            }
        }
        data.writeInt(cells.length);
        for(int i=0; i<cells.length;i++) {
            data.writeInt(cells[i].length);
            for(int j=0; j<cells[i].length;j++) {
                // A presence flag precedes every cell, and the cell's fields follow only when the
                // flag is true.
                if(cells[i][j]==null) data.writeBoolean(false); else data.writeBoolean(true);
                if(cells[i][j]!=null) {
                    data.writeInt(cells[i][j].kind);
                    data.writeInt(cells[i][j].targetId);
                    data.writeInt(cells[i][j].state);
                    data.writeInt(cells[i][j].count);
                    data.writeInt(cells[i][j].timer);
                    data.writeInt(cells[i][j].phase);
                    data.writeBoolean(cells[i][j].active);
                    data.writeBoolean(cells[i][j].previouslyActive);
                    data.writeInt(cells[i][j].ids.length);
                    for(int k=0;k<cells[i][j].ids.length;k++) data.writeInt(cells[i][j].ids[k]);
                    data.writeInt(cells[i][j].values.length);
                    for(int k=0;k<cells[i][j].values.length;k++) data.writeInt(cells[i][j].values[k]);
                    data.writeInt(cells[i][j].weights.length);
                    for(int k=0;k<cells[i][j].weights.length;k++) data.writeInt(cells[i][j].weights[k]);
                    data.writeInt(cells[i][j].selected);
                }
            }
        }
        // The four secondary grids store only kind, targetId and ids. state, count, timer, phase,
        // active, previouslyActive, values, weights and selected of their cells are not kept
        // across a save.
        data.writeInt(leftCells.length);
        for(int i=0; i<leftCells.length;i++) {
            data.writeInt(leftCells[i].length);
            for(int j=0; j<leftCells[i].length;j++) {
                if(leftCells[i][j]==null) data.writeBoolean(false); else data.writeBoolean(true);
                if(leftCells[i][j]!=null) {
                    data.writeInt(leftCells[i][j].kind);
                    data.writeInt(leftCells[i][j].targetId);
                    data.writeInt(leftCells[i][j].ids.length);
                    for(int k=0;k<leftCells[i][j].ids.length;k++) data.writeInt(leftCells[i][j].ids[k]);
                }
            }
        }
        data.writeInt(rightCells.length);
        for(int i=0; i<rightCells.length;i++) {
            data.writeInt(rightCells[i].length);
            for(int j=0; j<rightCells[i].length;j++) {
                if(rightCells[i][j]==null) data.writeBoolean(false); else data.writeBoolean(true);
                if(rightCells[i][j]!=null) {
                    data.writeInt(rightCells[i][j].kind);
                    data.writeInt(rightCells[i][j].targetId);
                    data.writeInt(rightCells[i][j].ids.length);
                    for(int k=0;k<rightCells[i][j].ids.length;k++) data.writeInt(rightCells[i][j].ids[k]);
                }
            }
        }
        data.writeInt(topCells.length);
        for(int i=0; i<topCells.length;i++) {
            data.writeInt(topCells[i].length);
            for(int j=0; j<topCells[i].length;j++) {
                if(topCells[i][j]==null) data.writeBoolean(false); else data.writeBoolean(true);
                if(topCells[i][j]!=null) {
                    data.writeInt(topCells[i][j].kind);
                    data.writeInt(topCells[i][j].targetId);
                    data.writeInt(topCells[i][j].ids.length);
                    for(int k=0;k<topCells[i][j].ids.length;k++) data.writeInt(topCells[i][j].ids[k]);
                }
            }
        }
        data.writeInt(bottomCells.length);
        for(int i=0; i<bottomCells.length;i++) {
            data.writeInt(bottomCells[i].length);
            for(int j=0; j<bottomCells[i].length;j++) {
                if(bottomCells[i][j]==null) data.writeBoolean(false); else data.writeBoolean(true);
                if(bottomCells[i][j]!=null) {
                    data.writeInt(bottomCells[i][j].kind);
                    data.writeInt(bottomCells[i][j].targetId);
                    data.writeInt(bottomCells[i][j].ids.length);
                    for(int k=0;k<bottomCells[i][j].ids.length;k++) data.writeInt(bottomCells[i][j].ids[k]);
                }
            }
        }
        // Returns the same ByteStream that was passed in.
        return data;
    }


    /**
     * Reads the stream written by saveState. If the stream ends early the exception leaves the
     * fields read so far already changed.
     */
    public ByteStream loadState(ByteStream data) throws EOFException {
        // Arrays that already exist keep their size; the stored length is only used to allocate missing ones
        int size = data.readInt();
        if(cursorPos==null) cursorPos = new int[size];
        for(int i=0; i<cursorPos.length;i++) cursorPos[i] = data.readInt();
        size = data.readInt();
        if(cursorDelta==null) cursorDelta = new int[size];
        for(int i=0; i<cursorDelta.length;i++) cursorDelta[i] = data.readInt();

        direction = data.readInt();
        moving = data.readBoolean();
        dangerFlag = data.readBoolean();
        tier1Max = data.readInt();
        tier2Max = data.readInt();
        tier3Max = data.readInt();
        tier1Count = data.readInt();
        tier2Count = data.readInt();
        tier3Count = data.readInt();
        tier1Active = data.readBoolean();
        tier2Active = data.readBoolean();
        tier3Active = data.readBoolean();
        blinkPhase = data.readBoolean();
        autoPlay = data.readBoolean();
        capacityTotal = data.readInt();
        overCapacity = data.readBoolean();
        firstScore = data.readInt();
        comboBonus = data.readInt();
        secondScore = data.readInt();
        leftOpen = data.readBoolean();
        rightOpen = data.readBoolean();
        topOpen = data.readBoolean();
        bottomOpen = data.readBoolean();
        stepCount = data.readInt();
        markIndex = data.readInt();
        chainLength = data.readInt();
        frontTileUsed = data.readBoolean();
        size = data.readInt();
        if(tileQueue==null) tileQueue = new int[size];
        for(int i=0; i<tileQueue.length;i++) tileQueue[i] = data.readInt();
        drawMode = data.readInt();
        size = data.readInt();
        if(cellMarked==null) cellMarked = new boolean[size][];
        for(int i=0; i<cellMarked.length;i++) {
            size = data.readInt();
            if(cellMarked[i]==null) cellMarked[i] = new boolean[size];
            for(int j=0; j<cellMarked[i].length;j++) {
                cellMarked[i][j] = data.readBoolean();
            }
        }
        size = data.readInt();
        if(cells==null) cells = new AnimationState[size][];
        for(int i=0; i<cells.length;i++) {
            size = data.readInt();
            if(cells[i]==null) cells[i] = new AnimationState[size];
            for(int j=0; j<cells[i].length;j++) {
                if(data.readBoolean()) {
                    // Missing cells are created; a false presence flag leaves an existing cell as
                    // it was.
                    if (cells[i][j] == null) cells[i][j] = new AnimationState(this);
                    cells[i][j].kind = data.readInt();
                    cells[i][j].targetId = data.readInt();
                    cells[i][j].state = data.readInt();
                    cells[i][j].count = data.readInt();
                    cells[i][j].timer = data.readInt();
                    cells[i][j].phase = data.readInt();
                    cells[i][j].active = data.readBoolean();
                    cells[i][j].previouslyActive = data.readBoolean();
                    size = data.readInt();
                    // An existing ids array is reused at its current length, under the same
                    // size rule as the outer arrays.
                    if (cells[i][j].ids == null) cells[i][j].ids = new int[size];
                    for (int k = 0; k < cells[i][j].ids.length; k++) cells[i][j].ids[k] = data.readInt();
                    size = data.readInt();
                    if (cells[i][j].values == null) cells[i][j].values = new int[size];
                    for (int k = 0; k < cells[i][j].values.length; k++) cells[i][j].values[k] = data.readInt();
                    size = data.readInt();
                    if (cells[i][j].weights == null) cells[i][j].weights = new int[size];
                    for (int k = 0; k < cells[i][j].weights.length; k++) cells[i][j].weights[k] = data.readInt();
                    cells[i][j].selected = data.readInt();
                }
            }
        }
        // Only kind, targetId and ids are read back for strip cells, matching what saveState
        // writes.
        size = data.readInt();
        if(leftCells==null) leftCells = new AnimationState[size][];
        for(int i=0; i<leftCells.length;i++) {
            size = data.readInt();
            if(leftCells[i]==null) leftCells[i] = new AnimationState[size];
            for(int j=0; j<leftCells[i].length;j++) {
                if(data.readBoolean()) {
                    if (leftCells[i][j] == null) leftCells[i][j] = new AnimationState(this);
                    leftCells[i][j].kind = data.readInt();
                    leftCells[i][j].targetId = data.readInt();
                    size = data.readInt();
                    if (leftCells[i][j].ids == null) leftCells[i][j].ids = new int[size];
                    for (int k = 0; k < leftCells[i][j].ids.length; k++) leftCells[i][j].ids[k] = data.readInt();
                }
            }
        }
        size = data.readInt();
        if(rightCells==null) rightCells = new AnimationState[size][];
        for(int i=0; i<rightCells.length;i++) {
            size = data.readInt();
            if(rightCells[i]==null) rightCells[i] = new AnimationState[size];
            for(int j=0; j<rightCells[i].length;j++) {
                if(data.readBoolean()) {
                    if (rightCells[i][j] == null) rightCells[i][j] = new AnimationState(this);
                    rightCells[i][j].kind = data.readInt();
                    rightCells[i][j].targetId = data.readInt();
                    size = data.readInt();
                    if (rightCells[i][j].ids == null) rightCells[i][j].ids = new int[size];
                    for (int k = 0; k < rightCells[i][j].ids.length; k++) rightCells[i][j].ids[k] = data.readInt();
                }
            }
        }
        size = data.readInt();
        if(topCells==null) topCells = new AnimationState[size][];
        for(int i=0; i<topCells.length;i++) {
            size = data.readInt();
            if(topCells[i]==null) topCells[i] = new AnimationState[size];
            for(int j=0; j<topCells[i].length;j++) {
                if(data.readBoolean()) {
                    if (topCells[i][j] == null) topCells[i][j] = new AnimationState(this);
                    topCells[i][j].kind = data.readInt();
                    topCells[i][j].targetId = data.readInt();
                    size = data.readInt();
                    if (topCells[i][j].ids == null) topCells[i][j].ids = new int[size];
                    for (int k = 0; k < topCells[i][j].ids.length; k++) topCells[i][j].ids[k] = data.readInt();
                }
            }
        }
        size = data.readInt();
        if(bottomCells==null) bottomCells = new AnimationState[size][];
        for(int i=0; i<bottomCells.length;i++) {
            size = data.readInt();
            if(bottomCells[i]==null) bottomCells[i] = new AnimationState[size];
            for(int j=0; j<bottomCells[i].length;j++) {
                if(data.readBoolean()) {
                    if (bottomCells[i][j] == null) bottomCells[i][j] = new AnimationState(this);
                    bottomCells[i][j].kind = data.readInt();
                    bottomCells[i][j].targetId = data.readInt();
                    size = data.readInt();
                    if (bottomCells[i][j].ids == null) bottomCells[i][j].ids = new int[size];
                    for (int k = 0; k < bottomCells[i][j].ids.length; k++) bottomCells[i][j].ids[k] = data.readInt();
                }
            }
        }
        return data;
    }


    /**
     * Rebuilds a 9 by 9 board with the cursor at the centre, (4, 4). tileQueue, cellMarked,
     * cursorPos and cursorDelta are created only when null. Existing cellMarked and tileQueue
     * arrays therefore keep their previous contents, while cursorPos and cursorDelta are
     * overwritten below.
     */
    public void resetAll() {
        // cellRow is recreated on every reset because initCellTables below writes into it.
        cellRow = new int[4];
        frontTileUsed = false;
        if(tileQueue==null) tileQueue = new int[3];
        if(cellMarked==null) cellMarked = new boolean[9][9];
        if(cursorPos==null) cursorPos = new int[2];
        cursorPos[0] = 4;
        cursorPos[1] = 4;
        if(cursorDelta==null) cursorDelta = new int[2];
        cursorDelta[1] = 0;
        cursorDelta[0] = 0;
        // Every cell's own animation is released before the old board is dropped.
        if (cells!=null) {
            for(int i=0;i<cells.length;i++) {
                for(int j=0;j<cells[i].length;j++) {
                    if(cells[i][j]!=null) {
                        if(cells[i][j].animation!=null) {
                            cells[i][j].animation.release();
                            cells[i][j].animation = null;
                        }
                        cells[i][j] = null;
                    }
                }
                cells[i] = null;
            }
            cells = null;
        }
        cells = new AnimationState[9][9];
        for(int i=0; i<9; i++) {
            for(int j=0;j<9;j++) {
                cells[i][j] = new AnimationState(this);
            }
        }
        // Only the starting cursor cell is given a kind, targetId and selected sprite and marked active. The
        // other 80 cells stay as the constructor leaves them.
        cells[cursorPos[0]][cursorPos[1]].kind = 6;
        cells[cursorPos[0]][cursorPos[1]].targetId = 15;
        cells[cursorPos[0]][cursorPos[1]].selected = 14;
        cells[cursorPos[0]][cursorPos[1]].active = true;

        // initCellTables rebuilds all four strips with new random contents.
        initCellTables();

        // Scores, totals and deltas all start at 0, and the queue display returns to normal mode.
        this.firstScore = 0;
        this.comboBonus = 0;
        this.secondScore = 0;
        this.firstTotal = 0;
        this.secondTotal = 0;
        this.firstDelta = 0;
        this.secondDelta = 0;
        this.drawMode = -1;

        this.selectedSide = 0;
        this.tier1Count = 0;
        this.tier2Count = 0;
        this.tier3Count = 0;
        this.blinkPhase = false;
        this.autoPlay = false;
        this.tier1Max = 3;
        this.tier2Max = 2;
        this.tier3Max = 1;

        this.dangerFlag = false;
        this.leftOpen = false;
        this.rightOpen = false;
        this.topOpen = false;
        this.bottomOpen = false;
        this.stepCount = 0;
        // markIndex starts at -1 and stepCount at 0.
        this.markIndex = -1;

        this.chainLength = 1;
        this.roundFinished = false;

        this.tier1Active = true;
        this.tier2Active = false;
        this.tier3Active = false;
        this.blinkPhase = false;
        this.autoPlay = false;

    }

    // Checks the four corner segments (0, 2, 6, 8) of the cell under the cursor
    private boolean[] openSides() {
        // Entries 0 to 3 stand for corners 0, 2, 6 and 8; tick reads them when moving between
        // corners.
        boolean[] openSide = new boolean[8];
        int state = this.game.getState();
        // Centres 5 and 7 have their own rules only in state 13 and centre 6 only in state 16;
        // every other combination uses the general rule at the end, an empty corner or any piece.
        if (state == 13 && this.centerSlot == 5) {
            // Requires the cell under the cursor to be non-null, with an ids array of at least
            // nine entries, since index 8 is read in every branch that checks anything.
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0)) {
                openSide[0] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0)) {
                openSide[1] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0)) {
                openSide[2] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0)) {
                openSide[3] = true;
            }
        } else if (state == 13 && this.centerSlot == 7) {
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] <= 20)) {
                openSide[0] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] <= 20)) {
                openSide[1] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] <= 20)) {
                openSide[2] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] <= 20)) {
                openSide[3] = true;
            }
        } else if (state == 16 && this.centerSlot == 6) {
            if (this.isSecondModeOpen()) {
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] <= 14))) {
                    openSide[0] = true;
                }
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] <= 14))) {
                    openSide[1] = true;
                }
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] <= 14))) {
                    openSide[2] = true;
                }
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] <= 14))) {
                    openSide[3] = true;
                }
            } else if (this.isThirdModeOpen()) {
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] >= 15) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] <= 17))) {
                    openSide[0] = true;
                }
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] >= 15) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] <= 17))) {
                    openSide[1] = true;
                }
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] >= 15) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] <= 17))) {
                    openSide[2] = true;
                }
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] >= 15) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] <= 17))) {
                    openSide[3] = true;
                }
            }
        } else {
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] <= 20))) {
                openSide[0] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] <= 20))) {
                openSide[1] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] <= 20))) {
                openSide[2] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] <= 20))) {
                openSide[3] = true;
            }
        }

        return openSide;
    }
}
