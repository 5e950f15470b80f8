import java.io.EOFException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The menu engine: walks the screen graph of a resource (65536, the file res/1/0, which describes its format) with
 * the game as its MenuHandler. A screen is a menu built from the graph or a custom screen the handler runs. Going to
 * a screen fades the old one out, unloads the resource groups the new one does not need, loads the groups it needs
 * and its own load steps (with the loading bar), builds it and fades it in. Links are a screen, a branch on
 * conditions, -2 the screen's next link or -3 back to where it was entered from.
 */
public class Stage
{
    private static final int IDLE = 0;
    private static final int OUT = 1;
    private static final int LOAD = 2;
    private static final int IN = 3;
    private static final int IDS = 128;
    /** Fields of a screen record. */
    private static final int KIND = 0;
    private static final int CAPACITY = 1;
    private static final int STYLE = 2;
    private static final int GROUPS = 3;
    private static final int TITLE = 4;
    private static final int ALIGN = 5;
    private static final int NEXT = 6;

    private final MenuHandler handler;
    private final int[][] screens = new int[IDS][];
    private final int[][] branches = new int[IDS][];
    private final Vector[] items = new Vector[IDS];
    private final Vector[] keys = new Vector[IDS];
    private int expiredScreen;

    private int state;
    private int screen = -1;
    private int previous = -1;
    private int target;
    private MenuComponent menu;
    private int time;
    private int loaded;
    private final int[] history = new int[IDS];
    /** The focus each screen on the way had, given back to its menu on return. */
    private final int[] focuses = new int[IDS];
    private int returnFocus = -1;
    private int depth;
    private final int[] steps = new int[7];
    private int phase;
    private int step;
    private int done;
    private int total;
    private boolean expired;
    private boolean rebuild;

    private byte[] data;
    private int pos;

    public Stage(int id, MenuHandler handler)
    {
        this.handler = handler;
        read(id);
        beginLoad();
    }

    public void update(int dt)
    {
        if (state != IDLE) {
            // The fades and load steps are no play time.
            GameMidlet2.skipNextFrame();
        }
        if (state == OUT || state == IN) {
            time += dt;
            if (time >= fadeLength()) {
                if (state == OUT) {
                    beginLoad();
                } else {
                    state = IDLE;
                }
            }
        } else if (state == LOAD) {
            loadSome();
        } else {
            run(dt);
        }
    }

    /** Percent of the first screen's loading, then -1. */
    public int getProgress()
    {
        return screen < 0 ? percent() : -1;
    }

    public void paint(Graphics g)
    {
        if (state == LOAD) {
            handler.drawBar(g, percent(), done, total, false);
        } else if (menu != null) {
            handler.paintMenu(screen, g, menu);
        } else {
            handler.paintScreen(screen, g);
        }
    }

    /** The fade, over everything else. */
    public void drawOverlay(Graphics g)
    {
        if (state == OUT || state == IN) {
            int flags = state == IN ? 3 : 2;
            int from = state == IN ? previous : screen;
            int at = Math.min(time, fadeLength());
            if (menu != null) {
                handler.drawMenuFade(flags, from, target, at, g, menu);
            } else {
                handler.drawScreenFade(flags, from, target, at, g);
            }
        }
    }

    /** Key events go to the shown menu, then to the handler. */
    public void keyEvent(int key, int type)
    {
        if (state == IDLE) {
            if (menu != null) {
                menu.handleEvent(key, type);
            }
            handler.onInput(screen, key, type, 0);
        }
    }

    /** The app comes back after an interruption: the game screens go to their pause menu. */
    public void pause()
    {
        handler.onFocusChange(screen, true);
        handler.onResume();
        handler.onFocusChange(screen, false);
    }

    /** The trial time is up: the expired page is shown next. */
    public void expire()
    {
        expired = true;
    }

    /** The language changed: the shown menu is built again with the new texts. */
    public void reset()
    {
        rebuild = true;
    }

