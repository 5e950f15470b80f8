public final class BoardScreen {

    private GameScreen game;

    private static SpriteSheet sprites;

    private static SpriteSheet font;

    private String label;

    private String title;
    private String author;
    private String message;
    private String hint;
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

    private Cell[][] cells;

    private boolean[][] revealed;

    private int[] cursorPos;

    private int[] cellOffset;

    private Cell[][] cellsB;

    private Cell[][] bottomBorder;
    private Cell[][] cellsD;
    private Cell[][] cellsE;
    private int lastIndex = -1;
    private int barMaxWidth;

    private int countAe;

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

    public boolean autoPlay;

    private boolean flagO;

    /** 保存当前全部游戏状态。 */
    public final ByteStream writeTo(ByteStream output) {
        output.writeInt(cursorPos.length);
        for (int i = 0; i < cursorPos.length; i++) {
            output.writeInt(cursorPos[i]);
        }
        output.writeInt(cellOffset.length);
        for (int i = 0; i < cellOffset.length; i++) {
            output.writeInt(cellOffset[i]);
        }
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
        output.writeInt(chosen.length);
        for (int i = 0; i < chosen.length; i++) {
            output.writeInt(chosen[i]);
        }
        output.writeInt(lastIndex);
        output.writeInt(revealed.length);
        for (int i = 0; i < revealed.length; i++) {
            output.writeInt(revealed[i].length);
            for (int i2 = 0; i2 < revealed[i].length; i2++) {
                output.writeBool(revealed[i][i2]);
            }
        }
        output.writeInt(cells.length);
        for (int i = 0; i < cells.length; i++) {
            output.writeInt(cells[i].length);
            for (int i2 = 0; i2 < cells[i].length; i2++) {
                // 每格先写一个标记，表示该格是否有数据
                if (cells[i][i2] == null) {
                    output.writeBool(false);
                } else {
                    output.writeBool(true);
                }
                if (cells[i][i2] != null) {
                    output.writeInt(cells[i][i2].row);
                    output.writeInt(cells[i][i2].col);
                    output.writeInt(cells[i][i2].kind);
                    output.writeInt(cells[i][i2].frame);
                    output.writeInt(cells[i][i2].timer);
                    output.writeInt(cells[i][i2].phase);
                    output.writeBool(cells[i][i2].open);
                    output.writeBool(cells[i][i2].marked);
                    output.writeInt(cells[i][i2].neighbors.length);
                    for (int i3 = 0; i3 < cells[i][i2].neighbors.length; i3++) {
                        output.writeInt(cells[i][i2].neighbors[i3]);
                    }
                    output.writeInt(cells[i][i2].items.length);
                    for (int i3 = 0; i3 < cells[i][i2].items.length; i3++) {
                        output.writeInt(cells[i][i2].items[i3]);
                    }
                    output.writeInt(cells[i][i2].layers.length);
                    for (int i3 = 0; i3 < cells[i][i2].layers.length; i3++) {
                        output.writeInt(cells[i][i2].layers[i3]);
                    }
                    output.writeInt(cells[i][i2].extra);
                }
            }
        }
        output.writeInt(cellsB.length);
        for (int i = 0; i < cellsB.length; i++) {
            output.writeInt(cellsB[i].length);
            for (int i2 = 0; i2 < cellsB[i].length; i2++) {
                if (cellsB[i][i2] == null) {
                    output.writeBool(false);
                } else {
                    output.writeBool(true);
                }
                if (cellsB[i][i2] != null) {
                    output.writeInt(cellsB[i][i2].row);
                    output.writeInt(cellsB[i][i2].col);
                    output.writeInt(cellsB[i][i2].neighbors.length);
                    for (int i3 = 0; i3 < cellsB[i][i2].neighbors.length; i3++) {
                        output.writeInt(cellsB[i][i2].neighbors[i3]);
                    }
                }
            }
        }
        output.writeInt(bottomBorder.length);
        for (int i = 0; i < bottomBorder.length; i++) {
            output.writeInt(bottomBorder[i].length);
            for (int i2 = 0; i2 < bottomBorder[i].length; i2++) {
                if (bottomBorder[i][i2] == null) {
                    output.writeBool(false);
                } else {
                    output.writeBool(true);
                }
                if (bottomBorder[i][i2] != null) {
                    output.writeInt(bottomBorder[i][i2].row);
                    output.writeInt(bottomBorder[i][i2].col);
                    output.writeInt(bottomBorder[i][i2].neighbors.length);
                    for (int i3 = 0; i3 < bottomBorder[i][i2].neighbors.length; i3++) {
                        output.writeInt(bottomBorder[i][i2].neighbors[i3]);
                    }
                }
            }
        }
        output.writeInt(cellsD.length);
        for (int i = 0; i < cellsD.length; i++) {
            output.writeInt(cellsD[i].length);
            for (int i2 = 0; i2 < cellsD[i].length; i2++) {
                if (cellsD[i][i2] == null) {
                    output.writeBool(false);
                } else {
                    output.writeBool(true);
                }
                if (cellsD[i][i2] != null) {
                    output.writeInt(cellsD[i][i2].row);
                    output.writeInt(cellsD[i][i2].col);
                    output.writeInt(cellsD[i][i2].neighbors.length);
                    for (int i3 = 0; i3 < cellsD[i][i2].neighbors.length; i3++) {
                        output.writeInt(cellsD[i][i2].neighbors[i3]);
                    }
                }
            }
        }
        output.writeInt(cellsE.length);
        for (int i = 0; i < cellsE.length; i++) {
            output.writeInt(cellsE[i].length);
            for (int i2 = 0; i2 < cellsE[i].length; i2++) {
                if (cellsE[i][i2] == null) {
                    output.writeBool(false);
                } else {
                    output.writeBool(true);
                }
                if (cellsE[i][i2] != null) {
                    output.writeInt(cellsE[i][i2].row);
                    output.writeInt(cellsE[i][i2].col);
                    output.writeInt(cellsE[i][i2].neighbors.length);
                    for (int i3 = 0; i3 < cellsE[i][i2].neighbors.length; i3++) {
                        output.writeInt(cellsE[i][i2].neighbors[i3]);
                    }
                }
            }
        }
        return output;
    }

    /** 恢复读档时保存的全部游戏状态。数组仅在尚未分配时按读到的长度新建。 */
    public final ByteStream readFrom(ByteStream input) {
        int i = 0;
        int arrayLength = input.readInt();
        if (this.cursorPos == null) {
            this.cursorPos = new int[arrayLength];
        }
        for (int i2 = 0; i2 < this.cursorPos.length; i2++) {
            this.cursorPos[i2] = input.readInt();
        }
        int arrayLength2 = input.readInt();
        if (this.cellOffset == null) {
            this.cellOffset = new int[arrayLength2];
        }
        for (int i3 = 0; i3 < this.cellOffset.length; i3++) {
            this.cellOffset[i3] = input.readInt();
        }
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
        int arrayLength3 = input.readInt();
        if (this.chosen == null) {
            this.chosen = new int[arrayLength3];
        }
        for (int i4 = 0; i4 < this.chosen.length; i4++) {
            this.chosen[i4] = input.readInt();
        }
        this.lastIndex = input.readInt();
        int arrayLength4 = input.readInt();
        if (this.revealed == null) {
            this.revealed = new boolean[arrayLength4][];
        }
        for (int i5 = 0; i5 < this.revealed.length; i5++) {
            int arrayLength5 = input.readInt();
            if (this.revealed[i5] == null) {
                this.revealed[i5] = new boolean[arrayLength5];
            }
            for (int i6 = 0; i6 < this.revealed[i5].length; i6++) {
                this.revealed[i5][i6] = input.readBool();
            }
        }
        int arrayLength6 = input.readInt();
        if (this.cells == null) {
            this.cells = new Cell[arrayLength6][];
        }
        for (int i7 = 0; i7 < this.cells.length; i7++) {
            int arrayLength7 = input.readInt();
            if (this.cells[i7] == null) {
                this.cells[i7] = new Cell[arrayLength7];
            }
            for (int i8 = 0; i8 < this.cells[i7].length; i8++) {
                if (input.readBool()) {
                    if (this.cells[i7][i8] == null) {
                        this.cells[i7][i8] = new Cell(this);
                    }
                    this.cells[i7][i8].row = input.readInt();
                    this.cells[i7][i8].col = input.readInt();
                    this.cells[i7][i8].kind = input.readInt();
                    this.cells[i7][i8].frame = input.readInt();
                    this.cells[i7][i8].timer = input.readInt();
                    this.cells[i7][i8].phase = input.readInt();
                    this.cells[i7][i8].open = input.readBool();
                    this.cells[i7][i8].marked = input.readBool();
                    int arrayLength8 = input.readInt();
                    if (this.cells[i7][i8].neighbors == null) {
                        this.cells[i7][i8].neighbors = new int[arrayLength8];
                    }
                    for (int i9 = 0; i9 < this.cells[i7][i8].neighbors.length; i9++) {
                        this.cells[i7][i8].neighbors[i9] = input.readInt();
                    }
                    int arrayLength9 = input.readInt();
                    if (this.cells[i7][i8].items == null) {
                        this.cells[i7][i8].items = new int[arrayLength9];
                    }
                    for (int i10 = 0; i10 < this.cells[i7][i8].items.length; i10++) {
                        this.cells[i7][i8].items[i10] = input.readInt();
                    }
                    int arrayLength10 = input.readInt();
                    if (this.cells[i7][i8].layers == null) {
                        this.cells[i7][i8].layers = new int[arrayLength10];
                    }
                    for (int i11 = 0; i11 < this.cells[i7][i8].layers.length; i11++) {
                        this.cells[i7][i8].layers[i11] = input.readInt();
                    }
                    this.cells[i7][i8].extra = input.readInt();
                }
            }
        }
        int arrayLength11 = input.readInt();
        if (this.cellsB == null) {
            this.cellsB = new Cell[arrayLength11][];
        }
        for (int i12 = 0; i12 < this.cellsB.length; i12++) {
            int arrayLength12 = input.readInt();
            if (this.cellsB[i12] == null) {
                this.cellsB[i12] = new Cell[arrayLength12];
            }
            for (int i13 = 0; i13 < this.cellsB[i12].length; i13++) {
                if (input.readBool()) {
                    if (this.cellsB[i12][i13] == null) {
                        this.cellsB[i12][i13] = new Cell(this);
                    }
                    this.cellsB[i12][i13].row = input.readInt();
                    this.cellsB[i12][i13].col = input.readInt();
                    int arrayLength13 = input.readInt();
                    if (this.cellsB[i12][i13].neighbors == null) {
                        this.cellsB[i12][i13].neighbors = new int[arrayLength13];
                    }
                    for (int i14 = 0; i14 < this.cellsB[i12][i13].neighbors.length; i14++) {
                        this.cellsB[i12][i13].neighbors[i14] = input.readInt();
                    }
                }
            }
        }
        int arrayLength14 = input.readInt();
        if (this.bottomBorder == null) {
            this.bottomBorder = new Cell[arrayLength14][];
        }
        for (int i15 = 0; i15 < this.bottomBorder.length; i15++) {
            int arrayLength15 = input.readInt();
            if (this.bottomBorder[i15] == null) {
                this.bottomBorder[i15] = new Cell[arrayLength15];
            }
            for (int i16 = 0; i16 < this.bottomBorder[i15].length; i16++) {
                if (input.readBool()) {
                    if (this.bottomBorder[i15][i16] == null) {
                        this.bottomBorder[i15][i16] = new Cell(this);
                    }
                    this.bottomBorder[i15][i16].row = input.readInt();
                    this.bottomBorder[i15][i16].col = input.readInt();
                    int arrayLength16 = input.readInt();
                    if (this.bottomBorder[i15][i16].neighbors == null) {
                        this.bottomBorder[i15][i16].neighbors = new int[arrayLength16];
                    }
                    for (int i17 = 0; i17 < this.bottomBorder[i15][i16].neighbors.length; i17++) {
                        this.bottomBorder[i15][i16].neighbors[i17] = input.readInt();
                    }
                }
            }
        }
        int arrayLength17 = input.readInt();
        if (this.cellsD == null) {
            this.cellsD = new Cell[arrayLength17][];
        }
        for (int i18 = 0; i18 < this.cellsD.length; i18++) {
            int arrayLength18 = input.readInt();
            if (this.cellsD[i18] == null) {
                this.cellsD[i18] = new Cell[arrayLength18];
            }
            for (int i19 = 0; i19 < this.cellsD[i18].length; i19++) {
                if (input.readBool()) {
                    if (this.cellsD[i18][i19] == null) {
                        this.cellsD[i18][i19] = new Cell(this);
                    }
                    this.cellsD[i18][i19].row = input.readInt();
                    this.cellsD[i18][i19].col = input.readInt();
                    int arrayLength19 = input.readInt();
                    if (this.cellsD[i18][i19].neighbors == null) {
                        this.cellsD[i18][i19].neighbors = new int[arrayLength19];
                    }
                    for (int i20 = 0; i20 < this.cellsD[i18][i19].neighbors.length; i20++) {
                        this.cellsD[i18][i19].neighbors[i20] = input.readInt();
                    }
                }
            }
        }
        int arrayLength20 = input.readInt();
        if (this.cellsE == null) {
            this.cellsE = new Cell[arrayLength20][];
        }
        for (int i21 = 0; i21 < this.cellsE.length; i21++) {
            int arrayLength21 = input.readInt();
            if (this.cellsE[i21] == null) {
                this.cellsE[i21] = new Cell[arrayLength21];
            }
            for (int i22 = 0; i22 < this.cellsE[i21].length; i22++) {
                if (input.readBool()) {
                    if (this.cellsE[i21][i22] == null) {
                        this.cellsE[i21][i22] = new Cell(this);
                    }
                    this.cellsE[i21][i22].row = input.readInt();
                    this.cellsE[i21][i22].col = input.readInt();
                    int arrayLength22 = input.readInt();
                    if (this.cellsE[i21][i22].neighbors == null) {
                        this.cellsE[i21][i22].neighbors = new int[arrayLength22];
                    }
                    for (int i23 = 0; i23 < this.cellsE[i21][i22].neighbors.length; i23++) {
                        this.cellsE[i21][i22].neighbors[i23] = input.readInt();
                    }
                }
            }
        }
        return input;
    }
}
