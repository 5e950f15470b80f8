/*
 * Draws a 9 by 9 board, plus a three-cell surround of border cells, for the cells that fall inside
 * a window around a chosen centre cell. drawBoard walks the same 15 by 15 coordinate range twice.
 * The first pass lays floor tiles, edge overlays, fixtures, kind-14 objects and the held piece.
 * Then the cursor tile or a tool preview is drawn, and a second pass paints other objects, layered
 * segments, link arrows and a moving flow point over all of that. Cell coordinates become screen
 * positions through the step vectors in frames 0 and 1 of tileSprites[0], plus a pixel offset. The
 * cursor, placing, moving, moveDirection and game-state values pick what appears, so they must be
 * set before each call.
 */
import javax.microedition.lcdui.Graphics;

public final class BoardScreen {
    private Game game;
    private static SpriteSheet sprites;
    private static SpriteSheet font;
    private String titleText;
    private String subtitleText;
    private String hintText;
    private String statusText;
    private String infoText;
    private int menuIndex;
    private String levelName;
    private String scoreText;
    private Sprite cursorSprite;
    private int scrollOffset;
    /**
     * Read only while moving is true: 1 and 2 widen the visible window along y, 3 and 4 along x,
     * and any other value widens nothing.
     */
    private int moveDirection;
    private boolean moving;
    private int boardTop;
    /**
     * The edge overlay code reads indexes 0..11, so this needs at least twelve entries.
     */
    private Sprite[] edgeSprites;
    /**
     * Indexed by the flow frame, 0..3 for colour 0 and 4..7 for colour 1.
     */
    private Sprite[] flowSprites;
    private Sprite highlightSprite;
    private Sprite markerSprite;
    /**
     * Only element 0 is read here; it is passed to drawFixture as the fixture id of the piece
     * shown at the cursor.
     */
    private int[] heldPiece;
    /**
     * Frames 0 and 1 of element 0 give the per-cell screen step along x and along y, and frame 6
     * anchors the link arrows; the width of element 0 also centres the board horizontally.
     */
    private Sprite[] tileSprites;
    private static final int[] SLOT_ORDER;
    /**
     * Index 0 is drawn for a left link, 1 right, 2 up and 3 down.
     */
    private Sprite[] arrowSprites;
    /**
     * Indexed [x][y] with both in 0..8; every bounds test in drawBoard relies on this size.
     */
    private Cell[][] grid;
    private boolean[][] reachable;
    /**
     * Element 0 is the column and element 1 the row; grid is indexed with them directly, so both
     * must stay within 0..8.
     */
    private int[] cursor;
    /**
     * Rows -3..-1 above the board for every column -3..11, indexed [x + 3][y + 3], so this array
     * also holds the four top corner blocks.
     */
    private Cell[][] borderTop;
    /**
     * Rows 9..11 below the board for every column -3..11, indexed [x + 3][y - 9], including the
     * bottom corner blocks.
     */
    private Cell[][] borderBottom;
    /**
     * Columns -3..-1 for board rows 0..8 only, indexed [x + 3][y].
     */
    private Cell[][] borderLeft;
    /**
     * Columns 9..11 for board rows 0..8 only, indexed [x - 9][y].
     */
    private Cell[][] borderRight;
    /**
     * In modes 13 and 16, tools 5, 6 and 7 preview segment values 1, 2 and 3; any other tool
     * previews nothing.
     */
    private int selectedTool;
    private boolean placing;
    private boolean blinkOn;
    private boolean canDrop;

