/*
 * Runs one round of a crane-and-tower stacking game. The crane swings a block, a press releases
 * it, and each tick the falling block is tested against the top rows of the tower, which then
 * grows, loses rows or costs a life. tick drives the work through shared fields in this order:
 * scroll, crane, updateBlocks (which reaches tryPlace, changeRowCount, dropBlocks and addScore),
 * updateSway, then layoutRows. paint draws from the same fields. Positions are fixed-point world
 * units (pixels times 256 / 15) with Y growing upward, and the expected call order is constructor,
 * start, reset, then tick and paint per frame with onPress and onRelease from input. Mode 0 adds
 * bonus carriers and star ratings, mode 1 resumes from saved checkpoints, and mode 2 runs a
 * countdown.
 */
import javax.microedition.lcdui.Graphics;

public class StackGame
{
    /**
     * Outcome handed back by tick: -1 means nothing to report, and 0 is set when lives or time run
     * out or when completeLevel finishes the level; tick resets it to -1 after reading it.
     */
    private int pendingResult;
    /**
     * These pixel heights and the world heights derived from them are static, so all instances
     * share them and initBlockSizes in any game overwrites them for every instance.
     */
    public static int blockPixelHeight;
    public static int blockHeight;
    public static int basePixelHeight;
    public static int baseHeight;
    public static int topPixelHeight;
    public static int topHeight;
    /**
     * World-unit step between stacked rows in layoutRows: a block height less 85, so neighbouring
     * rows overlap by 85 units.
     */
    private int blockOffset;
    /**
     * 0 during normal stacking; 1 once mode 0 reaches the row before the top and only the final
     * block remains; 2 after completeLevel, which stops respawning and camera-driven crane moves.
     */
    private int stackState;
    public int difficulty;
    public int rowCount;
    public int score;
    private int swayOffset;
    private int swayAmplitude = 0;
    private int swayAngle;
    private int freezeTime;
    /**
     * Row index of the lowest drawn row; only the last five rows have sprites, so this is max(0,
     * rowCount - 5).
     */
    private int firstVisibleRow;
    /**
     * stackBlocks slot of the highest row, min(4, rowCount - 1); it is -1 while no rows exist.
     */
    private int topVisibleIndex;
    /**
     * World x of the lowest visible row. It starts as the first row's landing x and then takes in
     * the offset of each row that scrolls out of the five visible slots.
     */
    private int baseOffset = 0;
    public int finalLanded;
    /**
     * Next stackBlocks slot that findRowIndex tests. It walks downward as the block falls past
     * rows and is put back on the top slot whenever a new block is readied.
     */
    private int searchIndex;
    /**
     * Ring of per-row horizontal offsets indexed by row % 20, with 0 stored for perfect drops; row
     * 25 shares an entry with row 5.
     */
    private int[] rowOffsets;
    public int[] rowTypes;
    public short[] rowHistory;
    private int swayOffsetX;
    private int swayOffsetY;
    /**
     * Running sum of the stored row offsets, which is the tower's overall lean; changeRowCount
     * feeds it into swayAmplitude.
     */
    private int totalOffset = 0;
    private int maxRows;
    private int dropCount;
    /**
     * Slot 0 is the player's block. Slots 1 to 4 carry rows knocked off the tower while they fall.
     */
    private AnimatedSprite[] activeBlocks;
    /**
     * Five reusable sprites for the top visible rows; layoutRows refills them from rowOffsets and
     * rowTypes every tick.
     */
    private AnimatedSprite[] stackBlocks;
    private int perfectStreak;
    private int multiplier;
    /**
     * Ring of the last 20 positive point awards. changeRowCount walks it backwards to take points
     * back for each row removed.
     */
    private int[] recentScores;
    private int recentIndex;
    private boolean started;
    /**
     * Screen anchor in pixels for the world-to-screen conversion. tick recomputes it every frame
     * and adds jitter while a shake runs.
     */
    private int sx;
    private int sy;
    /**
     * Camera position in world units. cameraY eases toward targetCameraY in updateScroll.
     */
    public int cameraX;
    public int cameraY;
    private int targetCameraY;
    private int scrollStartTime;
    private int shakeTime;
    public int gameMode;
    public int lives;
    private AnimatedSprite2 progress;
    private int currentTime;
    /**
     * Time of the last landing, which drives the short bounce of the top row in layoutRows.
     */
    private int landTime;
    private boolean lifeLost;
    private int tilt;
    private int savedWobble;
    /**
     * Start of the current timed phase (a release, a landing or a miss). The fall curve, the
     * cascade delays and the respawn delay are all measured from it.
     */
    private int prevHitTime;
    LayeredBackground background;
    Limb crane;
    ComboMeter comboMeter;
    public int timeLeft;
    public int timerAlertTime;
    public int timerCount;
    public StackGame2 timedRecord;
    private Effects effects;
    public int bonusesCollected;
    public int bonusCount;
    private int[] bonusRows;
    private int[] bonusRowsUnsorted;
    private int bonusType;
    private int bonusCycleTime;
    private FrameAnimator bonusSprite;
    private FrameAnimator carrierSprite;
    private int carrierWidth;
    private int carrierHeight;
    private int carrierX;
    private int carrierY;
    private int carrierStartX;
    private int carrierStartY;
    private int carrierCameraY;
    private int carrierStepX;
    private int carrierStepY;
    private int carrierTimeX;
    private int carrierTimeY;
    private int carrierOffsetX;
    private int carrierOffsetY;
    private int carrierPeriodX;
    private int carrierPeriodY;
    private int carrierDirX;
    private int carrierDirY;
    private boolean carrierActive;
    private String livesText;
    private String scoreText;
    private String rowsText;
    private String timeText;
    private String separatorText;
    private String paddedSeparatorText;
    private StringBuffer strbuf;
    private GameScreen2 listener;
    private int swayFactor;
    /**
     * Cascade delays in milliseconds after prevHitTime, indexed by activeBlocks slot. Slot 0 is
     * the player's block, so its entry is 0.
     */
    private static final int[] FALL_DELAYS = {
        0, 150, 350, 550, 750
    };
    /**
     * Delays actually checked in updateBlocks. dropBlocks sets them to 0 for rows knocked off at
     * once, or copies FALL_DELAYS for a cascade.
     */
    private int[] fallDelays = new int[5];
    private FrameAnimator starEmptySprite;
    private FrameAnimator starFullSprite;
    private FrameAnimator starLayout;
    private final int MIN_OVERLAY;
    private final int MAX_OVERLAY;
    /**
     * 0 shows an empty star and 1 a full one. starTimes holds each star's animation time, capped
     * by updateStarTimers.
     */
    private int[] starStates;
    private int[] starTimes;
    private int starEmptyDuration;
    private int starFullDuration;
    private int[] rowRatings;
    private int rating;
    /**
     * Sampled at the end of each mode 0 tick. rateLanding runs inside updateBlocks, earlier in the
     * tick, so it sees the values from the previous tick.
     */
    private int blockX;
    private int topRowX;
    private int goodRange;
    private int perfectRange;

    /**
     * Sets the pixel heights per difficulty and converts them with the toWorld scale. For
     * difficulty 0, 56 << 8 = 14336 and 14336 / 15 = 955, so blockOffset is 870. Any other
     * difficulty value keeps the previous pixel heights but recomputes the world values.
     */
    private void initBlockSizes()
    {
        switch(difficulty)
        {
        case 0:
            blockPixelHeight = 56;
            basePixelHeight = 54;
            topPixelHeight = 58;
            break;

        case 1:
            blockPixelHeight = 54;
            basePixelHeight = 55;
            topPixelHeight = 53;
            break;

        case 2:
            blockPixelHeight = 54;
            basePixelHeight = 57;
            topPixelHeight = 51;
            break;

        default:
            break;
        }
        blockHeight = (blockPixelHeight << 8) / 15;
        baseHeight = (basePixelHeight << 8) / 15;
        topHeight = (topPixelHeight << 8) / 15;
        blockOffset = blockHeight - 85;
    }

    public String getLivesText()
    {
        return livesText;
    }

    public String getScoreText()
    {
        return scoreText;
    }

    public String getLinesText()
    {
        return rowsText;
    }

    public String getTimeText()
    {
        return timeText;
    }

    /**
     * These formatters share strbuf, so it must be empty on entry. Each one appends its value,
     * copies the text out and clears the buffer for the next call.
     */
    private void updateLivesText()
    {
        strbuf.append(lives);
        livesText = strbuf.toString();
        strbuf.delete(0, strbuf.length());
    }

    private void updateScoreText()
    {
        strbuf.append(score);
        scoreText = strbuf.toString();
        strbuf.delete(0, strbuf.length());
    }

    private void updateRowsText()
    {
        strbuf.append(rowCount);
        rowsText = strbuf.toString();
        strbuf.delete(0, strbuf.length());
    }

    /**
     * timeLeft is in milliseconds. For 65000, minutes is 1 and seconds is 5, and seconds under 10
     * take the padded separator, giving "1:05". The separator strings are assigned only in the
     * mode 2 branch of reset.
     */
    private void updateTimeText()
    {
        int minutes = timeLeft / 1000 / 60;
        int seconds = (timeLeft / 1000) % 60;
        strbuf.append(minutes);
        if(seconds < 10)
            strbuf.append(paddedSeparatorText);
        else
            strbuf.append(separatorText);
        strbuf.append(seconds);
        timeText = strbuf.toString();
        strbuf.delete(0, strbuf.length());
    }

