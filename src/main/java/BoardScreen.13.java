/**
 * Saves and restores the board's game state through a ByteStream. writeTo emits scalars, int
 * arrays and five two-dimensional Cell grids in one fixed order with no field tags. readFrom
 * consumes the same sequence in the same order. Every array is encoded as its length followed by
 * its elements, and every Cell slot is preceded by a boolean presence flag. The text fields, the
 * game reference, the static sprite sheets and a few counters are never written, so they keep
 * whatever values they held before a load.
 */
public final class BoardScreen {

    /**
     * Not part of the save stream, so a load neither sets nor replaces this reference.
     */
    private GameScreen game;

    /**
     * Static, so it is shared by every BoardScreen instance and is outside the per-instance save
     * data.
     */
    private static SpriteSheet sprites;

    private static SpriteSheet font;

    /**
     * This and the text fields up to caption are not serialized, so they survive readFrom
     * unchanged.
     */
    private String label;

    private String title;
    private String author;
    private String message;
    private String hint;
    /**
     * Unlike bonusCount, this counter and cursorIndex are not written by writeTo, so a load does
     * not restore them.
     */
    private int bonusCount2;
    private int cursorIndex;

    private String title2;

    private String caption;

    private int scoreA;

    private int scoreB;

    private int scoreC;

    private boolean flagG2;

    private boolean flagH2;
    private boolean flagI;

    private boolean boxed;

    private int activeCount2;

    private int direction;

    private boolean animating;

    private int index;

    private boolean clearedFlag;

    private int lastKey;

    private boolean cellsDirty;

    private int[] chosen;

    /**
     * The only grid whose saved record includes kind, frame, timer, phase, open, marked, items,
     * layers and extra as well as row, col and neighbors.
     */
    private Cell[][] cells;

    /**
     * Jagged array: writeTo records each row's own length, so rows of different sizes round-trip.
     */
    private boolean[][] revealed;

    private int[] cursorPos;

    private int[] cellOffset;

    /**
     * Along with bottomBorder, cellsD and cellsE, this grid persists only row, col and neighbors
     * of each Cell.
     */
    private Cell[][] cellsB;

    private Cell[][] bottomBorder;
    private Cell[][] cellsD;
    private Cell[][] cellsE;
    /**
     * The -1 start value lasts only until readFrom, which overwrites it with the saved int.
     */
    private int lastIndex = -1;
    /**
     * Not included in the save stream.
     */
    private int barMaxWidth;

    private int countAe;

    /**
     * These three defaults (3, 2, 1) apply only to a fresh instance, because readFrom overwrites
     * all three from the stream.
     */
    private int baseCapacity = 3;

    private int capacityB = 2;

    private int capacityC = 1;

    private int bonusCount;

    private int countB;

    private int countC;

    private boolean flagGa;

    private boolean flagHa;

    private boolean flagIa;

    private boolean advanceFlag;

    /**
     * Although it is public, it is still persisted, written right after advanceFlag and read back
     * at the same position.
     */
    public boolean autoPlay;

    private boolean flagO;

