/**
 * Fixed-point sine and cosine from a lazily built 256-entry table, where a full turn is 0x10000
 * and results peak at 0x8000, plus a linear congruential random generator. sin uses the angle's
 * high byte as the table index and its low byte to interpolate between neighbouring entries.
 */
public class FixedTrig {

	private static int[] sineTable;
	private static int seed;

	private static void buildSineTable() {
		sineTable = new int[256];
		int y = 0;
		int x = 0x8000;
		int i = 0;
		for (; i < 64; i++) {
			sineTable[i] = y;
			x -= (804 * y) >> 15;
			y += (804 * x) >> 15;
		}
		sineTable[i++] = 0x8000;
		for (; i <= 128; i++) {
			sineTable[i] = sineTable[64 - (i - 64)];
		}
		for (; i < 256; i++) {
			sineTable[i] = -sineTable[i - 128];
		}
	}

	public static final int sin(int angle) {
		if (sineTable == null) {
			buildSineTable();
		}
		int i = angle & 255;
		int j = angle >> 8;
		int f0 = sineTable[j & 255];
		int f1 = sineTable[(j + 1) & 255];
		return ((f0 * (256 - i)) + (f1 * i)) >> 8;
	}

	public static final int cos(int angle) {
		return sin(angle + 0x4000);
	}

	public static final int nextRandom() {
		seed = seed * 1103515245 + 12345;
		return seed;
	}

	public static final int randomBelow(final int limit) {
		int hi = (nextRandom() >>> 15);
		return (hi * limit) >>> 17;
	}

}
