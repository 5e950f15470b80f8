/**
 * Works out which cells of a 9 by 9 board of shaped cells can be reached from the centre cell, and
 * holds the cursor's move state. fillCellMarks expands each cell's shape index into a 3 by 3 block
 * of open and wall marks. Then, for each cell of kind 0, it marks that cell's centre as the target
 * and calls findPath, a breadth-first search from the start mark at cell (4,4), and stores the
 * result as the cell's playable flag. For the cursor's own cell the route is also traced back into
 * offset arrays, and cells near the cursor that lie on the route or change reachability are
 * flagged by shape index. updateExits reads those playable flags at the four edge midpoints, so it
 * must run after fillCellMarks; startMove, forceMove and handleEvent set the movement and event
 * fields.
 */
public final class BoardScreen {
    private GameScreen game;
    private static SpriteSheet primarySheet;
    private static SpriteSheet secondarySheet;
    private String gridID;
    private String packageID;
    private String defaultGridName;
    private String defaultPackageName;
    private String playerName;
    private String[] nameList;
    private int scrollSpeed;
    /**
     * Exits at the four edge midpoints that updateExits found open on its last call; the next call
     * compares them with its new result to set the matching Opened flags.
     */
    private boolean topExitOpen;
    private boolean bottomExitOpen;
    private boolean leftExitOpen;
    private boolean rightExitOpen;
    /**
     * Open-exit count from the last updateExits call: 1 plus one per open exit, so it ranges from
     * 1 to 5, and a change in it raises messageActive.
     */
    private int activeCount2;
    private boolean messageActive;
    private Sprite cursorSprite;
    /**
     * Move counters; startMove and forceMove reset all three to 0.
     */
    private int moveTick;
    private int moveFrame;
    /**
     * Move direction code: 0 none, 1 up (y-1), 2 down (y+1), 3 left (x-1), 4 right (x+1), the same
     * codes findPath uses when it traces a route.
     */
    private int direction;
    private int moveCounter;
    private boolean animating;
    private int extraCounter;
    private Sprite[] spriteList;
    private Sprite mainSprite;
    private Sprite overlaySprite;
    private static final int[] singleCellPatternSize;
    private static final int[] patternCodes;
    /**
     * Set by updateExits only for an exit that went from closed to open during that call; every
     * call clears them first, so each stays true for one update.
     */
    private boolean topExitOpened;
    private boolean bottomExitOpened;
    private boolean leftExitOpened;
    private boolean rightExitOpened;
    private Sprite[] effectSprites;
    /**
     * Board cells indexed [x][y]; each carries a shape index, kind, level, tile list and the
     * playable and wasPlayable flags.
     */
    private Cell[][] cells;
    /**
     * Mark grid with three rows and three columns per board cell (row y*3+part, column x*3+k): 0
     * wall, 1 open, 2 search target, 3 search start.
     */
    private int[][] cellMarks;
    /**
     * Board cell whose centre mark fillCellMarks has temporarily set to the target; read back
     * afterwards to restore that mark to 1.
     */
    private int markedX;
    private int markedY;
    /**
     * True once a traced findPath reaches its target; every traced search clears it first, so a
     * failed trace leaves it false.
     */
    private boolean pathTraced;
    /**
     * Route offsets from the cursor cell, one entry per board cell stepped through on the walk
     * back to the centre: pairX holds the x offset and heightsA the y offset, both cumulative, so
     * entry n is the total displacement after n+1 steps.
     */
    private int[] pairX;
    private int[] heightsA;
    /**
     * Flags indexed by shape index, set to 1 for cells on the traced route within one column and
     * two rows of the cursor; this code only ever sets entries and never clears them.
     */
    private int[] onPathUpper;
    private int[] onPathLower;
    /**
     * Flags indexed by shape index for cells near the cursor whose reachability turned on (opened)
     * or off (closed) in fillCellMarks; a level of 1 or below goes to the Lower array, any other
     * level to Upper.
     */
    private int[] openedUpper;
    private int[] openedLower;
    private int[] closedUpper;
    private int[] closedLower;
    /**
     * Breadth-first queue stored as links: queueNext[c] is the mark enqueued after c, -1 means not
     * yet reached, and -2 marks a wall, which enqueueNeighbour never queues.
     */
    private int[] queueNext;
    /**
     * Offset to add to a mark's flat index to get back to the mark it was reached from: -1, +1,
     * -columns or +columns.
     */
    private int[] stepBack;
    /**
     * searchPos is the mark being expanded, and queueTail is the last mark enqueued.
     */
    private int searchPos;
    private int queueTail;
    /**
     * columns is the mark-grid width and cellCount its number of marks; both are recomputed at
     * each findPath call.
     */
    private int columns;
    private int cellCount;
    /**
     * Flat mark indices (row * columns + column) of the target and start marks found in the latest
     * scan.
     */
    private int targetCell;
    private int startCell;
    /**
     * Cursor board position as {x, y}; startMove only starts a step that keeps it inside 0..8.
     */
    private int[] cursorPos;
    /**
     * Only whether each element is zero matters here; computeFlagIndex turns the pair into a tile
     * index.
     */
    private int[] cellOffset;
    /**
     * Set by handleEvent, primary for code 21 and secondary for 22 or 23; nothing in this code
     * clears them.
     */
    private boolean primaryEventFlag;
    private boolean secondaryEventFlag;