    /**
     * Only stores the listener and a small text buffer; start and reset build and prime everything
     * else.
     */
    StackGame(GameScreen2 listener)
    {
        MIN_OVERLAY = 0;
        MAX_OVERLAY = 1;
        this.listener = listener;
        strbuf = new StringBuffer(5);
    }

    /**
     * Must run before reset. Carrier and bonus sprites exist only outside mode 2, and stars and
     * ratings only in mode 0.
     */
    public void start(int gameMode, int difficulty)
    {
        this.gameMode = gameMode;
        this.difficulty = difficulty;
        crane = new Limb();
        background = new LayeredBackground();
        // Five of each is enough because at most five rows are drawn, and slots 1 to 4 can hold
        // knocked-off rows while slot 0 holds the player's block.
        activeBlocks = new AnimatedSprite[5];
        for(int i = 0; i < 5; i++)
            activeBlocks[i] = new AnimatedSprite();

        stackBlocks = new AnimatedSprite[5];
        for(int i = 0; i < 5; i++)
            stackBlocks[i] = new AnimatedSprite();

        rowHistory = new short[512];
        comboMeter = new ComboMeter();
        effects = new Effects();
        // timedRecord exists only in mode 2. paint, tick, changeRowCount and saveProgress reach it
        // only behind gameMode == 2 checks.
        if(this.gameMode == 2)
            timedRecord = new StackGame2(listener);
        recentScores = new int[20];
        if(this.gameMode != 2)
        {
            bonusSprite = SpriteFactory.create(3, 65697);
            carrierSprite = SpriteFactory.create(3, 65696);
            carrierSprite.setState(0, -1, false);
            carrierSprite.resetToFrame(0);
            carrierWidth = carrierSprite.getRegion(0).getWidth();
            carrierHeight = carrierSprite.getRegion(0).getHeight();
            // Carrier motion steps: one carrier width horizontally per period, and half its height
            // vertically.
            carrierStepX = carrierWidth;
            carrierStepY = carrierHeight >> 1;
            bonusRows = new int[3];
            bonusRowsUnsorted = new int[3];
        }
        if(this.gameMode == 0)
        {
            // Sized by the row count of difficulty 2 and written at rowCount - 1 by rateLanding.
            rowRatings = new int[Config.levelRows[2]];
            starEmptySprite = SpriteFactory.create(3, 65699);
            starFullSprite = SpriteFactory.create(3, 65698);
            starEmptySprite.setState(0, 1, false);
            starFullSprite.setState(0, 1, false);
            // These durations cap each star's timer, so a star animation plays once and then holds
            // its last frame.
            starEmptyDuration = starEmptySprite.getTotalDuration();
            starFullDuration = starFullSprite.getTotalDuration();
            starLayout = SpriteFactory.create(3, 65817);
        }
        if(this.gameMode == 0)
            initRatingRanges();
    }

    public void paint(Graphics g)
    {
        // Layers are painted back to front, so each later call draws over the earlier ones.
        background.paint(g, sx, sy, cameraX, cameraY);
        paintCarrier(g);
        if(gameMode == 2)
            timedRecord.paint(g, background.getTopOffset(), sx, sy, cameraX, cameraY);
        if(progress != null)
            progress.drawPrimary(g, sx, sy, cameraX, cameraY, gameMode, rowCount, background.getTopOffset());
        // Only the top five rows have sprites, so a shorter tower paints just rowCount of them.
        int visibleRows = Math.min(rowCount, 5);
        for(int i = 0; i < visibleRows; i++)
        {
            stackBlocks[i].paint(g, sx, sy, cameraX, cameraY, crane, rowCount, true);
            effects.paintRow(g, sx, sy, cameraX, cameraY, i);
        }

        // a block still held by the crane is drawn behind the crane
        boolean hooked = activeBlocks[0].getState() == 6 || activeBlocks[0].getState() == 1 || activeBlocks[0].getState() == 3;
        if(!hooked)
            crane.drawLimb(g, sx, sy, cameraX, cameraY, hooked, activeBlocks[0]);
        for(int i = 0; i < 5; i++)
            activeBlocks[i].paint(g, sx, sy, cameraX, cameraY, crane, rowCount, false);

        effects.paint(g, sx, sy, cameraX, cameraY);
        if(hooked)
            crane.drawLimb(g, sx, sy, cameraX, cameraY, hooked, activeBlocks[0]);
        if(progress != null)
            progress.drawSecondary(g, sx, sy, cameraX, cameraY, gameMode, rowCount, background.getTopOffset());
    }

    public void paintComboMeter(Graphics g)
    {
        comboMeter.paint(g);
    }

    public int tick(int dt)
    {
        // A zero step returns -1 without advancing time, so reset passes 1 to force its first
        // layout.
        if(dt == 0)
            return -1;
        sx = Screen.getWidth() >> 1;
        // sx is the screen centre and sy a third of a block's pixel height. The shake adds random
        // jitter while shakeTime stays positive.
        sy = blockPixelHeight / 3;
        if(shakeTime > 0)
        {
            sx += MathUtil.random(4) - 2;
            sy += MathUtil.random(4) - 2;
        }
        // currentTime advances first because the fall curve, the bounce and the respawn delay
        // compare against it. layoutRows runs after updateBlocks and updateSway so the sprites
        // reflect this tick's rows and sway before they are advanced.
        currentTime += dt;
        updateScroll(dt);
        background.setScroll(dt);
        crane.update(activeBlocks[0], dt);
        updateBlocks(dt);
        updateSway(dt);
        layoutRows();
        onFrame(dt);
        effects.update(dt);
        comboMeter.tick(dt);
        // Combo bonus points go silently to the top row, so they are scored without feeding combo
        // progress again.
        int bonus = comboMeter.takePendingBonus();
        if(bonus > 0)
            addScore(bonus, rowCount - 1, true);
        if(progress != null)
            progress.tickImages(dt);
        for(int i = 0; i < 5; i++)
            activeBlocks[i].advance(dt, rowCount, true);

        for(int i = 0; i < Math.min(rowCount, 5); i++)
            stackBlocks[i].advance(dt, rowCount, true);

        if(gameMode == 0)
        {
            blockX = activeBlocks[0].getX();
            if(rowCount >= 1)
            {
                int visibleRows = Math.min(rowCount, 5);
                topRowX = stackBlocks[visibleRows - 1].getX();
            }
        }
        // The countdown starts only after the first press and is clamped at 0. Reaching 0 saves
        // once and ends the game; later ticks fail the timeLeft > 0 test, so it does not repeat.
        if(gameMode == 2 && timeLeft > 0 && started)
        {
            timeLeft -= dt;
            if(timeLeft < 0)
                timeLeft = 0;
            updateTimeText();
            if(timeLeft <= 0)
            {
                saveProgress(true);
                pendingResult = 0;
            }
        }
        // The timed record is updated only once at least one row stands.
        if(gameMode == 2 && rowCount > 0)
            timedRecord.update(dt);
        updateCarrier(dt);
        if(gameMode == 0)
            updateStarTimers(dt);
        // pendingResult is reported once and then cleared to -1, so a result of 0 reaches the caller
        // on exactly one tick.
        int result = pendingResult;
        pendingResult = -1;
        if(result == 0)
        {
            activeBlocks[0].setState(0);
            comboMeter.reset();
        }
        return result;
    }

