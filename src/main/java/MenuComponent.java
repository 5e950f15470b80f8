import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu or text box, drawn without a background: a row of buttons under a message (kind 0), a vertical list (1 and
 * 2; 4 and 5 are the same list shown as a pop-up) or a container of pages (3). Items sit in numbered slots: selectable
 * entries, wrapped text (breaking on a line feed or a literal backslash-n as well), choice rows and gauges. Two
 * soft-key slots. update() returns each event once as {kind, command, index}: kind 0 a soft-key command, 1 an item
 * activated or a value changed. Key events are (key, type): 0 press, 1 release, 2 repeat, 3 soft-key command.
 */
public class MenuComponent
{
    private static final int PADDING = 3;
    private static final int SELECTABLE = 0;
    private static final int TEXT = 1;
    private static final int CHOICE = 2;
    private static final int GAUGE = 3;
    private static final int GAUGE_HEIGHT = 6;
    private static final int FOCUS_FILL = 0xE7EDF4;
    private static final int FOCUS_BORDER = 0x3A4491;

    private static TextLabel defaultFocused;
    private static TextLabel defaultNormal;
    private static TextLabel defaultTitle;

    private int kind;
    private int x;
    private int y;
    private int width;
    private int height;
    private int spacing = 2;
    private int align = Graphics.HCENTER;
    private TextLabel focusedFont;
    private TextLabel normalFont;
    private TextLabel titleFont;
    private String title;
    private int titleAnchor = Graphics.HCENTER;

    /** Per slot: the item type (-1 for an empty slot), text, command, value, gauge range, options, font, blink. */
    private int[] types;
    private String[] texts;
    private int[] commands;
    private int[] values;
    private int[] mins;
    private int[] maxs;
    private String[][] options;
    private TextLabel[] itemFonts;
    private int[][] timings;

    private int[] softKeys = {-1, -1};
    private MenuComponent[] pages;
    private int focus = -1;
    private int scroll;
    private int time;
    private int[] pending;
    private int focusTop;
    private int focusBottom;
    private int rowsBottom;

    /** The default fonts of the focused item, the other items and the title. */
    public static void setLabels(TextLabel focused, TextLabel normal, TextLabel title)
    {
        defaultFocused = focused;
        defaultNormal = normal;
        defaultTitle = title;
    }

    /** The sprite sets of the scroll arrows; the arrows are drawn as triangles, so they are not kept. */
    public static void setPrimaryAnimators(FrameAnimator a, FrameAnimator b)
    {
    }

    /** The sprite sets of the page arrows; the arrows are drawn as triangles, so they are not kept. */
    public static void setSecondaryAnimators(FrameAnimator a, FrameAnimator b)
    {
    }

