/*
 * Draws the whole board view for one frame, choosing what to paint from the owner's state. State
 * 38 draws only the board plus one overlay chosen by subMode, and state 5 draws only the still
 * board. State 6 turns the bonusCount2 countdown into a phase and an eased progress value, then
 * walks the grid position and pixel offsets for the slide. All other states paint the board, with
 * an optional shake offset, and then layer overlays on top: the button strip, grid, tiles, cursor,
 * header and footer, the block status panel and the centre icon. Every path reads the board
 * position from cursorPos, and the other fields are set outside this method.
 */
import javax.microedition.lcdui.Graphics;

public final class BoardScreen {

    private GameScreen owner;
    /**
     * Static, so all instances share it; it supplies the line height used to place the button
     * strip and the panel caption.
     */
    private static TextRenderer font;

    private String label;
    private String title;
    private String author;
    private String message;
    private String hint;

    // Counts down from 8000; every 1600 units is one phase of the slide transition
    private int bonusCount2;
    private int pauseTimer;
    private int cursorIndex;
    private int slideDistance;
    private boolean animating;
    private String statusText;
    private int subMode;
    private boolean active;
    private String caption3;
    private int activeCount2;
    private boolean dirty2;
    private Sprite cursorSprite;

    private int boardWidthPx;
    private int boardHeightPx;
    private int column;
    private int drawHeight;
    private int direction;
    /**
     * Together with boardHeightPx, this is the pixel shift for one row step of the slide; offsetY
     * pairs with boardWidthPx for one column step.
     */
    private int offsetX = 62;
    private int offsetY = 37;
    private boolean shaking;

    private static final int[] cellOffsetsB;

    private Sprite emptyIcon;
    private Sprite[] blockSprites;
    private Sprite bottomFrame;
    private Sprite panelFrame;

    private boolean drawReady;
    private int drawX;
    private int drawY;
    private int blockIndex;
    private boolean blockActive;

    private Cell[][] cells;
    private int[] cursorPos;
    private int[] auxValues;

    private Sprite[] bonusSprites;
    private int[] buttonOrder;
    private int phase;
    private int buttonWidth;
    private int buttonHeight;
    private int layoutMode;
    private int slideOffset;
    /**
     * Pixel spacing between strip buttons, used both for stepping buttonX and for the clip width.
     */
    private int gap = 5;
    private boolean flagG;
    private boolean flagH;