    public void reset()
    {
        // Must come first because sy, the crane range and the camera start below all depend on the
        // heights it sets.
        initBlockSizes();
        sx = Screen.getWidth() >> 1;
        sy = blockPixelHeight / 3;
        GameScreen3.reloadRequested = true;
        onStart();
        for(int i = 0; i < 5; i++)
            activeBlocks[i].setState(0);

        for(int i = 0; i < 5; i++)
        {
            stackBlocks[i].setState(0);
            stackBlocks[i].initEffects();
        }

        lives = 3;
        started = false;
        currentTime = 0;
        // Backdates the last landing by 100 ms, so the bounce timing in layoutRows is already
        // under way when the first row appears.
        landTime = currentTime - 100;
        tilt = 0;
        pendingResult = -1;
        stackState = 0;
        rowCount = 0;
        updateRowsText();
        baseOffset = 0;
        swayOffsetX = 0;
        swayOffsetY = 0;
        totalOffset = 0;
        searchIndex = 1;
        dropCount = 0;
        freezeTime = 0;
        score = 0;
        updateScoreText();
        multiplier = 1;
        bonusesCollected = 0;
        perfectStreak = 0;
        // Fresh rings on every reset, so offsets and types from an earlier game never leak into
        // the layout.
        rowOffsets = new int[20];
        rowTypes = new int[20];
        effects.reset();
        // resetScroll places the camera before the background target and updateScroll(0) read it.
        resetScroll();
        background.setTarget(cameraY);
        updateScroll(0);
        // Vertical room for the crane: the screen height in world units less the background
        // margins, plus half the base, less one block. It is never less than one block height.
        int craneHeight = toWorld(Screen.getHeight()) - background.getTopOffsetPx() - background.getBottomOffsetPx()
                + (baseHeight >> 1) - blockHeight;
        if(craneHeight < blockHeight)
            craneHeight = blockHeight;
        crane.setRange(craneHeight);
        crane.reset(cameraY, difficulty, rowCount, maxRows);
        comboMeter.reset();
        for(int i = 0; i < recentScores.length; i++)
            recentScores[i] = 0;

        recentIndex = 0;
        switch(gameMode)
        {
        case 0:
            progress = null;
            maxRows = Config.levelRows[difficulty];
            for(int i = 0; i < rowRatings.length; i++)
                rowRatings[i] = -1;

            starStates = new int[3];
            starTimes = new int[3];
            // When the listener reports state 45, the stars start full instead of empty.
            if(listener.getState() == 45)
            {
                for(int i = 0; i < starStates.length; i++)
                    starStates[i] = 1;

            } else
            {
                for(int i = 0; i < starStates.length; i++)
                    starStates[i] = 0;

            }
            for(int i = 0; i < starStates.length; i++)
                starTimes[i] = 0;

            chooseBonusCount();
            chooseBonusRows();
            switch(difficulty)
            {
            // Shorter periods at higher difficulty move the carrier faster: one carrier width per
            // 500, 400 or 300 ms.
            case 0:
                carrierPeriodX = 500;
                carrierPeriodY = 800;
                break;

            case 1:
                carrierPeriodX = 400;
                carrierPeriodY = 700;
                break;

            case 2:
                carrierPeriodX = 300;
                carrierPeriodY = 600;
                break;

            default:
                break;
            }
            break;

        case 1:
        {
            carrierPeriodX = 500;
            carrierPeriodY = 800;
            // A stored level above 0 resumes a mode 1 game from its checkpoint: offsets from keys
            // 6 to 25, lean from keys 4 and 5, sway from key 1, lives from key 2 and score from
            // key 3.
            SettingsStore save = SettingsStore.getInstance();
            int level = save.getValue(0);
            if(level > 0)
            {
                for(int i = 0; i < rowOffsets.length; i++)
                    rowOffsets[i] = save.getValue(6 + i);

                totalOffset = save.getValue(4);
                baseOffset = save.getValue(5);
                swayFactor = save.getValue(1);
                lives = save.getValue(2);
                score = save.getValue(3);
                updateScoreText();
                // Two calls on purpose. The first adds the ground row while rowCount becomes 1,
                // which moveCamera ignores. The second raises the count to the milestone row and
                // scrolls by the remaining rows, for example 9 rows for a milestone of 10.
                changeRowCount(1);
                changeRowCount(Config.milestones[0][level - 1] - 1);
                searchIndex = Math.max(0, Math.min(4, rowCount - 1));
            }
            progress = new AnimatedSprite2(0);
            progress.advanceFrame(gameMode, rowCount);
            // Snapshots the resumed state as the current checkpoint. clone copies the offset ring,
            // so later landings do not change the snapshot.
            progress.setBounds(lives, score, swayFactor, baseOffset, totalOffset, rowOffsets.clone());
            break;
        }

        case 2:
            timerCount = 0;
            timedRecord.reset();
            separatorText = ":";
            paddedSeparatorText = ":0";
            // 30000 ms shows as "0:30". Perfect drops add 1000 ms and each milestone adds 12000 ms
            // in tryPlace, placeTopBlock and changeRowCount.
            timeLeft = 30000;
            updateTimeText();
            timerAlertTime = 10;
            progress = new AnimatedSprite2(1);
            break;

        default:
            break;
        }
        updateLivesText();
        // Readies the first block and poses the crane. tick(1) lays out the first frame, since
        // tick ignores a zero step.
        activeBlocks[0].setState(6);
        activeBlocks[0].chooseAnimation(gameMode, difficulty, rowCount, score, comboMeter.getBestCombo());
        crane.setPose(gameMode, difficulty, rowCount, maxRows, rowOffsets);
        crane.update(activeBlocks[0], 1);
        tick(1);
    }

    public void onPress()
    {
        // Only a block in state 1 or 6 can be released. Setting started also lets the mode 2
        // countdown begin.
        if(activeBlocks[0] != null && (activeBlocks[0].getState() == 1 || activeBlocks[0].getState() == 6))
        {
            started = true;
            prevHitTime = currentTime;
            activeBlocks[0].setState(2);
            // The swing term multiplies the crane body's region Y by the sine of the crane's
            // velocity. Converted to world units, it is taken from the crane Y, and setTimer
            // stores the result as the base of the fall curve that updateBlocks evaluates.
            int swing = -crane.bodyAnim.getRegion(0).getY() * MathUtil.sin(crane.getVelocity() << 8) >> 10;
            int startY = crane.getY() - (swing << 8) / 15;
            activeBlocks[0].setTimer(startY);
            activeBlocks[0].setScrollYPixels(0);
        }
    }

    /**
     * Moves every airborne block once per tick, lands or drops the player's block through
     * tryPlace, releases cascading rows and readies the next block. busy stays true while any
     * block falls or waits, which holds off the respawn.
     */
    private void updateBlocks(int dt)
    {
        boolean busy = false;
        lifeLost = false;
        for(int i = 0; i < 5; i++)
        {
            if(activeBlocks[i] == null)
                continue;
            AnimatedSprite block = activeBlocks[i];
            int state = block.getState();
            // Any slot still in state 1 or 6 ends the whole update, so nothing falls, lands or
            // respawns while a block hangs.
            if(state == 1 || state == 6)
                return;
            if(state == 3)
            {
                // State 3 lifts the block by 15 × elapsed >> 8 per tick, with elapsed measured
                // from prevHitTime, so the climb speeds up. Within 512 units of the crane base it
                // rehangs unless the level is already complete.
                activeBlocks[i].setY(activeBlocks[i].getY() + (15 * (currentTime - prevHitTime) >> 8));
                if(activeBlocks[i].getY() >= crane.getBaseY() - 512 && stackState != 2)
                {
                    activeBlocks[0].setState(6);
                    crane.setDistance(0);
                    searchIndex = Math.min(4, rowCount - 1);
                    crane.setPeriodIndex(1);
                }
                crane.setPivot(activeBlocks[0].getX(), activeBlocks[0].getY());
                return;
            }
            if(state == 7)
            {
                // A queued row leaves after its delay. It copies the current top visible row, and
                // changeRowCount(-1) then lowers topVisibleIndex, so the next queued slot takes
                // the row beneath.
                if(prevHitTime + fallDelays[i] < currentTime)
                {
                    AnimatedSprite falling = activeBlocks[i];
                    falling.setPosition(stackBlocks[topVisibleIndex].getX(), stackBlocks[topVisibleIndex].getY());
                    falling.setState(5);
                    falling.setOverlay(stackBlocks[topVisibleIndex].getOverlay());
                    falling.setTimer(falling.getY());
                    falling.setScrollX(stackBlocks[topVisibleIndex].getScrollX());
                    changeRowCount(-1);
                }
                busy = true;
            } else
            if(state == 2 || state == 5)
            {
                // Tilt eases toward the target by a share that grows with elapsed time. Example:
                // current 0, target 100 and elapsed 1000 give 0 + 1000 × 100 / 5000 = 20. A
                // current value of 999 is left untouched.
                int elapsed = currentTime - prevHitTime;
                int currentTilt = activeBlocks[i].getScrollX();
                int targetTilt = activeBlocks[i].getScrollY();
                if(currentTilt < targetTilt && currentTilt != 999)
                    activeBlocks[i].setScrollX(Math.min(targetTilt, currentTilt + (elapsed * (targetTilt - currentTilt)) / 5000));
                else
                if(currentTilt > targetTilt && currentTilt != 999)
                    activeBlocks[i].setScrollX(Math.max(targetTilt, currentTilt - (elapsed * (currentTilt - targetTilt)) / 5000));
                int gravity = 100;
                if(stackState == 1)
                    gravity = 100;
                int lastY = block.getY();
                int height = blockHeight;
                if(rowCount == maxRows - 1)
                    height = topHeight;
                // The height is a parabola from the start Y stored by setTimer, with getHeight
                // used as the upward speed. Example: speed 50, height 955 and elapsed 200 give
                // timer + 10 - 400.
                block.setY(block.getTimer() + (block.getHeight() * elapsed) / height - (elapsed * elapsed) / gravity);
                // The drop per tick is capped at three quarters of a row, 716 units for height
                // 955, so a block cannot pass through a row between two ticks.
                int maxFall = 3 * height >> 2;
                if(block.getY() < lastY - maxFall)
                    block.setY(lastY - maxFall);
                // getWidth serves as horizontal speed in world units per 256 ms.
                block.setX(block.getX() + (block.getWidth() * dt) / 256);
                // A block more than one and a half screens below the camera is retired. Only the
                // player's own block in state 2 costs a life and breaks the combo.
                if(block.getY() < cameraY - toWorld(Screen.getHeight()) * 3 / 2)
                {
                    block.setState(4);
                    if(state == 2)
                    {
                        comboMeter.reset();
                        loseLife(1);
                        lifeLost = true;
                    }
                }
                // Only the player's block in state 2 tries to land; state 5 blocks are debris. A
                // landing just below the top row in mode 0 starts the final-block phase and
                // rehangs the block, and a landing during that phase completes the level.
                if(state == 2 && tryPlace())
                {
                    if(stackState == 4)
                    {
                        stackState = 0;
                    } else
                    if(rowCount == maxRows - 1 && gameMode == 0 && stackState != 1)
                    {
                        stackState = 1;
                        comboMeter.reset();
                        activeBlocks[0].setY(crane.getBaseY());
                        activeBlocks[0].setState(6);
                        activeBlocks[0].chooseAnimation(gameMode, difficulty, rowCount, score, comboMeter.getBestCombo());
                        crane.setDistance(0);
                        crane.setPeriodIndex(1);
                        crane.update(activeBlocks[0], 1);
                        searchIndex = Math.min(4, rowCount - 1);
                    } else
                    if(stackState == 1)
                        completeLevel();
                }
                busy = true;
            }
        }

        // The next block appears once no block is busy and 100 ms (mode 2) or 400 ms has passed
        // since the last event. That is also where running out of lives ends the game.
        int delay = gameMode == 2 ? 100 : 400;
        if(activeBlocks[0].getState() == 4 && prevHitTime < currentTime - delay && !busy && stackState != 2)
        {
            activeBlocks[0].setState(1);
            activeBlocks[0].setX(crane.getX());
            activeBlocks[0].setY(crane.getY());
            activeBlocks[0].setScrollXPixels(crane.getVelocity());
            activeBlocks[0].setExtent(0, 0);
            activeBlocks[0].chooseAnimation(gameMode, difficulty, rowCount, score, comboMeter.getBestCombo());
            dropCount++;
            if(lives <= 0)
            {
                saveProgress(true);
                pendingResult = 0;
            }
            // Points the row search back at the top visible slot, clamped to 0 to 4, for the new
            // block.
            searchIndex = Math.max(0, Math.min(4, rowCount - 1));
        }
    }

