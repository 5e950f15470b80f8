import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The game's jobs from the start, as a user plays them with the keys: DCDistrict boots in the emulator,
 * its Stage walks the screen graph, GameScreen3 starts the modes and GameScreen2 runs them. Each test
 * starts and ends on the main menu; they run in the order of their numbers (the first-time intros
 * show in the first).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest
{
    static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void boot()
    {
        Emu.boot("DCDistrict");
    }

    static GameScreen2 game()
    {
        return (GameScreen2) Emu.field(Emu.host(), "gameScreen");
    }

    static StackGame board()
    {
        return (StackGame) Emu.field(game(), "board");
    }

    /** Waits for the game's state on screen 33 or 44. */
    static void state(final int state)
    {
        Emu.waitFor("game state " + state, () -> (Emu.screen() == 33 || Emu.screen() == 44) && game().getState() == state);
    }

    static void key(int code)
    {
        Emu.key(code);
    }

    /** A key, then a short wait. */
    static void tap(int code)
    {
        key(code);
        sleep(100);
    }

    /** Taps the key until the check holds (a soft key acts only once its screen has bound it). */
    static void tapUntil(int code, final Callable<Boolean> c)
    {
        for (int i = 0; i < 50; i++) {
            if (Emu.holds(c))
                return;
            tap(code);
        }
        throw new AssertionError("key " + code + " did not act");
    }

    /** On the shown menu, moves the focus to the item and selects it. */
    static void choose(final int item)
    {
        for (int i = 0; i < 12 && focus() != item; i++)
            key(DOWN);
        assertEquals(item, focus());
        key(FIRE);
    }

    static int focus()
    {
        final int[] f = new int[1];
        Emu.run(() -> f[0] = ((MenuComponent) Emu.field(Emu.stage(), "menu")).getFocusIndex());
        return f[0];
    }

    /** From the start-up screens to the main menu: splashes, language, no sound, the trial page. */
    @Before
    public void mainMenu()
    {
        toMainMenu();
    }

    static void toMainMenu()
    {
        Emu.waitFor("start-up", () -> Emu.screen() >= 0);
        if (Emu.screen() == 0)
            return;
        Emu.at(7);
        key(LEFT_SOFT);
        Emu.at(6);
        choose(1);
        Emu.at(30);
        tapUntil(LEFT_SOFT, () -> Emu.screen() != 30);
        Emu.at(0);
    }

    /** Main menu, Play, then the item of the mode. */
    static void play(int item)
    {
        Emu.at(0);
        choose(2);
        Emu.at(2);
        choose(item);
    }

    static void sleep(int ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static boolean playing()
    {
        int s = game().getState();
        return s == 1 || s == 3 || s == 42;
    }

    /** Fires whenever a block hangs on the crane until the game state is reached (at most 90 s). */
    static void dropUntil(final int state)
    {
        for (int i = 0; i < 900 && !Emu.holds(() -> game().getState() == state); i++) {
            if (Emu.holds(() -> {
                int b = ((AnimatedSprite) ((Object[]) Emu.field(board(), "activeBlocks"))[0]).getState();
                return playing() && (b == 1 || b == 6);
            }))
                key(FIRE);
            sleep(100);
        }
        state(state);
    }

    /** The mode's intro (46, 47) is accepted if it shows; then play runs. */
    static void startPlay()
    {
        Emu.at(33);
        Emu.waitFor("play", () -> game().getState() == 46 || game().getState() == 47 || playing());
        tapUntil(LEFT_SOFT, () -> playing());
    }

    /** Menu soft key, then the pause menu's quit and its Yes. */
    static void quit()
    {
        tapUntil(RIGHT_SOFT, () -> Emu.screen() == 9);
        Emu.at(9);
        choose(9);
        Emu.at(10);
        choose(2);
        Emu.at(0);
    }

    /** Main menu, Play, Career, then the welcome, intro and messages until the board (7) takes keys. */
    static void openBoard()
    {
        play(0);
        Emu.at(44);
        state(5);
        tapUntil(LEFT_SOFT, () -> game().getState() == 6);
        tapUntil(LEFT_SOFT, () -> game().getState() == 38);
        tapUntil(LEFT_SOFT, () -> game().getState() == 7);
    }

    /** The results' quit soft key, back to the main menu. */
    static void leaveResults()
    {
        Emu.waitFor("quit key", () -> softKey(1) == 13);
        tapUntil(RIGHT_SOFT, () -> Emu.screen() != 33);
        Emu.at(0);
    }

    /** The command on the soft key (0 left, 1 right). */
    static int softKey(int side) throws Exception
    {
        java.lang.reflect.Field f = Screen.class.getDeclaredField(side == 0 ? "leftCommand" : "rightCommand");
        f.setAccessible(true);
        return f.getInt(null);
    }

    static int[][][] scores()
    {
        return (int[][][]) Emu.field(Screen.getScoreBoard(), "scores");
    }

    @Test
    public void job1PlayMenuStartsEachModeAndShowsTheIntrosOnce()
    {
        for (int mode = 1; mode <= 2; mode++) {
            for (int time = 0; time < 2; time++) {
                play(mode);
                Emu.at(33);
                state(time == 0 ? 45 + mode : 2 * mode - 1);
                startPlay();
                assertEquals(mode, board().getMode());
                quit();
            }
        }
        play(0);
        Emu.at(44);
        state(5);
        quit();
    }

    @Test
    public void job2ClassicEndsWithResultsAndScoresAndRetriesOrQuits()
    {
        play(1);
        startPlay();
        final int milestone = Config.milestones[0][0];
        stack(milestone + 1);
        dropUntil(44);
        int rows = board().getRowCount(), score = board().getScore();
        assertEquals(rows, scores()[0][0][0]);
        assertEquals(score, scores()[1][0][0]);
        Emu.waitFor("retry key", () -> softKey(0) == 23);
        tapUntil(LEFT_SOFT, () -> game().getState() == 1);
        Emu.waitFor("the tower at its milestone", () -> board().getRowCount() == milestone);
        assertEquals(1, board().getLevelIndex());
        dropUntil(44);
        leaveResults();
        choose(3);
        Emu.at(27);
        tapUntil(RIGHT_SOFT, () -> Emu.screen() != 27);
        Emu.at(0);
    }

    @Test
    public void job3ChallengeGetsTimeBonusesAndEndsAtTimeOut()
    {
        play(2);
        startPlay();
        key(FIRE);
        Emu.waitFor("first row", () -> board().getRowCount() == 1);
        final int[] before = new int[1];
        Emu.run(() -> before[0] = board().timeLeft);
        Emu.waitFor("a perfect landing", () -> {
            board().onRelease();
            return board().getRowCount() == 2;
        });
        Emu.run(() -> {
            assertTrue(board().timeLeft > before[0]);
            board().timeLeft = 500;
        });
        state(44);
        assertEquals(0, board().timeLeft);
        assertEquals(board().getRowCount(), scores()[2][0][0]);
        leaveResults();
    }

    @Test
    public void job4CampaignRoundLaunchedFromTheBoardComesBackToIt() throws Exception
    {
        openBoard();
        tap(RIGHT);
        // from the board's Start through the round and back, no exception is printed
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(log, true));
        try {
            tapUntil(FIRE, () -> Emu.screen() == 33);
            Emu.at(33);
            tapUntil(LEFT_SOFT, () -> game().getState() == 42);
            key(FIRE);
            Emu.waitFor("round won", () -> {
                board().onRelease();
                return game().getState() == 44;
            });
            assertTrue(board().isFinished());
            assertEquals(3, board().getGrade());
            Emu.waitFor("OK key", () -> softKey(0) == 1);
            tapUntil(LEFT_SOFT, () -> Emu.screen() == 44);
            state(14);
        } finally {
            System.setErr(err);
        }
        assertFalse(log.toString(), log.toString().contains("Exception"));
        AnimationState tile = ((AnimationState[][]) Emu.field(game().getModel(), "cells"))[5][4];
        int pieces = 0;
        for (int i = 0; i < 9; i++)
            if (tile.ids[i] >= 12 && tile.ids[i] <= 20)
                pieces++;
        assertEquals(1, pieces);
        quit();
    }

    /** Stacks rows: the first block with fire, the others placed perfectly (the cheat's drop) until there are n. */
    static void stack(final int n)
    {
        key(FIRE);
        Emu.waitFor(n + " rows", () -> {
            board().onRelease();
            return board().getRowCount() >= n;
        });
    }

    /** Moves the pause menu's focus to the item. */
    static void focusOn(int item)
    {
        for (int i = 0; i < 12 && focus() != item; i++)
            key(DOWN);
        assertEquals(item, focus());
    }

    @Test
    public void job5PauseMenuFromTheMenuKeyAndAfterAnInterruption() throws Exception
    {
        play(1);
        startPlay();
        stack(3);
        tapUntil(RIGHT_SOFT, () -> Emu.screen() == 9);
        Emu.at(9);
        choose(0);
        Emu.at(33);
        assertEquals(1, game().getState());
        assertEquals(3, board().getRowCount());
        // the interruption, from the application manager's thread, resumed at once while a frame runs
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Emu.at(9);
        final int volume = Screen.getVolume();
        final boolean vibration = Screen.isVibrationOn();
        focusOn(4);
        key(volume < 5 ? RIGHT : LEFT);
        Emu.waitFor("volume", () -> Screen.getVolume() != volume);
        focusOn(5);
        key(RIGHT);
        Emu.waitFor("vibration", () -> Screen.isVibrationOn() != vibration);
        choose(1);
        Emu.at(11);
        choose(2);
        Emu.at(33);
        Emu.waitFor("a new tower", () -> board().getRowCount() == 0 && board().lives == 3);
        stack(2);
        SettingsStore.getInstance().setValue(0, 1);
        tapUntil(RIGHT_SOFT, () -> Emu.screen() == 9);
        Emu.at(9);
        choose(2);
        Emu.at(33);
        Emu.waitFor("a new run", () -> board().getRowCount() == 0);
        assertEquals(0, SettingsStore.getInstance().getValue(0));
        quit();
    }

    @Test
    public void job6TheTrialWritesSettingsAndScoresButNoGame() throws Exception
    {
        // the records after a quit; with no "gamedata", the next start resets the game and zeroes the scores
        play(1);
        startPlay();
        stack(2);
        quit();
        java.util.List<String> stores = java.util.Arrays.asList(RecordStore.listRecordStores());
        assertFalse(stores.contains("gamedata"));
        assertTrue(stores.contains("settings"));
        assertTrue(stores.contains("hs"));
    }

    @Test
    public void job7TrialTimeRunsOutInPlayNotInMenus() throws Exception
    {
        final Object trial = Screen.getItemList();
        Emu.at(0);
        final int elapsed = ((Integer) Emu.field(trial, "elapsed")).intValue();
        for (int i = 0; i < 3; i++) {
            choose(3);
            Emu.at(27);
            tapUntil(RIGHT_SOFT, () -> Emu.screen() != 27);
            Emu.at(0);
        }
        assertEquals(elapsed, ((Integer) Emu.field(trial, "elapsed")).intValue());
        play(1);
        startPlay();
        Emu.waitFor("the clock runs", () -> ((Integer) Emu.field(trial, "elapsed")).intValue() > elapsed);
        Emu.run(() -> {
            try {
                java.lang.reflect.Field f = trial.getClass().getDeclaredField("elapsed");
                f.setAccessible(true);
                f.setInt(trial, ((Integer) Emu.field(trial, "timeoutMs")).intValue() - 200);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Emu.at(35);
    }
}
