/*
 * Tracks a timed combo. start opens a 6000-unit window, and further starts or registerHit calls
 * inside it raise the multiplier up to 3, while tick drains the window faster at higher
 * multipliers. When the window runs out, endCombo stores points times multiplier as a pending
 * bonus, which takePendingBonus hands out once. paint draws the bar with its glow clipped to the
 * time left.
 */
import javax.microedition.lcdui.Graphics;

public class ComboMeter {

	private int multiplier;
	private int level;
	private final int frameCount = 3;
	private int timeLeft;
	private int idleTime;
	private int points;
	private int pendingBonus;
	private int lastValue;
	private int bestCombo;
	private int currentCombo;

	private FrameAnimator barSprite;
	private FrameAnimator glowSprite;
	private FrameAnimator fillSprite;
	private FrameAnimator iconSprite;

	public ComboMeter() {
		barSprite = SpriteFactory.create(3, 0x10083);
		glowSprite = SpriteFactory.create(3, 0x10118);
		fillSprite = SpriteFactory.create(3, 0x10085);
		iconSprite = SpriteFactory.create(3, 0x10090);
	}

	public void reset() {
		// -2000 is the floor that tick stops draining at. isActive tests timeLeft >= 0, so a reset
		// meter reads inactive, while one just ended at 0 reads active until the next tick.
		timeLeft = -2000;
		idleTime = 0;
		multiplier = 0;
		level = 0;
		points = 0;
		bestCombo = 0;
		pendingBonus = 0;
	}

	public void endCombo() {
		// Only the first end since the last take records a bonus; later ends keep the stored value
		// unless it was zero.
		if (pendingBonus == 0) {
			pendingBonus = points * multiplier;
		}
		multiplier = 0;
		timeLeft = 0;
	}

	public int takePendingBonus() {
		int val = pendingBonus;
		pendingBonus = 0;
		return val;
	}

	public int getBestCombo() {
		return bestCombo;
	}

	public void tick(int dt) {
		if (timeLeft > 0) {
			// Each tick drains dt plus (multiplier-1)/6 of dt with integer division: at multiplier
			// 3 and dt 60 it removes 60 + 20 = 80.
			timeLeft -= dt + (((multiplier - 1) * dt) / 6);
			idleTime += dt;
			fillSprite.advance(dt);
			glowSprite.advance(dt);
			if (timeLeft <= 0) {
				endCombo();
			}
		} else {
			if (timeLeft > -2000) {
				timeLeft -= dt;
			}
			// After the combo ends idleTime keeps counting, and it drops back to 0 once it passes
			// 3000.
			if (idleTime > 0) {
				idleTime += dt;
				if (idleTime > 3000) {
					idleTime = 0;
				}
			}
		}
	}

	/**
	 * Kind 2 is ignored. During a running combo, start refreshes the window, counts a hit and
	 * returns false. Otherwise it starts a fresh combo at multiplier 1 and returns true, but type
	 * 1 leaves timeLeft unchanged, so hits and progress are ignored until the window is opened.
	 */
	public boolean start(int kind, int type, int value) {
		if (kind == 2)
			return false;
		if (timeLeft > 0) {
			timeLeft = 6000;
			registerHit();
			return false;
		} else {
			idleTime = 0;
			lastValue = value;
			points = 0;
			currentCombo = 0;
			multiplier = 1;
			level = 1;
			fillSprite.setState(0, -1, true);
			if (type != 1) {
				timeLeft = 6000;
			}
			return true;
		}
	}

	public int getLastValue() {
		return lastValue;
	}

	public boolean isActive() {
		return timeLeft >= 0;
	}

	public void registerHit() {
		if (timeLeft > 0) {
			idleTime = 0;
			currentCombo++;
			bestCombo = Math.max(bestCombo, currentCombo);
			// multiplier and level rise together and stop at 3, while bestCombo still counts every
			// hit.
			if (multiplier < 3) {
				multiplier++;
				level++;
			}
		}
	}

	public void addProgress(int amount) {
		if (timeLeft > 0) {
			points += amount;
		}
	}

	public void paint(Graphics g) {
		int w = Screen.getWidth();
		int centerX = w >> 1;
		int h = Screen.getHeight();
		if (timeLeft > 0) {
			int y = 0;
			int mode = GameScreen2.getMode();
			if ((mode == 1 || mode == 2)) {
				y += fillSprite.getPivotY() - (fillSprite.getBoundsHeight() / 8);
			}
			int x = centerX - 0;
			barSprite.paint(g, x, y);
			// Clip width follows the time left: 3000 of 6000 with a bounds width of 100 gives 50.
			int clipW = (timeLeft * barSprite.getBoundsWidth()) / 6000;
			g.setClip(x - barSprite.getBoundsWidth() / 2, 0, clipW, h);
			glowSprite.paint(g, x, y);
			// The full-screen clip is restored before fillSprite, so only the glow is cut to the
			// remaining time.
			g.setClip(0, 0, w, h);
			fillSprite.paint(g, x, y);
			paintBonus(g);
		}
	}

	public void paintBonus(Graphics g) {
		if (idleTime > 0) {
			int cx = (Screen.getWidth() >> 1) - 0;
			int cy = -barSprite.getPivotY() + (iconSprite.getBoundsHeight() / 2) + 0;
			int mode = GameScreen2.getMode();
			if ((mode == 1 || mode == 2)) {
				cy += fillSprite.getPivotY() - (fillSprite.getBoundsHeight() / 8);
			}
			MathUtil.drawNumber(g, iconSprite, level, -1, 'x', false, cx, cy, 0,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

}
