/*
 * Drives a board-style screen drawn through a J2ME Graphics object: it tracks marked rows and
 * columns and starts their highlight sprites, places a value marker over the cursor tile for items
 * 12 to 20, and keeps a five-entry slot pattern that decides slide behaviour. A three-tier
 * progress system adds items to first, second and third tiers, moves the active tier as each one
 * fills, and turns counts into bar widths relative to barFullWidth. A wipe timer scales the bar
 * and icon positions between the origin and their resting offsets, and paintBar picks fixed,
 * sliding or origin placement from a mode number. The tier counts, saved progress and
 * barFrom/barTo are shared by the progress methods and paintBar, so startBarAnimation has to run
 * after a count change for that change to be animated.
 */
import javax.microedition.lcdui.Graphics;

public final class BoardScreen {

    private Host host;
    private static SpriteSheet sheet;
    private String titleText;
    private String subtitleText;
    private int originX;
    private int originY;
    private int panelWidth;
    private String headerText;
    private String footerText;
    private String hintText;
    private boolean hintVisible;
    private String messageText;
    private String statusText;
    private String infoText;
    private int infoX;
    private boolean animateGain;
    private int infoY;
    private int panelX;
    private int panelY;
    private int panelHeight;
    private int textX;
    private int textY;
    private String labelText;
    private String captionText;
    private String valueText;
    private String valuePrefix;
    private int labelX;
    private int labelY;
    private int captionX;
    private int captionY;
    private boolean labelVisible;
    private boolean captionVisible;
    private boolean headerVisible;
    private boolean footerVisible;
    private int boardOffsetX;
    private int boardOffsetY;
    private int boardHeight;
    private int boardTop;
    /**
     * Alternative denominator for the first tier's bar, used instead of firstTierMax only while
     * useFirstTierLimit is set; applyItem clears that flag once firstTierMax drops back to 3.
     */
    private int firstTierLimit;
    private boolean useFirstTierLimit;
    private Sprite backgroundTile;
    private int backgroundTileWidth;
    private Sprite[] boardSprites;
    private static final int[] rowOffsets;
    private static final int[] columnOffsets;
    private Sprite[] rowHighlights;
    private Sprite[] columnHighlights;
    private Sprite[] itemSprites;
    private Sprite[] itemSpritesKind2;
    private Sprite[] itemSpritesKind3;
    private static final int[] stepTable;
    /**
     * Counts toward effectDuration; computeMatches sets it to 0 to run the highlight effect, or
     * straight to effectDuration when nothing is marked.
     */
    private int effectTime;
    private int effectDuration;
    private boolean matchedAny;
    private boolean anyColumnMarked;
    private Sprite sparkleTemplate;
    private Sprite[] sparkles;
    private boolean itemMarkerVisible;
    private int itemMarkerX;
    private int itemMarkerY;
    private int blockIndex;
    private boolean blockActive;
    private boolean eventRaised;
    private Cell[][] tiles;
    private StringBuffer strBuf;
    /**
     * One entry per row highlight, where a value of 1 marks that row for computeMatches;
     * columnMarkers works the same way for columnHighlights.
     */
    private int[] markers;
    private int[] columnMarkers;
    /**
     * Row and column of the tile under the cursor, used as tiles[cursorPos[0]][cursorPos[1]].
     */
    private int[] cursorPos;
    private int[] cellOffset;
    /**
     * Starts at -1, which no case in setState uses, until setState is first called.
     */
    private int state = -1;
    private int stateSteps;
    private int stateFrame;
    private int stateTick;
    private Sprite[] stateSprites;
    /**
     * Five entries filled by resetSlotPattern or resetAltSlotPattern; entry 2 also sets phase, and
     * entries 1 and 3 decide autoSlide in the restart methods.
     */
    private int[] slotPattern;
    private int phase;
    private int slideMode;
    private int slideTime;
    private int slideOffset;
    private boolean completed;
    private boolean autoSlide;
    private boolean firstEffectActive;
    private boolean secondEffectActive;
    /**
     * Tier capacities start at 3, 2 and 1; applyItem grows all three together and shrinks them
     * back, and selectActiveTier restores these starting values when every tier is full.
     */
    private int firstTierMax = 3;
    private int secondTierMax = 2;
    private int thirdTierMax = 1;
    private int savedMax;
    private int firstTierCount;
    private int secondTierCount;
    private int thirdTierCount;
    private int savedCount;
    private boolean firstTierActive;
    private boolean secondTierActive;
    private boolean thirdTierActive;
    /**
     * Set by applyItem when animateGain is on and a tier count rose; while it is set, paintBar
     * shows one item fewer.
     */
    private boolean gainPending;
    /**
     * When set, bar widths come from savedCount and savedMax instead of the live tier counts.
     */
    public boolean useSavedProgress;
    private Sprite overlaySprite;
    private Sprite firstTierIcon;
    private Sprite secondTierIcon;
    private Sprite thirdTierIcon;
    private Sprite iconLayer;
    private Sprite barFill;
    private Sprite barGainFill;
    private int height;
    /**
     * Width painted at zero progress; the fill adds up to barFullWidth on top of it.
     */
    private int barBaseWidth;
    private int barFullWidth;
    private int lastItemId;
    /**
     * Centre point set by setBarPosition; the icon and bar offsets are added to it.
     */
    private int barCenterX;
    private int barCenterY;
    private int iconOffsetX;
    private int iconOffsetY;
    private int barOffsetX;
    private int barOffsetY;
    /**
     * Current wipe-scaled positions of the icon and bar, written by resetWipe and advanceWipe and
     * read by the sliding placement in paintBar.
     */
    private int iconX;
    private int iconY;
    private int barX;
    private int barY;
    private int wipeTime;
    /**
     * Length of a full wipe, in the same units as the step passed to advanceWipe; the halfway
     * point used by isPastHalf and isHalf is 650 / 2 = 325.
     */
    private int wipeDuration = 650;
    private Sprite reelDark;
    /**
     * Start and end fill widths of the bar-gain animation, in pixels past barBaseWidth, set by
     * startBarAnimation; paintBar uses barFrom when painting the gain mode.
     */
    private int barFrom;
    private int barTo;
    private int barTick;
    private boolean barShrinking;
    private boolean closeRequested;