    private void run(int dt)
    {
        if (expired) {
            expired = false;
            go(expiredScreen);
            return;
        }
        if (rebuild && menu != null) {
            int focus = menu.getFocusIndex();
            menu = build(screen);
            menu.setFocus(focus);
            handler.setScreen(previous, screen, menu);
            menu.show();
        }
        rebuild = false;
        int result = handler.runScreen(screen, dt);
        if (result > 0) {
            handler.onCommand(screen, result);
            go(keyTarget(result));
        } else if (result < 0) {
            go(result);
        }
        int[] event = state == IDLE && menu != null ? menu.update(dt) : null;
        if (event != null && event[0] == 0) {
            int to = keyTarget(event[1]);
            if (to == -4) {
                // The OK soft key presses fire on the focused item.
                menu.handleEvent('5', 0);
            } else {
                go(to);
            }
        } else if (event != null) {
            if (event[1] > 0) {
                handler.onCommand(screen, event[1]);
            }
            go(itemTarget(event[2]));
        }
    }

    /** Starts the fade out to the link's screen; -1 stays. */
    private void go(int to)
    {
        if (to == -2) {
            to = screens[screen][NEXT];
        }
        while (to >= 0 && branches[to] != null) {
            int[] pairs = branches[to];
            int i = 0;
            while (pairs[i] != 0 && !handler.isConditionMet(pairs[i])) {
                i += 2;
            }
            to = pairs[i + 1];
        }
        returnFocus = -1;
        if (to == -3 && depth > 0) {
            to = history[--depth];
            returnFocus = focuses[depth];
        } else if (to < 0) {
            return;
        } else {
            int i = 0;
            while (i < depth && history[i] != to) {
                i++;
            }
            if (i < depth) {
                // Back to a screen on the way here: what followed it is dropped.
                depth = i;
                returnFocus = focuses[depth];
            } else if (to != screen) {
                focuses[depth] = menu != null ? menu.getFocusIndex() : -1;
                history[depth++] = screen;
            }
        }
        target = to;
        state = OUT;
        time = 0;
    }

    private int fadeLength()
    {
        int flags = state == IN ? 3 : 2;
        int from = state == IN ? previous : screen;
        return menu != null ? handler.getMenuFadeLength(flags, from, target) : handler.getScreenFadeLength(flags, from, target);
    }

    /** Leaves the shown screen, unloads the groups the target does not need and counts the load steps. */
    private void beginLoad()
    {
        if (screen >= 0) {
            handler.leaveScreen(screen, 0);
        }
        Screen.flushInput();
        int need = screens[target][GROUPS];
        total = 0;
        for (int g = 0; g < 6; g++) {
            if ((loaded & ~need & 1 << g) != 0) {
                handler.unloadGroup(g, target);
            }
            steps[g] = (need & ~loaded & 1 << g) != 0 ? handler.getGroupSteps(g) : 0;
            total += steps[g];
        }
        loaded = need;
        steps[6] = handler.getScreenSteps(target);
        total += steps[6];
        phase = 0;
        step = 0;
        done = 0;
        state = LOAD;
    }

    /** Runs load steps for up to 30 ms, then shows the screen once they are all done. */
    private void loadSome()
    {
        long end = System.currentTimeMillis() + 30;
        do {
            while (phase < 7 && step >= steps[phase]) {
                phase++;
                step = 0;
            }
            if (phase == 7) {
                enter();
                return;
            }
            if (phase < 6) {
                handler.loadGroupStep(phase, step);
            } else {
                handler.loadScreenStep(target, step);
            }
            step++;
            done++;
        } while (System.currentTimeMillis() < end);
    }

    private void enter()
    {
        previous = screen;
        screen = target;
        menu = screens[screen][KIND] >= 0 ? build(screen) : null;
        if (menu != null && returnFocus != -1) {
            menu.setFocus(returnFocus);
        }
        handler.setScreen(previous, screen, menu);
        if (menu != null) {
            menu.show();
        }
        rebuild = false;
        state = IN;
        time = 0;
        if (menu == null) {
            // A custom screen takes in what its last one left pending before it is first painted.
            run(0);
        }
        handler.skipNextUpdate();
    }

