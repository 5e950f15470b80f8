/**
 * Keeps the per-screen state for a grid game and the small state machines around it, and records
 * once-only progress through the owning GameScreen's counters. A static initializer fills fixed
 * sprite-ID tables. The constructor stores the two sprite sheets in static fields, so all
 * instances share the sheets passed most recently. A visibility toggle driven by tickBlink
 * restarts whenever the stage or sub-step advances; each sequence needs its init method before the
 * first advance, and an advance before any lookup. rollPattern keeps a three-slot queue of
 * upcoming pattern indices, and updateLockFlags turns flag arrays into sprite animations and an
 * effect timer.
 */
public final class BoardScreen {
    private GameScreen owner;
    /**
     * Static, so each new instance's constructor replaces the sheet that every existing instance
     * reads as well.
     */
    private static SpriteSheet sprites;
    private static SpriteSheet font;
    private String label;
    private String title;
    private String author;
    private String message;
    private String hint;
    /**
     * Countdown value: resetCountdown sets it to 8000, and isCountdownOver reports true once it is
     * zero or below.
     */
    private int moveCount;
    private int bonusCount2;
    private int cursorIndex;
    private int introJustFinished;
    private boolean paused;
    private String title2;
    private String labelOne;
    private String caption;
    private String labelSell;
    private String hintZero;
    private String hintOne;
    private String hintTwo;
    /**
     * Index into counts; initStageOrder sets it to -1, so advanceStage must run before getStageId
     * or getStageLabel reads counts with it.
     */
    private int menuChoice;
    /**
     * Stage order, which initStageOrder fills as {0,1,2,3}; menuChoice indexes into it.
     */
    private int[] counts;
    /**
     * Blink visibility, flipped by tickBlink each time blinkTimer runs out and forced true by
     * startBlink, advanceStage and advanceSub.
     */
    private boolean active;
    /**
     * Time left before the next blink flip; it is refilled to 400 on every flip and restart.
     */
    private int blinkTimer;
    private String labelThree;
    private String footerText;
    private String caption2;
    private String labelDesc4;
    /**
     * Index into subOrder; initSubOrder sets it to -1, so advanceSub must precede getSubLabel.
     */
    private int subIndex;
    private int[] subOrder;
    private String[] keys;
    private String[] bonusLabels;
    /**
     * Tier 0–3 chosen by awardScoreTierA, used by getTierNameA to index keys.
     */
    private int tierIndex;
    /**
     * Holds the tier 0–3 chosen by awardScoreTierB rather than a point total; getTierNameB uses it
     * to index bonusLabels.
     */
    private int score;
    /**
     * Backing flag read by isReady and written by setReady.
     */
    private boolean getMode;
    private int advanceCounter;
    private int counterK;
    private int counterL;
    private int scoreA;
    private int scoreB;
    private int scoreC;
    private String labelA;
    private String countValue;
    private String caption3;
    private String prefix;
    private int lineBonusTarget;
    private int pointX;
    private int pointY;
    private int linesOctet;
    private int lastIndex2 = 8;
    private int animStep;
    private boolean flagG2;
    private boolean flagH2;
    private boolean flagI;
    private boolean boxed;
    private int activeCount2;
    private int scrollOffset;
    private boolean dirty2;
    private Sprite cursorSprite;
    private int boardWidthPx;
    private int boardHeightPx;
    private int column;
    private int drawHeight;
    private int direction;
    private int moveCounter;
    private int moveDuration = 250;
    private int offsetX = 62;
    private int offsetY = 37;
    private boolean animating;
    private int baseY;
    private int index;
    private boolean clearedFlag;
    private int lastKey;
    private static final int[] CELL_SPRITE_IDS;
    private Sprite[] cellSprites;
    private int maxValue;
    private Sprite[] blockSprites2;
    private static final int[] BLOCK_SPRITE_IDS;
    private static final int[] LINE_IDS;
    private Sprite[] extras;
    private int[][] cellFlagsA;
    private int[][] cellFlagsB;
    private Sprite buttonSpriteA;
    private Sprite buttonSpriteB;
    private Sprite buttonSpriteC;
    private int buttonCount;
    private static final int[] CHILD_SPRITE_IDS;
    private Sprite[] children;
    private Sprite cursor;
    private Sprite anchor;
    private int[] lineXs;
    private int[] lineYs;
    /**
     * When set, the next rollPattern call rolls even without force, and that call clears it.
     */
    private boolean cellsDirty;
    /**
     * Three-slot queue of upcoming pattern indices; rollPattern shifts it toward slot 0 and
     * refills slot 2.
     */
    private int[] chosen;
    /**
     * One 0/1 entry per pattern group, rerolled on each rollPattern; it needs at least five slots.
     */
    private int[] gridValuesA;
    /**
     * 0/1 mask over pattern indices 0–14 built from the enabled groups; it needs at least fifteen
     * slots because choices up to 14 index it.
     */
    private int[] allowed;
    private static final int[] ANCHOR_SPRITE_IDS;
    private Sprite[] anchorSprites;
    private static final int[] GRID_B_SPRITE_IDS;
    private Sprite[] gridSpritesB;
    private static final int[] ALT_SPRITE_IDS;
    private Sprite[] altSprites;
    private static final int[] GRID_D_SPRITE_IDS;
    private Sprite[] gridSpritesD;
    private static final int[] ACTIVE_SPRITE_IDS;
    private Sprite[] active2;
    private static final int[] FINISHED_SPRITE_IDS;
    private Sprite[] finished2;
    private static final int[] BLOCKED_SPRITE_IDS;
    private Sprite[] blocked;
    private static final int[] GRID_H_SPRITE_IDS;
    private Sprite[] gridSpritesH;
    private static final int[] DEFERRED_SPRITE_IDS;
    private Sprite[] deferred;
    private static final int[] CACHED_SPRITE_IDS;
    private Sprite[] cached;
    private static final int[] EXPIRED_SPRITE_IDS;
    private Sprite[] expired;
    private static final int[] BAR_SPRITE_IDS;
    private Sprite[] bars;
    private Sprite[] bodyFrames;
    private static final int[] BODY_FRAME_B_SPRITE_IDS;
    private Sprite[] bodyFramesB;
    private static final int[] BACK_SPRITE_IDS;
    private Sprite[] backSprites;
    private static final int[] BONUS_MARKER_SPRITE_IDS;
    private Sprite[] bonusMarkers;
    private static final int[] FLUSHED_SPRITE_IDS;
    private Sprite[] flushed;
    private static final int[] ALT_VERTICAL_SPRITE_IDS;
    private Sprite[] altVerticalSprites;
    private static final int[] FRAME_C_SPRITE_IDS;
    private Sprite[] frameC;
    private static final int[] ALT_HORIZONTAL_SPRITE_IDS;
    private Sprite[] altHorizontalSprites;
    private static final int[] BOTTOM_SPRITE_IDS;
    private Sprite[] bottomSprites;
    private static final int[] ALT_DIAGONAL_SPRITE_IDS;
    private Sprite[] altDiagonalSprites;
    private static final int[] GRID_W_SPRITE_IDS;
    private Sprite[] gridSpritesW;
    private static final int[] GRID_X_SPRITE_IDS;
    private Sprite[] gridSpritesX;
    private static final int[] GRID_Y_SPRITE_IDS;
    private Sprite[] gridSpritesY;
    private static final int[] GRID_Z_SPRITE_IDS;
    private Sprite[] gridSpritesZ;
    private static final int[] FILTERED_SPRITE_IDS;
    private Sprite[] filtered;
    private static final int[] GRID_AB_SPRITE_IDS;
    private Sprite[] gridSpritesAB;
    private static final int[] STATE_IDS;
    private static final int[] STATE_EXTRA_IDS;
    private int effectTime;
    private int effectDuration;
    private boolean heightsActive;
    private boolean colClearsActive;
    private boolean blockClearsActive;
    private boolean boxStatusActive;
    private boolean blockedCellsActive;
    private boolean colMarksActive;
    /**
     * The four exit flags each force a fixed entry of heights to 1 in updateLockFlags.
     */
    private boolean topExitOpened;
    private boolean bottomExitOpened;
    private boolean leftExitOpened;
    private boolean rightExitOpened;
    private Sprite[] buttons;
    private Sprite group;
    private Sprite emptyIcon;
    private Sprite[] blockSprites;
    private Sprite bottomFrame;
    private Sprite panelFrame;
    private boolean drawReady;
    private int drawX;
    private int drawY;
    private int blockIndex;
    private boolean blockActive;
    private boolean introDone;
    private int[] slotValues;
    private Cell[][] cells;
    private boolean[][] revealed;
    private int[][] cellMarks;
    private StringBuffer textBuffer;
    private int cursorX;
    private int cursorY;
    private boolean drawFlag;
    private int[] pairX;
    private int[] heightsA;
    /**
     * 0/1 marks; a 1 at index i starts the animation of active2[i] in updateLockFlags.
     */
    private int[] heights;
    /**
     * 0/1 marks; a 1 at index i starts the animation of blocked[i].
     */
    private int[] colClears;
    /**
     * 0/1 marks; a 1 at index i starts the animation of finished2[i].
     */
    private int[] blockClears;
    /**
     * 0/1 marks; a 1 at index i starts the animation of gridSpritesH[i].
     */
    private int[] boxStatus;
    private int[] blockedCells;
    private int[] colMarks;
    private int[] gaugeC;
    private int[] distances;
    private int searchPos;
    private int queueTail;
    private int columns;
    private int cellCount;
    private int targetCell;
    private int startCell;
    /**
     * Two-element cursor position; centerCursor puts both coordinates at 4.
     */
    private int[] cursorPos;
    private int[] cellOffset;
    public boolean ready;
    private Cell[][] cellsB;
    private Cell[][] bottomBorder;
    private Cell[][] cellsD;
    private Cell[][] cellsE;
    private int lastIndex = -1;
    private int remaining;
    private int phaseTime;
    private int barWidth;
    private int barMaxWidth;
    private int phaseDuration = 500;
    private static final int[] BUTTON_SPRITE_IDS;
    private Sprite[] buttonSprites;
    private int countAe;
    private static final int[] BONUS_SPRITE_IDS;
    private Sprite[] bonusSprites;
    private int[] buttonOrder;
    private int phase;
    private int anchorX;
    private int anchorY;
    private int layoutMode;
    private int pulse;
    private int gap;
    private boolean dirty;
    private boolean gameOver;
    private int screenWidth = 210;
    private int gapSize = 5;
    private boolean flagG;
    private boolean flagH;
    private int baseCapacity = 3;
    private int capacityB = 2;
    private int capacityC = 1;
    private int savedMax;
    private int bonusCount;
    private int countB;
    private int countC;
    private int savedCount;
    private boolean flagGa;
    private boolean flagHa;
    private boolean flagIa;
    private boolean advanceFlag;
    public boolean autoPlay;
    private Sprite background;
    private Sprite back;
    private Sprite left;
    private Sprite overlayC;
    private Sprite iconLayer;
    private Sprite down;
    private Sprite extraPanel;
    private int height;
    private int barBaseWidth;
    private int barFullWidth;
    private int code;
    private int barCenterX;
    private int barCenterY;
    private int iconOffsetX;
    private int iconOffsetY;
    private int barOffsetX;
    private int barOffsetY;
    private int iconX;
    private int iconY;
    private int barX;
    private int barY;
    private int wipeTime;
    private int wipeDuration = 650;
    private Sprite barLayer;
    private int barFrom;
    private int barTo;
    private int barTick;
    private boolean barShrinking;
    private boolean finished;
    private String[] labelsC;
    public boolean placed;
    private boolean busy;
    private boolean actionRequested;
    private boolean flagO;
    private int pendingValue;
    private boolean flagR;
    static {
        // Filled once when the class loads, before any constructor runs, so every instance reads
        // the same tables.
        CELL_SPRITE_IDS = new int[]{131377, 131373, 131376, 131379, 131374, 131380, 131378, 131375, 131384, 131381, 131382, 131383,
                131385, 131386, 131179};
        BLOCK_SPRITE_IDS = new int[]{131351, 131348, 131340, 131352, 131350, 131346, 131344, 131345, 131343, 131341, 131347, 131349};
        LINE_IDS = new int[]{131182, 131175, 131174, 131180, 131186, 131189, 131184, 131196};
        CHILD_SPRITE_IDS = new int[]{131147, 131146, 131145, 131148, 131130, 131118, 131129, 131121, 131131, 131115, 131120, 131137,
                131127, 131114, 131126, 131401, 131410, 131406, 131405, 131403, 131407, 131415, 131414, 131402, 131412,
                131409, 131411, 131413, 131404, 131408};
        ANCHOR_SPRITE_IDS = new int[]{131156, 131149, 131682, 131197, 131183, 131342};
        GRID_B_SPRITE_IDS = new int[]{131123, 131125, 131124, 131134, 131141, 131144, 131143, 131122, 131132, 131140, 131117, 131142,
                131119, 131116, 131136, 131713};
        ALT_SPRITE_IDS = new int[]{131280, 131278, 131296, 131284, 131282, 131294, 131290, 131292, 131295, 131279, 131281, 131283,
                131287, 131286, 131289, -1};
        GRID_D_SPRITE_IDS = new int[]{131311, 131334, 131309, 131298, 131306, 131312, 131301, 131302, 131300, 131308, 131303, 131299,
                131307, 131305, 131336, -1};
        ACTIVE_SPRITE_IDS = new int[]{131553, 131528, 131503, 131532, 131548, 131562, 131529, 131525, 131584, 131566, 131517, 131579,
                131536, 131523, 131555, 131714};
        FINISHED_SPRITE_IDS = new int[]{131527, 131563, 131599, 131549, 131520, 131589, 131572, 131556, 131504, 131582, 131544, 131519,
                131592, 131542, 131568, -1};
        BLOCKED_SPRITE_IDS = new int[]{131611, 131661, 131641, 131622, 131630, 131671, 131627, 131650, 131664, 131674, 131620, 131668,
                131616, 131667, 131644, -1};
        GRID_H_SPRITE_IDS = new int[]{131662, 131651, 131655, 131643, 131654, 131639, 131665, 131640, 131642, 131660, 131648, 131659,
                131646, 131637, 131675, -1};
        DEFERRED_SPRITE_IDS = new int[]{131496, 131564, 131570, 131561, 131513, 131560, 131580, 131550, 131514, 131588, 131511, 131500,
                131590, 131531, 131509, -1};
        CACHED_SPRITE_IDS = new int[]{131672, 131638, 131669, 131652, 131645, 131663, 131670, 131649, 131657, 131658, 131673, 131647,
                131653, 131666, 131656, -1};
        EXPIRED_SPRITE_IDS = new int[]{131285, 131288, 131293, 131291};
        BAR_SPRITE_IDS = new int[]{131139, 131161, 131679, 131684, 131192, 131195, 131169, 131173, 131162, 131176, 131190, 131187};
        BODY_FRAME_B_SPRITE_IDS = new int[]{131358, 131361, -1, 131363, 131360, -1, 131359, 131362, -1};
        BACK_SPRITE_IDS = new int[]{131167, 131155, 131158, 131160, 131153, 131172, 131178, 131181, 131163};
        BONUS_MARKER_SPRITE_IDS = new int[]{131371, 131365, 131366, 131370, 131364, 131369, 131372, 131368, 131367};
        FLUSHED_SPRITE_IDS = new int[]{131328, 131332, 131327, 131330, 131326, 131333, 131331, 131325, 131329};
        ALT_VERTICAL_SPRITE_IDS = new int[]{131429, 131456, -1, 131418, 131434, -1, 131445, 131457, -1};
        FRAME_C_SPRITE_IDS = new int[]{131435, 131432, -1, 131428, 131460, -1, 131454, 131426, -1};
        ALT_HORIZONTAL_SPRITE_IDS = new int[]{131417, 131455, 131431, 131443, 131437, 131439, 131448, 131462, 131461};
        BOTTOM_SPRITE_IDS = new int[]{131441, 131449, 131422, 131419, 131433, 131446, 131459, 131421, 131442};
        ALT_DIAGONAL_SPRITE_IDS = new int[]{131452, 131424, 131425, 131423, 131420, 131451, 131463, 131447, 131450};
        GRID_W_SPRITE_IDS = new int[]{131453, 131430, 131427, 131440, 131438, 131436, 131444, 131458, 131416};
        GRID_X_SPRITE_IDS = new int[]{131113, 131304, 131192, 131322, 131318, 131317, 131316};
        GRID_Y_SPRITE_IDS = new int[]{131138, 131310, 131195, 131321, 131323, 131314, 131320};
        GRID_Z_SPRITE_IDS = new int[]{131135, 131297, 131169, 131319, 131324, 131313, 131315};
        FILTERED_SPRITE_IDS = new int[]{131113, 131304, 131471, 131322, 131318, 131317, 131316};
        GRID_AB_SPRITE_IDS = new int[]{131138, 131310, 131475, 131321, 131323, 131314, 131320};
        STATE_IDS = new int[]{131135, 131297, 131468, 131319, 131324, 131313, 131315};
        STATE_EXTRA_IDS = new int[]{131335};
        BUTTON_SPRITE_IDS = new int[]{131465, -1, -1, 131489, 131491};
        BONUS_SPRITE_IDS = new int[]{131395, 131241, 131393, 131391, 131399, 131397, 131400, 131394, 131396, 131388, 131387, 131398,
                131242, 131240, 131275, 131276};
    }
    /**
     * Overwrites the shared static sheets, so a second screen changes what the first one draws
     * from; prefix starts as a single space.
     */
    public BoardScreen(GameScreen owner, SpriteSheet sprites, SpriteSheet font) {
        this.owner = owner;
        BoardScreen.sprites = sprites;
        BoardScreen.font = font;
        prefix = " ";
    }
    /**
     * Restarts the countdown at 8000, rewinds cursorIndex to 0 and clears the pause flag.
     */
    public final void resetCountdown() {
        moveCount = 8000;
        cursorIndex = 0;
        paused = false;
    }
    public final void centerCursor() {
        cursorPos[0] = 4; cursorPos[1] = 4;
    }
    /**
     * True when moveCount is zero or negative, so both 0 and -16 count as over.
     */
    public final boolean isCountdownOver() {
        return this.moveCount > 0? false: true;
    }
    /**
     * Starts in the visible state with a full 400 period.
     */
    public final void startBlink() {
        active = true;
        blinkTimer = 400;
    }
    public final boolean isBlinkOn() { return active; }
    /**
     * Overshoot below zero is dropped: with 50 left and a delta of 80, the timer becomes 400
     * rather than 370, and active flips only once however large delta is.
     */
    public final void tickBlink(int delta) {
        blinkTimer -= delta;
        if(blinkTimer <= 0) {blinkTimer = 400;
            active = !active;}
    }
    /**
     * Reads counts at the current stage index, so it fails with an index error before the first
     * advanceStage, while menuChoice is still -1.
     */
    public final int getStageId() { return counts[menuChoice]; }
    public final void initStageOrder() {
        menuChoice = -1;
        counts = new int[4];
        // The do/while with an explicit break runs i from 0 to 3 like a for loop; the break ends
        // it, because (++i) >= 0 stays true for these values.
        int i = 0;
        do {if(i >= 4) {break;}
            // The cases fall through, so pass i writes counts[i] down to counts[0]; when the loop
            // ends, counts is {0,1,2,3}, with the default branch handling i = 3.
            switch(i) {
                default: counts[3] = 3;
                case 2: counts[2] = 2;
                case 1: counts[1] = 1;
                case 0: counts[0] = 0;
            }
        } while((++i) >= 0);
    }
    /**
     * Moves to the next stage and restarts the blink as visible with a full period, so each new
     * stage label shows at once.
     */
    public final void advanceStage() {
        menuChoice++;
        active = true;
        blinkTimer = 400;
    }
    /**
     * Index 3 is reached on the fourth advance after initStageOrder.
     */
    public final boolean isFinalStage() { return menuChoice == 3; }
    public final String getStageLabel() {
        // Maps stage value 0–3 to title2, labelOne, caption and labelSell; any other value gives
        // null.
        switch(counts[menuChoice]) {
            default: return null;
            case 3: return labelSell;
            case 2: return caption;
            case 1: return labelOne;
            case 0: return title2;
        }
    }
    public final int getSubIndex() { return subIndex; }
    /**
     * Builds subOrder as {0,1,2,3} in the same fall-through way that initStageOrder builds counts,
     * leaving subIndex at -1.
     */
    public final void initSubOrder() {
        subIndex = -1;
        subOrder = new int[4];
        int i = 0;
        do {if(i >= 4) {break;}
            switch(i) {
                default: subOrder[3] = 3;
                case 2: subOrder[2] = 2;
                case 1: subOrder[1] = 1;
                case 0: subOrder[0] = 0;
            }
        } while((++i) >= 0);
    }
    /**
     * Same as advanceStage, for the sub-step sequence: the index moves on and the blink restarts
     * visible.
     */
    public final void advanceSub() {
        subIndex++;
        active = true;
        blinkTimer = 400;
    }
    /**
     * True after the fourth advanceSub following initSubOrder.
     */
    public final boolean isFinalSub() { return subIndex == 3; }
    public final String getSubLabel() {
        // Maps sub value 0–3 to labelThree, footerText, caption2 and labelDesc4; any other value
        // gives null.
        switch(subOrder[subIndex]) {
            default: return null;
            case 3: return labelDesc4;
            case 2: return caption2;
            case 1: return footerText;
            case 0: return labelThree;
        }
    }
    /**
     * Awards at most one tier per call, checking the highest threshold first; owner counters 22,
     * 21, 20 and 19 serve as once-only markers for the 15000, 8000, 4000 and 1500 tiers, and a
     * zero counter means not yet awarded.
     */
    public final boolean awardScoreTierA() {
        // Tier A is judged on the combined total of scoreA and scoreB.
        int total = scoreA + scoreB;
        // Reaching a tier also marks each lower tier, so a later call does not award them: with a
        // sum of 9000 and no markers set, tier 2 is returned and counters 21, 20 and 19 are
        // bumped; a second call at 9000 finds all three set and returns false.
        if(total >= 15000 && owner.getCounter(22) == 0) {tierIndex = 3;
            owner.incrementCounter(22);
            if(owner.getCounter(21) == 0) {owner.incrementCounter(21);}
            if(owner.getCounter(20) == 0) {owner.incrementCounter(20);}
            if(owner.getCounter(19) == 0) {owner.incrementCounter(19);}
            return true;}
        if(total >= 8000 && owner.getCounter(21) == 0) {tierIndex = 2;
            owner.incrementCounter(21);
            if(owner.getCounter(20) == 0) {owner.incrementCounter(20);}
            if(owner.getCounter(19) == 0) {owner.incrementCounter(19);}
            return true;}
        if(total >= 4000 && owner.getCounter(20) == 0) {tierIndex = 1;
            owner.incrementCounter(20);
            if(owner.getCounter(19) == 0) {owner.incrementCounter(19);}
            return true;}
        if(total >= 1500 && owner.getCounter(19) == 0) {tierIndex = 0;
            owner.incrementCounter(19);
            return true;}
        return false;
    }
    /**
     * Same scheme as awardScoreTierA, but on scoreC alone, with thresholds 20000, 10000, 5000 and
     * 2000 and owner counters 18 down to 15; the chosen tier goes into score.
     */
    public final boolean awardScoreTierB() {
        // Example: scoreC of 6000 with counters 15–18 at zero skips the two upper checks, sets
        // score to 1, bumps counters 16 and 15 and returns true.
        if(scoreC >= 20000 && owner.getCounter(18) == 0) {score = 3;
            owner.incrementCounter(18);
            if(owner.getCounter(17) == 0) {owner.incrementCounter(17);}
            if(owner.getCounter(16) == 0) {owner.incrementCounter(16);}
            if(owner.getCounter(15) == 0) {owner.incrementCounter(15);}
            return true;}
        if(scoreC >= 10000 && owner.getCounter(17) == 0) {score = 2;
            owner.incrementCounter(17);
            if(owner.getCounter(16) == 0) {owner.incrementCounter(16);}
            if(owner.getCounter(15) == 0) {owner.incrementCounter(15);}
            return true;}
        if(scoreC >= 5000 && owner.getCounter(16) == 0) {score = 1;
            owner.incrementCounter(16);
            if(owner.getCounter(15) == 0) {owner.incrementCounter(15);}
            return true;}
        if(scoreC >= 2000 && owner.getCounter(15) == 0) {score = 0;
            owner.incrementCounter(15);
            return true;}
        return false;
    }
    /**
     * keys must hold an entry for each tier index that awardScoreTierA can set.
     */
    public final String getTierNameA() { return keys[tierIndex]; }
    /**
     * bonusLabels must hold an entry for each tier index that awardScoreTierB can set.
     */
    public final String getTierNameB() { return bonusLabels[score]; }
    public final void resetScrollOffset() {
        scrollOffset = 0;
    }
    /**
     * True only when flagG2, flagH2, flagI and boxed are all set.
     */
    public final boolean allBitsSet() {
        return(!flagG2 || !flagH2 || !flagI || !boxed)?
            false: true;
    }
    public final boolean isReady() { return getMode; }
    public final void setReady(boolean val) { this.getMode = val; }
    public final void setAdvanceCounter(int val) { this.advanceCounter = val; }
    public final void setCounterK(int val) { this.counterK = val; }
    public final void setCounterL(int val) { this.counterL = val; }
    public final void resetClearedFlag() { clearedFlag = false; }
    /**
     * Absolute x of buttonSpriteC plus its width, so an x of -12 and a width of 40 give 52.
     */
    public final int getDistance() { return Math.abs(buttonSpriteC.getX()) + buttonSpriteC.getWidth(); }
    /**
     * The first stored line x, shifted by the anchor sprite's x offset.
     */
    public final int getFirstLineX() { return lineXs[0] + anchor.getOffsetX(); }
    // Shifts the queue and picks a new pattern from the randomly enabled groups.
    public final void rollPattern(boolean force) {
        // Runs only when forced or when cellsDirty is set; the flag is cleared before rolling, so
        // one dirty mark yields one roll.
        if(force || cellsDirty) {cellsDirty = false;
            // Slots move down one place before slot 2 is replaced, so the old slot 0 is dropped.
            chosen[0] = chosen[1];
            chosen[1] = chosen[2];
            byte chance = 0;
            int i = 0;
            // Each of the five groups is enabled independently at its own percentage: group 0 at
            // 40, group 1 at 90, groups 2 and 3 at 80, and group 4, through the default branch, at
            // 100.
            do {if(i >= 5) {break;}
                switch(i) {
                    default: chance = 100;
                        break;
                    case 3: chance = 80;
                        break;
                    case 2: chance = 80;
                        break;
                    case 1: chance = 90;
                        break;
                    case 0: chance = 40;
                        break;
                }
                // A draw at or below the group's chance enables it; with chance 40, a draw of 40
                // enables group 0 and a draw of 41 does not.
                if(RandomSource.nextInt(1, 100) <= chance) {gridValuesA[i] = 1;
                } else {gridValuesA[i] = 0;}
            } while((++i) >= 0);
            i = 0;
            // The mask is cleared fully before it is rebuilt, so groups disabled on this roll
            // leave no earlier permissions behind.
            do {if(i >= allowed.length) {break;}
                allowed[i] = 0;
            } while((++i) >= 0);
            i = 0;
            // Group 0 opens patterns 0–3, group 1 opens 4–5, group 2 opens 6–9, group 3 opens
            // 10–13 and group 4 opens 14.
            do {if(i >= 5) {break;}
                switch(i) {
                    case 0: if(gridValuesA[i] == 1) {allowed[0] = 1;
                        allowed[1] = 1;
                        allowed[2] = 1;
                        allowed[3] = 1;}
                        break;
                    case 1: if(gridValuesA[i] == 1) {allowed[4] = 1;
                        allowed[5] = 1;}
                        break;
                    case 2: if(gridValuesA[i] == 1) {allowed[6] = 1;
                        allowed[7] = 1;
                        allowed[8] = 1;
                        allowed[9] = 1;}
                        break;
                    case 3: if(gridValuesA[i] == 1) {allowed[10] = 1;
                        allowed[11] = 1;
                        allowed[12] = 1;
                        allowed[13] = 1;}
                        break;
                    case 4: if(gridValuesA[i] == 1) {allowed[14] = 1;}
                        break;
                }
            } while((++i) >= 0);
            int choice;
            // Draws repeat until one lands on an allowed index; with only group 1 enabled, for
            // example, every draw other than 4 or 5 is discarded.
            do {choice = RandomSource.nextInt(0, 14);
                if(allowed[choice] == 0) {continue;}
                chosen[2] = choice;
                break;
            } while(true);}
    }
    // Recomputes which groups are locked and animates their sprites; with none locked the effect time starts at its full duration.
    public final void updateLockFlags() {
        // The four summary flags start false on each call and are rebuilt from the arrays below.
        heightsActive = false;
        colClearsActive = false;
        blockClearsActive = false;
        boxStatusActive = false;
        // Any opened exit marks heights[14] plus one entry per exit (top 13, bottom 11, left 12,
        // right 10); this method never clears those entries, so the marks carry into later calls.
        if(topExitOpened || bottomExitOpened || leftExitOpened || rightExitOpened) {heightsActive = true;
            heights[14] = 1;
            if(topExitOpened) {heights[13] = 1;}
            if(bottomExitOpened) {heights[11] = 1;}
            if(leftExitOpened) {heights[12] = 1;}
            if(rightExitOpened) {heights[10] = 1;}}
        int i;
        // The scan is skipped when an opened exit has already set heightsActive.
        if(!heightsActive) {i = 0;
            do {if(i >= heights.length) {break;}
                if(heights[i] == 1) {heightsActive = true;
                    break;}
            } while((++i) >= 0);}
        // Each scan stops at the first 1 it finds, because only whether any entry is marked
        // matters.
        i = 0;
        do {if(i >= colClears.length) {break;}
            if(colClears[i] == 1) {colClearsActive = true;
                break;}
        } while((++i) >= 0);
        i = 0;
        do {if(i >= blockClears.length) {break;}
            if(blockClears[i] == 1) {blockClearsActive = true;
                break;}
        } while((++i) >= 0);
        i = 0;
        do {if(i >= boxStatus.length) {break;}
            if(boxStatus[i] == 1) {boxStatusActive = true;
                break;}
        } while((++i) >= 0);
        // Animations start only for marked entries whose sprite exists; each sprite array is
        // indexed in step with its flag array, so it must be at least as long.
        if(heightsActive) {i = 0;
            do {if(i >= heights.length) {break;}
                if(heights[i] == 1 && active2[i] != null) {active2[i].setAnimation(0, 1, false);}
            } while((++i) >= 0);}
        if(colClearsActive) {i = 0;
            do {if(i >= colClears.length) {break;}
                if(colClears[i] == 1 && blocked[i] != null) {blocked[i].setAnimation(0, 1, false);}
            } while((++i) >= 0);}
        if(blockClearsActive) {i = 0;
            do {if(i >= blockClears.length) {break;}
                if(blockClears[i] == 1 && finished2[i] != null) {finished2[i].setAnimation(0, 1, false);}
            } while((++i) >= 0);}
        if(boxStatusActive) {i = 0;
            do {if(i >= boxStatus.length) {break;}
                if(boxStatus[i] == 1 && gridSpritesH[i] != null) {gridSpritesH[i].setAnimation(0, 1, false);}
            } while((++i) >= 0);}
        if(!heightsActive && !colClearsActive && !blockClearsActive && !boxStatusActive) {effectTime = effectDuration;
        } else {effectTime = 0;}
    }
}