    /**
     * Sets matchedAny and anyColumnMarked from the marker arrays, starts the highlight sprite of
     * each marked row and column once, and resets effectTime to 0 so the effect runs. If no marker
     * is 1, no sprite is started and effectTime jumps to effectDuration, so the effect counts as
     * already finished.
     */
    public final void computeMatches() {
        matchedAny = false;
        anyColumnMarked = false;
        for (int i = 0; i < markers.length; i++) {
            if (markers[i] == 1) {
                matchedAny = true;
                break;
            }
        }
        for (int i = 0; i < columnMarkers.length; i++) {
            if (columnMarkers[i] == 1) {
                anyColumnMarked = true;
                break;
            }
        }
        if (matchedAny) {
            effectTime = 0;
            for (int i = 0; i < markers.length; i++) {
                // A marked index whose highlight sprite is null is skipped rather than failing.
                if (markers[i] == 1 && rowHighlights[i] != null) {
                    rowHighlights[i].play(0, 1, false);
                }
            }
        }
        if (anyColumnMarked) {
            effectTime = 0;
            for (int i = 0; i < columnMarkers.length; i++) {
                if (columnMarkers[i] == 1 && columnHighlights[i] != null) {
                    columnHighlights[i].play(0, 1, false);
                }
            }
        }
        if (!matchedAny && !anyColumnMarked) {
            effectTime = effectDuration;
            return;
        }
        effectTime = 0;
    }

    /**
     * One-shot read of eventRaised: the first call after it is raised returns true and clears it,
     * and later calls return false until it is raised again.
     */
    public final boolean consumeEvent() {
        if (eventRaised) {
            eventRaised = false;
            return true;
        }
        return false;
    }

    public final void fade() {
        blockIndex = 1;
        blockActive = true;
    }

    /**
     * Builds three sparkle sprites by copying sparkleTemplate into new Sprite objects, replacing
     * any earlier sparkles array; sparkleTemplate must already be set.
     */
    public final void createSparkles() {
        sparkles = new Sprite[3];
        for (int i = 0; i < sparkles.length; i++) {
            sparkles[i] = new Sprite();
            sparkleTemplate.copyTo(sparkles[i]);
        }
    }

