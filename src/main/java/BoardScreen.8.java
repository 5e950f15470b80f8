/**
 * Keeps a board screen's sprites and grid of cells in step with elapsed time, turns screen taps
 * into moves, selection changes or mode switches, and plays a sound that suits the current state.
 * advance is the per-tick entry point. It advances every sprite group that applies to the given
 * mode and phase. Once any state-0 cell's timer passes 2000, it recomputes the kind of every
 * state-0 cell from its neighbours, using the scratch grids cellFlagsA and cellFlagsB before
 * committing them. handleTap reads the state from game and measures the tap against either a
 * circle centred on the screen or a strip along the bottom, then calls startMove, moves the
 * cellOffset selection or sets mode flags. playStateSound runs at the end of the selection path
 * and reads cursorPos, revealed, phase and layoutMode.
 */
public final class BoardScreen {
    private GameScreen game;
    private static SpriteSheet sprites;
    private static SpriteSheet font;
    private String author;
    private String message;
    private String hint;
    private int moveCount;
    private int cursorIndex;
    private String title2;
    private String caption;
    private String footerText;
    private String[] bonusLabels;
    private Sprite cursorSprite;
    /**
     * When true, playStateSound skips the cursor-cell sounds in state 7.
     */
    private boolean animating;
    private int baseY;

    private Sprite[] blockSprites2;
    private Sprite[] extras;


    /**
     * Scratch grid for the relink pass in advance: it holds each state-0 cell's new kind, computed
     * from its neighbours' old kinds, before any cell is overwritten.
     */
    private int[][] cellFlagsA;
    /**
     * Companion scratch grid for each state-0 cell's new variant: -1 when no neighbour links,
     * otherwise the linked neighbour's variant.
     */
    private int[][] cellFlagsB;


    private Sprite buttonSpriteB;
    private Sprite buttonSpriteC;
    private Sprite anchor;
    /**
     * Index 0 supplies the two anchors whose sizes set the central tap circle in handleTap;
     * advance updates only indices 1 and 2.
     */
    private Sprite[] anchorSprites;
    private static final int[] colPatterns;
    private Sprite[] bars;
    /**
     * Updated by advance, together with frameC and bottomSprites, only in modes 13 and 16 while
     * phase is 6.
     */
    private Sprite[] flushed;
    /**
     * Updated by advance, together with altHorizontalSprites and altDiagonalSprites, only in modes
     * 13 and 16 while phase is 7.
     */
    private Sprite[] altVerticalSprites;
    private Sprite[] frameC;
    private Sprite[] altHorizontalSprites;
    private Sprite[] bottomSprites;
    private Sprite[] altDiagonalSprites;
    /**
     * Board grid indexed [row][column]; cells with state 0 take part in the timed relink, and the
     * relink treats 8 as the last row and column index.
     */
    private Cell[][] cells;
    /**
     * Indexed like cells; the entry at cursorPos is checked only when showRevealed is true.
     */
    private boolean[][] revealed;
    /**
     * Row and column of the cursor in cells and revealed.
     */
    private int[] cursorPos;
    /**
     * Two-value selection that handleTap sets to (0,0), (1,0), (0,1) or (1,1), matching playable
     * slots 0, 1, 2 and 3 respectively.
     */
    private int[] cellOffset;
    private Sprite[] bonusSprites;
    /**
     * In modes 13 and 16, chooses which sprite groups advance updates (6 or 7) and which sound
     * playStateSound plays.
     */
    private int phase;
    /**
     * Width of the middle tap zone in states 14 and 15; taps left or right of it switch mode
     * flags.
     */
    private int anchorX;
    /**
     * Added to the font height to give the height of the bottom tap strip in states 14 and 15.
     */
    private int anchorY;
    /**
     * Only value 0 produces a sound in states 14 and 15.
     */
    private int layoutMode;
    private boolean showRevealed;
    private Sprite iconLayer;
    private Sprite down;
    private Sprite extraPanel;

