public class GameBoard {
	GameScreen2 game;
	private String title;
	private String message;
	private int timer;
	private int phase2;
	private int startDelay;
	private boolean audio;
	private int idleStage;
	private int level;
	private final int limit;
	private boolean styled;
	private int pieceType;
	private int pieceValue;
	private int pieceWeight;
	private int filledCount;
	private int comboBonus;
	private int hintCount;
	private int mouseX;
	private int mouseY;
	/**
	 * cursorX2 and cursorY hold the score units still to be counted; the count-up state ends when
	 * both are 0.
	 */
	private int cursorX2;
	private int cursorY;
	private int scoreStepMs;
	private int scoreElapsed;
	private int chainLength;
	private int blinkTicks;
	private boolean flashing;
	private FrameAnimator cellAnim;
	private int boxTouchX;
	private int boxTouchY;
	private int selectedMove;
	private int selectedSide;
	private int pendingAction;
	private int animFrame;
	private int animFrames;
	private int cursorX;
	private boolean animating;
	private int anchorX;
	private boolean hidden;
	private FrameAnimator[] cellPool;
	private static final int[] NO_PANEL2 = new int[0];
	private FrameAnimator glowSprite;
	private FrameAnimator sparkSprite;
	private static final int[] TILE_IMAGE_IDS = { 65610, 65609, 65608, 65611, 65595, 65583, 65594, 65586, 65596, 65580, 65585, 65601,
			65592, 65579, 65591, 65793, 65802, 65798, 65797, 65795, 65799, 65807, 65806, 65794, 65804, 65801, 65803,
			65805, 65796, 65800 };
	private FrameAnimator[] tileSprites;
	private FrameAnimator smallMarker;
	private FrameAnimator selectionMarker;
	private final int boardX;
	private final int boardY;
	private final int cellSize;
	private int[] columnCandidates;
	private static final int[] BONUS_IMAGE_IDS = { 65619, 65612, 65920, 65650, 65641, 65757 };
	private FrameAnimator[] arrowSprites;
	private static final int[] PANEL_IMAGE_IDS = { 65588, 65590, 65589, 65599, 65604, 65607, 65606, 65587, 65597, 65603, 65582, 65605,
			65584, 65581, 65600, 65944 };
	private FrameAnimator[] panelSprites;
	private static final int[] ICON_IMAGE_IDS = { 65721, 65719, 65737, 65725, 65723, 65735, 65731, 65733, 65736, 65720, 65722, 65724,
			65728, 65727, 65730, -1 };
	private static final int[] ICON_OVERLAY_IDS = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	private FrameAnimator[] barSprites;
	private FrameAnimator[] fadeSprites;
	private FrameAnimator[] slideSprites;
	/**
	 * 1-based index into slideSprites while sliding.
	 */
	private int slideIndex;
	private boolean sliding;
	private boolean needUpdate;
	private BoardCell[][] cells;
	private boolean[][] markedCells;
	private int[] cursorCell;
	private int[] turnCell;
	public boolean cornersFilled;
	private int shiftStage;
	private int shiftElapsed;
	private int shiftDuration;
	private FrameAnimator[] shiftSprites;
	private FrameAnimator[] moveSprites;
	private int hint;
	private int moveState;
	private int elapsed;
	private int duration;
	private boolean leftArrowOn;
	private boolean overlayB;
	private int barMaxFull;
	private int barMaxPanel;
	private int barMaxAlt;
	private int primaryCount;
	private int secondaryCount;
	private int tertiaryCount;
	private boolean reverseAnim;
	private boolean canMove2;
	private boolean flashB;
	private boolean bandMoving;
	public boolean autoPlay;
	private FrameAnimator reverseSprite;
	private FrameAnimator backgroundSprite;
	private FrameAnimator barSpriteB;
	private FrameAnimator topSprite;
	private FrameAnimator bottomSprite;
	private FrameAnimator bandSprite;
	private int lastPiece;
	private int bandPosition;
	private int bandTarget;
	private int movePosition;
	private int moveTarget;
	public boolean boardJustChanged;
	private boolean fadeVisible;
	private boolean removePending;

	/**
	 * Icon indexes passed to SoftKeys.drawIcon by updateHint.
	 */
	private static final int ICON_PRESSED = 0;
	private static final int ICON_SOLID   = 42;
	private static final int ICON_FILLED  = 43;
	private static final int ICON_ARROW   = 44;
	private static final int ICON_X       = 45;

