/*
 * Draws and times one animated character whose body sprite is picked by row from laneTable. The
 * constructor loads only the body sprites for the current GameScreen sub mode, plus the extra
 * sprite for that mode. It then starts in state 0 with no row, so setRow or selectRow must choose
 * a row before the character is painted or advanced in another state. advance moves the effect,
 * flash and extra-sprite clocks. paint turns the fixed-point offsets, the angle and, in some
 * states, the level position into screen coordinates. It then draws the body or the extra sprite,
 * then any one-shot effect, then the flashing overlay.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Character sprite with animation rows, a flashing overlay and one-shot effect animations.
 */

public final class Character
{
    private int row;
    private int offX;
    private int offY;
    private int destX;
    private int destY;
    private int angle;
    private int angleStep;
    private int speed;
    private int frameTime;
    private int state;
    private Sprite body;
    private Sprite overlay;
    private boolean isFlashing;
    private int flashTime;
    private int pending;
    private int effectIndex;
    private int effectTime;
    private Sprite effect;
    /**
     * Twelve rows in three groups of four. Column 0 is the group, compared with the sub mode and
     * with jumpAmount in selectRow. Column 1 is the edge type read by selectRow, paint, isFlying
     * and isGrounded. Column 2 is what getRowDuration returns.
     */
    public static final int[][] laneTable = {
        {
        0, -1, 0, 1, 5
    }, 
    {
        0, 1, 0, 5, 10
    }, 
    {
        0, 2, 1, 5, 10
    }, 
    {
        0, 0, 0, 1, 3
    }, 
    {
        1, -1, 0, 1, 5
    }, 
    {
        1, 1, 0, 5, 10
    }, 
    {
        1, 2, 1, 5, 10
    }, 
    {
        1, 0, 0, 1, 3
    }, 
    {
        2, -1, 0, 1, 5
    }, 
    {
        2, 1, 0, 5, 10
    }, 
    {
        2, 2, 1, 5, 10
    }, 
    {
        2, 0, 0, 1, 3
    }
};



    /**
     * Body sprite ids, indexed the same way as laneTable rows.
     */
    private static final int[] frameIds = {
        131213, 131210, 131208, 131198, 131207, 131199, 131214,
        131218, 131220, 131212, 131200, 131209
    };
    /**
     * Static and shared by all instances; each constructor replaces it, and entries for other sub
     * modes stay null.
     */
    public static Sprite[] sprites = null;
    /**
     * One extra sprite id for each of sub modes 0, 1 and 2.
     */
    private static final int[] extraIds = {
        131696, 131695, 131694
    };
    private Sprite[] extraSprites;
    /**
     * startEffect indexes this, and effectRepeats, with its effect type minus 12.
     */
    private static final int[] effectIds = {
        131234, 131230, 131232, 131236
    };
    private static final int[] effectRepeats = {
        1, 1, 1, 1
    };

    /**
     * Restarts each extra sprite that was loaded, skipping the null entries of other sub modes.
     */
    public final void resetExtras()
    {
        for(int i = 0; i < extraSprites.length; i++)
        {
            if(extraSprites[i] != null)
            {
                extraSprites[i].play(0, 1, false);
            }
        }
    }

    Character()
    {
        sprites = null;
        sprites = new Sprite[frameIds.length];

        for(int i = 0; i < frameIds.length; i++)
        {
            // Row 0 is loaded in any sub mode; other rows load only when their group equals the
            // sub mode, e.g. sub mode 1 loads rows 0 and 4 to 7.
            if(i == 0 || i >= 12 || laneTable[i][0] == GameScreen.getSubMode())
            {
                sprites[i] = SpriteLoader.load(frameIds[i]);
            }
        }
        
        extraSprites = new Sprite[extraIds.length];

        for(int i = 0; i < extraIds.length; i++)
        {
            boolean needed = false;
            // Only the extra sprite whose index equals the sub mode is loaded; any other sub mode
            // loads none.
            switch(GameScreen.getSubMode())
            {
                default:
                    break;

                case 2:
                    if(i == 2)
                    {
                        needed = true;
                    }
                    break;

                case 1:
                    if(i == 1)
                    {
                        needed = true;
                    }
                    break;

                case 0:
                    if(i == 0)
                    {
                        needed = true;
                    }
                    break;
            }
            if(needed)
            {
                extraSprites[i] = SpriteLoader.load(extraIds[i]);
            }
        }
        // State 0 is skipped by both paint and advance, and body stays unset until setRow runs.
        setState(0);
        row = -1;
        overlay = SpriteLoader.load(131222);
        overlay.play(0, -1, false);
        effectIndex = -1;
    }

