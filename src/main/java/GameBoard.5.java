// Tile grid: expands every tile into a 3x3 sub-cell mask and checks which
// tiles are linked to the centre tile through open sides.
public class GameBoard {
    // Writes the 3x3 sub-cell pattern of every tile into cellCounts
    // (0 = closed, 1 = open, 3 = centre tile).
    private void buildSubCellMask() {
        // Bounds come from cells.length and cells[y].length while tiles are read as cells[x][y],
        // so the grid must be square.
        for (int y = 0; y < this.cells.length; ++y) {
            // Row 0 of each tile block faces y - 1 and row 2 faces y + 1. Column 0 faces x - 1 and
            // column 2 faces x + 1. The middle of a side is 1 only if the tile opens that way.
            for (int row = 0; row < 3; ++row) {
                // Tile row y owns mask rows 3y to 3y + 2. For example, y = 2 and row = 1 give mask
                // row 7.
                int ry = y * 3 + row;
                int rx = 0;
                for (int x = 0; x < this.cells[y].length; ++x) {
                    // Every id from -1 to 15 writes exactly three sub-cells and moves rx on by
                    // three. Any other id writes nothing, so the rest of that mask row shifts
                    // three places toward column 0.
                    switch (this.cells[x][y].targetId) {
                        case -1: {
                            this.cellCounts[ry][rx] = 0;
                            ++rx;
                            this.cellCounts[ry][rx] = 0;
                            ++rx;
                            this.cellCounts[ry][rx] = 0;
                            ++rx;
                            break;
                        }
                        case 0: {
                            switch (row) {
                                case 2: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                default: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 2: {
                            switch (row) {
                                case 0: 
                                case 2: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                default: {
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 1: {
                            switch (row) {
                                case 0: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                default: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 3: {
                            switch (row) {
                                case 0: 
                                case 2: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                default: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 4: {
                            this.cellCounts[ry][rx] = 0;
                            ++rx;
                            this.cellCounts[ry][rx] = 1;
                            ++rx;
                            this.cellCounts[ry][rx] = 0;
                            ++rx;
                            break;
                        }
                        case 5: {
                            switch (row) {
                                case 0: 
                                case 2: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                default: {
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 6: {
                            switch (row) {
                                case 0: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    break;
                                }
                                case 2: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                            }
                            break;
                        }
                        case 7: {
                            switch (row) {
                                case 0: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    break;
                                }
                                case 2: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                            }
                            break;
                        }
                        case 8: {
                            switch (row) {
                                case 0: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 2: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                            }
                            break;
                        }
                        case 9: {
                            switch (row) {
                                case 0: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 2: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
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
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 11: {
                            switch (row) {
                                case 0: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    break;
                                }
                                case 2: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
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
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                }
                            }
                            break;
                        }
                        case 13: {
                            switch (row) {
                                case 0: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                case 1: {
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    break;
                                }
                                case 2: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                            }
                            break;
                        }
                        case 14: 
                        case 15: {
                            switch (row) {
                                case 0: 
                                case 2: {
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 0;
                                    ++rx;
                                    break;
                                }
                                default: {
                                    // Only the tile at (4, 4) with id 14 or 15 gets the 3 marker
                                    // that findPath starts from.
                                    if (x == 4 && y == 4) {
                                        this.cellCounts[ry][rx] = 1;
                                        ++rx;
                                        this.cellCounts[ry][rx] = 3;
                                        ++rx;
                                        this.cellCounts[ry][rx] = 1;
                                        ++rx;
                                        break;
                                    }
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
                                    ++rx;
                                    this.cellCounts[ry][rx] = 1;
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

    private void selectCell(int x, int y) {
        // The position is kept so that deselectCell restores the same sub-cell.
        this.logIndex = x;
        this.logCount = y;
        // The middle sub-cell of tile (x, y) is at mask row 3y + 1, column 3x + 1. For example,
        // (2, 1) gives row 4, column 7.
        int ry = 1 + y * 3;
        int rx = 0;
        // Only i == x writes, so an x outside the row writes nothing.
        for (int i = 0; i < this.cells[y].length; ++i) {
            int rx2 = i * 3;
            if (i != x) continue;
            this.cellCounts[ry][rx2 + 1] = 2;
        }
    }

    private void deselectCell() {
        int x = this.logIndex;
        int y = this.logCount;
        int ry = 1 + y * 3;
        int rx = 0;
        for (int i = 0; i < this.cells[y].length; ++i) {
            int rx2 = i * 3;
            if (i != x) continue;
            // Always writes 1, whatever value selectCell replaced.
            this.cellCounts[ry][rx2 + 1] = 1;
        }
    }

    // Breadth-first search over the sub-cell mask from the centre (3) to the selected cell (2).
    private boolean findPath(boolean highlight) {
        // This is the mask width. Flat index i maps to row i / width and column i % width. For
        // example, with width 27, i = 58 is row 2, column 4.
        this.animTick2 = this.cellCounts[0].length;
        this.animIndex = this.cellCounts.length * this.animTick2;
        int s = 0;
        for (int i = 0; i < this.animIndex; ++i) {
            this.candidateBits[i] = -1;
            this.candidateFlags[i] = -1;
            int value = this.cellCounts[i / this.animTick2][i % this.animTick2];
            // Closed sub-cells are marked -2 so visitNeighbor never enqueues them. The selected
            // cell (2) stays -1, so it can be reached even when its own tile is closed.
            if (value == 0) {
                this.candidateBits[i] = -2;
                continue;
            }
            // If several cells hold 2, the last one in row-major order becomes the target. If none
            // does, animCount keeps its earlier value.
            if (value == 2) {
                this.animCount = i;
                continue;
            }
            // With no centre marker in the mask, animPhase keeps the start cell from an earlier
            // call.
            if (value != 3) continue;
            this.animPhase = i;
        }
        // The queue starts with only the centre in it, as both head and tail.
        this.animStep = this.animPhase;
        this.animFrame2 = this.animPhase;
        int i = 0;
        s = this.candidateBits.length;
        // Walks the queue one node per pass and enqueues the four mask neighbours of the current
        // node. Reaching the selected cell means a chain of open sub-cells joins it to the centre.
        while (this.animStep != this.animCount) {
            this.visitNeighbor(this.animStep, 1);
            this.visitNeighbor(this.animStep, -1);
            this.visitNeighbor(this.animStep, this.animTick2);
            this.visitNeighbor(this.animStep, -this.animTick2);
            // Keeps a -1 link, the end of the queue, from being used as an index.
            if (this.animStep >= 0 && this.animStep < this.candidateBits.length) {
                this.animStep = this.candidateBits[this.animStep];
            }
            // At most one pass per mask cell, so the walk always ends. Hitting the cap means the
            // queue ran dry or stalled before the target, which is reported as no path.
            if (++i != s) continue;
            return false;
        }
        return true;
    }

    private void visitNeighbor(int from, int step) {
        // Bounds are checked on the flat index only, so steps past the first or last mask row are
        // dropped.
        if (from + step < 0 || from + step >= this.candidateBits.length) {
            return;
        }
        // candidateBits is both the visited mark and the queue. A -1 entry is an open cell not yet
        // linked in. Appending writes the new index into the tail's slot, so closed (-2) cells are
        // never queued.
        if (this.candidateBits[from + step] == -1) {
            this.candidateBits[this.animFrame2] = from + step;
            this.animFrame2 = from + step;
            // Stores the negated step, which is the offset from the new cell back to the cell that
            // reached it.
            this.candidateFlags[from + step] = -step;
        }
    }

    private void recomputeFlows() {
        // The mask is rebuilt once per pass, and only the selected middle cell changes between
        // searches.
        this.buildSubCellMask();
        for (int x = 0; x < this.cells.length; ++x) {
            for (int y = 0; y < this.cells[x].length; ++y) {
                if (this.cells[x][y].kind != 0) continue;
                // findPath takes the last 2 it finds as the target, so each select is undone by
                // deselectCell before the next tile is selected.
                this.selectCell(x, y);
                // previouslyActive holds the result from the pass before this one.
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
     * Tests whether the tile id in cursorFrame[0], placed at (x, y), would link to an active
     * neighbour, with both tiles open toward each other. Positions off the 9 by 9 board, or on a
     * kind 4 cell, never connect. Neighbours of kind 4 or 5 are ignored.
     */
    private boolean hasConnection(int x, int y) {
        int id = this.cursorFrame[0];
        if (x < 0 || y < 0 || x >= 9 || y >= 9 || this.cells[x][y].kind == 4) {
            return false;
        }
        // The y - 1 neighbour needs the candidate open toward y - 1 (opensLeft) and itself open
        // toward y + 1 (opensRight). The other three checks pair sides the same way.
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
     * True for ids whose mask opens toward y - 1. opensRight covers y + 1, opensTop covers x - 1
     * and opensBottom covers x + 1, matching the patterns in buildSubCellMask.
     */
    private boolean opensLeft(int id) {
        return id == 0 || id == 4 || id == 6 || id == 9 || id == 10 || id == 12 || id == 13 || id == 14 || id == 15;
    }

    private boolean opensRight(int id) {
        return id == 1 || id == 4 || id == 7 || id == 8 || id == 10 || id == 11 || id == 12 || id == 14 || id == 15;
    }

    private boolean opensTop(int id) {
        return id == 2 || id == 5 || id == 8 || id == 9 || id == 11 || id == 12 || id == 13 || id == 14 || id == 15;
    }

    private boolean opensBottom(int id) {
        return id == 3 || id == 5 || id == 6 || id == 7 || id == 10 || id == 11 || id == 13 || id == 14 || id == 15;
    }

    private void resetState2() {
        this.debugMode = true;
        // Clears the tile under the cursor. Kind 5 takes it out of hasConnection, and targetId -1
        // makes its mask block all closed.
        this.cells[this.cursorPos[0]][this.cursorPos[1]].kind = 5;
        this.cells[this.cursorPos[0]][this.cursorPos[1]].targetId = -1;
        this.cells[this.cursorPos[0]][this.cursorPos[1]].active = false;
        this.cells[this.cursorPos[0]][this.cursorPos[1]].phase = 0;
        this.cells[this.cursorPos[0]][this.cursorPos[1]].timer = 0;
        if (this.cells[this.cursorPos[0]][this.cursorPos[1]].animation != null) {
            // The reference is nulled after release, so a later reset of this cell skips the
            // release.
            this.cells[this.cursorPos[0]][this.cursorPos[1]].animation.release();
            this.cells[this.cursorPos[0]][this.cursorPos[1]].animation = null;
        }
        // Flows are recomputed before countOpenSides because countOpenSides reads the active flags
        // they set.
        this.recomputeFlows();
        this.countOpenSides();
        this.updateCellStates();
        // Only the first nine ids slots are handled, and each is cleared to -1 after its effect is
        // applied.
        for (int k = 0; k < 9; ++k) {
            switch (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[k]) {
                case 12: 
                case 13: 
                case 14: {
                    // Ids 12 to 14 lower barValueA. The maxima shrink only when that decrement
                    // happens and barMaxFull is above 3. Each maximum has a floor (barMaxFull 3,
                    // barMaxPanel 2, barMaxAlt 1), and barValueB and barValueC are clamped to the
                    // new maxima.
                    if (this.barValueA > 0) {
                        --this.barValueA;
                        if (this.barMaxFull > 3) {
                            --this.barMaxFull;
                            if (this.barMaxPanel > 2) {
                                --this.barMaxPanel;
                                if (this.barValueB > this.barMaxPanel) {
                                    this.barValueB = this.barMaxPanel;
                                }
                            }
                            if (this.barMaxAlt > 1) {
                                --this.barMaxAlt;
                                if (this.barValueC > this.barMaxAlt) {
                                    this.barValueC = this.barMaxAlt;
                                }
                            }
                        }
                    }
                    break;
                }
                case 15: 
                case 16: 
                case 17: {
                    // Ids 15 to 17 lower barValueB and ids 18 to 20 lower barValueC, never below
                    // 0.
                    if (this.barValueB <= 0) break;
                    --this.barValueB;
                    break;
                }
                case 18: 
                case 19: 
                case 20: {
                    if (this.barValueC <= 0) break;
                    --this.barValueC;
                }
            }
            this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[k] = -1;
        }
        for (int k = 0; k < this.cells[this.cursorPos[0]][this.cursorPos[1]].values.length; ++k) {
            this.cells[this.cursorPos[0]][this.cursorPos[1]].values[k] = 0;
        }
    }

    private void countOpenSides() {
        int visible = 0;
        int required = 1;
        boolean prevLeft = this.leftOpen;
        boolean prevRight = this.loadedB;
        boolean prevTop = this.gameOver;
        boolean prevBottom = this.bottomOpen;
        this.leftOpen = false;
        this.loadedB = false;
        this.gameOver = false;
        this.bottomOpen = false;
        // Each check asks whether the middle tile of one board edge is an active kind 0 tile that
        // opens off the board on that side. required starts at 1, so it ranges from 1 to 5. For
        // example, two open edges give 3.
        if (this.cells[4][0].kind == 0 && this.cells[4][0].active && this.opensLeft(this.cells[4][0].targetId)) {
            this.leftOpen = true;
            ++required;
        }
        if (this.cells[4][8].kind == 0 && this.cells[4][8].active && this.opensRight(this.cells[4][8].targetId)) {
            this.loadedB = true;
            ++required;
        }
        if (this.cells[0][4].kind == 0 && this.cells[0][4].active && this.opensTop(this.cells[0][4].targetId)) {
            this.gameOver = true;
            ++required;
        }
        if (this.cells[8][4].kind == 0 && this.cells[8][4].active && this.opensBottom(this.cells[8][4].targetId)) {
            this.bottomOpen = true;
            ++required;
        }
        // Only a change in the count sets flashing. Dropping back to 1, with no edge open, also
        // clears comboBonus.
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

    public void setDirection(int d) {
        // Offsets and the frame counter restart on every call, even when the direction is
        // unchanged.
        this.gapC = 0;
        this.gapD = 0;
        this.animFrame = 0;
        // Direction 0 stops movement. Directions 3 and 4 need room toward x - 1 and x + 1, and 1
        // and 2 need room toward y - 1 and y + 1, on the 9 by 9 board. A blocked move is treated
        // as 0.
        if (d == 0) {
            this.animating2 = false;
            this.direction = 0;
        } else if (this.cursorPos[0] > 0 && d == 3 || this.cursorPos[0] < 8 && d == 4 || this.cursorPos[1] > 0 && d == 1 || this.cursorPos[1] < 8 && d == 2) {
            this.animating2 = true;
            this.direction = d;
            this.updateHint();
        } else {
            this.animating2 = false;
            this.direction = 0;
        }
    }

    /**
     * Same as setDirection but without the board-edge check.
     */
    public void forceDirection(int d) {
        this.gapC = 0;
        this.gapD = 0;
        this.animFrame = 0;
        if (d == 0) {
            this.animating2 = false;
            this.direction = 0;
        } else {
            this.animating2 = true;
            this.direction = d;
            this.updateHint();
        }
    }

    private void updateOffsets() {
        if (this.direction == 3 || this.direction == 4) {
            // Linear progress truncated by integer division. For example, gapA 30, animFrame 2 and
            // animFrames 6 give gapC 10. animFrames must be non-zero while moving, and gapC is
            // capped at gapA once animFrame passes animFrames.
            this.gapC = this.gapA * this.animFrame / this.animFrames;
            this.gapD = this.offsetTop * this.animFrame / this.animFrames;
            if (this.gapC > this.gapA) {
                this.gapC = this.gapA;
            }
        } else if (this.direction == 1 || this.direction == 2) {
            this.gapC = this.gapB * this.animFrame / this.animFrames;
            this.gapD = this.moveType * this.animFrame / this.animFrames;
            if (this.gapC > this.gapB) {
                this.gapC = this.gapB;
            }
        }
    }

    /**
     * Maps the cursor delta to a corner of the row-major 3 by 3 ids block: 0 for no delta, 2 for x
     * only, 6 for y only, 8 for both. Only zero versus non-zero matters, not the sign.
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

    public int getCurrentCellValue() {
        return this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[this.quadrantIndex()];
    }

    public void onKeyPressed(int keyCode) {
        // Keys 21 to 23 all set the state of the first dialog sprite. Key 21 also sets fireHeld,
        // and keys 22 and 23 set active.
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
            this.active = true;
        }
    }

    GameScreen2 game;
    private static TextLabel iconSheet;
    private int[] columnCandidates;
    private static final int[] bonusIds;
    private FrameAnimator[] dialogSprites;
    private AnimationState[][] cells;
    /**
     * Sub-cell mask with three rows and three columns per tile. Values are 0 closed, 1 open, 2 for
     * the selected tile's middle and 3 for the centre.
     */
    private int[][] cellCounts;
    private int logIndex;
    private int logCount;
    /**
     * Search links: -2 closed, -1 not yet linked, otherwise the next queued flat index.
     */
    private int[] candidateBits;
    /**
     * Negated step that first reached each index, or -1 if none did.
     */
    private int[] candidateFlags;
    private int animStep;
    private int animFrame2;
    private int animTick2;
    private int animIndex;
    private int animCount;
    private int animPhase;
    private int[] cursorPos;
    private int[] cursorDelta;
    private int barMaxFull;
    private int barMaxPanel;
    private int barMaxAlt;
    private int barValueA;
    private int barValueB;
    private int barValueC;
    public boolean debugMode;
    private String titleText;
    private String hintTwo;
    private boolean fireHeld;
    private int blinkTicks;
    private boolean leftOpen;
    private boolean loadedB;
    private boolean gameOver;
    private boolean bottomOpen;
    private int chainLength;
    private boolean animating2;
    private int comboBonus;
    private boolean flashing;
    private int gapA;
    private int gapB;
    private int gapC;
    private int gapD;
    private int direction;
    private int animFrame;
    private int animFrames;
    private int moveType;
    private int offsetTop;
    private boolean active;
    private int[] gridY;
    private int[] cursorFrame;
    private final int boardX;
    private final int boardY;
    private final int cellWidth;
    private final int cellHeight2;
    private String bottomLabel;
    private int[] hintRows;
    private String message;
    private String statusText;
    private String bestText;
    private String headerText;
    private String footerText2;

    static {
        int[] nArray = new int[6];
        nArray[0] = 65619;
        nArray[1] = 65612;
        nArray[2] = 65920;
        nArray[3] = 65650;
        nArray[4] = 65641;
        nArray[5] = 65757;
        bonusIds = nArray;
    }
}
