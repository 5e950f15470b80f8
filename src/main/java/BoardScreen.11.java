/*
 * Positions and paints a board view: cells are projected onto the screen from two step vectors
 * (anchors 0 and 1 of blockSprites[0]), starting at baseY and centred horizontally. The draw
 * helpers only move sprites with setPosition and pick a variant from the game state, status,
 * selection and highlight flags. drawGrid, drawHeader and drawFooter paint directly to a Graphics.
 * updateLinkState and placeMarks work on the cell under cursorPos; placeMarks sets ready and
 * advanceFlag after calling computeRating. A pending value and its flag are set together, but the
 * flag is cleared on its own.
 */
import javax.microedition.lcdui.Graphics;

public final class BoardScreen {
	private GameScreen game;
	private static SpriteSheet sprites;
	private static SpriteSheet font;
	private String title;
	private String author;
	private String message;
	private int maxValue;
	private String pages;
	private String caption;
	private String subtitle;
	private String detail;
	private String footerText;
	private String caption2;
	private String labelDesc4;
	private int advanceCounter;
	private int counterK;
	/**
	 * Together with advanceCounter, decides counterK in setLevel.
	 */
	private int level;
	private String labelA;
	private String countValue;
	private Sprite panelSprite;
	private int baseY;
	private int gridLeft;
	private int gridWidth;
	private int gridHeight;
	private Sprite[] bgSprites;
	private Sprite headerSprite;
	private Sprite footerSprite;
	private Sprite[] pieceIcons;
	private Sprite slotSprite;
	private Sprite activeSlotSprite;
	private int[] lineXs;
	private int[] lineYs;
	private boolean slotsDirty;
	/**
	 * Three queued piece ids; updateLinkState tests chosen[0] against neighbours, and drawGrid
	 * paints all three.
	 */
	private int[] chosen;
	private Sprite[] blockSprites;
	private Sprite[] trackSprites;
	private Sprite[] trackSpritesSingle;
	private static final int[] cellOffsets;
	private Sprite[] trackSpritesIdle;
	private static final int[] cellOffsetsB;
	private Sprite[] trackSpritesLit;
	private Sprite[] trackSpritesAlt;
	private Sprite[] trackSpritesLitSingle;
	private Sprite[] trackSpritesAltSingle;
	private Sprite[] trackSpritesDim;
	private Sprite[] trackSpritesDimSingle;
	private Sprite[] pointSprites;
	private Sprite[] markerSprites;
	private static final int[] blockIds;
	private Sprite[] markerSprites2;
	private Sprite[] markerSprites3;
	private Sprite[] markerSpritesAlt;
	private Sprite[] markerSpritesState6;
	private Sprite[] markerSpritesState7;
	private Sprite[] markerSprites2State6;
	private Sprite[] markerSprites2State7;
	private Sprite[] markerSprites3State6;
	private Sprite[] markerSprites3State7;
	private Sprite[] itemSprites;
	private Sprite[] itemSprites2;
	private Sprite[] itemSprites3;
	private Sprite[] itemSpritesAlt;
	private Sprite[] itemSprites2Alt;
	private Sprite[] itemSprites3Alt;
	private static final int[] speedIds;
	private boolean highlightFirst;
	private boolean highlightSecond;
	private boolean highlightThird;
	private boolean highlightFourth;
	private Sprite[] cursorSprites;
	private Cell[][] cells;
	private int stepCount;
	private boolean flagRuler;
	/**
	 * Read in parallel with heightsA by index in drawOverlay, so heightsA must be at least as long
	 * as pairX.
	 */
	private int[] pairX;
	private int[] heightsA;
	/**
	 * Cursor as {row, col} into cells; index 0 is the row.
	 */
	private int[] cursorPos;
	private int[] cursorPrev;
	public boolean ready;
	/**
	 * Phase of the queue animation in drawGrid; -1 is the resting layout, and values outside -1..4
	 * paint nothing.
	 */
	private int lastIndex = -1;
	private int barWidth;
	private Sprite[] slotFrames;
	private int status;
	private boolean flagR;
	private boolean advanceFlag;
	private int code;
	/**
	 * Result of updateLinkState: whether the piece at the cursor can join a neighbour.
	 */
	private boolean flagO;
	private int pendingValue;
	/**
	 * Raised only by setPendingValue and lowered only by clearPending; clearPending leaves
	 * pendingValue as it is.
	 */
	private boolean pendingFlag;