    /**
     * Places the value marker for the current item over the board frame of the current slot, then
     * builds valueText from valuePrefix and the cursor tile's value for that slot. Items outside
     * 12..20 hide the marker and return early. The slot is clamped to 0..8 and offset by 2, so
     * slot 0 reads board frame 2 and slot 8 reads frame 10. Item 12 maps to index 0 of the item
     * sprite arrays and item 20 to index 8.
     */
    public final void updateItemMarker() {
        int itemId = getItemId();
        // only items 12..20 get a marker
        if (itemId < 12 || itemId > 20) {
            itemMarkerVisible = false;
            return;
        }
        int item = getItemId();
        int slot = getSlotIndex();
        if (slot < 0) {
            slot = 0;
        }
        if (slot > 8) {
            slot = 8;
        }
        // Centres the board horizontally using half the space left beside the first board sprite;
        // the shift applies after the subtraction, so a 240-wide screen and a 200-wide sprite give
        // 20.
        int left = Screen.getWidth() - boardSprites[0].getWidth() >> 1;
        int top = boardTop;
        int x = left + boardSprites[0].getFrame(slot + 2).x;
        int y = top + boardSprites[0].getFrame(slot + 2).y;
        // The tile kind picks the sprite set whose first-frame offset is added; kinds 0 and 1
        // share itemSprites, and any other kind adds no offset.
        switch (tiles[cursorPos[0]][cursorPos[1]].kind) {
            case 0:
            case 1:
                x += itemSprites[item - 12].getFrame(0).x;
                y += itemSprites[item - 12].getFrame(0).y;
                break;
            case 2:
                x += itemSpritesKind2[item - 12].getFrame(0).x;
                y += itemSpritesKind2[item - 12].getFrame(0).y;
                break;
            case 3:
                x += itemSpritesKind3[item - 12].getFrame(0).x;
                y += itemSpritesKind3[item - 12].getFrame(0).y;
                break;
            default:
                break;
        }
        itemMarkerX = x;
        itemMarkerY = y;
        itemMarkerVisible = true;
        int value = tiles[cursorPos[0]][cursorPos[1]].values[getSlotIndex()];
        // strBuf serves as scratch space and is emptied after each use, so the next call starts
        // from an empty buffer.
        strBuf.append(valuePrefix);
        strBuf.append(value);
        valueText = strBuf.toString();
        strBuf.delete(0, strBuf.length());
    }

    public final int getState() {
        return state;
    }

    /**
     * Stores newState and sets stateSteps, the number of advanceState calls before it reports
     * completion. State 0 runs a single step and starts stateSprites[0]; state 2 runs three steps,
     * clears stateFrame and stateTick, and starts stateSprites[3] and [4]. Other states keep
     * whatever stateSteps was left from before.
     */
    public final void setState(int newState) {
        switch (newState) {
            case 0:
                stateSteps = 1;
                stateSprites[0].play(0, 1, false);
                break;
            case 2:
                stateSteps = 3;
                stateFrame = 0;
                stateTick = 0;
                stateSprites[3].play(0, 1, false);
                stateSprites[4].play(0, 1, false);
                break;
            default:
                break;
        }
        state = newState;
    }

    /**
     * Uses up one step and returns true when the last step is used; otherwise it moves to the next
     * state number. For example, setState(2) followed by three calls gives states 3 and 4 and then
     * true, with state left at 4; after setState(0) the first call returns true and leaves state
     * unchanged.
     */
    public final boolean advanceState() {
        stateSteps--;
        if (stateSteps == 0) {
            return true;
        }
        state++;
        return false;
    }

    public final boolean isBlock() {
        return completed;
    }

    /**
     * Marks the screen completed when the first tier is active, canUsePatternTwo holds and any
     * slot entry is 11; otherwise completed keeps its value. isBlock reports this flag, setDirty
     * sets it directly, and the reset methods clear it.
     */
    public final void recheckTiles() {
        if (firstTierActive) {
            for (int i = 0; i < slotPattern.length; i++) {
                if (slotPattern[i] == 11 && canUsePatternTwo()) {
                    completed = true;
                }
            }
        }
    }

    public final void setDirty() {
        completed = true;
    }

    public final int getSlideMode() {
        return slideMode;
    }

    public final int getPhase() {
        return phase;
    }