	private static final int STATE_INTRO         = 6;
	private static final int STATE_ANIMATING     = 7;
	private static final int STATE_FLASHING      = 11;
	private static final int STATE_FLASHING2     = 12;
	private static final int STATE_AMBIENT_MENU  = 13;
	private static final int STATE_AMBIENT_MENU2 = 16;
	private static final int STATE_COUNTDOWN     = 14;
	private static final int STATE_COUNTDOWN2    = 15;
	private static final int STATE_SLIDING       = 17;
	private static final int STATE_SHIFT_LOAD    = 18;
	private static final int STATE_FADE_OUT      = 21;
	private static final int STATE_SCORE_ANIM    = 22;
	private static final int STATE_SCORE_ANIM2   = 23;
	private static final int STATE_SCORE_ANIM3   = 24;
	private static final int STATE_BAND_DOWN     = 26;
	private static final int STATE_BAND_MOVE     = 27;
	private static final int STATE_BAND_MOVE2    = 28;
	private static final int STATE_GRID_TRACK    = 29;
	private static final int STATE_BAND_UP       = 31;
	private static final int STATE_SHIFT_TILE    = 37;
	private static final int STATE_IDLE_BLINK    = 38;
	private static final int STATE_IDLE_BLINK2   = 40;

/**
 * Runs one tick of the current game state. It returns 2 when that state's work is complete and 0
 * while it is still running. A pending rebuild of the boxes is done first, so every state sees the
 * current layout.
 */
public int advance(int step) {
        if (needUpdate) {
            needUpdate = false;
            createBoxes();
        }
        int mode = game.getState();
        switch (mode) {
            case STATE_INTRO:
                // The first countdown runs while audio is set. When it expires, startDelay is
                // raised exactly once, because audio is cleared in the same step. After that,
                // timer counts down instead. This state never reports done itself.
                if (audio) {
                    phase2 -= step;
                    if (phase2 <= 0) {
                        startDelay++;
                        audio = false;
                    }
                } else {
                    timer -= step;
                }

                break;

            case STATE_ANIMATING:
                if (animating) {
                    animFrame += step;
                    updateMoveAnim();
                    // Once the move animation reaches its last frame, cursorCell takes the step.
                    // Action 3 decrements and action 4 increments index 0; action 1 decrements and
                    // action 2 increments index 1.
                    if (animFrame >= animFrames) {
                        if (pendingAction == 3) {
                            cursorCell[0]--;
                        }
                        if (pendingAction == 4) {
                            cursorCell[0]++;
                        }
                        if (pendingAction == 1) {
                            cursorCell[1]--;
                        }
                        if (pendingAction == 2) {
                            cursorCell[1]++;
                        }
                        setActionIndex(0);
                        updateDangerFlag();
                        updateHint();
                    }
                }

                break;

            // States 8, 9 and 10 finish on the tick they are entered. State 8 first re-checks
            // capacity.
            case 8:
                checkCapacity();
                return 2;

            case 9:
                return 2;

            case 10:
                return 2;

            case STATE_FLASHING:
            case STATE_FLASHING2:
                if (flashing) {
                    blinkTicks += step;
                    if (blinkTicks >= 1500) {
                        flashing = false;
                        return 2;
                    }
                } else {
                    return 2;
                }

                break;

            case STATE_AMBIENT_MENU:
            case STATE_AMBIENT_MENU2:
                if (animating) {
                    int oldX = turnCell[0];
                    int oldY = turnCell[1];

                    int mindex = getCurrentColumnIndex();
                    boolean[] enidx = openSides();
                    // step into the neighbouring cell through an open side
                    if (pendingAction == 1) {
                        switch (mindex) {
                            case 0:
                                if (enidx[2]) {
                                    turnCell[1]++;
                                }

                                break;

                            case 2:
                                if (enidx[3]) {
                                    turnCell[1]++;
                                }

                                break;

                            case 6:
                                if (enidx[0]) {
                                    turnCell[1]--;
                                }

                                break;

                            case 8:
                                if (enidx[1]) {
                                    turnCell[1]--;
                                }

                                break;
                        }
                    } else if (pendingAction == 2) {
                        switch (mindex) {
                            case 0:
                                if (enidx[2]) {
                                    turnCell[1]++;
                                }

                                break;

                            case 2:
                                if (enidx[3]) {
                                    turnCell[1]++;
                                }

                                break;

                            case 6:
                                if (enidx[0]) {
                                    turnCell[1]--;
                                }

                                break;

                            case 8:
                                if (enidx[1]) {
                                    turnCell[1]--;
                                }

                                break;
                        }
                    } else if (pendingAction == 3) {
                        switch (mindex) {
                            case 0:
                                if (enidx[3]) {
                                    turnCell[0]++;
                                    turnCell[1]++;
                                } else if (enidx[2]) {
                                    turnCell[1]++;
                                } else if (enidx[1]) {
                                    turnCell[0]++;
                                }

                                break;

                            case 2:
                                if (enidx[0]) {
                                    turnCell[0]--;
                                } else if (enidx[3]) {
                                    turnCell[1]++;
                                } else if (enidx[2]) {
                                    turnCell[0]--;
                                    turnCell[1]++;
                                }

                                break;

                            case 6:
                                if (enidx[1]) {
                                    turnCell[0]++;
                                    turnCell[1]--;
                                } else if (enidx[0]) {
                                    turnCell[1]--;
                                } else if (enidx[3]) {
                                    turnCell[0]++;
                                }

                                break;

                            case 8:
                                if (enidx[2]) {
                                    turnCell[0]--;
                                } else if (enidx[1]) {
                                    turnCell[1]--;
                                } else if (enidx[0]) {
                                    turnCell[0]--;
                                    turnCell[1]--;
                                }

                                break;
                        }
                    } else if (pendingAction == 4) {
                        switch (mindex) {
                            case 0:
                                if (enidx[1]) {
                                    turnCell[0]++;
                                } else if (enidx[2]) {
                                    turnCell[1]++;
                                } else if (enidx[3]) {
                                    turnCell[0]++;
                                    turnCell[1]++;
                                }

                                break;

                            case 2:
                                if (enidx[2]) {
                                    turnCell[0]--;
                                    turnCell[1]++;
                                } else if (enidx[3]) {
                                    turnCell[1]++;
                                } else if (enidx[0]) {
                                    turnCell[0]--;
                                }

                                break;

                            case 6:
                                if (enidx[3]) {
                                    turnCell[0]++;
                                } else if (enidx[0]) {
                                    turnCell[1]--;
                                } else if (enidx[1]) {
                                    turnCell[0]++;
                                    turnCell[1]--;
                                }

                                break;

                            case 8:
                                if (enidx[0]) {
                                    turnCell[0]--;
                                    turnCell[1]--;
                                } else if (enidx[1]) {
                                    turnCell[1]--;
                                } else if (enidx[2]) {
                                    turnCell[0]--;
                                }

                                break;
                        }
                    }
                    // onTurnMoved runs only when the cell actually changed. The action is cleared
                    // and the hint redrawn even when no side was open.
                    if (oldX != turnCell[0] || oldY != turnCell[1]) {
                        onTurnMoved();
                    }
                    setTurnAction(0);
                    updateHint();
                }

                break;

            case STATE_COUNTDOWN:
            case STATE_COUNTDOWN2:
                // Time only runs in move states 3 and 4. The finish fires on the first tick where
                // elapsed is strictly above duration; elapsed then restarts at 0. The mode decides
                // whether the left or the right finish runs.
                if (moveState == 3 || moveState == 4) {
                    elapsed += step;
                    updateProgress();
                    if (elapsed > duration) {
                        elapsed = 0;
                        if (mode == STATE_COUNTDOWN) {
                            finishMoveLeft();
                        } else {
                            finishMoveRight();
                        }
                    }
                }
                if (leftArrowOn) {
                    moveSprites[14].advance(step);
                }
                if (overlayB) {
                    moveSprites[15].advance(step);
                }

                break;

            case STATE_SLIDING:
                // slideIndex is 1-based: sprite slideIndex - 1 plays, is rewound to frame 0 once
                // finished, and the index moves on. After the last sprite finishes (slideIndex ==
                // length) the state reports done, so with 3 sprites the indexes run 1, 2, 3.
                // slideIndex must be at least 1 on entry.
                slideSprites[slideIndex - 1].advance(step);
                if (slideSprites[slideIndex - 1].isFinished()) {
                    slideSprites[slideIndex - 1].resetToFrame(0);
                    if (slideIndex == slideSprites.length) {
                        sliding = false;
                        return 2;
                    }
                    slideIndex++;
                }

                break;

            case STATE_SHIFT_LOAD: {
                int side = getCurrentColumnIndex();
                // The piece id is 12 + 3 * pieceType plus 0 for weight 0 or 1, 1 for weight 2, and
                // 2 for any other weight. For example, type 1 with weight 2 gives 16. A pieceType
                // outside 0..2 leaves the side and lastPiece unchanged.
                switch (pieceType) {
                    case 0:
                        if (pieceWeight != 0 && pieceWeight != 1) {
                            if (pieceWeight == 2) {
                                cells[cursorCell[0]][cursorCell[1]].ids[side] = 13;
                                lastPiece = 13;
                                break;
                            }
                            cells[cursorCell[0]][cursorCell[1]].ids[side] = 14;
                            lastPiece = 14;
                            break;
                        }
                        cells[cursorCell[0]][cursorCell[1]].ids[side] = 12;
                        lastPiece = 12;
                        break;

                    case 1:
                        if (pieceWeight != 0 && pieceWeight != 1) {
                            if (pieceWeight == 2) {
                                cells[cursorCell[0]][cursorCell[1]].ids[side] = 16;
                                lastPiece = 16;
                                break;
                            }
                            cells[cursorCell[0]][cursorCell[1]].ids[side] = 17;
                            lastPiece = 17;
                            break;
                        }
                        cells[cursorCell[0]][cursorCell[1]].ids[side] = 15;
                        lastPiece = 15;
                        break;

                    case 2:
                        if (pieceWeight != 0 && pieceWeight != 1) {
                            if (pieceWeight == 2) {
                                cells[cursorCell[0]][cursorCell[1]].ids[side] = 19;
                                lastPiece = 19;
                                break;
                            }
                            cells[cursorCell[0]][cursorCell[1]].ids[side] = 20;
                            lastPiece = 20;
                            break;
                        }
                        cells[cursorCell[0]][cursorCell[1]].ids[side] = 18;
                        lastPiece = 18;
                        break;

                    default:
                        break;
                }
                updatePieceCounts();
                if (styled) {
                    cells[cursorCell[0]][cursorCell[1]].values[side] = pieceValue;
                    cells[cursorCell[0]][cursorCell[1]].weights[side] = pieceWeight;
                    applyPieceStyle();
                }
                cornersFilled = true;
                // Indexes 0, 2, 6 and 8 are the four corner sides. cornersFilled stays true only
                // if none of them holds id 0.
                if (cells[cursorCell[0]][cursorCell[1]].ids[0] == 0 || cells[cursorCell[0]][cursorCell[1]].ids[2] == 0
                        || cells[cursorCell[0]][cursorCell[1]].ids[6] == 0 || cells[cursorCell[0]][cursorCell[1]].ids[8] == 0) {
                    cornersFilled = false;
                }
                return 2;
            }

            case STATE_FADE_OUT:
                fadeSprites[0].advance(step);
                if (fadeSprites[0].getFrameIndex() == 2) {
                    fadeVisible = false;
                }
                if (fadeSprites[0].isFinished()) {
                    onFadeFinished();
                    return 2;
                }

                break;

            case STATE_SCORE_ANIM:
            case STATE_SCORE_ANIM2:
                fadeSprites[0].advance(step);
                // removePending makes the removal happen once, on the first tick at or past frame
                // 2, even though later ticks are also past frame 2.
                if (fadeSprites[0].getFrameIndex() >= 2 && removePending) {
                    removePending = false;
                    removeCell();
                    refreshPieces();
                }
                if (fadeSprites[0].isFinished()) {
                    return 2;
                }

                break;

            case STATE_SCORE_ANIM3:
                scoreElapsed += step;
                // Carries leftover time, so one call can count several units. With step 50 and
                // scoreStepMs 20, two units are counted and 10 ms carry over. scoreStepMs must be
                // positive or this loop never ends.
                while (scoreElapsed >= scoreStepMs) {
                    scoreElapsed -= scoreStepMs;
                    stepScores();
                    if (cursorX2 == 0 && cursorY == 0) {
                        return 2;
                    }
                }

                break;

            case STATE_BAND_DOWN:
                moveBand(true, step);
                // Completion needs exact equality, so moveBand has to land on bandTarget rather
                // than step past it.
                if (bandPosition == bandTarget) {
                    return 2;
                }

                break;

            case STATE_BAND_MOVE:
            case STATE_BAND_MOVE2:
                advanceMove(step);
                if (movePosition == moveTarget) {
                    bandMoving = false;
                    if (autoPlay) {
                        finishAutoMove();
                    }
                    return 2;
                }

                break;

            case STATE_GRID_TRACK:
                // The same priority order as rotateQueue: reverseAnim, then canMove2, then flashB.
                // If none is set, this state never reports done.
                if (reverseAnim) {
                    reverseSprite.advance(step);
                    if (reverseSprite.isFinished()) {
                        return 2;
                    }
                } else if (canMove2) {
                    backgroundSprite.advance(step);
                    if (backgroundSprite.isFinished()) {
                        return 2;
                    }
                } else if (flashB) {
                    barSpriteB.advance(step);
                    if (barSpriteB.isFinished()) {
                        return 2;
                    }
                }

                break;

            case STATE_BAND_UP:
                moveBand(false, step);
                if (bandPosition == 0) {
                    return 2;
                }

                break;

            case STATE_SHIFT_TILE:
                // Stage 2 is timed by shiftDuration rather than by a sprite. Every other stage
                // waits for shiftSprites[shiftStage]. Only stage 3 finishes the shift, and only
                // when autoPlay is off.
                if (shiftStage == 2) {
                    shiftElapsed += step;
                    updateShift();
                    if (shiftElapsed > shiftDuration) {
                        return 2;
                    }
                    break;
                }
                shiftSprites[shiftStage].advance(step);
                if (shiftSprites[shiftStage].isFinished()) {
                    if (shiftStage == 3 && !autoPlay) {
                        finishShift(false);
                    }
                    return 2;
                }

                break;

            case STATE_IDLE_BLINK:
                // In the first idle state, stages other than 0..3 do not advance. The second idle
                // state always advances.
                if (idleStage != 0 && idleStage != 1 && idleStage != 2 && idleStage != 3) {
                    break;
                }
                advanceIdle(step);

                break;

            case STATE_IDLE_BLINK2:
                advanceIdle(step);

                break;

            default:
                break;
        }

        return 0;
    }