    /**
     * The same dt is passed to every sprite update and added to cell timers, so the 2000 timeout
     * is in the same unit as the animations.
     */
    public final void advance(int mode, int dt) {
        anchorSprites[1].update(dt);
        anchorSprites[2].update(dt);
        bars[1].update(dt);
        bars[2].update(dt);
        bars[3].update(dt);


        // extras may be null, in which case it is skipped.
        if (extras != null) {
            for (int k = 0; k < extras.length; ++k) {
                extras[k].update(dt);
            }
        }

        // Each state-0 cell with a nonzero kind accumulates dt. The first one in a row to pass
        // 2000 sets timedOut and jumps to the next row, so the rest of that row misses this tick's
        // dt. For example, timer 1990 plus dt 20 gives 2010 and triggers a relink.
        boolean timedOut = false;
        rowLoop:
        for (int i = 0; i < cells.length; ++i) {
            if (cells[i] == null) continue;
            for (int j = 0; j < cells[i].length; ++j) {
                if (cells[i][j] == null || cells[i][j].state != 0 || cells[i][j].kind == 0) continue;
                cells[i][j].timer += dt;
                if (cells[i][j].timer > 2000) {
                    timedOut = true;
                    continue rowLoop;
                }
            }
        }
        // A single timeout relinks the whole board: every state-0 cell is recomputed, then
        // committed, then every timer is reset.
        if (timedOut) {
            for (int i = 0; i < cells.length; ++i) {
                if (cells[i] == null) continue;
                for (int j = 0; j < cells[i].length; ++j) {
                    if (cells[i][j] == null || cells[i][j].state != 0) continue;
                    // Only active cells can gain a kind here; inactive state-0 cells fall through
                    // to kind 0 and variant -1 below.
                    if (cells[i][j].active) {
                        int tile = cells[i][j].tile;
                        int newKind = 0;
                        boolean linked = false;
                        // Defaults to -1 and is overwritten only when a neighbour links.
                        cellFlagsB[i][j] = -1;
                        // Try to link with a free neighbour: left, then right, then up, then down
                        if (opensLeft(tile) && j > 0 && cells[i][j - 1].state == 0) {
                            switch (cells[i][j - 1].kind) {
                                case 2:
                                case 6:
                                case 12:
                                case 15:
                                    linked = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The first matching direction wins and the remaining directions are not
                        // tried, even when this tile has no entry in that direction's table; in
                        // that case newKind stays 0 while the neighbour's variant has already been
                        // copied.
                        if (linked) {
                            // A linked cell takes its neighbour's variant.
                            cellFlagsB[i][j] = cells[i][j - 1].variant;
                            // coin and die are drawn on every link, even when the tile's case does
                            // not use them, so each link makes exactly two RandomSource draws.
                            int coin = RandomSource.range(1, 2);
                            int die = RandomSource.range(1, 3);
                            // Left links map tiles to kinds 1 to 4. Tiles 10, 12 and 13 choose
                            // between two kinds by coin, and tile 14 chooses among three by die;
                            // for example, tile 12 gives kind 2 when coin is 1 and kind 3
                            // otherwise.
                            switch (tile) {
                                case 0:
                                    newKind = 4;
                                    break;
                                case 4:
                                    newKind = 2;
                                    break;
                                case 6:
                                    newKind = 1;
                                    break;
                                case 9:
                                    newKind = 3;
                                    break;
                                case 10:
                                    newKind = coin == 1 ? 2 : 1;
                                    break;
                                case 12:
                                    newKind = coin == 1 ? 2 : 3;
                                    break;
                                case 13:
                                    newKind = coin == 1 ? 3 : 1;
                                    break;
                                case 14:
                                    if (die == 1) {
                                        newKind = 2;
                                    } else if (die == 2) {
                                        newKind = 3;
                                    } else {
                                        newKind = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // j < 8 keeps the right neighbour within index 8; a right neighbour
                            // links when its kind is 4, 5, 9 or 13.
                            if (opensRight(tile) && j < 8 && cells[i][j + 1].state == 0) {
                                switch (cells[i][j + 1].kind) {
                                    case 4:
                                    case 5:
                                    case 9:
                                    case 13:
                                        linked = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            if (linked) {
                                cellFlagsB[i][j] = cells[i][j + 1].variant;
                                int coin = RandomSource.range(1, 2);
                                int die = RandomSource.range(1, 3);
                                // Right links map tiles to kinds 9 to 12; tile 4, for instance,
                                // always becomes 9, while tile 10 becomes 9 when coin is 1 and 10
                                // otherwise.
                                switch (tile) {
                                    case 1:
                                        newKind = 12;
                                        break;
                                    case 4:
                                        newKind = 9;
                                        break;
                                    case 7:
                                        newKind = 10;
                                        break;
                                    case 8:
                                        newKind = 11;
                                        break;
                                    case 10:
                                        newKind = coin == 1 ? 9 : 10;
                                        break;
                                    case 11:
                                        newKind = coin == 1 ? 11 : 10;
                                        break;
                                    case 12:
                                        newKind = coin == 1 ? 9 : 11;
                                        break;
                                    case 14:
                                        if (die == 1) {
                                            newKind = 9;
                                        } else if (die == 2) {
                                            newKind = 11;
                                        } else {
                                            newKind = 10;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // i > 0 keeps row 0 from reading above the grid; an upper
                                // neighbour links when its kind is 1, 8, 10 or 14.
                                if (opensUp(tile) && i > 0 && cells[i - 1][j].state == 0) {
                                    switch (cells[i - 1][j].kind) {
                                        case 1:
                                        case 8:
                                        case 10:
                                        case 14:
                                            linked = true;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (linked) {
                                    cellFlagsB[i][j] = cells[i - 1][j].variant;
                                    int coin = RandomSource.range(1, 2);
                                    int die = RandomSource.range(1, 3);
                                    // Up links map tiles to kinds 13 to 16; tile 11 gives 15 when
                                    // coin is 1 and 14 otherwise.
                                    switch (tile) {
                                        case 2:
                                            newKind = 16;
                                            break;
                                        case 5:
                                            newKind = 14;
                                            break;
                                        case 8:
                                            newKind = 15;
                                            break;
                                        case 9:
                                            newKind = 13;
                                            break;
                                        case 11:
                                            newKind = coin == 1 ? 15 : 14;
                                            break;
                                        case 12:
                                            newKind = coin == 1 ? 13 : 15;
                                            break;
                                        case 13:
                                            newKind = coin == 1 ? 13 : 14;
                                            break;
                                        case 14:
                                            if (die == 1) {
                                                newKind = 13;
                                            } else if (die == 2) {
                                                newKind = 15;
                                            } else {
                                                newKind = 14;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // i < 8 keeps the lower neighbour within index 8; it links
                                    // when its kind is 3, 7, 11 or 16.
                                    if (opensDown(tile) && i < 8 && cells[i + 1][j].state == 0) {
                                        switch (cells[i + 1][j].kind) {
                                            case 3:
                                            case 7:
                                            case 11:
                                            case 16:
                                                linked = true;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    if (linked) {
                                        cellFlagsB[i][j] = cells[i + 1][j].variant;
                                        int coin = RandomSource.range(1, 2);
                                        int die = RandomSource.range(1, 3);
                                        // Down links map tiles to kinds 5 to 8; tile 14 gives 5, 6
                                        // or 7 for die values 1, 2 or anything else.
                                        switch (tile) {
                                            case 3:
                                                newKind = 8;
                                                break;
                                            case 5:
                                                newKind = 7;
                                                break;
                                            case 6:
                                                newKind = 5;
                                                break;
                                            case 7:
                                                newKind = 6;
                                                break;
                                            case 10:
                                                newKind = coin == 1 ? 5 : 6;
                                                break;
                                            case 11:
                                                newKind = coin == 1 ? 6 : 7;
                                                break;
                                            case 13:
                                                newKind = coin == 1 ? 5 : 7;
                                                break;
                                            case 14:
                                                if (die == 1) {
                                                    newKind = 5;
                                                } else if (die == 2) {
                                                    newKind = 6;
                                                } else {
                                                    newKind = 7;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        // Stays 0 when no direction linked or the tile had no entry in the chosen
                        // direction's table.
                        cellFlagsA[i][j] = newKind;
                        continue;
                    }
                    // Inactive state-0 cells are cleared to kind 0 with no variant.
                    cellFlagsA[i][j] = 0;
                    cellFlagsB[i][j] = -1;
                }
            }
            // Committing in a separate pass means every decision above read the kinds from before
            // this relink. Writing in place would let later cells see a neighbour's new kind and
            // link differently.
            for (int i = 0; i < cells.length; ++i) {
                if (cells[i] == null) continue;
                for (int j = 0; j < cells[i].length; ++j) {
                    if (cells[i][j] == null || cells[i][j].state != 0) continue;
                    cells[i][j].kind = cellFlagsA[i][j];
                    cells[i][j].variant = cellFlagsB[i][j];
                }
            }
            // Resets every timer, including cells whose state is not 0, then reseeds active
            // state-0 cells left at kind 0. pickTile chooses the kind from the tile; a nonzero
            // pick gets a variant from RandomSource.range(0, 1), while 0 keeps variant -1.
            for (int i = 0; i < cells.length; ++i) {
                if (cells[i] == null) continue;
                for (int j = 0; j < cells[i].length; ++j) {
                    if (cells[i][j] == null) continue;
                    cells[i][j].timer = 0;
                    if (cells[i][j].state != 0 || cells[i][j].kind != 0 || !cells[i][j].active) continue;
                    int pick = pickTile(cells[i][j].tile);
                    cells[i][j].kind = pick;
                    if (pick != 0) {
                        cells[i][j].variant = RandomSource.range(0, 1);
                        continue;
                    }
                    cells[i][j].variant = -1;
                }
            }
        }
        if (anchor != null) {
            anchor.update(dt);
        }
        // This loop expects every row and cell to be non-null, since it performs no null checks.
        for (int i = 0; i < cells.length; ++i) {
            for (int j = 0; j < cells[i].length; ++j) {
                if (cells[i][j].spriteKind == -1 || cells[i][j].sprite == null) continue;
                // Sprites of spriteKind 14 advance but leave the cell's frame unchanged; every
                // other cell copies its sprite's current frame into frame.
                if (cells[i][j].spriteKind == 14) {
                    cells[i][j].sprite.update(dt);
                    continue;
                }
                cells[i][j].sprite.update(dt);
                cells[i][j].frame = cells[i][j].sprite.currentFrame();
            }
        }
        // In modes 13 and 16, phase 6 and phase 7 each advance their own three sprite groups; any
        // other phase advances neither.
        if (mode == 13 || mode == 16) {
            if (phase == 6) {
                for (int k = 0; k < flushed.length; ++k) {
                    if (flushed[k] == null) continue;
                    flushed[k].update(dt);
                }
                for (int k = 0; k < frameC.length; ++k) {
                    if (frameC[k] == null) continue;
                    frameC[k].update(dt);
                }
                for (int k = 0; k < bottomSprites.length; ++k) {
                    if (bottomSprites[k] == null) continue;
                    bottomSprites[k].update(dt);
                }
            } else if (phase == 7) {
                for (int k = 0; k < altVerticalSprites.length; ++k) {
                    if (altVerticalSprites[k] == null) continue;
                    altVerticalSprites[k].update(dt);
                }
                for (int k = 0; k < altHorizontalSprites.length; ++k) {
                    if (altHorizontalSprites[k] == null) continue;
                    altHorizontalSprites[k].update(dt);
                }
                for (int k = 0; k < altDiagonalSprites.length; ++k) {
                    if (altDiagonalSprites[k] == null) continue;
                    altDiagonalSprites[k].update(dt);
                }
            }
        }
        if (iconLayer != null) {
            iconLayer.update(dt);
        }
        if (down != null) {
            down.update(dt);
        }
        // extraPanel animates only in modes 27 and 28.
        if ((mode == 27 || mode == 28) && extraPanel != null) {
            extraPanel.update(dt);
        }
        if (buttonSpriteB != null) {
            buttonSpriteB.update(dt);
        }
        if (buttonSpriteC != null) {
            buttonSpriteC.update(dt);
        }
        // In modes 14 and 15, every bonus sprite except indices 14 and 15 advances, so those other
        // entries must be non-null.
        if ((mode == 14 || mode == 15) && bonusSprites != null) {
            for (int k = 0; k < bonusSprites.length; ++k) {
                if (k == 14 || k == 15) continue;
                bonusSprites[k].update(dt);
            }
        }
    }

    /**
     * Returns true only for a tap in the central zone in states 7, 14 or 15. Every other handled
     * tap acts directly and returns false, as do taps in all other states.
     */
    public final boolean handleTap(int cx, int cy) {
        int distSq;
        int radiusSq;
        int state = game.getState();
        int screenW = Screen.getWidth();
        int screenH = Screen.getHeight();
        int dx = 0;
        int dy = 0;
        switch (state) {
            case 7: {
                // dx and dy are the tap's offset from the screen centre; halving with a shift
                // keeps them integers.
                dx = cx - (screenW >> 1);
                dy = cy - (screenH >> 1);
                distSq = dx * dx + dy * dy;
                Anchor first = anchorSprites[0].getAnchor(0);
                Anchor second = anchorSprites[0].getAnchor(1);
                // The radius combines half of each anchor's size. For example, widths 40 and 20
                // give radiusX 30, heights 30 and 10 give radiusY 20, and radiusSq is therefore
                // 1300.
                int radiusX = (first.width >> 1) + (second.width >> 1);
                int radiusY = (first.height >> 1) + (second.height >> 1);
                radiusSq = radiusX * radiusX + radiusY * radiusY;
                // Inclusive test against half of radiusSq. With radiusSq 1300 the threshold is
                // 650, so a tap at dx 20, dy 15 (625) counts as central and returns true.
                if (distSq <= radiusSq / 2) {
                    return true;
                }
                // Angle of the tap around the centre, 0..255
                int direction = RandomSource.angle(dx << 12, dy << 12, true, true) >> 12;
                // The angle range is split into four 64-step sectors starting at 19. The last
                // sector wraps, so both 211 to 255 and 0 to 18 call startMove(2); direction 100
                // falls in 83 to 146 and calls startMove(1).
                if (direction >= 19 && direction < 83) {
                    startMove(4);
                } else if (direction >= 83 && direction < 147) {
                    startMove(1);
                } else if (direction >= 147 && direction < 211) {
                    startMove(3);
                } else {
                    startMove(2);
                }
                return false;
            }
            case 13:
            case 16: {
                dx = cx - (screenW >> 1);
                dy = cy - (screenH >> 1);
                distSq = dx * dx + dy * dy;
                Anchor first = anchorSprites[0].getAnchor(0);
                Anchor second = anchorSprites[0].getAnchor(1);
                int radiusX = (first.width >> 1) + (second.width >> 1);
                int radiusY = (first.height >> 1) + (second.height >> 1);
                radiusSq = radiusX * radiusX + radiusY * radiusY;

                // Indexed by slot: 0 for offset (0,0), 1 for (1,0), 2 for (0,1) and 3 for (1,1).
                boolean[] playable = findPlayableSlots();
                // The old offset is kept so that onSelectionChanged fires only on a real change.
                int oldX = cellOffset[0];
                int oldY = cellOffset[1];
                // Uses strict less-than, unlike state 7. Taps outside the circle leave the
                // selection unchanged but still reach forceMove and the sound.
                if (distSq < radiusSq / 2) {
                    int quadrant = RandomSource.angle(dx << 12, dy << 12, true, true) >> 12;
                    // The sectors start at 56 rather than 19, and a sector whose slot is not
                    // playable leaves the selection as it was; angle 130, for example, picks slot
                    // 0 when playable[0] is true.
                    if (quadrant >= 56 && quadrant < 120) {
                        if (playable[1]) {
                            cellOffset[0] = 1;
                            cellOffset[1] = 0;
                        }
                    } else if (quadrant >= 120 && quadrant < 184) {
                        if (playable[0]) {
                            cellOffset[0] = 0;
                            cellOffset[1] = 0;
                        }
                    } else if (quadrant >= 184 && quadrant < 248) {
                        if (playable[2]) {
                            cellOffset[0] = 0;
                            cellOffset[1] = 1;
                        }
                    } else if (playable[3]) {
                        cellOffset[0] = 1;
                        cellOffset[1] = 1;
                    }
                }
                if (oldX != cellOffset[0] || oldY != cellOffset[1]) {
                    onSelectionChanged();
                }
                forceMove(0);
                playStateSound();
                return false;
            }
            case 14: {
                // Only taps in the bottom strip, below screenH minus anchorY minus the font
                // height, count; higher taps break out and return false.
                if (cy <= screenH - anchorY - font.getHeight()) break;
                // With screenW 240 and anchorX 60, cx below 90 sets flags 3, cx above 150 sets
                // flags 4, and 90 to 150 returns true.
                if (cx < (screenW >> 1) - (anchorX >> 1)) {
                    setModeFlags(3);
                    return false;
                }
                if (cx > (screenW >> 1) + (anchorX >> 1)) {
                    setModeFlags(4);
                    return false;
                }
                return true;
            }
            case 15: {
                // Same zones as state 14, but the side taps go through setModeAdjusted instead of
                // setModeFlags.
                if (cy <= screenH - anchorY - font.getHeight()) break;
                if (cx < (screenW >> 1) - (anchorX >> 1)) {
                    setModeAdjusted(3);
                    return false;
                }
                if (cx > (screenW >> 1) + (anchorX >> 1)) {
                    setModeAdjusted(4);
                    return false;
                }
                return true;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Always stops the current sound and plays sound 9 first, then at most one more sound chosen
     * by state, phase and the cursor.
     */
    public final void playStateSound() {
        Screen.stopSound();
        Screen.playSound(9, 0);

        int state = game.getState();
        // While animating, state 7 plays only sound 9.
        if (state == 7 && !animating) {
            // The revealed check comes first, so a revealed cursor cell plays 42 whatever its
            // state; otherwise 43 plays only for a state-0 cell.
            if (showRevealed && revealed[cursorPos[0]][cursorPos[1]]) {
                Screen.playSound(42, 0);
            } else {
                if (cells[cursorPos[0]][cursorPos[1]].state == 0) {
                    Screen.playSound(43, 0);
                }
            }
        } else if (state == 13 || state == 16) {
            // The tile variant under the selection decides the sound in states 13 and 16.
            int cursorIdx = getTileVariant();
            if (state == 13) {
                // In state 13, variant 0 plays 42 in phase 5 and 45 in phase 7, while variants 12
                // to 20 play 45 only in phase 7.
                if (cursorIdx == 0) {
                    switch (phase) {
                        case 5: {
                            Screen.playSound(42, 0);
                            break;
                        }
                        case 7: {
                            Screen.playSound(45, 0);
                            break;
                        }
                    }
                } else if (cursorIdx >= 12 && cursorIdx <= 20) {
                    switch (phase) {
                        case 7: {
                            Screen.playSound(45, 0);
                            break;
                        }
                    }
                }
            } else if (state == 16 && cursorIdx >= 12 && cursorIdx <= 20) {
                switch (phase) {
                    case 6: {
                        Screen.playSound(44, 0);
                        break;
                    }
                    case 7: {
                        Screen.playSound(45, 0);
                        break;
                    }
                }
            }
        } else if (state == 14 || state == 15) {
            // States 14 and 15 add sound 0 only when layoutMode is 0.
            if (layoutMode == 0) {
                Screen.playSound(0, 0);
            }
        }
    }

}