    private void completeLevel()
    {
        stackState = 2;
        pendingResult = 0;
        prevHitTime = currentTime;
    }

    /**
     * Tests the falling block against the tower. It returns true when the block lands or knocks
     * rows loose, and false while it is still falling or when it misses. The carrier check comes
     * first so that a collected bonus is on the block before its overlay is read below.
     */
    private boolean tryPlace()
    {
        if(carrierActive && isCarrierHit())
            collectBonus();
        int row;
        if(rowCount == 0)
        {
            // The first block only lands once its bottom edge is below the background top offset.
            // Until then the method returns false and the block keeps falling.
            if(activeBlocks[0].getY() - blockHeight >= background.getTopOffsetPx())
                return false;
            row = 1;
        } else
        {
            row = findRowIndex(false);
        }
        // In the final-block phase, unless searchIndex or the found row is 4, the block is sent
        // back up in state 3 and a life is lost. A row of -1 counts as well.
        if(stackState == 1 && searchIndex != 4 && row != 4)
        {
            finalLanded = 0;
            activeBlocks[0].setState(3);
            loseLife(1);
            return false;
        }
        if(row != -1)
        {
            prevHitTime = currentTime;
            int offset = activeBlocks[0].getX() - stackBlocks[row].getX();
            int distance = Math.abs(offset);
            if(rowCount == 0)
            {
                // The first row sets both baseOffset and totalOffset to the landing x, so later
                // offsets are measured from it; it gets no score or rating.
                switch(AnimatedSprite.animTable[activeBlocks[0].getAnimation()][1])
                {
                case 2:
                    comboMeter.start(gameMode, stackState, rowCount);
                    break;

                default:
                    break;
                }
                landTime = currentTime;
                setShake(600);
                int x = activeBlocks[0].getX();
                activeBlocks[0].setState(4);
                activeBlocks[0].setScrollX(0);
                baseOffset = x;
                totalOffset = x;
                rowHistory[0] = (short)x;
                rowTypes[0] = activeBlocks[0].getAnimation();
                Screen.vibrate(400);
                changeRowCount(1);
                return true;
            }
            // Hitting a row below the top knocks loose every row above it, plus one. Example: top
            // slot 4 and row 2 drop 3 rows. The block bounces away from the side it hit.
            if(row != Math.min(4, rowCount - 1))
            {
                perfectStreak = 0;
                int direction = offset / distance;
                dropBlocks(-direction, (Math.min(4, rowCount - 1) - row) + 1);
                comboMeter.reset();
                activeBlocks[0].setState(5);
                activeBlocks[0].setExtent(direction * 250, 50);
                activeBlocks[0].setTimer(activeBlocks[0].getY());
                activeBlocks[0].setScrollYPixels(-direction * 45);
                prevHitTime = currentTime;
                return true;
            }
            adjustSway(offset);
            // A landing is accepted within 443 world units, about 26 pixels, of the top row's x;
            // beyond that the block misses.
            if(offset <= 443 && offset >= -443)
            {
                // perfect compares the distance with the tolerance of the current difficulty in
                // Config.perfectRanges.
                boolean perfect = distance < Config.perfectRanges[difficulty];
                // A collected bonus applies on landing: 12 starts a combo, 13 freezes the sway for
                // 7000 ms, 14 adds a life and 15 adds 50 points silently.
                if(activeBlocks[0].hasOverlay())
                {
                    int item = activeBlocks[0].getOverlay();
                    if(item == 12)
                        comboMeter.start(gameMode, stackState, rowCount);
                    else
                    if(item == 13)
                        freezeTime = 7000;
                    else
                    if(item == 14)
                    {
                        lives++;
                        updateLivesText();
                    } else
                    if(item == 15)
                        addScore(50, rowCount, true);
                }
                switch(AnimatedSprite.animTable[activeBlocks[0].getAnimation()][1])
                {
                case 2:
                    comboMeter.start(gameMode, stackState, rowCount);
                    break;

                default:
                    break;
                }
                activeBlocks[0].setState(4);
                landTime = currentTime;
                // Perfect drops undo the offset they just added and store 0 as the row offset, so
                // they add no lean to the tower.
                totalOffset += offset;
                if(perfect)
                {
                    totalOffset -= offset;
                    multiplier++;
                    // The multiplier stays within the per-type limits in animTable, column 3 as
                    // the minimum and column 4 as the maximum.
                    int maxMultiplier = AnimatedSprite.animTable[activeBlocks[0].getAnimation()][4];
                    if(multiplier > maxMultiplier)
                        multiplier = maxMultiplier;
                    perfectStreak++;
                    listener.setCounterMax(1, perfectStreak);
                    if(gameMode == 2 && timeLeft >= 0)
                    {
                        timeLeft += 1000;
                        updateTimeText();
                        // The time-bonus effect spawns unless the next row would reach the current
                        // mode 2 milestone, where changeRowCount spawns its own effect.
                        if(progress == null || progress.getFrameIndex() == -1 || rowCount + 1 < Config.milestones[1][progress.getFrameIndex()])
                            effects.spawn(stackBlocks[searchIndex + 1].getX(), stackBlocks[searchIndex + 1].getY() + blockHeight / 2, 3, -1, 10001);
                    }
                    rowOffsets[rowCount % 20] = 0;
                    rowTypes[rowCount % 20] = activeBlocks[0].getAnimation();
                    comboMeter.start(gameMode, stackState, rowCount);
                    addScore(multiplier, rowCount, false);
                } else
                {
                    // A non-perfect landing ends the combo, lowers the multiplier and keeps the
                    // real offset. That offset leans the tower and raises swayAmplitude.
                    comboMeter.endCombo();
                    multiplier--;
                    int minMultiplier = AnimatedSprite.animTable[activeBlocks[0].getAnimation()][3];
                    if(multiplier < minMultiplier)
                        multiplier = minMultiplier;
                    perfectStreak = 0;
                    rowOffsets[rowCount % 20] = offset;
                    rowTypes[rowCount % 20] = activeBlocks[0].getAnimation();
                    addScore(multiplier, rowCount, false);
                }
                if(gameMode == 0)
                    rateLanding(false);
                changeRowCount(1);
                if(stackState == 1)
                {
                    comboMeter.reset();
                    finalLanded = 1;
                }
                return true;
            }
            // A miss breaks the combo and streak. Outside the final phase the block bounces off,
            // and dropBlocks with -1 checks which top rows now overhang enough to fall.
            comboMeter.reset();
            perfectStreak = 0;
            if(stackState == 1)
            {
                finalLanded = 0;
                activeBlocks[0].setState(3);
                loseLife(1);
                return false;
            }
            activeBlocks[0].setState(5);
            int direction = offset / Math.abs(offset);
            dropBlocks(direction, -1);
            activeBlocks[0].setExtent(direction * 250, 50);
            activeBlocks[0].setTimer(activeBlocks[0].getY());
            activeBlocks[0].setScrollYPixels(direction * 45);
            prevHitTime = currentTime;
        }
        return false;
    }

