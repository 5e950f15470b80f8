/*
 * Moves and draws a swinging point hung below an anchor, and applies the swing to an
 * AnimatedSprite. update accumulates time, grows distance toward range, and derives the target
 * point from the cosine and sine of a phase set by period and the two amplitudes. While the sprite
 * is in state 1 or 6, update also pushes the position, rates and scroll into it. drawLimb reads
 * the same target point to draw a two-colour line from the anchor with one of three animators at
 * its end. setRange must come before reset, and reset or setPose sets the period that update
 * divides by.
 */
import javax.microedition.lcdui.Graphics;

public class Limb {
    public FrameAnimator bodyAnim;
    public FrameAnimator fistAnim;
    public FrameAnimator weaponAnim;
    /**
     * Length subtracted from baseY. It grows toward range in update and is capped at 70% of range
     * for type-one sprites.
     */
    private int distance;
    private int originX;
    private int baseY;
    private int targetX;
    private int targetY;
    private int velocity;
    private int offset;
    private int period;
    private int amplitude;
    private int secondaryAmplitude;
    /**
     * Target point from the previous update, used to turn movement into rates.
     */
    private int prevX = 0;
    private int prevY = 0;
    private int timer = 0;
    /**
     * Cap for distance; it must be set through setRange before reset.
     */
    private int range;

    Limb()
    {
        bodyAnim = SpriteFactory.create(3, 65655);
        fistAnim = SpriteFactory.create(3, 65666);
        weaponAnim = SpriteFactory.create(3, 65654);
    }

    public void drawLimb(Graphics g, int originX, int originY, int cameraX, int cameraY, boolean hooked, AnimatedSprite block) {

        // World units map to pixels at 15/256 with y pointing up, so 512 units is 30 pixels. cameraX
        // shifts the x axis and cameraY the y axis.
        int x0 = originX + ((this.originX - cameraX) * 15 >> 8);
        int y0 = originY - ((baseY - cameraY) * 15 >> 8) - 0;
        int x1 = originX + ((targetX - cameraX) * 15 >> 8);
        int y1 = originY - ((targetY - cameraY) * 15 >> 8);
        // The line and a velocity pose are drawn unless the sprite is type one, or type zero
        // outside states 2 and 4; those cases go to the branch below.
        if(!block.isTypeOne() && (!block.isTypeZero() || block.getState()==2 || block.getState()==4))
        {
            // Two lines one pixel apart in two colours make a line two pixels wide.
            g.setColor(5202537);
            g.drawLine(x0, y0, x1, y1);
            g.setColor(6915212);
            g.drawLine(x0 + 1, y0, x1 + 1, y1);

            // pick the fist frame from the swing velocity
            int frameIndex=2;

            // velocity times 256 is compared with multiples of 182. Velocity 5 gives 1280, above
            // 910 but below 2184, so frame 1; 9 gives 2304 and frame 0; negative values map to 3
            // and 4 the same way; values in between give frame 2.
            int scaledVelocity = velocity<<8;
            if(scaledVelocity>182*5)
            {
                if(scaledVelocity>=182*12)frameIndex=0;else frameIndex=1;
            }
            else
            if(scaledVelocity<=-182*5)
            {
                if(scaledVelocity<=-182*12)frameIndex=4;else frameIndex=3;
            }
            // resetToFrame pins both animators to that still frame on each draw, and hooked
            // chooses fistAnim over bodyAnim.
            fistAnim.resetToFrame(frameIndex);
            bodyAnim.resetToFrame(frameIndex);
            if(hooked)fistAnim.paint(g, x1, y1);else
                bodyAnim.paint(g, x1, y1);
        }
        else
        {
            Frame frame = block.findFrame(0);
            int fw = frame.getWidth();
            // hangY is a pixel amount. It is turned into world units by shifting left 8 and
            // dividing by 15, then footY comes from the usual projection.
            int hangY = -bodyAnim.getRegion(0).getHeight() * MathUtil.cos(block.getScrollX()) >> 10;
            int footY = originY - ((getY() - (hangY << 8) / 15 - cameraY) * 15 >> 8);
            // The end point is raised 30 pixels, and spanY reaches from there to the bottom of
            // frame 0 placed at footY.
            y1 -= 30;
            int spanY = footY + frame.getHeight() - y1;
            g.setColor(5202537);
            g.drawLine(x0, y0, x1, y1);
            g.setColor(6915212);
            g.drawLine(x0 + 1, y0, x1+1, y1);


            int state=block.getState();
            // Two diagonal lines spread by the frame width reach down from the raised point in
            // states 1 and 6, and in states 3 and 4 only when the sprite is not type zero.
            if(state==1 || state==6|| state==3|| state==4)
            {
                if( (!block.isTypeZero()) || (state==1 || state==6))
                {
                    g.setColor(5202537);
                    g.drawLine(x1, y1, x1 - fw , y1 + spanY);
                    g.drawLine(x1, y1, x1 + fw , y1 + spanY);

                    g.setColor(6915212);
                    g.drawLine(x1+1, y1, x1  - fw+1, y1 + spanY);
                    g.drawLine(x1+1, y1, x1  + fw+1, y1 + spanY);
                }
            }
            weaponAnim.paint(g, x1, y1);
        }

    }

