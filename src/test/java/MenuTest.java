/*
 * Runs MenuComponent and Stage on the emulator thread of a do-nothing Host MIDlet, with each
 * test's checks wrapped in Emu.run. Keys are digit characters: in these tests '8' moves down, '2'
 * up, '6' right and '5' fires. The Stage test steps update in 50 ms slices, presses keys and sets
 * Handler.result. It then compares the Handler's ordered log of calls against one expected string.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Menus inside the emulator: a MenuComponent list and a paged component, text wrapping, and the Stage walking the
 * screen graph (res/1/0) with a small MenuHandler that logs what it is asked.
 */
public class MenuTest
{
    /** A MIDlet that does nothing; the tests run on its event thread. */
    public static class Host extends MIDlet
    {
        protected void startApp()
        {
        }

        protected void pauseApp()
        {
        }

        protected void destroyApp(boolean unconditional)
        {
        }
    }

    @BeforeClass
    public static void boot()
    {
        // Host is nested, so its binary name uses a dollar sign.
        Emu.boot("MenuTest$Host");
    }

    @Test
    public void listMovesFocusWrapsAndReturnsItsCommandOnce()
    {
        Emu.run(new Runnable() {
            public void run()
            {
                MenuComponent m = new MenuComponent();
                m.setLayout(1, 4, 3);
                // Item 0 is a text row with command -1 and never takes focus, so show puts the
                // focus on item 1.
                m.addItem(0, 1, "text", null, -1);
                m.addItem(1, 0, "a", null, 11);
                m.addItem(3, 0, "b", null, 12);
                m.show();
                assertEquals(1, m.getFocusIndex());
                // No item 2 was added, so down from 1 lands on 3, and a second down wraps back to
                // 1.
                m.handleEvent('8', 0);
                assertEquals(3, m.getFocusIndex());
                m.handleEvent('8', 0);
                assertEquals(1, m.getFocusIndex());
                // Up from 1 wraps to 3, and the fire on it hands back command 12 with item index 3
                // through the next update. The second update returns null because the command is
                // delivered once.
                m.handleEvent('2', 0);
                m.handleEvent('5', 0);
                assertArrayEquals(new int[] {1, 12, 3}, m.update(10));
                assertNull(m.update(10));
            }
        });
    }

    @Test
    public void pagedComponentTurnsPages()
    {
        Emu.run(new Runnable() {
            public void run()
            {
                MenuComponent m = new MenuComponent();
                // Two one-cell pages. '6' moves to the next page and wraps from the last page to
                // the first.
                m.setLayout(3, 2, 3);
                for (int i = 0; i < 2; i++) {
                    MenuComponent page = new MenuComponent();
                    page.setLayout(1, 1, 3);
                    m.setPage(i, page);
                }
                m.setFocus(0);
                m.handleEvent('6', 0);
                assertEquals(1, m.getFocusIndex());
                m.handleEvent('6', 0);
                assertEquals(0, m.getFocusIndex());
            }
        });
    }

    @Test
    public void textBreaksOnBackslashNAndAtSpaces() throws Exception
    {
        final TextLabel f = new TextLabel(null, null, Font.getDefaultFont(), 0, -1);
        Emu.run(new Runnable() {
            public void run()
            {
                // The Java literal holds a backslash followed by n, which wrap treats as a line
                // break. The width is exactly that of "one two", so that line stays whole.
                Vector lines = MenuComponent.wrap("one two\\nthree", f, f.getTextWidth("one two"));
                assertEquals("[one two, three]", lines.toString());
                // One character too narrow for "one two", so the break falls at the space.
                lines = MenuComponent.wrap("one two", f, f.getTextWidth("one tw"));
                assertEquals("[one, two]", lines.toString());
            }
        });
    }

    /** Answers like GameScreen3 where the Stage needs it, and logs screens, commands and load steps. */
    static class Handler implements MenuHandler
    {
        /**
         * Each entry starts with a space, so the whole log compares against one string.
         */
        StringBuffer log = new StringBuffer();
        /**
         * Handed to the Stage by the next runScreen call and then reset to -1, so a value the test
         * sets answers exactly one call.
         */
        int result = -1;

        public int runScreen(int screen, int elapsed)
        {
            int r = result;
            result = -1;
            return r;
        }

        public void setScreen(int previousScreen, int screen, MenuComponent menu)
        {
            log.append(" screen" + screen);
        }

        public void onCommand(int screen, int command)
        {
            log.append(" cmd" + command);
        }

        public int getGroupSteps(int group)
        {
            // Group 4 has two load steps, which log as group4.0 and group4.1 before the first
            // screen.
            return group == 4 ? 2 : 0;
        }

        public void loadGroupStep(int group, int step)
        {
            log.append(" group" + group + "." + step);
        }

