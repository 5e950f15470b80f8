import javax.microedition.lcdui.Graphics;

public class AnimatedSprite2
{
	/**
	 * Current frame index, -1 when the animation is done.
	 */
	private int frameIndex;
	
	private int animationId;
	
	/**
	 * Frame images.
	 */
	private FrameAnimator frontImage;
	private FrameAnimator backImage;
	
	/**
	 * Sprite transform.
	 */
	private int x, y, width, height, depth;
	private int[] frames;
	
	/**
	 * Creates the sprite for the given animation.
	 */
	
	public AnimatedSprite2( int animationId )
	{
		this.animationId = animationId;
		
		backImage = SpriteFactory.create( 3, 65670 );
		frontImage = SpriteFactory.create( 3, 65671 );
		init();
	}
	
	public void init()
	{
		
	}
	/**
	 * Draws the back image at the transformed position.
	 */
	public void drawPrimary( Graphics g, int x, int y, int cameraX, int cameraY, int mode, int rowCount, int topOffset)
	{
		if( frameIndex == -1 ) return;
		
		// Offset by the camera, the top offset and the current frame step:
		x += 15 * -cameraX >> 8;
		// The camera is in world units, 256 to 15 pixels: cameraY 256 gives (15 * -256) >> 8 = -15,
		// moving the image 15 pixels down.
		y -= 15 * -cameraY >> 8;
		y -= topOffset - StackGame.blockPixelHeight / 2;
		// Each frame step raises the image by one blockPixelHeight.
		y -= Config.milestones[ animationId][frameIndex] * StackGame.blockPixelHeight;
        backImage.paint(g, x, y);
	}
	
	/**
	 * Draws the front image at the transformed position.
	 */
	public void drawSecondary( Graphics g, int x, int y, int cameraX, int cameraY, int mode, int rowCount, int topOffset)
	{
		if( frameIndex == -1 ) return;
		
		
		x += 15 * -cameraX >> 8;
		y -= 15 * -cameraY >> 8;
		y -= topOffset - StackGame.blockPixelHeight / 2;
		y -= Config.milestones[ animationId][frameIndex] * StackGame.blockPixelHeight;
		
		frontImage.paint(g, x, y);
		
	}
	
	/**
	 * Moves both images forward in time.
	 */
	public void tickImages(int time)
	{
		backImage.advance(time);
		frontImage.advance(time);
	}
	
	/**
	 * Moves to the next frames while the given length reaches them.
	 */
	public boolean advanceFrame(int idle, int frameLen)
	{
		boolean animationFinished = false;
		
		// frameIndex starts at 0 and is never set back to 0 here, so a finished sprite stays
		// finished. Several frames can be passed in one call: steps {2, 4, 6} with frameLen 5 move
		// from 0 to 2.
		while( ( frameIndex != -1 ) && ( frameLen >= Config.milestones[ animationId][frameIndex]))
		{
			// True means at least one frame was passed, not that the animation ended.
			animationFinished = true;
			frameIndex++;
			
			// Passing the last frame sets -1, which ends the loop and stops both draw methods.
			if( frameIndex == Config.milestones[ animationId].length )
				frameIndex = -1;
		}
		
		return animationFinished;
	}
	
	/**
	 * Gets current frame index.
	 */
	public int getFrameIndex()
	{
		return frameIndex;
	}
	
	/**
	 * Sets the sprite transform.
	 */
	public void setBounds(int x, int y,
						  int width, int height, int depth, 
						  int[] frames)
	{
		this.x		= x;
		this.y		= y;
		this.width	= width;
		this.height = height;
		this.depth  = depth;
		// The array itself is stored; later changes by the caller show through getFrames.
		this.frames = frames;
	}
	
	// Getters:
	public int getWidth()	{ return width; }
	public int getHeight()	{ return height; }
	public int getDepth()	{ return depth; }
	public int[] getFrames(){ return frames; }
	public int getX()		{ return x; }
	public int getY()		{ return y; }
}
