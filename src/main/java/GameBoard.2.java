import javax.microedition.lcdui.Graphics;

/**
 * Board state for the hint panel, the five-slot selector, the three-tier gauge and the zoom frame.
 * Most counters change only through the methods below, which keep them consistent with each other.
 */
public class GameBoard {
    GameScreen2 game;
    private static TextLabel titleFont;
    private static TextLabel textFont;
    private String caption;
    private int mode;
    private boolean initialized;
    private final int boardWidth;
    private final int boardHeight;
    private final int boardMargin;
    private String titleText;
    private String hintText;
    private String labelColumn;
    private String labelBox;
    private int selectedIndex;
    private int[] values;
    private String[] menuItems;
    private String[] menuDescriptions;
    private int menuIndex;
    private int menuCount;
    private boolean notifyOnGain;
    private int posX;
    private int posY;
    private int areaWidth;
    private int areaHeight;
    private int scrollOffset;
    private int scrollLimit;
    private String footerText;
    private String headerText;
    private String playerName;
    private String infoText;
    private int tick;
    private final int rowSpacing;
    private int waitFrames;
    private int boostedTotal;
    private boolean boostActive;
    private FrameAnimator[] effectSprites;
    private int effectCount;
    private static final int[] EMPTY_IDS = new int[0];
    private static final int[] EMPTY_SLOTS = {-1, -1, -1, -1, -1, -1, -1, -1};
    private FrameAnimator stripSprite;
    private FrameAnimator overlaySprite;
    private FrameAnimator cursorSprite;
    private int stripSpacing;
    private static final int[] RESOURCE_IDS = {65610, 65609, 65608, 65611, 65595, 65583, 65594, 65586, 65596, 65580, 65585, 65601,
            65592, 65579, 65591, 65793, 65802, 65798, 65797, 65795, 65799, 65807, 65806, 65794, 65804, 65801, 65803,
            65805, 65796, 65800};
    private FrameAnimator[] iconSprites;
    private boolean refreshPending;
    private static final int[] ICON_IDS = {65619, 65612, 65920, 65650, 65641, 65757};
    private FrameAnimator emptyBox;
    private FrameAnimator[] boxes;
    private FrameAnimator arrowSprite;
    private FrameAnimator iconSprite;
    private boolean layoutReady;
    private int cursorX3;
    private int cursorY2;
    private int queueIndex;
    private boolean limitToQueue;
    private AnimationState[][] cells;
    private int[] cellIndex;
    public boolean active;
    private int phase;
    private int phaseCounter;
    private int progressTicks;
    private int progressValue;
    private int progressMax;
    private int progressDuration;
    private FrameAnimator[] phaseSprites;
    private FrameAnimator[] slotSprites;
    /**
     * Five entries. Index 2 is the center, index 1 is read for side 3 and index 3 for side 4.
     */
    private int[] slots;
    private int centerSlot;
    private int barMax;
    private int selectedSide;
    private int barTicks;
    private int barValue;
    private boolean completed;
    private boolean carryOver;
    private int barDuration;
    private boolean leftChosen;
    private boolean rightChosen;
    /**
     * updateActiveTier restores these maxima to 3, 2 and 1 once every tier is full.
     */
    private int tier1Max;
    private int tier2Max;
    private int tier3Max;
    private int activeMax;
    private int tier1Count;
    private int tier2Count;
    private int tier3Count;
    private int activeCount;
    private boolean tier1Active;
    private boolean tier2Active;
    private boolean tier3Active;
    private boolean gainNotified;
    public boolean hasSnapshot;
    private FrameAnimator backgroundSprite;
    private FrameAnimator frameSprite;
    private FrameAnimator fillSprite;
    private int yOffset;
    private int gaugeLength;
    private int cellType;
    private int centerX;
    private int centerY;
    private int startOffsetX;
    private int startOffsetY;
    private int endOffsetX;
    private int endOffsetY;
    private int currentStartX;
    private int currentStartY;
    private int currentEndX;
    private int currentEndY;
    private int zoomStep;
    private int zoomSteps;
    private FrameAnimator zoomSprite;
    private int gaugeValue;
    private int gaugeTarget;
    private int gaugeTicks;
    private boolean gaugeDecreasing;
    public boolean closing;

