/**
 * BoardScreen keeps the state of one board: a 9x9 grid of cells, four border grids, a cursor, and
 * the scores, counters and flags for a round. reset() releases the old grid's sprites and builds
 * every grid again. It marks the cell under the cursor and gives each border cell random values in
 * its four corner slots (0, 2, 6 and 8). Last, it zeroes the counters and restores the default
 * capacities. findPlayableSlots() reads the corner slots of the cell under the cursor and decides,
 * from the GameScreen state and the current phase, which of them count as playable. reset() must
 * run before findPlayableSlots(), because only reset() creates cells and cursorPos, and game must
 * also be assigned.
 */
public final class BoardScreen {
    /**
     * Source of getState(), which findPlayableSlots combines with phase to choose its test.
     */
    private GameScreen game;
    private static SpriteSheet sprites;
    private static SpriteSheet font;
    private String label;
    private String author;
    private int moveCount;
    private String caption;
    private boolean ready;
    private int scoreA;
    private int scoreB;
    private int scoreC;
    private int lineBonusTarget;
    private int pointY;
    private int linesPending;
    private int levelPending;
    private boolean flagG2;
    private boolean flagH2;
    private boolean flagI;
    private boolean boxed;
    private int activeCount2;
    private Sprite cursorSprite;
    private int lastKey;
    private boolean cellsDirty;
    /**
     * Three entries, created once by the first reset() and reused after that.
     */
    private int[] chosen;
    private static final int[] gridIdsAA;
    /**
     * Scratch buffer for one cell's four corner values; reset() refills it for each border cell
     * before copying it out.
     */
    private int[] slotValues;
    /**
     * The 9x9 playing grid, indexed [row][column]; findPlayableSlots reads only the cell at
     * cursorPos.
     */
    private Cell[][] cells;
    /**
     * Created as 9x9 on the first reset(); a later reset() keeps the existing array and its
     * contents.
     */
    private boolean[][] revealed;
    /**
     * Row and column into cells; reset() moves it to (4, 4).
     */
    private int[] cursorPos;
    /**
     * Two offsets that reset() sets to zero on every call.
     */
    private int[] cellOffset;
    /**
     * 15-by-3 border grid; reset() rebuilds it on each call using the random corner scheme.
     */
    private Cell[][] cellsB;
    /**
     * 15-by-3 grid built like cellsB, except that its value marks go in column 0 instead of column
     * 2.
     */
    private Cell[][] bottomBorder;
    /**
     * 3-by-9 grid; reset() marks its row 2 in the same way.
     */
    private Cell[][] cellsD;
    /**
     * 3-by-9 grid; reset() marks its row 0 in the same way.
     */
    private Cell[][] cellsE;
    /**
     * reset() sets this back to -1, the same as its initializer.
     */
    private int lastIndex = -1;
    private int barMaxWidth;
    private int countAe;
    private int phase;
    private int layoutMode;
    /**
     * The three capacities start at 3, 2 and 1, and reset() restores these values.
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
    public boolean autoPlay;
    private boolean flagO;




    // Rebuilds the 9x9 board and the border cells around it, then resets the round state.
    public final void reset() {
        // A new four-entry buffer on each call, so nothing carries over from the last board's
        // draws.
        this.slotValues = new int[4];
        this.cellsDirty = false;
        // chosen, revealed, cursorPos and cellOffset are allocated only when null, so the same
        // arrays survive across resets.
        if (this.chosen == null) {
            this.chosen = new int[3];
        }
        if (this.revealed == null) {
            this.revealed = new boolean[9][9];
        }
        if (this.cursorPos == null) {
            this.cursorPos = new int[2];
        }
        // (4, 4) is the middle of the 9x9 grid.
        this.cursorPos[0] = 4;
        this.cursorPos[1] = 4;
        if (this.cellOffset == null) {
            this.cellOffset = new int[2];
        }
        this.cellOffset[1] = 0;
        this.cellOffset[0] = 0;
        // Each old cell's sprite has release() called and the field set to null, then the rows are
        // dropped, before the grid is replaced.
        if (this.cells != null) {
            for (int r = 0; r < this.cells.length; r++) {

                for (int c = 0; c < this.cells[r].length; c++) {
                    if (this.cells[r][c] != null) {
                        if (this.cells[r][c].sprite != null) {
                            this.cells[r][c].sprite.release();
                            this.cells[r][c].sprite = null;
                        }

                        this.cells[r][c] = null;
                    }
                }

                this.cells[r] = null;
            }
            this.cells = null;
        }
        // All 81 cells are constructed fresh, and each gets a reference back to this screen.
        this.cells = new Cell[9][9];
        for (int r = 0; r < 9; ++r) {
            for (int c = 0; c < 9; ++c) {
                this.cells[r][c] = new Cell(this);
            }
        }

        // Only the cursor cell gets kind 6, value 15, tag 14 and the active flag; the other 80
        // cells keep whatever the Cell constructor gives them.
        this.cells[this.cursorPos[0]][this.cursorPos[1]].kind = 6;
        this.cells[this.cursorPos[0]][this.cursorPos[1]].value = 15;
        this.cells[this.cursorPos[0]][this.cursorPos[1]].tag = 14;
        this.cells[this.cursorPos[0]][this.cursorPos[1]].active = true;
        // The four border grids are reallocated on each call and never reused.
        this.cellsB = new Cell[15][3];
        this.bottomBorder = new Cell[15][3];
        this.cellsD = new Cell[3][9];
        this.cellsE = new Cell[3][9];
        for (int r = 0; r < 15; ++r) {
            for (int c = 0; c < 3; ++c) {
                this.cellsB[r][c] = new Cell(this);
                this.cellsB[r][c].kind = 0;
                this.cellsB[r][c].layer = 3;
                // In column 2, rows 3 to 11 (nine rows, the board's height) get value 13, except
                // row 7, which gets 14; every other cellsB cell gets 14.
                if (c == 2) {
                    if (r > 2 && r < 12) {
                        if (r == 7) {
                            this.cellsB[r][c].value = 14;
                        } else {
                            this.cellsB[r][c].value = 13;
                        }
                    } else {
                        this.cellsB[r][c].value = 14;
                    }
                } else {
                    this.cellsB[r][c].value = 14;
                }

                this.cellsB[r][c].active = true;

                // All nine slots start at -1; only the corners 0, 2, 6 and 8 are overwritten
                // below, so slots 1, 3, 4, 5 and 7 stay -1.
                for (int slot = 0; slot < 9; ++slot) {
                    this.cellsB[r][c].slots[slot] = -1;
                }

                // Every cell except column 2, row 7 gets two corners from the 21-based draw and
                // two from the 4-based draw; that one cell gets all four from the 21-based draw.
                if (c != 2 || r != 7) {
                    this.slotValues[0] = 0;
                    this.slotValues[1] = 0;
                    this.slotValues[2] = 0;
                    this.slotValues[3] = 0;
                    // Trace: if firstSlot is 2, secondSlot 0 and thirdSlot 3, then entries 2 and 0
                    // get 21 plus randomRange(0, 1), entry 3 gets 4 plus randomRange(0, 7), and
                    // entry 1, still 0, is filled by the loop below.
                    int firstSlot = RandomUtil.randomRange(0, 3);
                    this.slotValues[firstSlot] = 21 + RandomUtil.randomRange(0, 1);

                    int secondSlot;
                    // The empty body is intended: the header draws again until the index differs
                    // from firstSlot, so two different corners get the 21-based value.
                    for (secondSlot = RandomUtil.randomRange(0, 3); secondSlot == firstSlot; secondSlot = RandomUtil.randomRange(0, 3)) {
                    }

                    this.slotValues[secondSlot] = 21 + RandomUtil.randomRange(0, 1);

                    int thirdSlot;
                    // Draws again until this index differs from both earlier picks, which leaves
                    // one entry still at 0.
                    for (thirdSlot = RandomUtil.randomRange(0, 3); thirdSlot == firstSlot || thirdSlot == secondSlot; thirdSlot = RandomUtil.randomRange(0, 3)) {
                    }

                    this.slotValues[thirdSlot] = 4 + RandomUtil.randomRange(0, 7);

                    // Fills each entry still at 0. This relies on the 4-based draw starting at 4,
                    // so a filled entry never reads as empty.
                    for (int i = 0; i < this.slotValues.length; ++i) {
                        if (this.slotValues[i] == 0) {
                            this.slotValues[i] = 4 + RandomUtil.randomRange(0, 7);
                        }
                    }

                    // Buffer entries 0 to 3 map in order to slot indices 0, 2, 6 and 8.
                    this.cellsB[r][c].slots[0] = this.slotValues[0];
                    this.cellsB[r][c].slots[2] = this.slotValues[1];
                    this.cellsB[r][c].slots[6] = this.slotValues[2];
                    this.cellsB[r][c].slots[8] = this.slotValues[3];
                } else {
                    this.cellsB[r][c].slots[0] = 21 + RandomUtil.randomRange(0, 1);
                    this.cellsB[r][c].slots[2] = 21 + RandomUtil.randomRange(0, 1);
                    this.cellsB[r][c].slots[6] = 21 + RandomUtil.randomRange(0, 1);
                    this.cellsB[r][c].slots[8] = 21 + RandomUtil.randomRange(0, 1);
                }

                this.bottomBorder[r][c] = new Cell(this);
                this.bottomBorder[r][c].kind = 0;
                this.bottomBorder[r][c].layer = 3;
                // The mirror of the cellsB rule: column 0, rows 3 to 11 get 11, row 7 gets 14, and
                // everything else gets 14.
                if (c == 0) {
                    if (r > 2 && r < 12) {
                        if (r == 7) {
                            this.bottomBorder[r][c].value = 14;
                        } else {
                            this.bottomBorder[r][c].value = 11;
                        }
                    } else {
                        this.bottomBorder[r][c].value = 14;
                    }
                } else {
                    this.bottomBorder[r][c].value = 14;
                }

                this.bottomBorder[r][c].active = true;

                for (int slot = 0; slot < 9; ++slot) {
                    this.bottomBorder[r][c].slots[slot] = -1;
                }

                // The special cell here is column 0, row 7, not column 2 as in cellsB.
                if (c != 0 || r != 7) {
                    this.slotValues[0] = 0;
                    this.slotValues[1] = 0;
                    this.slotValues[2] = 0;
                    this.slotValues[3] = 0;
                    int firstSlot = RandomUtil.randomRange(0, 3);
                    this.slotValues[firstSlot] = 21 + RandomUtil.randomRange(0, 1);

                    int secondSlot;
                    for (secondSlot = RandomUtil.randomRange(0, 3); secondSlot == firstSlot; secondSlot = RandomUtil.randomRange(0, 3)) {
                    }

                    this.slotValues[secondSlot] = 21 + RandomUtil.randomRange(0, 1);

                    int thirdSlot;
                    for (thirdSlot = RandomUtil.randomRange(0, 3); thirdSlot == firstSlot || thirdSlot == secondSlot; thirdSlot = RandomUtil.randomRange(0, 3)) {
                    }

                    this.slotValues[thirdSlot] = 4 + RandomUtil.randomRange(0, 7);

                    for (int i = 0; i < this.slotValues.length; ++i) {
                        if (this.slotValues[i] == 0) {
                            this.slotValues[i] = 4 + RandomUtil.randomRange(0, 7);
                        }
                    }

                    this.bottomBorder[r][c].slots[0] = this.slotValues[0];
                    this.bottomBorder[r][c].slots[2] = this.slotValues[1];
                    this.bottomBorder[r][c].slots[6] = this.slotValues[2];
                    this.bottomBorder[r][c].slots[8] = this.slotValues[3];
                } else {
                    this.bottomBorder[r][c].slots[0] = 21 + RandomUtil.randomRange(0, 1);
                    this.bottomBorder[r][c].slots[2] = 21 + RandomUtil.randomRange(0, 1);
                    this.bottomBorder[r][c].slots[6] = 21 + RandomUtil.randomRange(0, 1);
                    this.bottomBorder[r][c].slots[8] = 21 + RandomUtil.randomRange(0, 1);
                }
            }
        }

        for (int r = 0; r < 3; ++r) {
            for (int c = 0; c < 9; ++c) {
                this.cellsD[r][c] = new Cell(this);
                this.cellsD[r][c].kind = 0;
                this.cellsD[r][c].layer = 3;
                // Row 2 gets 12 everywhere except column 4, which is the same index as the
                // starting cursor column and keeps 14.
                if (r == 2 && c != 4) {
                    this.cellsD[r][c].value = 12;
                } else {
                    this.cellsD[r][c].value = 14;
                }

                this.cellsD[r][c].active = true;

                for (int slot = 0; slot < 9; ++slot) {
                    this.cellsD[r][c].slots[slot] = -1;
                }

                // Only row 2, column 4 takes all four corners from the 21-based draw.
                if (r != 2 || c != 4) {
                    this.slotValues[0] = 0;
                    this.slotValues[1] = 0;
                    this.slotValues[2] = 0;
                    this.slotValues[3] = 0;
                    int firstSlot = RandomUtil.randomRange(0, 3);
                    this.slotValues[firstSlot] = 21 + RandomUtil.randomRange(0, 1);

                    int secondSlot;
                    for (secondSlot = RandomUtil.randomRange(0, 3); secondSlot == firstSlot; secondSlot = RandomUtil.randomRange(0, 3)) {
                    }

                    this.slotValues[secondSlot] = 21 + RandomUtil.randomRange(0, 1);

                    int thirdSlot;
                    for (thirdSlot = RandomUtil.randomRange(0, 3); thirdSlot == firstSlot || thirdSlot == secondSlot; thirdSlot = RandomUtil.randomRange(0, 3)) {
                    }

                    this.slotValues[thirdSlot] = 4 + RandomUtil.randomRange(0, 7);

                    for (int i = 0; i < this.slotValues.length; ++i) {
                        if (this.slotValues[i] == 0) {
                            this.slotValues[i] = 4 + RandomUtil.randomRange(0, 7);
                        }
                    }

                    this.cellsD[r][c].slots[0] = this.slotValues[0];
                    this.cellsD[r][c].slots[2] = this.slotValues[1];
                    this.cellsD[r][c].slots[6] = this.slotValues[2];
                    this.cellsD[r][c].slots[8] = this.slotValues[3];
                } else {
                    this.cellsD[r][c].slots[0] = 21 + RandomUtil.randomRange(0, 1);
                    this.cellsD[r][c].slots[2] = 21 + RandomUtil.randomRange(0, 1);
                    this.cellsD[r][c].slots[6] = 21 + RandomUtil.randomRange(0, 1);
                    this.cellsD[r][c].slots[8] = 21 + RandomUtil.randomRange(0, 1);
                }

                this.cellsE[r][c] = new Cell(this);
                this.cellsE[r][c].kind = 0;
                this.cellsE[r][c].layer = 3;
                // Here it is row 0: every column except 4 gets value 10.
                if (r == 0 && c != 4) {
                    this.cellsE[r][c].value = 10;
                } else {
                    this.cellsE[r][c].value = 14;
                }

                this.cellsE[r][c].active = true;

                for (int slot = 0; slot < 9; ++slot) {
                    this.cellsE[r][c].slots[slot] = -1;
                }

                // The special cell is row 0, column 4; all others get the mixed two-and-two corner
                // draw.
                if (r != 0 || c != 4) {
                    this.slotValues[0] = 0;
                    this.slotValues[1] = 0;
                    this.slotValues[2] = 0;
                    this.slotValues[3] = 0;
                    int firstSlot = RandomUtil.randomRange(0, 3);
                    this.slotValues[firstSlot] = 21 + RandomUtil.randomRange(0, 1);

                    int secondSlot;
                    for (secondSlot = RandomUtil.randomRange(0, 3); secondSlot == firstSlot; secondSlot = RandomUtil.randomRange(0, 3)) {
                    }

                    this.slotValues[secondSlot] = 21 + RandomUtil.randomRange(0, 1);

                    int thirdSlot;
                    for (thirdSlot = RandomUtil.randomRange(0, 3); thirdSlot == firstSlot || thirdSlot == secondSlot; thirdSlot = RandomUtil.randomRange(0, 3)) {
                    }

                    this.slotValues[thirdSlot] = 4 + RandomUtil.randomRange(0, 7);

                    for (int i = 0; i < this.slotValues.length; ++i) {
                        if (this.slotValues[i] == 0) {
                            this.slotValues[i] = 4 + RandomUtil.randomRange(0, 7);
                        }
                    }

                    this.cellsE[r][c].slots[0] = this.slotValues[0];
                    this.cellsE[r][c].slots[2] = this.slotValues[1];
                    this.cellsE[r][c].slots[6] = this.slotValues[2];
                    this.cellsE[r][c].slots[8] = this.slotValues[3];
                } else {
                    this.cellsE[r][c].slots[0] = 21 + RandomUtil.randomRange(0, 1);
                    this.cellsE[r][c].slots[2] = 21 + RandomUtil.randomRange(0, 1);
                    this.cellsE[r][c].slots[6] = 21 + RandomUtil.randomRange(0, 1);
                    this.cellsE[r][c].slots[8] = 21 + RandomUtil.randomRange(0, 1);
                }
            }
        }

        // The round counters go back to zero. lastIndex and lastKey go to -1, activeCount2 to 1,
        // flagGa to true and the other flags to false. phase and the text fields are not touched
        // here.
        this.scoreA = 0;
        this.scoreB = 0;
        this.scoreC = 0;
        this.lineBonusTarget = 0;
        this.pointY = 0;
        this.linesPending = 0;
        this.levelPending = 0;
        this.lastIndex = -1;
        this.layoutMode = 0;
        this.bonusCount = 0;
        this.countB = 0;
        this.countC = 0;
        this.advanceFlag = false;
        this.autoPlay = false;
        this.baseCapacity = 3;
        this.capacityB = 2;
        this.capacityC = 1;
        this.flagO = false;
        this.flagG2 = false;
        this.flagH2 = false;
        this.flagI = false;
        this.boxed = false;
        this.countAe = 0;
        this.lastKey = -1;
        this.activeCount2 = 1;
        this.ready = false;
        this.flagGa = true;
        this.flagHa = false;
        this.flagIa = false;
        this.advanceFlag = false;
        this.autoPlay = false;
    }

    // Tells which of the four corner slots of the cell under the cursor can be used in the current game state.
    private boolean[] findPlayableSlots() {
        // Entry i stands for corner slot 0, 2, 6 or 8, in that order; entries 4 to 7 are never set
        // and stay false.
        boolean[] playable = new boolean[8];
        // Dereferences game, cells and cursorPos without null checks, so reset() must have run and
        // game must be set.
        int state = game.getState();
        // State 13 with phase 5: a corner is playable only when its slot holds 0.
        if (state == 13 && phase == 5) {
            if (cells[cursorPos[0]][cursorPos[1]].slots[0] == 0) {
               playable[0] = true;
            }

            if (cells[cursorPos[0]][cursorPos[1]].slots[2] == 0) {
               playable[1] = true;
            }

            if (cells[cursorPos[0]][cursorPos[1]].slots[6] == 0) {
               playable[2] = true;
            }

            if (cells[cursorPos[0]][cursorPos[1]].slots[8] == 0) {
               playable[3] = true;
            }

        } else if (state == 13 && phase == 7) {
            if (cells[cursorPos[0]][cursorPos[1]].slots[0] >= 12 && cells[cursorPos[0]][cursorPos[1]].slots[0] <= 20) {
               playable[0] = true;
            }

            if (cells[cursorPos[0]][cursorPos[1]].slots[2] >= 12 && cells[cursorPos[0]][cursorPos[1]].slots[2] <= 20) {
               playable[1] = true;
            }

            if (cells[cursorPos[0]][cursorPos[1]].slots[6] >= 12 && cells[cursorPos[0]][cursorPos[1]].slots[6] <= 20) {
               playable[2] = true;
            }

            if (cells[cursorPos[0]][cursorPos[1]].slots[8] >= 12 && cells[cursorPos[0]][cursorPos[1]].slots[8] <= 20) {
               playable[3] = true;
            }

        } else if (state == 16 && phase == 6) {
            if (flagHa) {
                // && binds tighter than ||, so this reads as 0, or 12 to 14 inclusive.
                if (cells[cursorPos[0]][cursorPos[1]].slots[0] == 0 || cells[cursorPos[0]][cursorPos[1]].slots[0] >= 12 && cells[cursorPos[0]][cursorPos[1]].slots[0] <= 14) {
                   playable[0] = true;
                }

                if (cells[cursorPos[0]][cursorPos[1]].slots[2] == 0 || cells[cursorPos[0]][cursorPos[1]].slots[2] >= 12 && cells[cursorPos[0]][cursorPos[1]].slots[2] <= 14) {
                   playable[1] = true;
                }

                if (cells[cursorPos[0]][cursorPos[1]].slots[6] == 0 || cells[cursorPos[0]][cursorPos[1]].slots[6] >= 12 && cells[cursorPos[0]][cursorPos[1]].slots[6] <= 14) {
                   playable[2] = true;
                }

                if (cells[cursorPos[0]][cursorPos[1]].slots[8] == 0 || cells[cursorPos[0]][cursorPos[1]].slots[8] >= 12 && cells[cursorPos[0]][cursorPos[1]].slots[8] <= 14) {
                   playable[3] = true;
                }
            } else if (flagIa) {
                // With flagIa the accepted range moves to 15 to 17: a corner holding 13 passes
                // under flagHa but fails here.
                if (cells[cursorPos[0]][cursorPos[1]].slots[0] == 0 || cells[cursorPos[0]][cursorPos[1]].slots[0] >= 15 && cells[cursorPos[0]][cursorPos[1]].slots[0] <= 17) {
                   playable[0] = true;
                }

                if (cells[cursorPos[0]][cursorPos[1]].slots[2] == 0 || cells[cursorPos[0]][cursorPos[1]].slots[2] >= 15 && cells[cursorPos[0]][cursorPos[1]].slots[2] <= 17) {
                   playable[1] = true;
                }

                if (cells[cursorPos[0]][cursorPos[1]].slots[6] == 0 || cells[cursorPos[0]][cursorPos[1]].slots[6] >= 15 && cells[cursorPos[0]][cursorPos[1]].slots[6] <= 17) {
                   playable[2] = true;
                }

                if (cells[cursorPos[0]][cursorPos[1]].slots[8] == 0 || cells[cursorPos[0]][cursorPos[1]].slots[8] >= 15 && cells[cursorPos[0]][cursorPos[1]].slots[8] <= 17) {
                   playable[3] = true;
                }
            }

        } else {
            // Any other state and phase pair accepts 0 or 12 to 20. For example, a corner holding
            // 13 is playable here but not in state 13 with phase 5.
            if (cells[cursorPos[0]][cursorPos[1]].slots[0] == 0 || cells[cursorPos[0]][cursorPos[1]].slots[0] >= 12 && cells[cursorPos[0]][cursorPos[1]].slots[0] <= 20) {
               playable[0] = true;
            }

            if (cells[cursorPos[0]][cursorPos[1]].slots[2] == 0 || cells[cursorPos[0]][cursorPos[1]].slots[2] >= 12 && cells[cursorPos[0]][cursorPos[1]].slots[2] <= 20) {
               playable[1] = true;
            }

            if (cells[cursorPos[0]][cursorPos[1]].slots[6] == 0 || cells[cursorPos[0]][cursorPos[1]].slots[6] >= 12 && cells[cursorPos[0]][cursorPos[1]].slots[6] <= 20) {
               playable[2] = true;
            }

            if (cells[cursorPos[0]][cursorPos[1]].slots[8] == 0 || cells[cursorPos[0]][cursorPos[1]].slots[8] >= 12 && cells[cursorPos[0]][cursorPos[1]].slots[8] <= 20) {
               playable[3] = true;
            }
        }

        // A new array on each call, so callers may keep or change it without affecting the next
        // result.
        return playable;
    }
}
