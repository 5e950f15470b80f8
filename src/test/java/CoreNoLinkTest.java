/*
 * Strips every line starting with DC-Buy-Link from the project's descriptor, boots the headless
 * emulator on that copy with CoreTest's logging MIDlet, then checks on the event thread that a new
 * TrialController stays off. With no link it reports status 2, offers no option 2, stays at 2
 * after a step, sets no positive soft-key command (-1) and has no label.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The trial with no buy-link property in the descriptor: it stays off and shows no pages. Boots the emulator itself,
 * since Emu's descriptor always has the link.
 */
public class CoreNoLinkTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        String jad = new String(Files.readAllBytes(new File("dcdistrict.jad").toPath()), "UTF-8");
        File f = File.createTempFile("nolink", ".jad");
        f.deleteOnExit();
        // With (?m), ^ matches at every line start, so only whole lines beginning with that key
        // are removed, together with their newline.
        Files.write(f.toPath(), jad.replaceAll("(?m)^DC-Buy-Link:.*\n", "").getBytes("UTF-8"));
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", f.getPath(), "CoreTest$Midlet"});
        // Emu.run posts through Display.getDisplay(Emu.midlet), so this field must be filled here;
        // a later Emu.boot would then find it set and not boot again.
        Emu.midlet = MIDletBridge.getCurrentMIDlet();
    }

    @Test
    public void noLinkNoTrial()
    {
        Emu.run(new Runnable() {
            public void run()
            {
                TrialController trial = new TrialController();
                assertEquals(2, trial.getStatus());
                assertFalse(trial.hasOption(2));
                assertEquals(2, trial.step(0));
                assertEquals(-1, Screen.getKeyState(1));
                assertNull(trial.getLabel());
            }
        });
    }
}