    public final void paint(Graphics g, int centerX, int centerY, int cameraX, int cameraY, 
                            Level level, int invincibilityTime, boolean stopParticles)
    {
        if(state == 0 || state == 4)
        {
            return;
        }
        // Offsets carry 8 fractional bits and are scaled by 20 pixels per unit, e.g. offX 512
        // draws 40 pixels right of centerX. Screen y shrinks as offY rises above cameraY.
        int posX = centerX + ((20 * offX) >> 8);
        int posY = centerY - ((20 * (offY - cameraY)) >> 8);
        // Only rows with edge type -1 or 2 get a frame chosen from the angle; other rows keep
        // their sprite's own frame.
        if((invincibilityTime <= 0 || laneTable[row][1] != 0) && (laneTable[row][1] == -1 || laneTable[row][1] == 2))
        {
            int frame = 0;
            // Maps angle ranges to frames 0 to 6, e.g. angle 1000 gives frame 2, -500 gives frame
            // 4 and 0 gives frame 3.
            if(angle > 364)
            {
                if(angle < 1274)
                {
                    frame = 2;
                } else
                if(angle < 2184)
                {
                    frame = 1;
                } else
                {
                    frame = 0;
                }
            } else
            if(angle <= -1274)
            {
                if(angle > -2184)
                {
                    frame = 5;
                } else
                {
                    frame = 6;
                }
            } else
            if(angle > -364)
            {
                frame = 3;
            } else
            {
                frame = 4;
            }
            body.setFrame(frame);
        }
        g.setColor(0, 255, 0);

        if(state == 1 || state == 6 || state == 3)
        {
            // In states 1, 3 and 6 the character is placed from the level's position, shifted by
            // the level frame height rotated by angle. The vertical pixel shift is turned back
            // into world units (<<8 then /20) before the usual world-to-screen scaling.
            int hangY = (-level.sprite.getFrame(0).height * FixedTrig.cos(angle)) >> 10;
            int levelY = level.y - ((hangY << 8) / 20);
            posX = centerX + ((20 * level.x) >> 8);
            posY = centerY - ((20 * (levelY - cameraY)) >> 8);
            posX += (-level.sprite.getFrame(0).height * FixedTrig.sin(angle)) >> 10;
        }
        
        // On a grounded row during invincibility the body is replaced by the sub mode's extra
        // sprite, which is drawn only when stopParticles is true.
        if(invincibilityTime > 0 && laneTable[row][1] == 0)
        {
            if(stopParticles)
            {
                switch(GameScreen.getSubMode())
                {
                    case 0:
                        extraSprites[0].draw(g, posX, posY);
                        break;

                    case 1:
                        extraSprites[1].draw(g, posX, posY);
                        
                        break;

                    case 2:
                        extraSprites[2].draw(g, posX, posY);
                        break;
                }
            }
        } else
        {
            body.draw(g, posX, posY);
        }
        
        // The effect and the flashing overlay are drawn after the body so they appear on top.
        if(effectIndex >= 0)
        {
            effect.draw(g, posX, posY);
        }
        if(isFlashing)
        {
            overlay.setTime(flashTime);
            overlay.draw(g, posX, posY);
        }
    }
    
    /**
     * Returns -1 in every case and does nothing in state 0.
     */
    public final int advance(int deltaTime, int particleTimer, boolean allowEffects)
    {
        if(state == 0)
        {
            return -1;
        }

        // The extra sprite animates only while particleTimer is positive on a grounded row.
        if(particleTimer > 0 && laneTable[row][1] == 0)
        {
            switch(GameScreen.getSubMode())
            {
                case 0:
                    extraSprites[0].update(deltaTime);
                    break;

                case 1:
                    extraSprites[1].update(deltaTime);
                    break;

                case 2:
                    extraSprites[2].update(deltaTime);
                    break;
            }
        }
        frameTime += deltaTime;

        if(effectIndex >= 0)
        {
            effectTime += deltaTime;
            effect.setTime(effectTime);
            // Once the effect has run its full duration it is cleared, so paint stops drawing it.
            if(effectTime >= effect.getDuration())
            {
                effectIndex = -1;
            }
        }

        flashTime += deltaTime;
        // Keeps a negative deltaTime from pushing the flash clock below 0.
        if(flashTime < 0)
        {
            flashTime = 0;
        }
        return -1;
    }

    public final void setOffset(int x, int y)
    {
        offX = x;
        offY = y;
    }

    public final void setOffX(int x)
    {
        offX = x;
    }

    public final void setOffY(int y)
    {
        offY = y;
    }

