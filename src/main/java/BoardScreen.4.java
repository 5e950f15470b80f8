public final class BoardScreen {

    private Game game;
    private String caption;
    private String message;
    private int mode;
    private String notice;
    private String hintZero;
    private String hintOne;
    private String hintTwo;
    private int[] values;
    private String[] lines;
    /**
     * scoreA and scoreB are summed into labelA by refreshTotal; scoreC is copied into countValue
     * by refreshCount.
     */
    private int scoreA;
    private int scoreB;
    private int scoreC;
    private String labelA;
    private String countValue;
    private int position;
    private int lastIndex2 = 8;
    private Sprite cursorSprite;
    private int boardHeightPx;
    private int column;
    /**
     * Indexed by a cell's tile value, so it needs an entry for every tile that placeItem can draw.
     */
    private Sprite[] cellSprites;
    /**
     * Upper bound of the random frame that placeItem gives tiles above 4.
     */
    private int maxValue;
    /**
     * The three choices picked by shuffleLayout, one per round; the same choice may appear more
     * than once.
     */
    private int[] chosen;
    /**
     * One 0/1 roll per choice group (five groups), overwritten in each round of shuffleLayout.
     */
    private int[] gridValuesA;
    /**
     * 0/1 flags for choices 0..14, rebuilt from gridValuesA in each round; it needs at least 15
     * entries.
     */
    private int[] allowed;
    private static final int[] gridIdsJ;
    private static final int[] gridIdsK;
    private static final int[] gridIdsL;
    private static final int[] gridIdsN;
    private static final int[] gridIdsO;
    private static final int[] gridIdsAC;
    private int drawY;
    private int blockIndex;
    /**
     * Board indexed [row][col], 9 by 9; each cell carries kind, items, extra, tile, sprite, costs,
     * bonuses, total and rating.
     */
    private Cell[][] cells;
    // Revealed flags of the 9x9 board, keyed [row][col].
    private boolean[][] revealed;
    // Reused buffer for building the numeric label strings.
    private StringBuffer buffer;
    private int cursorX;
    // {row, col} of the focused cell.
    private int[] cursorPos;
    // Corner offset chosen by computeMove().
    private int[] cellOffset;
    /**
     * Selects which slot rule computeMove applies (5, 6, 7 or any other value).
     */
    private int phase;
    /**
     * When set, isFiveCell and hasMatchingItem both report false.
     */
    private boolean flagGa;
    /**
     * flagHa selects items 12..14 and flagIa selects 15..17 in hasMatchingItem and in phase 6 of
     * computeMove; flagHa wins when both are set.
     */
    private boolean flagHa;
    private boolean flagIa;

    /**
     * Expects buffer to be empty on entry and empties it again afterwards, so the next refresh
     * does not append to old digits; scoreA 3 and scoreB 4 give labelA "7".
     */
    private void refreshTotal() {
        int total = scoreA + scoreB;
        buffer.append(total);
        labelA = buffer.toString();
        buffer.delete(0, buffer.length());
    }

    /**
     * Uses the same buffer protocol as refreshTotal, so the two can be called in either order.
     */
    private void refreshCount() {
        buffer.append(scoreC);
        countValue = buffer.toString();
        buffer.delete(0, buffer.length());
    }

    /**
     * True only when game.getCounter(8) returns 0 and the focused cell is of kind 6.
     */
    public final boolean isSixCell() {
        if (game.getCounter(8) == 0 && cells[cursorPos[0]][cursorPos[1]].kind == 6) {
            return true;
        }
        return false;
    }

    /**
     * Same pattern as isSixCell with counter 9 and kind 5, and it is also blocked while flagGa is
     * set.
     */
    public final boolean isFiveCell() {
        if (game.getCounter(9) == 0 && cells[cursorPos[0]][cursorPos[1]].kind == 5 && !flagGa) {
            return true;
        }
        return false;
    }

    /**
     * Same pattern with counter 10 and kind 4.
     */
    public final boolean isFourCell() {
        if (game.getCounter(10) == 0 && cells[cursorPos[0]][cursorPos[1]].kind == 4) {
            return true;
        }
        return false;
    }

    /**
     * Only indices 39, 40 and 41 map to hint strings; any other index yields an empty string
     * rather than null.
     */
    public final String getLabel(int index) {
        switch (index) {
            case 39:
                return hintZero;
            case 40:
                return hintOne;
            case 41:
                return hintTwo;
            default:
                return "";
        }
    }

    /**
     * A cell of kind 4 or 5 is revealed when any neighbour is of another kind. Revealed kind-4 cells
     * get an item placed; hidden kind-5 cells are reset to an empty kind-4 cell.
     */
    private void updateRevealed() {
        // Scans in row-major order; because kinds 4 and 5 count as one group in every neighbour
        // test, turning a 4 into a 5 mid-scan does not change the result for later cells.
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                // Cells outside the 4/5 group are never marked revealed.
                if (cells[row][col].kind != 4 && cells[row][col].kind != 5) {
                    revealed[row][col] = false;
                } else if (col > 0 && cells[row][col - 1].kind != 4 && cells[row][col - 1].kind != 5
                        || col > 0 && row > 0 && cells[row - 1][col - 1].kind != 4 && cells[row - 1][col - 1].kind != 5
                        || col > 0 && row < 8 && cells[row + 1][col - 1].kind != 4 && cells[row + 1][col - 1].kind != 5
                        || col < 8 && cells[row][col + 1].kind != 4 && cells[row][col + 1].kind != 5
                        || col < 8 && row > 0 && cells[row - 1][col + 1].kind != 4 && cells[row - 1][col + 1].kind != 5
                        || col < 8 && row < 8 && cells[row + 1][col + 1].kind != 4 && cells[row + 1][col + 1].kind != 5
                        || row > 0 && cells[row - 1][col].kind != 4 && cells[row - 1][col].kind != 5
                        || row < 8 && cells[row + 1][col].kind != 4 && cells[row + 1][col].kind != 5) {
                    // Neighbours off the board are skipped by the col/row guards, so an edge cell
                    // is revealed only by a real neighbour of another kind, never by the border
                    // itself.
                    revealed[row][col] = true;
                    // Only kind 4 is passed to placeItem; an already revealed kind-5 cell keeps
                    // its tile and sprite.
                    if (cells[row][col].kind == 4) {
                        placeItem(row, col);
                    }
                } else {
                    revealed[row][col] = false;
                    // A kind-5 cell with no foreign neighbour is cleared back to the same blank
                    // state that placeItem starts from, with kind 4.
                    if (cells[row][col].kind == 5) {
                        if (row >= 0 && row < 9 && col >= 0 && col < 9) {
                            cells[row][col].kind = 4;
                            for (int i = 0; i < cells[row][col].items.length; i++) {
                                cells[row][col].items[i] = -1;
                            }
                            cells[row][col].extra = 0;
                            cells[row][col].tile = -1;
                            // The sprite is released before the reference is dropped, as placeItem
                            // also does before replacing one.
                            if (cells[row][col].sprite != null) {
                                cells[row][col].sprite.release();
                                cells[row][col].sprite = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /** Turns a kind-4 cell into kind 5 and, with a 70% chance, gives it a random tile sprite. */
    private void placeItem(int row, int col) {
        // Off-board coordinates are ignored, which lets shuffleLayout pass all eight neighbours of
        // an edge or corner cell without checks.
        if (row < 0 || row >= 9 || col < 0 || col >= 9) {
            return;
        }

        boolean match = true;
        // Cells of any kind other than 4 are left untouched, so calling this twice on one cell
        // does nothing the second time.
        if (cells[row][col].kind != 4) {
            match = false;
        }

        if (match) {
            // The cell is cleared first; if the chance roll below fails it stays kind 5 with tile
            // -1 and no sprite.
            cells[row][col].kind = 5;
            for (int i = 0; i < cells[row][col].items.length; i++) {
                cells[row][col].items[i] = -1;
            }
            cells[row][col].extra = 0;
            cells[row][col].tile = -1;

            if (RandomSource.nextInt(1, 1000) > 300) {
                int newTile = RandomSource.nextInt(0, 7);
                cells[row][col].tile = newTile;
                // Tiles 0..4 always show frame 0; higher tiles get a random frame drawn from
                // 0..maxValue, stored in extra.
                if (cells[row][col].tile <= 4) {
                    cells[row][col].extra = 0;
                } else {
                    cells[row][col].extra = RandomSource.nextInt(0, maxValue);
                }

                // Any earlier sprite is released before a new one is made, so a cell never holds
                // two.
                if (cells[row][col].sprite != null) {
                    cells[row][col].sprite.release();
                    cells[row][col].sprite = null;
                }

                cells[row][col].sprite = new Sprite();
                // Attaching through cellSprites[tile] ties the new sprite to the shared sprite for
                // that tile before its frame is set.
                cellSprites[cells[row][col].tile].attach(cells[row][col].sprite);
                cells[row][col].sprite.setFrame(cells[row][col].extra);
            }
        }
    }

    /**
     * Reads the flag last computed by updateRevealed; it does not recompute it.
     */
    public final boolean isRevealed() {
        return revealed[cursorPos[0]][cursorPos[1]];
    }

    public final boolean isEmptyCell() {
        if (cells[cursorPos[0]][cursorPos[1]].kind == 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the first nine item slots, so items must hold at least nine entries; any value
     * in 12..20 counts.
     */
    private boolean hasKindItem() {
        for (int i = 0; i < 9; i++) {
            int item = cells[cursorPos[0]][cursorPos[1]].items[i];
            if (item == 12 || item == 13 || item == 14
                    || item == 15 || item == 16 || item == 17
                    || item == 18 || item == 19 || item == 20) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without flagHa or flagIa no item can match and the result is false.
     */
    private boolean hasMatchingItem() {
        if (flagGa) {
            return false;
        }
        for (int i = 0; i < 9; i++) {
            int item = cells[cursorPos[0]][cursorPos[1]].items[i];
            if (flagHa) {
                if (item == 12 || item == 13 || item == 14) {
                    return true;
                }
            } else if (flagIa) {
                if (item == 15 || item == 16 || item == 17) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Places items around the focused cell, refreshes the revealed flags, then picks three choices
     * from 0..14; each group of choices is allowed with its own percent chance.
     */
    public final void shuffleLayout() {
        // The focused cell itself is not passed to placeItem, only its eight neighbours.
        int row = cursorPos[0];
        int col = cursorPos[1];
        placeItem(row - 1, col - 1);
        placeItem(row, col - 1);
        placeItem(row + 1, col - 1);
        placeItem(row - 1, col);
        placeItem(row + 1, col);
        placeItem(row - 1, col + 1);
        placeItem(row, col + 1);
        placeItem(row + 1, col + 1);
        // Runs after the neighbours are placed so their new kind 5 feeds into the revealed flags,
        // and so that any kind-5 cell left without a foreign neighbour is reset.
        updateRevealed();
        for (int i = 0; i < 3; i++) {
            // Groups and their percent chances: choices 0..3 at 40, 4..5 at 90, 6..9 at 80, 10..13
            // at 80, and choice 14 at 100.
            for (int j = 0; j < 5; j++) {
                int chance = 0;
                switch (j) {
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
                    default:
                        break;
                }
                if (RandomSource.nextInt(1, 100) <= chance) gridValuesA[j] = 1;
                else gridValuesA[j] = 0;
            }
            // allowed is cleared in every round, so a group allowed in an earlier round does not
            // leak into the next one.
            for (int j = 0; j < allowed.length; j++) allowed[j] = 0;
            for (int j = 0; j < 5; j++) {
                switch (j) {
                    case 0:
                        if (gridValuesA[j] == 1) {
                            allowed[0] = 1;
                            allowed[1] = 1;
                            allowed[2] = 1;
                            allowed[3] = 1;
                        }
                        break;
                    case 1:
                        if (gridValuesA[j] == 1) {
                            allowed[4] = 1;
                            allowed[5] = 1;
                        }
                        break;
                    case 2:
                        if (gridValuesA[j] == 1) {
                            allowed[6] = 1;
                            allowed[7] = 1;
                            allowed[8] = 1;
                            allowed[9] = 1;
                        }
                        break;
                    case 3:
                        if (gridValuesA[j] == 1) {
                            allowed[10] = 1;
                            allowed[11] = 1;
                            allowed[12] = 1;
                            allowed[13] = 1;
                        }
                        break;
                    // With chance 100, group 4 sets allowed[14] whenever the draw is at most 100,
                    // so the retry loop below has at least choice 14 to land on.
                    case 4:
                        if (gridValuesA[j] == 1) {
                            allowed[14] = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
            int choice;
            // Draws until the choice belongs to an allowed group; for example, if only groups 1
            // and 4 pass, the result is 4, 5 or 14.
            do {
                choice = RandomSource.nextInt(0, 14);
            } while (allowed[choice] == 0);
            chosen[i] = choice;
        }

    }

    /** Maps a choice 0..14 to a pattern value, picking between variants at random. */
    private static int rollPattern(int kind) {
        // first and second are drawn up front; cases 0..9 use only first, and the later cases
        // redraw them as needed.
        int result = 0;
        int first = RandomSource.nextInt(0, 3);
        int second = RandomSource.nextInt(0, 3);
        switch (kind) {
            case 0:
                result = 4;
                break;
            case 1:
                result = 12;
                break;
            case 2:
                result = 16;
                break;
            case 3:
                result = 8;
                break;
            // Cases 4..9 choose between two values on first > 1; for kind 5, first 2 gives 14 and
            // first 0 gives 7.
            case 4:
                result = first > 1 ? 2 : 9;
                break;
            case 5:
                result = first > 1 ? 14 : 7;
                break;
            case 6:
                result = first > 1 ? 1 : 5;
                break;
            case 7:
                result = first > 1 ? 10 : 6;
                break;
            case 8:
                result = first > 1 ? 11 : 15;
                break;
            case 9:
                result = first > 1 ? 3 : 13;
                break;
            // The loops bring first to at most 2 and then make second at most 2 and different from
            // first, so that first and second pick one of three value pairs; for kind 10, first 1
            // and second 0 give 9, and second 2 gives 10.
            case 10:
                while (first > 2) first = RandomSource.nextInt(0, 2);
                while (second > 2 || second == first) second = RandomSource.nextInt(0, 2);
                switch (first) {
                    case 0:
                        result = second == 1 ? 2 : 1;
                        break;
                    case 1:
                        result = second == 0 ? 9 : 10;
                        break;
                    case 2:
                        result = second == 0 ? 5 : 6;
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                while (first > 2) first = RandomSource.nextInt(0, 2);
                while (second > 2 || second == first) second = RandomSource.nextInt(0, 2);
                switch (first) {
                    case 0:
                        result = second == 1 ? 11 : 10;
                        break;
                    case 1:
                        result = second == 0 ? 15 : 14;
                        break;
                    case 2:
                        result = second == 0 ? 6 : 7;
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                while (first > 2) first = RandomSource.nextInt(0, 2);
                while (second > 2 || second == first) second = RandomSource.nextInt(0, 2);
                switch (first) {
                    case 0:
                        result = second == 1 ? 2 : 3;
                        break;
                    case 1:
                        result = second == 0 ? 9 : 11;
                        break;
                    case 2:
                        result = second == 0 ? 13 : 15;
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                while (first > 2) first = RandomSource.nextInt(0, 2);
                while (second > 2 || second == first) second = RandomSource.nextInt(0, 2);
                switch (first) {
                    case 0:
                        result = second == 1 ? 3 : 1;
                        break;
                    case 1:
                        result = second == 0 ? 13 : 14;
                        break;
                    case 2:
                        result = second == 0 ? 5 : 7;
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                while (second == first) second = RandomSource.nextInt(0, 3);
                switch (first) {
                    case 0:
                        result = second == 1 ? 2 : second == 2 ? 3 : 1;
                        break;
                    case 1:
                        result = second == 0 ? 9 : second == 2 ? 11 : 10;
                        break;
                    case 2:
                        result = second == 0 ? 13 : second == 1 ? 15 : 14;
                        break;
                    case 3:
                        result = second == 0 ? 5 : second == 1 ? 6 : 7;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Sets cellOffset to the first of the corner slots 0, 2, 6, 8 of the focused cell whose item fits
     * the current phase; leaves it unchanged when none fits.
     */
    public final void computeMove() {
        // Slots are tried in the fixed order 0, 2, 6, 8; slot 2 maps to {1,0}, slot 6 to {0,1} and
        // slot 8 to {1,1}. In phase 5 only an empty slot (item 0) qualifies; for example, items[0]
        // 3 and items[2] 0 give {1,0}.
        if (phase == 5) {
            if (cells[cursorPos[0]][cursorPos[1]].items[0] == 0) {
                cellOffset[0] = 0;
                cellOffset[1] = 0;
            } else if (cells[cursorPos[0]][cursorPos[1]].items[2] == 0) {
                cellOffset[0] = 1;
                cellOffset[1] = 0;
            } else if (cells[cursorPos[0]][cursorPos[1]].items[6] == 0) {
                cellOffset[0] = 0;
                cellOffset[1] = 1;
            } else if (cells[cursorPos[0]][cursorPos[1]].items[8] == 0) {
                cellOffset[0] = 1;
                cellOffset[1] = 1;
            }
        } else if (phase == 6) {
            if (flagHa) {
                if (cells[cursorPos[0]][cursorPos[1]].items[0] == 0
                        || cells[cursorPos[0]][cursorPos[1]].items[0] >= 12
                        && cells[cursorPos[0]][cursorPos[1]].items[0] <= 14) {
                    cellOffset[0] = 0;
                    cellOffset[1] = 0;
                } else if (cells[cursorPos[0]][cursorPos[1]].items[2] == 0
                        || cells[cursorPos[0]][cursorPos[1]].items[2] >= 12
                        && cells[cursorPos[0]][cursorPos[1]].items[2] <= 14) {
                    cellOffset[0] = 1;
                    cellOffset[1] = 0;
                } else if (cells[cursorPos[0]][cursorPos[1]].items[6] == 0
                        || cells[cursorPos[0]][cursorPos[1]].items[6] >= 12
                        && cells[cursorPos[0]][cursorPos[1]].items[6] <= 14) {
                    cellOffset[0] = 0;
                    cellOffset[1] = 1;
                } else if (cells[cursorPos[0]][cursorPos[1]].items[8] == 0
                        || cells[cursorPos[0]][cursorPos[1]].items[8] >= 12
                        && cells[cursorPos[0]][cursorPos[1]].items[8] <= 14) {
                    cellOffset[0] = 1;
                    cellOffset[1] = 1;
                }
            } else if (flagIa) {
                if (cells[cursorPos[0]][cursorPos[1]].items[0] == 0
                        || cells[cursorPos[0]][cursorPos[1]].items[0] >= 15
                        && cells[cursorPos[0]][cursorPos[1]].items[0] <= 17) {
                    cellOffset[0] = 0;
                    cellOffset[1] = 0;
                } else if (cells[cursorPos[0]][cursorPos[1]].items[2] == 0
                        || cells[cursorPos[0]][cursorPos[1]].items[2] >= 15
                        && cells[cursorPos[0]][cursorPos[1]].items[2] <= 17) {
                    cellOffset[0] = 1;
                    cellOffset[1] = 0;
                } else if (cells[cursorPos[0]][cursorPos[1]].items[6] == 0
                        || cells[cursorPos[0]][cursorPos[1]].items[6] >= 15
                        && cells[cursorPos[0]][cursorPos[1]].items[6] <= 17) {
                    cellOffset[0] = 0;
                    cellOffset[1] = 1;
                } else if (cells[cursorPos[0]][cursorPos[1]].items[8] == 0
                        || cells[cursorPos[0]][cursorPos[1]].items[8] >= 15
                        && cells[cursorPos[0]][cursorPos[1]].items[8] <= 17) {
                    cellOffset[0] = 1;
                    cellOffset[1] = 1;
                }
            }
        } else if (phase == 7) {
            if (cells[cursorPos[0]][cursorPos[1]].items[0] >= 12
                    && cells[cursorPos[0]][cursorPos[1]].items[0] <= 20) {
                cellOffset[0] = 0;
                cellOffset[1] = 0;
            } else if (cells[cursorPos[0]][cursorPos[1]].items[2] >= 12
                    && cells[cursorPos[0]][cursorPos[1]].items[2] <= 20) {
                cellOffset[0] = 1;
                cellOffset[1] = 0;
            } else if (cells[cursorPos[0]][cursorPos[1]].items[6] >= 12
                    && cells[cursorPos[0]][cursorPos[1]].items[6] <= 20) {
                cellOffset[0] = 0;
                cellOffset[1] = 1;
            } else if (cells[cursorPos[0]][cursorPos[1]].items[8] >= 12
                    && cells[cursorPos[0]][cursorPos[1]].items[8] <= 20) {
                cellOffset[0] = 1;
                cellOffset[1] = 1;
            }
        } else if (cells[cursorPos[0]][cursorPos[1]].items[0] == 0
                || cells[cursorPos[0]][cursorPos[1]].items[0] >= 12
                && cells[cursorPos[0]][cursorPos[1]].items[0] <= 20) {
            cellOffset[0] = 0;
            cellOffset[1] = 0;
        } else if (cells[cursorPos[0]][cursorPos[1]].items[2] == 0
                || cells[cursorPos[0]][cursorPos[1]].items[2] >= 12
                && cells[cursorPos[0]][cursorPos[1]].items[2] <= 20) {
            cellOffset[0] = 1;
            cellOffset[1] = 0;
        } else if (cells[cursorPos[0]][cursorPos[1]].items[6] == 0
                || cells[cursorPos[0]][cursorPos[1]].items[6] >= 12
                && cells[cursorPos[0]][cursorPos[1]].items[6] <= 20) {
            cellOffset[0] = 0;
            cellOffset[1] = 1;
        } else if (cells[cursorPos[0]][cursorPos[1]].items[8] == 0
                || cells[cursorPos[0]][cursorPos[1]].items[8] >= 12
                && cells[cursorPos[0]][cursorPos[1]].items[8] <= 20) {
            cellOffset[0] = 1;
            cellOffset[1] = 1;
        }
    }

    /**
     * Rates the focused cell 0..3 from the average cost of its items 12..20 and stores the sum of
     * their bonuses as its total.
     */
    private void computeRating() {
        int i;
        int count = 0;
        int totalCost = 0;
        int totalBonus = 0;
        // Only items 12..20 add to the count and to the sums; costs and bonuses are read at the
        // same index as the item, so they must be at least as long as items.
        for (i = 0; i < cells[cursorPos[0]][cursorPos[1]].items.length; i++) {
            switch (cells[cursorPos[0]][cursorPos[1]].items[i]) {
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    count++;
                    totalCost += cells[cursorPos[0]][cursorPos[1]].costs[i];
                    totalBonus += cells[cursorPos[0]][cursorPos[1]].bonuses[i];
                    break;
                default:
                    break;
            }
        }
        // total is written even when no item qualifies, in which case it becomes 0.
        cells[cursorPos[0]][cursorPos[1]].total = totalBonus;
        int averageCost = 0;
        if (count > 0) {
            // Scaling by 1000 keeps the fractional average in integer math; costs 1 and 2 give 3 *
            // 1000 / 2 = 1500, which falls in rating 2.
            averageCost = totalCost * 1000 / count;
        }
        // With no qualifying items, averageCost stays 0 and the rating is 0; the thresholds 1000,
        // 1500 and 2500 stand for average costs of 1.0, 1.5 and 2.5.
        if (averageCost < 1000) {
            cells[cursorPos[0]][cursorPos[1]].rating = 0;
        } else if (averageCost < 1500) {
            cells[cursorPos[0]][cursorPos[1]].rating = 1;
        } else if (averageCost < 2500) {
            cells[cursorPos[0]][cursorPos[1]].rating = 2;
        } else if (averageCost >= 2500) {
            cells[cursorPos[0]][cursorPos[1]].rating = 3;
        }
    }
}
