/**
 * Edits a grid of cells at the position held in cursorPos. placeNewPiece resets that cell to the
 * kind in chosen[0], clears the shared per-placement arrays and fills the cell's nine slots with
 * random values; clearSlot zeroes one slot and lowers the bonus and capacity counters.
 * recalcTargets totals values over cells whose state is 0 and that are revealed, and stores how
 * far the displayed counters lag in linesPending and levelPending; stepCounters and settleCounters
 * then close that gap one unit at a time. pulseHighlight and fadeOutCells advance sprite groups
 * picked by flags or by phase.
 */
public final class BoardScreen {
    private Cell[][] cells;
    private static SpriteSheet sprites;
    private int moveDuration = 250;
    private int offsetX = 62;

    private int offsetY = 37;
    private int moveCounter;
    private int gridCols;
    private int gridRows;

    private GameScreen game;
    private boolean cellsDirty;
    private boolean paused;
    private int[] chosen;
    private int[] slotValues;
    private int[] cursorPos;
    private int selection;
    private int moveLimit;

    private static final int[] SLOT_TABLE;
    private static final int[] STEP_TABLE;

    /**
     * Only the first active flag, checked in the order back, left, overlay, gets its sprite
     * advanced, so at most one sprite moves per call.
     */
    public void pulseHighlight() {
        if (backActive) {
            back.advance(0, 1, false);
        } else if (leftActive) {
            left.advance(0, 1, false);
        } else if (overlayActive) {
            overlayC.advance(0, 1, false);
        }
    }
    
    /**
     * These start values are also the floors: clearSlot only lowers baseCapacity while it is above
     * 3, capacityB above 2 and capacityC above 1.
     */
    private int baseCapacity = 3;
    private int capacityB = 2;
    private int capacityC = 1;
    private int bonusCount = 0;
    private int countB = 0;
    private int countC = 0;

    private boolean clearedFlag;
    private int index;
    private int scoreA;
    private int scoreC;
    /* difference between scoreA and its displayed value */
    private int linesPending;
    /* difference between scoreC and its displayed value */
    private int levelPending;
    private int animTargetA;
    private int animTargetB;
    private int animTargetC;
    private int animStep;
    private int activeCount2;
    private static SpriteSheet font;
    private String message;
    private int messageIndex;
    private String label;
    private String title2;
    private String caption;
    private String subtitle;
    private String hint;
    private String[] bonusLabels;
    private Sprite cursorSprite;

    private Sprite[] buttonSprites;
    private Sprite buttonSpriteB;
    private Sprite buttonSpriteC;
    private int moveCount;
    private Sprite back;
    private Sprite left;
    private Sprite overlayC;

    private Sprite[] flushed;
    private Sprite[] altVerticalSprites;
    private Sprite[] horizontalSprites;
    private Sprite[] altHorizontalSprites;
    private Sprite[] bottomSprites;
    private Sprite[] altDiagonalSprites;

    private boolean backActive;
    private boolean leftActive;
    private boolean overlayActive;

    private int phase;
    private int[] heights;
    private int[] colClears;
    private int[] blockClears;
    private int[] boxStatus;


