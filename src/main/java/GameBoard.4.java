public class GameBoard {
	GameScreen2 game;
	private static TextLabel iconSheet;

	private String statusText;

	private String bestText;
	private String headerText;
	private String footerText2;
	private String captionB;

	private String playerName;
	private String hintPrefix;

	private boolean gameOver;

	private final int baseSpeed;
	private final int cellHeight;

	private int chainLength;

	private static final int[] defaultCells = new int[] {
	    -1,-1,-1, -1,-1,-1, -1,-1,-1, -1,-1, -1,-1,-1, 65639
	};

	private int[] gridY;

	private boolean needsRedraw;
	private int[] cursorFrame;

	private final int boardWidth2;
	private final int boardHeight2;
	private final int cellWidth;

	private int[] hintRows;
	private int[] cellRow;
	private AnimationState[][] cells;
	private boolean[][] cellMarked;

	private int[] cursorPos;
	private int[] cursorDelta;

	private AnimationState[][] bonusCells;
	private AnimationState[][] gridB; 
	private AnimationState[][] gridC;
	private AnimationState[][] bottomCells;

	private int phase;
	public boolean debugMode;
	
	/**
	 * Out-of-range coordinates are ignored. Valid ones are reset to kind 4 with every id at -1,
	 * zero count, nothing selected, and the animation released and dropped.
	 */
	private void clearCell2(int i, int j) {	
		if ((i >= 0) && (i < 9) && (j >= 0) && (j < 9)) {
			this.cells[i][j].kind = 4;

			for (int k = 0; k < this.cells[i][j].ids.length; k++) {
				this.cells[i][j].ids[k] = -1;
			}

			this.cells[i][j].count = 0;
			this.cells[i][j].selected = -1;

			if (this.cells[i][j].animation != null) {
				this.cells[i][j].animation.release();
				this.cells[i][j].animation = null;
			}
		}
	}

	/**
	 * No bounds check here: cursorPos must lie inside cells and cellMarked.
	 */
	public boolean isCurrentRevealed() {
		return this.cellMarked[this.cursorPos[0]][this.cursorPos[1]];
	}

	/**
	 * No bounds check here: cursorPos must lie inside cells.
	 */
	public boolean isCurrentEmpty() {
		//빈칸
		return this.cells[this.cursorPos[0]][this.cursorPos[1]].kind == 0;
	}

	/**
	 * True if any of the nine slots at the cursor holds an id from 12 to 20.
	 */
	public boolean hasRareTile() {
		//레어
		for (int k = 0; k < 9; k++) {
			int id = this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[k];

			if ((id == 12) || (id == 13) || (id == 14) 
					|| (id == 15)	|| (id == 16) || (id == 17) 
					|| (id == 18) || (id == 19) || (id == 20)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Always false in mode A and when no mode matches; mode B looks for ids 12 to 14, mode C for
	 * 15 to 17.
	 */
	private boolean hasPairedTile() {
		if (this.isModeA()) {
			return false;
		}

		for (int k = 0; k < 9; k++) {
			int id = this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[k];
			if (this.isModeB()) {
				if ((id == 12) || (id == 13) || (id == 14)) {
					return true;
				}
			} 
			else if (this.isModeC()) {
				if ((id == 15) || (id == 16) || (id == 17)) {
					return true;
				}
			}
		}

		return false;
	}

	public void resetCurrentCell() {
		this.markNeighbors(this.cursorPos[0], this.cursorPos[1]);
		this.updateCellStates();
		this.shuffleSlots();
	}

	/**
	 * Builds four tables: bonusCells and gridB at 15 by 3, gridC and bottomCells at 3 by 9.
	 * cellRow is scratch space and must already hold at least four entries. Only corner slots 0,
	 * 2, 6 and 8 receive ids; every other slot stays -1.
	 */
	private void initCellTables() {
		int grid = 0;
		int cnt = 0;
		int k = 0;
		int col = 0;
		int row = 0;
		int third = 0;

		this.bonusCells = new AnimationState[15][3];
		this.gridB = new AnimationState[15][3];
		this.gridC = new AnimationState[3][9];
		this.bottomCells = new AnimationState[3][9];
		for (grid = 0; grid < 15; grid++) {
			for (col = 0; col < 3; col++) {
				this.bonusCells[grid][col] = new AnimationState(this);
				this.bonusCells[grid][col].kind = 0;
				this.bonusCells[grid][col].timer = 3;
				if (col == 2) {
					// Column 2 of rows 3 to 11 gets targetId 13, except row 7, which keeps 14 like
					// every other cell.
					if ((grid > 2) && (grid < 12)) {
						if (grid == 7) {
							this.bonusCells[grid][col].targetId = 14;
						} else {
							this.bonusCells[grid][col].targetId = 13;
						}
					} else {
						this.bonusCells[grid][col].targetId = 14;
					}
				} else {
					this.bonusCells[grid][col].targetId = 14;
				}

				this.bonusCells[grid][col].active = true;

				for (k = 0; k < 9; k++) {
					this.bonusCells[grid][col].ids[k] = -1;
				}

				// The cell at row 7 of this column gets all four corners from 21 plus randomInt(0,
				// 1) instead of the mixed layout.
				if ((col == 2) && (grid == 7)) {
					this.bonusCells[grid][col].ids[0] = (21 + MathUtil2.randomInt(0, 1));
					this.bonusCells[grid][col].ids[2] = (21 + MathUtil2.randomInt(0, 1));
					this.bonusCells[grid][col].ids[6] = (21 + MathUtil2.randomInt(0, 1));
					this.bonusCells[grid][col].ids[8] = (21 + MathUtil2.randomInt(0, 1));
				} else {
					// Ordinary cells: two distinct corners get 21 plus randomInt(0, 1) and the
					// other two get 4 plus randomInt(0, 7), so the fill loop leaves no corner at
					// 0. The retry loops end only because randomInt(0, 3) can return an index not
					// yet taken.
					this.cellRow[0] = 0;
					this.cellRow[1] = 0;
					this.cellRow[2] = 0;
					this.cellRow[3] = 0;

					row = MathUtil2.randomInt(0, 3);
					this.cellRow[row] = (21 + MathUtil2.randomInt(0, 1));

					for (cnt = MathUtil2.randomInt(0, 3); cnt == row; cnt = MathUtil2.randomInt(0, 3))
						;
					this.cellRow[cnt] = (21 + MathUtil2.randomInt(0, 1));

					for (third = MathUtil2.randomInt(0, 3); (third == row) 
							|| (third == cnt); third = MathUtil2.randomInt(0, 3))
						;
					this.cellRow[third] = (4 + MathUtil2.randomInt(0, 7));
					for (k = 0; k < this.cellRow.length; k++) {
						if (this.cellRow[k] == 0) {
							this.cellRow[k] = (4 + MathUtil2.randomInt(0, 7));
						}
					}

					this.bonusCells[grid][col].ids[0] = this.cellRow[0];
					this.bonusCells[grid][col].ids[2] = this.cellRow[1];
					this.bonusCells[grid][col].ids[6] = this.cellRow[2];
					this.bonusCells[grid][col].ids[8] = this.cellRow[3];
				}

				this.gridB[grid][col] = new AnimationState(this);
				this.gridB[grid][col].kind = 0;
				this.gridB[grid][col].timer = 3;

				// Same layout as bonusCells, but on column 0 and with targetId 11.
				if (col == 0) {
					if ((grid > 2) && (grid < 12)) {
						if (grid == 7) {
							this.gridB[grid][col].targetId = 14;
						} else {
							this.gridB[grid][col].targetId = 11;
						}
					} else {
						this.gridB[grid][col].targetId = 14;
					}
				} else {
					this.gridB[grid][col].targetId = 14;
				}

				this.gridB[grid][col].active = true;

				for (k = 0; k < 9; k++) {
					this.gridB[grid][col].ids[k] = -1;
				}

				if ((col == 0) && (grid == 7)) {
					this.gridB[grid][col].ids[0] = (21 + MathUtil2.randomInt(0, 1));
					this.gridB[grid][col].ids[2] = (21 + MathUtil2.randomInt(0, 1));
					this.gridB[grid][col].ids[6] = (21 + MathUtil2.randomInt(0, 1));
					this.gridB[grid][col].ids[8] = (21 + MathUtil2.randomInt(0, 1));
				} else {
					this.cellRow[0] = 0;
					this.cellRow[1] = 0;
					this.cellRow[2] = 0;
					this.cellRow[3] = 0;

					row = MathUtil2.randomInt(0, 3);
					this.cellRow[row] = (21 + MathUtil2.randomInt(0, 1));

					for (cnt = MathUtil2.randomInt(0, 3); cnt == row; cnt = MathUtil2.randomInt(0, 3))
						;
					this.cellRow[cnt] = (21 + MathUtil2.randomInt(0, 1));

					for (third = MathUtil2.randomInt(0, 3); (third == row) 
							|| (third == cnt); third = MathUtil2.randomInt(0, 3))
						;
					this.cellRow[third] = (4 + MathUtil2.randomInt(0, 7));
					for (k = 0; k < this.cellRow.length; k++) {
						if (this.cellRow[k] == 0) {
							this.cellRow[k] = (4 + MathUtil2.randomInt(0, 7));
						}
					}
					this.gridB[grid][col].ids[0] = this.cellRow[0];
					this.gridB[grid][col].ids[2] = this.cellRow[1];
					this.gridB[grid][col].ids[6] = this.cellRow[2];
					this.gridB[grid][col].ids[8] = this.cellRow[3];
				}
			}
		}
		for (grid = 0; grid < 3; grid++) {
			for (col = 0; col < 9; col++) {
				this.gridC[grid][col] = new AnimationState(this);
				this.gridC[grid][col].kind = 0;
				this.gridC[grid][col].timer = 3;

				// Row 2 gets targetId 12 except column 4, whose cell gets the fixed corners below.
				if (grid == 2) {
					if (col == 4) {
						this.gridC[grid][col].targetId = 14;
					} else {
						this.gridC[grid][col].targetId = 12;
					}
				} else {
					this.gridC[grid][col].targetId = 14;
				}

				this.gridC[grid][col].active = true;

				for (k = 0; k < 9; k++) {
					this.gridC[grid][col].ids[k] = -1;
				}

				if ((grid == 2) && (col == 4)) {
					this.gridC[grid][col].ids[0] = (21 + MathUtil2.randomInt(0, 1));
					this.gridC[grid][col].ids[2] = (21 + MathUtil2.randomInt(0, 1));
					this.gridC[grid][col].ids[6] = (21 + MathUtil2.randomInt(0, 1));
					this.gridC[grid][col].ids[8] = (21 + MathUtil2.randomInt(0, 1));
				} else {
					this.cellRow[0] = 0;
					this.cellRow[1] = 0;
					this.cellRow[2] = 0;
					this.cellRow[3] = 0;

					row = MathUtil2.randomInt(0, 3);
					this.cellRow[row] = (21 + MathUtil2.randomInt(0, 1));

					for (cnt = MathUtil2.randomInt(0, 3); cnt == row; cnt = MathUtil2.randomInt(0, 3))
						;
					this.cellRow[cnt] = (21 + MathUtil2.randomInt(0, 1));

					for (third = MathUtil2.randomInt(0, 3); (third == row) 
							|| (third == cnt); third = MathUtil2.randomInt(0, 3))
						;
					this.cellRow[third] = (4 + MathUtil2.randomInt(0, 7));
					for (k = 0; k < this.cellRow.length; k++) {
						if (this.cellRow[k] == 0) {
							this.cellRow[k] = (4 + MathUtil2.randomInt(0, 7));
						}
					}

					this.gridC[grid][col].ids[0] = this.cellRow[0];
					this.gridC[grid][col].ids[2] = this.cellRow[1];
					this.gridC[grid][col].ids[6] = this.cellRow[2];
					this.gridC[grid][col].ids[8] = this.cellRow[3];
				}

				this.bottomCells[grid][col] = new AnimationState(this);
				this.bottomCells[grid][col].kind = 0;
				this.bottomCells[grid][col].timer = 3;

				// Row 0 gets targetId 10 except column 4, whose cell gets the fixed corners below.
				if (grid == 0) {
					if (col == 4) {
						this.bottomCells[grid][col].targetId = 14;
					} else {
						this.bottomCells[grid][col].targetId = 10;
					}
				} else {
					this.bottomCells[grid][col].targetId = 14;
				}

				this.bottomCells[grid][col].active = true;

				for (k = 0; k < 9; k++) {
					this.bottomCells[grid][col].ids[k] = -1;
				}

				if ((grid == 0) && (col == 4)) {
					this.bottomCells[grid][col].ids[0] = (21 + MathUtil2.randomInt(0, 1));
					this.bottomCells[grid][col].ids[2] = (21 + MathUtil2.randomInt(0, 1));
					this.bottomCells[grid][col].ids[6] = (21 + MathUtil2.randomInt(0, 1));
					this.bottomCells[grid][col].ids[8] = (21 + MathUtil2.randomInt(0, 1));
				} else {
					this.cellRow[0] = 0;
					this.cellRow[1] = 0;
					this.cellRow[2] = 0;
					this.cellRow[3] = 0;

					row = MathUtil2.randomInt(0, 3);
					this.cellRow[row] = (21 + MathUtil2.randomInt(0, 1));

					for (cnt = MathUtil2.randomInt(0, 3); cnt == row; cnt = MathUtil2.randomInt(0, 3))
						;
					this.cellRow[cnt] = (21 + MathUtil2.randomInt(0, 1));

					for (third = MathUtil2.randomInt(0, 3); (third == row) 
							|| (third == cnt); third = MathUtil2.randomInt(0, 3))
						;
					this.cellRow[third] = (4 + MathUtil2.randomInt(0, 7));
					for (k = 0; k < this.cellRow.length; k++) {
						if (this.cellRow[k] == 0) {
							this.cellRow[k] = (4 + MathUtil2.randomInt(0, 7));
						}
					}

					this.bottomCells[grid][col].ids[0] = this.cellRow[0];
					this.bottomCells[grid][col].ids[2] = this.cellRow[1];
					this.bottomCells[grid][col].ids[6] = this.cellRow[2];
					this.bottomCells[grid][col].ids[8] = this.cellRow[3];
				}
			}
		}
	}

	/**
	 * Clears the cursor cell and refills it for the frame in cursorFrame[0], marking the board for
	 * redraw.
	 */
	private void fillCurrentCell() {
		/* 1) 셀 메인정보 갱신 */
		this.needsRedraw = true;
		this.cells[this.cursorPos[0]][this.cursorPos[1]].kind = 0;
		this.cells[this.cursorPos[0]][this.cursorPos[1]].targetId = this.cursorFrame[0];
		this.cells[this.cursorPos[0]][this.cursorPos[1]].phase = 0;
		this.cells[this.cursorPos[0]][this.cursorPos[1]].timer = 0;
		this.cells[this.cursorPos[0]][this.cursorPos[1]].count = 0;
		this.cells[this.cursorPos[0]][this.cursorPos[1]].selected = -1;
		if (this.cells[this.cursorPos[0]][this.cursorPos[1]].animation != null) {
			this.cells[this.cursorPos[0]][this.cursorPos[1]].animation.release();
			this.cells[this.cursorPos[0]][this.cursorPos[1]].animation = null;
		}

		// These three run after kind and targetId are reset but before the ids are cleared, so
		// they still see the cell's old slot contents.
		this.recomputeFlows();
		this.countOpenSides();
		this.updateCellStates();

		for (int i = 0; i < 9; i++) {
			this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[i] = -1;
		}

		this.cellRow[0] = 0; this.cellRow[1] = 0; this.cellRow[2] = 0; this.cellRow[3] = 0;

		// 타일 종류에 따라 채울 모서리 칸 수가 정해진다
		int emptyCorners = 0;
		// targetId 0 to 3 leaves all four corners empty, 4 to 9 fills one, 10 to 14 fills two; any
		// other id falls to default and fills none.
		switch (this.cells[this.cursorPos[0]][this.cursorPos[1]].targetId) {
		case 0: case 1: case 2: case 3:
			emptyCorners = 4; break;
		case 4: case 5: case 6: case 7: case 8: case 9:
			emptyCorners = 3; break;
		case 10: case 11: case 12: case 13: case 14:
			emptyCorners = 2; break;
		default: break;
		}

		switch (emptyCorners) {
		case 4: {
			/* nothing */
			break;
		}
		case 3: {
			int ni = MathUtil2.randomInt(0, 3);
			// The range here is randomInt(0, 2), wider than the randomInt(0, 1) used in
			// initCellTables.
			this.cellRow[ni] = 21 + MathUtil2.randomInt(0, 2);
			break;
		}
		case 2: {
			int bn = MathUtil2.randomInt(0, 3);
			this.cellRow[bn] = 21 + MathUtil2.randomInt(0, 2);
			int hn;
			// Retries until the second corner differs from the first, so exactly two distinct
			// corners are filled.
			for (hn = MathUtil2.randomInt(0, 3); bn == hn; hn = MathUtil2.randomInt(0, 3)) {
				/* same as before → retry */
			}
			this.cellRow[hn] = 21 + MathUtil2.randomInt(0, 2);
			break;
		}
		default: break;
		}

		// Corners not picked above keep the 0 from the cellRow reset rather than -1, so
		// updateSelection treats them as free corners in the phases where 0 is accepted.
		this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] = this.cellRow[0];
		this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] = this.cellRow[1];
		this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] = this.cellRow[2];
		this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] = this.cellRow[3];


		// cellRow is reused for edge tiles: left and right get 26 plus randomInt(0, 1), top and
		// bottom 24 plus randomInt(0, 1). Each is placed only when randomInt(1, 3) is not 1 and
		// the frame in cursorFrame[0] does not open on that side. Slot 1 follows opensLeft, 7
		// opensRight, 3 opensTop, 5 opensBottom.
		this.cellRow[0] = 26 + MathUtil2.randomInt(0, 1);
		this.cellRow[3] = 26 + MathUtil2.randomInt(0, 1);
		this.cellRow[1] = 24 + MathUtil2.randomInt(0, 1);
		this.cellRow[2] = 24 + MathUtil2.randomInt(0, 1);
		if (MathUtil2.randomInt(1, 3) != 1) {
			if (!this.opensLeft(this.cursorFrame[0])) {
				this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[1] = this.cellRow[0];
			}
		}
		if (MathUtil2.randomInt(1, 3) != 1) {
			if (!this.opensRight(this.cursorFrame[0])) {
				this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[7] = this.cellRow[3];
			}
		}
		if (MathUtil2.randomInt(1, 3) != 1) {
			if (!this.opensTop(this.cursorFrame[0])) {
				this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[3] = this.cellRow[1];
			}
		}
		if (MathUtil2.randomInt(1, 3) != 1) {
			if (!this.opensBottom(this.cursorFrame[0])) {
				this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[5] = this.cellRow[2];
			}
		}
	}

	/**
	 * Scans corners in the order 0, 2, 6, 8 and sets cursorDelta to that corner's offset: (0,0),
	 * (1,0), (0,1), (1,1). The first match wins; when no corner matches, cursorDelta keeps its
	 * previous value. Phase 5 accepts only 0, phase 6 accepts 0 or the current mode's range, phase
	 * 7 only ids 12 to 20, and every other phase 0 or 12 to 20.
	 */
	public void updateSelection() {
		if (this.phase == 5) {
			if (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0) {
				this.cursorDelta[0] = 0;
				this.cursorDelta[1] = 0;
			} else if (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0) {
				this.cursorDelta[0] = 1;
				this.cursorDelta[1] = 0;
			} else if (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0) {
				this.cursorDelta[0] = 0;
				this.cursorDelta[1] = 1;
			} else if (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) {
				this.cursorDelta[0] = 1;
				this.cursorDelta[1] = 1;
			}
		} else if (this.phase == 6) {
			// In phase 6 with neither mode B nor mode C, cursorDelta is left unchanged.
			if (this.isModeB()) {
				if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0)
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] >= 12) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] <= 14))) {
					this.cursorDelta[0] = 0;
					this.cursorDelta[1] = 0;
				} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0)
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] >= 12) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] <= 14))) {
					this.cursorDelta[0] = 1;
					this.cursorDelta[1] = 0;
				} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0)
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] >= 12) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] <= 14))) {
					this.cursorDelta[0] = 0;
					this.cursorDelta[1] = 1;
				} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) 
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] >= 12) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] <= 14))) {
					this.cursorDelta[0] = 1;
					this.cursorDelta[1] = 1;
				}
			} else if (this.isModeC()) {
				if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0)
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] >= 15) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] <= 17))) {
					this.cursorDelta[0] = 0;
					this.cursorDelta[1] = 0;
				} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0)
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] >= 15) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] <= 17))) {
					this.cursorDelta[0] = 1;
					this.cursorDelta[1] = 0;
				} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0)
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] >= 15) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] <= 17))) {
					this.cursorDelta[0] = 0;
					this.cursorDelta[1] = 1;
				} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) 
						|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] >= 15) 
								&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] <= 17))) {
					this.cursorDelta[0] = 1;
					this.cursorDelta[1] = 1;
				}
			}
		} else if (this.phase == 7) {
			if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] >= 12) 
					&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] <= 20)) {
				this.cursorDelta[0] = 0;
				this.cursorDelta[1] = 0;
			} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] >= 12) 
					&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] <= 20)) {
				this.cursorDelta[0] = 1;
				this.cursorDelta[1] = 0;
			} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] >= 12) 
					&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] <= 20)) {
				this.cursorDelta[0] = 0;
				this.cursorDelta[1] = 1;
			} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] >= 12) 
					&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] <= 20)) {
				this.cursorDelta[0] = 1;
				this.cursorDelta[1] = 1;
			}
		} else {
			if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0)
					|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] >= 12) 
							&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] <= 20))) {
				this.cursorDelta[0] = 0;
				this.cursorDelta[1] = 0;
			} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0)
					|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] >= 12) 
							&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] <= 20))) {
				this.cursorDelta[0] = 1;
				this.cursorDelta[1] = 0;
			} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0)
					|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] >= 12) 
							&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] <= 20))) {
				this.cursorDelta[0] = 0;
				this.cursorDelta[1] = 1;
			} else if ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) 
					|| ((this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] >= 12) 
							&& (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] <= 20))) {
				this.cursorDelta[0] = 1;
				this.cursorDelta[1] = 1;
			}
		}
	}

	/**
	 * Averages weight times 1000 over the rare slots (ids 12 to 20) with integer division and maps
	 * the result to timer 0 to 3; phase is overwritten with the sum of their values. For weights 1
	 * and 2 the average is (1000 + 2000) / 2 = 1500, giving timer 2.
	 */
	private void computeCellRating() {
		int rareTotal = 0;
		int rareCount = 0;
		int rareSum = 0;
		int baseline = 0;

		for (int i = 0; i < this.cells[this.cursorPos[0]][this.cursorPos[1]].ids.length; i++) {
			switch (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[i]) {
			case 12: case 13: case 14:
			case 15: case 16: case 17:
			case 18: case 19: case 20:
				rareCount++;
				rareSum += this.cells[this.cursorPos[0]][this.cursorPos[1]].weights[i] * 1_000;
				baseline += this.cells[this.cursorPos[0]][this.cursorPos[1]].values[i];
				break;
			default:
				break;
			}
		}

		this.cells[this.cursorPos[0]][this.cursorPos[1]].phase = baseline;

		// With no rare slot the average is 0, which avoids dividing by zero and gives timer 0.
		rareTotal = (rareCount > 0) ? (rareSum / rareCount) : 0;

		if (rareTotal < 1000) {
			this.cells[this.cursorPos[0]][this.cursorPos[1]].timer = 0;
		} else if ((rareTotal >= 1000) && (rareTotal < 1500)) {
			this.cells[this.cursorPos[0]][this.cursorPos[1]].timer = 1;
		} else if ((rareTotal >= 1500) && (rareTotal < 2500)) {
			this.cells[this.cursorPos[0]][this.cursorPos[1]].timer = 2;
		} else if (rareTotal >= 2500) {
			this.cells[this.cursorPos[0]][this.cursorPos[1]].timer = 3;
		}
	}

}