    /** 保存当前全部游戏状态。 */
    public final ByteStream writeTo(ByteStream output) {
        // Each int array goes out as its length followed by its elements, so a cursorPos of {4, 7}
        // becomes the ints 2, 4, 7. cursorPos, cellOffset, chosen, revealed and all five grids
        // must be non-null here, or the length access throws NullPointerException.
        output.writeInt(cursorPos.length);
        for (int i = 0; i < cursorPos.length; i++) {
            output.writeInt(cursorPos[i]);
        }
        output.writeInt(cellOffset.length);
        for (int i = 0; i < cellOffset.length; i++) {
            output.writeInt(cellOffset[i]);
        }
        // The scalars carry no tags or names, so their position alone identifies them. Reordering,
        // adding or removing one here needs the identical change in readFrom, and streams written
        // before the change will then decode into the wrong fields.
        output.writeInt(direction);
        output.writeBool(animating);
        output.writeBool(flagO);
        output.writeInt(baseCapacity);
        output.writeInt(capacityB);
        output.writeInt(capacityC);
        output.writeInt(bonusCount);
        output.writeInt(countB);
        output.writeInt(countC);
        output.writeBool(flagGa);
        output.writeBool(flagHa);
        output.writeBool(flagIa);
        output.writeBool(advanceFlag);
        output.writeBool(autoPlay);
        output.writeInt(index);
        output.writeBool(clearedFlag);
        output.writeInt(scoreA);
        output.writeInt(scoreB);
        output.writeInt(scoreC);
        output.writeBool(flagG2);
        output.writeBool(flagH2);
        output.writeBool(flagI);
        output.writeBool(boxed);
        output.writeInt(countAe);
        output.writeInt(lastKey);
        output.writeInt(activeCount2);
        output.writeBool(cellsDirty);
        // chosen uses the same length-then-elements encoding, placed between cellsDirty and
        // lastIndex.
        output.writeInt(chosen.length);
        for (int i = 0; i < chosen.length; i++) {
            output.writeInt(chosen[i]);
        }
        output.writeInt(lastIndex);
        // The outer length is written first, then each row's length and its booleans. For example,
        // {{true}, {false, true}} becomes 2, 1, true, 2, false, true.
        output.writeInt(revealed.length);
        for (int i = 0; i < revealed.length; i++) {
            output.writeInt(revealed[i].length);
            for (int j = 0; j < revealed[i].length; j++) {
                output.writeBool(revealed[i][j]);
            }
        }
        // Each slot writes a presence flag and, if present, the Cell's fields. A 1x2 row holding
        // [null, cell] writes 1, 2, false, true, followed by that cell's record.
        output.writeInt(cells.length);
        for (int i = 0; i < cells.length; i++) {
            output.writeInt(cells[i].length);
            for (int j = 0; j < cells[i].length; j++) {
                // 每格先写一个标记，表示该格是否有数据
                if (cells[i][j] == null) {
                    output.writeBool(false);
                } else {
                    output.writeBool(true);
                }
                // An empty slot costs a single boolean with no fields. A present Cell must have
                // non-null neighbors, items and layers arrays, because their lengths are read
                // below.
                if (cells[i][j] != null) {
                    output.writeInt(cells[i][j].row);
                    output.writeInt(cells[i][j].col);
                    output.writeInt(cells[i][j].kind);
                    output.writeInt(cells[i][j].frame);
                    output.writeInt(cells[i][j].timer);
                    output.writeInt(cells[i][j].phase);
                    output.writeBool(cells[i][j].open);
                    output.writeBool(cells[i][j].marked);
                    // Each of the three variable-length arrays gets its own length prefix, so
                    // neighbors, items and layers may differ in size from cell to cell.
                    output.writeInt(cells[i][j].neighbors.length);
                    for (int k = 0; k < cells[i][j].neighbors.length; k++) {
                        output.writeInt(cells[i][j].neighbors[k]);
                    }
                    output.writeInt(cells[i][j].items.length);
                    for (int k = 0; k < cells[i][j].items.length; k++) {
                        output.writeInt(cells[i][j].items[k]);
                    }
                    output.writeInt(cells[i][j].layers.length);
                    for (int k = 0; k < cells[i][j].layers.length; k++) {
                        output.writeInt(cells[i][j].layers[k]);
                    }
                    // extra closes the full record. readFrom reads it last as well.
                    output.writeInt(cells[i][j].extra);
                }
            }
        }
        // The short record for this grid and the three after it is row, col and neighbors only.
        // Any other field set on these Cells is not preserved.
        output.writeInt(cellsB.length);
        for (int i = 0; i < cellsB.length; i++) {
            output.writeInt(cellsB[i].length);
            for (int j = 0; j < cellsB[i].length; j++) {
                if (cellsB[i][j] == null) {
                    output.writeBool(false);
                } else {
                    output.writeBool(true);
                }
                if (cellsB[i][j] != null) {
                    output.writeInt(cellsB[i][j].row);
                    output.writeInt(cellsB[i][j].col);
                    output.writeInt(cellsB[i][j].neighbors.length);
                    for (int k = 0; k < cellsB[i][j].neighbors.length; k++) {
                        output.writeInt(cellsB[i][j].neighbors[k]);
                    }
                }
            }
        }
        // Same short record as cellsB.
        output.writeInt(bottomBorder.length);
        for (int i = 0; i < bottomBorder.length; i++) {
            output.writeInt(bottomBorder[i].length);
            for (int j = 0; j < bottomBorder[i].length; j++) {
                if (bottomBorder[i][j] == null) {
                    output.writeBool(false);
                } else {
                    output.writeBool(true);
                }
                if (bottomBorder[i][j] != null) {
                    output.writeInt(bottomBorder[i][j].row);
                    output.writeInt(bottomBorder[i][j].col);
                    output.writeInt(bottomBorder[i][j].neighbors.length);
                    for (int k = 0; k < bottomBorder[i][j].neighbors.length; k++) {
                        output.writeInt(bottomBorder[i][j].neighbors[k]);
                    }
                }
            }
        }
        // Same short record as cellsB.
        output.writeInt(cellsD.length);
        for (int i = 0; i < cellsD.length; i++) {
            output.writeInt(cellsD[i].length);
            for (int j = 0; j < cellsD[i].length; j++) {
                if (cellsD[i][j] == null) {
                    output.writeBool(false);
                } else {
                    output.writeBool(true);
                }
                if (cellsD[i][j] != null) {
                    output.writeInt(cellsD[i][j].row);
                    output.writeInt(cellsD[i][j].col);
                    output.writeInt(cellsD[i][j].neighbors.length);
                    for (int k = 0; k < cellsD[i][j].neighbors.length; k++) {
                        output.writeInt(cellsD[i][j].neighbors[k]);
                    }
                }
            }
        }
        // Last block of the stream. readFrom stops after reading it.
        output.writeInt(cellsE.length);
        for (int i = 0; i < cellsE.length; i++) {
            output.writeInt(cellsE[i].length);
            for (int j = 0; j < cellsE[i].length; j++) {
                if (cellsE[i][j] == null) {
                    output.writeBool(false);
                } else {
                    output.writeBool(true);
                }
                if (cellsE[i][j] != null) {
                    output.writeInt(cellsE[i][j].row);
                    output.writeInt(cellsE[i][j].col);
                    output.writeInt(cellsE[i][j].neighbors.length);
                    for (int k = 0; k < cellsE[i][j].neighbors.length; k++) {
                        output.writeInt(cellsE[i][j].neighbors[k]);
                    }
                }
            }
        }
        // Returns the stream it was given, so the caller can keep writing after this state.
        return output;
    }