    // Draws the panel with up to three boxes, filled for the current cell's count.
    private void showhint(Graphics graphics, int keyCode) {
        // && binds tighter than ||, so the exiting check applies only to key 27. Keys 13, 16 and
        // 17 show the panel even while exiting.
        if (layoutReady && (keyCode == 13 || keyCode == 16 || keyCode == 17 || keyCode == 27 && !game.exiting)) {
            int quadrant = quadrantIndex();
            int x = this.cursorX3;
            int y = this.cursorY2;
            iconSprite.paint(graphics, x, y);
            int filled = cells[cellIndex[0]][cellIndex[1]].weights[quadrant];
            FrameAnimator box = null;
            // Never more than three boxes. With limitToQueue set, also no more than queueIndex;
            // for example, queueIndex 2 shows two boxes.
            for (int index = 1; index <= 3 && (!limitToQueue || index <= queueIndex); index++) {
                if (index == 1) {
                    box = boxes[0];
                    x = this.cursorX3 + iconSprite.getRegion(2).getX();
                } else if (index == 2) {
                    box = boxes[1];
                    x = this.cursorX3 + iconSprite.getRegion(3).getX();
                } else if (index == 3) {
                    box = boxes[2];
                    x = this.cursorX3 + iconSprite.getRegion(4).getX();
                }
                // Boxes up to the cell's weight for this quadrant are drawn filled, the rest
                // empty. A weight of 0 draws all of them empty.
                if (index <= filled) {
                    box.paint(graphics, x, y);
                } else {
                    emptyBox.paint(graphics, x, y);
                }
            }
            int arrowX = this.cursorX3 + iconSprite.getRegion(0).getX();
            // Boxes are painted at cursorY2 without a region offset, so the arrow's y is taken
            // relative to region 3's y.
            int arrowY = this.cursorY2 + (iconSprite.getRegion(0).getY() - iconSprite.getRegion(3).getY());
            arrowSprite.paint(graphics, arrowX, arrowY);
            int textX = this.cursorX3 + iconSprite.getRegion(1).getX();
            // Centers the text line vertically in region 1. A region height of 20 and a line
            // height of 12 give 10 - 6 = 4 pixels down.
            int textY = this.cursorY2 + (iconSprite.getRegion(1).getY() - iconSprite.getRegion(3).getY()) + (iconSprite.getRegion(1).getHeight() >> 1) - (textFont.getLineHeight() >> 1);
            DCDistrict.highlightLabel.drawText(graphics, playerName, textX, textY, 20);
        }
    }

    public boolean isSpecialState() {
        int value = getCurrentCellValue();
        // Same inclusive 12 to 20 range that applyCellType counts toward the tiers.
        if (value >= 12 && value <= 20) {
            return true;
        }
        return false;
    }

    public int getPhase() {
        return phase;
    }

    /**
     * Phase 0 arms one advancePhase call and phase 2 arms three. Other phases keep whatever
     * counter is left.
     */
    public void setPhase(int phase) {
        switch (phase) {
            case 0:
                phaseCounter = 1;
                phaseSprites[0].setAnimation(0, 1, false);
                break;
            case 2:
                phaseCounter = 3;
                progressTicks = 0;
                progressValue = 0;
                phaseSprites[3].setAnimation(0, 1, false);
                phaseSprites[4].setAnimation(0, 1, false);
                break;
            default:
                break;
        }
        this.phase = phase;
    }

    // Returns true once the phase counter runs out, otherwise moves to the next phase.
    public boolean advancePhase() {
        phaseCounter--;
        if (phaseCounter == 0) {
            return true;
        }
        phase++;
        return false;
    }

