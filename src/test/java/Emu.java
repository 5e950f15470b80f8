import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: boots MicroEmulator's headless host once in this JVM (records in memory, the project's descriptor
 * dcdistrict.jad) so that RecordStore, Image, Display and Canvas are the emulator's own. Surefire gives each test
 * class its own JVM, so each class boots the MIDlet it needs.
 *
 * Use: {@code Emu.boot("DCDistrict")} (or a test MIDlet's class name) in a @BeforeClass; then {@code Emu.run(() -> ...)}
 * runs code on the emulator's event thread (where the MIDlet's own frames run) and waits for it; {@code Emu.key},
 * {@code Emu.waitFor}, {@code Emu.at} and {@code Emu.screen} drive the game as a user would and watch the Stage's screen.
 */
public final class Emu
{
    static MIDlet midlet;

    private Emu()
    {
    }

    /** Starts the emulator with the MIDlet class as its AMS would, once, and returns the MIDlet. */
    public static synchronized MIDlet boot(String midletClass, String... extraJadLines)
    {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad(extraJadLines), midletClass});
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Runs r on the emulator's event thread and waits for it; a failure inside is rethrown here. */
    public static void run(final Runnable r)
    {
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run()
            {
                try {
                    r.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("event thread did not run the task");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Presses and releases a key (a raw MIDP key code) through the emulator's own input path. */
    public static void key(int code)
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** Checks cond on the event thread. */
    public static boolean holds(final Callable<Boolean> cond)
    {
        final boolean[] ok = new boolean[1];
        run(new Runnable() {
            public void run()
            {
                try {
                    ok[0] = cond.call().booleanValue();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        return ok[0];
    }

    /** Waits up to 60 s, checking on the event thread between frames, until cond holds; fails otherwise. */
    public static void waitFor(String what, Callable<Boolean> cond)
    {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            if (holds(cond)) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what + " (screen " + screen() + ")");
    }

    /** Waits until the Stage shows the screen, idle (no fade, no loading), so that it takes keys. */
    public static void at(final int screen)
    {
        waitFor("screen " + screen, new Callable<Boolean>() {
            public Boolean call()
            {
                return Boolean.valueOf(screen() == screen && ((Integer) field(stage(), "state")).intValue() == 0);
            }
        });
    }

    /** Reads a field of owner (of its class or a superclass), private ones too. */
    public static Object field(Object owner, String name)
    {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** DCDistrict's Stage (null while it loads). */
    public static Object stage()
    {
        return field(midlet, "mainStage");
    }

    /** The Stage's handler: the game's GameScreen3. */
    public static GameScreen3 host()
    {
        return (GameScreen3) field(stage(), "handler");
    }

    /** The screen that DCDistrict's Stage shows (-1 while it loads). */
    public static int screen()
    {
        Object stage = stage();
        return stage == null ? -1 : ((Integer) field(stage, "screen")).intValue();
    }

    /** Deletes every record store of the MIDlet. */
    public static void clearRecords() throws Exception
    {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    private static String jad(String[] extraJadLines)
    {
        try {
            java.io.File f = java.io.File.createTempFile("test", ".jad");
            f.deleteOnExit();
            byte[] base = java.nio.file.Files.readAllBytes(new java.io.File("dcdistrict.jad").toPath());
            StringBuilder sb = new StringBuilder(new String(base, "UTF-8"));
            for (String line : extraJadLines) {
                sb.append(line).append('\n');
            }
            java.nio.file.Files.write(f.toPath(), sb.toString().getBytes("UTF-8"));
            return f.getPath();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