    /**
     * Sets the slide mode. For modes 3 and 4 it also flags the matching effect and decides
     * autoSlide: mode 3 checks slot entry 1 and mode 4 checks entry 3, and autoSlide turns on only
     * when that entry is 11. Entry 2 is then folded from 7 to 2 or from 8 to 3, so a pattern from
     * resetSlotPattern, whose entry 2 is 5, is left unchanged. Other modes change neither the
     * effects nor the pattern, but the state sound plays in every case.
     */
    public final void restartSlide(int slideMode) {
        this.slideMode = slideMode;
        if (slideMode == 3) {
            firstEffectActive = true;
        } else if (slideMode == 4) {
            secondEffectActive = true;
        }
        if (slideMode == 3 || slideMode == 4) {
            if (slideMode == 4 && slotPattern[3] == 11) {
                autoSlide = true;
            } else if (slideMode == 3 && slotPattern[1] == 11) {
                autoSlide = true;
            } else {
                autoSlide = false;
            }
            switch (slotPattern[2]) {
                case 7:
                    slotPattern[2] = 2;
                    break;
                case 8:
                    slotPattern[2] = 3;
                    break;
                default:
                    break;
            }
        }
        playStateSound();
    }

    /**
     * Clears completion and slide progress and builds the pattern {2 or 11, 3, 5, 2 or 11, 3},
     * where entries 0 and 3 become 11 whenever canUsePatternTwo fails. phase takes the centre
     * entry, which is always 5 here.
     */
    public final void resetSlotPattern() {
        completed = false;
        slideTime = 0;
        slideOffset = 0;
        if (canUsePatternTwo()) {
            slotPattern[0] = 2;
        } else {
            slotPattern[0] = 11;
        }
        slotPattern[1] = 3;
        slotPattern[2] = 5;
        if (canUsePatternTwo()) {
            slotPattern[3] = 2;
        } else {
            slotPattern[3] = 11;
        }
        slotPattern[4] = 3;
        phase = slotPattern[2];
    }

    /**
     * Variant of restartSlide for patterns from resetAltSlotPattern: autoSlide turns on when the
     * checked entry is 10 or 11, and entry 2 values 6 to 9 fold down to 1 to 4. For example, entry
     * 2 = 6 from the first alternative pattern becomes 1, and 9 from the second becomes 4.
     */
    public final void restartAltSlide(int slideMode) {
        this.slideMode = slideMode;
        if (slideMode == 3) {
            firstEffectActive = true;
        } else if (slideMode == 4) {
            secondEffectActive = true;
        }
        if (slideMode == 3 || slideMode == 4) {
            if (slideMode == 4 && (slotPattern[3] == 10 || slotPattern[3] == 11)) {
                autoSlide = true;
            } else if (slideMode == 3 && (slotPattern[1] == 10 || slotPattern[1] == 11)) {
                autoSlide = true;
            } else {
                autoSlide = false;
            }
            switch (slotPattern[2]) {
                case 6:
                    slotPattern[2] = 1;
                    break;
                case 7:
                    slotPattern[2] = 2;
                    break;
                case 8:
                    slotPattern[2] = 3;
                    break;
                case 9:
                    slotPattern[2] = 4;
                    break;
                default:
                    break;
            }
        }
        playStateSound();
    }

    /**
     * Clears completion and slide progress, then builds one of two patterns depending on
     * canUsePatternOne: {3, 4, 6, x, 3}, where x is 2 or 11 from canUsePatternTwo, or {2, 3, 9, y,
     * z}, where y is 1 or 10 from canUsePatternOne and z is 2 or 11 from canUsePatternTwo. phase
     * takes entry 2, so it is 6 or 9.
     */
    public final void resetAltSlotPattern() {
        completed = false;
        slideTime = 0;
        slideOffset = 0;
        if (canUsePatternOne()) {
            slotPattern[0] = 3;
            slotPattern[1] = 4;
            slotPattern[2] = 6;
            if (canUsePatternTwo()) {
                slotPattern[3] = 2;
            } else {
                slotPattern[3] = 11;
            }
            slotPattern[4] = 3;
        } else {
            slotPattern[0] = 2;
            slotPattern[1] = 3;
            slotPattern[2] = 9;
            if (canUsePatternOne()) {
                slotPattern[3] = 1;
            } else {
                slotPattern[3] = 10;
            }
            if (canUsePatternTwo()) {
                slotPattern[4] = 2;
            } else {
                slotPattern[4] = 11;
            }
        }
        phase = slotPattern[2];
    }

    /**
     * Adds the magnitude of iconLayer's top offset to the bar height; because of Math.abs, an
     * offset of -12 and one of 12 both give 12 + height.
     */
    public final int getTopRowY() {
        return Math.abs(iconLayer.getTopOffset()) + height;
    }

    public final int getConditionB() {
        return reelDark.getFrame(1).y;
    }