    /**
     * Places the hanging block as a perfect, zero-offset landing on the top row. It scores and
     * rates like a perfect drop and runs the same final-phase steps as tryPlace. onRelease uses it
     * while a block waits in state 1.
     */
    private boolean placeTopBlock()
    {
        if(carrierActive && isCarrierHit())
            collectBonus();
        // Called only to move searchIndex down past the top row, the way a real landing leaves it.
        findRowIndex(true);
        prevHitTime = currentTime;
        int offset = 0;
        adjustSway(offset);
        switch(AnimatedSprite.animTable[activeBlocks[0].getAnimation()][1])
        {
        case 2:
            comboMeter.start(gameMode, stackState, rowCount);
            break;

        default:
            break;
        }
        activeBlocks[0].setState(4);
        landTime = currentTime;
        totalOffset += offset;
        totalOffset -= offset;
        multiplier++;
        int maxMultiplier = AnimatedSprite.animTable[activeBlocks[0].getAnimation()][4];
        if(multiplier > maxMultiplier)
            multiplier = maxMultiplier;
        perfectStreak++;
        listener.setCounterMax(1, perfectStreak);
        if(gameMode == 2 && timeLeft >= 0)
        {
            timeLeft += 1000;
            updateTimeText();
            if(progress == null || progress.getFrameIndex() == -1 || rowCount + 1 < Config.milestones[1][progress.getFrameIndex()])
                effects.spawn(stackBlocks[searchIndex + 1].getX(), stackBlocks[searchIndex + 1].getY() + blockHeight / 2, 3, -1, 10001);
        }
        rowOffsets[rowCount % 20] = 0;
        rowTypes[rowCount % 20] = activeBlocks[0].getAnimation();
        comboMeter.start(gameMode, stackState, rowCount);
        addScore(multiplier, rowCount, false);
        if(gameMode == 0)
            rateLanding(true);
        changeRowCount(1);
        if(stackState == 1)
        {
            comboMeter.reset();
            finalLanded = 1;
        }
        return true;
    }

    /**
     * Walks stackBlocks downward from searchIndex and returns the lowest slot of the unbroken run
     * of rows the block overlaps, or -1 if it overlaps none. A row counts when the block Y is
     * within one row height of its top (row Y - 85) and its X is within 887 units, about 52
     * pixels. searchIndex is left one below the last match.
     */
    private int findRowIndex(boolean automatic)
    {
        int row = -1;
        int x = activeBlocks[0].getX();
        int y = activeBlocks[0].getY();
        int height = blockHeight;
        if(rowCount == maxRows - 1)
            height = topHeight;
        if(searchIndex == -1)
            searchIndex = 0;
        if(automatic)
        {
            // In automatic mode no overlap test is made: it steps down once if the block is
            // already below the current row's top and returns that slot.
            if(y < stackBlocks[searchIndex].getY() - 85)
                searchIndex = Math.max(0, searchIndex - 1);
            int found = searchIndex;
            searchIndex--;
            return found;
        }
        do
        {
            AnimatedSprite block = stackBlocks[searchIndex];
            int top = block.getY() - 85;
            // If the block has passed below this row's top, the test moves to the row beneath
            // before the window check.
            if(y < top)
            {
                searchIndex = Math.max(0, searchIndex - 1);
                block = stackBlocks[searchIndex];
                top = block.getY() - 85;
            }
            if(y >= top + height || y <= top - height || x >= block.getX() + 887
               || x <= block.getX() - 887)
                return row;
            row = searchIndex;
            searchIndex--;
        } while(searchIndex >= 0);
        return row;
    }

    /**
     * Changes the row count and keeps the derived state in step: lean sums, score rollback,
     * milestones, visible range, tilt, sway amplitude, crane pose, camera and rating. The offset
     * sums must be adjusted around the count change in this order, because they index rows by the
     * count before or after it.
     */
    private void changeRowCount(int delta)
    {
        // When a sixth or later row arrives, the lowest visible row scrolls out, so its offset is
        // folded into baseOffset. Removing a row first takes the top row's offset out of
        // totalOffset.
        if(delta > 0 && rowCount > 4)
            baseOffset += rowOffsets[firstVisibleRow % 20];
        else
        if(delta < 0)
            totalOffset -= rowOffsets[(rowCount - 1) % 20];
        rowCount += delta;
        updateRowsText();
        if(gameMode == 2)
            timedRecord.onRowsChanged(delta);
        if(delta < 0)
        {
            // For each row removed, the newest entry of the recentScores ring is subtracted again,
            // walking the ring backwards.
            for(int i = 0; i < -delta; i++)
            {
                recentIndex--;
                if(recentIndex < 0)
                    recentIndex = recentScores.length - 1;
                addScore(-recentScores[recentIndex], -1, false);
            }

        }
        if(gameMode == 1)
            listener.setCounterMax(3, rowCount);
        // A milestone reached in mode 1 spawns a carrier and stores a new checkpoint. In mode 2 it
        // adds 12 seconds with an effect.
        if(progress != null && progress.advanceFrame(gameMode, rowCount))
        {
            if(gameMode == 1)
            {
                spawnCarrier();
                progress.setBounds(lives, score, swayFactor, baseOffset, totalOffset, rowOffsets.clone());
            } else
            if(gameMode == 2)
            {
                effects.spawn(stackBlocks[searchIndex + 1].getX(), stackBlocks[searchIndex + 1].getY() + blockHeight / 2, 3, -1, 10012);
                timeLeft += 12000;
                updateTimeText();
            }
        }
        firstVisibleRow = Math.max(0, rowCount - 5);
        topVisibleIndex = Math.min(4, rowCount - 1);
        // Mirrors the add path. Example: going from 6 rows to 5, firstVisibleRow returns to 0 and
        // rowOffsets[0], added when the sixth row came, is taken back out.
        if(delta < 0)
            baseOffset -= rowOffsets[firstVisibleRow % 20];
        // tilt is a fifth of the absolute visible offsets, scaled by rowCount / 20 and capped at
        // 100. Example: offsets 100, -50, 0, 200 and 150 sum to 500, giving 100, and with 10 rows
        // 10 × 100 / 20 = 50.
        tilt = 0;
        for(int i = firstVisibleRow; i < rowCount; i++)
            tilt += Math.abs(rowOffsets[i % 20]);

        tilt /= 5;
        tilt = Math.min(rowCount * tilt / 20, 100);
        // swayAmplitude is min(a, rowCount*a/6) with a = rowCount/2 + |totalOffset|/20, so stacks
        // under six rows sway less. Example: rowCount 3 and totalOffset 200 give a = 11 and
        // min(11, 33/6) = 5.
        swayAmplitude = Math.min(rowCount / 2 + Math.abs(totalOffset) / 20, rowCount * (rowCount / 2 + Math.abs(totalOffset) / 20) / 6);
        crane.setPose(gameMode, difficulty, rowCount, maxRows, rowOffsets);
        // The camera stays put during the final-block phase. Otherwise it moves one block height
        // per row added or removed.
        if(stackState != 1 && stackState != 4)
            moveCamera(delta * blockHeight);
        if(gameMode == 0)
            updateRating();
    }

    /**
     * Rebuilds the up to five visible stack sprites each tick. X starts at baseOffset plus sway
     * and adds each row's offset and bend. Y starts at the first visible row's height and adds
     * blockOffset plus lift per row, so bends accumulate up the tower.
     */
    private void layoutRows()
    {
        int index = 0;
        int x = baseOffset + swayOffsetX;
        int first = Math.max(0, rowCount - 5);
        int y = first * blockHeight + background.getTopOffsetPx();
        int wobble = 0;
        for(int row = first; row < rowCount; row++)
        {
            int offset = rowOffsets[row % 20];
            stackBlocks[index].setAnimation(rowTypes[row % 20]);
            int previous = wobble;
            int sum;
            // Each row's wobble term is halved with the running value, so bends from lower rows
            // fade upward. The branch on swayFactor's sign chooses which offset direction gets the
            // full or half weight.
            if(swayFactor > 0)
            {
                if(offset < 0)
                    sum = previous + tilt * offset * swayFactor;
                else
                    sum = previous + -(tilt * offset * swayFactor) / 2;
            } else
            if(offset > 0)
                sum = previous + -(tilt * offset * swayFactor);
            else
                sum = previous + tilt * offset * swayFactor / 2;
            int half = sum / 2;
            wobble = half;
            int bend = half / 30500;
            int bounce = 0;
            // the row placed last bounces for a short while after landing
            if(row == rowCount - 1 && row != maxRows - 1)
            {
                // The top row, unless it is the last row of the level, bounces for 800 ms after
                // landing. For offset 360 the bounce rises to 20 at 100 ms, eases to 10 at 500 ms,
                // is saved, and falls linearly to 0 at 800 ms.
                int sinceLanding = currentTime - landTime;
                if(sinceLanding < 100)
                {
                    bounce = bounce / 8 + offset / 36 + sinceLanding * offset / 3600;
                } else
                if(sinceLanding < 500)
                {
                    bounce = bounce / 8 + offset / 36 + (400 - (sinceLanding - 100)) * offset / 14400;
                    savedWobble = bounce;
                } else
                if(sinceLanding < 800)
                {
                    bounce = savedWobble - (savedWobble - bounce) * (sinceLanding - 500) / 300;
                }
            }
            // The bounce sits in the upper bits and the bend in the lower bits of the value passed
            // as scroll X. shift recovers the bounce part for the x and y adjustments.
            int rowTilt = (bounce << 8) + bend;
            int shift = rowTilt >> 8;
            int lift;
            if(swayFactor > 0)
                lift = shift * 300 / 100;
            else
                lift = -shift * 300 / 100;
            stackBlocks[index].setScrollX(rowTilt);
            // A frozen tower shows no tilt, although positions still include the bounce.
            if(freezeTime > 0)
                stackBlocks[index].setScrollX(0);
            x += offset + shift * 1100 / 100;
            stackBlocks[index].setState(9);
            // Rows from comboMeter's last value upward are highlighted while a combo runs.
            stackBlocks[index].setActive(comboMeter.isActive() && row >= comboMeter.getLastValue());
            stackBlocks[index].setX(x);
            stackBlocks[index].setY(y + lift + blockOffset);
            y = stackBlocks[index].getY();
            index++;
        }

    }

