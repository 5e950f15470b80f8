import java.io.EOFException;

public class GameBoard {
    GameScreen2 game;

    private String hintTwo;

    private String bottomLabel;
    private String message;

    private int level;

    /**
     * emptyFour and noneIds are shared static arrays of 4 and 16 entries of -1. Writing into
     * either one would change it for every board.
     */
    private static final int[] emptyFour = {-1, -1, -1, -1};
    private static final int[] noneIds = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};


    private int[] cellRow;

    private AnimationState[][] cells;

    private boolean[][] cellMarked;


    private int[] cursorPos;
    private int[] cursorDelta;


    private int[] cursorFrame;


    private int filledCount;
    private int comboBonus;
    private int hintCount;

    private int mouseX;
    private int mouseY;
    private int cursorX2;
    private int cursorY;

    private int drawMode;

    private boolean leftOpen;
    private boolean loadedB;
    private boolean gameOver;


    private int combo;

    private int barMaxFull;
    private int barMaxPanel;
    private int barMaxAlt;
    private int barValueA;
    private int barValueB;
    private int barValueC;

    private boolean bottomOpen;
    private int direction;
    private int chainLength;
    private int stepCount;
    private int markIndex;

    private boolean needsRedraw;


    private boolean animating;
    private boolean animating2;

    private boolean canMove2;

    private boolean dangerFlag;

    private boolean flashB;
    private boolean flashC;
    private boolean blinkPhase;

    public boolean ready;

    private int phase;


    private String playerName;

    private String hintPrefix;

    private boolean hidden;

    private int anchorX;


    private static TextLabel iconSheet;
    private static TextLabel largeFont;


    public boolean active;
    public boolean finished;


    private AnimationState[][] gridB;
    private AnimationState[][] gridC;
    private AnimationState[][] bottomCells;
    private AnimationState[][] bonusCells;


    /**
     * Writes a positional stream for loadState. Each array is preceded by its length, and each
     * grid slot by a presence flag, followed by the cell's fields only when the slot is non-null.
     * level, combo, phase, animating, the mouse and cursor coordinates and cellRow are not
     * written.
     */
    public SaveData saveState(SaveData data) {
        data.writeInt(cursorPos.length);
        for(int i=0; i<cursorPos.length;i++) data.writeInt(cursorPos[i]);
        data.writeInt(cursorDelta.length);
        for(int i=0; i<cursorDelta.length;i++) data.writeInt(cursorDelta[i]);

        data.writeInt(direction);
        data.writeBoolean(animating2);
        data.writeBoolean(dangerFlag);
        data.writeInt(barMaxFull);
        data.writeInt(barMaxPanel);
        data.writeInt(barMaxAlt);
        data.writeInt(barValueA);
        data.writeInt(barValueB);
        data.writeInt(barValueC);
        data.writeBoolean(canMove2);
        data.writeBoolean(flashB);
        data.writeBoolean(flashC);
        data.writeBoolean(blinkPhase);
        data.writeBoolean(ready);
        data.writeInt(anchorX);
        data.writeBoolean(hidden);
        data.writeInt(filledCount);
        data.writeInt(comboBonus);
        data.writeInt(hintCount);
        data.writeBoolean(leftOpen);
        data.writeBoolean(loadedB);
        data.writeBoolean(gameOver);
        data.writeBoolean(bottomOpen);
        data.writeInt(stepCount);
        data.writeInt(markIndex);
        data.writeInt(chainLength);
        data.writeBoolean(needsRedraw);
        data.writeInt(cursorFrame.length);
        for(int i=0; i<cursorFrame.length;i++) data.writeInt(cursorFrame[i]);
        data.writeInt(drawMode);
        // Each cellMarked row is written with its own length, so rows of different sizes come back
        // intact only when loadState has to allocate them.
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
                // The flag comes before the fields because loadState branches on it, so a null
                // slot costs one boolean in the stream.
                if(cells[i][j]==null) data.writeBoolean(false); else data.writeBoolean(true);
                if(cells[i][j]!=null) {
                    data.writeInt(cells[i][j].type);
                    data.writeInt(cells[i][j].variant);
                    data.writeInt(cells[i][j].state);
                    data.writeInt(cells[i][j].frame);
                    data.writeInt(cells[i][j].offsetX);
                    data.writeInt(cells[i][j].offsetY);
                    data.writeBoolean(cells[i][j].fixed);
                    data.writeBoolean(cells[i][j].flipped);
                    data.writeInt(cells[i][j].segments.length);
                    for(int k=0;k<cells[i][j].segments.length;k++) data.writeInt(cells[i][j].segments[k]);
                    data.writeInt(cells[i][j].segmentFrames.length);
                    for(int k=0;k<cells[i][j].segmentFrames.length;k++) data.writeInt(cells[i][j].segmentFrames[k]);
                    data.writeInt(cells[i][j].segmentStates.length);
                    for(int k=0;k<cells[i][j].segmentStates.length;k++) data.writeInt(cells[i][j].segmentStates[k]);
                    data.writeInt(cells[i][j].layer);
                }
            }
        }
        // The four secondary grids store only type, variant and segments. State, frame, offsets,
        // fixed, flipped, segmentFrames, segmentStates and layer of their cells are not kept
        // across a save.
        data.writeInt(bonusCells.length);
        for(int i=0; i<bonusCells.length;i++) {
            data.writeInt(bonusCells[i].length);
            for(int j=0; j<bonusCells[i].length;j++) {
                if(bonusCells[i][j]==null) data.writeBoolean(false); else data.writeBoolean(true);
                if(bonusCells[i][j]!=null) {
                    data.writeInt(bonusCells[i][j].type);
                    data.writeInt(bonusCells[i][j].variant);
                    data.writeInt(bonusCells[i][j].segments.length);
                    for(int k=0;k<bonusCells[i][j].segments.length;k++) data.writeInt(bonusCells[i][j].segments[k]);
                }
            }
        }
        data.writeInt(gridB.length);
        for(int i=0; i<gridB.length;i++) {
            data.writeInt(gridB[i].length);
            for(int j=0; j<gridB[i].length;j++) {
                if(gridB[i][j]==null) data.writeBoolean(false); else data.writeBoolean(true);
                if(gridB[i][j]!=null) {
                    data.writeInt(gridB[i][j].type);
                    data.writeInt(gridB[i][j].variant);
                    data.writeInt(gridB[i][j].segments.length);
                    for(int k=0;k<gridB[i][j].segments.length;k++) data.writeInt(gridB[i][j].segments[k]);
                }
            }
        }
        data.writeInt(gridC.length);
        for(int i=0; i<gridC.length;i++) {
            data.writeInt(gridC[i].length);
            for(int j=0; j<gridC[i].length;j++) {
                if(gridC[i][j]==null) data.writeBoolean(false); else data.writeBoolean(true);
                if(gridC[i][j]!=null) {
                    data.writeInt(gridC[i][j].type);
                    data.writeInt(gridC[i][j].variant);
                    data.writeInt(gridC[i][j].segments.length);
                    for(int k=0;k<gridC[i][j].segments.length;k++) data.writeInt(gridC[i][j].segments[k]);
                }
            }
        }
        data.writeInt(bottomCells.length);
        for(int i=0; i<bottomCells.length;i++) {
            data.writeInt(bottomCells[i].length);
            for(int j=0; j<bottomCells[i].length;j++) {
                if(bottomCells[i][j]==null) data.writeBoolean(false); else data.writeBoolean(true);
                if(bottomCells[i][j]!=null) {
                    data.writeInt(bottomCells[i][j].type);
                    data.writeInt(bottomCells[i][j].variant);
                    data.writeInt(bottomCells[i][j].segments.length);
                    for(int k=0;k<bottomCells[i][j].segments.length;k++) data.writeInt(bottomCells[i][j].segments[k]);
                }
            }
        }
        // Returns the same SaveData that was passed in.
        return data;
    }


    /**
     * Reads fields in exactly the order saveState writes them, with no tags or version marker, so
     * a field added, removed or moved in one method must change the same way in the other, or
     * every later value lands in the wrong field.
     */
    public SaveData loadState(SaveData data) throws EOFException {
        // Arrays that already exist keep their size; the stored length is only used to allocate missing ones
        int l = data.readInt();
        if(cursorPos==null) cursorPos = new int[l];
        for(int i=0; i<cursorPos.length;i++) cursorPos[i] = data.readInt();
        l = data.readInt();
        if(cursorDelta==null) cursorDelta = new int[l];
        for(int i=0; i<cursorDelta.length;i++) cursorDelta[i] = data.readInt();

        direction = data.readInt();
        animating2 = data.readBoolean();
        dangerFlag = data.readBoolean();
        barMaxFull = data.readInt();
        barMaxPanel = data.readInt();
        barMaxAlt = data.readInt();
        barValueA = data.readInt();
        barValueB = data.readInt();
        barValueC = data.readInt();
        canMove2 = data.readBoolean();
        flashB = data.readBoolean();
        flashC = data.readBoolean();
        blinkPhase = data.readBoolean();
        ready = data.readBoolean();
        anchorX = data.readInt();
        hidden = data.readBoolean();
        filledCount = data.readInt();
        comboBonus = data.readInt();
        hintCount = data.readInt();
        leftOpen = data.readBoolean();
        loadedB = data.readBoolean();
        gameOver = data.readBoolean();
        bottomOpen = data.readBoolean();
        stepCount = data.readInt();
        markIndex = data.readInt();
        chainLength = data.readInt();
        needsRedraw = data.readBoolean();
        l = data.readInt();
        if(cursorFrame==null) cursorFrame = new int[l];
        for(int i=0; i<cursorFrame.length;i++) cursorFrame[i] = data.readInt();
        drawMode = data.readInt();
        l = data.readInt();
        if(cellMarked==null) cellMarked = new boolean[l][];
        for(int i=0; i<cellMarked.length;i++) {
            l = data.readInt();
            if(cellMarked[i]==null) cellMarked[i] = new boolean[l];
            for(int j=0; j<cellMarked[i].length;j++) {
                cellMarked[i][j] = data.readBoolean();
            }
        }
        l = data.readInt();
        if(cells==null) cells = new AnimationState[l][];
        for(int i=0; i<cells.length;i++) {
            l = data.readInt();
            if(cells[i]==null) cells[i] = new AnimationState[l];
            for(int j=0; j<cells[i].length;j++) {
                // A false flag reads nothing more and leaves any cell already in that slot, so
                // loading onto a board that holds cells does not clear slots that were null when
                // saved.
                if(data.readBoolean()) {
                    // A cell created here keeps whatever the AnimationState constructor gives it
                    // for fields that are not in the stream.
                    if (cells[i][j] == null) cells[i][j] = new AnimationState(this);
                    cells[i][j].type = data.readInt();
                    cells[i][j].variant = data.readInt();
                    cells[i][j].state = data.readInt();
                    cells[i][j].frame = data.readInt();
                    cells[i][j].offsetX = data.readInt();
                    cells[i][j].offsetY = data.readInt();
                    cells[i][j].fixed = data.readBoolean();
                    cells[i][j].flipped = data.readBoolean();
                    l = data.readInt();
                    // An existing segments array is reused at its current length, under the same
                    // size rule as the outer arrays.
                    if (cells[i][j].segments == null) cells[i][j].segments = new int[l];
                    for (int k = 0; k < cells[i][j].segments.length; k++) cells[i][j].segments[k] = data.readInt();
                    l = data.readInt();
                    if (cells[i][j].segmentFrames == null) cells[i][j].segmentFrames = new int[l];
                    for (int k = 0; k < cells[i][j].segmentFrames.length; k++) cells[i][j].segmentFrames[k] = data.readInt();
                    l = data.readInt();
                    if (cells[i][j].segmentStates == null) cells[i][j].segmentStates = new int[l];
                    for (int k = 0; k < cells[i][j].segmentStates.length; k++) cells[i][j].segmentStates[k] = data.readInt();
                    cells[i][j].layer = data.readInt();
                }
            }
        }
        l = data.readInt();
        if(bonusCells==null) bonusCells = new AnimationState[l][];
        for(int i=0; i<bonusCells.length;i++) {
            l = data.readInt();
            if(bonusCells[i]==null) bonusCells[i] = new AnimationState[l];
            for(int j=0; j<bonusCells[i].length;j++) {
                if(data.readBoolean()) {
                    if (bonusCells[i][j] == null) bonusCells[i][j] = new AnimationState(this);
                    bonusCells[i][j].type = data.readInt();
                    bonusCells[i][j].variant = data.readInt();
                    l = data.readInt();
                    if (bonusCells[i][j].segments == null) bonusCells[i][j].segments = new int[l];
                    for (int k = 0; k < bonusCells[i][j].segments.length; k++) bonusCells[i][j].segments[k] = data.readInt();
                }
            }
        }
        l = data.readInt();
        if(gridB==null) gridB = new AnimationState[l][];
        for(int i=0; i<gridB.length;i++) {
            l = data.readInt();
            if(gridB[i]==null) gridB[i] = new AnimationState[l];
            for(int j=0; j<gridB[i].length;j++) {
                if(data.readBoolean()) {
                    if (gridB[i][j] == null) gridB[i][j] = new AnimationState(this);
                    gridB[i][j].type = data.readInt();
                    gridB[i][j].variant = data.readInt();
                    l = data.readInt();
                    if (gridB[i][j].segments == null) gridB[i][j].segments = new int[l];
                    for (int k = 0; k < gridB[i][j].segments.length; k++) gridB[i][j].segments[k] = data.readInt();
                }
            }
        }
        l = data.readInt();
        if(gridC==null) gridC = new AnimationState[l][];
        for(int i=0; i<gridC.length;i++) {
            l = data.readInt();
            if(gridC[i]==null) gridC[i] = new AnimationState[l];
            for(int j=0; j<gridC[i].length;j++) {
                if(data.readBoolean()) {
                    if (gridC[i][j] == null) gridC[i][j] = new AnimationState(this);
                    gridC[i][j].type = data.readInt();
                    gridC[i][j].variant = data.readInt();
                    l = data.readInt();
                    if (gridC[i][j].segments == null) gridC[i][j].segments = new int[l];
                    for (int k = 0; k < gridC[i][j].segments.length; k++) gridC[i][j].segments[k] = data.readInt();
                }
            }
        }
        l = data.readInt();
        if(bottomCells==null) bottomCells = new AnimationState[l][];
        for(int i=0; i<bottomCells.length;i++) {
            l = data.readInt();
            if(bottomCells[i]==null) bottomCells[i] = new AnimationState[l];
            for(int j=0; j<bottomCells[i].length;j++) {
                if(data.readBoolean()) {
                    if (bottomCells[i][j] == null) bottomCells[i][j] = new AnimationState(this);
                    bottomCells[i][j].type = data.readInt();
                    bottomCells[i][j].variant = data.readInt();
                    l = data.readInt();
                    if (bottomCells[i][j].segments == null) bottomCells[i][j].segments = new int[l];
                    for (int k = 0; k < bottomCells[i][j].segments.length; k++) bottomCells[i][j].segments[k] = data.readInt();
                }
            }
        }
        return data;
    }


    /**
     * Rebuilds a 9 by 9 board with the cursor at the centre, (4, 4). cursorFrame, cellMarked,
     * cursorPos and cursorDelta are created only when null. Existing cellMarked and cursorFrame
     * arrays therefore keep their previous contents, while cursorPos and cursorDelta are
     * overwritten below.
     */
    public void reset4() {
        // cellRow is replaced on every call, unlike the arrays below it.
        cellRow = new int[4];
        needsRedraw = false;
        if(cursorFrame==null) cursorFrame = new int[3];
        if(cellMarked==null) cellMarked = new boolean[9][9];
        if(cursorPos==null) cursorPos = new int[2];
        cursorPos[0] = 4;
        cursorPos[1] = 4;
        if(cursorDelta==null) cursorDelta = new int[2];
        cursorDelta[1] = 0;
        cursorDelta[0] = 0;
        // release() is called on each old cell's animation before the reference is dropped, so no
        // animation from the previous board is discarded without it.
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
        // The grid is always replaced with a fresh 9 by 9 array, whatever size the old one had or
        // loadState allocated.
        cells = new AnimationState[9][9];
        for(int i=0; i<9; i++) {
            for(int j=0;j<9;j++) {
                cells[i][j] = new AnimationState(this);
            }
        }
        // Only the starting cursor cell is given a type, variant and layer and marked fixed. The
        // other 80 cells stay as the constructor leaves them.
        cells[cursorPos[0]][cursorPos[1]].type = 6;
        cells[cursorPos[0]][cursorPos[1]].variant = 15;
        cells[cursorPos[0]][cursorPos[1]].layer = 14;
        cells[cursorPos[0]][cursorPos[1]].fixed = true;

        // Runs only after all 81 cells have been created.
        initCellTables();

        this.filledCount = 0;
        this.comboBonus = 0;
        this.hintCount = 0;
        this.mouseX = 0;
        this.mouseY = 0;
        this.cursorX2 = 0;
        this.cursorY = 0;
        this.drawMode = -1;

        this.combo = 0;
        this.barValueA = 0;
        this.barValueB = 0;
        this.barValueC = 0;
        this.blinkPhase = false;
        this.ready = false;
        // The bar maxima restart at 3, 2 and 1, while the three bar values restart at 0.
        this.barMaxFull = 3;
        this.barMaxPanel = 2;
        this.barMaxAlt = 1;

        this.dangerFlag = false;
        this.leftOpen = false;
        this.loadedB = false;
        this.gameOver = false;
        this.bottomOpen = false;
        this.stepCount = 0;
        // markIndex and drawMode both reset to -1, and chainLength restarts at 1 rather than 0.
        this.markIndex = -1;

        this.chainLength = 1;
        this.animating = false;

        this.canMove2 = true;
        this.flashB = false;
        this.flashC = false;
        this.blinkPhase = false;
        this.ready = false;

    }

    // Checks the four corner segments (0, 2, 6, 8) of the cell under the cursor
    private boolean[] openSides() {
        // Eight entries are allocated but only indices 0 to 3 are ever set, for segments 0, 2, 6
        // and 8 in that order. The other four always stay false.
        boolean[] openSide = new boolean[8];
        // What counts as open depends on game state and phase. In state 13 phase 5 only 0 counts.
        // In state 13 phase 7 only 12 to 20 counts, and 0 does not. In all other cases, 0 or 12 to
        // 20 counts.
        int state = this.game.getState();
        if (state == 13 && this.phase == 5) {
            // Requires the cell under the cursor to be non-null, with a segments array of at least
            // nine entries, since index 8 is read in every branch that checks anything.
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[0] == 0)) {
                openSide[0] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[2] == 0)) {
                openSide[1] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[6] == 0)) {
                openSide[2] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[8] == 0)) {
                openSide[3] = true;
            }
        } else if (state == 13 && this.phase == 7) {
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[0] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[0] <= 20)) {
                openSide[0] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[2] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[2] <= 20)) {
                openSide[1] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[6] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[6] <= 20)) {
                openSide[2] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[8] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[8] <= 20)) {
                openSide[3] = true;
            }
        } else if (state == 16 && this.phase == 6) {
            // In state 16 phase 6, mode B accepts 0 or 12 to 14 and mode C accepts 0 or 15 to 17.
            // When neither mode holds, all sides stay false.
            if (this.isModeB()) {
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[0] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[0] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[0] <= 14))) {
                    openSide[0] = true;
                }
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[2] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[2] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[2] <= 14))) {
                    openSide[1] = true;
                }
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[6] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[6] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[6] <= 14))) {
                    openSide[2] = true;
                }
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[8] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[8] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[8] <= 14))) {
                    openSide[3] = true;
                }
            } else if (this.isModeC()) {
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[0] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[0] >= 15) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[0] <= 17))) {
                    openSide[0] = true;
                }
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[2] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[2] >= 15) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[2] <= 17))) {
                    openSide[1] = true;
                }
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[6] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[6] >= 15) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[6] <= 17))) {
                    openSide[2] = true;
                }
                if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[8] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[8] >= 15) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[8] <= 17))) {
                    openSide[3] = true;
                }
            }
        } else {
            // Example: segment values 0, 13, 20 and 21 give true, true, true and false here. In
            // state 13 phase 5 only the 0 would give true.
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[0] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[0] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[0] <= 20))) {
                openSide[0] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[2] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[2] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[2] <= 20))) {
                openSide[1] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[6] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[6] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[6] <= 20))) {
                openSide[2] = true;
            }
            if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[8] == 0) || ((this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[8] >= 12) && (this.cells[this.cursorPos[0]][this.cursorPos[1]].segments[8] <= 20))) {
                openSide[3] = true;
            }
        }

        return openSide;
    }
}