    /**
     * At exactly half the duration (325 of 650), isPastHalf and isHalf both return true, so the
     * two ranges share that one value.
     */
    public final boolean isPastHalf() {
        if (wipeTime >= wipeDuration / 2) {
            return true;
        }
        return false;
    }

    public final boolean isHalf() {
        if (wipeTime <= wipeDuration / 2) {
            return true;
        }
        return false;
    }

    /**
     * Snapshots the active tier's count and capacity, using firstTierLimit for the first tier when
     * useFirstTierLimit is set, and makes the bar paint from that snapshot. If no tier is active,
     * the previous snapshot stays but useSavedProgress is still set.
     */
    public final void saveTierProgress() {
        if (firstTierActive) {
            savedCount = firstTierCount;
            if (useFirstTierLimit) {
                savedMax = firstTierLimit;
            } else {
                savedMax = firstTierMax;
            }
        } else if (secondTierActive) {
            savedCount = secondTierCount;
            savedMax = secondTierMax;
        } else if (thirdTierActive) {
            savedCount = thirdTierCount;
            savedMax = thirdTierMax;
        }
        useSavedProgress = true;
    }

    public final boolean animationNeedsRepaint() {
        if (barFrom != barTo) {
            return true;
        }
        return false;
    }

    /**
     * Computes barFrom and barTo as fill widths for the active tier, each as barFullWidth * count
     * / capacity. barTo uses the current count; barFrom uses the saved snapshot when
     * useSavedProgress is set, otherwise one item fewer. Example: barFullWidth 60, firstTierMax 3
     * and firstTierCount 2 give barFrom 20 and barTo 40. Multiplying before dividing means the
     * integer result is rounded down only once.
     */
    public final void startBarAnimation() {
        if (firstTierActive) {
            if (useFirstTierLimit) {
                if (useSavedProgress) {
                    barFrom = barFullWidth * savedCount / savedMax;
                } else {
                    barFrom = barFullWidth * (firstTierCount - 1) / firstTierLimit;
                }
                barTo = barFullWidth * firstTierCount / firstTierLimit;
            } else {
                if (useSavedProgress) {
                    barFrom = barFullWidth * savedCount / savedMax;
                } else {
                    barFrom = barFullWidth * (firstTierCount - 1) / firstTierMax;
                }
                barTo = barFullWidth * firstTierCount / firstTierMax;
            }
        } else if (secondTierActive) {
            if (useSavedProgress) {
                barFrom = barFullWidth * savedCount / savedMax;
            } else {
                barFrom = barFullWidth * (secondTierCount - 1) / secondTierMax;
            }
            barTo = barFullWidth * secondTierCount / secondTierMax;
        } else if (thirdTierActive) {
            if (useSavedProgress) {
                barFrom = barFullWidth * savedCount / savedMax;
            } else {
                barFrom = barFullWidth * (thirdTierCount - 1) / thirdTierMax;
            }
            barTo = barFullWidth * thirdTierCount / thirdTierMax;
        }
        // Equal widths count as shrinking; animationNeedsRepaint reports false in that case.
        if (barFrom < barTo) {
            barShrinking = false;
        } else {
            barShrinking = true;
        }
        barTick = 0;
        barGainFill.play(0, -1, false);
    }

    /**
     * Jumps the wipe to one end. closed sets wipeTime to 0 and every position to the origin;
     * otherwise wipeTime becomes wipeDuration and the positions take their full centre-plus-offset
     * values, the same result advanceWipe reaches at its end.
     */
    public final void resetWipe(boolean closed) {
        if (closed) {
            wipeTime = 0;
            iconX = 0;
            iconY = 0;
            barX = 0;
            barY = 0;
            return;
        }
        wipeTime = wipeDuration;
        iconX = barCenterX + iconOffsetX;
        iconY = barCenterY + iconOffsetY;
        barX = barCenterX + barOffsetX;
        barY = barCenterY + barOffsetY;
    }