    /** 恢复读档时保存的全部游戏状态。数组仅在尚未分配时按读到的长度新建。 */
    public final ByteStream readFrom(ByteStream input) {
        // The saved length is always consumed, even when the array already exists, so the read
        // position stays aligned. The loop below uses the existing array's length, though, so an
        // array that is already allocated must match the saved length.
        int cursorPosLength = input.readInt();
        if (this.cursorPos == null) {
            this.cursorPos = new int[cursorPosLength];
        }
        // When cursorPos was null, this fills the array just sized from the stream. Otherwise it
        // overwrites the existing elements in place.
        for (int i = 0; i < this.cursorPos.length; i++) {
            this.cursorPos[i] = input.readInt();
        }
        int cellOffsetLength = input.readInt();
        if (this.cellOffset == null) {
            this.cellOffset = new int[cellOffsetLength];
        }
        for (int i = 0; i < this.cellOffset.length; i++) {
            this.cellOffset[i] = input.readInt();
        }
        // Reads back in exactly the order writeTo wrote: direction, animating, flagO, then the
        // capacities and counters. This sequence must stay in lockstep with writeTo.
        this.direction = input.readInt();
        this.animating = input.readBool();
        this.flagO = input.readBool();
        this.baseCapacity = input.readInt();
        this.capacityB = input.readInt();
        this.capacityC = input.readInt();
        this.bonusCount = input.readInt();
        this.countB = input.readInt();
        this.countC = input.readInt();
        this.flagGa = input.readBool();
        this.flagHa = input.readBool();
        this.flagIa = input.readBool();
        this.advanceFlag = input.readBool();
        this.autoPlay = input.readBool();
        this.index = input.readInt();
        this.clearedFlag = input.readBool();
        this.scoreA = input.readInt();
        this.scoreB = input.readInt();
        this.scoreC = input.readInt();
        this.flagG2 = input.readBool();
        this.flagH2 = input.readBool();
        this.flagI = input.readBool();
        this.boxed = input.readBool();
        this.countAe = input.readInt();
        this.lastKey = input.readInt();
        this.activeCount2 = input.readInt();
        this.cellsDirty = input.readBool();
        // chosen follows the same allocate-only-if-null rule as cursorPos.
        int chosenLength = input.readInt();
        if (this.chosen == null) {
            this.chosen = new int[chosenLength];
        }
        for (int i = 0; i < this.chosen.length; i++) {
            this.chosen[i] = input.readInt();
        }
        // lastIndex sits between chosen and revealed in the stream, matching writeTo.
        this.lastIndex = input.readInt();
        // Both the outer array and each row are created only when null. Existing rows are refilled
        // using their current lengths.
        int revealedLength = input.readInt();
        if (this.revealed == null) {
            this.revealed = new boolean[revealedLength][];
        }
        for (int i = 0; i < this.revealed.length; i++) {
            int rowLength = input.readInt();
            if (this.revealed[i] == null) {
                this.revealed[i] = new boolean[rowLength];
            }
            for (int j = 0; j < this.revealed[i].length; j++) {
                this.revealed[i][j] = input.readBool();
            }
        }
        // The outer cells array and each row are allocated only when absent, using the lengths
        // just read.
        int cellsLength = input.readInt();
        if (this.cells == null) {
            this.cells = new Cell[cellsLength][];
        }
        for (int i = 0; i < this.cells.length; i++) {
            int rowLength = input.readInt();
            if (this.cells[i] == null) {
                this.cells[i] = new Cell[rowLength];
            }
            for (int j = 0; j < this.cells[i].length; j++) {
                // When the flag is true, the existing Cell is reused or a new Cell(this) is
                // created before its fields are read. When the flag is false, nothing is read and
                // the slot keeps whatever it already held.
                if (input.readBool()) {
                    if (this.cells[i][j] == null) {
                        this.cells[i][j] = new Cell(this);
                    }
                    this.cells[i][j].row = input.readInt();
                    this.cells[i][j].col = input.readInt();
                    this.cells[i][j].kind = input.readInt();
                    this.cells[i][j].frame = input.readInt();
                    this.cells[i][j].timer = input.readInt();
                    this.cells[i][j].phase = input.readInt();
                    this.cells[i][j].open = input.readBool();
                    this.cells[i][j].marked = input.readBool();
                    // The length is read even when neighbors already exists, keeping the stream
                    // position correct for items and layers that follow.
                    int neighborsLength = input.readInt();
                    if (this.cells[i][j].neighbors == null) {
                        this.cells[i][j].neighbors = new int[neighborsLength];
                    }
                    for (int k = 0; k < this.cells[i][j].neighbors.length; k++) {
                        this.cells[i][j].neighbors[k] = input.readInt();
                    }
                    // items, and layers after it, follow the same
                    // read-length-then-allocate-if-null pattern as neighbors.
                    int itemsLength = input.readInt();
                    if (this.cells[i][j].items == null) {
                        this.cells[i][j].items = new int[itemsLength];
                    }
                    for (int k = 0; k < this.cells[i][j].items.length; k++) {
                        this.cells[i][j].items[k] = input.readInt();
                    }
                    int layersLength = input.readInt();
                    if (this.cells[i][j].layers == null) {
                        this.cells[i][j].layers = new int[layersLength];
                    }
                    for (int k = 0; k < this.cells[i][j].layers.length; k++) {
                        this.cells[i][j].layers[k] = input.readInt();
                    }
                    // extra is the final field of the full Cell record, matching the end of
                    // writeTo's record.
                    this.cells[i][j].extra = input.readInt();
                }
            }
        }
        // The four remaining grids read the short record of row, col and neighbors. Other fields
        // of a reused Cell keep their prior values, and a newly created Cell keeps whatever its
        // constructor set.
        int cellsBLength = input.readInt();
        if (this.cellsB == null) {
            this.cellsB = new Cell[cellsBLength][];
        }
        for (int i = 0; i < this.cellsB.length; i++) {
            int rowLength = input.readInt();
            if (this.cellsB[i] == null) {
                this.cellsB[i] = new Cell[rowLength];
            }
            for (int j = 0; j < this.cellsB[i].length; j++) {
                if (input.readBool()) {
                    if (this.cellsB[i][j] == null) {
                        this.cellsB[i][j] = new Cell(this);
                    }
                    this.cellsB[i][j].row = input.readInt();
                    this.cellsB[i][j].col = input.readInt();
                    int neighborsLength = input.readInt();
                    if (this.cellsB[i][j].neighbors == null) {
                        this.cellsB[i][j].neighbors = new int[neighborsLength];
                    }
                    for (int k = 0; k < this.cellsB[i][j].neighbors.length; k++) {
                        this.cellsB[i][j].neighbors[k] = input.readInt();
                    }
                }
            }
        }
        // Same short record and allocation rules as cellsB.
        int bottomBorderLength = input.readInt();
        if (this.bottomBorder == null) {
            this.bottomBorder = new Cell[bottomBorderLength][];
        }
        for (int i = 0; i < this.bottomBorder.length; i++) {
            int rowLength = input.readInt();
            if (this.bottomBorder[i] == null) {
                this.bottomBorder[i] = new Cell[rowLength];
            }
            for (int j = 0; j < this.bottomBorder[i].length; j++) {
                if (input.readBool()) {
                    if (this.bottomBorder[i][j] == null) {
                        this.bottomBorder[i][j] = new Cell(this);
                    }
                    this.bottomBorder[i][j].row = input.readInt();
                    this.bottomBorder[i][j].col = input.readInt();
                    int neighborsLength = input.readInt();
                    if (this.bottomBorder[i][j].neighbors == null) {
                        this.bottomBorder[i][j].neighbors = new int[neighborsLength];
                    }
                    for (int k = 0; k < this.bottomBorder[i][j].neighbors.length; k++) {
                        this.bottomBorder[i][j].neighbors[k] = input.readInt();
                    }
                }
            }
        }
        // Same short record and allocation rules as cellsB.
        int cellsDLength = input.readInt();
        if (this.cellsD == null) {
            this.cellsD = new Cell[cellsDLength][];
        }
        for (int i = 0; i < this.cellsD.length; i++) {
            int rowLength = input.readInt();
            if (this.cellsD[i] == null) {
                this.cellsD[i] = new Cell[rowLength];
            }
            for (int j = 0; j < this.cellsD[i].length; j++) {
                if (input.readBool()) {
                    if (this.cellsD[i][j] == null) {
                        this.cellsD[i][j] = new Cell(this);
                    }
                    this.cellsD[i][j].row = input.readInt();
                    this.cellsD[i][j].col = input.readInt();
                    int neighborsLength = input.readInt();
                    if (this.cellsD[i][j].neighbors == null) {
                        this.cellsD[i][j].neighbors = new int[neighborsLength];
                    }
                    for (int k = 0; k < this.cellsD[i][j].neighbors.length; k++) {
                        this.cellsD[i][j].neighbors[k] = input.readInt();
                    }
                }
            }
        }
        // Last grid in the stream. Its layout mirrors cellsB.
        int cellsELength = input.readInt();
        if (this.cellsE == null) {
            this.cellsE = new Cell[cellsELength][];
        }
        for (int i = 0; i < this.cellsE.length; i++) {
            int rowLength = input.readInt();
            if (this.cellsE[i] == null) {
                this.cellsE[i] = new Cell[rowLength];
            }
            for (int j = 0; j < this.cellsE[i].length; j++) {
                if (input.readBool()) {
                    if (this.cellsE[i][j] == null) {
                        this.cellsE[i][j] = new Cell(this);
                    }
                    this.cellsE[i][j].row = input.readInt();
                    this.cellsE[i][j].col = input.readInt();
                    int neighborsLength = input.readInt();
                    if (this.cellsE[i][j].neighbors == null) {
                        this.cellsE[i][j].neighbors = new int[neighborsLength];
                    }
                    for (int k = 0; k < this.cellsE[i][j].neighbors.length; k++) {
                        this.cellsE[i][j].neighbors[k] = input.readInt();
                    }
                }
            }
        }
        // Returns the same stream, positioned just after this object's state, so the caller can go
        // on reading.
        return input;
    }
}