        public int getScreenSteps(int screen)
        {
            // Screen 44 has two steps, logged as step44.0 and step44.1 each time it is entered,
            // before screen44.
            return screen == 44 ? 2 : 0;
        }

        public void loadScreenStep(int screen, int option)
        {
            log.append(" step" + screen + "." + option);
        }

        public String getMenuText(int menu, int textId, int item)
        {
            // Placeholder text built from the id, so no text resources are needed.
            return "t" + textId;
        }

        public void setMenuLayout(int menuId, MenuComponent menu, int rows, int columns, int style)
        {
            menu.setLayout(rows, columns, style);
        }

        public void setMenuSoftKey(int menuId, MenuComponent menu, int row, int cell)
        {
            menu.setItemValue(row, cell);
        }

        public void addMenuItem(int menuId, MenuComponent menu, int item, int column, String text, FrameAnimator animation, Image[] images, int command)
        {
            menu.addItem(item, column, text, animation, command);
        }

        public void addChoiceItem(int menuId, MenuComponent menu, int item, String text, FrameAnimator animation, Image[] images, String[] options, FrameAnimator optionAnimation, Image[] optionImages, int command)
        {
            menu.setOptionImages(item, text, images, options, optionImages, command);
        }

        public void addGaugeItem(int menuId, MenuComponent menu, int item, String text, FrameAnimator animation, Image[] images, int min, int max, int command)
        {
            menu.setGaugeImages(item, text, images, min, max, command);
        }

        public boolean isConditionMet(int option)
        {
            // No conditional option holds, and every tab is available.
            return false;
        }

        public boolean isScreenAvailable(int tab)
        {
            return true;
        }

        public int getMenuFadeLength(int flags, int focus, int screen)
        {
            // Both fades last 400 ms, which is 8 updates of 50 ms each.
            return 400;
        }

        public int getScreenFadeLength(int flags, int focus, int screen)
        {
            return 400;
        }

        public void paintScreen(int screen, Graphics g) {}
        public void onInput(int screen, int key, int type, int flags) {}
        public void paintMenu(int screen, Graphics g, MenuComponent menu) {}
        public void setupMenuItems(int menuId, MenuComponent menu, int phase) {}
        public void unloadGroup(int group, int screen) {}
        public void onFocusChange(int screen, boolean lost) {}
        public void leaveScreen(int screen, int elapsed) {}
        public void onResume() {}
        public void skipNextUpdate() {}
        public void setMenuTitle(int menuId, MenuComponent menu, String text, FrameAnimator animation, int style) {}
        public void setMenuAlign(int menuId, MenuComponent menu, int align) {}
        public void layoutMenu(int menuId, MenuComponent menu) {}
        public void drawBar(Graphics g, int percent, int current, int total, boolean done) {}
        public void drawMenuFade(int flags, int focus, int screen, int step, Graphics g, MenuComponent menu) {}
        public void drawScreenFade(int flags, int focus, int screen, int step, Graphics g) {}
    }

    /** Two seconds of frames: enough for a fade out, the loading and a fade in. */
    private static void frames(Stage stage)
    {
        // 40 updates of 50 ms make 2000 ms, enough for a 400 ms fade out, loading and a 400 ms
        // fade in.
        for (int i = 0; i < 40; i++) {
            stage.update(50);
        }
    }

    @Test
    public void stageWalksTheGraphThroughCommandsAndBack()
    {
        Emu.run(new Runnable() {
            public void run()
            {
                Handler h = new Handler();
                Stage stage = new Stage(65536, h);
                frames(stage);
                assertEquals(-1, stage.getProgress());
                // Each -2 answer moves the Stage on: first from screen 25 to 26, then from 26 to
                // the sound prompt, screen 6.
                h.result = -2;
                frames(stage);
                h.result = -2;
                frames(stage);
                // sound prompt (6): fire on Yes; no trial, so on to the main menu
                stage.keyEvent('5', 0);
                frames(stage);
                // main menu: down to Play, then Career in the play menu
                stage.keyEvent('8', 0);
                stage.keyEvent('8', 0);
                stage.keyEvent('5', 0);
                frames(stage);
                stage.keyEvent('5', 0);
                frames(stage);
                // the hub asks for its pause menu, whose Resume goes back to the hub
                h.result = 18;
                frames(stage);
                stage.keyEvent('5', 0);
                frames(stage);
                // The order holds across the whole run. The group steps come before any screen,
                // every command comes before the screen it leads to, and each entry to screen 44
                // has its two steps before it.
                assertEquals(" group4.0 group4.1 screen25 screen26 screen6 cmd26 screen0 screen2 cmd4 step44.0 step44.1 screen44"
                        + " cmd18 screen9 cmd10 step44.0 step44.1 screen44", h.log.toString());
            }
        });
    }
}
