/*
 * Runs a MIDlet's game loop on one background thread and routes the platform lifecycle calls to
 * the Screen helpers and to subclass hooks. startApp starts the thread once and afterwards only
 * flags a resume. pauseApp and destroyApp stop sound and set flags that the loop reads. Each loop
 * pass smooths frame time over the last eight frames, advances the Screen timer, calls update and
 * refreshes, then sleeps 10 ms until exiting is set. onStateChange gets 0 on pause, 1 on resume, 2
 * after first setup, 3 on shutdown and 5 when the timer runs out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Abstract MIDlet base class - handles game loop and lifecycle.
 */

public abstract class GameMidlet extends MIDlet implements Runnable
{
    private long lastTime;
    private int lagIndex;
    private int lagAccum;
    /**
     * Ring of the last eight raw frame times; lagAccum is their sum with each time clamped to 500
     * ms.
     */
    private int[] frameTimes;
    private boolean started;
    private boolean initialized;
    protected boolean exiting;
    private boolean forcedDestroy;
    private boolean paused;
    private boolean resumeRequested;
    private boolean hidden;
    private static Thread gameThread;
    /**
     * Set by requestUrl so the next pass skips the long-gap check; each pass clears it.
     */
    static boolean skipTick = false;
    static boolean skipTiming = false;
    static GameMidlet instance;

    protected GameMidlet()
    {
        instance = this;
        Screen.setMidlet(this);
    }

    public void run()
    {
        do {
            try {
                // Setup runs once, on the game thread rather than in startApp.
                if (!initialized) {
                    frameTimes = new int[8];
                    resetTiming();
                    Screen.initialize();
                    onStateChange(2);
                    initialized = true;
                }
                // A resume flagged by startApp is applied here, before the next update.
                if (resumeRequested) {
                    onStateChange(1);
                    Screen.dispatch(1);
                    paused = false;
                    resumeRequested = false;
                    Screen.refresh();
                }

                if (!paused && !exiting) {
                    long now = System.currentTimeMillis();
                    int elapsed = (int) (now - lastTime);
                    lastTime = now;
                    // Swaps the oldest clamped time for the newest, so dt is the mean of eight
                    // clamped frames, e.g. seven 40 ms frames and one 900 ms gap give (280 + 500)
                    // / 8 = 97.
                    lagAccum -= Math.min(frameTimes[lagIndex], 500);
                    lagAccum += Math.min(elapsed, 500);
                    frameTimes[lagIndex] = elapsed;
                    lagIndex = (lagIndex + 1) & 0x07;
                    int dt = lagAccum >> 3;

                    // An unclamped gap over 2000 ms is handled as a pause and resume in the same
                    // pass.
                    if (!skipTick && lastFrameTime() > 2000) {
                        Screen.suspend();
                        Screen.stopSounds();
                        onStateChange(0);
                        Screen.dispatch(0);
                        onStateChange(1);
                        Screen.dispatch(1);
                    }
                    skipTick = false;

                    // The shared timer advances by the raw last frame time, not by dt; once
                    // elapsed passes duration it stops and reports state 5.
                    if (!skipTiming) {
                        Timer timer = Screen.getTimer();
                        int delta = lastFrameTime();
                        if (timer.running && timer.duration != 0) {
                            timer.elapsed += delta;
                            if (timer.elapsed > timer.duration) {
                                timer.state = 1;
                                timer.running = false;
                                instance.onStateChange(5);
                            }
                        }
                    }
                    skipTiming = false;

                    Screen.update();
                    // While hidden, update is skipped but the screen is still dispatched and
                    // refreshed.
                    if (!hidden) {
                        update(dt);
                    }
                    Screen.dispatch(2);
                    Screen.refresh();
                }

                // Exceptions are printed and the loop goes on with the next pass.
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (!exiting);

        // After destroyApp(true) the shutdown has already run there, so only a normal exit
        // releases resources and calls notifyDestroyed here.
        if (exiting && !forcedDestroy) {
            Screen.stopSounds();
            Screen.release();
            onStateChange(3);
            notifyDestroyed();
        }
    }

    /**
     * A non-forced call only makes the loop finish; a forced call runs the shutdown hook and waits
     * for the game thread to end.
     */
    protected void destroyApp(boolean forced)
    {
        Screen.stopSounds();
        Screen.release();
        forcedDestroy = forced;
        exiting = true;
        if (forced)
        {
            onStateChange(3);
            try
            {
                if (gameThread != null)
                {
                    gameThread.join();
                    gameThread = null;
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    protected void pauseApp()
    {
        if (!paused)
        {
            Screen.suspend();
            Screen.stopSounds();
            onStateChange(0);
            Screen.dispatch(0);
            paused = true;
        }
    }

    protected void startApp()
    {
        // Resetting lastTime keeps the paused interval out of the next frame time.
        if (started && paused)
        {
            lastTime = System.currentTimeMillis();
            resumeRequested = true;
            return;
        }
        if (!started)
        {
            Screen.setActive(true);
            if (gameThread == null)
            {
                gameThread = new Thread(this);
                gameThread.start();
            }
            started = true;
        }
    }

    public abstract void paint(Graphics g);

    public abstract void update(int dt);

    public abstract void handlePointer(int x, int y);

    public abstract void handleDrag(int x, int y, int action);

    public abstract void onStateChange(int state);

    public final void resetTiming()
    {
        lastTime = System.currentTimeMillis();
        lagIndex = 0;
        for (int i = 0; i < 8; i++)
        {
            frameTimes[i] = 0;
        }
        lagAccum = 0;
    }

    /**
     * The newest time sits just before lagIndex; index 0 wraps to 7.
     */
    private int lastFrameTime()
    {
        int idx = lagIndex - 1;
        if (idx < 0)
        {
            idx = 7;
        }
        return frameTimes[idx];
    }

    /**
     * Returns false only if platformRequest throws; when the platform says the MIDlet must exit
     * first, a normal destroy is started.
     */
    public static boolean requestUrl(String url)
    {
        boolean ok = true;
        try
        {
            skipTick = true;
            if (instance.platformRequest(url))
            {
                instance.destroyApp(false);
            }
        }
        catch (Exception e)
        {
            ok = false;
        }
        return ok;
    }
    
    /**
     * Suspends the screen and stops sounds whether hiding or showing.
     */
    public final void setHidden(boolean value)
    {
        hidden = value;
        Screen.suspend();
        Screen.stopSounds();
    }
}
