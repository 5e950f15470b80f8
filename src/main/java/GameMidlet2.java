/*
 * Runs the game loop by having each run re-queue itself through Display.callSerially instead of
 * owning a thread. Each run initializes once, handles a pending resume, then measures time, calls
 * the subclass's update and asks Screen to repaint. pauseApp halts the loop by setting paused, and
 * startApp queues it again, with repaintPending checked under the instance lock so startApp does
 * not queue a second run. The state codes passed to onStateChange are 0 pause, 1 resume, 2 first
 * initialization and 3 exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet2 extends MIDlet implements Runnable {

	private long lastTime;
	private int frameTimeSum;
	private int frameIndex;
	private int[] frameTimes;
	private boolean started;
	private boolean shutdown = false;
	private boolean initialized;
	private boolean paused;
	private boolean resumeRequested;
	private boolean repaintPending;
	private boolean destroyNotified;
	protected boolean exitRequested;

	private static GameMidlet2 instance;
	private static Thread loopThread;
	private static boolean skipNextTiming;

	private static boolean reserved;

	protected GameMidlet2() {
		instance = this;
		Screen.setMidlet(this);
	}

	public static GameMidlet2 getInstance() {
		return instance;
	}

	@Override
	public void run() {
		try {
			if (!shutdown) {
				if (!initialized) {
					frameTimes = new int[8];
					resetTiming();
					Screen.init();
					onStateChange(2);
					initialized = true;
				}
				if (resumeRequested) {
					onStateChange(1);
					Screen.setRunState(1);
					paused = false;
					resumeRequested = false;
					Screen.repaint();
				}
				if (reserved) {
				}
				// dt is the smoothed average of the last eight frames; the raw interval goes to
				// the item list unless skipNextFrame asked to drop it once.
				if (!paused && !exitRequested) {
					int dt = measureFrame();
					if (!skipNextTiming) {
						Screen.getItemList().addFrameTime(lastFrameTime());
					}
					skipNextTiming = false;
					update(dt);
					Screen.setRunState(2);
					Screen.repaint();
				}
				Thread.sleep(10);
			} else {
				Screen.stop();
				Screen.release();
			}

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// The loop continues only by re-queuing itself, so once it is paused or exiting
			// nothing runs until startApp queues it again.
			if (!exitRequested && !paused) {
				Display.getDisplay(this).callSerially(this);
			} else {
				synchronized (this) {
					// Cleared so startApp can queue the loop again on resume; a resume that came
					// while this run still held repaintPending queues the loop here.
					repaintPending = resumeRequested && !exitRequested;
					if (repaintPending) {
						Display.getDisplay(this).callSerially(this);
					}
				}
			}

		}
		// Runs after the finally block, once the loop has stopped re-queuing; destroyNotified
		// skips it when destroyApp(true) has already reported the exit.
		if (exitRequested && !destroyNotified) {
			Screen.stop();
			Screen.release();
			onStateChange(3);
			notifyDestroyed();
		}
	}

	@Override
	protected void destroyApp(boolean unconditional) {
		Screen.stop();
		Screen.release();
		destroyNotified = unconditional;
		exitRequested = true;
		if (unconditional) {
			onStateChange(3);
			try {
				if (loopThread != null) {
					loopThread.join();
					loopThread = null;
				}
			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected void pauseApp() {
		if (!paused) {
			Screen.onPause();
			Screen.stop();
			onStateChange(0);
			Screen.setRunState(0);
			paused = true;
		}
	}

	@Override
	protected void startApp() {
		if (started && paused) {
			// lastTime is reset so that the first measured frame after resuming does not include
			// the paused time.
			lastTime = System.currentTimeMillis();
			resumeRequested = true;
			synchronized (this) {
				if (paused && !repaintPending) {
					repaintPending = true;
					Display.getDisplay(this).callSerially(this);
				}
			}

		} else if (!started) {
			Screen.startup(true);
			synchronized (this) {
				if (!repaintPending) {
					repaintPending = true;
					Display.getDisplay(this).callSerially(this);
				}
			}
			started = true;
		}
	}

	public abstract void paint(Graphics g);

	public abstract void update(int dt);

	public abstract void keyEvent(int key, int type);

	public abstract void onStateChange(int state);

	public MenuComponent createState() {
		return new MenuComponent();
	}

	public void resetTiming() {
		lastTime = System.currentTimeMillis();
		frameIndex = 0;
		for (int i = 0; i < 8; i++) {
			frameTimes[i] = 0;
		}
		frameTimeSum = 0;
	}

	protected int measureFrame() {
		long now = System.currentTimeMillis();
		int dt = (int) (now - lastTime);
		lastTime = now;
		// Keeps a running sum of the last eight frame times, each capped at 500. Eight frames of
		// 40 give 320 >> 3 = 40, and a 2000 stall adds only 500, so the result is (280 + 500) >> 3
		// = 97.
		frameTimeSum -= Math.min(frameTimes[frameIndex], 500);
		frameTimeSum += Math.min(dt, 500);
		frameTimes[frameIndex] = dt;
		frameIndex = (frameIndex + 1) & 7;
		return frameTimeSum >> 3;
	}

	public int lastFrameTime() {
		// frameIndex already points past the newest entry, so the latest raw time is one slot
		// back, with 0 wrapping to 7.
		int prev = frameIndex - 1;
		if (prev < 0)
			prev = 7;
		return frameTimes[prev];
	}

	public void drawOverlay(Graphics g) {
	}

	public static void show(Displayable d) {
		Display.getDisplay(instance).setCurrent(d);
	}

	public static boolean openUrl(String url) {
		boolean ok = true;
		try {
			// A true result from platformRequest means the MIDlet must exit for the request to
			// proceed, so destroyApp(false) sets exitRequested and the loop ends. The method
			// returns false only when the request throws.
			if (instance.platformRequest(url)) {
				instance.destroyApp(false);
			}
		} catch (Exception ex) {
			ok = false;
		}
		return ok;
	}

	public static void skipNextFrame() {
		skipNextTiming = true;
	}
}