    /**
     * Restarts whichever of the three sprites is active, using the same priority as the grid-track
     * state. The sprite is only moved to frame 1 when getWidth() is above 1.
     */
    public void rotateQueue() {
        if (reverseAnim) {
            reverseSprite.setState(0, 1, false);
        } else if (canMove2) {
            backgroundSprite.setState(0, 1, false);
        } else if (flashB) {
            barSpriteB.setState(0, 1, false);
        }
        if (reverseAnim) {
            if (reverseSprite.getWidth() > 1) {
                reverseSprite.resetToFrame(1);
            }
        } else if (canMove2) {
            if (backgroundSprite.getWidth() > 1) {
                backgroundSprite.resetToFrame(1);
            }
        } else if (flashB) {
            if (barSpriteB.getWidth() > 1) {
                barSpriteB.resetToFrame(1);
            }
        }
    }

    /**
     * Checks whether the pieces held plus the empty sides of the current
     * cell exceed the capacity. If so, sets "hidden" to true and
     * "anchorX" to that total.
     */
    public void checkCapacity() {
        // The current cell is filled before its empty sides are counted. The test is strictly
        // greater: with barMaxFull 4, having 2 pieces and 3 empty sides gives 5, which sets hidden
        // with anchorX 5, while a total of exactly 4 does not. anchorX keeps its old value when
        // hidden is cleared.
        fillCurrentCell();
        int icl = 0;

        int ct = 0;

        for (int i = 0; i < cells[cursorCell[0]][cursorCell[1]].ids.length; i++) {
            if (cells[cursorCell[0]][cursorCell[1]].ids[i] == 0) {
                ct++;
            }
        }
        if (primaryCount + ct > barMaxFull) {
            hidden = true;
            anchorX = primaryCount + ct;
        } else {
            hidden = false;
        }
    }

