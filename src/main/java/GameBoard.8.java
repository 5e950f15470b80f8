import javax.microedition.lcdui.Graphics;

/**
 * Draws the isometric board, the three-slot row, the footer stats and the captions. It owns the
 * sprites and text these use until reset3 drops them.
 */
public class GameBoard {
    GameScreen2 game;
    private FrameAnimator cursorSprite;
    private int cursorX;
    private int offsetTop;
    private boolean animating2;
    private int boardTop;
    private int anchorX;
    private boolean hidden;
    private FrameAnimator[] buttons;
    private FrameAnimator keySprite;
    private FrameAnimator effectA;
    private FrameAnimator effectB;
    private static final int[] codeTable = {65610, 65609, 65608, 65611, 65595, 65583, 65594, 65586, 65596, 65580, 65585, 65601,
            65592, 65579, 65591, 65793, 65802, 65798, 65797, 65795, 65799, 65807, 65806, 65794, 65804, 65801, 65803,
            65805, 65796, 65800};
    private FrameAnimator[] digitSprites;
    private FrameAnimator defaultSprite;
    private FrameAnimator highlightSprite;
    private int[] gridX;
    private int[] gridY;
    private int[] cursorFrame;
    private final int boardHeight2;
    private int[] hintRows;
    private int[] columnCandidates;
    private FrameAnimator[] boardSprites;
    private FrameAnimator[] bandSprites;
    private FrameAnimator[] optionSprites;
    private static final int[] helpSpriteIds = {65749, 65751, 65748, 65738, 65745, 65750, 65741, 65742, 65740, 65747, 65743, 65739,
            65746, 65744, 65753, -1};
    private FrameAnimator[] helpSprites;
    private FrameAnimator[] arrowSprites;
    private FrameAnimator[] cellSprites;
    private FrameAnimator[] bulletSprites;
    private FrameAnimator[] cellSpritesB;
    private FrameAnimator[] cellSpritesC;
    private FrameAnimator[] difficultySprites;
    private FrameAnimator[] difficultyIconSprites;
    private FrameAnimator[] bestSprites;
    private FrameAnimator[] dialogSprites;
    private FrameAnimator boxSprite;
    private FrameAnimator cursorSprite2;
    private FrameAnimator[] boxes;
    private FrameAnimator bannerSprite;
    private FrameAnimator iconSprite;
    private int[] cellRow;
    private AnimationState[][] cells;
    private int maxCounter;
    private int scoreLimit;
    private String captionB;
    private int[][] cellCounts;
    private int[] candidateBits;
    private int[] candidateFlags;
    private int[] cursorPos;
    private AnimationState[][] bonusCells;
    private AnimationState[][] gridB;
    private AnimationState[][] gridC;
    private AnimationState[][] bottomCells;
    private int drawMode;
    private int scrollOffset;
    private FrameAnimator[] menuSprites;
    private FrameAnimator[] footerSprites;
    private boolean canMove2;
    private boolean blinkPhase;
    private FrameAnimator iconA;
    private FrameAnimator backgroundSprite;
    private FrameAnimator barSpriteB;
    private FrameAnimator barSpriteC;
    private FrameAnimator bodySprite;
    private FrameAnimator barFill;
    private FrameAnimator barFillAlt;
    private FrameAnimator barEndSprite;
    private String[] formatArgs;
    public boolean levelDone;
    private StringBuffer textBuffer;
    private String titleText;
    private String hintTwo;
    private String bottomLabel;
    private String hintFour;
    private String message;
    private String statusText;
    private String bestText;
    private String headerText;
    private String footerText2;
    private int[] levelStats;
    private int phase;
    private int statsX;
    private int statsY;
    private int combo;
    private int position;
    private int padding;
    private boolean leftArrowOn;
    private boolean overlayB;
    private String[] colLabels;
    private String[] labels;
    private String labelHint;
    private String errorText;
    private String labelErase;
    private String hintText;
    private String labelColumn;
    private String labelBox;
    private String footerText;
    private static TextLabel footerLabel;
    private String captionA;
    private static TextLabel captionLabel;