    public final void render(Graphics g) {
        int state = owner.getState();

        // Each branch returns early, so none of the general overlays below are drawn in this
        // state. Submodes 0 to 2 draw tiles whether or not active is set, and submode 3 draws
        // nothing beyond the board unless active.
        if (state == 38) {
            paintBoard(g, cursorPos[0], cursorPos[1], 0, 0);

            if (subMode == 0) {
                drawTiles(g);
                if (active) {
                    paint(g);
                    paintForKey(g, state);
                    return;
                }
            } else if (subMode == 1) {
                drawTiles(g);
                if (active) {
                    drawHeader(g);
                    return;
                }
            } else if (subMode == 2) {
                drawTiles(g);
                if (active) {
                    drawFooter(g);
                    return;
                }
            } else if (subMode == 3 && active) {
                drawGrid(g);
                return;
            }
            return;
        }

        /* ===== Slide transition between phases ===== */
        if (state == 6) {
            // Both start at the cursor cell, and each phase case below either moves them or
            // overwrites them.
            int gridX = cursorPos[0];
            int gridY = cursorPos[1];
            int xOff = 0, yOff = 0;

            // While animating is set, the phase and progress are not recomputed, so the frame
            // keeps its last cursorIndex and slideDistance.
            if (!animating) {
                int prevPhase = cursorIndex;
                // Each phase covers 1600 units, and slideDistance becomes the progress within it,
                // from 0 to 1600. For example, bonusCount2 = 5600 gives phase 1 with 8000 - 5600 -
                // 1600 = 800, which is halfway. Exactly 6400 falls into phase 1 with progress 0.
                if (bonusCount2 > 6400) {
                    cursorIndex = 0;
                    slideDistance = 8000 - bonusCount2;
                } else if (bonusCount2 > 4800) {
                    cursorIndex = 1;
                    slideDistance = 8000 - bonusCount2 - 1600;
                } else if (bonusCount2 > 3200) {
                    cursorIndex = 2;
                    slideDistance = 8000 - bonusCount2 - 3200;
                } else if (bonusCount2 > 1600) {
                    cursorIndex = 3;
                    slideDistance = 8000 - bonusCount2 - 4800;
                } else {
                    cursorIndex = 4;
                    slideDistance = 8000 - bonusCount2 - 6400;
                }

                // Ease the linear progress through a fixed-point curve
                int angle = (slideDistance << 6) / 1600;
                int eased = Tools.ease(angle << 12);
                slideDistance = FixedMath.multiply(eased, 1600 << 12) >> 12;

                // When the computed phase differs from the one shown last, the index steps back
                // one. bonusCount2 is then pinned to that phase's lower boundary, so slideDistance
                // is the full 1600, and a 1000-unit pause starts. If the index drops to -1, no
                // branch here matches and the switch below adds no offset.
                if (prevPhase != cursorIndex && !animating) {
                    cursorIndex--;
                    pauseTimer = 1000;
                    animating = true;

                    if (cursorIndex == 0) {
                        bonusCount2 = 6400;
                        slideDistance = 8000 - bonusCount2;
                    } else if (cursorIndex == 1) {
                        bonusCount2 = 4800;
                        slideDistance = 8000 - bonusCount2 - 1600;
                    } else if (cursorIndex == 2) {
                        bonusCount2 = 3200;
                        slideDistance = 8000 - bonusCount2 - 3200;
                    } else if (cursorIndex == 3) {
                        bonusCount2 = 1600;
                        slideDistance = 8000 - bonusCount2 - 4800;
                    }
                }
            }

            // Each case divides by the row or column count taken from cursorPos, so those counts
            // must be non-zero for the phase being drawn. Whole steps move gridX and gridY, and
            // the leftover progress within the current step becomes pixel offsets.
            switch (cursorIndex) {
                case 0 -> {
                    // Example: with cursorPos[1] = 4, rows = 4 and each row takes 400 units. At
                    // slideDistance 1000, steps = 2 and rem = 1000 - 800 = 200. That gives xOff =
                    // 200 * 62 / 400 = 31 and yOff = -(boardHeightPx / 2).
                    int rows = 8 - cursorPos[1];
                    gridY += slideDistance * rows / 1600;
                    int steps = slideDistance * rows / 1600;
                    int rem = slideDistance - steps * 1600 / rows;
                    xOff = rem * offsetX / (1600 / rows);
                    yOff = -(rem * boardHeightPx / (1600 / rows));
                }
                // Columns count down from the cursor while rows count down from 8, and the two
                // leftover remainders are summed into one pixel offset.
                case 1 -> {
                    int cols = cursorPos[0];
                    int rows = cursorPos[1];
                    gridX -= slideDistance * cols / 1600;
                    gridY = 8 - slideDistance * rows / 1600;
                    int colSteps = slideDistance * cols / 1600;
                    int colRem = slideDistance - colSteps * 1600 / cols;
                    int rowSteps = slideDistance * rows / 1600;
                    int rowRem = slideDistance - rowSteps * 1600 / rows;
                    int colX = colRem * boardWidthPx / (1600 / cols);
                    int colY = colRem * offsetY / (1600 / cols);
                    xOff = colX - rowRem * offsetX / (1600 / rows);
                    yOff = colY + rowRem * boardHeightPx / (1600 / rows);
                }
                // gridX counts up from 0 toward cursorPos[0] while gridY counts down from the
                // cursor row.
                case 2 -> {
                    int cols = cursorPos[0];
                    int rows = cursorPos[1];
                    gridX = slideDistance * cols / 1600;
                    gridY -= slideDistance * rows / 1600;
                    int colSteps = slideDistance * cols / 1600;
                    int colRem = slideDistance - colSteps * 1600 / cols;
                    int rowSteps = slideDistance * rows / 1600;
                    int rowRem = slideDistance - rowSteps * 1600 / rows;
                    int colX = -(colRem * boardWidthPx / (1600 / cols));
                    int colY = -(colRem * offsetY / (1600 / cols));
                    xOff = colX - rowRem * offsetX / (1600 / rows);
                    yOff = colY + rowRem * boardHeightPx / (1600 / rows);
                }
                // gridX counts up from the cursor column while gridY counts up from 0 toward
                // cursorPos[1].
                case 3 -> {
                    int cols = cursorPos[0];
                    int rows = cursorPos[1];
                    gridX += slideDistance * cols / 1600;
                    gridY = slideDistance * rows / 1600;
                    int colSteps = slideDistance * cols / 1600;
                    int colRem = slideDistance - colSteps * 1600 / cols;
                    int rowSteps = slideDistance * rows / 1600;
                    int rowRem = slideDistance - rowSteps * 1600 / rows;
                    int colX = -(colRem * boardWidthPx / (1600 / cols));
                    int colY = -(colRem * offsetY / (1600 / cols));
                    xOff = colX + rowRem * offsetX / (1600 / rows);
                    yOff = colY - rowRem * boardHeightPx / (1600 / rows);
                }
                // Only the column moves, counting down from 8, and gridY stays at the cursor row.
                case 4 -> {
                    int cols = cursorPos[0];
                    gridX = 8 - slideDistance * cols / 1600;
                    int steps = slideDistance * cols / 1600;
                    int rem = slideDistance - steps * 1600 / cols;
                    xOff = rem * boardWidthPx / (1600 / cols);
                    yOff = rem * offsetY / (1600 / cols);
                }
                default -> {
                }
            }

            paintBoard(g, gridX, gridY, xOff, yOff);
            return;
        }

        if (state == 5) {
            paintBoard(g, cursorPos[0], cursorPos[1], 0, 0);
            return;
        }

        // drawHeight and column act as the two shake components. direction 1 to 4 picks their axis
        // and sign, and any other direction leaves both offsets at zero.
        int xOff = 0, yOff = 0;
        if (shaking) {
            if (direction == 1) {
                xOff = -drawHeight;
                yOff = column;
            } else if (direction == 2) {
                xOff = drawHeight;
                yOff = -column;
            } else if (direction == 3) {
                xOff = column;
                yOff = drawHeight;
            } else if (direction == 4) {
                xOff = -column;
                yOff = -drawHeight;
            }
        }

        paintBoard(g, cursorPos[0], cursorPos[1], xOff, yOff);

        if (state == 14 || state == 15) {
            int screenW = Screen.getWidth();
            int screenH = Screen.getHeight();
            int fontH = font.getHeight();

            // Example: with screenW 240, buttonWidth 40 and gap 5, this gives 120 - 20 - 5 - 40 -
            // 5 - 20 = 30. The clip below then starts at 55 and spans 130 pixels. layoutMode 3 and
            // 4 slide the start right or left by slideOffset, so buttons scroll through the clip.
            int buttonX = (screenW >> 1) - (buttonWidth >> 1) - gap - buttonWidth - gap - (buttonWidth >> 1);
            int buttonY = screenH - fontH;

            if (layoutMode == 3) buttonX += slideOffset;
            else if (layoutMode == 4) buttonX -= slideOffset;

            // The clip is three buttons plus two gaps wide and buttonHeight + 5 tall, ending at
            // buttonY. Buttons outside it are cut off.
            g.setClip((screenW >> 1) - (buttonWidth >> 1) - gap - buttonWidth, buttonY - buttonHeight - 5,
                    3 * buttonWidth + 2 * gap, buttonHeight + 5);

            int total = buttonOrder.length;
            for (int i = 0; i < total; i++) {
                bonusSprites[buttonOrder[i]].draw(g, buttonX, buttonY);
                buttonX += buttonWidth + gap;
            }

            // Restores the full-screen clip so the arrows and all later overlays are not cut to
            // the strip area.
            g.setClip(0, 0, screenW, screenH);

            int arrowY = buttonY - (buttonHeight >> 1);
            // The left arrow uses sprite 14 when flagG is set and 12 otherwise. The right arrow,
            // drawn 3 pixels from the right edge, uses 15 or 13 depending on flagH.
            if (flagG) bonusSprites[14].draw(g, 3, arrowY);
            else bonusSprites[12].draw(g, 3, arrowY);

            int rightX = screenW - 3;
            if (flagH) bonusSprites[15].draw(g, rightX, arrowY);
            else bonusSprites[13].draw(g, rightX, arrowY);

            // The caption is shown only while layoutMode is 0. phase 5 to 9 picks the string, and
            // anchor 17 is HCENTER | TOP in MIDP Graphics.
            if (layoutMode == 0) {
                int textX = screenW >> 1;
                int textY = screenH - fontH;

                switch (phase) {
                    case 5 -> font.drawString(g, label, textX, textY, 17);
                    case 6 -> font.drawString(g, title, textX, textY, 17);
                    case 7 -> font.drawString(g, author, textX, textY, 17);
                    case 8 -> font.drawString(g, message, textX, textY, 17);
                    case 9 -> font.drawString(g, hint, textX, textY, 17);
                    default -> {
                    }
                }
            }
        }

        drawGrid(g);
        drawTiles(g);

        // The cursor overlays draw in state 40 only when active is set. Otherwise they are skipped
        // in states 26 and 28 to 31, and in state 27 while the owner is in a dialog.
        if (state == 40) {
            if (active) {
                paint(g);
                paintForKey(g, state);
            }
        } else if (state != 26
                && (!owner.inDialog && state == 27 || state != 27)
                && state != 28
                && state != 29
                && state != 30
                && state != 31) {

            paint(g);
            paintForKey(g, state);
        }

        drawHeader(g);
        drawFooter(g);

        /* ===== Block status panel ===== */
        if (drawReady && (state == 13 || state == 16 || state == 17 || state == 27 && !owner.inDialog)) {
            // The index picks which entry of the cursor cell's counts array fills the panel.
            int dir = computeFlagIndex();
            int bx = drawX;
            int by = drawY;
            panelFrame.draw(g, bx, by);

            int flags = cells[cursorPos[0]][cursorPos[1]].counts[dir];
            Sprite spr = null;

            // Icon slot i is filled when i <= flags and shows emptyIcon otherwise. While
            // blockActive is set, the loop stops after blockIndex slots.
            for (int i = 1; i <= 3 && (!blockActive || i <= blockIndex); i++) {
                if (i == 1) {
                    spr = blockSprites[0];
                    bx = drawX + panelFrame.getFrame(2).x;
                } else if (i == 2) {
                    spr = blockSprites[1];
                    bx = drawX + panelFrame.getFrame(3).x;
                } else if (i == 3) {
                    spr = blockSprites[2];
                    bx = drawX + panelFrame.getFrame(4).x;
                }

                if (i <= flags) {
                    spr.draw(g, bx, by);
                } else {
                    emptyIcon.draw(g, bx, by);
                }
            }

            // Positions come from panelFrame's frame rectangles. The y values are taken relative
            // to frame 3, because the icons above were drawn at drawY itself.
            bx = drawX + panelFrame.getFrame(0).x;
            by = drawY + (panelFrame.getFrame(0).y - panelFrame.getFrame(3).y);
            bottomFrame.draw(g, bx, by);

            bx = drawX + panelFrame.getFrame(1).x;
            by = drawY + (panelFrame.getFrame(1).y - panelFrame.getFrame(3).y)
                    + (panelFrame.getFrame(1).height >> 1) - (font.getHeight() >> 1);

            font.drawString(g, caption3, bx, by, 20);
        }

        /* ===== Animated icon in the screen centre ===== */
        if ((state == 11 || state == 12) && dirty2) {
            // Shown in states 11 and 12 only while dirty2 is set, with activeCount2 passed to
            // Tools.drawSprite.
            int sx = Screen.getWidth() >> 1;
            int sy = Screen.getHeight() >> 1;
            Tools.drawSprite(g, cursorSprite, activeCount2, -1, 'x', false, sx, sy, 65);
        }
    }
}