    /**
     * While a freeze runs, it only counts down and leaves sway untouched. After the level
     * completes, swayOffset steps back by one per tick toward 0. Otherwise swayAngle cycles
     * through 2560 ms and drives swayFactor from the sine table. Towers of four rows or fewer
     * never sway.
     */
    private void updateSway(int dt)
    {
        if(freezeTime > 0)
        {
            freezeTime -= dt;
            if(freezeTime <= 0)
                onFreezeEnd(-1);
            return;
        }
        swayFactor = 0;
        if(stackState == 2)
        {
            if(swayOffset > 0)
                swayOffset--;
            else
            if(swayOffset < 0)
                swayOffset++;
        } else
        {
            swayAngle = (swayAngle + dt) % 2560;
            swayFactor = MathUtil.sin(swayAngle / 10 << 8);
            swayOffset = swayAmplitude * swayFactor >> 16;
        }
        if(rowCount <= 4)
            swayFactor = 0;
        swayOffsetX = -(swayFactor * swayAmplitude) / 100;
        swayOffsetY = MathUtil.sin(swayOffset) * 144 >> 15;
    }

    /**
     * With a count, knocks the top rows loose at once, up to 4, each spreading a little wider and
     * higher than the row below. With -1, it walks down from the top and queues rows for a delayed
     * cascade. Both paths vibrate and cost a life.
     */
    private void dropBlocks(int direction, int count)
    {
        if(count != -1)
        {
            int source = topVisibleIndex;
            if(count > 4)
                count = 4;
            Screen.vibrate(250 * count);
            for(int i = 0; i < count; i++)
            {
                // Only the ground row is left, so a life is lost and the knock-off stops without
                // touching that row.
                if(rowCount == 1)
                {
                    loseLife(1);
                    return;
                }
                AnimatedSprite block = activeBlocks[i + 1];
                block.setScrollYPixels(-direction * 45);
                // Example with direction 1: the first row knocked off gets extent 280 by 170, and
                // the fourth gets 370 by 80.
                block.setExtent(direction * 400 - (4 - i) * 30, 50 + (4 - i) * 30);
                block.setState(5);
                AnimatedSprite row = stackBlocks[source];
                block.setPosition(row.getX(), row.getY());
                block.setAnimation(row.getAnimation());
                block.setTimer(row.getTimer());
                block.setScrollX(row.getScrollX());
                fallDelays[i + 1] = 0;
                changeRowCount(-1);
                source--;
            }

            // Skipped when a life was already lost this tick by a block falling off-screen, so one
            // event costs only one life.
            if(!lifeLost)
                loseLife(1);
            return;
        }
        int slot = 1;
        int threshold = 50;
        // Compares each row with the row beneath. The allowed overhang starts at 50 and doubles
        // for each row queued (50, 100, 200, 400), and the walk stops at the first row within it.
        // Queued slots wait their FALL_DELAYS entry before updateBlocks releases them.
        for(int row = Math.min(4, rowCount - 1); row > 0; row--)
        {
            int diff = stackBlocks[row].getX() - stackBlocks[row - 1].getX();
            if(Math.abs(diff) <= threshold)
                break;
            int side = diff / Math.abs(diff);
            AnimatedSprite block = activeBlocks[slot];
            block.setScrollXPixels(-side * 45);
            block.setExtent(side * 400, 50);
            block.setState(7);
            block.setAnimation(stackBlocks[row].getAnimation());
            fallDelays[slot] = FALL_DELAYS[slot];
            slot++;
            threshold <<= 1;
        }

        Screen.vibrate(250 * (slot - 1));
        loseLife(1);
    }

    private void adjustSway(int offset)
    {
        int change = 0;
        int sign = 1;
        if(activeBlocks[0].getWidth() != 0)
            sign = activeBlocks[0].getWidth() / Math.abs(activeBlocks[0].getWidth());
        int scale = 2;
        if(swayAngle < 1800)
            swayAngle -= sign * change * scale;
        else
            swayAngle += sign * change * scale;
    }

    private void addScore(int points, int row, boolean silent)
    {
        addScoreInner(points, row, false, silent);
    }

    /**
     * silent skips combo progress. In the final-block phase points are simply added. Otherwise
     * positive points also go into the recent ring for later rollback, and negative points are
     * clamped so the score never drops below 0.
     */
    private void addScoreInner(int points, int row, boolean bonus, boolean silent)
    {
        if(!silent)
            comboMeter.addProgress(points);
        if(stackState == 1)
        {
            score += points;
        } else
        if(points > 0)
        {
            score += points;
            pushRecent(points);
        } else
        {
            score += points;
            if(score < 0)
                score = 0;
        }
        // Mode 1 reports the score to counter 5 below 50 rows, counter 6 below 100 rows and
        // counter 4 always.
        if(gameMode == 1)
        {
            if(rowCount < 50)
                listener.setCounterMax(5, score);
            if(rowCount < 100)
                listener.setCounterMax(6, score);
            listener.setCounterMax(4, score);
        }
        updateScoreText();
    }

    /**
     * Ring buffer over recentScores: once it is full, each new award overwrites the oldest.
     */
    private void pushRecent(int points)
    {
        recentScores[recentIndex] = points;
        recentIndex++;
        if(recentIndex > recentScores.length - 1)
            recentIndex = 0;
    }

    private void updateScroll(int dt)
    {
        // shakeTime counts down with every tick and may go negative; tick only checks whether it
        // is above 0.
        shakeTime -= dt;
        if(cameraY < targetCameraY)
        {
            if(scrollStartTime == -1)
                scrollStartTime = currentTime;
            // The camera reaches its target 500 ms after scrollStartTime. It is placed one block
            // height short and closes linearly. Example: 250 ms in with block height 955, cameraY
            // is target - 477.
            cameraY = Math.min(targetCameraY,
                    targetCameraY + ((currentTime - scrollStartTime - 500) * blockHeight) / 500);
            if(cameraY > targetCameraY)
                cameraY = targetCameraY;
            // In mode 0, reaching the new camera height is when a bonus carrier may appear.
            if(cameraY >= targetCameraY && gameMode == 0)
                trySpawnCarrier();
            if(stackState != 1 && stackState != 4)
                crane.setOffset(cameraY, rowCount, maxRows);
        } else
        if(cameraY > targetCameraY)
        {
            if(scrollStartTime == -1)
                scrollStartTime = currentTime;
            cameraY = Math.max(targetCameraY,
                    targetCameraY - ((currentTime - scrollStartTime - 500) * blockHeight) / 500);
            if(cameraY < targetCameraY)
                cameraY = targetCameraY;
            if(stackState != 1 && stackState != 4)
                crane.setOffset(cameraY, rowCount, maxRows);
        }
    }

    private void resetScroll()
    {
        // Starting camera: one screen height in world units, plus the background top offset, less
        // twice the bottom offset, less one and a half base heights.
        cameraX = 0;
        cameraY = toWorld(Screen.getHeight());
        cameraY += background.getTopOffsetPx();
        cameraY -= 2 * background.getBottomOffsetPx();
        cameraY -= baseHeight + (baseHeight >> 1);
        targetCameraY = cameraY;
        shakeTime = 0;
    }

    public void moveCamera(int amount)
    {
        scrollStartTime = currentTime;
        // Raising the camera needs more than one row, so the ground row does not scroll. Lowering
        // needs at least one row. scrollStartTime restarts either way.
        if((amount > 0 && rowCount > 1) || (amount < 0 && rowCount >= 1))
            targetCameraY += amount;
    }

    public void setShake(int shakeTime)
    {
        this.shakeTime = shakeTime;
    }

    // converts screen pixels to world units
    public int toWorld(int pixels)
    {
        // Example: 15 pixels become 3840 / 15 = 256 world units. isCarrierHit applies the inverse,
        // 15 × units >> 8.
        return (pixels << 8) / 15;
    }

    private void chooseBonusCount()
    {
        // The roll picks how many carriers this level may deliver. Difficulty 0 gives 0 for rolls
        // up to 30 and otherwise 1. Difficulty 1 gives 0, 1 or 2 with cut-offs at 20 and 80.
        // Difficulty 2 gives 0 to 3 with cut-offs at 20, 50 and 80.
        int roll = MathUtil.randomRange(1, 100);
        switch(difficulty)
        {
        case 0:
            if(roll <= 30)
                bonusCount = 0;
            else
                bonusCount = 1;
            break;

        case 1:
            if(roll <= 20)
                bonusCount = 0;
            else
            if(roll <= 80)
                bonusCount = 1;
            else
                bonusCount = 2;
            break;

        case 2:
            if(roll <= 20)
                bonusCount = 0;
            else
            if(roll <= 50)
                bonusCount = 1;
            else
            if(roll <= 80)
                bonusCount = 2;
            else
                bonusCount = 3;
            break;

        default:
            break;
        }
    }

