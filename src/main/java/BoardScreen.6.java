/**
 * Advances the board's timed animations and state changes by one frame. tick takes the elapsed
 * time, reads the owner's current state number and updates only the timers, sprites and cell data
 * of that state. It returns 2 when that state's work is complete and 0 when it needs more ticks.
 * The fields carry data between calls: the cursor position into the cell grid, per-item flag
 * arrays with matching sprite arrays, and timers that each branch adds to and compares with a
 * fixed duration. A pending introDone flag makes the next tick call createLayers once before any
 * state runs.
 */
public final class BoardScreen {

	private GameScreen owner;

	private static SpriteSheet sprites;
	private static SpriteSheet font;

	private String caption;
	private String subtitle;
	private String message;
	private String hint;

	private int moveCount;
	private int pauseTimer;
	private int linkCount;
	private boolean paused;

	private String footer;
	private String header;

	private int selectedOption;

	private String nameText;
	private String valueText;

	private String[] keys;

	private boolean debugMode;
	private int watchedItem;
	private int counterK;
	private int refillLevel;

	private String statusText;

	private int remaining;
	private int bonusInterval;
	/**
	 * Step length for state 24: each whole interval of accumulated frameTime runs one updateCells
	 * step.
	 */
	private int interval = 8;
	private int frameTime;

	private int scrollOffset;
	private boolean messageActive;

	private Sprite cursorSprite;

	// cursor movement animation state
	private int boardWidthPx;
	private int boardHeightPx;
	private int column;
	private int drawHeight;
	private int direction;
	private int moveCounter;
	/**
	 * Length of one cursor step in state 7; column and drawHeight grow in proportion to
	 * moveCounter over this span.
	 */
	private int moveDuration = 250;
	/**
	 * offsetX and offsetY are the largest drawHeight values of a cursor step, but crossed over:
	 * directions 3 and 4 scale offsetY, and directions 1 and 2 scale offsetX.
	 */
	private int offsetX = 62;
	private int offsetY = 37;
	private boolean animating;

	private int markerX;
	private int markerY;

	private Sprite[] panelSprites;

	private static final int[] cellOffsets;

	// per-item feedback sprites
	private Sprite[] active2;
	private Sprite[] finished2;
	private Sprite[] blocked;
	private Sprite[] gridSpritesH;
	private Sprite[] deferred;
	private Sprite[] cached;

	private static final int[] layerOffsets;

	private int effectTime;
	private int effectDuration;

	private boolean heightsActive;
	private boolean colClearsActive;
	private boolean blockClearsActive;
	private boolean boxStatusActive;
	private boolean blockedCellsActive;
	private boolean colMarksActive;

	private Sprite[] buttons;

	private Sprite[] blockSprites;
	private int blockIndex;
	private boolean blockActive;

	private boolean introDone;

	private Cell[][] cells;

	private int boardColumns;
	private int boardRows;

	private int[] heights;
	private int[] colClears;
	private int[] blockClears;
	private int[] boxStatus;
	private int[] blockedCells;
	private int[] colMarks;

	/**
	 * Index 0 selects the first dimension of cells and index 1 the second. Directions 3 and 4
	 * change index 0, and directions 1 and 2 change index 1.
	 */
	private int[] cursorPos;
	private int[] cellOffset;

	public boolean ready;

	/**
	 * State 37 uses this as an index into buttonSprites unless it is 2. A state 37 tick that
	 * reaches the sprite branch needs a valid index, not this initial -1.
	 */
	private int lastIndex = -1;
	private int phaseTime;
	private int barWidth;
	private int barMaxWidth;
	private int phaseDuration = 500;

	private Sprite[] buttonSprites;
	private Sprite[] bonusSprites;

	/**
	 * Five slots with slot 2 as the centre; slots 1 and 3 are the neighbours that slide modes 3
	 * and 4 move to.
	 */
	private int[] slotPattern;
	private int phase;

	// slide animation state
	private int slideDistance;
	private int slideMode;
	private int slideTime;
	private int slideOffset;
	private boolean autoSlide;
	private int slideDuration = 210;

	private boolean firstEffectActive;
	private boolean secondEffectActive;

