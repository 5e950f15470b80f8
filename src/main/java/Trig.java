/**
 * Trigonometry lookup tables and fixed-point utilities.
 * Provides sin/cos and RNG functions using 8.8 fixed-point angles.
 */

public final class Trig
{
    private static int[] sineTable;
    private static int seed;

    /**
     * Builds a 256-entry table on first use from a rotation recurrence for the first quarter,
     * mirrors it, then negates it for the second half. The top bits of angle pick an entry and the
     * low 8 bits interpolate to the next, so a full turn is 65536 and the peak is 32768.
     */
    public static final int sin(int angle)
    {
        if (sineTable == null)
        {
            sineTable = new int[256];
            int value = 0;
            int velocity = 32768;

            int index;
            for (index = 0; index < 64; index++)
            {
                sineTable[index] = value;
                velocity -= (value * 804) >> 15;
                value += (velocity * 804) >> 15;
            }

            sineTable[index++] = 32768;

            for (; index <= 128; index++)
            {
                sineTable[index] = sineTable[64 - (index - 64)];
            }

            for (; index < 256; index++)
            {
                sineTable[index] = -sineTable[index - 128];
            }
        }
        return ((sineTable[((angle >> 8) + 1) & 0xFF] * (angle & 0xFF)) + (sineTable[(angle >> 8) & 0xFF] * (256 - (angle & 0xFF)))) >> 8;
    }

    public static final int cos(int angle)
    {
        // Adds a quarter turn.
        return sin(angle + 0x4000);
    }

    /**
     * Linear congruential step on a shared seed; the top 17 bits are scaled into 0 to max - 1,
     * which holds for max up to 32768.
     */
    public static final int nextRandom(int max)
    {
        seed = (seed * 1103515245) + 12345;
        return ((seed >>> 15) * max) >>> 17;
    }
}