    /**
     * Draws bonusCount distinct rows between 3 and the level size less 2, then sorts them
     * ascending into bonusRows. Unused entries keep the marker of difficulty 2's row count plus
     * one. Example: draws 9, 4 and 7 give 4, 7 and 9.
     */
    private void chooseBonusRows()
    {
        for(int i = 0; i < bonusRows.length; i++)
            bonusRows[i] = Config.levelRows[2] + 1;

        for(int i = 0; i < bonusRows.length; i++)
            bonusRowsUnsorted[i] = -1;

        for(int i = 0; i < bonusCount; i++)
        {
            boolean duplicate = true;
            if(i > 0)
            {
                // Later draws repeat until they differ from every earlier pick.
                while(duplicate)
                {
                    bonusRowsUnsorted[i] = MathUtil.randomRange(3, Config.levelRows[difficulty] - 2);
                    duplicate = false;
                    for(int j = 0; j < i; j++)
                    {
                        if(bonusRowsUnsorted[i] == bonusRowsUnsorted[j])
                            duplicate = true;
                    }
                }
            } else
            {
                bonusRowsUnsorted[i] = MathUtil.randomRange(3, Config.levelRows[difficulty] - 2);
            }
        }

        for(int i = 0; i < bonusCount; i++)
        {
            for(int j = 0; j < bonusCount; j++)
            {
                // Index 0 takes the minimum. A middle index keeps the smallest value above the
                // entries before it. The last index takes the value not yet used among the earlier
                // entries.
                if(i == 0)
                {
                    if(bonusRowsUnsorted[j] < bonusRows[i])
                        bonusRows[i] = bonusRowsUnsorted[j];
                } else
                if(i < bonusCount - 1)
                {
                    if(bonusRowsUnsorted[j] < bonusRows[i])
                    {
                        for(int k = 0; k < i; k++)
                        {
                            if(bonusRowsUnsorted[j] > bonusRows[k])
                                bonusRows[i] = bonusRowsUnsorted[j];
                        }
                    }
                } else
                {
                    boolean used = false;
                    for(int k = 0; k < bonusRows.length - 1; k++)
                    {
                        if(bonusRowsUnsorted[j] == bonusRows[k])
                            used = true;
                    }
                    if(!used)
                        bonusRows[i] = bonusRowsUnsorted[j];
                }
            }
        }
    }

    /**
     * Runs only in mode 0, when the camera settles after a row, and only while no carrier flies,
     * the level is in normal stacking and bonuses remain. With three bonuses, every row past the
     * last chosen row also qualifies, so carriers keep coming until all are collected.
     */
    private void trySpawnCarrier()
    {
        if(!carrierActive && stackState == 0 && bonusesCollected < bonusCount)
        {
            boolean spawn = false;
            for(int i = 0; i < bonusRows.length; i++)
            {
                if(bonusRows[i] == rowCount + 1)
                    spawn = true;
            }
            if(!spawn && rowCount + 1 > bonusRows[bonusRows.length - 1])
                spawn = true;
            if(spawn)
                spawnCarrier();
        }
    }

    /**
     * Places the carrier just off one screen edge in pixel coordinates: direction 3 enters from
     * the right and moves left, and 4 enters from the left and moves right. Its height sits just
     * above the base, optionally raised half a carrier height. The bonus type starts at random.
     */
    private void spawnCarrier()
    {
        int width = Screen.getWidth();
        int height = Screen.getHeight();
        switch(MathUtil.randomRange(1, 2))
        {
        case 1:
            carrierDirX = 3;
            carrierDirY = 1;
            carrierX = width + 2 + carrierWidth;
            break;

        case 2:
            carrierDirX = 4;
            carrierDirY = 2;
            carrierX = -(2 + carrierWidth);
            break;

        default:
            break;
        }
        carrierY = height;
        carrierY -= background.getTopOffset();
        carrierY -= background.getBottomOffset();
        carrierY += basePixelHeight >> 1;
        carrierY -= carrierHeight;
        switch(MathUtil.randomRange(1, 2))
        {
        case 1:
            carrierDirY = 1;
            break;

        case 2:
            carrierDirY = 2;
            carrierY -= carrierStepY;
            break;

        default:
            break;
        }
        carrierStartX = carrierX;
        carrierStartY = carrierY;
        switch(MathUtil.randomRange(1, 4))
        {
        case 1:
            bonusType = 0;
            break;

        case 2:
            bonusType = 1;
            break;

        case 3:
            bonusType = 2;
            break;

        case 4:
            bonusType = 3;
            break;

        default:
            break;
        }
        bonusSprite.resetToFrame(bonusType);
        carrierTimeX = 0;
        carrierTimeY = 0;
        bonusCycleTime = 0;
        carrierCameraY = cameraY;
        carrierActive = true;
    }

    /**
     * Maps the carrier's current bonus type 0 to 3 onto overlays 12 to 15 on the player's block,
     * counts the collection and removes the carrier.
     */
    private void collectBonus()
    {
        switch(bonusType)
        {
        case 0:
            activeBlocks[0].setOverlay(12);
            break;

        case 1:
            activeBlocks[0].setOverlay(13);
            break;

        case 2:
            activeBlocks[0].setOverlay(14);
            break;

        case 3:
            activeBlocks[0].setOverlay(15);
            break;

        default:
            break;
        }
        bonusesCollected++;
        carrierActive = false;
    }

    private void updateCarrier(int dt)
    {
        if(carrierActive)
        {
            carrierSprite.advance(dt);
            // The offered bonus cycles through the four types every 650 ms, so what the player
            // gets depends on when the block meets the carrier.
            bonusCycleTime += dt;
            if(bonusCycleTime >= 650)
            {
                bonusCycleTime = 0;
                bonusType++;
                if(bonusType >= 4)
                    bonusType = 0;
                bonusSprite.resetToFrame(bonusType);
            }
            // After each full period the start point moves one step horizontally. Vertically, it
            // alternates between up and down half a carrier height, so the carrier bobs between
            // two levels while it drifts across.
            carrierTimeX += dt;
            if(carrierTimeX > carrierPeriodX)
            {
                carrierTimeX -= carrierPeriodX;
                if(carrierDirX == 3)
                    carrierStartX -= carrierStepX;
                else
                if(carrierDirX == 4)
                    carrierStartX += carrierStepX;
            }
            carrierTimeY += dt;
            if(carrierTimeY > carrierPeriodY)
            {
                carrierTimeY -= carrierPeriodY;
                if(carrierDirY == 1)
                {
                    carrierStartY -= carrierStepY;
                    carrierDirY = 2;
                } else
                if(carrierDirY == 2)
                {
                    carrierStartY += carrierStepY;
                    carrierDirY = 1;
                }
            }
            updateCarrierPosition();
            // The carrier is removed once it has moved half its width past the far edge, or
            // dropped below the screen bottom.
            switch(carrierDirX)
            {
            case 3:
                if(carrierX < -(carrierWidth >> 1))
                    carrierActive = false;
                break;

            case 4:
                if(carrierX > Screen.getWidth() + (carrierWidth >> 1))
                    carrierActive = false;
                break;

            default:
                break;
            }
            if(carrierY > Screen.getHeight() + (carrierHeight >> 1))
                carrierActive = false;
        }
    }

    /**
     * Linear position within the current period. Example: width 40, period 500 and 250 ms in give
     * an offset of 20 from the start point.
     */
    private void updateCarrierPosition()
    {
        carrierOffsetX = carrierStepX * carrierTimeX / carrierPeriodX;
        carrierOffsetY = carrierStepY * carrierTimeY / carrierPeriodY;
        if(carrierDirX == 3)
            carrierX = carrierStartX - carrierOffsetX;
        else
        if(carrierDirX == 4)
            carrierX = carrierStartX + carrierOffsetX;
        if(carrierDirY == 1)
            carrierY = carrierStartY - carrierOffsetY;
        else
        if(carrierDirY == 2)
            carrierY = carrierStartY + carrierOffsetY;
    }

    private void paintCarrier(Graphics g)
    {
        if(carrierActive)
        {
            carrierSprite.paint(g, carrierX, carrierY);
            bonusSprite.paint(g, carrierX, carrierY);
        }
    }

    /**
     * Converts the block from world units to screen pixels (Y flips because world Y grows upward)
     * and takes its bottom edge. The carrier counts as hit only when it lies entirely inside 29
     * pixels either side of the block's centre and its top is at or above that bottom edge.
     */
    private boolean isCarrierHit()
    {
        int margin = 3;
        int pixelHeight = blockPixelHeight;
        if(rowCount == maxRows - 1)
            pixelHeight = topPixelHeight;
        int blockScreenX = sx + (15 * (activeBlocks[0].getX() - cameraX) >> 8);
        int blockScreenY = sy - (15 * (activeBlocks[0].getY() - cameraY) >> 8) + activeBlocks[0].getPivotY() + pixelHeight;
        int left = carrierX - (carrierWidth >> 1);
        int right = carrierX + (carrierWidth >> 1);
        if(left >= blockScreenX - margin - 26 && right <= blockScreenX + margin + 26 && carrierY - (carrierHeight >> 1) <= blockScreenY)
            return true;
        else
            return false;
    }

    public void clearStars()
    {
        for(int i = 0; i < starStates.length; i++)
            starStates[i] = 0;

    }

    /**
     * Returns 0 while the star sprites do not exist; start creates them only in mode 0.
     */
    public int getCellHeight()
    {
        if(starFullSprite != null)
            return starFullSprite.getPivotY();
        else
            return 0;
    }

