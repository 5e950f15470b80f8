// Board screen of the game: staged sprite loading, first-time setup of the cell and buffer arrays,
// and the label texts.
public final class BoardScreen {
    private GameScreen game;
    private static SpriteSheet sprites;
    private static SpriteSheet font;
    private String label;
    private String title;
    private String author;
    private String message;
    private String hint;
    private int moveCount;
    private int cursorIndex;
    private String title2;
    private String labelOne;
    private String caption;
    private String labelSell;
    private String hintZero;
    private String hintOne;
    private String hintTwo;
    private int[] counts;
    private String labelThree;
    private String footerText;
    private String caption2;
    private String labelDesc4;
    private String[] keys;
    private String[] bonusLabels;
    private int currentIndex;
    private Sprite cursorSprite;
    private int boardWidthPx;
    private int boardHeightPx;
    private int baseY;
    /**
     * Resource ids loaded by stage 8 into cellSprites; a cell's spriteIndex selects the entry, so
     * the kind 4 range 8 to 13 and index 14 below must stay within this table's length.
     */
    private static final int[] cellSpriteIds;
    private Sprite[] cellSprites;
    /**
     * Frame count of the probe sprite read in stage 8; used as the upper bound of the random
     * starting frame given to kind 5 cells.
     */
    private int maxValue;
    private Sprite[] blockSprites2;
    private static final int[] blockSpriteIds;
    private static final int[] layoutC2;
    private Sprite[] layoutA2;
    private int[][] cellFlagsA;
    private int[][] cellFlagsB;
    private Sprite buttonSpriteA;
    private Sprite buttonSpriteB;
    private Sprite buttonSpriteC;
    private int buttonCount;
    private static final int[] iconIdsA;
    /**
     * Loaded from iconIdsA in stage 23, one sprite per id in the same order.
     */
    private Sprite[] buttons;
    private Sprite cursor;
    private Sprite anchor;
    /**
     * Filled once in stage 23 from the first three anchors of the background sprite, in reverse
     * order; lineYs is filled alongside and is never allocated without it.
     */
    private int[] lineXs;
    private int[] lineYs;
    private int[] gridValuesA;
    private int[] allowed;
    private static final int[] anchorSpriteIds;
    private Sprite[] anchorSprites;
    private static final int[] gridIdsB;
    private Sprite[] gridSpritesB;
    private static final int[] gridIdsC;
    private Sprite[] altSprites;
    private static final int[] cellOffsets;
    private Sprite[] gridSpritesD;
    private static final int[] cellOffsetsB;
    private Sprite[] active2;
    private static final int[] colPatterns;
    private Sprite[] finished2;
    private static final int[] gridIdsG;
    private Sprite[] blocked;
    private static final int[] gridIdsH;
    private Sprite[] gridSpritesH;
    private static final int[] gridIdsI;
    private Sprite[] deferred;
    private static final int[] gridIdsJ;
    private Sprite[] cached;
    private static final int[] gridIdsK;
    private Sprite[] expired;
    private static final int[] gridIdsZ2;
    private Sprite[] bars;
    private Sprite[] extras;
    private static final int[] gridIdsR;
    private Sprite[] gridSpritesS;
    private static final int[] gridIdsS2;
    private Sprite[] gridSpritesV;
    private static final int[] gridIdsV2;
    private Sprite[] bonusMarkers;
    private static final int[] gridIdsY2;
    private Sprite[] gridSpritesD2;
    private static final int[] gridIdsD2;
    private Sprite[] gridSpritesE2;
    private static final int[] gridIdsE2;
    private Sprite[] gridSpritesT;
    private static final int[] gridIdsT2;
    private Sprite[] gridSpritesU;
    private static final int[] gridIdsU2;
    private Sprite[] bottomSprites;
    private static final int[] gridIdsW2;
    private Sprite[] altDiagonalSprites;
    private static final int[] gridIdsX2;
    private Sprite[] gridSpritesW;
    private static final int[] gridIdsW;
    private Sprite[] gridSpritesX;
    private static final int[] gridIdsX;
    private Sprite[] gridSpritesY;
    private static final int[] gridIdsY;
    private Sprite[] gridSpritesZ;
    private static final int[] gridIdsZ;
    private Sprite[] filtered;
    private static final int[] gridIdsAA;
    private Sprite[] gridSpritesAB;
    private static final int[] gridIdsAB;
    private static final int[] gridIdsAC;
    /**
     * Set from the frame count of the first sprite of a group, first in stage 4 and again in stage
     * 6, so the value from whichever of those stages runs later is kept.
     */
    private int effectDuration;
    private Sprite[] gridSpritesAC;
    private Sprite group;
    private Sprite emptyIcon;
    private Sprite bottomFrame;
    private Sprite panelFrame;
    private int activeIndex;
    private boolean dirty;
    private int[] slotValues;
    private Cell[][] cells;
    private int[][] cellMarks;
    private StringBuffer buffer;
    private int[] pairX;
    private int[] heightsA;
    private int[] heights;
    private int[] colClears;
    private int[] blockClears;
    private int[] boxStatus;
    private int[] blockedCells;
    private int[] colMarks;
    private int[] gaugeC;
    private int[] distances;
    private int searchPos;
    private int queueTail;
    private int columns;
    private int cellCount;
    private int targetCell;
    private int startCell;
    private int[] rowValues;
    /**
     * Vertical distance between background anchors 0 and 1, computed together with lineXs and
     * lineYs.
     */
    private int barMaxWidth;
    private static final int[] iconIdsB;
    private Sprite[] buttonSprites;
    private static final int[] iconIdsC;
    private Sprite[] bonusSprites;
    /**
     * Five slots allocated in stage 24 only when still null, so values kept across reloads are not
     * reset.
     */
    private int[] buttonOrder;
    private int anchorX;
    private int anchorY;
    private boolean layoutDirty;
    private Sprite background;
    private Sprite back;
    private Sprite left;
    private Sprite overlayC;
    private Sprite iconLayer;
    private Sprite down;
    private Sprite extraPanel;
    private int height;
    private int barBaseWidth;
    private int barFullWidth;
    private int iconOffsetX;
    private int iconOffsetY;
    private int barOffsetX;
    private int barOffsetY;
    private Sprite barLayer;
    /**
     * When true, stage 30 recomputes the layout numbers and resets the search counters, then
     * clears this flag so later runs of stage 30 only allocate missing buffers.
     */
    private boolean finished;
    /**
     * One-element argument array reused for every Platform.format call in initLabels; each call
     * overwrites element 0 before formatting.
     */
    private String[] labelsC;

