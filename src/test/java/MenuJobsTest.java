import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * The menu jobs as a new user meets them: DCDistrict boots in the emulator, its Stage runs the screen graph with
 * GameScreen3, and the tests press keys (digits, fire, the soft keys) and watch the Stage's screen. The tests run in
 * name order, each going on from where the last one left the game. Where the MIDlet quits, the emulator starts it
 * again as its AMS would, with the records kept (a new launch for the trial).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest
{
    static final int UP = '2', DOWN = '8', RIGHT = '6', FIRE = '5';

    @BeforeClass
    public static void boot()
    {
        Emu.boot("DCDistrict");
    }

    static MenuComponent menu()
    {
        return (MenuComponent) Emu.field(Emu.stage(), "menu");
    }

    static int focus()
    {
        return menu().getFocusIndex();
    }

    static int[] types()
    {
        return (int[]) Emu.field(menu(), "types");
    }

    static void press(int... keys)
    {
        for (int k : keys) {
            Emu.key(k);
        }
    }

    /** The "settings" record: language, volume, vibration, promo visited. */
    static String settings() throws Exception
    {
        ByteStream in = Screen.loadRecord("settings");
        return in.readInt() + " " + in.readInt() + " " + in.readBoolean() + " " + in.readBoolean();
    }

    @Test
    public void a_startLoadsThenSplashesSkipWithAKey()
    {
        Emu.waitFor("loading bar", () -> (Boolean) Emu.field(Emu.midlet, "loading"));
        Emu.at(25);
        press(FIRE);
        Emu.at(26);
        press(FIRE);
        Emu.at(7);
    }

    @Test
    public void b_firstRunLanguageWithPreviewThenSoundPrompt() throws Exception
    {
        assertEquals(5, menu().getType());
        assertEquals("English", ((String[]) Emu.field(menu(), "texts"))[0]);
        press(DOWN);
        Emu.waitFor("preview", () -> "Sprache".equals(Emu.field(menu(), "title")));
        press(UP);
        Emu.waitFor("preview", () -> "Language".equals(Emu.field(menu(), "title")));
        press(FIRE);
        Emu.at(6);
        assertEquals("0 3 true false", settings());
        press(DOWN, FIRE);
        Emu.at(30);
        assertEquals(0, Screen.getVolume());
    }

    @Test
    public void c_trialWelcomeThenMainMenuWithItsItems()
    {
        // The welcome page with the launches left (this one counted), OK on the left soft key.
        Emu.waitFor("welcome page", () -> Screen.getKeyState(0) == 1);
        Object page = Emu.field(Screen.getItemList(), "currentScreen");
        assertTrue(((String[]) Emu.field(page, "texts"))[1].endsWith("Launches left: 5"));
        press(Screen.SOFT_LEFT);
        Emu.at(0);
        int[] types = types();
        // Buy (trial), promo "new" (not visited), high scores; the visited promo item hidden.
        assertTrue(types[0] >= 0 && types[1] >= 0 && types[3] >= 0);
        assertTrue(types[6] < 0);
        assertEquals(0, focus());
    }

    @Test
    public void d_optionsSavedAndFocusKeptOnReturn() throws Exception
    {
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        Emu.at(3);
        press(RIGHT, RIGHT);
        Emu.waitFor("volume", () -> Screen.getVolume() == 2);
        // Options has no music.
        assertEquals(-1, Emu.field(Emu.host(), "lastMusicId"));
        press(DOWN, RIGHT);
        Emu.waitFor("vibration", () -> !Screen.isVibrationOn());
        press(DOWN, FIRE);
        Emu.at(8);
        press(DOWN, FIRE);
        Emu.at(3);
        assertEquals("Optionen", Emu.field(menu(), "title"));
        assertEquals("1 2 false false", settings());
        press(Screen.SOFT_RIGHT);
        Emu.at(0);
        assertEquals(5, focus());
    }

    @Test
    public void e_helpTextPagesAndBack()
    {
        press(DOWN, FIRE);
        Emu.at(1);
        press(FIRE);
        Emu.at(4);
        assertEquals(Screen.getText(333), ((String[]) Emu.field(menu(), "texts"))[0]);
        press(Screen.SOFT_RIGHT);
        Emu.at(1);
        press(Screen.SOFT_RIGHT);
        Emu.at(0);
        assertEquals(8, focus());
    }

    @Test
    public void f_highScoreTablePagesAndBack()
    {
        press(UP, UP, FIRE);
        Emu.at(27);
        MenuComponent table = (MenuComponent) Emu.field(Screen.getScoreBoard(), "menu");
        assertEquals(0, table.getFocusIndex());
        press(RIGHT);
        Emu.waitFor("page 2", () -> table.getFocusIndex() == 1);
        press(Screen.SOFT_RIGHT);
        Emu.at(0);
        assertEquals(3, focus());
    }

    @Test
    public void g_promoVisitedFlagSaved() throws Exception
    {
        press(UP, UP, FIRE);
        Emu.at(28);
        assertTrue(settings().endsWith("true"));
        press(Screen.SOFT_RIGHT);
        Emu.at(0);
        int[] types = types();
        assertTrue(types[1] < 0 && types[6] >= 0);
    }

    @Test
    public void h_menuMusicAgainAfterAnInterruption() throws Exception
    {
        assertEquals(65537, Emu.field(Emu.host(), "lastMusicId"));
        // Paused, the music stops (Screen.stop); resumed, the Stage has the track started again.
        Emu.run(() -> {
            try {
                MIDletBridge.getMIDletAccess().pauseApp();
                MIDletBridge.getMIDletAccess().startApp();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Emu.waitFor("resumed", () -> !(Boolean) Emu.field(Emu.midlet, "paused"));
        Emu.waitFor("music again", () -> !(Boolean) Emu.field(Emu.host(), "needsReset") && (Integer) Emu.field(Emu.host(), "lastMusicId") == 65537);
    }

    @Test
    public void i_resetProgressClearsCampaignAndHighScores() throws Exception
    {
        Screen.getScoreBoard().onCommand(0, new int[] {7}, null);
        SettingsStore.getInstance().setValue(0, 77);
        Screen.saveRecordBytes("gamedata", new byte[] {1}, 1);
        Emu.host().setGameOver(false);
        Emu.at(0);
        press(DOWN, DOWN, DOWN, FIRE);
        Emu.at(3);
        press(DOWN, DOWN, DOWN, FIRE);
        Emu.at(15);
        press(DOWN, FIRE);
        Emu.at(3);
        assertEquals(0, Screen.loadRecord("hs").readInt());
        assertEquals(0, SettingsStore.getInstance().getValue(0));
        assertNull(Screen.loadRecord("gamedata"));
        assertTrue(Emu.host().getGameOver());
        press(Screen.SOFT_RIGHT);
        Emu.at(0);
    }

    /** Waits until the MIDlet has quit and the emulator has ended it. */
    static void ended() throws Exception
    {
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(Emu.midlet) != null; i++) {
            Thread.sleep(50);
        }
        assertTrue((Boolean) Emu.field(Emu.midlet, "exitRequested"));
        assertNull(MIDletBridge.getMIDletContext(Emu.midlet));
    }

    /** Once the MIDlet has ended, starts it again as the emulator's AMS does (the records stay). */
    static void quitThenStart() throws Exception
    {
        ended();
        // Screen's canvas belongs to the ended MIDlet; the new one makes its own.
        Field view = Screen.class.getDeclaredField("view");
        view.setAccessible(true);
        view.set(null, null);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Emu.midlet = MIDletBridge.getCurrentMIDlet();
    }

    @Test
    public void j_buyPageAndItsLink() throws Exception
    {
        press(UP, UP, UP, FIRE);
        Emu.at(32);
        // Buy (the link) on the left soft key: the platform request, then the MIDlet ends.
        Emu.waitFor("buy page", () -> Screen.getKeyState(0) == 24);
        // The next start is past the launch limit.
        Screen.saveRecordBytes("pc", new byte[] {5}, 1);
        press(Screen.SOFT_LEFT);
        quitThenStart();
    }

    @Test
    public void k_settingsBackAfterRestartAndExpiredPageExitQuits() throws Exception
    {
        Emu.at(26);
        press(FIRE);
        // The language is stored: no language menu.
        Emu.at(6);
        assertEquals(1, Screen.getLanguageIndex());
        assertFalse(Screen.isVibrationOn());
        press(FIRE);
        Emu.at(30);
        assertEquals(2, Screen.getVolume());
        // Past the launch limit: the expired page, with Buy and Exit.
        Emu.waitFor("expired page", () -> Screen.getKeyState(0) == 24);
        Screen.saveRecordBytes("pc", new byte[] {0}, 1);
        press(Screen.SOFT_RIGHT);
        quitThenStart();
    }

    @Test
    public void z_exitWithTheFade() throws Exception
    {
        Emu.at(26);
        press(FIRE);
        Emu.at(6);
        press(FIRE);
        Emu.at(30);
        Emu.waitFor("welcome page", () -> Screen.getKeyState(0) == 1);
        press(Screen.SOFT_LEFT);
        Emu.at(0);
        press(UP, FIRE);
        Emu.at(23);
        press(DOWN, FIRE);
        Emu.waitFor("fade to black", () -> (Integer) Emu.field(Emu.stage(), "target") == 41 && (Integer) Emu.field(Emu.stage(), "state") == 1);
        ended();
        assertEquals(41, Emu.screen());
    }
}