    /**
     * Moves wipeTime by step toward wipeDuration when opening, or toward 0 otherwise, clamped to
     * that range. Each position then becomes its resting value times wipeTime / wipeDuration.
     * Example: a resting iconX of 100 at wipeTime 325 of 650 gives 100 * 325 / 650 = 50.
     * Multiplying first keeps small fractions from truncating to 0.
     */
    private void advanceWipe(boolean opening, int step) {
        if (opening) {
            wipeTime += step;
            if (wipeTime > wipeDuration) {
                wipeTime = wipeDuration;
            }
        } else {
            wipeTime -= step;
            if (wipeTime < 0) {
                wipeTime = 0;
            }
        }
        // positions scale with the wipe progress
        iconX = (barCenterX + iconOffsetX) * wipeTime / wipeDuration;
        iconY = (barCenterY + iconOffsetY) * wipeTime / wipeDuration;
        barX = (barCenterX + barOffsetX) * wipeTime / wipeDuration;
        barY = (barCenterY + barOffsetY) * wipeTime / wipeDuration;
    }

    /**
     * Stores the centre of the given rectangle, moved down by the bar height and then by extraY; w
     * >> 1 halves the width, so x 10 and w 40 give barCenterX 30. resetWipe, advanceWipe and
     * paintBar add their offsets to this centre.
     */
    public final void setBarPosition(int x, int y, int w, int h, int extraY) {
        barCenterX = x + (w >> 1);
        barCenterY = y + (h >> 1) + height;
        barCenterY += extraY;
    }

    /**
     * Applies lastItemId to the tier counts in three groups. Items 12..14 add to the first tier,
     * and if that passes firstTierMax all three capacities grow by one; for example, max 3 and
     * count 3 become count 4 with capacities 4, 3 and 2. Items 15..17 add to the second tier, up
     * to its max, and take one from the first tier. Items 18..20 add to the third tier and take
     * one from the second. Other ids change nothing. gainPending is set only when animateGain is
     * on and a count actually rose.
     */
    private void applyItem() {
        if (lastItemId != 12 && lastItemId != 13 && lastItemId != 14) {
            if (lastItemId != 15 && lastItemId != 16 && lastItemId != 17) {
                if (lastItemId == 18 || lastItemId == 19 || lastItemId == 20) {
                    if (thirdTierCount < thirdTierMax) {
                        thirdTierCount++;
                        if (animateGain) {
                            gainPending = true;
                        }
                    }
                    if (secondTierCount > 0) {
                        secondTierCount--;
                    }
                }
            } else {
                if (secondTierCount < secondTierMax) {
                    secondTierCount++;
                    if (animateGain) {
                        gainPending = true;
                    }
                }
                if (firstTierCount > 0) {
                    firstTierCount--;
                    // Capacities shrink only while firstTierMax is above its starting 3, and the
                    // second and third only above 2 and 1, so this never takes them below their
                    // starting values; counts are clamped down to match.
                    if (firstTierMax > 3) {
                        firstTierMax--;
                        if (secondTierMax > 2) {
                            secondTierMax--;
                            if (secondTierCount > secondTierMax) {
                                secondTierCount = secondTierMax;
                            }
                        }
                        if (thirdTierMax > 1) {
                            thirdTierMax--;
                            if (thirdTierCount > thirdTierMax) {
                                thirdTierCount = thirdTierMax;
                            }
                        }
                    }
                }
                // Once the first tier is back at its starting capacity, the alternative
                // firstTierLimit denominator is turned off.
                if (firstTierMax <= 3) {
                    useFirstTierLimit = false;
                    return;
                }
            }
        } else {
            firstTierCount++;
            if (animateGain) {
                gainPending = true;
            }
            if (firstTierCount > firstTierMax) {
                firstTierMax++;
                secondTierMax++;
                thirdTierMax++;
                return;
            }
        }
    }

    /**
     * Activates the first tier that still has room, checking the first, second and third tiers in
     * that order, so exactly one tier flag ends up set.
     */
    public final void selectActiveTier() {
        if (firstTierCount < firstTierMax) {
            firstTierActive = true;
            secondTierActive = false;
            thirdTierActive = false;
            return;
        }
        if (secondTierCount < secondTierMax) {
            firstTierActive = false;
            secondTierActive = true;
            thirdTierActive = false;
            return;
        }
        if (thirdTierCount < thirdTierMax) {
            firstTierActive = false;
            secondTierActive = false;
            thirdTierActive = true;
            return;
        }
        // all tiers full: start over
        firstTierCount = 0;
        // Capacities return to their starting 3, 2 and 1, and the first-tier limit override is
        // dropped.
        secondTierCount = 0;
        thirdTierCount = 0;
        firstTierMax = 3;
        secondTierMax = 2;
        thirdTierMax = 1;
        firstTierActive = true;
        secondTierActive = false;
        thirdTierActive = false;
        useFirstTierLimit = false;
    }

