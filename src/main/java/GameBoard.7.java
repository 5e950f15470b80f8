import javax.microedition.lcdui.Graphics;

/**
 * Draws the 9x9 isometric board, its three-cell border strips and the objects on them, scrolled
 * and shifted according to the game state. cells is indexed [column][row], and cursorPos[0] is the
 * column and cursorPos[1] the row.
 */
public class GameBoard
{
    GameScreen2 game;
    private FrameAnimator[] boardSprites;
    private FrameAnimator[] cursorSprites;
    private FrameAnimator[] cellSprites;
    private FrameAnimator[] bulletSprites;
    private FrameAnimator[] cellSpritesB;
    private FrameAnimator[] cellSpritesC;
    private FrameAnimator[] difficultySprites;
    private FrameAnimator[] difficultyIconSprites;
    private FrameAnimator[] bestSprites;
    private FrameAnimator cursorSprite;
    public boolean autoPlay;
    private int[] cursorFrame;
    private AnimationState[][] cells;
    private AnimationState[][] bonusCells;
    private AnimationState[][] gridB;
    private AnimationState[][] gridC;
    private AnimationState[][] bottomCells;
    private boolean[][] cellMarked;
    private int[] cursorPos;
    private int chainLength;
    private int phase;
    private int phase2;
    private int phase3;
    private boolean canMove2;
    private boolean dangerFlag;
    private boolean blinkOn;
    private static TextLabel iconSheet;
    private static TextLabel largeFont;
    private boolean flashing;
    private int cycleIndex;
    private int moveType;
    private boolean animating2;
    private int direction;
    private int gapA;
    private int gapB;
    private int gapC;
    private int gapD;
    private int boardOffsetX;
    private int offsetTop;
    private int boardTop;
    private boolean paused;
    private boolean fireHeld;
    private static final int[] bonusIds;
    private String titleText;
    private String hintTwo;
    private String bottomLabel;
    public boolean ready;
    private String captionB;
    private int delayTicks;
    private int level;
    public boolean debugMode;

