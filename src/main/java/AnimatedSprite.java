/*
 * Holds one animated object's position, extent, tilt (scrollX), timer and state, and draws it with
 * one of the animations described by the rows of animTable. The constructor loads shared
 * FrameAnimator instances for row 0 and for the rows whose first column matches
 * GameScreen2.getSubMode(). chooseAnimation or setAnimation must run before paint, because paint
 * indexes animTable by animIndex, which starts at -1. paint maps world coordinates to the screen
 * at 15/256 scale relative to the camera, picks a frame from scrollX for some rows, and in states
 * 1, 3 and 6 hangs the sprite from a Limb instead. advance does nothing in state 0.
 */
import javax.microedition.lcdui.Graphics;

public class AnimatedSprite {

	private int x;
	private int y;
	private int width;
	private int height;

	private int scrollX;
	private int scrollY;
	private int timer;
	private int elapsed;
	private int state;
	private int animIndex;
	/**
	 * Static and shared by every instance, and rebuilt by each construction, so its entries always
	 * follow the sub mode current at the last construction.
	 */
	public static FrameAnimator[] frames = null;
	private int overlayIndex;
	private FrameAnimator overlaySprite;

	private int distance;

	private static final int[] unsetIndices = { -1, -1, -1 };

	// sub mode, trigger (-1 any, 0 start, 1 end, 2 every fifth step), layer, and two further values
	public static final int[][] animTable = { { 0, -1, 0, 1, 5 }, { 0, 1, 0, 5, 10 }, { 0, 2, 1, 5, 10 }, { 0, 0, 0, 1, 3 },
			{ 1, -1, 0, 1, 5 }, { 1, 1, 0, 5, 10 }, { 1, 2, 1, 5, 10 }, { 1, 0, 0, 1, 3 }, { 2, -1, 0, 1, 5 }, { 2, 1, 0, 5, 10 },
			{ 2, 2, 1, 5, 10 }, { 2, 0, 0, 1, 3 }, };
	private static final int[] spriteIds = new int[] { 0x1007D, 0x1007B, 0x10079, 0x10073, 0x10078, 0x10074, 0x1007E,
			0x10080, 0x10081, 0x1007C, 0x10075, 0x1007A, };

	private static final int[] overlayIds = { 0x1008C, 0x10088, 0x1008A, 0x1008E };

	public FrameAnimator sprite;
	private static final int[] ones = { 1, 1, 1, 1 };

	AnimatedSprite() {
		// Clearing the array first makes the null check pass every time, so the array is rebuilt
		// on each construction and entries for other sub modes stay null.
		frames = null;
		if (frames == null) {
			frames = new FrameAnimator[spriteIds.length];
			for (int i = 0; i < spriteIds.length; i++) {
				// Only rows for the current sub mode (and row 0) get an animator, so
				// chooseAnimation must pick a row of that sub mode or sprite becomes null.
				if ((i == 0) || (i >= 12) || (animTable[i][0] == GameScreen2.getSubMode())) {
					frames[i] = SpriteFactory.create(3, spriteIds[i]);
				}
			}
		}
		// setState also zeroes elapsed.
		setState(0);
		animIndex = -1;
		initEffects();
	}

	/**
	 * Returns -1 in every case; outside state 0, elapsed and distance grow by dt, and distance is
	 * floored at zero when dt is negative.
	 */
	public int advance(int dt, int levelWidth, boolean counting) {
		if (getState() == 0)
			return -1;
		elapsed += dt;
		stepX(dt);
		distance += dt;
		if (distance < 0)
			distance = 0;
		stepY(dt);
		return -1;
	}

