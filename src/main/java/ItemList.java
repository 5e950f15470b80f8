import javax.microedition.lcdui.Graphics;

/**
 * The trial as the menus and the main loop see it (TrialController): its status, its pages, and the play-time
 * clock.
 */
public interface ItemList
{
    /** 4 while the trial is on, 2 when it is off. */
    public int getStatus();

    /** 2: pick the start page; 4: open the buy page. True if handled. */
    public boolean hasOption(int code);

    /** 0 stays on the trial pages, 4 leaves them to play on, 2 when the trial is off. */
    public int step(int elapsed);

    public void paintList(Graphics g);

    public void handleItemKey(int key, int type);

    public void start();

    /** The buy entry's label, or null when the trial is off. */
    public String getLabel();

    /** Adds play time; past the limit the expired event 5 is posted. */
    public void addFrameTime(int ms);
}