    public void update(  AnimatedSprite block, int deltaTime
    )
    {
        // timer takes the raw deltaTime; the clamp to at least 1 further down only guards the rate
        // divisions.
        timer += deltaTime;
        // distance grows by two thirds of the elapsed time while in state 6 or short of range.
        // Hitting the cap (70% of range for type one, so 300 gives 210) moves state 6 to 1.
        if (block.getState() == 6 || distance < range ) {
            // Example: deltaTime 30 adds 20. In state 6 growth runs even at range, so the cap is
            // reached at once and the state switches on that call.
            setDistance(distance+deltaTime*2/3);
            if(block.isTypeOne()){if(distance >=range*70/100){setDistance(range*70/100);if (block.getState() == 6) block.setState(1);}}
            else
            { if (distance >=   range) {
            setDistance(range);
                if (block.getState() == 6) block.setState(1);
            } }

        }

        // The phase is timer*200/period modulo 256, so period must not be 0.
        targetX = amplitude * MathUtil.cos((timer * 200 / period % 256) << 8) >> 10;

        // velocity is the swing's x negated and divided by 32, so targetX 128 gives -4; type-one
        // sprites get 0.
        if(block.isTypeOne())velocity=0;
        else
        velocity = -targetX/32;
        int y = -(secondaryAmplitude * MathUtil.sin((timer * 200 / period % 256) << 8) >> 10);
        // targetY combines the base height, the row offset, the grown distance and the vertical
        // swing.
        targetY = baseY - offset - distance + y;

        if(deltaTime<=0)deltaTime=1;
        if(block.getState()==1 || block.getState()==6)
        {
            // The vertical rate is in 256ths per time unit and clamped so only non-positive values
            // reach the sprite. The horizontal rate is the x change times 104 over the time: a
            // change of 10 over 20 units gives 52.
            int vel=Math.min(0,  (targetY - prevY) * 256 / deltaTime );
            block.setExtent((targetX - prevX) * 8 * 13 / deltaTime, vel);
            block.setPosition(targetX, targetY);
            // Scroll follows 80% of velocity, truncated toward zero, so -4 gives -3.
            block.setScrollXPixels(velocity*80/100 );
        }
        // Stored after the sprite update so the next call measures change since this one.
        prevX = targetX;
        prevY = targetY;
    }

    public void reset(int y, int difficulty, int row, int rows)
    {
        // setOffset sets baseY for this row before the start point is computed from it.
        setOffset(y, row, rows);

        originX = 0;

        // range must already be set through setRange. distance starts at a third of it.
        setDistance(range/3);

        velocity=0;
        timer = 0;
        offset = 0;
        // The period and amplitudes set here are defaults that setPose may replace; the start
        // point below is taken at timer 0.
        period = Config.periods[difficulty];
        amplitude = 128;
        secondaryAmplitude = 64;
        targetX = amplitude * MathUtil.cos((timer * 200 / period % 256) << 8) >> 10;
        int swingY = -(secondaryAmplitude * MathUtil.sin((timer * 200 / period % 256) << 8) >> 10);
        targetY = baseY - offset - distance + swingY;
    }