	/**
	 * Lowest capacities: state 21 lowers baseCapacity only while it is above 3, capacityB only
	 * above 2 and capacityC only above 1.
	 */
	private int baseCapacity = 3;
	private int capacityB = 2;
	private int capacityC = 1;

	private int bonusCount;
	private int countB;
	private int countC;

	private boolean firstTierActive;
	private boolean secondTierActive;
	private boolean thirdTierActive;
	private boolean countingActive;

	public boolean autoPlay;

	private Sprite firstTierIcon;
	private Sprite secondTierIcon;
	private Sprite thirdTierIcon;

	private int code;

	private int wipeTime;
	private int wipeDuration = 650;

	// counter animation state
	private int counterValue;
	private int counterTarget;
	private int counterTime;
	private boolean counterDown;

	public boolean playable;

	private boolean action;
	private boolean condition;

	/**
	 * delta is added to or subtracted from the timer of the current state. States without a
	 * branch, and branches still in progress, fall through to the final return of 0.
	 */
	public final int tick(int delta) {
		// The flag is cleared before createLayers runs, so the call happens once per setting of
		// introDone.
		if(introDone) { introDone = false; createLayers(); }
		
		int state;
		// The state number is kept in a local because the shared 14/15 branch later tests it to
		// choose the rebuild rules.
		switch (state = owner.getState()) {
			case 6: {
				// While unpaused, moveCount falls by delta. While paused, pauseTimer counts down,
				// and when it reaches zero linkCount rises by one and pausing ends. Any negative
				// remainder of pauseTimer is left as it is.
				if (!paused) {
					moveCount -= delta;
				} else {
					pauseTimer -= delta;
					if (pauseTimer <= 0) {
						linkCount++;
						paused = false;
					}
				}
			} break;
			case 7: {
				// cursor movement transition
				if (animating) {
					moveCounter += delta;
					if (direction == 3 || direction == 4) {
						// Worked example: boardWidthPx 240, moveCounter 125 and moveDuration 250
						// give column 240*125/250 = 120 and drawHeight 37*125/250 = 18. Only
						// column is clamped, so on the last tick drawHeight can pass offsetY.
						column = (boardWidthPx * moveCounter) / moveDuration;
						drawHeight = (offsetY * moveCounter) / moveDuration;
						if (column > boardWidthPx)
							column = boardWidthPx;
					}
					else if (direction == 1 || direction == 2) {
						column = (boardHeightPx * moveCounter) / moveDuration;
						drawHeight = (offsetX * moveCounter) / moveDuration;
						if (column > boardHeightPx)
							column = boardHeightPx;
					}
					// After the full duration, the cursor moves one cell in the chosen direction.
					// startMove(0) then sets up the next step, followed by updateLinkState and the
					// state sound.
					if (moveCounter >= moveDuration) {
						if (direction == 3)
							cursorPos[0]--;
						if (direction == 4)
							cursorPos[0]++;
						if (direction == 1)
							cursorPos[1]--;
						if (direction == 2)
							cursorPos[1]++;
						startMove(0);
						updateLinkState();
						playStateSound();
					}
				}
			} break;
			case 8: {
				// Placing a piece has no timed part, so state 8 finishes on the same tick.
				placeNewPiece();
				return 2;
			}
			case 9: {
				// Checked before and after the sprite updates, so a state entered with the time
				// already used up finishes without advancing any sprite.
				if (effectTime >= effectDuration) {
					return 2;
				}

				// The occupied cell under the cursor animates its item's blocked sprite. This is
				// skipped when column clears are active and the item's colClears entry is nonzero;
				// an entry of 1 is advanced in the column loop below instead, so it moves only
				// once per tick.
				if (cells[cursorPos[0]][cursorPos[1]].occupied) {
					int item = cells[cursorPos[0]][cursorPos[1]].item;
					if (!colClearsActive || colClears[item] == 0)
						blocked[item].advance(delta);
				}
				if (heightsActive) {
					// Each flag array is read by index against its sprite array. Only entries
					// equal to exactly 1 with a non-null sprite are advanced, and any other value
					// is ignored.
					for (int i = 0; i < heights.length; ++i) {
						if (heights[i] == 1 && active2[i] != null)
							active2[i].advance(delta);
					}
				}
				if (colClearsActive) {
					for (int i = 0; i < colClears.length; ++i) {
						if (colClears[i] == 1 && blocked[i] != null)
							blocked[i].advance(delta);
					}
				}
				if (blockClearsActive) {
					for (int i = 0; i < blockClears.length; ++i) {
						if (blockClears[i] == 1 && finished2[i] != null)
							finished2[i].advance(delta);
					}
				}
				if (boxStatusActive) {
					for (int i = 0; i < boxStatus.length; ++i) {
						if (boxStatus[i] == 1 && gridSpritesH[i] != null)
							gridSpritesH[i].advance(delta);
					}
				}
				// effectTime is not reset here, so whatever starts states 9 and 10 must set it
				// back to zero.
				effectTime += delta;
				if (effectTime >= effectDuration)
					return 2;
				break;
			}

			case 10: {
				if (effectTime >= effectDuration)
					return 2;
				// State 10 follows the state 9 pattern for blocked cells and column marks.
				if (blockedCellsActive) {
					for (int i = 0; i < blockedCells.length; ++i) {
						if (blockedCells[i] == 1 && deferred[i] != null)
							deferred[i].advance(delta);
					}
				}
				if (colMarksActive) {
					for (int i = 0; i < colMarks.length; ++i) {
						if (colMarks[i] == 1 && cached[i] != null)
							cached[i].advance(delta);
					}
				}
				effectTime += delta;
				if (effectTime >= effectDuration)
					return 2;
				break;
			}

			case 11:
			case 12: {
				// States 11 and 12 finish at once when no message is active. Otherwise they show
				// it until scrollOffset reaches 1500, and scrollOffset is not reset here.
				if(!messageActive)
					return 2;
				scrollOffset += delta;
				if(scrollOffset >= 1500){
					messageActive = false;
					return 2;
				}
				break;
			}

			case 13:
			case 16: {
				// moves the cell offset towards a playable side
				if (animating) {
					int prevX = cellOffset[0];
					int prevY = cellOffset[1];
					// mode is a slot of the cell's 3x3 kinds layout, and only the corner slots 0,
					// 2, 6 and 8 move the offset. freeEdge holds four flags indexed 0 to 3.
					int mode = computeFlagIndex();
					boolean[] freeEdge = findPlayableSlots();
					// Directions 1 and 2 share the same table and move only the second offset
					// coordinate, toward whichever free edge matches the corner.
					if (direction == 1) {
						switch (mode) {
							case 0:
								if (freeEdge[2])
									cellOffset[1]++;
								break;
							case 2:
								if (freeEdge[3])
									cellOffset[1]++;
								break;
							case 6:
								if (freeEdge[0])
									cellOffset[1]--;
								break;
							case 8:
								if (freeEdge[1])
									cellOffset[1]--;
								break;
							default:
								break;
						}
					} else if (direction == 2) {
						switch (mode) {
							case 0:
								if (freeEdge[2])
									cellOffset[1]++;
								break;
							case 2:
								if (freeEdge[3])
									cellOffset[1]++;
								break;
							case 6:
								if (freeEdge[0])
									cellOffset[1]--;
								break;
							case 8:
								if (freeEdge[1])
									cellOffset[1]--;
								break;
							default:
								break;
						}
					} else if (direction == 3) {
						// Horizontal directions try edges in order of preference. For example,
						// with direction 3 and mode 0 a free edge 3 moves both coordinates by +1,
						// otherwise edge 2 moves only the second coordinate, otherwise edge 1
						// moves only the first.
						switch (mode) {
							case 0:
								if (freeEdge[3]) {
									cellOffset[0]++;
									cellOffset[1]++;
								} else if (freeEdge[2])
									cellOffset[1]++;
								else if (freeEdge[1])
									cellOffset[0]++;
								break;
							case 2:
								if (freeEdge[0])
									cellOffset[0]--;
								else if (freeEdge[3])
									cellOffset[1]++;
								else if (freeEdge[2]) {
									cellOffset[0]--;
									cellOffset[1]++;
								}
								break;
							case 6:
								if (freeEdge[1]) {
									cellOffset[0]++;
									cellOffset[1]--;
								} else if (freeEdge[0])
									cellOffset[1]--;
								else if (freeEdge[3])
									cellOffset[0]++;
								break;
							case 8:
								if (freeEdge[2])
									cellOffset[0]--;
								else if (freeEdge[1])
									cellOffset[1]--;
								else if (freeEdge[0]) {
									cellOffset[0]--;
									cellOffset[1]--;
								}
								break;
							default:
								break;
						}
					} else if (direction == 4) {
						switch (mode) {
							case 0:
								if (freeEdge[1])
									cellOffset[0]++;
								else if (freeEdge[2])
									cellOffset[1]++;
								else if (freeEdge[3]) {
									cellOffset[0]++;
									cellOffset[1]++;
								}
								break;
							case 2:
								if (freeEdge[2]) {
									cellOffset[0]--;
									cellOffset[1]++;
								} else if (freeEdge[3])
									cellOffset[1]++;
								else if (freeEdge[0])
									cellOffset[0]--;
								break;
							case 6:
								if (freeEdge[3])
									cellOffset[0]++;
								else if (freeEdge[0])
									cellOffset[1]--;
								else if (freeEdge[1]) {
									cellOffset[0]++;
									cellOffset[1]--;
								}
								break;
							case 8:
								if (freeEdge[0]) {
									cellOffset[0]--;
									cellOffset[1]--;
								} else if (freeEdge[1])
									cellOffset[1]--;
								else if (freeEdge[2])
									cellOffset[0]--;
								break;
							default:
								break;
						}
					}
					// refreshPosition runs only when the offset changed. forceMove(0) and the
					// sound still run on every tick while animating is set.
					if (prevX != cellOffset[0] || prevY != cellOffset[1])
						refreshPosition();
					forceMove(0);
					playStateSound();
				}
			} break;

			case 14:
			case 15: {
				// Only slide modes 3 and 4 animate. Example: slideDistance 60, slideTime 105 and
				// slideDuration 210 give slideOffset 30, clamped to the distance when time
				// overshoots.
				if (slideMode == 3 || slideMode == 4) {
					slideTime += delta;
					if (slideMode == 3 || slideMode == 4) {
						slideOffset = slideDistance * slideTime / slideDuration;
						if (slideOffset > slideDistance)
							slideOffset = slideDistance;
					}
					// The test is strictly greater than, so the slide completes on the first tick
					// whose total passes slideDuration.
					if (slideTime > slideDuration) {
						slideTime = 0;
						if (state == 14) {
							// Mode 4 reads the neighbour in slot 3 and mode 3 the one in slot 1.
							// Values not listed leave phase unchanged, and the pattern is then
							// rebuilt from that old phase.
							int next = 0;
							if (slideMode == 4)
								next = slotPattern[3];
							else if (slideMode == 3)
								next = slotPattern[1];
							switch (next) {
								case 0: phase = 5; break;
								case 2: phase = 7; break;
								case 3: phase = 8; break;
								case 11: phase = 11; break;
								default: break;
							}
							// rebuilds the five-slot pattern around the new center
							switch (phase) {
								case 5:
									// Each value depends on a permission check, with 11 used when
									// canUsePatternTwo is false. Phases 7 and 11 share one layout.
									slotPattern[0] = canUsePatternTwo() ? 2 : 11;
									slotPattern[1] = 3;
									slotPattern[2] = 5;
									slotPattern[3] = canUsePatternTwo() ? 2 : 11;
									slotPattern[4] = 3;
									break;
								case 7:
								case 11:
									slotPattern[0] = 3;
									slotPattern[1] = 0;
									slotPattern[2] = canUsePatternTwo() ? 7 : 11;
									slotPattern[3] = 3;
									slotPattern[4] = 0;
									break;
								case 8:
									slotPattern[0] = 0;
									slotPattern[1] = canUsePatternTwo() ? 2 : 11;
									slotPattern[2] = 8;
									slotPattern[3] = 0;
									slotPattern[4] = canUsePatternTwo() ? 2 : 11;
									break;
								default:
									break;
							}
							// phase is then replaced by the new centre value. For example, phase 7
							// becomes 7 or 11 depending on canUsePatternTwo.
							phase = slotPattern[2];
							slideTime = 0;
							slideOffset = 0;
							// With autoSlide the slide restarts in the same mode. Otherwise
							// slideMode 0 stops the animation, because only modes 3 and 4 advance.
							if (autoSlide) {
								restartSlide(slideMode);
							} else {
								slideMode = 0;
								playStateSound();
							}
							firstEffectActive = false;
							secondEffectActive = false;
							// Both bonus effects are switched off and their sprites restarted at
							// frame 0, ready for the next slide.
							bonusSprites[14].start(0, 1, false);
							bonusSprites[15].start(0, 1, false);
						} else {
							// State 15 accepts more neighbour values and also uses
							// canUsePatternOne, with fallback 10, in its layouts.
							int next = 0;
							if (slideMode == 4)
								next = slotPattern[3];
							else if (slideMode == 3)
								next = slotPattern[1];
							switch (next) {
								case 1: phase = 6; break;
								case 2: phase = 7; break;
								case 3: phase = 8; break;
								case 4: phase = 9; break;
								case 10: phase = 10; break;
								case 11: phase = 11; break;
								default: break;
							}
							// rebuilds the five-slot pattern around the new center
							switch (phase) {
								case 6:
								case 10:
									slotPattern[0] = 3;
									slotPattern[1] = 4;
									slotPattern[2] = canUsePatternOne() ? 6 : 10;
									slotPattern[3] = canUsePatternTwo() ? 2 : 11;
									slotPattern[4] = 3;
									break;
								case 7:
								case 11:
									slotPattern[0] = 4;
									slotPattern[1] = canUsePatternOne() ? 1 : 10;
									slotPattern[2] = canUsePatternTwo() ? 7 : 11;
									slotPattern[3] = 3;
									slotPattern[4] = 4;
									break;
								case 8:
									slotPattern[0] = canUsePatternOne() ? 1 : 10;
									slotPattern[1] = canUsePatternTwo() ? 2 : 11;
									slotPattern[2] = 8;
									slotPattern[3] = 4;
									slotPattern[4] = canUsePatternOne() ? 1 : 10;
									break;
								case 9:
									slotPattern[0] = canUsePatternTwo() ? 2 : 11;
									slotPattern[1] = 3;
									slotPattern[2] = 9;
									slotPattern[3] = canUsePatternOne() ? 1 : 10;
									slotPattern[4] = canUsePatternTwo() ? 2 : 11;
									break;
								default:
									break;
							}
							phase = slotPattern[2];
							slideTime = 0;
							slideOffset = 0;
							if (autoSlide) {
								restartAltSlide(slideMode);
							} else {
								slideMode = 0;
								playStateSound();
							}
							firstEffectActive = false;
							secondEffectActive = false;
							bonusSprites[14].start(0, 1, false);
							bonusSprites[15].start(0, 1, false);
						}
					}
				}
				// The bonus effect sprites advance on every tick of states 14 and 15, even when no
				// slide is running.
				if(firstEffectActive) {
					bonusSprites[14].advance(delta);
				}
				if(secondEffectActive) {
					bonusSprites[15].advance(delta);
				}
			} break;

			case 17: {
				// blockIndex is 1-based and must be at least 1. Each finished sprite is rewound to
				// frame 0 before the next one plays. For example, with three sprites the state
				// ends when the third finishes while blockIndex is 3.
				blockSprites[blockIndex - 1].advance(delta);
				if(blockSprites[blockIndex - 1].isFinished()) {
					blockSprites[blockIndex - 1].setFrame(0);
					if(blockIndex == blockSprites.length) {
						blockActive = false;
						return 2;	
					}
					++blockIndex;
				}
			} break;

			case 18: {
				int mode = computeFlagIndex();
				// watchedItem picks the kind group 12-14, 15-17 or 18-20. refillLevel 0 or 1 picks
				// the first kind of the group, 2 the second and any other value the third; for
				// example, item 1 at level 2 stores 16 in the corner slot and in code. Another
				// watchedItem changes nothing but still refreshes the cells.
				switch(watchedItem) {
					case 0: {
						if(refillLevel == 0 || refillLevel == 1) {
							cells[cursorPos[0]][cursorPos[1]].kinds[mode] = 12;
							code = 12;
						} else if(refillLevel == 2) {
							cells[cursorPos[0]][cursorPos[1]].kinds[mode] = 13;
							code = 13;
						} else {
							cells[cursorPos[0]][cursorPos[1]].kinds[mode] = 14;
							code = 14;
						}
					} break;
					case 1: {
						if(refillLevel == 0 || refillLevel == 1) {
							cells[cursorPos[0]][cursorPos[1]].kinds[mode] = 15;
							code = 15;
						} else if(refillLevel == 2) {
							cells[cursorPos[0]][cursorPos[1]].kinds[mode] = 16;
							code = 16;
						} else {
							cells[cursorPos[0]][cursorPos[1]].kinds[mode] = 17;
							code = 17;
						}
					} break;
					case 2: {
						if(refillLevel == 0 || refillLevel == 1) {
							cells[cursorPos[0]][cursorPos[1]].kinds[mode] = 18;
							code = 18;
						} else if(refillLevel == 2) {
							cells[cursorPos[0]][cursorPos[1]].kinds[mode] = 19;
							code = 19;
						} else {
							cells[cursorPos[0]][cursorPos[1]].kinds[mode] = 20;
							code = 20;
						}
					} break;
					default: break;
				}
				refreshCells();
				// In debug mode the slot also records counterK and refillLevel in its counts and
				// levels arrays.
				if(debugMode) {
					cells[cursorPos[0]][cursorPos[1]].counts[mode] = counterK;
					cells[cursorPos[0]][cursorPos[1]].levels[mode] = refillLevel;
					updateRevealed();
				}
				// set only while all four corners of the cell are filled
				ready = true;
				if(cells[cursorPos[0]][cursorPos[1]].kinds[0] == 0 || cells[cursorPos[0]][cursorPos[1]].kinds[2] == 0 || cells[cursorPos[0]][cursorPos[1]].kinds[6] == 0 || cells[cursorPos[0]][cursorPos[1]].kinds[8] == 0)
					ready = false;
				return 2;
			}

			case 21: {
				// action clears once the button sprite reaches frame 2. The cell is emptied only
				// after the sprite has finished.
				buttons[0].advance(delta);
				if(buttons[0].frame() == 2)
					action = false;
				if(buttons[0].isFinished()) {
					playable = true;
					// removes the element
					this.cells[this.cursorPos[0]][this.cursorPos[1]].type = 5;
					this.cells[this.cursorPos[0]][this.cursorPos[1]].item = -1;
					this.cells[this.cursorPos[0]][this.cursorPos[1]].occupied = false;
					this.cells[this.cursorPos[0]][this.cursorPos[1]].count = 0;
					this.cells[this.cursorPos[0]][this.cursorPos[1]].mark = 0;
					// The cell's sprite is released before its reference is dropped.
					if(this.cells[this.cursorPos[0]][this.cursorPos[1]].sprite != null) {
						this.cells[this.cursorPos[0]][this.cursorPos[1]].sprite.release();
						this.cells[this.cursorPos[0]][this.cursorPos[1]].sprite = null;
					}
					// resets states
					for(int i = 0; i < this.blockedCells.length; i++)
						this.blockedCells[i] = 0;
					for(int i = 0; i < this.colMarks.length; i++)
						this.colMarks[i] = 0;
					// gives back the counts taken by the cell's kinds
					for(int i = 0; i < 9; ++i) {
						switch(this.cells[this.cursorPos[0]][this.cursorPos[1]].kinds[i]) {
							// Each kind from 12 to 14 returns one bonusCount. While baseCapacity
							// is above 3 it also shrinks by one, and so do capacityB and capacityC
							// down to their lowest values, with counts clamped. For example, base
							// 5, capacityB 3 and countB 3 become 4, 2 and 2.
							case 12: case 13: case 14: if(bonusCount > 0) {
								--bonusCount;
								// shrinks the capacities if possible
								if(baseCapacity > 3) {
									--baseCapacity;
									if(capacityB > 2) {
										--capacityB;
										if(countB > capacityB) 
											countB = capacityB;
									}
									if(capacityC > 1) {
										--capacityC;
										if(countC > capacityC) 
											countC = capacityC;
									}
								}
							}
							break;
							case 15: case 16: case 17: if(countB > 0) 
								--countB; 
								break;
							case 18: case 19: case 20: if(countC > 0) 
								--countC; 
								break;
							default: break;
						}
						// Every one of the nine slots is set to -1 after its count has been
						// returned.
						this.cells[this.cursorPos[0]][this.cursorPos[1]].kinds[i] = -1;
					}
					for(int i = 0; i < this.cells[this.cursorPos[0]][this.cursorPos[1]].counts.length; ++i)
						this.cells[this.cursorPos[0]][this.cursorPos[1]].counts[i] = 0;
					// after the kinds are given back: updateGrid clears the kinds of a cell with no open
					// neighbour
					this.resetTargets();
					this.updateEdges();
					this.updateGrid();
					return 2;
				}
			} break;

			case 22: case 23: {
				buttons[0].advance(delta);
				// condition makes announceMark run at most once while it stays false. After that
				// call the first tier is the only active tier.
				if(buttons[0].frame() >= 2 && condition) {
					condition = false;
					announceMark();
					firstTierActive = true;
					secondTierActive = false;
					thirdTierActive = false;
				}
				if(buttons[0].isFinished()) 
					return 2;
			} break;
			
			case 24: {
				// advances one step each time the frame interval is reached
				frameTime += delta;
				// Example: frameTime 3 plus delta 21 is 24, which runs three updateCells steps
				// with nothing left over. The state ends inside the loop once remaining and
				// bonusInterval are both zero, and any leftover time stays in frameTime.
				while(frameTime >= interval) {
					frameTime -= interval;
					updateCells(); 
					if(remaining == 0 && bonusInterval == 0)
						return 2;
				}
			} break;

			case 26: {
				// The forward wipe ends only when wipeTime equals wipeDuration exactly, and state
				// 31 ends only when it equals 0, so advanceWipe must stop exactly on those bounds.
				advanceWipe(true, delta);
				if(wipeTime == wipeDuration)
					return 2;
			} break;

			case 27: case 28: {
				// moves the counter one unit every 25 ticks towards its target
				counterTime += delta;
				// The comparison is strictly greater than 25. For example, counterTime 10 plus
				// delta 60 is 70, which makes two steps and leaves 20; exactly 25 waits for the
				// next tick.
				while(counterTime > 25) {
					counterTime -= 25;
					if(counterDown)
						counterValue--;
					else
						counterValue++;
				}
				// Overshoot past the target is clamped in either direction, so the equality test
				// below succeeds.
				if(counterDown) {
					if(counterValue <= counterTarget)
						counterValue = counterTarget;
				} else if(counterValue >= counterTarget) {
					counterValue = counterTarget;
				}
				if(counterValue == counterTarget) {
					countingActive = false;
					if(autoPlay)
						resetHighlight();
					return 2;
				}
			} break;

			case 29: {
				// The tiers are checked in order, and only the first active one advances on a
				// tick.
				if(firstTierActive) {
					firstTierIcon.advance(delta);
					if(firstTierIcon.isFinished())
						return 2;
					break;
				}
				if(secondTierActive) {
					secondTierIcon.advance(delta);
					if(secondTierIcon.isFinished())
						return 2;
					break;
				}
				if(thirdTierActive) {
					thirdTierIcon.advance(delta);
					if(thirdTierIcon.isFinished())
						return 2;
				}
			} break;

			case 31: {
				advanceWipe(false, delta);
				if(wipeTime == 0)
					return 2;
			} break;

			case 37: {
				// lastIndex 2 means a progress bar instead of a sprite. Example: barMaxWidth 100,
				// phaseTime 250 and phaseDuration 500 give barWidth 50.
				if(lastIndex == 2) {
					phaseTime += delta; 
					barWidth = (barMaxWidth * phaseTime) / phaseDuration;
					if(barWidth > barMaxWidth)
						barWidth = barMaxWidth;
					if(phaseTime > phaseDuration)
						return 2;
				} else {
					buttonSprites[lastIndex].advance(delta);
					if(buttonSprites[lastIndex].isFinished()) {
						// When sprite 3 finishes outside autoPlay, rollPattern(false) runs before
						// the state ends.
						if(lastIndex == 3 && !autoPlay)
							rollPattern(false);
						return 2;
					}
				}
			} break;

			case 38: {
				// State 38 blinks only for options 0 to 3, while state 40 always blinks. Neither
				// state ever returns 2 from here.
				if(selectedOption == 0 || selectedOption == 1 || selectedOption == 2 || selectedOption == 3)
					tickBlink(delta);
			} break;

			case 40: {
				tickBlink(delta);
			} break;

			default:
				break;

		}

		// 0 tells the caller the current state still needs more ticks.
		return 0;
	}

}