	public void paint(Graphics g, int x, int y, int cameraX, int cameraY, Limb limb, int rowCount, boolean stacked) {
		if ((getState() == 0) || (getState() == 4))
			return;
		// The screen offset is 15/256 of the world offset from the camera: a world distance of 512
		// becomes 30 pixels. y is subtracted, so a larger world y draws higher on the screen.
		int drawX = x + (((15 * (this.x - cameraX)) >> 8));
		int drawY = y - (((15 * (this.y - cameraY)) >> 8));

		// Rows with trigger -1 or 2 choose a frame from scrollX in steps of 182: above 364 gives
		// frame 2, from 1274 frame 1, from 2184 frame 0, with 4, 5 and 6 mirrored for negatives.
		// Values above -364 up to 364 keep frame 3; for example, 1500 gives frame 1.
		if ((animTable[animIndex][1] == -1) || (animTable[animIndex][1] == 2)) {
			int degreeScroll = 182;
			int scrollFrame = 3;
			if (scrollX > (2 * degreeScroll)) {
				if (scrollX >= (degreeScroll * 7)) {
					if (scrollX >= (degreeScroll * 12)) {
						scrollFrame = 0;
					} else {
						scrollFrame = 1;
					}
				} else {
					scrollFrame = 2;
				}
			} else if (scrollX <= ((-degreeScroll) * 7)) {
				if (scrollX <= ((-degreeScroll) * 12)) {
					scrollFrame = 6;
				} else {
					scrollFrame = 5;
				}
			} else if (scrollX <= (-2 * degreeScroll)) {
				scrollFrame = 4;
			}
			sprite.resetToFrame(scrollFrame);
			if (overlaySprite != null) {
				overlaySprite.resetToFrame(scrollFrame);
			}
		}
		g.setColor(0, 255, 0);
		if ((getState() == 1) || (getState() == 6)
				|| (getState() == 3)) {
			// The body region's height is rotated by scrollX through MathUtil cos and sin and
			// shifted right by 10. hangY is turned back into world units by <<8 and /15 before the
			// same camera transform is applied.
			int hangY = -limb.bodyAnim.getRegion(0).getHeight() * MathUtil.cos(scrollX) >> 10;
			int limbY = limb.getY() - ((hangY << 8) / 15);

			int limbX = (x + (15 * (limb.getX() - cameraX) >> 8));
			drawY = (y - (15 * (limbY - cameraY) >> 8));
			drawX = limbX + (-limb.bodyAnim.getRegion(0).getHeight() * MathUtil.sin(scrollX) >> 10);
		}
		sprite.paint(g, drawX, drawY);
		drawEffect(g, drawX, drawY);
		if ((overlayIndex != -1) && (overlaySprite != null)) {
			overlaySprite.paint(g, drawX, drawY);
		}
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setX(int i) {
		this.x = i;
	}

	public void setY(int i) {
		this.y = i;
	}

	public int getY() {
		return y;
	}

	public int getX() {
		return x;
	}

	public void setExtent(int w, int h) {
		this.width = w;
		this.height = h;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}

	public int getTimer() {
		return timer;
	}

	/**
	 * Stores the value shifted left by 8, so 3 becomes 768; setScrollX stores its argument
	 * unshifted.
	 */
	public void setScrollXPixels(int i) {
		this.scrollX = i << 8;
	}

	public void setScrollX(int i) {
		this.scrollX = i;
	}

	public int getScrollX() {
		return scrollX;
	}

	public void setScrollYPixels(int i) {
		this.scrollY = i << 8;
	}

	public int getScrollY() {
		return (scrollY);
	}

	public void setState(int i) {
		this.state = i;
		elapsed = 0;
	}

	public int getState() {
		return state;
	}

	public Frame findFrame(int i) {
		return sprite.getRegion(i);
	}

	public int getPivotY() {
		return sprite.getPivotY();
	}

	/**
	 * Clears the overlay every time, swaps sprite only when the index changes, and restarts
	 * elapsed even for the same index.
	 */
	public void setAnimation(int i) {
		setOverlay(-1);
		if (i != animIndex) {
			sprite = (frames[i]);
		}
		animIndex = i;
		elapsed = 0;
	}

	/**
	 * Keeps the last animTable row for sub mode level whose trigger matches: -1 always matches, 0
	 * when mode is 0, 1 when reps is 0 and mode is the last row of Config.levelRows[level], 2 when
	 * mode is a positive multiple of 5. With reps nonzero, the first matching row that is not -1
	 * stops the search. Example: level 1, mode 10, reps 0 matches rows 4 and 6, so row 6 is
	 * chosen.
	 */
	public void chooseAnimation(int reps, int level, int mode, int group, int id) {
		int edge = -1;
		if (mode == 0)
			edge = 0;
		else if ((reps == 0) && (mode == (Config.levelRows[level] - 1))) {
			edge = 1;
		}
		int best = -1;
		for (int i = 0; i < animTable.length; i++) {
			if ((animTable[i][0] == level)) {
				if ((animTable[i][1] == -1) || (animTable[i][1] == edge)
						|| ((animTable[i][1] == 2) && (mode > 0) && ((mode % 5) == 0))) {
					best = i;
					if ((reps != 0) && (animTable[i][1] != -1)) {
						break;
					}
				}
			}
		}
		setAnimation(best);
	}

	public int getAnimation() {
		return animIndex;
	}

	/**
	 * This and the next two accessors read the current animTable row, so an animation must already
	 * be chosen.
	 */
	public boolean isTypeOne() {
		return animTable[getAnimation()][1] == 1;
	}

	public boolean isTypeZero() {
		return animTable[getAnimation()][1] == 0;
	}

	public int getLayer() {
		return animTable[getAnimation()][2];
	}

	public void setOverlay(int i) {
		this.overlayIndex = i;
	}

	public int getOverlay() {
		return overlayIndex;
	}

	public boolean hasOverlay() {
		return (overlayIndex != -1);
	}

	public void setActive(boolean active) {
	}

	public void initEffects() {
	}

	private void drawEffect(Graphics g, int x, int y) {
	}

	private void stepX(int dt) {
	}

	private void stepY(int dt) {
	}

}
