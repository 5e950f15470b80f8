/*
 * Exercises the core classes under a MIDlet that only logs what reaches it. Each test begins with
 * no record stores and the cheat flag off. Record-level tests read stores such as "hs" and "pc"
 * directly to see what was written. Code that touches the display or the MIDlet's events runs
 * inside Emu.run, on the emulator's event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The shell inside the emulator: high scores, the trial, records, and keys reaching the MIDlet. Runs the core
 * classes under a bare GameMidlet2 that logs its input and events.
 */
public class CoreTest
{
    /** A GameMidlet2 that draws nothing and logs keyEvent and onStateChange. */
    public static class Midlet extends GameMidlet2
    {
        /**
         * Static, so tests can read the logs without a handle on the instance the emulator
         * creates; both logs persist across tests, so a test clears them before checking.
         */
        static Vector input = new Vector();
        static Vector events = new Vector();

        public void paint(Graphics g)
        {
        }

        public void update(int dt)
        {
        }

        public void keyEvent(int key, int type)
        {
            input.addElement(key + "/" + type);
        }

        public void onStateChange(int state)
        {
            events.addElement(new Integer(state));
        }
    }

    @BeforeClass
    public static void boot()
    {
        Emu.boot("CoreTest$Midlet");
        // An empty task that only returns once the event thread has served a callSerially, so the
        // MIDlet is running before any test.
        Emu.run(new Runnable() {
            public void run()
            {
            }
        });
    }

    @Before
    public void clear() throws Exception
    {
        Emu.clearRecords();
        // The flag is static and one test sets it, so it is reset here; otherwise later score
        // saves in this JVM would be skipped.
        GameScreen3.cheatDetected = false;
    }

    private static int[] scores(int... v)
    {
        return v;
    }

    /**
     * The tests read slots 0–4 for category 0, slot 5 as category 1's first and slot 10 as
     * category 2's first, so each category holds five big-endian ints.
     */
    private static int[] readHighScores() throws Exception
    {
        byte[] data = Screen.loadRecordBytes("hs");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int[] v = new int[15];
        for (int i = 0; i < v.length; i++) {
            v[i] = in.readInt();
        }
        return v;
    }

    @Test
    public void highScoresRankTiesAndCategories() throws Exception
    {
        ScoreBoard board = new ScoreBoard();
        // Trace for category 0: 50 ranks 1; 30 ranks 2; 40 goes above 30 at rank 2; the second 40
        // lands below the first at rank 3; 10 fills rank 5.
        assertEquals(1, board.onCommand(0, scores(50), null));
        assertEquals(2, board.onCommand(0, scores(30), null));
        assertEquals(2, board.onCommand(0, scores(40), null));
        // A tie goes below the equal score.
        assertEquals(3, board.onCommand(0, scores(40), null));
        assertEquals(5, board.onCommand(0, scores(10), null));
        // Full: a tie with the lowest, or less, is rejected.
        assertEquals(-1, board.onCommand(0, scores(10), null));
        // Category 1 ranks on its own list, so 20 is first even though category 0 holds higher
        // scores.
        assertEquals(1, board.onCommand(1, scores(20), null));
        int[] saved = readHighScores();
        assertEquals(50, saved[0]);
        assertEquals(40, saved[1]);
        assertEquals(40, saved[2]);
        assertEquals(30, saved[3]);
        assertEquals(10, saved[4]);
        assertEquals(20, saved[5]);
        // Category 2 was never written, so its first slot stays 0.
        assertEquals(0, saved[10]);
        // Read back by a new board: 45 lands below the loaded 50.
        assertEquals(2, new ScoreBoard().onCommand(0, scores(45), null));
    }

    @Test
    public void highScoresNotSavedAfterCheat() throws Exception
    {
        ScoreBoard board = new ScoreBoard();
        board.onCommand(2, scores(7), null);
        GameScreen3.cheatDetected = true;
        // The rank is still returned for 99, but the record keeps the earlier 7.
        assertEquals(1, board.onCommand(2, scores(99), null));
        assertEquals(7, readHighScores()[10]);
    }

