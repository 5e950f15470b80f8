import javax.microedition.lcdui.Graphics;

/**
 * The "more games" page of screens 28 and 29 (shown when property 5 is set): a text with OK, which opens the
 * property's link, and Back. tick() returns 0 while it is shown, 1 after the link was opened (the music is left as
 * it is) and 2 after Back.
 */
public class CheatDetector
{
    private static final int TITLE_TEXT = 330;
    private static final int BODY_TEXT = 331;

    private static MenuComponent page;

    /** Builds the page and binds its soft keys. */
    public static void reset()
    {
        page = new MenuComponent();
        page.setLayout(1, 1, 3);
        page.setTitle(Screen.getText(TITLE_TEXT), null, 1);
        page.addItem(0, 1, Screen.getText(BODY_TEXT), null, -1);
        page.setItemValue(1, 0);
        page.setItemValue(5, 1);
        page.setBounds(0, 0, Screen.getWidth(), Screen.getHeight() - Screen.getFooterHeight());
        page.show();
    }

    public static int tick(int elapsed)
    {
        int[] event = page.update(elapsed);
        if (event == null) {
            return 0;
        }
        if (event[1] == 1) {
            GameMidlet2.openUrl(Screen.getProperty(5));
            return 1;
        }
        return 2;
    }

    public static void paint(Graphics g)
    {
        page.drawTo(g);
    }

    public static void keyEvent(int key, int type)
    {
        page.handleEvent(key, type);
    }
}