    public void placeNewPiece() {
        cellsDirty = true;
        // The cell's state is set to 0 here, so the tile-copy scan below must skip this cell by
        // position rather than by state.
        cells[cursorPos[0]][cursorPos[1]].state = 0;
        cells[cursorPos[0]][cursorPos[1]].kind = chosen[0];
        cells[cursorPos[0]][cursorPos[1]].pointValue = 0;
        cells[cursorPos[0]][cursorPos[1]].scoreUnit = 0;
        cells[cursorPos[0]][cursorPos[1]].pulse = 0;
        cells[cursorPos[0]][cursorPos[1]].marker = 0xFFFFFFFF;
        // 関連したスプライトを開放してnull
        if (cells[cursorPos[0]][cursorPos[1]].sprite != null) {
            cells[cursorPos[0]][cursorPos[1]].sprite.release();
            cells[cursorPos[0]][cursorPos[1]].sprite = null;
        }
        // The four shared arrays are cleared so that the three recalculation calls that follow
        // start from zero.
        for (int i = 0; i < heights.length; i++) {
            heights[i] = 0;
        }
        for (int i = 0; i < colClears.length; i++) {
            colClears[i] = 0;
        }
        for (int i = 0; i < blockClears.length; i++) {
            blockClears[i] = 0;
        }
        for (int i = 0; i < boxStatus.length; i++) {
            boxStatus[i] = 0x00;
        }
        recalcRows();
        updateEdges();
        updateRevealed();

        // The tile fields are reset only after updateRevealed has run, and revealed is read only
        // after that call too.
        cells[cursorPos[0]][cursorPos[1]].tileIndex = 0;
        cells[cursorPos[0]][cursorPos[1]].tileCount = 0;
        cells[cursorPos[0]][cursorPos[1]].pendingTile = -1;

        if (cells[cursorPos[0]][cursorPos[1]].revealed) {
            boolean tileCopied = false;
            // Every other cell with state 0 overwrites tileIndex, so the last match in row-major
            // order wins. tileCount and pendingTile come from pickTile only when no other cell
            // matched.
            for (int i = 0; i < cells.length; i++) {
                for (int j = 0; j < cells[i].length; j++) {
                    if (   cells[i][j].state == 0
                        && (i != cursorPos[0] || j != cursorPos[1])) {
                        cells[cursorPos[0]][cursorPos[1]].tileIndex = cells[i][j].tileIndex;
                        tileCopied = true;
                    }
                }
            }
            if (!tileCopied) {
                int tileCount = pickTile(chosen[0]);
                cells[cursorPos[0]][cursorPos[1]].tileCount = tileCount;
                if (tileCount != 0) {
                    cells[cursorPos[0]][cursorPos[1]].pendingTile
                            = RandomSource.nextInt(0, 1);
                } else {
                    cells[cursorPos[0]][cursorPos[1]].pendingTile = -1;
                }
            }
        }

        // 各スロットをクリア
        for (int i = 0; i < 9; i++) {
            cells[cursorPos[0]][cursorPos[1]].slots[i] = -1;
        }
        slotValues[0] = 0;
        slotValues[1] = 0;
        slotValues[2] = 0;
        slotValues[3] = 0;
        // the kind decides how many corner slots get a random value
        int kindGroup = 0;
        switch (cells[cursorPos[0]][cursorPos[1]].kind) {
        case 0:
        case 1:
        case 2:
        case 3:
            kindGroup = 4;
            break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            kindGroup = 3;
            break;
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
            kindGroup = 2;
            break;
        }
        switch (kindGroup) {
        case 2: {
            int slot = RandomSource.nextInt(0, 3);
            int other;
            slotValues[slot] = 21 + RandomSource.nextInt(0, 2);
            // Draws again until the index differs from slot, so the two filled corners are always
            // different.
            while ((other = RandomSource.nextInt(0, 3)) == slot) {
            }
            slotValues[other] = 21 + RandomSource.nextInt(0, 2);
            break;
        }
        case 3: {
            int slot = RandomSource.nextInt(0, 3);
            slotValues[slot] = 21 + RandomSource.nextInt(0, 2);
            break;
        }
        default:
            break;
        }

        // The corner values are copied into slots 0, 2, 6 and 8 before slotValues is reused for
        // the edge values, so this order must stay. Corners that got no draw copy the 0 left by
        // the reset above.
        cells[cursorPos[0]][cursorPos[1]].slots[0] = slotValues[0];
        cells[cursorPos[0]][cursorPos[1]].slots[2] = slotValues[1];
        cells[cursorPos[0]][cursorPos[1]].slots[6] = slotValues[2];
        cells[cursorPos[0]][cursorPos[1]].slots[8] = slotValues[3];

        // slotValues now holds edge candidates: indices 0 and 3 start from 26 and feed slots 1 and
        // 7, while indices 1 and 2 start from 24 and feed slots 3 and 5.
        slotValues[0] = 26 + RandomSource.nextInt(0, 1);
        slotValues[3] = 26 + RandomSource.nextInt(0, 1);
        slotValues[1] = 24 + RandomSource.nextInt(0, 1);
        slotValues[2] = 24 + RandomSource.nextInt(0, 1);

        // Each edge slot is filled only when its random draw is not 1 and the matching allows
        // check on chosen[0] fails; otherwise it keeps -1.
        if (RandomSource.nextInt(1, 3) != 1) {
            if (!allowsLeft(chosen[0])) {
                cells[cursorPos[0]][cursorPos[1]].slots[1] = slotValues[0];
            }
        }
        if (RandomSource.nextInt(1, 3) != 1) {
            if (!allowsRight(chosen[0])) {
                cells[cursorPos[0]][cursorPos[1]].slots[7] = slotValues[3];
            }
        }

        if (RandomSource.nextInt(1, 3) != 1) {
            if (!allowsUp(chosen[0])) {
                cells[cursorPos[0]][cursorPos[1]].slots[3] = slotValues[1];
            }
        }
        if (RandomSource.nextInt(1, 3) != 1) {
            if (!allowsDown(chosen[0])) {
                cells[cursorPos[0]][cursorPos[1]].slots[5] = slotValues[2];
            }
        }

        // Only slots equal to 0 are counted, which are the corners that got no draw; slots left at
        // -1, including the center slot 4, are not counted.
        int emptySlots = 0;
        for (int i = 0; i < cells[cursorPos[0]][cursorPos[1]].slots.length; i++) {
            if (cells[cursorPos[0]][cursorPos[1]].slots[i] == 0) {
                emptySlots++;
            }
        }
        // Example: bonusCount 1, baseCapacity 3 and kind 5 leave three undrawn corners, so 1 + 3 =
        // 4 > 3 sets clearedFlag and index to 4.
        if (bonusCount + emptySlots > baseCapacity) {
            clearedFlag = true;
            index = bonusCount + emptySlots;
        } else {
            clearedFlag = false;
        }
    }