    /**
     * Cells are placed by their distance from (centerX, centerY), so the centre cell lands on the
     * board origin, and offsetX and offsetY shift every cell by that many pixels. A cell is drawn
     * only when strictly inside the half-widths, so the starting half-widths of 3 and 4 show 5
     * columns by 7 rows. Segments come in a second pass so that they paint over every floor tile
     * in the window, including those of neighbouring cells.
     */
    private void drawBoard(Graphics graphics, int centerX, int centerY, int offsetX, int offsetY) {
        int state = game.getState();
        boolean hoverHeld = false;
        boolean drawCursor = false;
        // Only states 7 and 8 draw the cursor tile, and only in them can the held piece replace
        // the hovered cell.
        if (state == 7 || state == 8) {
            if (placing) {
                hoverHeld = true;
            }
            drawCursor = true;
        }
        int rangeX = 3;
        int rangeY = 4;
        // State 6 widens both half-widths by one, giving 7 columns by 9 rows.
        if (state == 6) {
            rangeX++;
            rangeY++;
        }
        // Scrolling adds one cell on the axis of movement: directions 1 and 2 add to the rows, 3
        // and 4 to the columns.
        if (moving) {
            if (moveDirection != 1 && moveDirection != 2) {
                if (moveDirection == 3 || moveDirection == 4) {
                    rangeX++;
                }
            } else {
                rangeY++;
            }
        }

        // Floor and fixture pass
        int floorRangeX = rangeX;
        int floorRangeY = rangeY;
        // The floor pass widens the moving axis once more. With rangeY 4 and direction 1, rangeY
        // becomes 5 and floorRangeY 6, so rows centerY-5 to centerY+5 are drawn.
        if (moving) {
            if (moveDirection != 1 && moveDirection != 2) {
                if (moveDirection == 3 || moveDirection == 4) {
                    floorRangeX++;
                }
            } else {
                floorRangeY++;
            }
        }
        // Columns and rows -3..11 span the board and three border cells on each side; the window
        // test below trims this to the visible cells.
        for (int x = -3; x < 12; x++) {
            for (int y = -3; y < 12; y++) {
                if (x > centerX - floorRangeX && x < centerX + floorRangeX
                        && y > centerY - floorRangeY && y < centerY + floorRangeY) {
                    // Board cells are handled here; the four border tests below cover every other
                    // coordinate, and each coordinate matches at most one of them.
                    if (x >= 0 && x < 9 && y >= 0 && y < 9) {
                        // The held piece replaces the cursor cell only while placing, not moving
                        // and in state 7 or 8, and only when that cell is type 4 or 5; in that
                        // case the cell's own tile, fixture and kind-14 object are not drawn.
                        if (!moving && hoverHeld && x == cursor[0] && y == cursor[1]
                                && (grid[x][y].type == 4 || grid[x][y].type == 5)) {
                            // The held piece is drawn in place of the hovered cell
                            if (placing && reachable[cursor[0]][cursor[1]]) {
                                // A reachable target shows tile 0 under the piece, and both
                                // fixture flags follow canDrop. Both calls use relative position
                                // (0,0) with zero offsets, not the cell's own distance from the
                                // centre.
                                drawTile(0, 0, 0, 0, 0);
                                if (canDrop) {
                                    drawFixture(true, true, 0, heldPiece[0], 0, 0, 0, 0);
                                } else {
                                    drawFixture(false, false, 0, heldPiece[0], 0, 0, 0, 0);
                                }
                            } else {
                                // An unreachable target shows tile 3 under the piece, with both
                                // fixture flags off.
                                drawTile(3, 0, 0, 0, 0);
                                drawFixture(false, false, 0, heldPiece[0], 0, 0, 0, 0);
                            }
                        } else {
                            // An ordinary cell draws its tile, then either edge overlays if it is
                            // type 5 or its fixture otherwise.
                            drawTile(grid[x][y].type, x - centerX, y - centerY, offsetX, offsetY);
                            if (grid[x][y].type == 5) {
                                // Edge overlays where this cell meets type-4 neighbours
                                int dx = x - centerX;
                                int dy = y - centerY;
                                // Centre-cell origin: the screen width minus the tile width,
                                // halved, because - binds before >>. Each step in x adds frame 0's
                                // width and height; each step in y subtracts frame 1's width and
                                // adds its height. With both steps 16 by 8, dx 1 and dy 1 give
                                // tileX = originX and tileY = originY + 16.
                                int originX = MainCanvas.getScreenWidth() - tileSprites[0].getWidth() >> 1;
                                int originY = boardTop;
                                Frame stepX = tileSprites[0].getFrame(0);
                                Frame stepY = tileSprites[0].getFrame(1);
                                int tileX = originX + (dx * stepX.width - dy * stepY.width);
                                int tileY = originY + (dx * stepX.height + dy * stepY.height);
                                int drawX = tileX + offsetX;
                                int drawY = tileY + offsetY;
                                // Every overlay is drawn at the same cell position. The index
                                // checks keep neighbour reads within 0..8, so a side facing the
                                // border never gets an overlay.
                                boolean edgeUp = false;
                                boolean edgeDown = false;
                                boolean edgeLeft = false;
                                boolean edgeRight = false;
                                // Sprites 0..3 mark a type-4 neighbour above, below, left and
                                // right, where above means row y - 1.
                                if (y > 0 && grid[x][y - 1].type == 4) {
                                    edgeUp = true;
                                    edgeSprites[0].draw(drawX, drawY);
                                }
                                if (y < 8 && grid[x][y + 1].type == 4) {
                                    edgeDown = true;
                                    edgeSprites[1].draw(drawX, drawY);
                                }
                                if (x > 0 && grid[x - 1][y].type == 4) {
                                    edgeLeft = true;
                                    edgeSprites[2].draw(drawX, drawY);
                                }
                                if (x < 8 && grid[x + 1][y].type == 4) {
                                    edgeRight = true;
                                    edgeSprites[3].draw(drawX, drawY);
                                }
                                // Sprites 4..7 add an outer corner where two perpendicular type-4
                                // neighbours meet, in the order up-left, up-right, down-left,
                                // down-right.
                                if (edgeUp) {
                                    if (edgeLeft) {
                                        edgeSprites[4].draw(drawX, drawY);
                                    }
                                    if (edgeRight) {
                                        edgeSprites[5].draw(drawX, drawY);
                                    }
                                }
                                if (edgeDown) {
                                    if (edgeLeft) {
                                        edgeSprites[6].draw(drawX, drawY);
                                    }
                                    if (edgeRight) {
                                        edgeSprites[7].draw(drawX, drawY);
                                    }
                                }
                                // Inner corners
                                if (x > 0 && grid[x - 1][y].type == 5 && y > 0 && grid[x][y - 1].type == 5
                                        && x > 0 && y > 0 && grid[x - 1][y - 1].type == 4) {
                                    // Sprites 8..11 draw an inner corner when both orthogonal
                                    // neighbours on a diagonal's side are type 5 but the diagonal
                                    // cell itself is type 4. This one covers the up-left diagonal,
                                    // and the next three cover up-right, down-left and down-right.
                                    edgeSprites[8].draw(drawX, drawY);
                                }
                                if (x < 8 && grid[x + 1][y].type == 5 && y > 0 && grid[x][y - 1].type == 5
                                        && x < 8 && y > 0 && grid[x + 1][y - 1].type == 4) {
                                    edgeSprites[9].draw(drawX, drawY);
                                }
                                if (x > 0 && grid[x - 1][y].type == 5 && y < 8 && grid[x][y + 1].type == 5
                                        && x > 0 && y < 8 && grid[x - 1][y + 1].type == 4) {
                                    edgeSprites[10].draw(drawX, drawY);
                                }
                                if (x < 8 && grid[x + 1][y].type == 5 && y < 8 && grid[x][y + 1].type == 5
                                        && x < 8 && y < 8 && grid[x + 1][y + 1].type == 4) {
                                    edgeSprites[11].draw(drawX, drawY);
                                }
                            } else if (grid[x][y].fixture != -1) {
                                // A fixture of -1 means none. Type-5 cells never reach this
                                // branch, so a fixture stored on one is not drawn.
                                drawFixture(grid[x][y].active, grid[x][y].locked, grid[x][y].variant,
                                        grid[x][y].fixture, x - centerX, y - centerY, offsetX, offsetY);
                            }
                            // Kind-14 objects are drawn in this floor pass, under every segment;
                            // other kinds wait for the second pass.
                            if (grid[x][y].objectKind == 14) {
                                drawObject(grid[x][y].objectFrame, x - centerX, y - centerY, offsetX, offsetY);
                            }
                        }
                    }
                    // Rows above the board: x -3, y -1 reads borderTop[0][2], and x 11, y -3 reads
                    // borderTop[14][0].
                    if (y < 0) {
                        int borderX = x + 3;
                        int borderY = y + 3;
                        drawTile(borderTop[borderX][borderY].type, x - centerX, y - centerY, offsetX, offsetY);
                        // The four flags of drawBorderFixture name the border the cell belongs to,
                        // in the order top, bottom, left, right.
                        if (borderTop[borderX][borderY].fixture != -1) {
                            drawBorderFixture(true, false, false, false, borderTop[borderX][borderY].fixture,
                                    x - centerX, y - centerY, offsetX, offsetY);
                        }
                    }
                    // Rows 9..11 map to borderBottom rows 0..2.
                    if (y >= 9) {
                        int borderX = x + 3;
                        int borderY = y - 9;
                        drawTile(borderBottom[borderX][borderY].type, x - centerX, y - centerY, offsetX, offsetY);
                        if (borderBottom[borderX][borderY].fixture != -1) {
                            drawBorderFixture(false, true, false, false, borderBottom[borderX][borderY].fixture,
                                    x - centerX, y - centerY, offsetX, offsetY);
                        }
                    }
                    // The y range leaves corner cells to the top and bottom arrays, so no border
                    // cell is drawn twice.
                    if (x < 0 && y >= 0 && y < 9) {
                        int borderX = x + 3;
                        int borderY = y;
                        drawTile(borderLeft[borderX][borderY].type, x - centerX, y - centerY, offsetX, offsetY);
                        if (borderLeft[borderX][borderY].fixture != -1) {
                            drawBorderFixture(false, false, true, false, borderLeft[borderX][borderY].fixture,
                                    x - centerX, y - centerY, offsetX, offsetY);
                        }
                    }
                    // Columns 9..11 map to borderRight columns 0..2, again only for board rows.
                    if (x >= 9 && y >= 0 && y < 9) {
                        int borderX = x - 9;
                        int borderY = y;
                        drawTile(borderRight[borderX][borderY].type, x - centerX, y - centerY, offsetX, offsetY);
                        if (borderRight[borderX][borderY].fixture != -1) {
                            drawBorderFixture(false, false, false, true, borderRight[borderX][borderY].fixture,
                                    x - centerX, y - centerY, offsetX, offsetY);
                        }
                    }
                }
            }
        }

        // Cursor, or the segment preview of the current tool
        if (drawCursor) {
            // The cursor cell is read from grid, so cursor must point inside the board even though
            // the tile is drawn at relative (0,0) with zero offsets.
            int cursorType = grid[cursor[0]][cursor[1]].type;
            // Since && binds before ||, tile 2 is chosen when not placing over a non-zero type, or
            // when placing over type 4 or 6; every other case gets tile 1.
            if (!placing && cursorType != 0 || placing && (cursorType == 4 || cursorType == 6)) {
                drawTile(2, 0, 0, 0, 0);
            } else {
                drawTile(1, 0, 0, 0, 0);
            }
        } else {
            // Outside states 7 and 8, modes 13, 16, 18 and 20 preview one segment at the centre
            // with variant 0 on the selected slot's layer. Mode 18 gives value 1 and mode 20 gives
            // value 3, while modes 13 and 16 take the value from selectedTool.
            int mode = game.getState();
            if (mode == 13 || mode == 16 || mode == 18 || mode == 20) {
                int slot = getSelectedSlot();
                if (mode != 13 && mode != 16) {
                    if (mode == 18 || mode == 20) {
                        if (mode == 20) {
                            drawSegment(0, 3, slot, 0, 0, 0, 0, false, false);
                        } else {
                            drawSegment(0, 1, slot, 0, 0, 0, 0, false, false);
                        }
                    }
                } else if (selectedTool != 5) {
                    if (selectedTool == 7) {
                        drawSegment(0, 3, slot, 0, 0, 0, 0, false, false);
                    } else if (selectedTool == 6) {
                        drawSegment(0, 2, slot, 0, 0, 0, 0, false, false);
                    }
                } else {
                    drawSegment(0, 1, slot, 0, 0, 0, 0, false, false);
                }
            }
        }

        // Object and segment pass
        int upperRangeX = rangeX;
        int upperRangeY = rangeY;
        // This repeats the floor pass widening, so both passes cover the same cells.
        if (moving) {
            if (moveDirection != 1 && moveDirection != 2) {
                if (moveDirection == 3 || moveDirection == 4) {
                    upperRangeX++;
                }
            } else {
                upperRangeY++;
            }
        }
        // The mode is read once here and used for every cell of the second pass.
        int mode = game.getState();
        for (int x = -3; x < 12; x++) {
            for (int y = -3; y < 12; y++) {
                if (x > centerX - upperRangeX && x < centerX + upperRangeX
                        && y > centerY - upperRangeY && y < centerY + upperRangeY) {
                    if (x >= 0 && x < 9 && y >= 0 && y < 9) {
                        // A cell holding an object other than kind 14 draws that object instead of
                        // its segments; -1 means no object.
                        if (grid[x][y].objectKind != -1 && grid[x][y].objectKind != 14) {
                            // The object is skipped only when placing, not moving, and on the
                            // cursor cell; in every other combination it is drawn.
                            if (!placing) {
                                drawObject(grid[x][y].objectFrame, x - centerX, y - centerY, offsetX, offsetY);
                            } else if (moving) {
                                drawObject(grid[x][y].objectFrame, x - centerX, y - centerY, offsetX, offsetY);
                            } else if (x != cursor[0] || y != cursor[1]) {
                                drawObject(grid[x][y].objectFrame, x - centerX, y - centerY, offsetX, offsetY);
                            }
                        } else {
                            // highlighted is per cell. Its test does not depend on the layer, so
                            // once the first non-empty layer sets it, it stays set for the rest of
                            // that cell.
                            boolean highlighted = false;
                            // Variant 3 cells also draw link arrows from their fixture value.
                            boolean showLinks = grid[x][y].variant == 3;
                            // Layers 0..8 are drawn in index order, so a higher layer paints over
                            // a lower one, and the flow point drawn on its layer is covered by any
                            // later layer.
                            for (int layer = 0; layer < 9; layer++) {
                                if (grid[x][y].layers[layer] != -1) {
                                    // A segment is highlighted when the cursor is the cell's left,
                                    // up-left or upper neighbour, and either the mode is 8, 13,
                                    // 14, 15, 16, 19 or 20 or both cells are type 0. Cursor (2,3)
                                    // highlights cells (3,3), (3,4) and (2,4).
                                    if ((cursor[0] == x - 1 && cursor[1] == y
                                            || cursor[0] == x - 1 && cursor[1] == y - 1
                                            || cursor[0] == x && cursor[1] == y - 1) && (mode == 8 || mode == 13
                                            || mode == 16 || mode == 14 || mode == 15 || mode == 19 || mode == 20
                                            || grid[cursor[0]][cursor[1]].type == 0 && grid[x][y].type == 0)) {
                                        highlighted = true;
                                    }
                                    // At the cursor cell, the last drawSegment flag is true. In
                                    // mode 21 the segments appear only while blinkOn is set.
                                    if (x == cursor[0] && y == cursor[1]) {
                                        if (mode == 21) {
                                            if (blinkOn) {
                                                drawSegment(grid[x][y].variant, grid[x][y].layers[layer], layer,
                                                        x - centerX, y - centerY, offsetX, offsetY, highlighted, true);
                                            }
                                        } else {
                                            drawSegment(grid[x][y].variant, grid[x][y].layers[layer], layer,
                                                    x - centerX, y - centerY, offsetX, offsetY, highlighted, true);
                                        }
                                    } else {
                                        drawSegment(grid[x][y].variant, grid[x][y].layers[layer], layer,
                                                x - centerX, y - centerY, offsetX, offsetY, highlighted, false);
                                    }
                                    // Mode 21 marks every non-empty layer of the cursor cell;
                                    // modes 22 and 23 mark only the layer equal to
                                    // getSelectedSlot().
                                    if (x == cursor[0] && y == cursor[1]) {
                                        if (mode == 21) {
                                            drawSegmentMarker(layer, x - centerX, y - centerY, offsetX, offsetY);
                                        }
                                        if ((mode == 22 || mode == 23) && layer == getSelectedSlot()) {
                                            drawSegmentMarker(layer, x - centerX, y - centerY, offsetX, offsetY);
                                        }
                                    }
                                    // Arrows are tied to layers: layer 0 carries up and left,
                                    // layer 2 down, layer 6 right. Each appears only when that
                                    // layer holds a segment, because this code sits inside the
                                    // non-empty test.
                                    if (showLinks) {
                                        int fixture = grid[x][y].fixture;
                                        int dx = x - centerX;
                                        int dy = y - centerY;
                                        // The cell position is computed as in the edge overlays;
                                        // frame 6 then offsets it to the arrow anchor.
                                        int originX = MainCanvas.getScreenWidth() - tileSprites[0].getWidth() >> 1;
                                        int originY = boardTop;
                                        Frame stepX = tileSprites[0].getFrame(0);
                                        Frame stepY = tileSprites[0].getFrame(1);
                                        Frame anchor = tileSprites[0].getFrame(6);
                                        int tileX = originX + (dx * stepX.width - dy * stepY.width);
                                        int tileY = originY + (dx * stepX.height + dy * stepY.height);
                                        int drawX = tileX + offsetX;
                                        int drawY = tileY + offsetY;
                                        if (layer == 0) {
                                            if (isLinkedUp(fixture)) {
                                                arrowSprites[2].draw(drawX + anchor.x, drawY + anchor.y);
                                            }
                                            if (isLinkedLeft(fixture)) {
                                                arrowSprites[0].draw(drawX + anchor.x, drawY + anchor.y);
                                            }
                                        } else if (layer == 2) {
                                            if (isLinkedDown(fixture)) {
                                                arrowSprites[3].draw(drawX + anchor.x, drawY + anchor.y);
                                            }
                                        } else if (layer == 6 && isLinkedRight(fixture)) {
                                            arrowSprites[1].draw(drawX + anchor.x, drawY + anchor.y);
                                        }
                                    }
                                }
                                // This test runs on every layer pass, whether the layer is empty
                                // or not, but the point is drawn only on the pass that matches
                                // flowLayer; it needs an active type-0 cell with a non-zero flow
                                // type.
                                if (grid[x][y].type == 0 && grid[x][y].flowType != 0 && grid[x][y].active) {
                                    int flowType = grid[x][y].flowType;
                                    int color = grid[x][y].flowColor;
                                    int progress = grid[x][y].flowProgress;
                                    int dx = x - centerX;
                                    int dy = y - centerY;
                                    // Layer under which the flow is drawn at its current stage
                                    int flowLayer = 0;
                                    // progress is split into thirds: 0..666 is stage 0, 667..1333
                                    // stage 1 and 1334..1999 stage 2. For example, 700 gives 2100
                                    // / 2000 = 1. At 2000 or more the stage is 3 or higher and
                                    // flowLayer stays 0.
                                    int stage = progress * 3 / 2000;
                                    // In stage 0 each group of four types picks the layer of the
                                    // side the point starts from: types 1..4 give layer 1 (the -y
                                    // side), 5..8 layer 5 (+x), 9..12 layer 7 (+y), 13..16 layer 3
                                    // (-x); any other type keeps layer 0.
                                    if (stage == 0) {
                                        if (flowType != 2 && flowType != 3 && flowType != 1 && flowType != 4) {
                                            if (flowType != 5 && flowType != 6 && flowType != 7 && flowType != 8) {
                                                if (flowType != 9 && flowType != 10 && flowType != 11 && flowType != 12) {
                                                    if (flowType == 13 || flowType == 14 || flowType == 15 || flowType == 16) {
                                                        flowLayer = 3;
                                                    }
                                                } else {
                                                    flowLayer = 7;
                                                }
                                            } else {
                                                flowLayer = 5;
                                            }
                                        } else {
                                            flowLayer = 1;
                                        }
                                    } else if (stage == 1) {
                                        // Stage 1 keeps the point on the middle layer 4.
                                        flowLayer = 4;
                                    } else if (stage == 2) {
                                        // In stage 2 a different grouping picks the side the point
                                        // heads toward: 4, 5, 9, 13 give layer 1; 1, 8, 10, 14
                                        // layer 5; 2, 6, 12, 15 layer 7; 3, 7, 11, 16 layer 3.
                                        if (flowType != 5 && flowType != 9 && flowType != 13 && flowType != 4) {
                                            if (flowType != 1 && flowType != 10 && flowType != 14 && flowType != 8) {
                                                if (flowType != 2 && flowType != 6 && flowType != 15 && flowType != 12) {
                                                    if (flowType == 3 || flowType == 7 || flowType == 11 || flowType == 16) {
                                                        flowLayer = 3;
                                                    }
                                                } else {
                                                    flowLayer = 7;
                                                }
                                            } else {
                                                flowLayer = 5;
                                            }
                                        } else {
                                            flowLayer = 1;
                                        }
                                    }
                                    if (layer == flowLayer) {
                                        Frame stepX = tileSprites[0].getFrame(0);
                                        Frame stepY = tileSprites[0].getFrame(1);
                                        int originX = MainCanvas.getScreenWidth() - tileSprites[0].getWidth() >> 1;
                                        int originY = boardTop;
                                        int tileX = originX + (dx * stepX.width - dy * stepY.width);
                                        int tileY = originY + (dx * stepX.height + dy * stepY.height);
                                        int drawX = tileX + offsetX;
                                        int drawY = tileY + offsetY;
                                        // The cell centre is the draw position moved half a step
                                        // along +x (frame 0) and half a step along -y (frame 1).
                                        int middleX = drawX + (stepX.width >> 1);
                                        int middleY = drawY + (stepX.height >> 1);
                                        int flowX = middleX + (stepY.width >> 1);
                                        int flowY = middleY - (stepY.height >> 1);
                                        // Frames 0..3 belong to colour 0 and 4..7 to colour 1. The
                                        // position within each four is the direction of travel: 0
                                        // toward -y, 1 toward +x, 2 toward +y, 3 toward -x. Any
                                        // other colour leaves frame 0.
                                        int frame = 0;
                                        if (color == 0) {
                                            frame = 0;
                                        } else if (color == 1) {
                                            frame = 4;
                                        }
                                        // First half: the point starts half a step from the centre
                                        // on its group's side and reaches the centre at progress
                                        // 1000. Types 1..4 move toward +y, 5..8 toward -x, 9..12
                                        // toward -y and 13..16 toward +x; types outside 1..16 stay
                                        // at the centre.
                                        if (progress < 1000) {
                                            switch (flowType) {
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                    {
                                                        if (color == 0) {
                                                            frame = 2;
                                                        } else if (color == 1) {
                                                            frame = 6;
                                                        }
                                                        int startX = flowX + (stepY.width >> 1);
                                                        int startY = flowY - (stepY.height >> 1);
                                                        // Multiplying before dividing keeps the fraction.
                                                        // With stepY width 16 and progress 500, the point
                                                        // moves 16 * 500 / 2000 = 4 pixels back from startX,
                                                        // leaving it 4 pixels past the centre, a quarter
                                                        // step away.
                                                        flowX = startX - stepY.width * progress / 2000;
                                                        flowY = startY + stepY.height * progress / 2000;
                                                        break;
                                                    }
                                                case 5:
                                                case 6:
                                                case 7:
                                                case 8:
                                                    {
                                                        if (color == 0) {
                                                            frame = 3;
                                                        } else if (color == 1) {
                                                            frame = 7;
                                                        }
                                                        int startX = flowX + (stepX.width >> 1);
                                                        int startY = flowY + (stepX.height >> 1);
                                                        flowX = startX - stepX.width * progress / 2000;
                                                        flowY = startY - stepX.height * progress / 2000;
                                                        break;
                                                    }
                                                case 9:
                                                case 10:
                                                case 11:
                                                case 12:
                                                    {
                                                        if (color == 0) {
                                                            frame = 0;
                                                        } else if (color == 1) {
                                                            frame = 4;
                                                        }
                                                        int startX = flowX - (stepY.width >> 1);
                                                        int startY = flowY + (stepY.height >> 1);
                                                        flowX = startX + stepY.width * progress / 2000;
                                                        flowY = startY - stepY.height * progress / 2000;
                                                        break;
                                                    }
                                                case 13:
                                                case 14:
                                                case 15:
                                                case 16:
                                                    {
                                                        if (color == 0) {
                                                            frame = 1;
                                                        } else if (color == 1) {
                                                            frame = 5;
                                                        }
                                                        int startX = flowX - (stepX.width >> 1);
                                                        int startY = flowY - (stepX.height >> 1);
                                                        flowX = startX + stepX.width * progress / 2000;
                                                        flowY = startY + stepX.height * progress / 2000;
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        } else {
                                            // Second half: the point leaves the centre at 1000 and
                                            // reaches the far side at 2000. It moves toward +x for
                                            // types 1, 8, 10, 14; toward +y for 2, 6, 12, 15;
                                            // toward -x for 3, 7, 11, 16; and toward -y for 4, 5,
                                            // 9, 13.
                                            switch (flowType) {
                                                case 1:
                                                case 8:
                                                case 10:
                                                case 14:
                                                    {
                                                        if (color == 0) {
                                                            frame = 1;
                                                        } else if (color == 1) {
                                                            frame = 5;
                                                        }
                                                        int startX = flowX - (stepX.width >> 1);
                                                        int startY = flowY - (stepX.height >> 1);
                                                        flowX = startX + stepX.width * progress / 2000;
                                                        flowY = startY + stepX.height * progress / 2000;
                                                        break;
                                                    }
                                                case 2:
                                                case 6:
                                                case 12:
                                                case 15:
                                                    {
                                                        if (color == 0) {
                                                            frame = 2;
                                                        } else if (color == 1) {
                                                            frame = 6;
                                                        }
                                                        int startX = flowX + (stepY.width >> 1);
                                                        int startY = flowY - (stepY.height >> 1);
                                                        flowX = startX - stepY.width * progress / 2000;
                                                        flowY = startY + stepY.height * progress / 2000;
                                                        break;
                                                    }
                                                case 3:
                                                case 7:
                                                case 11:
                                                case 16:
                                                    {
                                                        if (color == 0) {
                                                            frame = 3;
                                                        } else if (color == 1) {
                                                            frame = 7;
                                                        }
                                                        int startX = flowX + (stepX.width >> 1);
                                                        int startY = flowY + (stepX.height >> 1);
                                                        flowX = startX - stepX.width * progress / 2000;
                                                        flowY = startY - stepX.height * progress / 2000;
                                                        break;
                                                    }
                                                case 4:
                                                case 5:
                                                case 9:
                                                case 13:
                                                    {
                                                        if (color == 0) {
                                                            frame = 0;
                                                        } else if (color == 1) {
                                                            frame = 4;
                                                        }
                                                        int startX = flowX - (stepY.width >> 1);
                                                        int startY = flowY + (stepY.height >> 1);
                                                        flowX = startX + stepY.width * progress / 2000;
                                                        flowY = startY - stepY.height * progress / 2000;
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                        }
                                        // Drawn once per cell, on the flowLayer pass, so segments
                                        // on higher layers of the same cell cover it.
                                        flowSprites[frame].draw(flowX, flowY);
                                    }
                                }
                            }
                        }
                    }
                    // Border segments always use variant 3, are never highlighted and are never
                    // treated as the cursor cell. They use the same index mapping as the floor
                    // pass, and none of them draw link arrows or flow.
                    if (y < 0) {
                        int borderX = x + 3;
                        int borderY = y + 3;
                        for (int layer = 0; layer < 9; layer++) {
                            if (borderTop[borderX][borderY].layers[layer] != -1) {
                                drawSegment(3, borderTop[borderX][borderY].layers[layer], layer, x - centerX, y - centerY,
                                        offsetX, offsetY, false, false);
                            }
                        }
                    }
                    // Rows 9..11 read borderBottom[x + 3][y - 9], the same cells whose tiles the
                    // floor pass drew.
                    if (y >= 9) {
                        int borderX = x + 3;
                        int borderY = y - 9;
                        for (int layer = 0; layer < 9; layer++) {
                            if (borderBottom[borderX][borderY].layers[layer] != -1) {
                                drawSegment(3, borderBottom[borderX][borderY].layers[layer], layer, x - centerX,
                                        y - centerY, offsetX, offsetY, false, false);
                            }
                        }
                    }
                    // Left-side cells cover board rows only; the corners were handled by the top
                    // and bottom arrays.
                    if (x < 0 && y >= 0 && y < 9) {
                        int borderX = x + 3;
                        int borderY = y;
                        for (int layer = 0; layer < 9; layer++) {
                            if (borderLeft[borderX][borderY].layers[layer] != -1) {
                                drawSegment(3, borderLeft[borderX][borderY].layers[layer], layer, x - centerX,
                                        y - centerY, offsetX, offsetY, false, false);
                            }
                        }
                    }
                    // Right-side cells read borderRight[x - 9][y]; this is the last of the four
                    // mutually exclusive border cases.
                    if (x >= 9 && y >= 0 && y < 9) {
                        int borderX = x - 9;
                        int borderY = y;
                        for (int layer = 0; layer < 9; layer++) {
                            if (borderRight[borderX][borderY].layers[layer] != -1) {
                                drawSegment(3, borderRight[borderX][borderY].layers[layer], layer, x - centerX,
                                        y - centerY, offsetX, offsetY, false, false);
                            }
                        }
                    }
                }
            }
        }
    }
}
