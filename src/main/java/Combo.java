/**
 * Combo system for tracking hit streaks and calculating bonus points.
 * Manages image resources and maintains combo state.
 */

public final class Combo
{
    int multiplier;
    int streak;
    int timer;
    int hitTicks;
    int baseValue;
    int bonus;
    int kind;
    int maxStreak;
    private int count;
    Sprite barImage = SpriteLoader.load(131224);
    Sprite glowImage = SpriteLoader.load(131479);
    Sprite burstImage = SpriteLoader.load(131226);
    Sprite popImage = SpriteLoader.load(131238);

    /**
     * bonus is computed from baseValue times multiplier only while it is still 0; later calls only
     * reset multiplier and timer.
     */
    public final void finish()
    {
        if (bonus == 0)
        {
            bonus = baseValue * multiplier;
        }
        multiplier = 0;
        timer = 0;
    }

    /**
     * Returns true only when a new combo begins. Sub mode 2 never combos, and a running timer is
     * refreshed to 6000 and counted as a hit instead. In tutorial mode 1 a new combo leaves timer
     * unset, so increment ignores later hits.
     */
    public final boolean start(int subMode, int tutorialMode, int flag)
    {
        if (subMode == 2)
        {
            return false;
        } else if (timer > 0)
        {
            timer = 6000;
            increment();
            return false;
        } else
        {
            hitTicks = 0;
            kind = flag;
            baseValue = 0;
            count = 0;
            multiplier = 1;
            streak = 1;
            burstImage.play(0, -1, true);
            if (tutorialMode != 1)
            {
                timer = 6000;
            }
            return true;
        }
    }

    /**
     * multiplier and streak stop at 3: after two increments multiplier is 3, and later hits raise
     * only count and maxStreak.
     */
    public final void increment()
    {
        if (timer > 0)
        {
            hitTicks = 0;
            count++;
            maxStreak = Math.max(maxStreak, count);
            if (multiplier < 3)
            {
                multiplier++;
                streak++;
            }
        }
    }
}
