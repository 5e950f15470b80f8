/*
 * Holds one keyframed integer track and evaluates it at a given time. load reads the keys from a
 * ByteStream: a count byte, then for each key a four-byte time, a kind byte and a value whose
 * width depends on mode and smallValues. valueAt finds the last key at or before t. It then either
 * holds that key's value or blends toward the next key, linearly or with one of three quadratic
 * easings. Mode 0 values are treated as four-channel packed colours, and with wrap the track
 * blends from the last key back to the first over endKey.
 */
import java.io.EOFException;

/**
 * Animation curve data for timed value interpolation.
 * Stores keyframes defining animations and provides value lookup at specific times.
 */

public final class Curve
{
    private int mode;
    private int[] values;
    private int[] keys;
    private int[] kinds;
    private int endKey;
    private static final int[] EMPTY = new int[0];

    public Curve(int mode, int endKey)
    {
        this.mode = mode;
        this.endKey = endKey;
    }

    public final void load(ByteStream in, boolean smallValues) throws EOFException
    {
        int count;
        // A zero count uses the shared EMPTY array, which makes valueAt return its per-mode
        // defaults.
        if ((count = in.readUnsignedByte()) == 0)
        {
            keys = EMPTY;
            values = EMPTY;
            kinds = EMPTY;
        }
        else
        {
            keys = new int[count];
            values = new int[count];
            kinds = new int[count];
        }

        for (int i = 0; i < count; i++)
        {
            keys[i] = in.readInt();
            kinds[i] = in.readUnsignedByte();

            int value = -1;
            // Modes 0, 3, 4 and 5 read four-byte values; modes 1 and 2 read a signed byte or a
            // signed short; any other mode reads nothing and stores -1.
            switch (mode)
            {
                case 3:
                case 4:
                case 0:
                    value = in.readInt();
                    break;

                case 1:
                case 2:
                    if (smallValues)
                    {
                        value = in.readByte();
                    }
                    else
                    {
                        value = in.readShort();
                    }
                    break;

                case 5:
                    value = in.readInt();
                    break;
            }
            values[i] = value;
        }
    }

    public final int valueAt(int t, boolean wrap)
    {
        if (keys.length == 0)
        {
            if (mode == 0)
            {
                return 0xFF808080;
            }
            if (mode == 3 || mode == 4)
            {
                return 1024;
            }
            return 0;
        }

        int i = keys.length;
        // Scans back from the last key, e.g. keys 0, 100, 300 with t 150 give segment 1. A t
        // before keys[0] leaves i at -1, so the first value is returned.
        while (--i >= 0)
        {
            if (t >= keys[i])
            {
                break;
            }
        }
        int segment = i;
        if (segment < 0)
        {
            return values[0];
        }

        // Kind 1 is a step: the value holds until the next key.
        if (kinds[segment] == 1)
        {
            return values[segment];
        }

        int tt = t - keys[segment];
        int duration;
        int next;

        // Past the last key, without wrap the value holds; with wrap it blends back to values[0]
        // over endKey minus the last key, e.g. endKey 400 and last key 300 gives 100.
        if ((next = segment + 1) == keys.length)
        {
            if (!wrap)
            {
                return values[segment];
            }
            next = 0;
            duration = endKey - keys[segment];
        }
        else
        {
            duration = keys[next] - keys[segment];
        }

        int v1 = values[segment];
        int v2 = values[next];

        // Kind 0 blends linearly, per colour channel in mode 0.
        if (kinds[segment] == 0)
        {
            return mode == 0 ? MathUtil.lerpColor(v1, v2, tt, duration) : MathUtil.lerp(v1, v2, tt, duration);
        }

        if (kinds[segment] == 2)
        {
            if (mode == 0)
            {
                // Colours are eased one byte channel at a time; the top byte uses >>> so it stays
                // within 0 to 255.
                return (easeIn(v1 >>> 24, v2 >>> 24, tt, duration) << 24) | (easeIn((v1 >> 16) & 0xFF, (v2 >> 16) & 0xFF, tt, duration) << 16) | (easeIn((v1 >> 8) & 0xFF, (v2 >> 8) & 0xFF, tt, duration) << 8) | easeIn(v1 & 0xFF, v2 & 0xFF, tt, duration);
            }
            return easeIn(v1, v2, tt, duration);
        }

        if (kinds[segment] == 3)
        {
            if (mode == 0)
            {
                return (easeOut(v1 >>> 24, v2 >>> 24, tt, duration) << 24) | (easeOut((v1 >> 16) & 0xFF, (v2 >> 16) & 0xFF, tt, duration) << 16) | (easeOut((v1 >> 8) & 0xFF, (v2 >> 8) & 0xFF, tt, duration) << 8) | easeOut(v1 & 0xFF, v2 & 0xFF, tt, duration);
            }
            return easeOut(v1, v2, tt, duration);
        }

        if (kinds[segment] == 4)
        {
            if (mode == 0)
            {
                return (easeInOut(v1 >>> 24, v2 >>> 24, tt, duration) << 24) | (easeInOut((v1 >> 16) & 0xFF, (v2 >> 16) & 0xFF, tt, duration) << 16) | (easeInOut((v1 >> 8) & 0xFF, (v2 >> 8) & 0xFF, tt, duration) << 8) | easeInOut(v1 & 0xFF, v2 & 0xFF, tt, duration);
            }
            return easeInOut(v1, v2, tt, duration);
        }

        // Any kind other than 0 to 4 yields -1.
        return -1;
    }

    public final int keyCount()
    {
        return keys.length;
    }

    /**
     * From 0 to 100 over 100, t 50 gives 25.
     */
    private static int easeIn(int from, int to, int t, int duration)
    {
        return from + (((t * t) / duration) * (to - from)) / duration;
    }

    /**
     * From 0 to 100 over 100, t 50 gives 75.
     */
    private static int easeOut(int from, int to, int t, int duration)
    {
        return from + ((-(to - from) * t / duration) * (t - (duration << 1))) / duration;
    }

    /**
     * Eases in over the first half and out over the second; from 0 to 100 over 100, t 25, 50 and
     * 75 give 12, 50 and 87.
     */
    private static int easeInOut(int from, int to, int t, int duration)
    {
        int x = t << 1;
        if (x < duration)
        {
            return from + (((x * x) / duration) * ((to - from) >> 1)) / duration;
        }

        x -= duration;
        return from + (((x * (x - (duration << 1)) / duration - duration) * (-((to - from) >> 1))) / duration);
    }
}
