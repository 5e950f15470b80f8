import javax.microedition.lcdui.Graphics;

public class Limb {
    public FrameAnimator bodyAnim;
    public FrameAnimator fistAnim;
    public FrameAnimator weaponAnim;
    private int baseX;
    private int originX;
    private int baseY;
    private int targetX;
    private int targetY;
    private int velocity;
    private int offset;
    private int strength;
    private int amplitude;
    private int secondaryAmplitude;
    private int prevX = 0;
    private int prevY = 0;
    private int timer = 0;
    private int range;

    Limb()
    {
        bodyAnim = SpriteFactory.create(3, 65655);
        fistAnim = SpriteFactory.create(3, 65666);
        weaponAnim = SpriteFactory.create(3, 65654);
    }

    public void drawLimb(Graphics g, int originX, int originY, int yoff, int xoff, boolean thicker, AnimatedSprite emData) {

        // World units map to pixels at 15/256 with y pointing up, so 512 units is 30 pixels. yoff
        // shifts the x axis and xoff the y axis.
        int x0 = originX + ((this.originX - yoff) * 15 >> 8);
        int y0 = originY - ((baseY - xoff) * 15 >> 8) - 0;
        int x1 = originX + ((targetX - yoff) * 15 >> 8);
        int y1 = originY - ((targetY - xoff) * 15 >> 8);
        if(!emData.isTypeOne() && (!emData.isTypeZero() || emData.getState()==2 || emData.getState()==4))
        {
            // Two colored lines one pixel apart draw the limb two pixels wide.
            g.setColor(5202537);
            g.drawLine(x0, y0, x1, y1);
            g.setColor(6915212);
            g.drawLine(x0 + 1, y0, x1 + 1, y1);

            // pick the fist frame from the swing velocity
            int animId=2;

            // Thresholds are in velocity*256. For example, 4 gives 1024, above 910, so frame 1; 9
            // gives 2304, past 2184, so frame 0. Negatives mirror into frames 3 and 4; anything
            // else is frame 2.
            int fci = velocity<<8;
            if(fci>182*5)
            {
                if(fci>=182*12)animId=0;else animId=1;
            }
            else
            if(fci<=-182*5)
            {
                if(fci<=-182*12)animId=4;else animId=3;
            }
            fistAnim.resetToFrame(animId);
            bodyAnim.resetToFrame(animId);
            if(thicker)fistAnim.paint(g, x1, y1);else
                bodyAnim.paint(g, x1, y1);
        }
        else
        {
            Frame frame = emData.findFrame(0);
            int fw = frame.getWidth();
            // The height of region 0 is scaled by the cosine of the scroll value. It is then
            // turned back into world units for footY.
            int my = -bodyAnim.getRegion(0).getHeight() * MathUtil.cos(emData.getScrollX()) >> 10;
            int footY = originY - ((getY() - (my << 8) / 15 - xoff) * 15 >> 8);
            int yof=30;
            y1 -= yof;
            // The vertical span from the tip, lifted 30 pixels, down to the bottom of frame 0. The
            // splayed lines reach fw to each side.
            int ww = footY + frame.getHeight() - y1;
            g.setColor(5202537);
            g.drawLine(x0, y0, x1, y1);
            g.setColor(6915212);
            g.drawLine(x0 + 1, y0, x1+1, y1);


            int state=emData.getState();
            if(state==1 || state==6|| state==3|| state==4)
            {
                // States 1 and 6 always get the splayed lines. States 3 and 4 get them only when
                // isTypeZero() is false.
                if( (!emData.isTypeZero()) || (state==1 || state==6))
                {
                    g.setColor(5202537);
                    g.drawLine(x1, y1, x1 - fw , y1 + ww);
                    g.drawLine(x1, y1, x1 + fw , y1 + ww);

                    g.setColor(6915212);
                    g.drawLine(x1+1, y1, x1  - fw+1, y1 + ww);
                    g.drawLine(x1+1, y1, x1  + fw+1, y1 + ww);
                }
            }
            weaponAnim.paint(g, x1, y1);
        }

    }

    public void update(  AnimatedSprite em, int deltaTIme
    )
    {
        timer += deltaTIme;
        // baseX grows by two thirds of the elapsed time while in state 6 or short of range.
        // Hitting the cap (70% of range for type one, so 300 gives 210) moves state 6 to 1.
        if (em.getState() == 6 || baseX < range ) {
            setDistance(baseX+deltaTIme*2/3);
            if(em.isTypeOne()){if(baseX >=range*70/100){setDistance(range*70/100);if (em.getState() == 6) em.setState(1);}}
            else
            { if (baseX >=   range) {
            setDistance(range);
                if (em.getState() == 6) em.setState(1);
            } }

        }

        // The phase is timer*200/strength modulo 256, so strength must not be 0.
        targetX = amplitude * MathUtil.cos((timer * 200 / strength % 256) << 8) >> 10;

        if(em.isTypeOne())velocity=0;
        else
        velocity = -targetX/32;
        int y = -(secondaryAmplitude * MathUtil.sin((timer * 200 / strength % 256) << 8) >> 10);
        targetY = baseY - offset - baseX + y;

        // The clamp comes only after timer has used the value, and it keeps the divisions below
        // from dividing by zero.
        if(deltaTIme<=0)deltaTIme=1;
        if(em.getState()==1 || em.getState()==6)
        {
            // Only vertical change of zero or less is passed on; positive differences become 0.
            int vel=Math.min(0,  (targetY - prevY) * 256 / deltaTIme );
            em.setExtent((targetX - prevX) * 8 * 13 / deltaTIme, vel);
            em.setPosition(targetX, targetY);
            em.setScrollXPixels(velocity*80/100 );
        }
        // Updated on every call, whatever the state, so the next deltas span a single update.
        prevX = targetX;
        prevY = targetY;
    }