    public int getGrade()
    {
        return rating;
    }

    /**
     * Compares with the row target of the current difficulty, whatever the mode.
     */
    public boolean isFinished()
    {
        return rowCount == Config.levelRows[difficulty];
    }

    private void initRatingRanges()
    {
        // rateLanding's two tolerances come from these inputs run through sumRoundedDigits, the
        // perfect one from the smaller input.
        goodRange = 137330;
        goodRange = GameScreen3.sumRoundedDigits(goodRange);
        perfectRange = 44300;
        perfectRange = GameScreen3.sumRoundedDigits(perfectRange);
    }

    /**
     * Rates a landing 3, 2 or 1 by how far the block's x is from the top row's x, against
     * perfectRange and then goodRange. Automatic placements always get 3. The rating is stored at
     * rowCount - 1, counted before the landing adds its row.
     */
    private void rateLanding(boolean automatic)
    {
        if(rowCount >= 1)
        {
            if(automatic)
            {
                rowRatings[rowCount - 1] = 3;
            } else
            {
                int perfectMin = topRowX - perfectRange;
                int perfectMax = topRowX + perfectRange;
                if(blockX >= perfectMin && blockX <= perfectMax)
                {
                    rowRatings[rowCount - 1] = 3;
                    return;
                }
                int goodMin = topRowX - goodRange;
                int goodMax = topRowX + goodRange;
                if(blockX >= goodMin && blockX <= goodMax)
                {
                    rowRatings[rowCount - 1] = 2;
                    return;
                }
                rowRatings[rowCount - 1] = 1;
            }
        }
    }

    /**
     * Averages the ratings × 1000 over rowCount - 1 rows. Summing stops at the first unrated
     * entry, but the divisor stays the same. The thresholds are 1000, 1500 and 2500. Example:
     * ratings 3, 2 and 3 with 4 rows give 8000 / 3 = 2666, so 3 stars.
     */
    private void updateRating()
    {
        if(rowCount >= 2)
        {
            int previous = rating;
            if(rowCount >= 1)
            {
                int sum = 0;
                for(int i = 0; i < rowCount - 1 && rowRatings[i] != -1; i++)
                    sum += 1000 * rowRatings[i];

                int average = sum / (rowCount - 1);
                if(average < 1000)
                    rating = 0;
                else
                if(average >= 1000 && average < 1500)
                    rating = 1;
                else
                if(average >= 1500 && average < 2500)
                    rating = 2;
                else
                if(average >= 2500)
                    rating = 3;
            } else
            {
                rating = 0;
            }
            // A rise fills the stars from the previous rating up to the new one, and a fall
            // empties the stars above the new rating. Each changed star restarts its animation
            // from 0.
            if(previous != rating)
            {
                for(int i = 0; i < starStates.length; i++)
                {
                    if(rating >= i + 1 && i + 1 > previous)
                    {
                        starStates[i] = 1;
                        starTimes[i] = 0;
                    } else
                    if(rating < i + 1 && i + 1 <= previous)
                    {
                        starStates[i] = 0;
                        starTimes[i] = 0;
                    }
                }

            }
        }
    }

    /**
     * Each timer runs up to the length of its current star animation and holds there, so the fill
     * or empty animation plays once.
     */
    private void updateStarTimers(int dt)
    {
        for(int i = 0; i < starTimes.length; i++)
        {
            starTimes[i] += dt;
            switch(starStates[i])
            {
            case 0:
                if(starTimes[i] > starEmptyDuration)
                    starTimes[i] = starEmptyDuration;
                break;

            case 1:
                if(starTimes[i] > starFullDuration)
                    starTimes[i] = starFullDuration;
                break;

            default:
                break;
            }
        }

    }

    public void paintMarkers(Graphics g)
    {
        int centerX = Screen.getWidth() >> 1;
        int top = 0;
        for(int i = 0; i < starStates.length; i++)
        {
            // Each star is drawn at its region in starLayout, offset from the screen centre, and
            // seeked to its own timer.
            Frame place = starLayout.getRegion(i);
            switch(starStates[i])
            {
            case 0:
                starEmptySprite.seek(starTimes[i]);
                starEmptySprite.paint(g, centerX + place.getX(), top + place.getY());
                break;

            case 1:
                starFullSprite.seek(starTimes[i]);
                starFullSprite.paint(g, centerX + place.getX(), top + place.getY());
                break;

            default:
                break;
            }
        }

    }

    /**
     * Mode 2 has no lives, so nothing happens there. Elsewhere a lost life also drops any carried
     * bonus and shakes the view. Only in the final-block phase does this end the game directly;
     * otherwise the respawn step in updateBlocks ends it when lives reach 0.
     */
    private void loseLife(int count)
    {
        if(gameMode == 2)
            return;
        activeBlocks[0].setOverlay(-1);
        setShake(900);
        if(gameMode != 2)
        {
            lives -= count;
            if(lives < 0)
                lives = 0;
            updateLivesText();
        }
        if(stackState == 1 && lives <= 0)
        {
            saveProgress(true);
            pendingResult = 0;
        }
    }

    public void onRelease()
    {
        // A release while the block waits in state 1 on an existing tower places it automatically.
        // The stackState steps after it match those in updateBlocks.
        if(rowCount != 0 && activeBlocks[0].getState() == 1)
        {
            if(placeTopBlock())
            {
                if(stackState == 4)
                {
                    stackState = 0;
                } else
                if(rowCount == maxRows - 1 && gameMode == 0 && stackState != 1)
                {
                    stackState = 1;
                    comboMeter.reset();
                    activeBlocks[0].setY(crane.getBaseY());
                    activeBlocks[0].setState(6);
                    activeBlocks[0].chooseAnimation(gameMode, difficulty, rowCount, score, comboMeter.getBestCombo());
                    crane.setDistance(0);
                    crane.setPeriodIndex(1);
                    crane.update(activeBlocks[0], 1);
                    searchIndex = Math.min(4, rowCount - 1);
                } else
                if(stackState == 1)
                    completeLevel();
            }
        }
    }

    /**
     * Mode 1 stores the state kept at the last milestone, not the current one. A resumed game
     * restarts from that checkpoint. After the last milestone, the number of milestones is stored.
     */
    public void saveProgress(boolean finished)
    {
        SettingsStore save = SettingsStore.getInstance();
        if(getMode() == 1)
        {
            int target = progress.getFrameIndex();
            if(target == -1)
                target = Config.milestones[0].length;
            save.setConfig(progress.getFrames(), progress.getWidth(), target, progress.getDepth(), progress.getHeight());
            save.setValue(2, progress.getX());
            save.setValue(3, progress.getY());
        } else
        if(getMode() == 2)
            timedRecord.saveRecord();
    }

    /**
     * Reads the pending result without clearing it, unlike tick.
     */
    public int getResult()
    {
        return pendingResult;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public int getScore()
    {
        return score;
    }

    public int getLevelIndex()
    {
        // -1 outside modes 1 and 2. A frame index of -1 there means all milestones are passed, so
        // the mode's milestone count is returned.
        if(getMode() != 1 && getMode() != 2)
            return -1;
        int target = progress.getFrameIndex();
        if(target == -1)
        {
            if(getMode() == 1)
                target = Config.milestones[0].length;
            else
            if(getMode() == 2)
                target = Config.milestones[1].length;
        }
        return target;
    }

    public int getMode()
    {
        return gameMode;
    }

    public int getDifficulty()
    {
        return difficulty;
    }

    public int getTimeLeft()
    {
        return timeLeft;
    }

    public void onFreezeEnd(int value)
    {
    }

    /**
     * Clearing AnimatedSprite.frames affects every user of that static cache.
     */
    public void release()
    {
        if(strbuf != null)
        {
            strbuf.delete(0, strbuf.length());
            strbuf = null;
        }
        livesText = null;
        scoreText = null;
        rowsText = null;
        timeText = null;
        separatorText = null;
        paddedSeparatorText = null;
        fallDelays = null;
        if(AnimatedSprite.frames != null)
            AnimatedSprite.frames = null;
        if(background != null)
        {
            background.reset();
            background = null;
        }
        if(crane != null)
            crane = null;
        if(activeBlocks != null)
        {
            for(int i = 0; i < 5; i++)
                activeBlocks[i] = null;

            activeBlocks = null;
        }
        if(stackBlocks != null)
        {
            for(int i = 0; i < 5; i++)
                stackBlocks[i] = null;

            stackBlocks = null;
        }
        rowHistory = null;
        rowOffsets = null;
        rowTypes = null;
        if(comboMeter != null)
            comboMeter = null;
        if(effects != null)
            effects = null;
        if(timedRecord != null)
            timedRecord = null;
        recentScores = null;
        if(bonusSprite != null)
            bonusSprite = null;
        if(carrierSprite != null)
            carrierSprite = null;
        bonusRows = null;
        bonusRowsUnsorted = null;
        if(gameMode == 0)
        {
            rowRatings = null;
            starStates = null;
            starTimes = null;
            if(starEmptySprite != null)
                starEmptySprite = null;
            if(starFullSprite != null)
                starFullSprite = null;
            if(starLayout != null)
                starLayout = null;
        }
        // Only asks the VM to run a collection now that the references above are dropped.
        System.gc();
    }

    private void onStart()
    {
    }

    private void onFrame(int dt)
    {
    }
}