    /** Fills the box with a vertical gradient from top to bottom colour, in bands of band pixels. */
    public static void drawGradient(Graphics g, int x, int y, int w, int h, int top, int bottom, int band)
    {
        for (int i = 0; i < h; i += band) {
            int color = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                int from = top >> shift & 0xFF;
                int to = bottom >> shift & 0xFF;
                color |= (from + (to - from) * i / h) << shift;
            }
            g.setColor(color);
            g.fillRect(x, y + i, w, Math.min(band, h - i));
        }
    }

    /** kind: 0 buttons in a row, 1/2/4/5 list, 3 pages; capacity: number of slots. The style is not used. */
    public void setLayout(int kind, int capacity, int style)
    {
        this.kind = kind;
        types = new int[capacity];
        for (int i = 0; i < capacity; i++) {
            types[i] = -1;
        }
        texts = new String[capacity];
        commands = new int[capacity];
        values = new int[capacity];
        mins = new int[capacity];
        maxs = new int[capacity];
        options = new String[capacity][];
        itemFonts = new TextLabel[capacity];
        timings = new int[capacity][];
        pages = kind == 3 ? new MenuComponent[capacity] : null;
        focus = kind == 3 ? 0 : -1;
    }

    public int getType()
    {
        return kind;
    }

    public void setSpacing(int px)
    {
        spacing = px;
    }

    public int getSpacing()
    {
        return spacing;
    }

    public int getPadding()
    {
        return PADDING;
    }

    /** Horizontal anchor of the items: Graphics.LEFT, HCENTER or RIGHT. */
    public void setAlign(int anchor)
    {
        align = anchor;
    }

    /** Fonts for this menu; null keeps the default. */
    public void setFonts(TextLabel focused, TextLabel normal, TextLabel title)
    {
        focusedFont = focused;
        normalFont = normal;
        titleFont = title;
    }

    /** The header; style is its horizontal anchor. Animations are not drawn. */
    public void setTitle(String text, FrameAnimator anim, int style)
    {
        title = text;
        titleAnchor = style;
    }

    /** The header; style is its horizontal anchor. Images are not drawn. */
    public void setTitleImage(String text, Image img, int style)
    {
        title = text;
        titleAnchor = style;
    }

    /** type 0 a selectable item, 1 wrapped text; command is returned when the item is activated. */
    public void addItem(int idx, int type, String text, FrameAnimator anim, int command)
    {
        setItem(idx, type, text, command);
    }

    public void setItemImages(int idx, int type, String text, Image[] imgs, int command)
    {
        setItem(idx, type, text, command);
    }

    /** A choice row: left and right cycle its value through the options. */
    public void setOptionImages(int idx, String text, Image[] imgs, String[] opts, Image[] optImgs, int command)
    {
        setItem(idx, CHOICE, text, command);
        options[idx] = opts;
    }

    public void setOptionAnimations(int idx, String text, FrameAnimator a, String[] opts, FrameAnimator optA, int command)
    {
        setItem(idx, CHOICE, text, command);
        options[idx] = opts;
    }

    /** A gauge: left and right change its value by one within min..max. */
    public void setGaugeImages(int idx, String text, Image[] imgs, int min, int max, int command)
    {
        setItem(idx, GAUGE, text, command);
        mins[idx] = min;
        maxs[idx] = max;
    }

    public void setGaugeAnimation(int idx, String text, FrameAnimator a, int min, int max, int command)
    {
        setItem(idx, GAUGE, text, command);
        mins[idx] = min;
        maxs[idx] = max;
    }

    private void setItem(int idx, int type, String text, int command)
    {
        types[idx] = type;
        texts[idx] = text;
        commands[idx] = command;
    }

    /** The item is drawn in this font while its blink phase (setTimings) is on. */
    public void setItemFont(int idx, TextLabel f)
    {
        itemFonts[idx] = f;
    }

    /** Blink phases in ms: the item font shows in the even phases, the usual font in the odd ones. */
    public void setTimings(int idx, int[] phaseMs)
    {
        timings[idx] = phaseMs;
    }

    /** Binds a soft-key command to slot 0 (left) or 1 (right); show() publishes them. */
    public void setItemValue(int command, int slot)
    {
        softKeys[slot] = command;
    }

    public void setPage(int i, MenuComponent page)
    {
        pages[i] = page;
    }

    /** Focuses the item in slot idx; in a container, shows page idx. */
    public void setFocus(int idx)
    {
        focus = idx;
    }

    /** The slot of the focused item (the page in a container), -1 if none. */
    public int getFocusIndex()
    {
        return focus;
    }

    public void setValue(int idx, int v)
    {
        values[idx] = v;
    }

    public int getValue(int idx)
    {
        return values[idx];
    }

    public void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    public void setBounds(int x, int y, int w, int h)
    {
        this.x = x;
        this.y = y;
        setSize(w, h);
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /** Where the rows ended on screen at the last paint. */
    public int getRowsBottom()
    {
        return rowsBottom;
    }

    /** The natural height at width w, at most maxH. */
    public int measureHeight(int w, int maxH)
    {
        if (kind == 3) {
            return pages[focus].measureHeight(w, maxH);
        }
        return Math.min(layout(null, 0, 0, w) + 2 * PADDING, maxH);
    }

    /** The widest line of the title and the items (the buttons side by side in a row), at most maxW. */
    public int getPreferredWidth(int maxW)
    {
        int w = title == null ? 0 : titleFont().getTextWidth(title);
        int row = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] >= 0) {
                String s = types[i] == CHOICE ? texts[i] + " < " + options[i][values[i]] + " >" : texts[i];
                // The focused font is the wider one: the row must fit it whether focused or not.
                int iw = Math.max(font(i).getTextWidth(s), focusable(i) ? focused().getTextWidth(s) : 0);
                row = kind == 0 ? row + iw + 2 * PADDING : Math.max(row, iw);
            }
        }
        return Math.min(Math.max(w, row) + 2 * PADDING, maxW);
    }

    public boolean fitsOnScreen()
    {
        return measureHeight(width, Integer.MAX_VALUE) <= height;
    }

    /** Layout is worked out at paint time, so there is nothing to do before show(). */
    public void layoutItems()
    {
    }

    /** Layout is worked out at paint time, so there is nothing to do after show(). */
    public void finishLayout()
    {
    }

    /** Makes this menu current: publishes its soft keys and focuses a selectable item if none is. */
    public void show()
    {
        Screen.flushInput();
        for (int i = 0; i < 2; i++) {
            if (softKeys[i] != -1) {
                Screen.setKeyState(softKeys[i], 0);
            }
        }
        if (kind != 3 && !focusable(focus)) {
            focus = -1;
            moveFocus(1);
        }
        scroll = 0;
    }

    /** Advances the blinking and returns the pending event once, or null. */
    public int[] update(int elapsedMs)
    {
        time += elapsedMs;
        if (kind == 3 && pending == null && pages[focus] != null) {
            return pages[focus].update(elapsedMs);
        }
        int[] event = pending;
        pending = null;
        return event;
    }

    public void handleEvent(int key, int type)
    {
        if (type == 3) {
            if (key == softKeys[0] || key == softKeys[1]) {
                pending = new int[] {0, key, focus};
            } else if (kind == 3 && pages[focus] != null) {
                pages[focus].handleEvent(key, type);
            }
            return;
        }
        if (type == 1) {
            return;
        }
        int keyChar = Screen.getKeyChar(key);
        int dir = keyChar == '2' || keyChar == '4' ? -1 : keyChar == '8' || keyChar == '6' ? 1 : 0;
        boolean sideways = keyChar == '4' || keyChar == '6';
        if (kind == 3) {
            if (sideways) {
                focus = (focus + dir + pages.length) % pages.length;
                pages[focus].show();
            } else if (pages[focus] != null) {
                pages[focus].handleEvent(key, type);
            }
        } else if (dir != 0 && sideways == (kind == 0)) {
            if (!moveFocus(dir)) {
                scroll += dir * normal().getLineHeight();
            }
        } else if (dir != 0 && focus >= 0 && types[focus] == CHOICE) {
            values[focus] = (values[focus] + dir + options[focus].length) % options[focus].length;
            pending = new int[] {1, commands[focus], focus};
        } else if (dir != 0 && focus >= 0 && types[focus] == GAUGE) {
            int value = Math.max(mins[focus], Math.min(maxs[focus], values[focus] + dir));
            if (value != values[focus]) {
                values[focus] = value;
                pending = new int[] {1, commands[focus], focus};
            }
        } else if (keyChar == '5' && type == 0) {
            if (focus >= 0 && types[focus] == SELECTABLE) {
                pending = new int[] {1, commands[focus], focus};
            } else if (focus < 0 && softKeys[0] != -1) {
                pending = new int[] {0, softKeys[0], focus};
            }
        }
    }

    /** Selectable items, choice rows and gauges take the focus. */
    private boolean focusable(int i)
    {
        return i >= 0 && i < types.length && types[i] >= 0 && types[i] != TEXT;
    }

    /** Moves the focus to the next focusable slot in the direction, wrapping round; false if there is none. */
    private boolean moveFocus(int dir)
    {
        int n = types.length;
        int f = focus >= 0 ? focus : dir > 0 ? n - 1 : 0;
        for (int i = 0; i < n; i++) {
            f = (f + dir + n) % n;
            if (focusable(f)) {
                focus = f;
                return true;
            }
        }
        return false;
    }

    /** Draws at the setBounds position. */
    public void drawTo(Graphics g)
    {
        if (kind == 3) {
            pages[focus].paint(g, x, y);
            if (pages.length > 1) {
                int my = y + (height >> 1);
                g.setColor(FOCUS_BORDER);
                g.fillTriangle(x + 1, my, x + 5, my - 4, x + 5, my + 4);
                g.fillTriangle(x + width - 2, my, x + width - 6, my - 4, x + width - 6, my + 4);
            }
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, width, height);
        int view = height - 2 * PADDING;
        int content = layout(null, x, 0, width);
        if (focus >= 0) {
            scroll = Math.min(scroll, focusTop);
            scroll = Math.max(scroll, focusBottom - view);
        }
        scroll = Math.max(0, Math.min(scroll, content - view));
        rowsBottom = y + PADDING + content - scroll;
        layout(g, x, y + PADDING - scroll, width);
        g.setColor(FOCUS_BORDER);
        int mx = x + (width >> 1);
        if (scroll > 0) {
            g.fillTriangle(mx, y + 1, mx - 4, y + 5, mx + 4, y + 5);
        }
        if (scroll < content - view) {
            g.fillTriangle(mx, y + height - 2, mx - 4, y + height - 6, mx + 4, y + height - 6);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** Draws at (x, y), which setBounds keeps. */
    public void paint(Graphics g, int x, int y)
    {
        this.x = x;
        this.y = y;
        drawTo(g);
    }

    /** The menu holds no images or animators, so there is nothing to release. */
    public void dispose()
    {
    }

    /**
     * Lays out the title and the items from top, drawing them when g is not null, and returns the height they take.
     * Keeps the focused row's top and bottom relative to top.
     */
    private int layout(Graphics g, int left, int top, int w)
    {
        int inner = w - 2 * PADDING;
        int cy = top;
        if (title != null) {
            cy = drawLines(g, wrap(title, titleFont(), inner), titleFont(), titleFont().getLineHeight(), left, cy, w, titleAnchor) + spacing;
        }
        if (kind == 0) {
            int count = 0;
            int rowHeight = rowLineHeight();
            for (int i = 0; i < types.length; i++) {
                if (types[i] >= 0) {
                    count++;
                }
            }
            int bw = inner / Math.max(count, 1);
            int bx = left + PADDING;
            for (int i = 0; i < types.length; i++) {
                if (types[i] >= 0) {
                    if (g != null) {
                        if (i == focus) {
                            highlight(g, bx, cy - 1, bw, rowHeight + 2);
                        }
                        font(i).drawText(g, texts[i], bx + (bw >> 1), cy, Graphics.HCENTER | Graphics.TOP);
                    }
                    bx += bw;
                }
            }
            return cy + rowHeight - top;
        }
        int end = cy;
        for (int i = 0; i < types.length; i++) {
            if (types[i] < 0) {
                continue;
            }
            TextLabel f = font(i);
            Vector lines = wrap(texts[i], f, inner);
            if (types[i] == CHOICE) {
                lines.addElement("< " + options[i][values[i]] + " >");
            }
            // Rows that take the focus keep one height whether focused or not.
            int pitch = types[i] == TEXT ? f.getLineHeight() : rowLineHeight();
            int h = lines.size() * pitch + (types[i] == GAUGE ? GAUGE_HEIGHT + 2 : 0);
            if (i == focus) {
                focusTop = cy - top;
                focusBottom = cy + h - top;
                if (g != null) {
                    highlight(g, left + 1, cy - 1, w - 2, h + 2);
                }
            }
            int ly = drawLines(g, lines, f, pitch, left, cy, w, align);
            if (types[i] == GAUGE && g != null) {
                int gw = inner >> 1;
                int gx = left + (w - gw >> 1);
                g.setColor(FOCUS_BORDER);
                g.drawRect(gx, ly, gw, GAUGE_HEIGHT);
                g.fillRect(gx + 2, ly + 2, (gw - 3) * (values[i] - mins[i]) / Math.max(1, maxs[i] - mins[i]), GAUGE_HEIGHT - 3);
            }
            end = cy + h;
            cy = end + spacing;
        }
        return end - top;
    }

    private static void highlight(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(FOCUS_FILL);
        g.fillRect(x, y, w, h);
        g.setColor(FOCUS_BORDER);
        g.drawRect(x, y, w - 1, h - 1);
    }

    private int rowLineHeight()
    {
        return Math.max(focused().getLineHeight(), normal().getLineHeight());
    }

    private int drawLines(Graphics g, Vector lines, TextLabel f, int pitch, int left, int y, int w, int anchor)
    {
        int tx = (anchor & Graphics.LEFT) != 0 ? left + PADDING : (anchor & Graphics.RIGHT) != 0 ? left + w - PADDING : left + (w >> 1);
        for (int i = 0; i < lines.size(); i++) {
            if (g != null) {
                f.drawText(g, (String) lines.elementAt(i), tx, y + (pitch - f.getLineHeight() >> 1), anchor | Graphics.TOP);
            }
            y += pitch;
        }
        return y;
    }

    /** Breaks the text into lines that fit the width: at a line feed, a literal backslash-n, or else a space. */
    static Vector wrap(String text, TextLabel f, int width)
    {
        Vector lines = new Vector();
        int len = text == null ? 0 : text.length();
        int start = 0;
        while (true) {
            int end = start;
            int lastSpace = -1;
            int w = f.getShadowSize();
            int skip = 0;
            while (end < len) {
                char c = text.charAt(end);
                if (c == '\n' || c == '\\' && end + 1 < len && text.charAt(end + 1) == 'n') {
                    skip = c == '\n' ? 1 : 2;
                    break;
                }
                w += f.getCharWidth(c);
                if (w > width && end > start) {
                    if (lastSpace > start) {
                        end = lastSpace;
                        skip = 1;
                    }
                    break;
                }
                if (c == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            lines.addElement(text == null ? "" : text.substring(start, end));
            if (end >= len) {
                return lines;
            }
            start = end + skip;
        }
    }

    /** The font of item i: focused or normal, or its own font while its blink phase is on. */
    private TextLabel font(int i)
    {
        TextLabel f = i == focus && types[i] != TEXT ? focused() : normal();
        if (itemFonts[i] != null && blinkOn(timings[i])) {
            f = itemFonts[i];
        }
        return f;
    }

    private boolean blinkOn(int[] phases)
    {
        if (phases == null) {
            return true;
        }
        int total = 0;
        for (int i = 0; i < phases.length; i++) {
            total += phases[i];
        }
        int at = time % total;
        int k = 0;
        while (at >= phases[k]) {
            at -= phases[k++];
        }
        return (k & 1) == 0;
    }

    private TextLabel focused()
    {
        return focusedFont != null ? focusedFont : defaultFocused;
    }

    private TextLabel normal()
    {
        return normalFont != null ? normalFont : defaultNormal;
    }

    private TextLabel titleFont()
    {
        return titleFont != null ? titleFont : defaultTitle;
    }
}