    private void updateProgress() {
        // Integer division, so progressDuration must not be zero. The clamp covers ticks past the
        // duration; max 100, duration 40 and ticks 10 give 25.
        progressValue = progressMax * progressTicks / progressDuration;
        if (progressValue > progressMax) {
            progressValue = progressMax;
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Sets completed only when a slot holds 11 and hasRareTile is true. It never clears it; only
     * resetSlots and resetSlotsExtended do.
     */
    public void checkCompletion() {
        if (tier1Active) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == 11 && hasRareTile()) {
                    completed = true;
                }
            }
        }
    }

    public void markCompleted() {
        completed = true;
    }

    public int getSelectedSide() {
        return selectedSide;
    }

    public int getCenterSlot() {
        return centerSlot;
    }

    public void selectSide(int selectedSide) {
        this.selectedSide = selectedSide;
        if (selectedSide == 3) {
            leftChosen = true;
        } else if (selectedSide == 4) {
            rightChosen = true;
        }
        // Side 3 reads slots[1] and side 4 reads slots[3]. carryOver is set when that slot holds
        // 11, so applySelection keeps the side after rotating.
        if (selectedSide == 3 || selectedSide == 4) {
            if (selectedSide == 4 && slots[3] == 11) {
                carryOver = true;
            } else if (selectedSide == 3 && slots[1] == 11) {
                carryOver = true;
            } else {
                carryOver = false;
            }
            // Center 7 becomes 2 and 8 becomes 3 once a side is picked. Other center values stay.
            switch (slots[2]) {
                case 7:
                    slots[2] = 2;
                    break;
                case 8:
                    slots[2] = 3;
                    break;
                default:
                    break;
            }
        }
        refreshLayout();
    }

    public void resetSlots() {
        completed = false;
        barTicks = 0;
        barValue = 0;
        initSlots();
    }

    /**
     * Produces the same layout as rotateSlots with center 5.
     */
    private void initSlots() {
        if (hasRareTile()) {
            slots[0] = 2;
        } else {
            slots[0] = 11;
        }
        slots[1] = 3;
        slots[2] = 5;
        if (hasRareTile()) {
            slots[3] = 2;
        } else {
            slots[3] = 11;
        }
        slots[4] = 3;
        centerSlot = slots[2];
    }

    // Rebuilds the five slots around the current center slot.
    public void rotateSlots() {
        switch (centerSlot) {
            case 5:
                if (hasRareTile()) {
                    slots[0] = 2;
                } else {
                    slots[0] = 11;
                }
                slots[1] = 3;
                slots[2] = 5;
                if (hasRareTile()) {
                    slots[3] = 2;
                } else {
                    slots[3] = 11;
                }
                slots[4] = 3;
                break;
            case 7:
            case 11:
                slots[0] = 3;
                slots[1] = 0;
                if (hasRareTile()) {
                    slots[2] = 7;
                } else {
                    slots[2] = 11;
                }
                slots[3] = 3;
                slots[4] = 0;
                break;
            case 8:
                slots[0] = 0;
                if (hasRareTile()) {
                    slots[1] = 2;
                } else {
                    slots[1] = 11;
                }
                slots[2] = 8;
                slots[3] = 0;
                if (hasRareTile()) {
                    slots[4] = 2;
                    break;
                }
                slots[4] = 11;
                break;
            default:
                break;
        }
        centerSlot = slots[2];
    }

    private void applySelection() {
        // With no side selected, chosen stays 0, and the center becomes 5.
        int chosen = 0;
        if (selectedSide == 4) {
            chosen = slots[3];
        } else if (selectedSide == 3) {
            chosen = slots[1];
        }
        switch (chosen) {
            case 0:
                centerSlot = 5;
                break;
            case 2:
                centerSlot = 7;
                break;
            case 3:
                centerSlot = 8;
                break;
            case 11:
                centerSlot = 11;
                break;
            default:
                break;
        }
        // Rotation has to come before the selectSide call below, because carryOver re-checks the
        // side against the new slots.
        rotateSlots();
        barTicks = 0;
        barValue = 0;
        // With carryOver, the same side stays selected on the rotated slots and the bar restarts
        // from 0. Otherwise the side is cleared.
        if (carryOver) {
            selectSide(selectedSide);
        } else {
            selectedSide = 0;
            refreshLayout();
        }
        leftChosen = false;
        rightChosen = false;
        slotSprites[14].setAnimation(0, 1, false);
        slotSprites[15].setAnimation(0, 1, false);
    }

    public void selectSideExtended(int selectedSide) {
        this.selectedSide = selectedSide;
        if (selectedSide == 3) {
            leftChosen = true;
        } else if (selectedSide == 4) {
            rightChosen = true;
        }
        if (selectedSide == 3 || selectedSide == 4) {
            // Unlike selectSide, either 10 or 11 in the chosen slot sets carryOver.
            if (selectedSide == 4 && (slots[3] == 10 || slots[3] == 11)) {
                carryOver = true;
            } else if (selectedSide == 3 && (slots[1] == 10 || slots[1] == 11)) {
                carryOver = true;
            } else {
                carryOver = false;
            }
            // Centers 6 to 9 become 1 to 4 once a side is picked.
            switch (slots[2]) {
                case 6:
                    slots[2] = 1;
                    break;
                case 7:
                    slots[2] = 2;
                    break;
                case 8:
                    slots[2] = 3;
                    break;
                case 9:
                    slots[2] = 4;
                    break;
                default:
                    break;
            }
        }
        refreshLayout();
    }

    public void resetSlotsExtended() {
        completed = false;
        barTicks = 0;
        barValue = 0;
        initSlotsExtended();
    }

    /**
     * Uses the center-6 layout when hasPairedTile is true, otherwise the center-9 layout.
     */
    private void initSlotsExtended() {
        if (hasPairedTile()) {
            slots[0] = 3;
            slots[1] = 4;
            slots[2] = 6;
            if (hasRareTile()) {
                slots[3] = 2;
            } else {
                slots[3] = 11;
            }
            slots[4] = 3;
        } else {
            slots[0] = 2;
            slots[1] = 3;
            slots[2] = 9;
            if (hasPairedTile()) {
                slots[3] = 1;
            } else {
                slots[3] = 10;
            }
            if (hasRareTile()) {
                slots[4] = 2;
            } else {
                slots[4] = 11;
            }
        }
        centerSlot = slots[2];
    }

    private void rotateSlotsExtended() {
        switch (centerSlot) {
            case 6:
            case 10:
                slots[0] = 3;
                slots[1] = 4;
                if (hasPairedTile()) {
                    slots[2] = 6;
                } else {
                    slots[2] = 10;
                }
                if (hasRareTile()) {
                    slots[3] = 2;
                } else {
                    slots[3] = 11;
                }
                slots[4] = 3;
                break;
            case 7:
            case 11:
                slots[0] = 4;
                if (hasPairedTile()) {
                    slots[1] = 1;
                } else {
                    slots[1] = 10;
                }
                if (hasRareTile()) {
                    slots[2] = 7;
                } else {
                    slots[2] = 11;
                }
                slots[3] = 3;
                slots[4] = 4;
                break;
            case 8:
                if (hasPairedTile()) {
                    slots[0] = 1;
                } else {
                    slots[0] = 10;
                }
                if (hasRareTile()) {
                    slots[1] = 2;
                } else {
                    slots[1] = 11;
                }
                slots[2] = 8;
                slots[3] = 4;
                if (hasPairedTile()) {
                    slots[4] = 1;
                    break;
                }
                slots[4] = 10;
                break;
            case 9:
                if (hasRareTile()) {
                    slots[0] = 2;
                } else {
                    slots[0] = 11;
                }
                slots[1] = 3;
                slots[2] = 9;
                if (hasPairedTile()) {
                    slots[3] = 1;
                } else {
                    slots[3] = 10;
                }
                if (hasRareTile()) {
                    slots[4] = 2;
                    break;
                }
                slots[4] = 11;
                break;
            default:
                break;
        }
        centerSlot = slots[2];
    }

    private void applySelectionExtended() {
        // Unlike applySelection, a chosen value of 0 matches no case here, so the center stays as
        // it was.
        int chosen = 0;
        if (selectedSide == 4) {
            chosen = slots[3];
        } else if (selectedSide == 3) {
            chosen = slots[1];
        }
        switch (chosen) {
            case 1:
                centerSlot = 6;
                break;
            case 2:
                centerSlot = 7;
                break;
            case 3:
                centerSlot = 8;
                break;
            case 4:
                centerSlot = 9;
                break;
            case 10:
                centerSlot = 10;
                break;
            case 11:
                centerSlot = 11;
                break;
            default:
                break;
        }
        rotateSlotsExtended();
        barTicks = 0;
        barValue = 0;
        if (carryOver) {
            selectSideExtended(selectedSide);
        } else {
            selectedSide = 0;
            refreshLayout();
        }
        leftChosen = false;
        rightChosen = false;
        slotSprites[14].setAnimation(0, 1, false);
        slotSprites[15].setAnimation(0, 1, false);
    }

    /**
     * The bar only fills while side 3 or 4 is selected. barDuration must not be zero; max 60,
     * duration 30 and ticks 15 give 30.
     */
    private void updateBar() {
        if (selectedSide == 3 || selectedSide == 4) {
            barValue = barMax * barTicks / barDuration;
            if (barValue > barMax) {
                barValue = barMax;
            }
        }
    }

    public int getGaugeOffset() {
        return Math.abs(frameSprite.getOffsetY()) + yOffset;
    }

    public int getZoomStartY() {
        return zoomSprite.getRegion(1).getY();
    }

    public boolean isMostlyOpen() {
        // Integer half, and both this and isMostlyClosed are true at exactly half. With 5 steps,
        // the half is 2.
        if (zoomStep >= zoomSteps / 2) {
            return true;
        }
        return false;
    }

    public boolean isMostlyClosed() {
        if (zoomStep <= zoomSteps / 2) {
            return true;
        }
        return false;
    }

    // Remembers the active tier's count and maximum as the gauge's starting point.
    public void snapshotGauge() {
        if (tier1Active) {
            activeCount = tier1Count;
            if (boostActive) {
                activeMax = boostedTotal;
            } else {
                activeMax = tier1Max;
            }
        } else if (tier2Active) {
            activeCount = tier2Count;
            activeMax = tier2Max;
        } else if (tier3Active) {
            activeCount = tier3Count;
            activeMax = tier3Max;
        }
        hasSnapshot = true;
    }

    public boolean isGaugeMoving() {
        return gaugeValue != gaugeTarget;
    }

    /**
     * With a snapshot, the gauge starts from the snapshot ratio; otherwise it starts one unit
     * below the current count. Length 90, count 2 and max 3 start at 30 and aim for 60. activeMax
     * and the tier maxima must not be zero.
     */
    public void startGaugeTransition() {
        if (tier1Active) {
            if (boostActive) {
                if (hasSnapshot) {
                    gaugeValue = gaugeLength * activeCount / activeMax;
                } else {
                    gaugeValue = gaugeLength * (tier1Count - 1) / boostedTotal;
                }
                gaugeTarget = gaugeLength * tier1Count / boostedTotal;
            } else {
                if (hasSnapshot) {
                    gaugeValue = gaugeLength * activeCount / activeMax;
                } else {
                    gaugeValue = gaugeLength * (tier1Count - 1) / tier1Max;
                }
                gaugeTarget = gaugeLength * tier1Count / tier1Max;
            }
        } else if (tier2Active) {
            if (hasSnapshot) {
                gaugeValue = gaugeLength * activeCount / activeMax;
            } else {
                gaugeValue = gaugeLength * (tier2Count - 1) / tier2Max;
            }
            gaugeTarget = gaugeLength * tier2Count / tier2Max;
        } else if (tier3Active) {
            if (hasSnapshot) {
                gaugeValue = gaugeLength * activeCount / activeMax;
            } else {
                gaugeValue = gaugeLength * (tier3Count - 1) / tier3Max;
            }
            gaugeTarget = gaugeLength * tier3Count / tier3Max;
        }
        // Equal values count as decreasing, but isGaugeMoving is false then, so nothing moves.
        if (gaugeValue < gaugeTarget) {
            gaugeDecreasing = false;
        } else {
            gaugeDecreasing = true;
        }
        gaugeTicks = 0;
        fillSprite.setAnimation(0, -1, false);
    }

    // Moves the gauge one unit toward its target for every 25 elapsed ticks.
    private void stepGauge(int elapsed) {
        gaugeTicks += elapsed;
        // Strictly greater than 25, so exactly 25 ticks carry over without a step. 60 elapsed
        // ticks give two steps and leave 10.
        while (gaugeTicks > 25) {
            gaugeTicks -= 25;
            if (gaugeDecreasing) {
                gaugeValue--;
                continue;
            }
            gaugeValue++;
        }
        // Clamping to the target stops the last step from overshooting.
        if (gaugeDecreasing) {
            if (gaugeValue <= gaugeTarget) {
                gaugeValue = gaugeTarget;
            }
        } else if (gaugeValue >= gaugeTarget) {
            gaugeValue = gaugeTarget;
        }
    }

    public void resetZoom(boolean closed) {
        if (closed) {
            zoomStep = 0;
            currentStartX = 0;
            currentStartY = 0;
            currentEndX = 0;
            currentEndY = 0;
        } else {
            zoomStep = zoomSteps;
            currentStartX = centerX + startOffsetX;
            currentStartY = centerY + startOffsetY;
            currentEndX = centerX + endOffsetX;
            currentEndY = centerY + endOffsetY;
        }
    }

    private void stepZoom(boolean opening, int amount) {
        if (opening) {
            zoomStep += amount;
            if (zoomStep > zoomSteps) {
                zoomStep = zoomSteps;
            }
        } else {
            zoomStep -= amount;
            if (zoomStep < 0) {
                zoomStep = 0;
            }
        }
        // Scales from the origin, not from the center. With 8 steps, step 4 puts each coordinate
        // at half of centre plus offset, and step 0 puts all of them at 0, matching
        // resetZoom(true).
        currentStartX = (centerX + startOffsetX) * zoomStep / zoomSteps;
        currentStartY = (centerY + startOffsetY) * zoomStep / zoomSteps;
        currentEndX = (centerX + endOffsetX) * zoomStep / zoomSteps;
        currentEndY = (centerY + endOffsetY) * zoomStep / zoomSteps;
    }

    /**
     * Region 1 gives the start corner and region 0 the end corner.
     */
    private void loadZoomOffsets() {
        startOffsetX = zoomSprite.getRegion(1).getX();
        startOffsetY = zoomSprite.getRegion(1).getY();
        endOffsetX = zoomSprite.getRegion(0).getX();
        endOffsetY = zoomSprite.getRegion(0).getY();
    }

    public void setZoomCenter(int x, int y, int width, int height, int extraY) {
        centerX = x + (width >> 1);
        // The y center includes yOffset, the same offset getGaugeOffset adds.
        centerY = y + (height >> 1) + yOffset;
        centerY += extraY;
    }

    // Updates the tier counters for cell types 12-14, 15-17 and 18-20.
    private void applyCellType() {
        if (cellType != 12 && cellType != 13 && cellType != 14) {
            if (cellType != 15 && cellType != 16 && cellType != 17) {
                if (cellType == 18 || cellType == 19 || cellType == 20) {
                    if (tier3Count < tier3Max) {
                        tier3Count++;
                        if (notifyOnGain) {
                            gainNotified = true;
                        }
                    }
                    // A tier-3 gain takes one from tier 2 if it has any.
                    if (tier2Count > 0) {
                        tier2Count--;
                    }
                }
            } else {
                if (tier2Count < tier2Max) {
                    tier2Count++;
                    if (notifyOnGain) {
                        gainNotified = true;
                    }
                }
                // Each tier-1 loss with tier1Max above 3 shrinks all maxima, with floors of 3, 2
                // and 1, and clamps counts to the smaller maxima.
                if (tier1Count > 0) {
                    tier1Count--;
                    if (tier1Max > 3) {
                        tier1Max--;
                        if (tier2Max > 2) {
                            tier2Max--;
                            if (tier2Count > tier2Max) {
                                tier2Count = tier2Max;
                            }
                        }
                        if (tier3Max > 1) {
                            tier3Max--;
                            if (tier3Count > tier3Max) {
                                tier3Count = tier3Max;
                            }
                        }
                    }
                }
                // The boosted total is dropped once tier 1 is back at its floor of 3.
                if (tier1Max <= 3) {
                    boostActive = false;
                }
            }
        } else {
            tier1Count++;
            if (notifyOnGain) {
                gainNotified = true;
            }
            if (tier1Count > tier1Max) {
                tier1Max++;
                tier2Max++;
                tier3Max++;
            }
        }
    }

    /**
     * The first tier that is not full becomes active. When all three are full, every count and
     * maximum is reset and tier 1 starts again.
     */
    public void updateActiveTier() {
        if (tier1Count < tier1Max) {
            tier1Active = true;
            tier2Active = false;
            tier3Active = false;
        } else if (tier2Count < tier2Max) {
            tier1Active = false;
            tier2Active = true;
            tier3Active = false;
        } else if (tier3Count < tier3Max) {
            tier1Active = false;
            tier2Active = false;
            tier3Active = true;
        } else {
            tier1Count = 0;
            tier2Count = 0;
            tier3Count = 0;
            tier1Max = 3;
            tier2Max = 2;
            tier3Max = 1;
            tier1Active = true;
            tier2Active = false;
            tier3Active = false;
            boostActive = false;
        }
    }

    // Tells whether the next call to updateActiveTier would switch to another tier.
    public boolean isTierChangePending() {
        boolean tier1 = this.tier1Active;
        boolean tier2 = this.tier2Active;
        boolean tier3 = this.tier3Active;
        int nextTier1;
        int nextTier2;
        int nextTier3;
        if (tier1Count < tier1Max) {
            nextTier1 = 1;
            nextTier2 = 0;
            nextTier3 = 0;
        } else if (tier2Count < tier2Max) {
            nextTier1 = 0;
            nextTier2 = 1;
            nextTier3 = 0;
        } else if (tier3Count < tier3Max) {
            nextTier1 = 0;
            nextTier2 = 0;
            nextTier3 = 1;
        } else {
            nextTier1 = 1;
            nextTier2 = 0;
            nextTier3 = 0;
        }
        if (tier1 && nextTier1 == 0 || tier2 && nextTier2 == 0 || tier3 && nextTier3 == 0) {
            return true;
        }
        return false;
    }

    public int getTier1Max() {
        return tier1Max;
    }

    private void resetActiveTier() {
        tier1Active = true;
        tier2Active = false;
        tier3Active = false;
    }

    public boolean isTier1Active() {
        return tier1Active;
    }

    public boolean isTier2Active() {
        return tier2Active;
    }

    public boolean isTier3Active() {
        return tier3Active;
    }

    // Tiles the strip sprite across the screen width.
    private void drawStrip(Graphics graphics) {
        // A spacing of zero or less would never advance x, so the strip is skipped.
        if (stripSpacing > 0) {
            int y = 0;
            int width = GameWindow.getWidth();
            for (int x = 0; x < width; x += stripSpacing) {
                stripSprite.paint(graphics, x, y);
            }
        }
    }

    public void drawBackground(Graphics graphics) {
        backgroundSprite.paint(graphics, 0, 0);
    }
}