    /**
     * Predicts which tier selectActiveTier would pick from the current counts, without changing
     * any state, and returns true when the currently active tier would lose its flag. For example,
     * with the first tier active, firstTierCount 3 of 3 and the second tier at 0 of 2, the
     * prediction is the second tier, so the result is true. When every tier is full, the
     * prediction is the first tier, which matches the reset in selectActiveTier.
     */
    public final boolean isTierChanging() {
        boolean wasFirst = firstTierActive;
        boolean wasSecond = secondTierActive;
        boolean wasThird = thirdTierActive;
        int first;
        int second;
        int third;
        if (firstTierCount >= firstTierMax) {
            if (secondTierCount < secondTierMax) {
                first = 0;
                second = 1;
                third = 0;
            } else if (thirdTierCount < thirdTierMax) {
                first = 0;
                second = 0;
                third = 1;
            } else {
                first = 1;
                second = 0;
                third = 0;
            }
        } else {
            first = 1;
            second = 0;
            third = 0;
        }
        if (wasFirst && first == 0 || wasSecond && second == 0 || wasThird && third == 0) {
            return true;
        }
        return false;
    }

    public final int getFirstTierMax() {
        return firstTierMax;
    }

    public final boolean isFirstTierActive() {
        return firstTierActive;
    }

    public final boolean isSecondTierActive() {
        return secondTierActive;
    }

    public final boolean isThirdTierActive() {
        return thirdTierActive;
    }

    /**
     * Repeats backgroundTile across the screen width at y 0; a width of 0 skips painting, which
     * also stops the loop from never advancing. Example: a screen width of 240 and a tile width of
     * 64 paint tiles at 0, 64, 128 and 192.
     */
    private void paintBackground(Graphics graphics) {
        if (backgroundTileWidth > 0) {
            int screenWidth = Screen.getWidth();
            for (int x = 0; x < screenWidth; x += backgroundTileWidth) {
                backgroundTile.paint(graphics, x, 0);
            }
        }
    }

    public final void paintOverlay(Graphics graphics) {
        overlaySprite.paint(graphics, 0, 0);
    }