    private void drawOverlay(int part, int kind, int index, int col, int row, int offsetX, int offsetY) {
        // Centres the board horizontally on its anchor width; a 240-pixel screen and an anchor of
        // 200 give baseX 20.
        int baseX = (Screen.getWidth() - this.boardSprites[0].getAnchor()) >> 1;
        int top = this.boardTop;
        Frame frame = this.boardSprites[0].getRegion(0);
        Frame frame1 = this.boardSprites[0].getRegion(1);
        // Isometric placement. Each column step moves right by region 0's width and down by its
        // height. Each row step moves left by region 1's width and down by its height. With both
        // regions 16 by 8, col 2, row 1 lands at baseX + 16, top + 24.
        int x = baseX + (col * frame.getWidth() - row * frame1.getWidth());
        int y = top + (col * frame.getHeight() + row * frame1.getHeight());
        int px = x + offsetX;
        int py = y + offsetY;
        // Index is clamped to 0..8 so the region read below stays within regions 2 to 10 of the
        // first board sprite.
        if (index < 0) {
            index = 0;
        }
        if (index > 8) {
            index = 8;
        }
        // Index 4 reads region 6, the same offset the number and arrow methods use.
        Frame frame2 = this.boardSprites[0].getRegion(index + 2);
        this.dialogSprites[0].drawAt(px + frame2.getX(), py + frame2.getY());
        Object marker = null;
    }

    private void drawNumber(boolean highlighted, boolean flagB, int count, int index, int col, int row, int offsetX, int offsetY) {
        int baseX = (Screen.getWidth() - this.boardSprites[0].getAnchor()) >> 1;
        int top = this.boardTop;
        Frame frame = this.boardSprites[0].getRegion(0);
        Frame frame1 = this.boardSprites[0].getRegion(1);
        Frame frame2 = this.boardSprites[0].getRegion(6);
        int x = baseX + (col * frame.getWidth() - row * frame1.getWidth());
        int y = top + (col * frame.getHeight() + row * frame1.getHeight());
        int px = x + offsetX;
        int py = y + offsetY;
        this.game.getState();
        // Index 15 always draws from bandSprites, whatever highlighted and count say, so
        // bandSprites must hold at least 16 entries.
        if (index == 15) {
            this.bandSprites[index].drawAt(px + frame2.getX(), py + frame2.getY());
        } else if (highlighted) {
            // A highlighted entry uses bandSprites when count is above 1 and optionSprites for 1
            // or less. An unhighlighted one uses helpSprites.
            if (count > 1) {
                this.bandSprites[index].drawAt(px + frame2.getX(), py + frame2.getY());
            } else {
                this.optionSprites[index].drawAt(px + frame2.getX(), py + frame2.getY());
            }
        } else {
            this.helpSprites[index].drawAt(px + frame2.getX(), py + frame2.getY());
        }
    }

    private void drawFixedNumber(boolean flagA, boolean flagB, boolean flagC, boolean flagD, int count, int index, int col, int row, int offsetX, int offsetY) {
        int baseX = (Screen.getWidth() - this.boardSprites[0].getAnchor()) >> 1;
        int top = this.boardTop;
        Frame frame = this.boardSprites[0].getRegion(0);
        Frame frame1 = this.boardSprites[0].getRegion(1);
        Frame frame2 = this.boardSprites[0].getRegion(6);
        int x = baseX + (col * frame.getWidth() - row * frame1.getWidth());
        int y = top + (col * frame.getHeight() + row * frame1.getHeight());
        int px = x + offsetX;
        int py = y + offsetY;
        this.game.getState();
        this.bandSprites[index].drawAt(px + frame2.getX(), py + frame2.getY());
    }