    public void paintBoard(final Graphics graphics) {
        final int state = this.game.getState();
        // State 38 shows the board at rest and reveals one text block per phase3 value, each
        // blinking with blinkOn. Phase3 3 shows only the slots.
        if (state == 38) {
            this.drawAt(graphics, this.cursorPos[0], this.cursorPos[1], 0, 0);
            if (this.phase3 == 0) {
                this.drawRepeat(graphics);
                if (this.blinkOn) {
                    this.draw(graphics);
                    this.drawOverlay(graphics, state);
                }
            }
            else if (this.phase3 == 1) {
                this.drawRepeat(graphics);
                if (this.blinkOn) {
                    this.drawTitle(graphics);
                }
            }
            else if (this.phase3 == 2) {
                this.drawRepeat(graphics);
                if (this.blinkOn) {
                    this.drawSubtitle(graphics);
                }
            }
            else if (this.phase3 == 3 && this.blinkOn) {
                this.drawSlots(graphics);
            }
        }
        else if (state == 6) {
            int offsetX = 0;
            int offsetY = 0;
            int column = this.cursorPos[0];
            int row = this.cursorPos[1];
            final int span = 1600;
            // While paused, the segment math is skipped, and phase2 and cycleIndex keep their last
            // values, so the view stays where it stopped.
            if (!this.paused) {
                final int previousPhase = this.phase2;
                // level counts down through five 1600-wide segments below 8000, and cycleIndex is
                // the progress into the current one. For example, level 7000 gives phase2 0 and
                // cycleIndex 1000, and level 5000 gives phase2 1 and 8000-5000-1600 = 1400. Before
                // easing, the progress is rescaled by 64/1600, so 1000 becomes 40.
                if (this.level > 6400) {
                    this.phase2 = 0;
                    this.cycleIndex = 8000 - this.level;
                }
                else if (this.level > 4800) {
                    this.phase2 = 1;
                    this.cycleIndex = 8000 - this.level - 1600;
                }
                else if (this.level > 3200) {
                    this.phase2 = 2;
                    this.cycleIndex = 8000 - this.level - 3200;
                }
                else if (this.level > 1600) {
                    this.phase2 = 3;
                    this.cycleIndex = 8000 - this.level - 4800;
                }
                else {
                    this.phase2 = 4;
                    this.cycleIndex = 8000 - this.level - 6400;
                }
                // eased progress within the current 1600-unit segment, in fixed point
                this.cycleIndex = FixedPoint.toInt(FixedPoint.multiply(Util.ease(FixedPoint.toFixed(this.cycleIndex * 64 / 1600)), FixedPoint.toFixed(1600)));
                // Crossing into a new segment holds the old one. phase2 steps back by one, level
                // is pinned to that segment's boundary so that cycleIndex equals 1600 (not eased),
                // and the scroll pauses with delayTicks set to 1000. Only the results 0 to 3 get a
                // boundary; any other value keeps level and cycleIndex as computed above.
                if (previousPhase != this.phase2 && !this.paused) {
                    --this.phase2;
                    this.delayTicks = 1000;
                    this.paused = true;
                    if (this.phase2 == 0) {
                        this.level = 6400;
                        this.cycleIndex = 8000 - this.level;
                    }
                    else if (this.phase2 == 1) {
                        this.level = 4800;
                        this.cycleIndex = 8000 - this.level - 1600;
                    }
                    else if (this.phase2 == 2) {
                        this.level = 3200;
                        this.cycleIndex = 8000 - this.level - 3200;
                    }
                    else if (this.phase2 == 3) {
                        this.level = 1600;
                        this.cycleIndex = 8000 - this.level - 4800;
                    }
                }
            }
            // scroll the view along one board edge per segment: whole cells plus a pixel remainder
            switch (this.phase2) {
                case 0: {
                    // The view row moves from the cursor row towards 8. A cursor row of 4 scrolls
                    // from row 4 to row 8 over the segment.
                    final int rows = 8 - this.cursorPos[1];
                    row += this.cycleIndex * rows / span;
                    final int rowSteps = this.cycleIndex * rows / span;
                    // Worked numbers with rows = 4 and cycleIndex = 1000: rowSteps = 1000*4/1600 =
                    // 2 whole cells, rowRest = 1000 - 2*1600/4 = 200, and the pixel offset is
                    // 200*moveType/400, half of one cell step. span/rows is an integer division,
                    // so rows must not be 0, which means the cursor row must be below 8 in this
                    // segment.
                    final int rowRest = this.cycleIndex - rowSteps * span / rows;
                    offsetX = rowRest * this.moveType / (span / rows);
                    offsetY = -(rowRest * this.gapB / (span / rows));
                    break;
                }
                // Each axis uses the same whole-cell plus remainder scheme as segment 0. Here cols
                // and rows are the cursor's own coordinates and are used as divisors, so both must
                // be nonzero in segments 1 to 3, and cols must be nonzero in segment 4.
                case 1: {
                    final int cols = this.cursorPos[0];
                    final int rows = this.cursorPos[1];
                    column -= this.cycleIndex * cols / span;
                    // The row counts down from 8 towards 8 minus the cursor row, while the column
                    // walks from the cursor column down to 0.
                    row = 8 - this.cycleIndex * rows / span;
                    final int colSteps = this.cycleIndex * cols / span;
                    final int colRest = this.cycleIndex - colSteps * span / cols;
                    final int rowSteps = this.cycleIndex * rows / span;
                    final int rowRest = this.cycleIndex - rowSteps * span / rows;
                    final int colDx = colRest * this.gapA / (span / cols);
                    final int colDy = colRest * this.offsetTop / (span / cols);
                    offsetX = colDx + -(rowRest * this.moveType / (span / rows));
                    offsetY = colDy + rowRest * this.gapB / (span / rows);
                    break;
                }
                case 2: {
                    final int cols = this.cursorPos[0];
                    final int rows = this.cursorPos[1];
                    // The column grows from 0 to the cursor column, while the row falls from the
                    // cursor row to 0.
                    column = this.cycleIndex * cols / span;
                    row -= this.cycleIndex * rows / span;
                    final int colSteps = this.cycleIndex * cols / span;
                    final int colRest = this.cycleIndex - colSteps * span / cols;
                    final int rowSteps = this.cycleIndex * rows / span;
                    final int rowRest = this.cycleIndex - rowSteps * span / rows;
                    final int colDx = -(colRest * this.gapA / (span / cols));
                    final int colDy = -(colRest * this.offsetTop / (span / cols));
                    offsetX = colDx + -(rowRest * this.moveType / (span / rows));
                    offsetY = colDy + rowRest * this.gapB / (span / rows);
                    break;
                }
                case 3: {
                    final int cols = this.cursorPos[0];
                    final int rows = this.cursorPos[1];
                    column += this.cycleIndex * cols / span;
                    // The row grows from 0 to the cursor row. The column starts at the cursor
                    // column and adds up to the same amount again.
                    row = this.cycleIndex * rows / span;
                    final int colSteps = this.cycleIndex * cols / span;
                    final int colRest = this.cycleIndex - colSteps * span / cols;
                    final int rowSteps = this.cycleIndex * rows / span;
                    final int rowRest = this.cycleIndex - rowSteps * span / rows;
                    final int colDx = -(colRest * this.gapA / (span / cols));
                    final int colDy = -(colRest * this.offsetTop / (span / cols));
                    offsetX = colDx + rowRest * this.moveType / (span / rows);
                    offsetY = colDy + -(rowRest * this.gapB / (span / rows));
                    break;
                }
                case 4: {
                    final int cols = this.cursorPos[0];
                    // The column falls from 8 towards 8 minus the cursor column, and the row stays
                    // at the cursor row.
                    column = 8 - this.cycleIndex * cols / span;
                    final int colSteps = this.cycleIndex * cols / span;
                    final int colRest = this.cycleIndex - colSteps * span / cols;
                    offsetX = colRest * this.gapA / (span / cols);
                    offsetY = colRest * this.offsetTop / (span / cols);
                    break;
                }
            }
            // The offsets apply to every cell, so the whole board glides between whole-cell steps.
            this.drawAt(graphics, column, row, offsetX, offsetY);
        }
        else if (state == 5) {
            this.drawAt(graphics, this.cursorPos[0], this.cursorPos[1], 0, 0);
        }
        else {
            // This slides the board by one cell during a move. Directions 1 and 2 are opposite
            // shifts built from gapD and gapC, and 3 and 4 are opposite shifts built from gapC and
            // gapD.
            int shiftX = 0;
            int shiftY = 0;
            if (this.animating2) {
                if (this.direction == 1) {
                    shiftX = -this.gapD;
                    shiftY = this.gapC;
                }
                else if (this.direction == 2) {
                    shiftX = this.gapD;
                    shiftY = -this.gapC;
                }
                else if (this.direction == 3) {
                    shiftX = this.gapC;
                    shiftY = this.gapD;
                }
                else if (this.direction == 4) {
                    shiftX = -this.gapC;
                    shiftY = -this.gapD;
                }
            }
            this.drawAt(graphics, this.cursorPos[0], this.cursorPos[1], shiftX, shiftY);
            // The footer appears only in states 14 and 15, and sits under the slots, the repeat
            // text, the title and the hints.
            if (state == 14 || state == 15) {
                this.drawFooter(graphics);
            }
            this.drawSlots(graphics);
            this.drawRepeat(graphics);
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
            this.drawTitle(graphics);
            this.drawSubtitle(graphics);
            this.drawHint(graphics, state);
            // The chain counter is drawn last so it sits over everything, and only while flashing
            // in states 11 and 12.
            if ((state == 11 || state == 12) && this.flashing) {
                this.paintSelector(graphics);
            }
        }
    }

