import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The static facade over the MIDP host: the full-screen canvas that paints and takes the keys, the soft keys,
 * texts and languages, application properties, resources, records, sound and vibration, and the one trial
 * controller and high-score board.
 */
public final class Screen
{
    /** Application properties by number, with their names in the descriptor. */
    private static final int[] PROPERTY_IDS = {5, 7, 10, 11, 12, 16};
    private static final String[] PROPERTY_NAMES = {"DC-Promo", "DC-Language", "DC-Buy-Link", "DC-Trial-Seconds", "DC-Trial-Launches", "DC-Cheats"};

    /** Soft-key codes of the device (MicroEmulator's SOFT1 and SOFT2). */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    /** Commands shown on the right (negative) soft key: back, exit, no, menu, quit to menu. */
    private static final int[] RIGHT_COMMANDS = {5, 6, 7, 9, 13};

    /** A command's label is text 200 + command unless addCommand gave it another. */
    private static final int COMMAND_TEXT_BASE = 200;

    private static final int MAX_VOLUME = 5;

    private static final Font SOFTKEY_FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private static GameMidlet2 midlet;
    private static View view;
    private static Canvas2D canvas;
    private static boolean painting;

    private static TrialController trial;
    private static ScoreBoard scoreBoard;

    private static int leftCommand = -1;
    private static int rightCommand = -1;
    private static Hashtable commandTexts = new Hashtable();

    private static String[][] languages;
    private static int languageIndex;
    private static Hashtable texts = new Hashtable();

    private static Hashtable images = new Hashtable();

    private static int volume = 3;
    private static boolean vibrationOn = true;
    private static Player player;

    private Screen()
    {
    }

    /** The full-screen canvas: paints the MIDlet, the soft-key bar and the overlay, and passes the keys on. */
    static final class View extends Canvas
    {
        View()
        {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g)
        {
            if (!painting) {
                return;
            }
            midlet.paint(g);
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, getWidth(), getHeight());
            paintSoftKeys(g);
            midlet.drawOverlay(g);
        }

        protected void keyPressed(int key)
        {
            key(key, 0);
        }

        protected void keyReleased(int key)
        {
            key(key, 1);
        }

        protected void keyRepeated(int key)
        {
            key(key, 2);
        }

        /** A soft key sends its bound command as type 3 when pressed; any other key goes on as it is. */
        private void key(int key, int type)
        {
            if (key == SOFT_LEFT || key == SOFT_RIGHT) {
                int command = key == SOFT_LEFT ? leftCommand : rightCommand;
                if (type == 0 && command != -1) {
                    midlet.keyEvent(command, 3);
                }
                return;
            }
            midlet.keyEvent(key, type);
        }

