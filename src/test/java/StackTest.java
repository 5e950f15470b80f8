import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stacking round, driven as GameScreen2 drives StackGame (start, reset, tick, onPress and the
 * cheat key's onRelease) inside the emulator, difficulty 0. Ticks are a fixed 20 ms, so a round
 * replayed from its start with the same drops always ends the same way; where a rule needs a
 * certain kind of landing, the drop time is searched for.
 */
public class StackTest
{
    static GameScreen2 screen;
    static StackGame board;
    /** tick returned 0: the round is over. */
    static boolean over;
    static int rows0, score0, lives0;

    interface Outcome
    {
        boolean seen();
    }

    @BeforeClass
    public static void boot()
    {
        Emu.boot("DCDistrict");
    }

    /** A new run of the mode (no checkpoint), as GameScreen2.startGame and refresh make it. */
    static void start(int mode)
    {
        GameScreen2.setMode(mode);
        if (screen == null)
            screen = new GameScreen2(null, null, null, null, null, null);
        SettingsStore.getInstance().setValue(0, 0);
        board = new StackGame(screen);
        board.start(mode, 0);
        board.reset();
        over = false;
    }

    static void run(int ms)
    {
        for (int t = 0; t < ms; t += 20)
            over |= board.tick(20) == 0;
    }

    /**
     * Each entry drops the next block: -1 lands it perfectly with the cheat key as soon as it is
     * hooked, w >= 0 presses fire w ms after the last one and then waits 4 s.
     */
    static void play(int... drops)
    {
        for (int i = 0; i < drops.length; i++) {
            if (drops[i] < 0) {
                int rows = board.rowCount;
                for (int t = 0; t < 300 && board.rowCount == rows; t++) {
                    run(20);
                    board.onRelease();
                }
            } else {
                run(drops[i]);
                board.onPress();
                run(4000);
            }
        }
    }

    /** The first wait (0 to 2400 ms) after the given drops whose drop ends as wanted, or -1. */
    static int find(final int mode, final int[] before, final Outcome wanted)
    {
        final boolean[] found = new boolean[1];
        for (int w = 0; w <= 2400; w += 40) {
            final int wait = w;
            Emu.run(() -> {
                start(mode);
                play(before);
                rows0 = board.rowCount;
                score0 = board.score;
                lives0 = board.lives;
                play(wait);
                found[0] = wanted.seen();
            });
            if (found[0])
                return w;
        }
        return -1;
    }

    static int[] append(int[] a, int v)
    {
        int[] b = new int[a.length + 1];
        System.arraycopy(a, 0, b, 0, a.length);
        b[a.length] = v;
        return b;
    }

    @Test
    public void perfectLandingsRaiseTheMultiplierUpToTheBlocksMaximum()
    {
        Emu.run(() -> {
            start(2);
            play(0);
            // Points are the multiplier; plain blocks allow 1 to 5, every fifth row's block 5 to 10.
            int[] expected = { 2, 3, 4, 5, 6, 5, 5, 5, 5, 6 };
            for (int i = 0; i < expected.length; i++) {
                int score = board.score;
                play(-1);
                assertEquals("row " + (i + 2), expected[i], board.score - score);
            }
        });
    }

    @Test
    public void aMissLowersTheMultiplierNoLowerThanTheBlocksMinimum()
    {
        // After the first block the multiplier is 1 (a perfect landing scores 2), after three
        // perfect landings 4 (a perfect one scores 5).
        assertTrue(find(2, new int[] { 0 }, () -> board.rowCount == 2 && board.score - score0 != 2) >= 0);
        assertEquals(1, board.score - score0);
        assertTrue(find(2, new int[] { 0, -1, -1, -1 }, () -> board.rowCount == 5 && board.score - score0 != 5) >= 0);
        assertEquals(3, board.score - score0);
    }

    @Test
    public void hittingALowerRowKnocksTheRowsAboveOffAndCostsALife()
    {
        // The four rows stand straight, so only a block hitting a lower row takes rows off.
        assertTrue(find(1, new int[] { 0, -1, -1, -1 }, () -> board.rowCount < rows0) >= 0);
        assertEquals(lives0 - 1, board.lives);
        assertFalse(over);
    }

    @Test
    public void theRoundEndsWhenTheLastLifeIsLost()
    {
        int[] drops = { 0 };
        for (int life = 3; life > 0; life--) {
            int w = find(1, drops, () -> board.lives < lives0);
            assertTrue(w >= 0);
            assertEquals(life - 1, board.lives);
            assertEquals(life == 1, over);
            drops = append(drops, w);
        }
    }

    @Test
    public void aTimedTowerLosesNoLivesAndEndsWhenTheClockRunsOut()
    {
        Emu.run(() -> {
            start(2);
            for (int t = 0; t < 10000; t += 20) {
                board.onPress();
                run(20);
                assertEquals(3, board.lives);
                assertFalse(over);
            }
            run(board.timeLeft + 15000);
            assertTrue(over);
            assertEquals(0, board.timeLeft);
            assertEquals(board.rowCount, screen.getCounter(2));
        });
    }

    @Test
    public void aResumedTowerStandsAtItsLastMilestone()
    {
        final int[] milestones = Config.milestones[0];
        final int[] saved = new int[2];
        Emu.run(() -> {
            start(1);
            play(0);
            for (int i = 0; i < 200 && board.getLevelIndex() < milestones.length; i++) {
                int level = board.getLevelIndex();
                play(-1);
                if (board.getLevelIndex() != level) {
                    saved[0] = board.score;
                    saved[1] = board.lives;
                }
            }
            play(-1, -1);
            board.saveProgress(true);
            // the retry from the results (GameScreen2.refresh)
            board.reset();
            assertEquals(milestones[milestones.length - 1], board.rowCount);
            assertEquals(milestones.length, board.getLevelIndex());
            assertEquals(saved[0], board.score);
            assertEquals(saved[1], board.lives);
        });
    }

    @Test
    public void aCampaignRoundOfPerfectLandingsEndsCompleteWithThreeStars()
    {
        Emu.run(() -> {
            start(0);
            play(0);
            for (int i = 0; i < 30 && board.rowCount < Config.levelRows[0]; i++)
                play(-1);
            run(100);
            assertTrue(over);
            assertTrue(board.isFinished());
            assertEquals(3, board.getGrade());
        });
    }
}