	/**
	 * Sets flagO true only when the cursor cell is type 5 and some orthogonal neighbour is open,
	 * is neither type 4 nor type 5, and fits: chosen[0] must allow the side facing that neighbour,
	 * and the neighbour's facing must allow the opposite side. Every other case ends at the final
	 * assignment to false.
	 */
	public final void updateLinkState() {
		int row = cursorPos[0];
		int col = cursorPos[1];
		int type = cells[row][col].type;
		if (type == 5) {
			int typeChosen = chosen[0];
			boolean link;
			// an open, unblocked neighbour must fit the chosen piece on the shared side
			if (row >= 0 && col >= 0 && row < 9 && col < 9 && cells[row][col].type != 4) {
				// The col > 0, col < 8, row > 0 and row < 8 tests keep each neighbour index within
				// 0..8 before cells is read.
				if (col > 0 && cells[row][col - 1].type != 4 && cells[row][col - 1].type != 5
						&& cells[row][col - 1].open && allowsLeft(typeChosen) && allowsRight(cells[row][col - 1].facing)) {
					link = true;
				} else if (col < 8 && cells[row][col + 1].type != 4 && cells[row][col + 1].type != 5
						&& cells[row][col + 1].open && allowsRight(typeChosen) && allowsLeft(cells[row][col + 1].facing)) {
					link = true;
				} else if (row > 0 && cells[row - 1][col].type != 4 && cells[row - 1][col].type != 5
						&& cells[row - 1][col].open && allowsUp(typeChosen) && allowsDown(cells[row - 1][col].facing)) {
					link = true;
				} else if (row < 8 && cells[row + 1][col].type != 4 && cells[row + 1][col].type != 5
						&& cells[row + 1][col].open && allowsDown(typeChosen) && allowsUp(cells[row + 1][col].facing)) {
					link = true;
				} else {
					link = false;
				}
			} else {
				link = false;
			}
			if (link) {
				flagO = true;
				return;
			}
		}
		flagO = false;
	}

	/**
	 * Projects grid position (centerX, centerY) to pixels and adds a rectangle offset. Piece 6
	 * reuses blockSprites[0]; any other piece indexes blockSprites directly and must be a valid
	 * index.
	 */
	private void drawPieceAt(int piece, int centerX, int centerY, int rectX, int rectY) {
		// Centres the block sprite horizontally; with a 240-pixel viewport and a 48-pixel sprite,
		// (240 - 48) >> 1 = 96.
		int sx = (Viewport.getWidth() - blockSprites[0].getWidth()) >> 1;
		int sy = baseY;
		Anchor u0 = blockSprites[0].getAnchor(0);
		Anchor u1 = blockSprites[0].getAnchor(1);
		// X grows with centerX and shrinks with centerY, while Y grows with both. If both step
		// vectors were (10, 5), cell (2, 1) would land at (sx + 10, sy + 15).
		int tx = sx + (centerX * u0.ux - centerY * u1.ux);
		int ty = sy + (centerX * u0.uy + centerY * u1.uy);
		tx += rectX; ty += rectY;
		if (piece == 6) {
			blockSprites[0].setPosition(tx, ty);
			return;
		}
		blockSprites[piece].setPosition(tx, ty);
	}