        protected void hideNotify()
        {
            onPause();
            stop();
        }
    }

    public static void setMidlet(GameMidlet2 m)
    {
        midlet = m;
    }

    /** The first call makes the full-screen canvas current; the flag (false from the trial) changes nothing else. */
    public static void startup(boolean on)
    {
        if (view == null) {
            view = new View();
            canvas = new Canvas2D();
            painting = true;
            Display.getDisplay(midlet).setCurrent(view);
        }
    }

    /** Runs once in the first frame: the language, then the one trial controller and high-score board. */
    public static void init()
    {
        languages = readTable("/text/languages.txt");
        languageIndex = 0;
        String preset = getProperty(7);
        for (int i = 0; i < languages.length; i++) {
            if (languages[i][1].equals(preset)) {
                languageIndex = i;
            }
        }
        setLanguage(languageIndex);
        trial = new TrialController();
        scoreBoard = new ScoreBoard();
    }

    /** 0 paused (no painting), 1 resumed (the canvas is made current again), 2 a frame was updated. */
    public static void setRunState(int state)
    {
        painting = state != 0;
        if (state == 1) {
            view.setFullScreenMode(true);
            Display.getDisplay(midlet).setCurrent(view);
        }
    }

    public static void repaint()
    {
        view.repaint();
        view.serviceRepaints();
    }

    public static void onPause()
    {
        Display.getDisplay(midlet).vibrate(0);
    }

    public static void stop()
    {
        stopSound();
    }

    public static void release()
    {
        stopSound();
        images.clear();
    }

    public static ItemList getItemList()
    {
        return trial;
    }

    public static GameScreen getScoreBoard()
    {
        return scoreBoard;
    }

    public static int getWidth()
    {
        return view.getWidth();
    }

    public static int getHeight()
    {
        return view.getHeight();
    }

    /** Height of the soft-key bar at the bottom. */
    public static int getFooterHeight()
    {
        return SOFTKEY_FONT.getHeight() + 4;
    }

    public static Canvas2D getCanvas()
    {
        return canvas;
    }

    /** Keeps an image of the layout table under its two keys. */
    public static void registerImage(int key1, int key2, Image image, int key3)
    {
        if (image != null) {
            images.put(key1 + "/" + key2, image);
        }
    }

    /** Digits, '*' and '#' stay; the arrows and fire become '2', '8', '4', '6' and '5'; other codes stay. */
    public static int getKeyChar(int key)
    {
        if ((key >= '0' && key <= '9') || key == '*' || key == '#') {
            return key;
        }
        int action = 0;
        try {
            action = view.getGameAction(key);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
        case Canvas.UP:
            return '2';
        case Canvas.DOWN:
            return '8';
        case Canvas.LEFT:
            return '4';
        case Canvas.RIGHT:
            return '6';
        case Canvas.FIRE:
            return '5';
        }
        return key;
    }

    /** The side of a command: 0 the positive (left) soft key, 1 the right one. */
    public static int getCommandSide(int command)
    {
        for (int i = 0; i < RIGHT_COMMANDS.length; i++) {
            if (RIGHT_COMMANDS[i] == command) {
                return 1;
            }
        }
        return 0;
    }

    /** The command on the positive (left) soft key, which fire stands for; -1 if none. */
    public static int getKeyState(int which)
    {
        return leftCommand;
    }

    /** Binds the command to its soft key; the side comes from the command. */
    public static void setKeyState(int command, int priority)
    {
        if (getCommandSide(command) == 0) {
            leftCommand = command;
        } else {
            rightCommand = command;
        }
    }

    /** Unbinds both soft keys. */
    public static void flushInput()
    {
        leftCommand = -1;
        rightCommand = -1;
    }

    /** Gives a command its label text. */
    public static void addCommand(int command, int textId, Image icon, int priority)
    {
        commandTexts.put(new Integer(command), new Integer(textId));
    }

    private static void paintSoftKeys(Graphics g)
    {
        if (leftCommand == -1 && rightCommand == -1) {
            return;
        }
        int h = getFooterHeight();
        int bottom = view.getHeight();
        g.setColor(0);
        g.fillRect(0, bottom - h, view.getWidth(), h);
        g.setColor(0xFFFFFF);
        g.setFont(SOFTKEY_FONT);
        drawLabel(g, leftCommand, 2, bottom - 2, Graphics.LEFT | Graphics.BOTTOM);
        drawLabel(g, rightCommand, view.getWidth() - 2, bottom - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private static void drawLabel(Graphics g, int command, int x, int y, int anchor)
    {
        if (command == -1) {
            return;
        }
        Integer id = (Integer) commandTexts.get(new Integer(command));
        String label = getText(id != null ? id.intValue() : COMMAND_TEXT_BASE + command);
        if (label != null) {
            g.drawString(label, x, y, anchor);
        }
    }

    /** The text in the current language, or null. */
    public static String getText(int id)
    {
        return (String) texts.get(new Integer(id));
    }

    /** Puts args[i] in place of %i. */
    public static String format(String template, String[] args)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            int n = i + 1 < template.length() ? template.charAt(i + 1) - '0' : -1;
            if (c == '%' && n >= 0 && n < args.length) {
                sb.append(args[n]);
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** [i][0] the display name, [i][1] the code. */
    public static String[][] getLanguages()
    {
        return languages;
    }

    public static int getLanguageIndex()
    {
        return languageIndex;
    }

    /** Loads the texts of a language (bank is always 0). */
    public static void loadLanguage(int bank, String code)
    {
        texts.clear();
        String[][] table = readTable("/text/" + code + ".txt");
        for (int i = 0; i < table.length; i++) {
            try {
                texts.put(Integer.valueOf(table[i][1]), table[i][0]);
            } catch (NumberFormatException e) {
            }
        }
    }

    /** Switches to language i of getLanguages(). */
    public static void setLanguage(int index)
    {
        languageIndex = index;
        loadLanguage(0, languages[index][1]);
    }

    /** Lines "key=value" of a UTF-8 resource as {value, key}; other lines are skipped. */
    private static String[][] readTable(String path)
    {
        String text = "";
        try {
            byte[] data = readAll(Screen.class.getResourceAsStream(path));
            if (data != null) {
                text = new String(data, "UTF-8");
            }
        } catch (IOException e) {
        }
        Vector rows = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            int eq = line.indexOf('=');
            if (eq > 0) {
                rows.addElement(new String[] {line.substring(eq + 1), line.substring(0, eq)});
            }
            start = end + 1;
        }
        String[][] table = new String[rows.size()][];
        rows.copyInto(table);
        return table;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The descriptor's value for property 5, 7, 10, 11, 12 or 16, or null. */
    public static String getProperty(int id)
    {
        for (int i = 0; i < PROPERTY_IDS.length; i++) {
            if (PROPERTY_IDS[i] == id) {
                return midlet.getAppProperty(PROPERTY_NAMES[i]);
            }
        }
        return null;
    }

    /** The resource (pack << 16 | entry) as a stream, or null if absent. */
    public static ByteStream openResource(int id)
    {
        try {
            byte[] data = readAll(Screen.class.getResourceAsStream("/res/" + (id >>> 16) + "/" + (id & 0xFFFF)));
            return data == null ? null : ByteStream.forReading(data, 0, data.length);
        } catch (IOException e) {
            return null;
        }
    }

    public static ByteStream loadRecord(String name)
    {
        byte[] data = loadRecordBytes(name);
        return data == null ? null : ByteStream.forReading(data, 0, data.length);
    }

    /** Writes the data as the store's record; null deletes the store. */
    public static void saveRecord(String name, ByteStream data, int mode)
    {
        saveRecordBytes(name, data == null ? null : data.toByteArray(), mode);
    }

    public static byte[] loadRecordBytes(String name)
    {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, false);
            return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
        } catch (Exception e) {
            return null;
        } finally {
            close(rs);
        }
    }

    public static void saveRecordBytes(String name, byte[] data, int mode)
    {
        RecordStore rs = null;
        try {
            if (data == null) {
                RecordStore.deleteRecordStore(name);
                return;
            }
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs)
    {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Plays the sound resource (a WAV) after stopping the one playing: loops -1 forever, n > 1 n times, else once.
     * Nothing plays at volume 0; a sound the device cannot play stays silent.
     */
    public static void playSound(int id, int loops)
    {
        stopSound();
        if (volume == 0) {
            return;
        }
        try {
            player = Manager.createPlayer(Screen.class.getResourceAsStream("/res/" + (id >>> 16) + "/" + (id & 0xFFFF)), "audio/x-wav");
            player.realize();
            if (loops == -1 || loops > 1) {
                player.setLoopCount(loops);
            }
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volume * 100 / MAX_VOLUME);
            }
            player.start();
        } catch (Exception e) {
            stopSound();
        }
    }

    public static void stopSound()
    {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    public static int getVolume()
    {
        return volume;
    }

    public static void setVolume(int v)
    {
        volume = v;
    }

    public static boolean isVibrationOn()
    {
        return vibrationOn;
    }

    public static void setVibrationOn(boolean on)
    {
        vibrationOn = on;
    }

    public static void vibrate(int ms)
    {
        if (vibrationOn) {
            Display.getDisplay(midlet).vibrate(ms);
        }
    }
}