    /** Builds a menu screen from the graph through the handler. */
    private MenuComponent build(int id)
    {
        int[] s = screens[id];
        MenuComponent m = new MenuComponent();
        handler.setMenuLayout(id, m, s[KIND], s[CAPACITY], s[STYLE]);
        if (s[TITLE] >= 0) {
            handler.setMenuTitle(id, m, handler.getMenuText(id, s[TITLE], -1), null, 1);
        }
        for (int i = 0; i < keys[id].size(); i++) {
            int[] k = (int[]) keys[id].elementAt(i);
            if (k[0] >= 0) {
                handler.setMenuSoftKey(id, m, k[1], k[0]);
            }
        }
        for (int i = 0; i < items[id].size(); i++) {
            int[] it = (int[]) items[id].elementAt(i);
            String text = handler.getMenuText(id, it[2], it[0]);
            if (text == null || it[4] >= 0 && !handler.isScreenAvailable(it[4])) {
                continue;
            }
            if (it[1] == 2) {
                String[] options = new String[it.length - 5];
                for (int j = 0; j < options.length; j++) {
                    options[j] = handler.getMenuText(id, it[5 + j], it[0]);
                }
                handler.addChoiceItem(id, m, it[0], text, null, null, options, null, null, it[3]);
            } else if (it[1] == 3) {
                handler.addGaugeItem(id, m, it[0], text, null, null, it[5], it[6], it[3]);
            } else {
                handler.addMenuItem(id, m, it[0], it[1], text, null, null, it[3]);
            }
        }
        handler.setMenuAlign(id, m, s[ALIGN]);
        handler.setupMenuItems(id, m, 1);
        handler.layoutMenu(id, m);
        handler.setupMenuItems(id, m, 2);
        return m;
    }

    private int keyTarget(int command)
    {
        for (int i = 0; i < keys[screen].size(); i++) {
            int[] k = (int[]) keys[screen].elementAt(i);
            if (k[1] == command) {
                return k[2];
            }
        }
        return -1;
    }

    /** The item's link; items the handler adds itself (the language lists) follow the next link. */
    private int itemTarget(int slot)
    {
        for (int i = 0; i < items[screen].size(); i++) {
            int[] it = (int[]) items[screen].elementAt(i);
            if (it[0] == slot) {
                return it[4];
            }
        }
        return -2;
    }

    private int percent()
    {
        return total == 0 ? 100 : done * 100 / total;
    }

    /** Reads the graph: blank-separated words and numbers, '#' to the end of the line is a comment. */
    private void read(int id)
    {
        ByteStream in = Screen.openResource(id);
        data = new byte[in.length()];
        try {
            for (int i = 0; i < data.length; i++) {
                data[i] = in.readByte();
            }
        } catch (EOFException e) {
        }
        int s = 0;
        for (String w = word(); w != null; w = word()) {
            if (w.equals("start")) {
                target = num();
            } else if (w.equals("expired")) {
                expiredScreen = num();
            } else if (w.equals("screen")) {
                s = num();
                screens[s] = nums(7);
                items[s] = new Vector();
                keys[s] = new Vector();
            } else if (w.equals("item")) {
                int[] head = nums(5);
                int[] it = new int[5 + (head[1] == 2 ? num() : head[1] == 3 ? 2 : 0)];
                System.arraycopy(head, 0, it, 0, 5);
                for (int i = 5; i < it.length; i++) {
                    it[i] = num();
                }
                items[s].addElement(it);
            } else if (w.equals("key")) {
                keys[s].addElement(nums(3));
            } else if (w.equals("branch")) {
                int b = num();
                Vector pairs = new Vector();
                int condition;
                do {
                    condition = num();
                    pairs.addElement(new int[] {condition, num()});
                } while (condition != 0);
                branches[b] = new int[2 * pairs.size()];
                for (int i = 0; i < pairs.size(); i++) {
                    System.arraycopy((int[]) pairs.elementAt(i), 0, branches[b], 2 * i, 2);
                }
            }
        }
        data = null;
    }

    private String word()
    {
        while (pos < data.length && (data[pos] <= ' ' || data[pos] == '#')) {
            if (data[pos] == '#') {
                while (pos < data.length && data[pos] != '\n') {
                    pos++;
                }
            } else {
                pos++;
            }
        }
        int start = pos;
        while (pos < data.length && data[pos] > ' ') {
            pos++;
        }
        return start == pos ? null : new String(data, start, pos - start);
    }

    private int num()
    {
        return Integer.parseInt(word());
    }

    private int[] nums(int n)
    {
        int[] a = new int[n];
        for (int i = 0; i < n; i++) {
            a[i] = num();
        }
        return a;
    }
}
