/**
 * Holds the state of one board screen: a GameScreen reference, text labels, single sprites and
 * sprite arrays, five Cell grids, integer tables, a StringBuffer and two counters. Only the
 * teardown path is shown here. release() walks the fields and clears them so the screen no longer
 * keeps their objects reachable. Cell sprites and button sprites get Sprite.release() called
 * before being dropped, while the other sprite arrays only have their slots emptied. Once
 * release() has run, most fields are null, so code that touches them afterwards has to cope with
 * null or must not reuse the screen.
 */
public final class BoardScreen {
    /**
     * release() never clears this reference, so a torn-down screen still points at its GameScreen.
     */
    private GameScreen game;
    private String label, title, author, message, hint;
    /**
     * moveCount and the other int fields are primitives and keep their values across release().
     */
    private int moveCount;
    private String title2, labelOne, caption, labelSell, hintZero, hintOne, activeText;
    private String[] keys, bonusLabels;
    private String labelA, countValue;
    private Sprite cursorSprite;
    private Sprite[] cellSprites, blockSprites2;
    private Sprite[] extras;
    /**
     * These two tables are ragged-safe on teardown: release() nulls each row before dropping the
     * outer array.
     */
    private int[][] cellFlagsA, cellFlagsB;
    private Sprite buttonSpriteA, buttonSpriteB, buttonSpriteC;
    private int buttonCount;
    /**
     * buttons is the only flat sprite array whose elements have release() called on them; children
     * only has its slots emptied.
     */
    private Sprite[] buttons, children;
    private Sprite cursor, emptyIcon, anchor, group;
    /**
     * Each Cell carries a sprite field. release() releases and nulls those sprites but leaves the
     * grids and their Cell objects in place, so these five fields stay non-null after teardown.
     */
    private Cell[][] cells, bottomBorder, cellsD, cellsE, cellsB;
    private Sprite[] buttonSprites, bonusSprites, anchorSprites, gridSpritesB, altSprites, gridSpritesD, active2, finished2, gridSpritesW, blocked, gridSpritesH, deferred, altVerticalSprites;
    private Sprite[] cached, expired, bodyFrames, flushed, bodyFramesB, backSprites, frameC, altHorizontalSprites, bottomSprites, altDiagonalSprites, bonusMarkers, bars, gridSpritesX, gridSpritesY, gridSpritesZ, filtered, gridSpritesAB, layerSprites;
    private Sprite background, back, overlayC, iconLayer, down, extraPanel, barLayer, left, bottomFrame, panelFrame;
    /**
     * These int tables hold no objects, so release() simply drops each reference without touching
     * elements.
     */
    private int[] slotValues, progressBar, gridValuesA, gaugeC, distances, pairX, heightsA, heights, colClears, blockClears, boxStatus, blockedCells, colMarks;
    /**
     * Shared text buffer; release() empties it before dropping it, so any other holder of the same
     * StringBuffer sees it empty too.
     */
    private StringBuffer buffer;
    private int[][] cellMarks;
    private String[] labelsC;