    // Breadth-first search over cellMarks from the start mark (3) to the target mark (2).
    // When traceRoute is set, the route is walked back and recorded in pairX/heightsA.
    private boolean findPath(boolean traceRoute) {
        if (traceRoute) {
            this.pathTraced = false;
        }
        // Assumes a rectangular mark grid; with 9 by 9 cells this gives 27 columns and 729 marks.
        this.columns = this.cellMarks[0].length;
        this.cellCount = this.cellMarks.length * this.columns;
        // Resets every mark's links; walls become -2 so they are never queued, and the last 2 and
        // last 3 found become the target and the start.
        for (int cell = 0; cell < this.cellCount; cell++) {
            this.queueNext[cell] = -1;
            this.stepBack[cell] = -1;
            int mark = this.cellMarks[cell / this.columns][cell % this.columns];
            if (mark == 0) {
                this.queueNext[cell] = -2;
            } else if (mark == 2) {
                this.targetCell = cell;
            } else if (mark == 3) {
                this.startCell = cell;
            }
        }
        this.searchPos = this.startCell;
        this.queueTail = this.startCell;
        int steps = 0;
        // The loop gives up and returns false after as many expansions as queueNext has entries,
        // which covers a target that is never dequeued.
        int limit = this.queueNext.length;
        // Each expansion queues neighbours in the order right, left, down, up in the mark grid, so
        // the first route found to any mark is a shortest one.
        while (this.searchPos != this.targetCell) {
            this.enqueueNeighbour(this.searchPos, 1);
            this.enqueueNeighbour(this.searchPos, -1);
            this.enqueueNeighbour(this.searchPos, this.columns);
            this.enqueueNeighbour(this.searchPos, -this.columns);
            // Advances to the next queued mark; the guard skips the read when searchPos has gone
            // past the end of the queue.
            if (this.searchPos >= 0 && this.searchPos < this.queueNext.length) {
                this.searchPos = this.queueNext[this.searchPos];
            }
            if (++steps == limit) {
                return false;
            }
        }
        if (traceRoute) {
            this.pathTraced = true;
            int dir = 0;
            // x and y start at the cursor because a traced search only runs with the cursor's cell
            // as target, and they follow the walk one board cell per record.
            int x = this.cursorPos[0];
            int y = this.cursorPos[1];
            // phase starts at 1, so the first record comes after two mark steps and then every
            // three steps after that: one record per centre-to-centre move between board cells.
            int phase = 1;
            int prevX = -1;
            int prevY = -1;
            int index = 0;
            while (this.searchPos != this.startCell) {
                // one board cell spans three mark cells
                if (++phase == 3) {
                    phase = 0;
                    if (this.searchPos >= 0 && this.searchPos < this.stepBack.length) {
                        int back = this.stepBack[this.searchPos];
                        // Maps stepBack to a direction: +1 right (4), +columns down (2), -1 left
                        // (3), -columns up (1). Example: the cursor is at (5,4), so the target is
                        // mark column 16 on mark row 13. One step reaches column 15, whose
                        // stepBack is -1; the record gives dir 3, x becomes 4 and entry 0 is (-1,
                        // 0). Two more steps reach the start at column 13.
                        dir = back > 0 ? back == 1 ? 4 : 2 : back == -1 ? 3 : 1;
                    }
                    // Later entries add the new unit step to the previous entry, which keeps the
                    // offsets cumulative from the cursor.
                    if (index > 0) {
                        prevX = this.pairX[index - 1];
                        prevY = this.heightsA[index - 1];
                    }
                    if (this.searchPos >= 0 && this.searchPos < this.stepBack.length) {
                        if (dir == 1) {
                            y--;
                            if (index == 0) {
                                this.pairX[index] = 0;
                                this.heightsA[index] = -1;
                            } else {
                                this.pairX[index] = prevX;
                                this.heightsA[index] = prevY - 1;
                            }
                        } else if (dir == 2) {
                            y++;
                            if (index == 0) {
                                this.pairX[index] = 0;
                                this.heightsA[index] = 1;
                            } else {
                                this.pairX[index] = prevX;
                                this.heightsA[index] = prevY + 1;
                            }
                        } else if (dir == 3) {
                            x--;
                            if (index == 0) {
                                this.pairX[index] = -1;
                                this.heightsA[index] = 0;
                            } else {
                                this.pairX[index] = prevX - 1;
                                this.heightsA[index] = prevY;
                            }
                        } else if (dir == 4) {
                            x++;
                            if (index == 0) {
                                this.pairX[index] = 1;
                                this.heightsA[index] = 0;
                            } else {
                                this.pairX[index] = prevX + 1;
                                this.heightsA[index] = prevY;
                            }
                        }
                        // Only cells within one column and two rows of the cursor are flagged;
                        // kind 6 always goes to the upper set, and other kinds are split by level.
                        if (x >= this.cursorPos[0] - 1 && x <= this.cursorPos[0] + 1 && y >= this.cursorPos[1] - 2 && y <= this.cursorPos[1] + 2) {
                            if (this.cells[x][y].kind == 6) {
                                this.onPathUpper[this.cells[x][y].index] = 1;
                            } else if (this.cells[x][y].level <= 1) {
                                this.onPathLower[this.cells[x][y].index] = 1;
                            } else {
                                this.onPathUpper[this.cells[x][y].index] = 1;
                            }
                        }
                    } else if (index == 0) {
                        this.pairX[index] = 0;
                        this.heightsA[index] = 0;
                    } else {
                        this.pairX[index] = prevX;
                        this.heightsA[index] = prevY;
                    }
                    index++;
                    // Stops recording and reports success once the offset arrays are full, even if
                    // the walk has not reached the start.
                    if (index >= this.pairX.length) {
                        return true;
                    }
                }
                if (this.searchPos >= 0 && this.searchPos < this.stepBack.length) {
                    this.searchPos += this.stepBack[this.searchPos];
                }
            }
        }
        return true;
    }

