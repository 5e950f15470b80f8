import javax.microedition.lcdui.Graphics;

/**
 * Math helpers on FixedTrig: sine and cosine, random numbers, interpolation, the 20.12 fixed-point
 * steps, and drawing a number with a digit animation.
 */
public class MathUtil
{
    /** A full turn is 65536; the result is scaled to 1024. */
    public static int sin(int angle)
    {
        return FixedTrig.sin(angle) >> 5;
    }

    public static int cos(int angle)
    {
        return FixedTrig.cos(angle) >> 5;
    }

    /** 0 to n - 1. */
    public static int random(int n)
    {
        return FixedTrig.randomBelow(n);
    }

    /** min to max, both included. */
    public static int randomRange(int min, int max)
    {
        return min + FixedTrig.randomBelow(max - min + 1);
    }

    public static int lerp(int from, int to, int t, int duration)
    {
        return from + (to - from) * t / duration;
    }

    /** lerp on each 8-bit channel of two ARGB colours. */
    public static int lerpColor(int from, int to, int t, int duration)
    {
        int c = 0;
        for (int shift = 0; shift < 32; shift += 8)
            c |= lerp(from >>> shift & 0xFF, to >>> shift & 0xFF, t, duration) << shift;
        return c;
    }

    /** World units (256 per 15 pixels) of a pixel length. */
    public static int toWorld(int pixels)
    {
        return (pixels << 8) / 15;
    }

    public static int toFixed(int n)
    {
        return n << 12;
    }

    public static int toInt(int fixed)
    {
        return fixed >> 12;
    }

    public static int multiply(int a, int b)
    {
        return (int) ((long) a * b >> 12);
    }

    /** Eases 0..64 (20.12, a quarter of a 256-step turn) to 0..1 in 20.12 along a sine. */
    public static int ease(int x)
    {
        return FixedTrig.sin(x >> 4) >> 3;
    }

    /**
     * Draws value (padded with zeros to minDigits) with the character sign before it, or after it
     * when signAfter, one glyph per frame of digits: frames 0 to 9 are the digits and frame 10 the
     * sign. Glyphs are the animation's bounds width apart plus spacing; anchor is a Graphics anchor
     * for the whole string.
     */
    public static void drawNumber(Graphics g, FrameAnimator digits, int value, int minDigits, char sign, boolean signAfter,
            int x, int y, int spacing, int anchor)
    {
        String s = Integer.toString(value);
        while (s.length() < minDigits)
            s = "0" + s;
        s = signAfter ? s + sign : sign + s;
        int step = digits.getBoundsWidth() + spacing;
        int width = s.length() * step - spacing;
        if ((anchor & Graphics.HCENTER) != 0)
            x -= width / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= width;
        if ((anchor & Graphics.VCENTER) != 0)
            y -= digits.getBoundsHeight() / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= digits.getBoundsHeight();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            digits.resetToFrame(c >= '0' && c <= '9' ? c - '0' : 10);
            digits.paint(g, x + i * step + digits.getPivotX(), y + digits.getPivotY());
        }
    }
}
