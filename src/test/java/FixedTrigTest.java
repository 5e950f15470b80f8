/*
 * Checks that FixedTrig's sine peaks at ±0x8000 at quarter turns of 0x4000, has zeros at 0 and
 * 0x8000, matches cos(0), and is symmetric about 0x4000. It also checks over 5000 draws that
 * randomBelow stays within [0, n) for n of 32768 and 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FixedTrigTest
{
    @Test
    public void sineTableHasItsPeaksAndZeros()
    {
        assertEquals(0, FixedTrig.sin(0));
        assertEquals(0x8000, FixedTrig.sin(0x4000));
        assertEquals(0, FixedTrig.sin(0x8000));
        assertEquals(-0x8000, FixedTrig.sin(0xC000));
        assertEquals(0x8000, FixedTrig.cos(0));
        assertEquals(FixedTrig.sin(0x2000), FixedTrig.sin(0x6000));
    }

    @Test
    public void randomBelowStaysInRange()
    {
        for (int i = 0; i < 5000; i++) {
            int r = FixedTrig.randomBelow(32768);
            assertTrue(r >= 0 && r < 32768);
            int s = FixedTrig.randomBelow(3);
            assertTrue(s >= 0 && s < 3);
        }
    }
}