    public void setPose(int mode, int difficulty, int row, int rows, int[] rowOffsets
    )
    {
        // Mode 0 scales the amplitudes by row*100/80 percent, so row 8 gives 110%, and uses the
        // last-row tables when row is the last of rows.
        if(mode==0){
            if(row+1==rows)
            {
                // The period runs from periods[difficulty] toward periods[difficulty+2] over rowCounts rows, so
                // difficulty+2 must be a valid index.
                setPeriod(Config.lastRowPeriods[difficulty]-row*(Config.lastRowPeriods[difficulty]-Config.lastRowPeriods[difficulty+2])/Config.levelRows[difficulty]    );

                amplitude = Config.lastRowAmplitudes[difficulty] * (100 + row * 100 / 80) / 100;
                secondaryAmplitude = Config.lastRowSecondaryAmplitudes[difficulty] * (100 + row * 100 / 80) / 100;
            }
            else{
                // Example: periods of 2000 and 1000 two indexes apart, with 10 level rows, give
                // row 5 a period of 1500.
                setPeriod(    Config.periods[difficulty]-row*(Config.periods[difficulty]-Config.periods[difficulty+2])/Config.levelRows[difficulty]);

                amplitude = Config.amplitudes[difficulty] * (100 + row * 100 / 80) / 100;
                secondaryAmplitude = Config.secondaryAmplitudes[difficulty] * (100 + row * 100 / 80) / 100;
            }
            // Row 0 always gets phase 0. Later rows shift by topHeight on the last row and by
            // blockHeight otherwise.
            if(row==0){ setPhase(-( row * (StackGame.baseHeight) / 100));

            }
            else
                if(row==rows-1){ setPhase(-( row * (StackGame.topHeight) / 100));
                }
                else{ setPhase(-( row * (StackGame.blockHeight) / 100));
            }

        }
        else {
            // Here amplitudes grow 0.5% per row, and the period is held no lower than
            // periods[difficulty+2].
            amplitude = Config.amplitudes[difficulty] * (100 + row * 100 / 200) / 100;
            // Example: row 40 gives 100 + 4000/200, which is 120 percent.
            secondaryAmplitude = Config.secondaryAmplitudes[difficulty] * (100 + row * 100 / 200) / 100;
            // Only rows below 100 change the period here; from row 100 on it keeps its earlier
            // value.
            if(row < 100)
            {setPeriod(Math.max(Config.periods[difficulty+2], Config.periods[0]-row*(Config.periods[0]-Config.periods[difficulty+2])/100));
            }
            else
            {setPhase(   -Math.min(256,128+(row-100)*256/300)   );
            }
            // Phase steps per row use the height for that kind of row, at half the mode-0 rate.
            if(row==0){ setPhase(-( row * (StackGame.baseHeight) / 200));

            }
            else
            if(row==rows-1){ setPhase(-( row * (StackGame.topHeight) / 200));
            }
            else{ setPhase(-( row * (StackGame.blockHeight) / 200));
            }

        }
    }

    public void setOffset(int y, int row, int rows)
    {
        // Screen.getHeight()*-23/100 truncates toward zero, so a height of 240 gives -55. Half of
        // baseHeight applies to the first row, topHeight when row equals rows minus one,
        // and blockHeight otherwise.
        if(row==0){ baseY = (y - (MathUtil.toWorld(Screen.getHeight() * -23 / 100))) + (StackGame.baseHeight/2);

        }
        else
        if(row==rows-1){ baseY = (y - (MathUtil.toWorld(Screen.getHeight() * -23 / 100))) + (StackGame.topHeight/2);
        }
        else{ baseY = (y - (MathUtil.toWorld(Screen.getHeight() * -23 / 100))) + (StackGame.blockHeight/2);
        }

    }

    public void setPivot(int x, int y)
    {
        // Sets the target point directly; the next update recomputes both coordinates from the
        // swing.
        targetX = x;
        targetY = y;
    }

    public void setPeriod(int value)
    {
        period = value;
    }

    public void setPeriodIndex(int i)
    {
        // Picks the period from the base table by index, whereas setPeriod takes a raw value.
        period = Config.periods[i];
    }

    public void setDistance(int value)
    {
        distance = value;
    }

    public void setRange(int value)
    {
        range = value;
    }

    public void setPhase(int value)
    {
        // The value is stored in offset, which update subtracts from baseY together with distance.
        offset = value;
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