    private void paintSelector(final Graphics graphics) {
        // Shows chainLength with an 'x' character, anchored at the screen centre.
        Util.drawValue(graphics, this.cursorSprite, this.chainLength, -1, 'x', false, ScreenInfo.screenWidth() >> 1, ScreenInfo.screenHeight() >> 1, 0, 65);
    }

    /**
     * Draws the cells, then either the cursor highlight or the markers, then the objects, so
     * objects always cover frames. Only cells strictly within rangeX and rangeY of (column, row)
     * are drawn: the default range of 3 gives a 5x5 window.
     */
    private void drawAt(final Graphics graphics, final int column, final int row, final int shiftX, final int shiftY) {
        final int state = this.game.getState();
        boolean showCursor = false;
        int highlight = 0;
        // showCursor can only be set in states 7 and 8, which reach drawAt centred on cursorPos.
        // drawCursor relies on this by drawing at offset 0,0.
        if (state == 7 || state == 8) {
            if (this.canMove2) {
                showCursor = true;
            }
            highlight = 1;
        }
        // State 6 scrolls the view, so it draws one extra ring of cells.
        int rangeX = 3;
        int rangeY = 3;
        if (state == 6) {
            ++rangeX;
            ++rangeY;
        }
        // A move widens the window by one on the axis of its direction, so the cell sliding in is
        // drawn. drawCellLayer and drawObjectLayer each add one more, so the window grows by two
        // on that axis.
        if (this.animating2) {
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
     * used by drawFrame. The border strips are indexed as follows: bonusCells[i+3][j+3] for j < 0
     * (corners included), gridB[i+3][j-9] for j >= 9, gridC[i+3][j] for i < 0, and
     * bottomCells[i-9][j] for i >= 9. They must therefore be at least 15x3, 15x3, 3x9 and 3x9.
     */
    private void drawCellLayer(final Graphics graphics, int rangeX, int rangeY, final int column, final int row, final int shiftX, final int shiftY, final boolean showCursor) {
        if (this.animating2) {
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
                if (i > column - rangeX && i < column + rangeX) {
                    if (j > row - rangeY && j < row + rangeY) {
                        if (i >= 0 && i < 9 && j >= 0 && j < 9) {
                            boolean visible = true;
                            if (i == this.cursorPos[0] && j == this.cursorPos[1]) {
                                visible = true;
                            }
                            if (visible) {
                                // The cursor replaces the cell frame only for tile types 4 and 5,
                                // and never during a move. spriteType 14 is drawn here beneath the
                                // objects; all other sprite types are drawn in drawObjectLayer.
                                if (!this.animating2 && showCursor && i == this.cursorPos[0] && j == this.cursorPos[1] && (this.cells[i][j].tileType == 4 || this.cells[i][j].tileType == 5)) {
                                    this.drawCursor(graphics);
                                }
                                else {
                                    this.drawFrame(this.cells[i][j].tileType, i - column, j - row, shiftX, shiftY);
                                    // A number of -1 means the cell shows none.
                                    if (this.cells[i][j].number != -1) {
                                        this.drawNumber(this.cells[i][j].highlighted, this.cells[i][j].alert, this.cells[i][j].style, this.cells[i][j].number, i - column, j - row, shiftX, shiftY);
                                    }
                                    if (this.cells[i][j].spriteType == 14) {
                                        this.drawSpriteAt(this.cells[i][j].sprite, this.cells[i][j].spriteType, this.cells[i][j].tileType, i - column, j - row, shiftX, shiftY);
                                    }
                                }
                            }
                        }
                        if (j < 0) {
                            this.drawFrame(this.bonusCells[i + 3][j + 3].tileType, i - column, j - row, shiftX, shiftY);
                            if (this.bonusCells[i + 3][j + 3].number != -1) {
                                // The four flags of drawFixedNumber say which border strip the
                                // number belongs to.
                                this.drawFixedNumber(true, false, false, false, this.bonusCells[i + 3][j + 3].style, this.bonusCells[i + 3][j + 3].number, i - column, j - row, shiftX, shiftY);
                            }
                        }
                        if (j >= 9) {
                            this.drawFrame(this.gridB[i + 3][j - 9].tileType, i - column, j - row, shiftX, shiftY);
                            if (this.gridB[i + 3][j - 9].number != -1) {
                                this.drawFixedNumber(false, true, false, false, this.gridB[i + 3][j - 9].style, this.gridB[i + 3][j - 9].number, i - column, j - row, shiftX, shiftY);
                            }
                        }
                        if (i < 0 && j >= 0 && j < 9) {
                            this.drawFrame(this.gridC[i + 3][j].tileType, i - column, j - row, shiftX, shiftY);
                            if (this.gridC[i + 3][j].number != -1) {
                                this.drawFixedNumber(false, false, true, false, this.gridC[i + 3][j].style, this.gridC[i + 3][j].number, i - column, j - row, shiftX, shiftY);
                            }
                        }
                        if (i >= 9 && j >= 0 && j < 9) {
                            this.drawFrame(this.bottomCells[i - 9][j].tileType, i - column, j - row, shiftX, shiftY);
                            if (this.bottomCells[i - 9][j].number != -1) {
                                this.drawFixedNumber(false, false, false, true, this.bottomCells[i - 9][j].style, this.bottomCells[i - 9][j].number, i - column, j - row, shiftX, shiftY);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A second pass over the same window, so objects overlap every cell frame. Border strips
     * always draw with style 3 and never count as near or at the cursor.
     */
    private void drawObjectLayer(final Graphics graphics, int rangeX, int rangeY, final int column, final int row, final int shiftX, final int shiftY) {
        if (this.animating2) {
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
                            if (this.cells[i][j].spriteType != -1 && this.cells[i][j].spriteType != 14) {
                                // While the player can move and nothing is animating, the sprite
                                // on the cursor cell is left out.
                                if (!this.canMove2) {
                                    this.drawSpriteAt(this.cells[i][j].sprite, this.cells[i][j].spriteType, this.cells[i][j].tileType, i - column, j - row, shiftX, shiftY);
                                }
                                else if (this.animating2) {
                                    this.drawSpriteAt(this.cells[i][j].sprite, this.cells[i][j].spriteType, this.cells[i][j].tileType, i - column, j - row, shiftX, shiftY);
                                }
                                else if (i != this.cursorPos[0] || j != this.cursorPos[1]) {
                                    this.drawSpriteAt(this.cells[i][j].sprite, this.cells[i][j].spriteType, this.cells[i][j].tileType, i - column, j - row, shiftX, shiftY);
                                }
                            }
                            else if (true) {
                                boolean nearCursor = false;
                                final boolean showArrows = this.cells[i][j].style == 3;
                                // Each cell has nine object slots, and -1 marks an empty one.
                                for (int k = 0; k < 9; ++k) {
                                    if (this.cells[i][j].objects[k] != -1) {
                                        // cell lies right of, below-right of or below the cursor
                                        if ((this.cursorPos[0] == i - 1 && this.cursorPos[1] == j) || (this.cursorPos[0] == i - 1 && this.cursorPos[1] == j - 1) || (this.cursorPos[0] == i && this.cursorPos[1] == j - 1)) {
                                            if (state == 8 || state == 13 || state == 16 || state == 14 || state == 15 || state == 19 || state == 20 || (this.cells[this.cursorPos[0]][this.cursorPos[1]].tileType == 0 && this.cells[i][j].tileType == 0)) {
                                                nearCursor = true;
                                            }
                                        }
                                        if (i == this.cursorPos[0] && j == this.cursorPos[1]) {
                                            // In state 21 the object on the cursor is drawn only
                                            // while fire is held, but its overlay below is drawn
                                            // either way.
                                            if (state == 21) {
                                                if (this.fireHeld) {
                                                    this.drawTileObject(this.cells[i][j].style, this.cells[i][j].objects[k], k, i - column, j - row, shiftX, shiftY, nearCursor, true);
                                                }
                                            }
                                            else {
                                                this.drawTileObject(this.cells[i][j].style, this.cells[i][j].objects[k], k, i - column, j - row, shiftX, shiftY, nearCursor, true);
                                            }
                                        }
                                        else {
                                            this.drawTileObject(this.cells[i][j].style, this.cells[i][j].objects[k], k, i - column, j - row, shiftX, shiftY, nearCursor, false);
                                        }
                                        if (i == this.cursorPos[0] && j == this.cursorPos[1]) {
                                            if (state == 21) {
                                                this.drawTileOverlay(this.cells[i][j].style, this.cells[i][j].objects[k], k, i - column, j - row, shiftX, shiftY);
                                            }
                                            // States 22 and 23 overlay only the slot given by
                                            // quadrantIndex().
                                            if ((state == 22 || state == 23) && k == this.quadrantIndex()) {
                                                this.drawTileOverlay(this.cells[i][j].style, this.cells[i][j].objects[k], k, i - column, j - row, shiftX, shiftY);
                                            }
                                        }
                                        // Style 3 adds arrows derived from the cell number for
                                        // every filled slot.
                                        if (showArrows) {
                                            this.drawArrows(this.cells[i][j].number, k, i - column, j - row, shiftX, shiftY);
                                        }
                                    }
                                }
                            }
                        }
                        if (j < 0) {
                            for (int k = 0; k < 9; ++k) {
                                if (this.bonusCells[i + 3][j + 3].objects[k] != -1) {
                                    this.drawTileObject(3, this.bonusCells[i + 3][j + 3].objects[k], k, i - column, j - row, shiftX, shiftY, false, false);
                                }
                            }
                        }
                        if (j >= 9) {
                            for (int k = 0; k < 9; ++k) {
                                if (this.gridB[i + 3][j - 9].objects[k] != -1) {
                                    this.drawTileObject(3, this.gridB[i + 3][j - 9].objects[k], k, i - column, j - row, shiftX, shiftY, false, false);
                                }
                            }
                        }
                        if (i < 0 && j >= 0 && j < 9) {
                            for (int k = 0; k < 9; ++k) {
                                if (this.gridC[i + 3][j].objects[k] != -1) {
                                    this.drawTileObject(3, this.gridC[i + 3][j].objects[k], k, i - column, j - row, shiftX, shiftY, false, false);
                                }
                            }
                        }
                        if (i >= 9 && j >= 0 && j < 9) {
                            for (int k = 0; k < 9; ++k) {
                                if (this.bottomCells[i - 9][j].objects[k] != -1) {
                                    this.drawTileObject(3, this.bottomCells[i - 9][j].objects[k], k, i - column, j - row, shiftX, shiftY, false, false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Danger needs both a type-5 tile under the cursor and a connection from it; every other case
     * clears the flag.
     */
    public void updateDangerFlag() {
        final int column = this.cursorPos[0];
        final int row = this.cursorPos[1];
        if (this.cells[column][row].tileType == 5 && this.hasConnection(column, row)) {
            this.dangerFlag = true;
        }
        else {
            this.dangerFlag = false;
        }
    }

    /**
     * Drawn at view offset 0,0 and ignores shifts. A marked cursor uses frame 0 and reflects
     * dangerFlag; otherwise it uses frame 3 without danger.
     */
    private void drawCursor(final Graphics graphics) {
        boolean marked = false;
        if (this.canMove2 && this.cellMarked[this.cursorPos[0]][this.cursorPos[1]]) {
            marked = true;
        }
        if (marked) {
            this.drawFrame(0, 0, 0, 0, 0);
            if (this.dangerFlag) {
                this.drawNumber(true, true, 0, this.cursorFrame[0], 0, 0, 0, 0);
            }
            else {
                this.drawNumber(false, false, 0, this.cursorFrame[0], 0, 0, 0, 0);
            }
        }
        else {
            this.drawFrame(3, 0, 0, 0, 0);
            this.drawNumber(false, false, 0, this.cursorFrame[0], 0, 0, 0, 0);
        }
    }

    private void drawHighlight(final Graphics graphics) {
        // In mode A only tiles 4 and 6 get frame 2; otherwise any nonzero tile does.
        final int tile = this.cells[this.cursorPos[0]][this.cursorPos[1]].tileType;
        if ((!this.isModeA() && tile != 0) || (this.isModeA() && (tile == 4 || tile == 6))) {
            this.drawFrame(2, 0, 0, 0, 0);
        }
        else {
            this.drawFrame(1, 0, 0, 0, 0);
        }
    }

    /**
     * Draws object 1 with style 0 at the view origin, in slot quadrantIndex(). This happens in
     * states 13 and 16 only during phases 5 to 7, and always in states 18 and 20.
     */
    private void drawMarkers() {
        final int state = this.game.getState();
        final int objectId = 1;
        if (state == 13 || state == 16 || state == 18 || state == 20) {
            final int slot = this.quadrantIndex();
            if (state == 13 || state == 16) {
                if (this.phase == 5) {
                    this.drawTileObject(0, objectId, slot, 0, 0, 0, 0, false, false);
                }
                else if (this.phase == 7) {
                    this.drawTileObject(0, objectId, slot, 0, 0, 0, 0, false, false);
                }
                else if (this.phase == 6) {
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
        final int originX = ScreenInfo.screenWidth() - this.boardSprites[0].getWidth() >> 1;
        final int boardTop = this.boardTop;
        final Frame columnStep = this.boardSprites[0].getFrame(0);
        final Frame rowStep = this.boardSprites[0].getFrame(1);
        // For column 2 and row 1, x = originX + 2*colDx - rowDx and y = boardTop + 2*colDy +
        // rowDy, with the deltas taken from frames 0 and 1.
        final int cellX = originX + (column * columnStep.getDeltaX() - row * rowStep.getDeltaX());
        final int cellY = boardTop + (column * columnStep.getDeltaY() + row * rowStep.getDeltaY());
        final int x = cellX + shiftX;
        final int y = cellY + shiftY;
        // Tile 6 reuses board sprite 0.
        if (tile == 6) {
            this.boardSprites[0].draw(x, y);
        }
        else {
            this.boardSprites[tile].draw(x, y);
        }
    }

    private void drawSpriteAt(final FrameAnimator sprite, final int spriteType, final int tileType, final int column, final int row, final int shiftX, final int shiftY) {
        // A null sprite draws nothing.
        if (sprite != null) {
            final int originX = ScreenInfo.screenWidth() - this.boardSprites[0].getWidth() >> 1;
            final int boardTop = this.boardTop;
            final Frame columnStep = this.boardSprites[0].getFrame(0);
            final Frame rowStep = this.boardSprites[0].getFrame(1);
            final int cellX = originX + (column * columnStep.getDeltaX() - row * rowStep.getDeltaX());
            final int cellY = boardTop + (column * columnStep.getDeltaY() + row * rowStep.getDeltaY());
            final int x = cellX + shiftX;
            final int y = cellY + shiftY;
            if (sprite != null) {
                sprite.draw(x, y);
            }
        }
    }

    private void drawTileObject(final int style, final int objectId, int slot, final int column, final int row, final int shiftX, final int shiftY, final boolean nearCursor, final boolean atCursor) {
        this.game.getState();
        final int originX = ScreenInfo.screenWidth() - this.boardSprites[0].getWidth() >> 1;
        final int boardTop = this.boardTop;
        final Frame columnStep = this.boardSprites[0].getFrame(0);
        final Frame rowStep = this.boardSprites[0].getFrame(1);
        final int cellX = originX + (column * columnStep.getDeltaX() - row * rowStep.getDeltaX());
        final int cellY = boardTop + (column * columnStep.getDeltaY() + row * rowStep.getDeltaY());
        final int x = cellX + shiftX;
        final int y = cellY + shiftY;
        // The slot is clamped to 0..8 so the frame index stays within 2..10.
        if (slot < 0) {
            slot = 0;
        }
        if (slot > 8) {
            slot = 8;
        }
        // frames 2..10 of the board sprite hold the nine slot positions inside a cell
        final Frame slotFrame = this.boardSprites[0].getFrame(slot + 2);
        // Object ids 12 to 20 index the per-style arrays at id-12; for example, id 15 with style 2
        // draws cellSpritesB[3]. Ids 21 to 27 index the difficulty, icon or best arrays at id-21
        // and skip null entries. Any other id indexes cellSprites directly. For ids 12 to 27, a
        // style outside 0 to 3 draws nothing.
        if (objectId < 12 || objectId > 20) {
            if (objectId >= 21 && objectId <= 27) {
                final int index = objectId - 21;
                switch (style) {
                    case 0:
                    case 1: {
                        if (this.difficultySprites[index] != null) {
                            this.difficultySprites[index].draw(x + slotFrame.getX(), y + slotFrame.getY());
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (this.difficultyIconSprites[index] != null) {
                            this.difficultyIconSprites[index].draw(x + slotFrame.getX(), y + slotFrame.getY());
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (this.bestSprites[index] != null) {
                            this.bestSprites[index].draw(x + slotFrame.getX(), y + slotFrame.getY());
                            break;
                        }
                        break;
                    }
                }
            }
            else {
                this.cellSprites[objectId].draw(x + slotFrame.getX(), y + slotFrame.getY());
            }
        }
        else {
            this.quadrantIndex();
            switch (style) {
                case 0:
                case 1: {
                    this.bulletSprites[objectId - 12].draw(x + slotFrame.getX(), y + slotFrame.getY());
                    break;
                }
                case 2: {
                    this.cellSpritesB[objectId - 12].draw(x + slotFrame.getX(), y + slotFrame.getY());
                    break;
                }
                case 3: {
                    this.cellSpritesC[objectId - 12].draw(x + slotFrame.getX(), y + slotFrame.getY());
                    break;
                }
            }
        }
    }

    static {
        bonusIds = new int[] { 65619, 65612, 65920, 65650, 65641, 65757 };
    }
}