	/**
	 * Uses the same projection as drawPieceAt, but moves any given sprite; a null sprite is
	 * skipped.
	 */
	private void drawLayer(Sprite s, int cellX, int cellY, int offsetX, int offsetY) {
		if (s != null) {
			int sx = (Viewport.getWidth() - blockSprites[0].getWidth()) >> 1;
			int sy = baseY;
			Anchor stepX = blockSprites[0].getAnchor(0);
			Anchor stepY = blockSprites[0].getAnchor(1);
			int tx = sx + (cellX * stepX.ux - cellY * stepY.ux);
			int ty = sy + (cellX * stepX.uy + cellY * stepY.uy);
			tx += offsetX; ty += offsetY;
			if (s != null) s.setPosition(tx, ty);
		}
	}

	/**
	 * Chooses a sprite by val: 12..20 map to the marker sets at index val - 12 (20 gives 8),
	 * 21..27 map to the item sets at val - 21, and any other value indexes pointSprites. The
	 * sprite is placed at slot anchor slot + 2.
	 */
	private void drawCell(int style, int val, int slot, int cellX, int cellY, int offsetX, int offsetY, boolean alt, boolean selectable) {
		int st = game.getState();
		int sx = (Viewport.getWidth() - blockSprites[0].getWidth()) >> 1;
		int sy = baseY;
		Anchor stepX = blockSprites[0].getAnchor(0);
		Anchor stepY = blockSprites[0].getAnchor(1);
		int cx = sx + (cellX * stepX.ux - cellY * stepY.ux);
		int cy = sy + (cellX * stepX.uy + cellY * stepY.uy);
		int tx = cx + offsetX, ty = cy + offsetY;
		// Clamps slot to 0..8, so anchors 2..10 are used; slot -1 becomes anchor 2 and slot 12
		// becomes anchor 10.
		if (slot < 0) slot = 0;
		if (slot > 8) slot = 8;
		Anchor slotAnchor = blockSprites[0].getAnchor(slot + 2);
		if (val >= 12 && val <= 20) {
			int markerIndex = val - 12;
			// For markers, alt is tested before style, so markerSpritesAlt is used for any style,
			// including styles outside 0..3.
			if (alt) {
				markerSpritesAlt[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
				return;
			}
			int selected = getSelectedSlot();
			switch (style) {
				case 0:
				case 1:
					// Selection variants apply only to selectable cells in states 13 and 16.
					// There, the slot equal to getSelectedSlot takes the status 6 or status 7 set,
					// and every other slot takes the plain set.
					if (selectable && (st == 13 || st == 16)) {
						if (status == 6 && slot == selected) {
							markerSpritesState6[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
							return;
						}
						if (status == 7 && slot == selected) {
							markerSpritesState7[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
							return;
						}
						markerSprites[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
						return;
					}
					markerSprites[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
					return;
				case 2:
					if (selectable && (st == 13 || st == 16)) {
						if (status == 6 && slot == selected) {
							markerSprites2State6[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
							return;
						}
						if (status == 7 && slot == selected) {
							markerSprites2State7[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
							return;
						}
						markerSprites2[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
						return;
					}
					markerSprites2[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
					return;
				case 3:
					if (selectable && (st == 13 || st == 16)) {
						if (status == 6 && slot == selected) {
							markerSprites3State6[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
							return;
						}
						if (status == 7 && slot == selected) {
							markerSprites3State7[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
							return;
						}
						markerSprites3[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
						return;
					}
					markerSprites3[markerIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
					break;
				// A marker with a style outside 0..3 and alt false is not positioned.
				default:
					break;
			}
			return;
		}
		// For items, a null entry in the chosen set leaves nothing positioned, and so does a style
		// outside 0..3.
		if (val >= 21 && val <= 27) {
			int itemIndex = val - 21;
			switch (style) {
				case 0:
				case 1:
					if (alt) {
						if (itemSpritesAlt[itemIndex] != null) {
							itemSpritesAlt[itemIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
							return;
						}
						break;
					}
					if (itemSprites[itemIndex] != null) {
						itemSprites[itemIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
						return;
					}
					break;
				case 2:
					if (alt) {
						if (itemSprites2Alt[itemIndex] != null) {
							itemSprites2Alt[itemIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
							return;
						}
						break;
					}
					if (itemSprites2[itemIndex] != null) {
						itemSprites2[itemIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
						return;
					}
					break;
				case 3:
					if (alt) {
						if (itemSprites3Alt[itemIndex] != null) {
							itemSprites3Alt[itemIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
							return;
						}
						break;
					}
					if (itemSprites3[itemIndex] != null) {
						itemSprites3[itemIndex].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
					}
					break;
				default:
					break;
			}
			return;
		}
		// Reached for val below 12 or above 27, so val must be a valid pointSprites index.
		pointSprites[val].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
	}

	/**
	 * Moves cursorSprites[0] to a slot anchor of the projected cell, with the same 0..8 clamp as
	 * drawCell.
	 */
	private void drawMarker(int slot, int cellX, int cellY, int offsetX, int offsetY) {
		int sx = (Viewport.getWidth() - blockSprites[0].getWidth()) >> 1;
		int sy = baseY;
		Anchor stepX = blockSprites[0].getAnchor(0);
		Anchor stepY = blockSprites[0].getAnchor(1);
		int cx = sx + (cellX * stepX.ux - cellY * stepY.ux);
		int cy = sy + (cellX * stepX.uy + cellY * stepY.uy);
		int tx = cx + offsetX, ty = cy + offsetY;
		if (slot < 0) slot = 0;
		if (slot > 8) slot = 8;
		Anchor slotAnchor = blockSprites[0].getAnchor(slot + 2);
		cursorSprites[0].setPosition(tx + slotAnchor.x, ty + slotAnchor.y);
	}

	/**
	 * Positions a track sprite at anchor 6 of the projected cell. Branches on state 9, state 10
	 * and all others; val 15 has its own case in each. Paths that do not return end at the idle
	 * sprite.
	 */
	private void drawOverlay(boolean last, boolean t, int size, int val, int cellX, int cellY, int offsetX, int offsetY) {
		int sx = (Viewport.getWidth() - blockSprites[0].getWidth()) >> 1;
		int sy = baseY;
		Anchor stepX = blockSprites[0].getAnchor(0);
		Anchor stepY = blockSprites[0].getAnchor(1);
		Anchor anchor = blockSprites[0].getAnchor(6);
		int cx = sx + (cellX * stepX.ux - cellY * stepY.ux);
		int cy = sy + (cellX * stepX.uy + cellY * stepY.uy);
		int tx = cx + offsetX, ty = cy + offsetY;
		int st = game.getState();
		// In state 9, cell (0,0) always gets the lit single sprite or the idle sprite, depending
		// on flagRuler. When t and last are both true, a lit variant is used only if flagRuler is
		// set and the cell appears in pairX/heightsA. When only last is true, the alt variant is
		// used. size > 1 picks the multi sprite over the single one.
		if (st == 9) {
			if (val == 15) {
				if (flagRuler) {
					trackSpritesLit[val].setPosition(tx + anchor.x, ty + anchor.y);
					return;
				}
				trackSprites[val].setPosition(tx + anchor.x, ty + anchor.y);
				return;
			}
			if (cellX == 0 && cellY == 0) {
				if (flagRuler) {
					trackSpritesLitSingle[val].setPosition(tx + anchor.x, ty + anchor.y);
					return;
				}
				trackSpritesIdle[val].setPosition(tx + anchor.x, ty + anchor.y);
				return;
			}
			if (t && last) {
				if (flagRuler) {
					boolean paired = false;
					for (int k = 0; k < pairX.length; k++) {
						if (cellX == pairX[k] && cellY == heightsA[k]) {
							paired = true;
							break;
						}
					}
					if (paired) {
						if (size > 1) {
							trackSpritesLit[val].setPosition(tx + anchor.x, ty + anchor.y);
							return;
						}
						trackSpritesLitSingle[val].setPosition(tx + anchor.x, ty + anchor.y);
						return;
					}
					if (size > 1) {
						trackSprites[val].setPosition(tx + anchor.x, ty + anchor.y);
						return;
					}
					trackSpritesSingle[val].setPosition(tx + anchor.x, ty + anchor.y);
					return;
				}
				if (size > 1) {
					trackSprites[val].setPosition(tx + anchor.x, ty + anchor.y);
					return;
				}
				trackSpritesSingle[val].setPosition(tx + anchor.x, ty + anchor.y);
				return;
			}
			if (!t && last) {
				if (size > 1) {
					trackSpritesAlt[val].setPosition(tx + anchor.x, ty + anchor.y);
					return;
				}
				trackSpritesAltSingle[val].setPosition(tx + anchor.x, ty + anchor.y);
				return;
			}
			// Here last is false, so t true with last false returns without moving any sprite;
			// only t false with last false falls through to the idle sprite.
			if (t || last) {
				return;
			}
		} else if (st == 10) {
			if (val == 15) {
				trackSprites[val].setPosition(tx + anchor.x, ty + anchor.y);
				return;
			}
			// In state 10, t without last draws dim, and t with last draws normal.
			if (t && !last) {
				if (size > 1) {
					trackSpritesDim[val].setPosition(tx + anchor.x, ty + anchor.y);
					return;
				}
				trackSpritesDimSingle[val].setPosition(tx + anchor.x, ty + anchor.y);
				return;
			}
			if (t && last) {
				if (size > 1) {
					trackSprites[val].setPosition(tx + anchor.x, ty + anchor.y);
					return;
				}
				trackSpritesSingle[val].setPosition(tx + anchor.x, ty + anchor.y);
				return;
			}
			// Here t is false, so last without t leaves nothing positioned in state 10.
			if (t || last) {
				return;
			}
		} else {
			if (val == 15) {
				trackSprites[val].setPosition(tx + anchor.x, ty + anchor.y);
				return;
			}
			// In any other state, only last matters: normal or single by size, otherwise idle.
			if (last) {
				if (size > 1) {
					trackSprites[val].setPosition(tx + anchor.x, ty + anchor.y);
					return;
				}
				trackSpritesSingle[val].setPosition(tx + anchor.x, ty + anchor.y);
				return;
			}
		}
		trackSpritesIdle[val].setPosition(tx + anchor.x, ty + anchor.y);
	}

	/**
	 * Outside state 9, trackSprites is always used. In state 9, the lit set is used when any
	 * passed flag is true together with its matching highlight field.
	 */
	private void drawHighlight(boolean first, boolean second, boolean third, boolean fourth, int val, int cellX, int cellY, int offsetX, int offsetY) {
		int sx = (Viewport.getWidth() - blockSprites[0].getWidth()) >> 1;
		int sy = baseY;
		Anchor stepX = blockSprites[0].getAnchor(0);
		Anchor stepY = blockSprites[0].getAnchor(1);
		Anchor anchor = blockSprites[0].getAnchor(6);
		int cx = sx + (cellX * stepX.ux - cellY * stepY.ux);
		int cy = sy + (cellX * stepX.uy + cellY * stepY.uy);
		int tx = cx + offsetX, ty = cy + offsetY;
		if (game.getState() == 9) {
			boolean lit = false;
			if (first && highlightFirst) lit = true;
			else if (second && highlightSecond) lit = true;
			else if (third && highlightThird) lit = true;
			else if (fourth && highlightFourth) lit = true;

			if (lit) {
				trackSpritesLit[val].setPosition(tx + anchor.x, ty + anchor.y);
				return;
			}
			trackSprites[val].setPosition(tx + anchor.x, ty + anchor.y);
			return;
		}
		trackSprites[val].setPosition(tx + anchor.x, ty + anchor.y);
	}

	private void drawGrid(Graphics g) {
		int st = game.getState();
		// States 24 through 31 form one range in which, like when flagR is off, the first queue
		// slot and its icon are hidden.
		boolean showFirst = flagR && st != 24 && st != 25 && st != 26 && st != 27
				&& st != 28 && st != 29 && st != 30 && st != 31;
		// lastIndex selects the phase of the queue animation; -1 is the idle layout
		for (int slot = 0; slot < 3; slot++) {
			if (lastIndex == -1) {
				int dx = lineXs[slot];
				int dy = lineYs[slot];
				if (slot == 0 && activeSlotSprite != null) {
					if (showFirst) {
						activeSlotSprite.paint(g, dx, dy);
					}
				} else if (slotSprite != null) {
					slotSprite.paint(g, dx, dy);
				}
				// Slot 0 uses icon chosen[0], while slots 1 and 2 use a second icon set found 15
				// entries later in pieceIcons.
				if (pieceIcons[chosen[slot]] != null) {
					if (slot == 0) {
						if (showFirst) {
							pieceIcons[chosen[slot]].paint(g, dx, dy);
						}
					} else {
						pieceIcons[chosen[slot] + 15].paint(g, dx, dy);
					}
				}
			} else if (lastIndex == 0) {
				int dx = lineXs[slot];
				int dy = lineYs[slot];
				if (slot == 0 && slotFrames[0] != null) {
					slotFrames[0].paint(g, dx, dy);
				} else if (slotSprite != null) {
					slotSprite.paint(g, dx, dy);
				}
				if (pieceIcons[chosen[slot]] != null && slot > 0) {
					pieceIcons[chosen[slot] + 15].paint(g, dx, dy);
				}
			} else if (lastIndex == 1) {
				int dx = lineXs[slot];
				int dy = lineYs[slot];
				if (slot > 0) {
					if (slotSprite != null) {
						slotSprite.paint(g, dx, dy);
					}
					if (pieceIcons[chosen[slot]] != null) {
						pieceIcons[chosen[slot] + 15].paint(g, dx, dy);
					}
				}
			} else if (lastIndex == 2) {
				if (slot != 0) {
					int dx = lineXs[slot];
					int dy = lineYs[slot] - barWidth;
					if (slotSprite != null) {
						slotSprite.paint(g, dx, dy);
					}
					if (pieceIcons[chosen[slot]] != null) {
						pieceIcons[chosen[slot] + 15].paint(g, dx, dy);
					}
				}
			} else if (lastIndex == 3) {
				if (slot != 0) {
					int dx = lineXs[slot - 1];
					int dy = lineYs[slot - 1];
					if (slot == 1 && slotFrames[3] != null) {
						slotFrames[3].paint(g, dx, dy);
					} else if (slotSprite != null) {
						slotSprite.paint(g, dx, dy);
					}
					if (pieceIcons[chosen[slot]] != null) {
						pieceIcons[chosen[slot] + 15].paint(g, dx, dy);
					}
				}
			} else if (lastIndex == 4) {
				int dx = lineXs[slot];
				int dy = lineYs[slot];
				if (slot == 0 && activeSlotSprite != null) {
					activeSlotSprite.paint(g, dx, dy);
				} else if (slot == 2 && slotFrames[4] != null) {
					slotFrames[4].paint(g, dx, dy);
				} else if (slotSprite != null) {
					slotSprite.paint(g, dx, dy);
				}
				if (pieceIcons[chosen[slot]] != null) {
					if (slot == 0) {
						pieceIcons[chosen[slot]].paint(g, dx, dy);
					} else if (slot < 2) {
						pieceIcons[chosen[slot] + 15].paint(g, dx, dy);
					}
				}
			}
		}
	}

	/**
	 * Paints the header at x equal to the viewport width, then draws labelA at the header's anchor
	 * 0. The text is vertically centred on the anchor height uy using the sprites sheet's height.
	 * For example, anchor y 4, uy 20 and text height 10 give 4 + 10 - 5 = 9.
	 */
	private void drawHeader(Graphics g) {
		int gw = Viewport.getWidth();
		headerSprite.paint(g, gw, 0);
		Anchor anchor = headerSprite.getAnchor(0);
		int sx = gw + anchor.x, sy = anchor.y + (anchor.uy >> 1) - (sprites.getHeight() >> 1);
		sprites.drawText(g, labelA, sx, sy, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Uses the same layout as drawHeader, but with footerSprite and countValue.
	 */
	private void drawFooter(Graphics g) {
		int gw = Viewport.getWidth();
		footerSprite.paint(g, gw, 0);
		Anchor anchor = footerSprite.getAnchor(0);
		int sx = gw + anchor.x, sy = anchor.y + (anchor.uy >> 1) - (sprites.getHeight() >> 1);
		sprites.drawText(g, countValue, sx, sy, Graphics.TOP | Graphics.LEFT);
	}

	public final boolean isPendingFlag() {
		return pendingFlag;
	}

	public final void clearPending() {
		pendingFlag = false;
	}

	public final int getPendingValue() {
		return pendingValue;
	}

	public final void setPendingValue(int value) {
		pendingValue = value;
		pendingFlag = true;
	}

	/**
	 * Stores lvl, then sets counterK to speeds[advanceCounter] times 2, 3 or 6 for levels 1, 2 or
	 * 3. With a speed of 5 this gives 10, 15 or 30. Any other level leaves counterK unchanged.
	 */
	public final void setLevel(int lvl) {
		level = lvl;
		switch (lvl) {
			case 1:
				counterK = GameData.speeds[advanceCounter] << 1;
				return;
			case 2:
				counterK = GameData.speeds[advanceCounter] * 3;
				return;
			case 3:
				counterK = GameData.speeds[advanceCounter] * 6;
				break;
			default:
				break;
		}
	}

	public final int getCellType() {
		return cells[cursorPos[0]][cursorPos[1]].type;
	}

	/**
	 * Visits slots 0, 2, 4, 6 and 8 of the cursor cell. Only slots whose code is 0 get a mark: 12
	 * for markType 1, 13 for markType 2, and 14 for any other value. Each newly marked slot clears
	 * slot state and records a count and level.
	 */
	public final void placeMarks(int markType) {
		for (int slot = 0; slot <= 8; slot += 2) {
			// code is reset for each slot, so slots that already hold a mark skip the count
			// update; afterwards code keeps the result of slot 8.
			code = 0;
			switch (cells[cursorPos[0]][cursorPos[1]].slotCodes[slot]) {
				case 0:
					if (markType == 1) {
						cells[cursorPos[0]][cursorPos[1]].slotCodes[slot] = 12;
						code = 12;
						break;
					}
					if (markType == 2) {
						cells[cursorPos[0]][cursorPos[1]].slotCodes[slot] = 13;
						code = 13;
						break;
					}
					cells[cursorPos[0]][cursorPos[1]].slotCodes[slot] = 14;
					code = 14;
					break;
				default:
					break;
			}
			if (code >= 12 && code <= 14) {
				clearSlotState();
				int count;
				if (markType == 1) {
					// The count is speeds[0] scaled like setLevel: ×2, ×3, or ×6 for any other
					// markType. The level stored in slotLevels is the raw markType.
					count = GameData.speeds[0] << 1;
				} else if (markType == 2) {
					count = GameData.speeds[0] * 3;
				} else {
					count = GameData.speeds[0] * 6;
				}
				cells[cursorPos[0]][cursorPos[1]].slotCounts[slot] = count;
				cells[cursorPos[0]][cursorPos[1]].slotLevels[slot] = markType;
			}
		}
		// ready only once all four corner slots are filled
		ready = true;
		// Slot 4 is not tested, so ready can be true while the centre slot is empty.
		if (cells[cursorPos[0]][cursorPos[1]].slotCodes[0] == 0
				|| cells[cursorPos[0]][cursorPos[1]].slotCodes[2] == 0
				|| cells[cursorPos[0]][cursorPos[1]].slotCodes[6] == 0
				|| cells[cursorPos[0]][cursorPos[1]].slotCodes[8] == 0) {
			ready = false;
		}
		// Rating is recomputed after ready is settled, and advanceFlag is raised after every call,
		// even if no slot changed.
		computeRating();
		advanceFlag = true;
	}

	/**
	 * Clears only four text fields; title, message, caption and the others keep their values.
	 */
	public final void clearTexts() {
		detail = null;
		footerText = null;
		caption2 = null;
		labelDesc4 = null;
	}
}