    // Drops every reference held by the screen; cell and button sprites are released first.
    public final void release() {
        // Emptying the buffer first matters only if another object shares it; dropping the
        // reference alone would leave its contents intact for that holder.
        if (buffer != null) { buffer.delete(0, buffer.length()); buffer = null; }
        labelsC = null;
        label = null; title = null; author = null; message = null; hint = null;
        title2 = null; labelOne = null; caption = null; labelSell = null;
        hintZero = null; hintOne = null; activeText = null;
        labelA = null; countValue = null;
        // Nulling each slot before dropping the array means any other code holding this same array
        // also loses the strings, not just this screen.
        if (bonusLabels != null) { for (int i = 0; i < bonusLabels.length; i++) bonusLabels[i] = null; bonusLabels = null; }
        if (keys != null) { for (int i = 0; i < keys.length; i++) keys[i] = null; keys = null; }
        slotValues = null; progressBar = null; gridValuesA = null;
        // Same pattern for every Cell grid: a null row, a null Cell or a Cell with no sprite is
        // skipped, so ragged or partly filled grids are handled. For a 2x3 grid with one empty
        // cell, five sprites get release() and are nulled.
        if (cellsB != null) { for (int i = 0; i < cellsB.length; i++) { if (cellsB[i] != null) { for (int j = 0; j < cellsB[i].length; j++) { if (cellsB[i][j] != null && cellsB[i][j].sprite != null) { cellsB[i][j].sprite.release(); cellsB[i][j].sprite = null; } } } } }
        if (bottomBorder != null) { for (int i = 0; i < bottomBorder.length; i++) { if (bottomBorder[i] != null) { for (int j = 0; j < bottomBorder[i].length; j++) { if (bottomBorder[i][j] != null && bottomBorder[i][j].sprite != null) { bottomBorder[i][j].sprite.release(); bottomBorder[i][j].sprite = null; } } } } }
        if (cellsD != null) { for (int i = 0; i < cellsD.length; i++) { if (cellsD[i] != null) { for (int j = 0; j < cellsD[i].length; j++) { if (cellsD[i][j] != null && cellsD[i][j].sprite != null) { cellsD[i][j].sprite.release(); cellsD[i][j].sprite = null; } } } } }
        if (cellsE != null) { for (int i = 0; i < cellsE.length; i++) { if (cellsE[i] != null) { for (int j = 0; j < cellsE[i].length; j++) { if (cellsE[i][j] != null && cellsE[i][j].sprite != null) { cellsE[i][j].sprite.release(); cellsE[i][j].sprite = null; } } } } }
        // The grids are visited in the order cellsB, bottomBorder, cellsD, cellsE, cells; each
        // grid is independent, so the order only decides which sprites are released first.
        if (cells != null) { for (int i = 0; i < cells.length; i++) { if (cells[i] != null) { for (int j = 0; j < cells[i].length; j++) { if (cells[i][j] != null && cells[i][j].sprite != null) { cells[i][j].sprite.release(); cells[i][j].sprite = null; } } } } }
        // cellMarks is an int table and is dropped without clearing its rows, unlike cellFlagsA
        // and cellFlagsB below.
        cellMarks = null; gaugeC = null; distances = null; pairX = null; heightsA = null; heights = null;
        colClears = null; blockClears = null; boxStatus = null; blockedCells = null; colMarks = null;
        // Sprite arrays from here on only have their slots set to null, with no release() call, so
        // sprites shared with other objects stay usable there. The null test before each
        // assignment does not change the outcome.
        if (anchorSprites != null) { for (int i = 0; i < anchorSprites.length; i++) { if (anchorSprites[i] != null) anchorSprites[i] = null; } anchorSprites = null; }
        if (extras != null) { for (int i = 0; i < extras.length; i++) { if (extras[i] != null) extras[i] = null; } extras = null; }
        // Each int row is unlinked from the outer table before the table itself is dropped.
        if (cellFlagsA != null) { for (int i = 0; i < cellFlagsA.length; i++) { if (cellFlagsA[i] != null) cellFlagsA[i] = null; } cellFlagsA = null; }
        if (cellFlagsB != null) { for (int i = 0; i < cellFlagsB.length; i++) { if (cellFlagsB[i] != null) cellFlagsB[i] = null; } cellFlagsB = null; }
        if (gridSpritesB != null) { for (int i = 0; i < gridSpritesB.length; i++) { if (gridSpritesB[i] != null) gridSpritesB[i] = null; } gridSpritesB = null; }
        if (altSprites != null) { for (int i = 0; i < altSprites.length; i++) { if (altSprites[i] != null) altSprites[i] = null; } altSprites = null; }
        if (gridSpritesD != null) { for (int i = 0; i < gridSpritesD.length; i++) { if (gridSpritesD[i] != null) gridSpritesD[i] = null; } gridSpritesD = null; }
        if (active2 != null) { for (int i = 0; i < active2.length; i++) { if (active2[i] != null) active2[i] = null; } active2 = null; }
        if (finished2 != null) { for (int i = 0; i < finished2.length; i++) { if (finished2[i] != null) finished2[i] = null; } finished2 = null; }
        if (blocked != null) { for (int i = 0; i < blocked.length; i++) { if (blocked[i] != null) blocked[i] = null; } blocked = null; }
        if (gridSpritesH != null) { for (int i = 0; i < gridSpritesH.length; i++) { if (gridSpritesH[i] != null) gridSpritesH[i] = null; } gridSpritesH = null; }
        if (deferred != null) { for (int i = 0; i < deferred.length; i++) { if (deferred[i] != null) deferred[i] = null; } deferred = null; }
        if (cached != null) { for (int i = 0; i < cached.length; i++) { if (cached[i] != null) cached[i] = null; } cached = null; }
        if (expired != null) { for (int i = 0; i < expired.length; i++) { if (expired[i] != null) expired[i] = null; } expired = null; }
        if (cellSprites != null) { for (int i = 0; i < cellSprites.length; i++) { if (cellSprites[i] != null) cellSprites[i] = null; } cellSprites = null; }
        if (blockSprites2 != null) { for (int i = 0; i < blockSprites2.length; i++) { if (blockSprites2[i] != null) blockSprites2[i] = null; } blockSprites2 = null; }
        if (bodyFrames != null) { for (int i = 0; i < bodyFrames.length; i++) { if (bodyFrames[i] != null) bodyFrames[i] = null; } bodyFrames = null; }
        if (flushed != null) { for (int i = 0; i < flushed.length; i++) { if (flushed[i] != null) flushed[i] = null; } flushed = null; }
        if (altVerticalSprites != null) { for (int i = 0; i < altVerticalSprites.length; i++) { if (altVerticalSprites[i] != null) altVerticalSprites[i] = null; } altVerticalSprites = null; }
        if (bodyFramesB != null) { for (int i = 0; i < bodyFramesB.length; i++) { if (bodyFramesB[i] != null) bodyFramesB[i] = null; } bodyFramesB = null; }
        if (frameC != null) { for (int i = 0; i < frameC.length; i++) { if (frameC[i] != null) frameC[i] = null; } frameC = null; }
        if (altHorizontalSprites != null) { for (int i = 0; i < altHorizontalSprites.length; i++) { if (altHorizontalSprites[i] != null) altHorizontalSprites[i] = null; } altHorizontalSprites = null; }
        if (backSprites != null) { for (int i = 0; i < backSprites.length; i++) { if (backSprites[i] != null) backSprites[i] = null; } backSprites = null; }
        if (bottomSprites != null) { for (int i = 0; i < bottomSprites.length; i++) { if (bottomSprites[i] != null) bottomSprites[i] = null; } bottomSprites = null; }
        if (altDiagonalSprites != null) { for (int i = 0; i < altDiagonalSprites.length; i++) { if (altDiagonalSprites[i] != null) altDiagonalSprites[i] = null; } altDiagonalSprites = null; }
        if (bonusMarkers != null) { for (int i = 0; i < bonusMarkers.length; i++) { if (bonusMarkers[i] != null) bonusMarkers[i] = null; } bonusMarkers = null; }
        if (bars != null) { for (int i = 0; i < bars.length; i++) { if (bars[i] != null) bars[i] = null; } bars = null; }
        if (gridSpritesW != null) { for (int i = 0; i < gridSpritesW.length; i++) { if (gridSpritesW[i] != null) gridSpritesW[i] = null; } gridSpritesW = null; }
        if (gridSpritesX != null) { for (int i = 0; i < gridSpritesX.length; i++) { if (gridSpritesX[i] != null) gridSpritesX[i] = null; } gridSpritesX = null; }
        if (gridSpritesY != null) { for (int i = 0; i < gridSpritesY.length; i++) { if (gridSpritesY[i] != null) gridSpritesY[i] = null; } gridSpritesY = null; }
        if (gridSpritesZ != null) { for (int i = 0; i < gridSpritesZ.length; i++) { if (gridSpritesZ[i] != null) gridSpritesZ[i] = null; } gridSpritesZ = null; }
        if (filtered != null) { for (int i = 0; i < filtered.length; i++) { if (filtered[i] != null) filtered[i] = null; } filtered = null; }
        if (gridSpritesAB != null) { for (int i = 0; i < gridSpritesAB.length; i++) { if (gridSpritesAB[i] != null) gridSpritesAB[i] = null; } gridSpritesAB = null; }
        // Single sprite fields are just dropped; none of them gets release() called, and the guard
        // has no effect on the result.
        if (buttonSpriteA != null) buttonSpriteA = null;
        if (buttonSpriteB != null) buttonSpriteB = null;
        if (buttonSpriteC != null) buttonSpriteC = null;
        if (background != null) background = null;
        if (back != null) back = null;
        if (left != null) left = null;
        if (overlayC != null) overlayC = null;
        if (iconLayer != null) iconLayer = null;
        if (down != null) down = null;
        if (extraPanel != null) extraPanel = null;
        if (barLayer != null) barLayer = null;

        // children loses its slot references without release(), so the sprites it held are still
        // owned by whoever else refers to them.
        if (children != null) { for (int i = 0; i < children.length; i++) { if (children[i] != null) children[i] = null; } children = null; }
        if (cursor != null) cursor = null;
        if (anchor != null) anchor = null;
        // buttonSprites and bonusSprites are cleared like the other plain arrays, even though
        // buttons right after gets release() on each element.
        if (buttonSprites != null) { for (int i = 0; i < buttonSprites.length; i++) { if (buttonSprites[i] != null) buttonSprites[i] = null; } buttonSprites = null; }
        if (bonusSprites != null) { for (int i = 0; i < bonusSprites.length; i++) { if (bonusSprites[i] != null) bonusSprites[i] = null; } bonusSprites = null; }
        // Each non-null button is released and then nulled, so a button listed twice in the array
        // would have release() called twice.
        if (buttons != null) { for (int i = 0; i < buttons.length; i++) { if (buttons[i] != null) { buttons[i].release(); buttons[i] = null; } } buttons = null; }
        if (group != null) group = null;
        if (emptyIcon != null) emptyIcon = null;
        if (bottomFrame != null) bottomFrame = null;
        if (panelFrame != null) panelFrame = null;
        // layerSprites is the last array cleared; like the others it only loses references.
        if (layerSprites != null) { for (int i = 0; i < layerSprites.length; i++) { if (layerSprites[i] != null) layerSprites[i] = null; } layerSprites = null; }
        // A second call to release() finds every cleared field null and skips it. It also finds
        // each Cell sprite already null, so it calls no Sprite.release() again.
        if (cursorSprite != null) cursorSprite = null;
    }

}