    /**
     * Paints the icon layer, then the fill and tier icon of the active tier. The fixed placement
     * uses the resting centre-plus-offset positions, the sliding placement uses the wipe-scaled
     * positions in modes 26 and 31, and otherwise everything is drawn at the origin. Only the
     * first active tier, checked in first, second, third order, is painted.
     */
    public final void paintBar(Graphics graphics, int mode) {
        int fixedPosition = 0;
        int slidingPosition = 0;
        // Because && binds tighter than ||, host.isOpen only affects mode 27; modes 28 to 30
        // always use the fixed placement.
        if (host.isOpen && mode == 27 || mode == 28 || mode == 29 || mode == 30) {
            fixedPosition = 1;
        } else if (mode == 26 || mode == 31) {
            slidingPosition = 1;
        }
        int clipX = 0;
        int clipY = 0;
        if (fixedPosition != 0) {
            clipX = barCenterX + barOffsetX;
            clipY = barCenterY + barOffsetY;
            iconLayer.paint(graphics, clipX, clipY);
        } else if (slidingPosition != 0) {
            clipX = barX;
            clipY = barY;
            iconLayer.paint(graphics, clipX, clipY);
        } else {
            iconLayer.paint(graphics, 0, 0);
        }
        if (firstTierActive) {
            int count = this.firstTierCount;
            // While gainPending is set, the fill shows one item fewer than the count, which is the
            // level before the latest gain.
            if (gainPending && count > 0) {
                count--;
            }
            int fillWidth;
            // In mode 27 the first tier's width comes from barFrom and is painted with
            // barGainFill; in other modes saved progress takes priority over the live count.
            if (mode == 27) {
                fillWidth = this.barFrom;
            } else if (useSavedProgress) {
                fillWidth = barFullWidth * savedCount / savedMax;
            } else if (useFirstTierLimit) {
                fillWidth = barFullWidth * count / firstTierLimit;
            } else {
                fillWidth = barFullWidth * count / firstTierMax;
            }
            // The clip shows barFill only up to barBaseWidth plus the computed width; for example,
            // barFullWidth 60 with a count of 1 of 3 shows a 20-pixel fill past the base. The clip
            // starts at clipX, clipY, which is 0, 0 in the origin placement.
            graphics.setClip(clipX, clipY, barBaseWidth + fillWidth, height);
            int fillX;
            int fillY;
            if (fixedPosition != 0) {
                fillX = barCenterX + barOffsetX;
                fillY = barCenterY + barOffsetY;
            } else if (slidingPosition != 0) {
                fillX = barX;
                fillY = barY;
            } else {
                fillX = 0;
                fillY = 0;
            }
            if (mode == 27) {
                barGainFill.paint(graphics, fillX, fillY);
            } else {
                barFill.paint(graphics, fillX, fillY);
            }
            // Restores the clip to the full screen so the tier icon and any later drawing are not
            // cut off by the fill clip.
            graphics.setClip(0, 0, Screen.getWidth(), Screen.getHeight());
            int iconPosX;
            int iconPosY;
            if (fixedPosition != 0) {
                iconPosX = barCenterX + iconOffsetX;
                iconPosY = barCenterY + iconOffsetY;
            } else if (slidingPosition != 0) {
                iconPosX = iconX;
                iconPosY = iconY;
            } else {
                iconPosX = 0;
                iconPosY = 0;
            }
            firstTierIcon.paint(graphics, iconPosX, iconPosY);
            return;
        }
        if (secondTierActive) {
            int count = this.secondTierCount;
            if (gainPending && count > 0) {
                count--;
            }
            int fillWidth;
            // For the second tier, mode 28 switches the width to barFrom and the sprite to
            // barGainFill.
            if (mode == 28) {
                fillWidth = this.barFrom;
            } else if (useSavedProgress) {
                fillWidth = barFullWidth * savedCount / savedMax;
            } else {
                fillWidth = barFullWidth * count / secondTierMax;
            }
            graphics.setClip(clipX, clipY, barBaseWidth + fillWidth, height);
            int fillX;
            int fillY;
            if (fixedPosition != 0) {
                fillX = barCenterX + barOffsetX;
                fillY = barCenterY + barOffsetY;
            } else if (slidingPosition != 0) {
                fillX = barX;
                fillY = barY;
            } else {
                fillX = 0;
                fillY = 0;
            }
            if (mode == 28) {
                barGainFill.paint(graphics, fillX, fillY);
            } else {
                barFill.paint(graphics, fillX, fillY);
            }
            graphics.setClip(0, 0, Screen.getWidth(), Screen.getHeight());
            int iconPosX;
            int iconPosY;
            if (fixedPosition != 0) {
                iconPosX = barCenterX + iconOffsetX;
                iconPosY = barCenterY + iconOffsetY;
            } else if (slidingPosition != 0) {
                iconPosX = iconX;
                iconPosY = iconY;
            } else {
                iconPosX = 0;
                iconPosY = 0;
            }
            secondTierIcon.paint(graphics, iconPosX, iconPosY);
            return;
        }
        if (thirdTierActive) {
            int count = this.thirdTierCount;
            if (gainPending && count > 0) {
                count--;
            }
            int fillWidth;
            // The third tier also switches to barFrom and barGainFill on mode 28.
            if (mode == 28) {
                fillWidth = this.barFrom;
            } else if (useSavedProgress) {
                fillWidth = barFullWidth * savedCount / savedMax;
            } else {
                fillWidth = barFullWidth * count / thirdTierMax;
            }
            graphics.setClip(clipX, clipY, barBaseWidth + fillWidth, height);
            int fillX;
            int fillY;
            if (fixedPosition != 0) {
                fillX = barCenterX + barOffsetX;
                fillY = barCenterY + barOffsetY;
            } else if (slidingPosition != 0) {
                fillX = barX;
                fillY = barY;
            } else {
                fillX = 0;
                fillY = 0;
            }
            if (mode == 28) {
                barGainFill.paint(graphics, fillX, fillY);
            } else {
                barFill.paint(graphics, fillX, fillY);
            }
            graphics.setClip(0, 0, Screen.getWidth(), Screen.getHeight());
            int iconPosX;
            int iconPosY;
            if (fixedPosition != 0) {
                iconPosX = barCenterX + iconOffsetX;
                iconPosY = barCenterY + iconOffsetY;
            } else if (slidingPosition != 0) {
                iconPosX = iconX;
                iconPosY = iconY;
            } else {
                iconPosX = 0;
                iconPosY = 0;
            }
            thirdTierIcon.paint(graphics, iconPosX, iconPosY);
        }
    }

    public final void startQuitting() {
        finished = true;
    }
}