    public final int getOffY()
    {
        return offY;
    }

    public final int getOffX()
    {
        return offX;
    }

    public final void setDest(int x, int y)
    {
        destX = x;
        destY = y;
    }

    public final int getDestX()
    {
        return destX;
    }

    public final int getDestY()
    {
        return destY;
    }

    public final void setSpeed(int spd)
    {
        speed = spd;
    }

    public final int getSpeed()
    {
        return speed;
    }

    /**
     * Stores whole degrees with 8 fractional bits, e.g. 90 becomes 23040.
     */
    public final void setAngleDeg(int degrees)
    {
        angle = degrees << 8;
    }

    public final void setAngle(int a)
    {
        angle = a;
    }

    public final int getAngle()
    {
        return angle;
    }

    /**
     * Uses the same 8-bit shift as setAngleDeg.
     */
    public final void setAngleStep(int a)
    {
        angleStep = a << 8;
    }

    public final int getAngleStep()
    {
        return angleStep;
    }

    public final void setState(int s)
    {
        state = s;
        frameTime = 0;
    }

    public final int getState()
    {
        return state;
    }

    /**
     * Changes the body sprite only when the row changes, but always clears pending and restarts
     * frameTime.
     */
    public final void setRow(int r)
    {
        pending = -1;
        if(r != row)
        {
            body = sprites[r];
        }
        row = r;
        frameTime = 0;
    }

    public final Anchor getBodyFrame()
    {
        return body.getFrame(0);
    }

    public final int getFrameCount()
    {
        return body.getFrameCount();
    }

    public final void setPending(int pendingVal)
    {
        pending = pendingVal;
    }

    public final int getRow()
    {
        return row;
    }

    /**
     * True for rows 1, 5 and 9.
     */
    public final boolean isFlying()
    {
        if(laneTable[row][1] == 1)
        {
            return true;
        }
        return false;
    }

    /**
     * True for rows 3, 7 and 11.
     */
    public final boolean isGrounded()
    {
        if(laneTable[row][1] == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns 1 for rows 2, 6 and 10 and 0 otherwise.
     */
    public final int getRowDuration()
    {
        return laneTable[row][2];
    }

    public final int getPending()
    {
        return pending;
    }

    /**
     * A pending value of -1 means none; setRow resets it to -1.
     */
    public final boolean hasPending()
    {
        if(pending != -1)
        {
            return true;
        }
        return false;
    }

    /**
     * flashTime is zeroed whenever flashing was off before the call, so a new flash starts its
     * overlay from the beginning while repeated true calls keep it running.
     */
    public final void setFlashing(boolean f)
    {
        if(!isFlashing)
        {
            flashTime = 0;
        }
        isFlashing = f;
    }

    public final void stopEffect()
    {
        effectIndex = -1;
    }

    /**
     * Types 12 to 15 select effects 0 to 3, e.g. 13 loads the second effect id, and each call
     * loads a fresh sprite and restarts effectTime. Type -1 just clears the effect.
     */
    public final void startEffect(int effectType)
    {
        effectTime = 0;

        if(effectType == -1)
        {
            effectIndex = -1;
            return;
        }
        effectIndex = effectType - 12;
        effect = new Sprite();
        effect = SpriteLoader.load(effectIds[effectIndex]);
        effect.play(0, effectRepeats[effectIndex], true);
    }

    /**
     * The edge type is 0 when frameCount is 0, and 1 when upDown is 0 and frameCount is the last
     * count for jumpAmount in Tables.maxCounts; otherwise it is -1.
     */
    public final void selectRow(int upDown, int jumpAmount, int frameCount)
    {
        int edgeType = -1;
        if(frameCount == 0)
        {
            edgeType = 0;
        } else
        if(upDown == 0 && frameCount == Tables.maxCounts[jumpAmount] - 1)
        {
            edgeType = 1;
        }
        int selectedRow = -1;
        for(int i = 0; i < laneTable.length; i++)
        {
            // Among the group's rows, a row matches on edge -1, on the current edge type, or on
            // edge 2 at a positive multiple of 5. With upDown 0 the last match wins. Otherwise the
            // first match with an edge other than -1 stops the search. E.g. jumpAmount 0, upDown
            // 1, frameCount 10 picks row 2.
            if(laneTable[i][0] == jumpAmount && (laneTable[i][1] == -1 || laneTable[i][1] == edgeType || laneTable[i][1] == 2 && frameCount > 0 && frameCount % 5 == 0))
            {
                selectedRow = i;
                if(upDown != 0 && laneTable[i][1] != -1)
                {
                    break;
                }
            }
        }
        setRow(selectedRow);
    }
}