    public void reset(int y, int strengthId, int colId, int rowId)
    {
        setOffset(y, colId, rowId);

        originX = 0;

        // range must already be set through setRange. baseX starts at a third of it.
        setDistance(range/3);

        velocity=0;
        timer = 0;
        offset = 0;
        // With timer at 0 the phase is 0, so targetX starts at amplitude*cos(0)>>8.
        strength = Config.periods[strengthId];
        amplitude = 128;
        secondaryAmplitude = 64;
        targetX = amplitude * MathUtil.cos((timer * 200 / strength % 256) << 8) >> 10;
        int yy = -(secondaryAmplitude * MathUtil.sin((timer * 200 / strength % 256) << 8) >> 10);
        targetY = baseY - offset - baseX + yy;
    }

    public void setPose(int i, int colId9x6, int rowId9x6, int rows9x6, int[] mmRef
    )
    {
        if(i==0){
            int strenghIdx =colId9x6;
            if(rowId9x6+1==rows9x6)
            {
                // The period runs from periods[idx] toward periods[idx+2] over rowCounts rows, so
                // idx+2 must be a valid index.
                setScale(Config.lastRowPeriods[strenghIdx]-rowId9x6*(Config.lastRowPeriods[strenghIdx]-Config.lastRowPeriods[strenghIdx+2])/Config.levelRows[colId9x6]    );

                // Amplitudes grow 1.25% per row. For example, row 8 gives 100+10 = 110%.
                amplitude = Config.lastRowAmplitudes[colId9x6] * (100 + rowId9x6 * 100 / 80) / 100;
                secondaryAmplitude = Config.lastRowSecondaryAmplitudes[colId9x6] * (100 + rowId9x6 * 100 / 80) / 100;
            }
            else{
                setScale(    Config.periods[strenghIdx]-rowId9x6*(Config.periods[strenghIdx]-Config.periods[strenghIdx+2])/Config.levelRows[colId9x6]);

                amplitude = Config.amplitudes[colId9x6] * (100 + rowId9x6 * 100 / 80) / 100;
                secondaryAmplitude = Config.secondaryAmplitudes[colId9x6] * (100 + rowId9x6 * 100 / 80) / 100;
            }
            // Row 0 always gets phase 0. Later rows shift by topHeight on the last row and by
            // blockHeight otherwise.
            if(rowId9x6==0){ setPhase(-( rowId9x6 * (StackGame.baseHeight) / 100));

            }
            else
                if(rowId9x6==rows9x6-1){ setPhase(-( rowId9x6 * (StackGame.topHeight) / 100));
                }
                else{ setPhase(-( rowId9x6 * (StackGame.blockHeight) / 100));
            }

        }
        else {
            // Here amplitudes grow 0.5% per row, and the period is held no lower than
            // periods[colId9x6+2].
            amplitude = Config.amplitudes[colId9x6] * (100 + rowId9x6 * 100 / 200) / 100;
            secondaryAmplitude = Config.secondaryAmplitudes[colId9x6] * (100 + rowId9x6 * 100 / 200) / 100;
            if(rowId9x6 < 100)
            {setScale(Math.max(Config.periods[colId9x6+2], Config.periods[0]-rowId9x6*(Config.periods[0]-Config.periods[colId9x6+2])/100));
            }
            else
            {setPhase(   -Math.min(256,128+(rowId9x6-100)*256/300)   );
            }
            if(rowId9x6==0){ setPhase(-( rowId9x6 * (StackGame.baseHeight) / 200));

            }
            else
            if(rowId9x6==rows9x6-1){ setPhase(-( rowId9x6 * (StackGame.topHeight) / 200));
            }
            else{ setPhase(-( rowId9x6 * (StackGame.blockHeight) / 200));
            }

        }
    }

    public void setOffset(int y, int colId9x6, int rowId9x6)
    {
        // Screen.getHeight()*-23/100 truncates toward zero, so a height of 240 gives -55. Half of
        // baseHeight applies to the first column, topHeight when colId9x6 equals the third argument
        // minus one, and blockHeight otherwise.
        if(colId9x6==0){ baseY = (y - (MathUtil.toWorld(Screen.getHeight() * -23 / 100))) + (StackGame.baseHeight/2);

        }
        else
        if(colId9x6==rowId9x6-1){ baseY = (y - (MathUtil.toWorld(Screen.getHeight() * -23 / 100))) + (StackGame.topHeight/2);
        }
        else{ baseY = (y - (MathUtil.toWorld(Screen.getHeight() * -23 / 100))) + (StackGame.blockHeight/2);
        }

    }

    public void setPivot(int x, int y)
    {
        targetX = x;
        targetY = y;
    }

    public void setScale(int S)
    {
        strength = S;
    }

    public void setStrengthIndex(int i)
    {
        strength = Config.periods[i];
    }

    public void setDistance(int C)
    {
        baseX = C;
    }

    public void setRange(int R)
    {
        range = R;
    }

    public void setPhase(int C)
    {
        offset = C;
    }

    public int getX()
    {
        return targetX;
    }

    public int getY()
    {
        return targetY;
    }

    public int getVelocity()
    {
        return velocity;
    }

    public int getBaseY()
    {
        return baseY;
    }
}