    // Loads one group of sprites or sets up buffers; id - startId selects the group.
    public final void setupStageLayout(int startId, int id) {

        // Stages 0 to 14 each load their group and return; any other offset falls through to the
        // range check and the switch below. Several stages read sprites loaded by earlier ones, so
        // callers must step through the offsets in increasing order, for example 22 before 23 and
        // 30, and 0 before 30.
        switch (id - startId) {
            case 0: {
                anchorSprites = new Sprite[anchorSpriteIds.length];
                for (int i = 0; i < anchorSpriteIds.length; i++) {
                    anchorSprites[i] = SpriteLoader.loadSprite(anchorSpriteIds[i]);
                }
                // Only the first anchor sprite is shifted; stage 30 later reads this same sprite's
                // height to place the board.
                anchorSprites[0].setOffset(0, 1, false);
                return;
            }

            case 1:
                gridSpritesB = new Sprite[gridIdsB.length];

                for (int i = 0; i < gridIdsB.length; i++) {
                    gridSpritesB[i] = SpriteLoader.loadSprite(gridIdsB[i]);
                }
                return;

            case 2:
                altSprites = new Sprite[gridIdsC.length];
                for (int i = 0; i < gridIdsC.length; i++) {
                    altSprites[i] = SpriteLoader.loadSprite(gridIdsC[i]);
                }
                return;

            case 3:
                gridSpritesD = new Sprite[cellOffsets.length];
                for (int i = 0; i < cellOffsets.length; i++) {
                    gridSpritesD[i] = SpriteLoader.loadSprite(cellOffsets[i]);
                }
                return;

            case 4:
                active2 = new Sprite[cellOffsetsB.length];

                for (int i = 0; i < cellOffsetsB.length; i++) {
                    active2[i] = SpriteLoader.loadSprite(cellOffsetsB[i]);
                }

                blocked = new Sprite[gridIdsG.length];

                for (int i = 0; i < gridIdsG.length; i++) {
                    blocked[i] = SpriteLoader.loadSprite(gridIdsG[i]);
                }

                // Reads the first sprite of active2, so cellOffsetsB must hold at least one id
                // that loads.
                effectDuration = active2[0].getFrameCount();
                return;

            case 5:
                finished2 = new Sprite[colPatterns.length];
                for (int i = 0; i < colPatterns.length; i++) {
                    finished2[i] = SpriteLoader.loadSprite(colPatterns[i]);
                }

                gridSpritesH = new Sprite[gridIdsH.length];

                for (int i = 0; i < gridIdsH.length; i++) {
                    gridSpritesH[i] = SpriteLoader.loadSprite(gridIdsH[i]);
                }
                return;

            case 6:
                deferred = new Sprite[gridIdsI.length];
                for (int i = 0; i < gridIdsI.length; i++) {
                    deferred[i] = SpriteLoader.loadSprite(gridIdsI[i]);
                }

                cached = new Sprite[gridIdsJ.length];

                for (int i = 0; i < gridIdsJ.length; i++) {
                    cached[i] = SpriteLoader.loadSprite(gridIdsJ[i]);
                }

                // Overwrites the value set in stage 4 with the frame count of the first deferred
                // sprite.
                effectDuration = deferred[0].getFrameCount();
                return;
            case 7:
                expired = new Sprite[gridIdsK.length];
                for (int i = 0; i < gridIdsK.length; i++) {
                    expired[i] = SpriteLoader.loadSprite(gridIdsK[i]);
                }
                return;

            case 8:
                // Probe sprite read only to learn its frame count; it is disposed at once and
                // never kept.
                Sprite sprite = new Sprite(Resources.read(131185, true));
                maxValue = sprite.getFrameCount();
                sprite.dispose();

                cellSprites = new Sprite[cellSpriteIds.length];
                for (int i = 0; i < cellSpriteIds.length; i++) {
                    cellSprites[i] = SpriteLoader.loadSprite(cellSpriteIds[i]);

                    // Missing sprites are left null in the array; only the ones that loaded get
                    // the upward offset.
                    if (cellSprites[i] != null) {
                        cellSprites[i].setOffset(0, -1, false);
                    }
                }

                // Walks every cell and attaches a new child sprite to the loaded sheet its
                // spriteIndex names, so the cells array must already be filled before this stage
                // runs.
                for (int i = 0; i < cells.length; i++) {
                    for (int j = 0; j < cells[i].length; j++) {
                        // Kind 4 cells with no sprite index get one at random; those that already
                        // have one only get a fresh child sprite at their stored frame.
                        if (cells[i][j].kind == 4) {
                            if (cells[i][j].spriteIndex == -1) {
                                // A coin flip: draws above 500 pick a sprite index between 8 and
                                // 13 and restart the cell at frame 0, while the other draws leave
                                // the cell at index -1 with no sprite.
                                if (RandomUtil.randomBetween(1, 1000) > 500) {
                                    int type = RandomUtil.randomBetween(8, 13);
                                    cells[i][j].spriteIndex = type;
                                    cells[i][j].frame = 0;
                                    // Any sprite the cell still holds is disposed before it is
                                    // replaced by a child of the chosen sheet.
                                    if (cells[i][j].sprite != null) {
                                        cells[i][j].sprite.dispose();
                                        cells[i][j].sprite = null;
                                    }

                                    cells[i][j].sprite = new Sprite();
                                    cellSprites[cells[i][j].spriteIndex].addChild(cells[i][j].sprite);
                                    cells[i][j].sprite.setFrame(cells[i][j].frame);
                                }
                            } else {

                                // The cell keeps its stored index and frame; only its display
                                // sprite is created anew.
                                cells[i][j].sprite = new Sprite();
                                cellSprites[cells[i][j].spriteIndex].addChild(cells[i][j].sprite);
                                cells[i][j].sprite.setFrame(cells[i][j].frame);
                            }
                        } else if (cells[i][j].kind == 5) {
                            if (cells[i][j].spriteIndex != -1) {
                                int type = RandomUtil.randomBetween(0, maxValue);
                                cells[i][j].frame = type;

                                cells[i][j].sprite = new Sprite();
                                cellSprites[cells[i][j].spriteIndex].addChild(cells[i][j].sprite);
                                cells[i][j].sprite.setFrame(cells[i][j].frame);
                            }
                        } else if (cells[i][j].spriteIndex == 14) {

                            // Cells of any other kind get a sprite only when their index is 14,
                            // shifted up by one like the sheets themselves; they keep whatever
                            // frame the child starts at.
                            cells[i][j].sprite = new Sprite();
                            cellSprites[cells[i][j].spriteIndex].addChild(cells[i][j].sprite);
                            cells[i][j].sprite.setOffset(0, -1, false);
                        }
                    }
                }
                return;
            case 9:
                blockSprites2 = new Sprite[blockSpriteIds.length];
                for (int i = 0; i < blockSpriteIds.length; i++) {
                    blockSprites2[i] = SpriteLoader.loadSprite(blockSpriteIds[i]);
                }
                return;

            case 10:
                extras = new Sprite[gridIdsR.length];
                for (int i = 0; i < gridIdsR.length; i++) {
                    extras[i] = SpriteLoader.loadSprite(gridIdsR[i]);
                }

                gridSpritesD2 = new Sprite[gridIdsD2.length];
                for (int i = 0; i < gridIdsD2.length; i++) {
                    gridSpritesD2[i] = SpriteLoader.loadSprite(gridIdsD2[i]);
                }

                gridSpritesE2 = new Sprite[gridIdsE2.length];
                for (int i = 0; i < gridIdsE2.length; i++) {
                    gridSpritesE2[i] = SpriteLoader.loadSprite(gridIdsE2[i]);
                }
                return;

            case 11:
                gridSpritesS = new Sprite[gridIdsS2.length];

                for (int i = 0; i < gridIdsS2.length; i++) {
                    gridSpritesS[i] = SpriteLoader.loadSprite(gridIdsS2[i]);
                }

                gridSpritesT = new Sprite[gridIdsT2.length];
                for (int i = 0; i < gridIdsT2.length; i++) {
                    gridSpritesT[i] = SpriteLoader.loadSprite(gridIdsT2[i]);
                }

                gridSpritesU = new Sprite[gridIdsU2.length];
                for (int i = 0; i < gridIdsU2.length; i++) {
                    gridSpritesU[i] = SpriteLoader.loadSprite(gridIdsU2[i]);
                }
                return;

            case 12:
                gridSpritesV = new Sprite[gridIdsV2.length];
                for (int i = 0; i < gridIdsV2.length; i++) {
                    gridSpritesV[i] = SpriteLoader.loadSprite(gridIdsV2[i]);
                }

                bottomSprites = new Sprite[gridIdsW2.length];
                for (int i = 0; i < gridIdsW2.length; i++) {
                    bottomSprites[i] = SpriteLoader.loadSprite(gridIdsW2[i]);
                }

                altDiagonalSprites = new Sprite[gridIdsX2.length];
                for (int i = 0; i < gridIdsX2.length; i++) {
                    altDiagonalSprites[i] = SpriteLoader.loadSprite(gridIdsX2[i]);
                }
                return;

            case 13:
                bonusMarkers = new Sprite[gridIdsY2.length];

                for (int i = 0; i < gridIdsY2.length; i++) {
                    bonusMarkers[i] = SpriteLoader.loadSprite(gridIdsY2[i]);
                }
                return;

            case 14:
                bars = new Sprite[gridIdsZ2.length];
                for (int i = 0; i < gridIdsZ2.length; i++) {
                    bars[i] = SpriteLoader.loadSprite(gridIdsZ2[i]);
                }
                return;

        }

        // Offsets 15 to 20 are handled here and always return, whether a case ends in return or in
        // break.
        if ((id >= startId + 15) && (id <= startId + 20)) {
            switch (id - startId) {
                case 15: {
                    gridSpritesW = new Sprite[gridIdsW.length];
                    for (int i = 0; i < gridIdsW.length; i++) {
                        gridSpritesW[i] = SpriteLoader.loadSprite(gridIdsW[i]);
                    }
                    return;
                }

                case 16: {
                    gridSpritesX = new Sprite[gridIdsX.length];
                    for (int i = 0; i < gridIdsX.length; i++) {
                        gridSpritesX[i] = SpriteLoader.loadSprite(gridIdsX[i]);
                    }
                    return;
                }

                case 17: {
                    gridSpritesY = new Sprite[gridIdsY.length];
                    for (int i = 0; i < gridIdsY.length; i++) {
                        gridSpritesY[i] = SpriteLoader.loadSprite(gridIdsY[i]);
                    }
                    break;
                }

                case 18: {
                    gridSpritesZ = new Sprite[gridIdsZ.length];
                    for (int i = 0; i < gridIdsZ.length; i++) {
                        gridSpritesZ[i] = SpriteLoader.loadSprite(gridIdsZ[i]);
                    }
                    break;
                }

                case 19: {
                    filtered = new Sprite[gridIdsAA.length];

                    for (int i = 0; i < gridIdsAA.length; i++) {
                        filtered[i] = SpriteLoader.loadSprite(gridIdsAA[i]);
                    }
                    break;
                }

                case 20: {
                    gridSpritesAB = new Sprite[gridIdsAB.length];

                    for (int i = 0; i < gridIdsAB.length; i++) {
                        gridSpritesAB[i] = SpriteLoader.loadSprite(gridIdsAB[i]);
                    }
                    break;
                }
            }

            return;
        }

        // Offsets 21 to 30; 27, 28 and any other offset change nothing.
        switch (id - startId) {
            case 21:
                buttonSpriteA = SpriteLoader.loadSprite(-1);
                buttonSpriteB = SpriteLoader.loadSprite(131353);
                buttonSpriteC = SpriteLoader.loadSprite(131354);

                if (buttonSpriteA != null) {
                    // buttonCount takes the sprite's width and keeps its old value if the sprite
                    // did not load.
                    buttonCount = buttonSpriteA.getWidth();
                }
                return;

            case 22:
                background = SpriteLoader.loadSprite(131272);
                back = SpriteLoader.loadSprite(131689);
                left = SpriteLoader.loadSprite(131691);
                overlayC = SpriteLoader.loadSprite(131693);
                iconLayer = SpriteLoader.loadSprite(131274);

                down = SpriteLoader.loadSprite(131273);
                extraPanel = SpriteLoader.loadSprite(131690);
                barLayer = SpriteLoader.loadSprite(131692);

                // Bar and icon metrics come straight from the loaded sprites, so down and
                // iconLayer must load for this stage to finish.
                barFullWidth = down.getWidth();
                height = iconLayer.getHeight();

                // barBaseWidth is the index value of the first anchor of the same sprite that
                // gives barFullWidth.
                barBaseWidth = down.getAnchor(0).index;
                return;
            case 23:
                buttons = new Sprite[iconIdsA.length];
                for (int i = 0; i < iconIdsA.length; i++) {
                    buttons[i] = SpriteLoader.loadSprite(iconIdsA[i]);
                }

                cursor = SpriteLoader.loadSprite(131133);
                anchor = SpriteLoader.loadSprite(131355);

                buttonSprites = new Sprite[iconIdsB.length];
                for (int i = 0; i < iconIdsB.length; i++) {
                    buttonSprites[i] = SpriteLoader.loadSprite(iconIdsB[i]);
                }

                // Runs only the first time both arrays are null, so reloading stage 23 keeps the
                // first positions read.
                if ((lineXs == null) && (lineYs == null)) {
                    lineXs = new int[3];
                    lineYs = new int[3];

                    // Needs the background sprite from stage 22, and at least three anchors on it.
                    final Anchor[] anchors = background.getAnchors();

                    for (int i = 0; i < 3; i++) {
                        // Filled in reverse: slot 0 takes anchor 2 and slot 2 takes anchor 0; for
                        // anchors at x 10, 20 and 30, lineXs becomes 30, 20, 10.
                        lineXs[i] = anchors[2 - i].x;
                        lineYs[i] = anchors[2 - i].y;
                    }

                    // For anchor 0 at y 90 and anchor 1 at y 60, barMaxWidth is 30; it is negative
                    // if anchor 0 lies above anchor 1.
                    barMaxWidth = anchors[0].y - anchors[1].y;

                    // The entries of the returned anchor array are set to null once the needed
                    // values are copied out.
                    for (int i = 0; i < anchors.length; i++) {
                        anchors[i] = null;
                    }
                }
                return;
            case 24:
                if (buttonOrder == null) {
                    buttonOrder = new int[5];
                }

                bonusSprites = new Sprite[iconIdsC.length];
                for (int i = 0; i < iconIdsC.length; i++) {
                    bonusSprites[i] = SpriteLoader.loadSprite(iconIdsC[i]);
                }

                // Takes its size from the seventh bonus sprite, so iconIdsC must hold at least
                // seven ids.
                anchorX = bonusSprites[6].getWidth();
                anchorY = bonusSprites[6].getHeight();
                return;

            case 25:
                group = SpriteLoader.loadSprite(131505);
                emptyIcon = SpriteLoader.loadSprite(131530);

                bottomFrame = SpriteLoader.loadSprite(131595);
                panelFrame = SpriteLoader.loadSprite(131676);

                // Shifts the group sprite, then sets dirty so the change is picked up.
                group.setOffset(0, 1, false);

                dirty = true;
                return;

            case 26:
                gridSpritesAC = new Sprite[gridIdsAC.length];
                for (int i = 0; i < gridIdsAC.length; i++) {
                    gridSpritesAC[i] = SpriteLoader.loadSprite(gridIdsAC[i]);
                }

                cursorSprite = SpriteLoader.loadSprite(131238);
                return;

            case 27:
            // These offsets are valid stages that load nothing.
            case 28:

                break;

            case 29:
                layoutA2 = new Sprite[layoutC2.length];
                for (int i = 0; i < layoutC2.length; i++) {
                    layoutA2[i] = SpriteLoader.loadSprite(layoutC2[i]);
                }
                return;

            case 30:
                // Only when finished is set; the block clears the flag first so it runs once per
                // setting.
                if (finished) {
                    finished = false;

                    // Half the screen height plus a quarter of the first anchor sprite's height;
                    // with a 320 pixel screen and a 40 pixel sprite this gives 160 + 10 = 170.
                    // Needs stage 0 to have loaded anchorSprites.
                    baseY = (Platform.getScreenHeight() >> 1) + (anchorSprites[0].getHeight() >> 2);

                    boardWidthPx = 147;
                    boardHeightPx = 122;

                    // barLayer comes from stage 22; anchor 1 gives the icon offset and anchor 0
                    // the bar offset.
                    iconOffsetX = barLayer.getAnchor(1).x;
                    iconOffsetY = barLayer.getAnchor(1).y;

                    barOffsetX = barLayer.getAnchor(0).x;
                    barOffsetY = barLayer.getAnchor(0).y;

                    layoutDirty = true;

                    // Search and queue positions and the cell counters all start again from zero.
                    searchPos = 0;
                    queueTail = 0;

                    columns = 0;
                    cellCount = 0;
                    targetCell = 0;
                    startCell = 0;
                }

                // The buffers below are allocated only while still null, so later runs of stage 30
                // reuse them with their old contents instead of clearing them.
                if (buffer == null) {
                    buffer = new StringBuffer(6);
                }

                if (slotValues == null) {
                    slotValues = new int[4];
                }

                if (gridValuesA == null) {
                    gridValuesA = new int[5];
                }

                if (allowed == null) {
                    allowed = new int[15];
                }

                if (cellFlagsA == null) {
                    // Row lengths copy those of cells, so cellFlagsA[i][j] and cellFlagsB[i][j]
                    // line up with cells[i][j]; cells must be non-null here.
                    cellFlagsA = new int[cells.length][];
                    for (int i = 0; i < cellFlagsA.length; i++) {
                        cellFlagsA[i] = new int[cells[i].length];
                    }
                }

                if (cellFlagsB == null) {
                    cellFlagsB = new int[cells.length][];
                    for (int i = 0; i < cellFlagsB.length; i++) {
                        cellFlagsB[i] = new int[cells[i].length];
                    }
                }

                if (cellMarks == null) {
                    // A fixed 27 by 27 grid, independent of the size of cells.
                    cellMarks = new int[27][27];
                }

                if (gaugeC == null) {
                    // 729 entries is 27 * 27, one per cell of the cellMarks grid laid out flat;
                    // distances below has the same size.
                    gaugeC = new int[729];
                }

                if (distances == null) {
                    distances = new int[729];
                }

                if (pairX == null) {
                    // Ten entries, two for each of five items; heightsA below has the same size.
                    pairX = new int[5 * 2];
                }

                if (heightsA == null) {
                    heightsA = new int[5 * 2];
                }

                if (heights == null) {
                    // Sixteen entries, the same as colClears, blockClears and boxStatus.
                    heights = new int[1 * 16];
                }

                if (colClears == null) {
                    colClears = new int[1 * 16];
                }

                if (blockClears == null) {
                    blockClears = new int[1 * 16];
                }

                if (boxStatus == null) {
                    boxStatus = new int[1 * 16];
                }

                if (blockedCells == null) {
                    // Fifteen entries, the same as colMarks below.
                    blockedCells = new int[1 * 15];
                }

                if (colMarks == null) {
                    colMarks = new int[1 * 15];
                }
                return;
        }
    }