    private void drawArrows(int cellIndex, int arrowKind, int col, int row, int offsetX, int offsetY) {
        int baseX = (Screen.getWidth() - this.boardSprites[0].getAnchor()) >> 1;
        int top = this.boardTop;
        Frame frame = this.boardSprites[0].getRegion(0);
        Frame frame1 = this.boardSprites[0].getRegion(1);
        Frame frame2 = this.boardSprites[0].getRegion(6);
        int x = baseX + (col * frame.getWidth() - row * frame1.getWidth());
        int y = top + (col * frame.getHeight() + row * frame1.getHeight());
        int px = x + offsetX;
        int py = y + offsetY;
        // Kind 0 may draw both the top and the left arrow at the same spot. Kinds 2 and 6 draw one
        // arrow each, and any other kind draws nothing.
        if (arrowKind == 0) {
            if (opensTop(cellIndex)) {
                this.arrowSprites[2].drawAt(px + frame2.getX(), py + frame2.getY());
            }
            if (opensLeft(cellIndex)) {
                this.arrowSprites[0].drawAt(px + frame2.getX(), py + frame2.getY());
            }
        } else if (arrowKind == 2) {
            if (opensBottom(cellIndex)) {
                this.arrowSprites[3].drawAt(px + frame2.getX(), py + frame2.getY());
            }
        } else if (arrowKind == 6 && opensRight(cellIndex)) {
            this.arrowSprites[1].drawAt(px + frame2.getX(), py + frame2.getY());
        }
    }

    private void drawSlots(Graphics graphics) {
        int state = this.game.getState();
        int showFlag = 0;
        // Slot 0's content in mode -1 is hidden unless canMove2 is set and the game state lies
        // outside 24 to 31.
        if (this.canMove2 && state != 24 && state != 25 && state != 26 && state != 27 && state != 28 && state != 29 && state != 30 && state != 31) {
            showFlag = 1;
        }
        int extraA = 0;
        int extraB = 0;
        // Exactly three slots are visited. A drawMode outside -1 to 4 paints none of them.
        for (int slot = 0; slot < 3; slot++) {
            if (this.drawMode == -1) {
                int x = this.gridX[slot];
                int y = this.gridY[slot];
                if (slot == 0 && this.highlightSprite != null) {
                    if (showFlag != 0) {
                        this.highlightSprite.paint(graphics, x, y);
                    }
                } else if (this.defaultSprite != null) {
                    this.defaultSprite.paint(graphics, x, y);
                }
                if (this.digitSprites[this.cursorFrame[slot]] != null) {
                    if (slot == 0) {
                        if (showFlag != 0) {
                            this.digitSprites[this.cursorFrame[slot]].paint(graphics, x, y);
                        }
                    } else {
                        // Slots 1 and 2 read a second bank of digit frames 15 entries after the
                        // first, so cursorFrame + 15 must be a valid index for them. Slot 0 reads
                        // the first bank.
                        this.digitSprites[this.cursorFrame[slot] + 15].paint(graphics, x, y);
                    }
                }
            } else if (this.drawMode == 0) {
                int x = this.gridX[slot];
                int y = this.gridY[slot];
                if (slot == 0 && this.menuSprites[0] != null) {
                    this.menuSprites[0].paint(graphics, x, y);
                } else if (this.defaultSprite != null) {
                    this.defaultSprite.paint(graphics, x, y);
                }
                if (this.digitSprites[this.cursorFrame[slot]] != null && slot > 0) {
                    this.digitSprites[this.cursorFrame[slot] + 15].paint(graphics, x, y);
                }
            } else if (this.drawMode == 1) {
                int x = this.gridX[slot];
                int y = this.gridY[slot];
                if (slot > 0) {
                    if (this.defaultSprite != null) {
                        this.defaultSprite.paint(graphics, x, y);
                    }
                    if (this.digitSprites[this.cursorFrame[slot]] != null) {
                        this.digitSprites[this.cursorFrame[slot] + 15].paint(graphics, x, y);
                    }
                }
            } else if (this.drawMode == 2) {
                if (slot != 0) {
                    int x = this.gridX[slot];
                    // Mode 2 skips slot 0 and lifts the other slots by scrollOffset pixels.
                    int y = this.gridY[slot] - this.scrollOffset;
                    if (this.defaultSprite != null) {
                        this.defaultSprite.paint(graphics, x, y);
                    }
                    if (this.digitSprites[this.cursorFrame[slot]] != null) {
                        this.digitSprites[this.cursorFrame[slot] + 15].paint(graphics, x, y);
                    }
                }
            } else if (this.drawMode == 3) {
                if (slot != 0) {
                    // Mode 3 moves slots 1 and 2 one position left, onto the coordinates of slots
                    // 0 and 1. Slot 0 itself is not drawn.
                    int x = this.gridX[slot - 1];
                    int y = this.gridY[slot - 1];
                    if (slot == 1 && this.menuSprites[3] != null) {
                        this.menuSprites[3].paint(graphics, x, y);
                    } else if (this.defaultSprite != null) {
                        this.defaultSprite.paint(graphics, x, y);
                    }
                    if (this.digitSprites[this.cursorFrame[slot]] != null) {
                        this.digitSprites[this.cursorFrame[slot] + 15].paint(graphics, x, y);
                    }
                }
            } else if (this.drawMode == 4) {
                int x = this.gridX[slot];
                int y = this.gridY[slot];
                if (slot == 0 && this.highlightSprite != null) {
                    this.highlightSprite.paint(graphics, x, y);
                } else if (slot == 2 && this.menuSprites[4] != null) {
                    this.menuSprites[4].paint(graphics, x, y);
                } else if (this.defaultSprite != null) {
                    this.defaultSprite.paint(graphics, x, y);
                }
                if (this.digitSprites[this.cursorFrame[slot]] != null) {
                    if (slot == 0) {
                        this.digitSprites[this.cursorFrame[slot]].paint(graphics, x, y);
                    } else if (slot < 2) {
                        this.digitSprites[this.cursorFrame[slot] + 15].paint(graphics, x, y);
                    }
                }
            }
        }
    }