    /**
     * Queues the mark at cell+offset when it lies inside the array and is still unreached (-1).
     * The mark is linked after the current tail and becomes the new tail, and its stepBack is set
     * to -offset so the route walk can return to cell. Walls (-2) and marks already queued are
     * left unchanged.
     */
    private void enqueueNeighbour(int cell, int offset) {
        if (cell + offset >= 0 && cell + offset < this.queueNext.length) {
            if (this.queueNext[cell + offset] == -1) {
                this.queueNext[this.queueTail] = cell + offset;
                this.queueTail = cell + offset;
                this.stepBack[cell + offset] = -offset;
            }
            return;
        }
    }

    // Expands every board cell into a 3x3 block of marks and refreshes which cells are reachable.
    private void fillCellMarks() {
        // Rows and columns both come from cells.length and cells[y].length while cells is read as
        // [x][y], so the board must be square; the exits at index 8 make it 9 by 9.
        for (int y = 0; y < this.cells.length; y++) {
            for (int part = 0; part < 3; part++) {
                int markRow = y * 3 + part;
                int markCol = 0;
                for (int x = 0; x < this.cells[y].length; x++) {
                    // The shape index picks the 3 by 3 pattern. The middle mark is open for each
                    // shape from 0 to 15, and the open arms match the connects tables: 0 top, 1
                    // bottom, 2 left, 3 right, 4 top-bottom, 5 left-right, 6 top-right, 7
                    // right-bottom, 8 left-bottom, 9 top-left, 10 all but left, 11 all but top, 12
                    // all but right, 13 all but bottom, and 14 and 15 all four.
                    int shape = this.cells[x][y].index;
                    switch (shape) {
                        // -1 is a fully walled block with no open mark.
                        case -1:
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            continue;
                        case 0:
                            if (part == 2) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                continue;
                            }
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 1;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            continue;
                        case 1:
                            if (part == 0) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                continue;
                            }
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 1;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            continue;
                        case 2:
                            if (part != 0 && part != 2) {
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                continue;
                            }
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            continue;
                        case 3:
                            if (part != 0 && part != 2) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                continue;
                            }
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            continue;
                        case 4:
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 1;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            continue;
                        case 5:
                            if (part != 0 && part != 2) {
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                continue;
                            }
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            continue;
                        case 6:
                            if (part == 0) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                continue;
                            }
                            if (part == 1) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                continue;
                            }
                            if (part == 2) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                            }
                            continue;
                        case 7:
                            if (part == 0) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                continue;
                            }
                            if (part == 1) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                continue;
                            }
                            if (part == 2) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                            }
                            continue;
                        case 8:
                            if (part == 0) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                continue;
                            }
                            if (part == 1) {
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                continue;
                            }
                            if (part == 2) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                            }
                            continue;
                        case 9:
                            if (part == 0) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                continue;
                            }
                            if (part == 1) {
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                continue;
                            }
                            if (part == 2) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                            }
                            continue;
                        case 10:
                            if (part != 0 && part != 2) {
                                if (part == 1) {
                                    this.cellMarks[markRow][markCol] = 0;
                                    markCol++;
                                    this.cellMarks[markRow][markCol] = 1;
                                    markCol++;
                                    this.cellMarks[markRow][markCol] = 1;
                                    markCol++;
                                }
                                continue;
                            }
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 1;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            continue;
                        case 11:
                            if (part == 0) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                continue;
                            }
                            if (part != 1) {
                                if (part == 2) {
                                    this.cellMarks[markRow][markCol] = 0;
                                    markCol++;
                                    this.cellMarks[markRow][markCol] = 1;
                                    markCol++;
                                    this.cellMarks[markRow][markCol] = 0;
                                    markCol++;
                                }
                                continue;
                            }
                            // break leaves the switch and reaches the shared write below, which
                            // opens the whole middle row.
                            break;
                        case 12:
                            if (part != 0 && part != 2) {
                                if (part == 1) {
                                    this.cellMarks[markRow][markCol] = 1;
                                    markCol++;
                                    this.cellMarks[markRow][markCol] = 1;
                                    markCol++;
                                    this.cellMarks[markRow][markCol] = 0;
                                    markCol++;
                                }
                                continue;
                            }
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 1;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            continue;
                        case 13:
                            if (part == 0) {
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 1;
                                markCol++;
                                this.cellMarks[markRow][markCol] = 0;
                                markCol++;
                                continue;
                            }
                            if (part != 1) {
                                if (part == 2) {
                                    this.cellMarks[markRow][markCol] = 0;
                                    markCol++;
                                    this.cellMarks[markRow][markCol] = 0;
                                    markCol++;
                                    this.cellMarks[markRow][markCol] = 0;
                                    markCol++;
                                }
                                continue;
                            }
                            // Same as shape 11: the middle row is filled by the shared write after
                            // the switch.
                            break;
                        case 14:
                        case 15:
                            if (part != 0 && part != 2) {
                                // the centre cell carries the start mark
                                if (x == 4 && y == 4) {
                                    this.cellMarks[markRow][markCol] = 1;
                                    markCol++;
                                    this.cellMarks[markRow][markCol] = 3;
                                    markCol++;
                                    this.cellMarks[markRow][markCol] = 1;
                                    markCol++;
                                    continue;
                                }
                                // For any cell other than (4,4) the middle row is opened fully by
                                // the shared write after the switch.
                                break;
                            }
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 1;
                            markCol++;
                            this.cellMarks[markRow][markCol] = 0;
                            markCol++;
                            continue;
                        default:
                            continue;
                    }
                    // Shared tail for the cases that break instead of continue: a fully open
                    // middle row.
                    this.cellMarks[markRow][markCol] = 1;
                    markCol++;
                    this.cellMarks[markRow][markCol] = 1;
                    markCol++;
                    this.cellMarks[markRow][markCol] = 1;
                    markCol++;
                }
            }
        }
        // Second pass: for each kind-0 cell, search from the centre to that cell, store whether it
        // was reached in playable, and keep the old value in wasPlayable.
        for (int x = 0; x < this.cells.length; x++) {
            for (int y = 0; y < this.cells[x].length; y++) {
                if (this.cells[x][y].kind == 0) {
                    this.markedX = x;
                    this.markedY = y;
                    // temporarily mark this cell as the search target
                    int markRow = 1 + y * 3;
                    for (int col = 0; col < this.cells[y].length; col++) {
                        int markCol = col * 3;
                        if (col == x) {
                            this.cellMarks[markRow][markCol + 1] = 2;
                        }
                    }
                    this.cells[x][y].wasPlayable = this.cells[x][y].playable;
                    // Only the cursor's own cell gets a traced search, which fills the route
                    // offsets and the on-path flags.
                    if (x == this.cursorPos[0] && y == this.cursorPos[1]) {
                        this.cells[x][y].playable = this.findPath(true);
                    } else {
                        this.cells[x][y].playable = this.findPath(false);
                    }
                    // A cell near the cursor (x within 1, y within 2) that has just become
                    // reachable is flagged as opened under its shape index.
                    if (!this.cells[x][y].wasPlayable && this.cells[x][y].playable && x >= this.cursorPos[0] - 1 && x <= this.cursorPos[0] + 1 && y >= this.cursorPos[1] - 2
                            && y <= this.cursorPos[1] + 2) {
                        if (this.cells[x][y].level <= 1) {
                            this.openedLower[this.cells[x][y].index] = 1;
                        } else {
                            this.openedUpper[this.cells[x][y].index] = 1;
                        }
                    }
                    // A cell near the cursor that has just stopped being reachable is flagged as
                    // closed under its shape index.
                    if (this.cells[x][y].wasPlayable && !this.cells[x][y].playable && x >= this.cursorPos[0] - 1 && x <= this.cursorPos[0] + 1 && y >= this.cursorPos[1] - 2
                            && y <= this.cursorPos[1] + 2) {
                        if (this.cells[x][y].level <= 1) {
                            this.closedLower[this.cells[x][y].index] = 1;
                        } else {
                            this.closedUpper[this.cells[x][y].index] = 1;
                        }
                    }
                    // Sets the centre mark back to open so that the next cell's search finds only
                    // its own target.
                    int restoreX = this.markedX;
                    int restoreY = this.markedY;
                    int restoreRow = 1 + restoreY * 3;
                    for (int col = 0; col < this.cells[restoreY].length; col++) {
                        int markCol = col * 3;
                        if (col == restoreX) {
                            this.cellMarks[restoreRow][markCol + 1] = 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * True for shape indices whose 3 by 3 pattern has an open top arm; the three functions below
     * do the same for the other sides, and 14 and 15 pass all four.
     */
    private static boolean connectsTop(int cell) {
        if (cell != 0 && cell != 4 && cell != 6 && cell != 9 && cell != 10 && cell != 12 && cell != 13 && cell != 14 && cell != 15) {
            return false;
        }
        return true;
    }

    /**
     * Shapes with an open bottom arm.
     */
    private static boolean connectsBottom(int cell) {
        if (cell != 1 && cell != 4 && cell != 7 && cell != 8 && cell != 10 && cell != 11 && cell != 12 && cell != 14 && cell != 15) {
            return false;
        }
        return true;
    }

    /**
     * Shapes with an open left arm.
     */
    private static boolean connectsLeft(int cell) {
        if (cell != 2 && cell != 5 && cell != 8 && cell != 9 && cell != 11 && cell != 12 && cell != 13 && cell != 14 && cell != 15) {
            return false;
        }
        return true;
    }

    /**
     * Shapes with an open right arm.
     */
    private static boolean connectsRight(int cell) {
        if (cell != 3 && cell != 5 && cell != 6 && cell != 7 && cell != 10 && cell != 11 && cell != 13 && cell != 14 && cell != 15) {
            return false;
        }
        return true;
    }

    /**
     * Recomputes the four edge exits from the playable flags set by fillCellMarks, so it must run
     * after that pass to see current values.
     */
    private void updateExits() {
        // Counting starts at 1, so the count is 1 with no exits open and 5 with all four open.
        int openCount = 1;
        boolean wasTopExitOpen = this.topExitOpen;
        boolean wasBottomExitOpen = this.bottomExitOpen;
        boolean wasLeftExitOpen = this.leftExitOpen;
        boolean wasRightExitOpen = this.rightExitOpen;
        this.topExitOpen = false;
        this.bottomExitOpen = false;
        this.leftExitOpen = false;
        this.rightExitOpen = false;
        // An exit needs its edge-midpoint cell to be kind 0, reachable from the centre and shaped
        // to open toward the board edge; the top exit uses cell (4,0) and needs connectsTop.
        if (this.cells[4][0].kind == 0 && this.cells[4][0].playable && connectsTop(this.cells[4][0].index)) {
            this.topExitOpen = true;
            openCount++;
        }
        if (this.cells[4][8].kind == 0 && this.cells[4][8].playable && connectsBottom(this.cells[4][8].index)) {
            this.bottomExitOpen = true;
            openCount++;
        }
        if (this.cells[0][4].kind == 0 && this.cells[0][4].playable && connectsLeft(this.cells[0][4].index)) {
            this.leftExitOpen = true;
            openCount++;
        }
        if (this.cells[8][4].kind == 0 && this.cells[8][4].playable && connectsRight(this.cells[8][4].index)) {
            this.rightExitOpen = true;
            openCount++;
        }
        // A change in the count raises messageActive; dropping back to 1 (no exits) also resets
        // scrollSpeed to 0.
        if (openCount != this.activeCount2) {
            this.activeCount2 = openCount;
            this.messageActive = true;
            if (this.activeCount2 == 1) {
                this.scrollSpeed = 0;
            }
        }
        // Edge detection: every call clears the Opened flags, then sets one only for an exit that
        // was closed before this call and is open after it.
        this.topExitOpened = false;
        this.bottomExitOpened = false;
        this.leftExitOpened = false;
        this.rightExitOpened = false;
        if (!wasTopExitOpen && this.topExitOpen) {
            this.topExitOpened = true;
        }
        if (!wasBottomExitOpen && this.bottomExitOpen) {
            this.bottomExitOpened = true;
        }
        if (!wasLeftExitOpen && this.leftExitOpen) {
            this.leftExitOpened = true;
        }
        if (!wasRightExitOpen && this.rightExitOpen) {
            this.rightExitOpened = true;
        }
    }

    public final int getDirection() {
        return this.direction;
    }

    /**
     * Clears the move counters, then starts a move only when dir is non-zero and the step keeps
     * the cursor inside 0..8: left needs x > 0, right x < 8, up y > 0, down y < 8. Example: at (0,
     * 3), dir 3 is refused, which leaves animating false and direction 0.
     */
    public final void startMove(int dir) {
        this.moveTick = 0;
        this.moveFrame = 0;
        this.moveCounter = 0;
        if (dir != 0 && ((this.cursorPos[0] > 0 && dir == 3) || (this.cursorPos[0] < 8 && dir == 4) || (this.cursorPos[1] > 0 && dir == 1) || (this.cursorPos[1] < 8 && dir == 2))) {
            this.animating = true;
            this.direction = dir;
            beginMoveAnimation();
            return;
        }
        this.animating = false;
        this.direction = 0;
    }

    /**
     * Same reset as startMove, but any non-zero dir starts a move with no board-edge check; dir 0
     * stops the move.
     */
    public final void forceMove(int dir) {
        this.moveTick = 0;
        this.moveFrame = 0;
        this.moveCounter = 0;
        if (dir == 0) {
            this.animating = false;
            this.direction = 0;
            return;
        }
        this.animating = true;
        this.direction = dir;
        beginMoveAnimation();
    }

    /**
     * Picks a tile index from whether each offset is zero: index = row * 3 + column, with column 0
     * or 2 from cellOffset[0] and row 0 or 2 from cellOffset[1]. Example: offset (5, 0) gives 2,
     * and (0, 3) gives 6.
     */
    private int computeFlagIndex() {
        int index;
        if (this.cellOffset[1] == 0) {
            if (this.cellOffset[0] == 0) {
                index = 0;
            } else {
                index = 2;
            }
        } else if (this.cellOffset[0] == 0) {
            index = 6;
        } else {
            index = 8;
        }
        return index;
    }

    /**
     * Tile of the cursor's cell at the index computeFlagIndex picks; cursorPos must lie inside the
     * board.
     */
    private int currentTile() {
        return this.cells[this.cursorPos[0]][this.cursorPos[1]].tiles[computeFlagIndex()];
    }

    /**
     * Codes 21, 22 and 23 restart the first effect sprite's animation before the flags are set;
     * any other code changes nothing.
     */
    public final void handleEvent(int code) {
        switch (code) {
            case 21:
            case 22:
            case 23:
                this.effectSprites[0].setAnimation(0, 1, false);
                break;
            default:
                break;
        }
        if (code == 21) {
            this.primaryEventFlag = true;
        }
        if (code == 22 || code == 23) {
            this.secondaryEventFlag = true;
        }
    }
}