    /**
     * Score units still to be counted up; negative when the shown score must count down.
     */
    public int getPendingA() {
        return cursorX2;
    }

    public int getPendingB() {
        return cursorY;
    }

    /**
     * Recomputes both score totals and the amounts still to be counted up.
     * Only counts active cells with kind==0.
     */
    public void recalcScores() {
        sumScoreA();
        sumScoreB();
        updateDeltas();
    }

    /**
     * Totals the first score
     * (only includes active cells with kind==0).
     */
    private void sumScoreA() {
        mouseX = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j].kind == 0 && cells[i][j].active) {
                    // Each active cell with kind 0 is worth 100 points per timer unit; timers 3
                    // and 2 give 500.
                    mouseX += cells[i][j].timer * 100;
                }
            }
        }
    }

    /**
     * Totals the second score
     * (only includes active cells with kind==0).
     */
    private void sumScoreB() {
        mouseY = 0;
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (cells[i][j].kind == 0 && cells[i][j].active) {
                    mouseY += cells[i][j].phase;
                }
            }
        }
    }

    /**
     * Computes the difference between the pending scores
     * and the scores already shown.
     */
    private void updateDeltas() {
        // The gap between the recomputed totals and the shown values. It can be negative, and
        // stepScores then counts down.
        cursorX2 = mouseX - filledCount;
        cursorY = mouseY - hintCount;
    }

    /**
     * Updates the current score, moving toward
     * the pending score.
     */
    private void stepScores() {
        // Each call moves each shown score one unit toward its target. Every first-score unit also
        // moves comboBonus by chainLength - 1 when the chain is longer than 1; for example, a
        // chain of 3 adds 2 per unit counted up and takes 2 per unit counted down.
        if (cursorX2 > 0) {
            filledCount++;
            cursorX2--;
            if (chainLength > 1) {
                comboBonus += chainLength - 1;
            }
            updateFilledText();
        } else if (cursorX2 < 0) {
            filledCount--;
            cursorX2++;
            if (chainLength > 1) {
                comboBonus -= chainLength - 1;
            }
            updateFilledText();
        }
        if (cursorY > 0) {
            hintCount++;
            cursorY--;
            updateMistakeText();
        } else if (cursorY < 0) {
            hintCount--;
            cursorY++;
            updateMistakeText();
        }
    }

    public void finishScores() {
        // Each stepScores call brings both remainders one unit closer to 0, so the loop ends.
        // scoreElapsed is reset so that time already spent is not carried into a later count-up.
        while (cursorX2 != 0 ||
            cursorY != 0) {
            stepScores();
        }
        scoreElapsed = 0;
    }

    /**
     * Clears the piece on the current side of the cell
     * and lowers the matching piece counts.
     */
    public void removeCell() {
        int icl = getCurrentColumnIndex();

        switch (cells[cursorCell[0]][cursorCell[1]].ids[icl]) {
            case 12:
            case 13:
            case 14:
                if (primaryCount > 0) {
                    primaryCount--;
                    // Taking away a primary piece also lowers the caps, but only while barMaxFull
                    // is above 3. barMaxPanel never drops below 2 and barMaxAlt never below 1. The
                    // secondary and tertiary counts are clamped so they never exceed their new
                    // caps.
                    if (barMaxFull > 3) {
                        barMaxFull--;
                        if (barMaxPanel > 2) {
                            barMaxPanel--;
                            if (secondaryCount > barMaxPanel) {
                                secondaryCount = barMaxPanel;
                            }
                        }
                        if (barMaxAlt > 1) {
                            barMaxAlt--;
                            if (tertiaryCount > barMaxAlt) {
                                tertiaryCount = barMaxAlt;
                            }
                        }
                    }
                }

                break;

            case 15:
            case 16:
            case 17:
                if (secondaryCount > 0) {
                    secondaryCount--;
                }

                break;

            case 18:
            case 19:
            case 20:
                if (tertiaryCount > 0) {
                    tertiaryCount--;
                }

                break;

            default:
                break;
        }
        // The side is cleared even when its id is not a known piece (12..20). In that case no
        // count changes.
        cells[cursorCell[0]][cursorCell[1]].ids[icl] = 0;
        cells[cursorCell[0]][cursorCell[1]].values[icl] = 0;
        cells[cursorCell[0]][cursorCell[1]].weights[icl] = 0;
    }

    /**
     * Advances every animation shown on this screen.
     */
    public void tickAll(int currentState, int es) {
        // arrowSprites[1], arrowSprites[2] and barSprites[1] are advanced without a null check, so
        // they must exist before this is called.
        arrowSprites[1].advance(es);
        arrowSprites[2].advance(es);
        barSprites[1].advance(es);
        if (selectionMarker != null) {
            selectionMarker.advance(es);
        }

        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                // Cells with selected == -1 are skipped. For all other cells except selection 14,
                // the animation position is copied into count after each step.
                if (cells[i][j].selected != -1) {
                    if (cells[i][j].animation != null) {
                        if (cells[i][j].selected == 14) {
                            cells[i][j].animation.advance(es);
                        } else {
                            cells[i][j].animation.advance(es);
                            cells[i][j].count
                                = cells[i][j].animation.getPosition();
                        }
                    }
                }
            }
        }
        if (topSprite != null) {
            topSprite.advance(es);
        }
        if (bottomSprite != null) {
            bottomSprite.advance(es);
        }
        // The band sprite only moves while the band is in motion.
        if (currentState == STATE_BAND_MOVE || currentState == STATE_BAND_MOVE2) {
            if (bandSprite != null) {
                bandSprite.advance(es);
            }
        }
        if (glowSprite != null) {
            glowSprite.advance(es);
        }
        if (sparkSprite != null) {
            sparkSprite.advance(es);
        }
        if (currentState == STATE_COUNTDOWN || currentState == STATE_COUNTDOWN2) {
            if (moveSprites != null) {
                for (int i = 0; i < moveSprites.length; i++) {
                    // Sprites 14 and 15 are skipped here because advance() moves them in the
                    // countdown states when leftArrowOn or overlayB is set. Advancing them here as
                    // well would run them twice per tick.
                    if (i != 14 && i != 15) {
                        moveSprites[i].advance(es);
                    }
                }
            }
        }
    }

    /**
     * Render the proper hint icon for the current state.
     */
    public void updateHint() {
        // The screen is cleared and icon 9 drawn on every call; the state-specific icon is added
        // after that.
        SoftKeys.clearScreen();
        SoftKeys.drawIcon(9, 0);
        int mode = game.getState();
        int ifc;
        // The animating state shows an icon only while no move is running. A marked cell under
        // reverseAnim takes precedence over a kind-0 cell.
        if (mode == STATE_ANIMATING && !animating) {
            if (reverseAnim && markedCells[cursorCell[0]][cursorCell[1]]) {
                SoftKeys.drawIcon(ICON_SOLID, 0);
            } else if (cells[cursorCell[0]][cursorCell[1]].kind == 0) {
                SoftKeys.drawIcon(ICON_FILLED, 0);
            }
        } else if (mode == STATE_AMBIENT_MENU || mode == STATE_AMBIENT_MENU2) {
            ifc = getCurrentCellValue();

            if (mode == STATE_AMBIENT_MENU) {
                // An empty side (id 0) offers hint 5 or 7. A side with a piece (ids 12..20) offers
                // only hint 7 in this mode, and hints 6 or 7 in the second mode.
                if (ifc == 0) {
                    switch (hint) {
                        case 5:
                            SoftKeys.drawIcon(ICON_SOLID, 0);

                            break;

                        case 7:
                            SoftKeys.drawIcon(ICON_X, 0);

                            break;

                        default:
                            break;
                    }
                } else if (ifc >= 12 && ifc <= 20) {
                    switch (hint) {
                        case 7:
                            SoftKeys.drawIcon(ICON_X, 0);

                            break;

                        default:
                            break;
                    }
                }
            } else if (mode == STATE_AMBIENT_MENU2) {
                if (ifc >= 12 && ifc <= 20) {
                    switch (hint) {
                        case 6:
                            SoftKeys.drawIcon(ICON_ARROW, 0);

                            break;

                        case 7:
                            SoftKeys.drawIcon(ICON_X, 0);

                            break;

                        default:
                            break;
                    }
                }
            }
        } else if (mode == STATE_COUNTDOWN || mode == STATE_COUNTDOWN2) {
            if (moveState == 0) {
                SoftKeys.drawIcon(ICON_PRESSED, 0);
            }
        }
    }
}