    private void drawFooter(Graphics graphics) {
        int width = Screen.getWidth();
        int height = Screen.getHeight();
        int lineHeight = footerLabel.getLineHeight();
        int offsetA = 0;
        int offsetB = 0;
        // Starts padding plus half a slot left of the clip window, so the first entry of
        // levelStats sits outside it until combo 3 or 4 shifts the row by position. With width
        // 240, statsX 40 and padding 4: startX = 120 - 20 - 4 - 40 - 4 - 20 = 32, while the clip
        // begins at 56.
        int startX = (width >> 1) - (this.statsX >> 1) - this.padding - this.statsX - this.padding - (this.statsX >> 1);
        int baseY = height - Screen.getBottomMargin() - lineHeight;
        switch (this.combo) {
            case 3:
                startX += this.position;
                break;
            case 4:
                startX -= this.position;
                break;
            default:
                break;
        }
        // The window is three slots wide plus the two paddings between them (3 * 40 + 2 * 4 = 128
        // in that example, so 56 to 184). Its bottom edge is baseY, and the extra 5 pixels above
        // statsY leave room at the top.
        graphics.setClip((width >> 1) - (this.statsX >> 1) - this.padding - this.statsX, baseY - this.statsY - 5, 3 * this.statsX + 2 * this.padding, this.statsY + 5);
        // Each value in levelStats is itself an index into footerSprites. Items step right by
        // statsX + padding.
        for (int index = 0; index < this.levelStats.length; index++) {
            this.footerSprites[this.levelStats[index]].paint(graphics, startX, baseY);
            startX += this.statsX + this.padding;
        }
        // The full-screen clip has to be restored here. The side arrows at x 3 and width - 3 lie
        // outside the stats window and would otherwise be cut away.
        graphics.setClip(0, 0, width, height);
        int leftX = 3;
        int midY = baseY - (this.statsY >> 1);
        // Frame 14 is used when leftArrowOn is set and 12 otherwise. On the right, 15 and 13
        // follow overlayB the same way, so footerSprites needs at least 16 entries.
        if (this.leftArrowOn) {
            this.footerSprites[14].paint(graphics, leftX, midY);
        } else {
            this.footerSprites[12].paint(graphics, leftX, midY);
        }
        int rightX = width - 3;
        if (this.overlayB) {
            this.footerSprites[15].paint(graphics, rightX, midY);
        } else {
            this.footerSprites[13].paint(graphics, rightX, midY);
        }
        // Phase text is drawn only when combo is 0, and only for phases 5 to 9.
        if (this.combo == 0) {
            int centerX = width >> 1;
            int textY = height - Screen.getBottomMargin() - lineHeight;
            switch (this.phase) {
                case 5:
                    // Anchor 17 is HCENTER | TOP, so the text is centred on the screen and hangs
                    // below textY.
                    footerLabel.drawText(graphics, this.titleText, centerX, textY, 17);
                    break;
                case 6:
                    footerLabel.drawText(graphics, this.hintTwo, centerX, textY, 17);
                    break;
                case 7:
                    footerLabel.drawText(graphics, this.bottomLabel, centerX, textY, 17);
                    break;
                case 8:
                    footerLabel.drawText(graphics, this.hintFour, centerX, textY, 17);
                    break;
                case 9:
                    footerLabel.drawText(graphics, this.message, centerX, textY, 17);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawTitle(Graphics graphics) { // от правой границы
        int width = Screen.getWidth();
        this.effectA.paint(graphics, width, 0);
        Frame frame = this.effectA.getRegion(0);
        // The region's x is added to the screen width, so it has to be negative for the caption to
        // start on screen.
        int x = width + frame.getX();
        // Centres one caption line vertically in region 0 of the effect sprite. A region at y 4
        // that is 30 high, with a 12-pixel line, gives y 13.
        int y = frame.getY() + (frame.getHeight() >> 1) - (captionLabel.getLineHeight() >> 1) + 0;
        // Anchor 20 is TOP | LEFT in MIDP Graphics terms.
        captionLabel.drawText(graphics, this.captionA, x, y, 20);
    }

    private void drawSubtitle(Graphics graphics) {
        int width = Screen.getWidth();
        this.effectB.paint(graphics, width, 0);
        Frame frame = this.effectB.getRegion(0);
        int x = width + frame.getX();
        int y = frame.getY() + (frame.getHeight() >> 1) - (captionLabel.getLineHeight() >> 1) + 0;
        captionLabel.drawText(graphics, this.captionB, x, y, 20);
    }

    private int actionIndex;
    private boolean drawn;

    /**
     * Reports the flag that setActionIndex raises.
     */
    public boolean isPending() {
        return this.drawn;
    }

    public void setPending(boolean drawn) {
        this.drawn = drawn;
    }

    public int getActionIndex() {
        return this.actionIndex;
    }

    /**
     * Storing an action index also raises the pending flag, and only setPending(false) clears it.
     */
    public void setActionIndex(int actionIndex) {
        this.actionIndex = actionIndex;
        this.drawn = true;
    }

    /**
     * Modes 1, 2 and 3 set the score limit to basePoints[cursorX] times 2, 3 and 6; a base of 50
     * gives 100, 150 or 300. Any other mode still stores maxCounter but leaves scoreLimit
     * unchanged.
     */
    public void setMode(int mode) {
        this.maxCounter = mode;
        switch (mode) {
            case 1:
                this.scoreLimit = Config.basePoints[this.cursorX] * 2;
                break;
            case 2:
                this.scoreLimit = Config.basePoints[this.cursorX] * 3;
                break;
            case 3:
                this.scoreLimit = Config.basePoints[this.cursorX] * 6;
                break;
            default:
                break;
        }
    }

    public int getCellValue() {
        return this.cells[this.cursorPos[0]][this.cursorPos[1]].kind;
    }

    private int phase2;
    private boolean paused;
    public boolean gameOver;
    private int kind;
    public boolean autoPlay;

    /**
     * Fills only the empty (0) entries among ids 0, 2, 4, 6 and 8 of the cell under the cursor.
     * Count 1 gives 12, count 2 gives 13, and any other count, including 0, gives 14. Entries that
     * already hold a value are left alone.
     */
    public void markCell(int count) {
        for (int slot = 0; slot <= 8; slot += 2) {
            int index = slot;
            // Reset on every pass so that only an entry filled in this pass updates the counters
            // and gets a score.
            this.kind = 0;
            switch (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[index]) {
                case 0:
                    if (count == 1) {
                        this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[index] = 12;
                        this.kind = 12;
                        break;
                    }
                    if (count == 2) {
                        this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[index] = 13;
                        this.kind = 13;
                        break;
                    }
                    this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[index] = 14;
                    this.kind = 14;
                    break;
                default:
                    break;
            }
            if (this.kind >= 12 && this.kind <= 14) {
                updateCounters();
                int extra = 0;
                int score;
                // Score is basePoints[0] times 2, 3 or 6, the same multipliers setMode uses. With
                // basePoints[0] at 50, count 2 stores 150.
                if (count == 1) {
                    score = Config.basePoints[0] * 2;
                } else if (count == 2) {
                    score = Config.basePoints[0] * 3;
                } else {
                    score = Config.basePoints[0] * 6;
                }
                this.cells[this.cursorPos[0]][this.cursorPos[1]].values[index] = score;
                this.cells[this.cursorPos[0]][this.cursorPos[1]].weights[index] = count;
            }
        }
        this.autoPlay = true;
        // autoPlay stays set only when the four corner entries 0, 2, 6 and 8 are all non-zero.
        // Entry 4 is not part of the test.
        if (this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[0] == 0 || this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[2] == 0 || this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[6] == 0 || this.cells[this.cursorPos[0]][this.cursorPos[1]].ids[8] == 0) {
            this.autoPlay = false;
        }
        // Runs after the scores and weights are stored, so the rating sees the new entries.
        computeCellRating();
        this.blinkPhase = true;
    }

    /**
     * Clears only these four labels; the rest of the text stays until reset3.
     */
    public void clearLabels() {
        this.hintText = null;
        this.labelColumn = null;
        this.labelBox = null;
        this.footerText = null;
    }

    /**
     * Drops every text, table and sprite reference held here. Cell animations and boxes get
     * release() first; the other sprites are only dereferenced. The static footerLabel and
     * captionLabel are kept. The draw methods will meet null arrays until these fields are set
     * again.
     */
    public void reset3() {
        if (this.textBuffer != null) {
            // The buffer is emptied before the reference is dropped.
            this.textBuffer.delete(0, this.textBuffer.length());
            this.textBuffer = null;
        }
        this.formatArgs = null;
        this.titleText = null;
        this.hintTwo = null;
        this.bottomLabel = null;
        this.hintFour = null;
        this.message = null;
        this.statusText = null;
        this.bestText = null;
        this.headerText = null;
        this.footerText2 = null;
        this.labelHint = null;
        this.errorText = null;
        this.labelErase = null;
        this.captionA = null;
        this.captionB = null;
        if (this.colLabels != null) {
            for (int index = 0; index < this.colLabels.length; index++) {
                this.colLabels[index] = null;
            }
            this.colLabels = null;
        }
        if (this.labels != null) {
            for (int index = 0; index < this.labels.length; index++) {
                this.labels[index] = null;
            }
            this.labels = null;
        }
        this.cellRow = null;
        this.columnCandidates = null;
        this.hintRows = null;
        // The grids keep their AnimationState objects; only each one's animation is released and
        // cleared.
        releaseSavedCells();
        releaseCellSprites();
        this.cellCounts = (int[][]) null;
        this.candidateBits = null;
        this.candidateFlags = null;
        if (this.boardSprites != null) {
            for (int index = 0; index < this.boardSprites.length; index++) {
                if (this.boardSprites[index] != null) {
                    this.boardSprites[index] = null;
                }
            }
            this.boardSprites = null;
        }
        if (this.bandSprites != null) {
            for (int index = 0; index < this.bandSprites.length; index++) {
                if (this.bandSprites[index] != null) {
                    this.bandSprites[index] = null;
                }
            }
            this.bandSprites = null;
        }
        if (this.optionSprites != null) {
            for (int index = 0; index < this.optionSprites.length; index++) {
                if (this.optionSprites[index] != null) {
                    this.optionSprites[index] = null;
                }
            }
            this.optionSprites = null;
        }
        if (this.helpSprites != null) {
            for (int index = 0; index < this.helpSprites.length; index++) {
                if (this.helpSprites[index] != null) {
                    this.helpSprites[index] = null;
                }
            }
            this.helpSprites = null;
        }
        if (this.arrowSprites != null) {
            for (int index = 0; index < this.arrowSprites.length; index++) {
                if (this.arrowSprites[index] != null) {
                    this.arrowSprites[index] = null;
                }
            }
            this.arrowSprites = null;
        }
        if (this.buttons != null) {
            for (int index = 0; index < this.buttons.length; index++) {
                if (this.buttons[index] != null) {
                    this.buttons[index] = null;
                }
            }
            this.buttons = null;
        }
        if (this.bulletSprites != null) {
            for (int index = 0; index < this.bulletSprites.length; index++) {
                if (this.bulletSprites[index] != null) {
                    this.bulletSprites[index] = null;
                }
            }
            this.bulletSprites = null;
        }
        if (this.cellSpritesB != null) {
            for (int index = 0; index < this.cellSpritesB.length; index++) {
                if (this.cellSpritesB[index] != null) {
                    this.cellSpritesB[index] = null;
                }
            }
            this.cellSpritesB = null;
        }
        if (this.cellSpritesC != null) {
            for (int index = 0; index < this.cellSpritesC.length; index++) {
                if (this.cellSpritesC[index] != null) {
                    this.cellSpritesC[index] = null;
                }
            }
            this.cellSpritesC = null;
        }
        if (this.cellSprites != null) {
            for (int index = 0; index < this.cellSprites.length; index++) {
                if (this.cellSprites[index] != null) {
                    this.cellSprites[index] = null;
                }
            }
            this.cellSprites = null;
        }
        if (this.difficultySprites != null) {
            for (int index = 0; index < this.difficultySprites.length; index++) {
                if (this.difficultySprites[index] != null) {
                    this.difficultySprites[index] = null;
                }
            }
            this.difficultySprites = null;
        }
        if (this.difficultyIconSprites != null) {
            for (int index = 0; index < this.difficultyIconSprites.length; index++) {
                if (this.difficultyIconSprites[index] != null) {
                    this.difficultyIconSprites[index] = null;
                }
            }
            this.difficultyIconSprites = null;
        }
        if (this.bestSprites != null) {
            for (int index = 0; index < this.bestSprites.length; index++) {
                if (this.bestSprites[index] != null) {
                    this.bestSprites[index] = null;
                }
            }
            this.bestSprites = null;
        }
        if (this.keySprite != null) {
            this.keySprite = null;
        }
        if (this.effectA != null) {
            this.effectA = null;
        }
        if (this.effectB != null) {
            this.effectB = null;
        }
        if (this.iconA != null) {
            this.iconA = null;
        }
        if (this.backgroundSprite != null) {
            this.backgroundSprite = null;
        }
        if (this.barSpriteB != null) {
            this.barSpriteB = null;
        }
        if (this.barSpriteC != null) {
            this.barSpriteC = null;
        }
        if (this.bodySprite != null) {
            this.bodySprite = null;
        }
        if (this.barFill != null) {
            this.barFill = null;
        }
        if (this.barFillAlt != null) {
            this.barFillAlt = null;
        }
        if (this.barEndSprite != null) {
            this.barEndSprite = null;
        }
        if (this.digitSprites != null) {
            for (int index = 0; index < this.digitSprites.length; index++) {
                if (this.digitSprites[index] != null) {
                    this.digitSprites[index] = null;
                }
            }
            this.digitSprites = null;
        }
        if (this.defaultSprite != null) {
            this.defaultSprite = null;
        }
        if (this.highlightSprite != null) {
            this.highlightSprite = null;
        }
        if (this.menuSprites != null) {
            for (int index = 0; index < this.menuSprites.length; index++) {
                if (this.menuSprites[index] != null) {
                    this.menuSprites[index] = null;
                }
            }
            this.menuSprites = null;
        }
        if (this.footerSprites != null) {
            for (int index = 0; index < this.footerSprites.length; index++) {
                if (this.footerSprites[index] != null) {
                    this.footerSprites[index] = null;
                }
            }
            this.footerSprites = null;
        }
        if (this.boxes != null) {
            for (int index = 0; index < this.boxes.length; index++) {
                if (this.boxes[index] != null) {
                    this.boxes[index].release();
                    this.boxes[index] = null;
                }
            }
            this.boxes = null;
        }
        if (this.boxSprite != null) {
            this.boxSprite = null;
        }
        if (this.cursorSprite2 != null) {
            this.cursorSprite2 = null;
        }
        if (this.bannerSprite != null) {
            this.bannerSprite = null;
        }
        if (this.iconSprite != null) {
            this.iconSprite = null;
        }
        if (this.dialogSprites != null) {
            for (int index = 0; index < this.dialogSprites.length; index++) {
                if (this.dialogSprites[index] != null) {
                    this.dialogSprites[index] = null;
                }
            }
            this.dialogSprites = null;
        }
        if (this.cursorSprite != null) {
            this.cursorSprite = null;
        }
    }

    /**
     * Tolerates null rows and cells at every level. Each animation is cleared after release, so a
     * second call does not release the same one again.
     */
    private void releaseCellSprites() {
        if (this.cells != null) {
            for (int row = 0; row < this.cells.length; row++) {
                if (this.cells[row] != null) {
                    for (int col = 0; col < this.cells[row].length; col++) {
                        if (this.cells[row][col] != null && this.cells[row][col].animation != null) {
                            this.cells[row][col].animation.release();
                            this.cells[row][col].animation = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same pass as releaseCellSprites, over the four saved grids. Each grid may be null on its
     * own.
     */
    private void releaseSavedCells() {
        if (this.bonusCells != null) {
            for (int row = 0; row < this.bonusCells.length; row++) {
                if (this.bonusCells[row] != null) {
                    for (int col = 0; col < this.bonusCells[row].length; col++) {
                        if (this.bonusCells[row][col] != null && this.bonusCells[row][col].animation != null) {
                            this.bonusCells[row][col].animation.release();
                            this.bonusCells[row][col].animation = null;
                        }
                    }
                }
            }
        }
        if (this.gridB != null) {
            for (int row = 0; row < this.gridB.length; row++) {
                if (this.gridB[row] != null) {
                    for (int col = 0; col < this.gridB[row].length; col++) {
                        if (this.gridB[row][col] != null && this.gridB[row][col].animation != null) {
                            this.gridB[row][col].animation.release();
                            this.gridB[row][col].animation = null;
                        }
                    }
                }
            }
        }
        if (this.gridC != null) {
            for (int row = 0; row < this.gridC.length; row++) {
                if (this.gridC[row] != null) {
                    for (int col = 0; col < this.gridC[row].length; col++) {
                        if (this.gridC[row][col] != null && this.gridC[row][col].animation != null) {
                            this.gridC[row][col].animation.release();
                            this.gridC[row][col].animation = null;
                        }
                    }
                }
            }
        }
        if (this.bottomCells != null) {
            for (int row = 0; row < this.bottomCells.length; row++) {
                if (this.bottomCells[row] != null) {
                    for (int col = 0; col < this.bottomCells[row].length; col++) {
                        if (this.bottomCells[row][col] != null && this.bottomCells[row][col].animation != null) {
                            this.bottomCells[row][col].animation.release();
                            this.bottomCells[row][col].animation = null;
                        }
                    }
                }
            }
        }
    }
}