    @Test
    public void launchesAreCountedInPc()
    {
        // Each construction raises the first byte of "pc"; clear() removed the store, so the count
        // starts again at 1.
        new TrialController();
        assertEquals(1, Screen.loadRecordBytes("pc")[0]);
        new TrialController();
        assertEquals(2, Screen.loadRecordBytes("pc")[0]);
    }

    @Test
    public void expiredPageChosenPastTheLaunchLimit()
    {
        final TrialController fresh = new TrialController();
        Emu.run(new Runnable() {
            public void run()
            {
                assertEquals(4, fresh.getStatus());
                assertTrue(fresh.hasOption(2));
                fresh.step(0);
                // The welcome page offers OK (1) on the positive soft key.
                assertEquals(1, Screen.getKeyState(1));
            }
        });
        // A count of 5 in "pc" puts the next TrialController past the launch limit, so its first
        // step chooses the expired page.
        Screen.saveRecordBytes("pc", new byte[] {5}, 1);
        final TrialController used = new TrialController();
        Emu.run(new Runnable() {
            public void run()
            {
                assertTrue(used.hasOption(2));
                used.step(0);
                // The expired page offers Buy (24).
                assertEquals(24, Screen.getKeyState(1));
            }
        });
    }

    @Test
    public void trialClockPostsEvent5PastTheTime()
    {
        final TrialController trial = new TrialController();
        Emu.run(new Runnable() {
            public void run()
            {
                trial.hasOption(2);
                trial.step(0);
                // Answers the welcome page with OK (1), action 3, after which step returns 4.
                trial.handleItemKey(1, 3);
                assertEquals(4, trial.step(0));
                // Emptied so that state changes from the steps above cannot satisfy the check
                // below.
                Midlet.events.removeAllElements();
                // Event 5 is posted only once the accumulated time passes 600000 ms: exactly
                // 600000 does not post it, and 1 ms more does.
                trial.addFrameTime(600000);
                assertFalse(Midlet.events.contains(new Integer(5)));
                trial.addFrameTime(1);
                assertTrue(Midlet.events.contains(new Integer(5)));
            }
        });
    }

    @Test
    public void settingsAndGameDataRecords() throws Exception
    {
        ByteStream out = ByteStream.create();
        out.writeInt(1);
        out.writeBoolean(true);
        Screen.saveRecord("settings", out, 1);
        ByteStream in = Screen.loadRecord("settings");
        assertEquals(1, in.readInt());
        assertTrue(in.readBoolean());

        SettingsStore.getInstance().setValue(3, 77);
        out = ByteStream.create();
        out.writeBoolean(false);
        // save appends the settings after the boolean already in out; resetting value 3 to 0
        // afterwards proves that load restores 77 from the record rather than from memory.
        Screen.saveRecord("gamedata", SettingsStore.getInstance().save(out), 0);
        SettingsStore.getInstance().setValue(3, 0);
        in = Screen.loadRecord("gamedata");
        assertFalse(in.readBoolean());
        SettingsStore.getInstance().load(in);
        assertEquals(77, SettingsStore.getInstance().getValue(3));

        // Saving null leaves the store so that loadRecord then returns null.
        Screen.saveRecord("gamedata", null, 1);
        assertNull(Screen.loadRecord("gamedata"));
    }

    @Test
    public void keysReachHandlePointerAndSoftKeysSendTheirCommand()
    {
        Emu.run(new Runnable() {
            public void run()
            {
                // Clears queued input, zeroes key states 1 and 9 and empties the log on the event
                // thread, so only the four actions below are logged.
                Screen.flushInput();
                Screen.setKeyState(1, 0);
                Screen.setKeyState(9, 0);
                Midlet.input.removeAllElements();
            }
        });
        // The emulator's key input is driven from the test thread; the check after it runs on the
        // event thread.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(50);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(50);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Screen.SOFT_LEFT);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Screen.SOFT_RIGHT);
        Emu.run(new Runnable() {
            public void run()
            {
                // Key 50 arrives as a press (type 0) and a release (type 1); the two soft-key
                // presses arrive as keys 1 and 9 with type 3.
                assertEquals("[50/0, 50/1, 1/3, 9/3]", Midlet.input.toString());
            }
        });
    }
}
