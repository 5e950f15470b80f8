import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The keypad cheat of a descriptor with property 16 (DC-Cheats), for the run it is typed in: the notice on the
 * main menu, key 0's perfect drop, the board's cheat keys, and no high score written afterwards (the trial
 * writes no game in any case).
 */
public class GameCheatTest
{
    @BeforeClass
    public static void boot()
    {
        Emu.boot("DCDistrict", "DC-Cheats: 1");
        GameJobsTest.toMainMenu();
    }

    static byte[] highScores() throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore("hs", true);
        try {
            return rs.getNumRecords() == 0 ? null : rs.getRecord(rs.getNextRecordID() - 1);
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void theCodeShowsTheNoticeDropsPerfectlyActsOnTheBoardAndSavesNothing() throws Exception
    {
        Emu.at(0);
        for (char c : "7863224328".toCharArray())
            GameJobsTest.tap(c);
        assertTrue(GameScreen3.cheatDetected);
        assertTrue(Emu.field(Emu.host(), "dialog") != null);
        Emu.waitFor("the notice goes", () -> Emu.field(Emu.host(), "dialog") == null);
        byte[] scores = highScores();

        GameJobsTest.play(1);
        GameJobsTest.startPlay();
        GameJobsTest.key(GameJobsTest.FIRE);
        Emu.waitFor("first row", () -> GameJobsTest.board().getRowCount() == 1);
        final int score = GameJobsTest.board().getScore();
        GameJobsTest.tapUntil('0', () -> GameJobsTest.board().getRowCount() == 2);
        // a perfect landing raises the multiplier from 1 to 2
        assertEquals(score + 2, GameJobsTest.board().getScore());
        GameJobsTest.dropUntil(44);
        assertTrue(GameJobsTest.scores()[0][0][0] > 0);
        GameJobsTest.leaveResults();
        assertArrayEquals(scores, highScores());

        // on the board, key 7 on a chosen plot counts its round as won without playing it
        GameJobsTest.openBoard();
        GameJobsTest.tap(GameJobsTest.RIGHT);
        GameJobsTest.tapUntil(GameJobsTest.FIRE, () -> GameJobsTest.game().getState() == 13);
        GameJobsTest.tap('7');
        Emu.waitFor("the round counted as won", () -> GameJobsTest.game().getState() == 14);
        assertEquals(44, Emu.screen());
        GameJobsTest.quit();
    }
}
