import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image: either a mutable off-screen buffer (new Bitmap(w, h)) that Canvas2D can draw into,
 * or an image resource loaded by id. A buffer may carry a clip that limits drawing to part of it.
 */
public class Bitmap
{
    private Image image;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    /** A size below 1 is raised to 1, since MIDP cannot make an empty image. */
    public Bitmap(int width, int height)
    {
        image = Image.createImage(Math.max(width, 1), Math.max(height, 1));
        resetClip();
    }

    public Bitmap(int resId)
    {
        try
        {
            image = Image.createImage(FrameUtil.path(resId));
        }
        catch (IOException e)
        {
            throw new RuntimeException("image " + resId + ": " + e);
        }
        resetClip();
    }

    public Image getImage()
    {
        return image;
    }

    public int getWidth()
    {
        return image.getWidth();
    }

    public int getHeight()
    {
        return image.getHeight();
    }

    public void setClip(int x, int y, int width, int height)
    {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public void resetClip()
    {
        setClip(0, 0, getWidth(), getHeight());
    }

    /** Graphics of a buffer, clipped to the clip set on this bitmap. */
    public Graphics getGraphics()
    {
        Graphics g = image.getGraphics();
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return g;
    }
}