    /**
     * Loads the screen's texts by id; some are loaded only while a game counter is zero, and the
     * two label arrays are rebuilt on every call.
     */
    public final void initLabels() {

        // Created once and kept, since every format call below reuses it.
        if (labelsC == null) {
            labelsC = new String[1];
        }

        // These five texts are loaded on every call, whatever the counters hold.
        label = Platform.getText(68);
        title = Platform.getText(69);
        author = Platform.getText(70);
        message = Platform.getText(71);
        hint = Platform.getText(72);

        // Texts guarded by a counter are loaded only while it is zero; once it is nonzero the
        // field is not cleared and keeps any text set by an earlier call.
        if (game.getCounter(7) == 0) {
            title2 = Platform.getText(83);
            labelOne = Platform.getText(84);
            caption = Platform.getText(85);
            labelSell = Platform.getText(86);
        }

        if (game.getCounter(8) == 0) {
            hintZero = Platform.getText(87);
        }

        if (game.getCounter(9) == 0) {
            hintOne = Platform.getText(88);
        }

        if (game.getCounter(10) == 0) {
            hintTwo = Platform.getText(89);
        }


        // The previous array's entries are cleared and the array dropped, so a fresh four-slot
        // array is built each call.
        if (bonusLabels != null) {
            for (int i = 0; i < bonusLabels.length; i++) {
                bonusLabels[i] = null;
            }
            bonusLabels = null;
        }

        // Slot i is filled only while counter 15 + i is zero and stays null otherwise; for
        // example, when only counter 16 is nonzero, slot 1 is null and the other three hold text.
        bonusLabels = new String[4];

        for (int i = 0; i < bonusLabels.length; i++) {
            switch (i) {
                case 0: {
                    if (game.getCounter(15) == 0) {
                        // The amount is placed in the shared argument array just before
                        // formatting; each slot pairs an amount with its own text id, 121, 123,
                        // 125 and 127 in turn.
                        labelsC[0] = "2000";
                        bonusLabels[i] = Platform.format(Platform.getText(121), labelsC);
                    }

                    break;
                }

                case 1: {
                    if (game.getCounter(16) == 0) {
                        labelsC[0] = "5000";
                        bonusLabels[i] = Platform.format(Platform.getText(123), labelsC);
                    }

                    break;
                }

                case 2: {
                    if (game.getCounter(17) == 0) {
                        labelsC[0] = "10000";
                        bonusLabels[i] = Platform.format(Platform.getText(125), labelsC);
                    }

                    break;
                }

                case 3: {
                    if (game.getCounter(18) == 0) {
                        labelsC[0] = "20000";
                        bonusLabels[i] = Platform.format(Platform.getText(127), labelsC);
                    }

                    break;
                }
            }
        }

        // Rebuilt the same way as bonusLabels, using counters 19 to 22 and text ids 122, 124, 126
        // and 128.
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                keys[i] = null;
            }
            keys = null;
        }


        keys = new String[4];

        for (int i = 0; i < keys.length; i++) {
            switch (i) {
                case 0: {
                    if (game.getCounter(19) == 0) {
                        // Amounts for keys are 1500, 4000, 8000 and 15000, one per slot; a slot
                        // whose counter is nonzero stays null.
                        labelsC[0] = "1500";

                        keys[i] = Platform.format(Platform.getText(122), labelsC);
                    }

                    break;
                }

                case 1: {
                    if (game.getCounter(20) == 0) {
                        labelsC[0] = "4000";

                        keys[i] = Platform.format(Platform.getText(124), labelsC);
                    }

                    break;
                }

                case 2: {
                    if (game.getCounter(21) == 0) {
                        labelsC[0] = "8000";

                        keys[i] = Platform.format(Platform.getText(126), labelsC);
                    }

                    break;
                }

                case 3: {
                    if (game.getCounter(22) == 0) {
                        labelsC[0] = "15000";

                        keys[i] = Platform.format(Platform.getText(128), labelsC);
                    }

                    break;
                }
            }
        }

        // Called only after both arrays are rebuilt, and in this order.
        refreshTotal();
        refreshCount();
    }


    /**
     * Loads four more texts, and only while counter 11 is zero; when it is nonzero the fields keep
     * any earlier values.
     */
    public final void initExtraLabels() {

        if (game.getCounter(11) == 0) {
            labelThree = Platform.getText(90);
            footerText = Platform.getText(91);
            caption2 = Platform.getText(92);
            labelDesc4 = Platform.getText(93);
        }
    }

}