    public int getLinesPending() {
        return linesPending;
    }

    public int getLevelPending() {
        return levelPending;
    }

    /**
     * Example: two matching cells with scoreUnit 1 and 2 give scoreA 300; with animTargetA at 250,
     * linesPending becomes 50.
     */
    public void recalcTargets() {
        scoreA = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (   (cells[i][j].state == 0)
                    && (cells[i][j].revealed)) {
                    scoreA += cells[i][j].scoreUnit * 100;
                }
            }
        }
        scoreC = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (   (cells[i][j].state == 0)
                    && (cells[i][j].revealed)) {
                    scoreC += cells[i][j].pointValue;
                }
            }
        }
        // A negative result means a displayed value is above its new total; stepCounters then
        // counts down.
        linesPending = scoreA - animTargetA;
        levelPending = scoreC - animTargetC;
    }
    /* moves the displayed counters one step toward their totals */
    private void stepCounters() {
        if (linesPending > 0) {
            animTargetA++;
            linesPending--;
            // For each unit animTargetA moves, animTargetB moves activeCount2 - 1 in the same
            // direction; with activeCount2 at 3, that is 2 per unit.
            if (activeCount2 > 1) {
                animTargetB += (activeCount2 - 1);
            }
            refreshTotal();
        } else if (linesPending < 0) {
            animTargetA--;
            linesPending++;
            if (activeCount2 > 1) {
                animTargetB -= (activeCount2 - 1);
            }
            refreshTotal();
        }
        if (levelPending > 0) {
            animTargetC++;
            levelPending--;
            refreshCount();
        } else if (levelPending < 0) {
            animTargetC--;
            levelPending++;
            refreshCount();
        }
    }
    /**
     * The loop ends because each stepCounters call moves any nonzero pending value one closer to
     * 0. animStep is reset only once both are 0.
     */
    public void settleCounters() {
        while (linesPending != 0 || levelPending != 0) {
            stepCounters();
        }
        animStep = 0;
    }

    public void clearSlot() {

        // The chosen slot is zeroed in slots, slotFlags and slotExtras below, whatever code it
        // held.
        int flag = computeFlagIndex();
        switch (cells[cursorPos[0]][cursorPos[1]].slots[flag]) {
        case 12:
        case 13:
        case 14:
            // Example: baseCapacity 5, capacityB 4, countB 4 and capacityC 1 become baseCapacity
            // 4, capacityB 3 and countB 3 (clamped), while capacityC stays at its floor of 1.
            if (bonusCount > 0) {
                bonusCount--;
                if (baseCapacity > 3) {
                    baseCapacity--;
                    if (capacityB > 2) {
                        capacityB--;
                        if (countB > capacityB) {
                            countB = capacityB;
                        }
                    }
                    if (capacityC > 1) {
                        capacityC--;
                        if (countC > capacityC) {
                            countC = capacityC;
                        }
                    }
                }
            }
            break;
        case 15:
        case 16:
        case 17:
            // Codes 15 to 20 only lower their counts and never go below 0; any other code changes
            // no counter.
            if (countB > 0) {
                countB--;
            }
            break;
        case 18:
        case 19:
        case 20:
            if (countC > 0) {
                countC--;
            }
            break;
        }
        cells[cursorPos[0]][cursorPos[1]].slots[flag] = 0;
        cells[cursorPos[0]][cursorPos[1]].slotFlags[flag] = 0;
        cells[cursorPos[0]][cursorPos[1]].slotExtras[flag] = 0;
    }
    public void fadeOutCells() {
        // Phase 6 and phase 7 each move their own three sprite arrays; null entries are skipped,
        // and any other phase moves nothing.
        if (phase == 6) {
            for (int i = 0; i < flushed.length; i++) {
                if (flushed[i] != null) {
                    flushed[i].advance(0, -1, false);
                }
            }
            for (int i = 0; i < horizontalSprites.length; i++) {
                if (horizontalSprites[i] != null) {
                    horizontalSprites[i].advance(0, -1, false);
                }
            }
            for (int i = 0; i < bottomSprites.length; i++) {
                if (bottomSprites[i] != null) {
                    bottomSprites[i].advance(0, -1, false);
                }
            }
        } else if (phase == 7) {
            for (int i = 0; i < altVerticalSprites.length; i++) {
                if (altVerticalSprites[i] != null) {
                    altVerticalSprites[i].advance(0, -1, false);
                }
            }
            for (int i = 0; i < altHorizontalSprites.length; i++) {
                if (altHorizontalSprites[i] != null) {
                    altHorizontalSprites[i].advance(0, -1, false);
                }
            }
            for (int i = 0; i < altDiagonalSprites.length; i++) {
                if (altDiagonalSprites[i] != null) {
                    altDiagonalSprites[i].advance(0, -1, false);
                }
            }
        }
    }

}
