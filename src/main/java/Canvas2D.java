import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The renderer over the current Graphics that Screen.getCanvas() hands out. It keeps the fill colour (setColor,
 * setArgb) apart from the tint FrameAnimator uses (0xFF808080 is neutral), an absolute translation for drawing
 * (the clip is not translated), rotation and scale (1024 = 1.0) as state, a save/restore stack, and can draw into
 * an off-screen Bitmap. Buffers are cleared to a key colour that is drawn as transparent.
 */
public class Canvas2D
{
    private static final int NEUTRAL = 0xFF808080;
    private static final int KEY = 0xFF00FF;

    private Graphics graphics;
    private int argb = 0xFF000000;
    private int tint = NEUTRAL;
    private int translateX;
    private int translateY;
    private int rotation;
    private int scaleX = 1024;
    private int scaleY = 1024;
    private int quality;
    private int flags;
    private Vector stack = new Vector();

    /** Starts a frame on g, from the reset state. */
    public void attach(Graphics g)
    {
        setGraphics(g);
        resetState();
    }

    public void setGraphics(Graphics g)
    {
        graphics = g;
    }

    public Graphics getGraphics()
    {
        return graphics;
    }

    /** Fill colour, opaque. */
    public void setColor(int rgb)
    {
        argb = 0xFF000000 | rgb;
    }

    /** Fill colour with alpha. */
    public void setArgb(int color)
    {
        argb = color;
    }

    public int getTint()
    {
        return tint;
    }

    public void setTint(int color)
    {
        tint = color;
    }

    public void setFlag(int flag, boolean on)
    {
        flags = on ? flags | flag : flags & ~flag;
    }

    public int getRotation()
    {
        return rotation;
    }

    public void setRotation(int angle)
    {
        rotation = angle;
    }

    public int getScaleX()
    {
        return scaleX;
    }

    public int getScaleY()
    {
        return scaleY;
    }

    public void setScale(int sx, int sy)
    {
        scaleX = sx;
        scaleY = sy;
    }

    public int getQuality()
    {
        return quality;
    }

    public void setQuality(int q)
    {
        quality = q;
    }

    public int getBlendMode()
    {
        return 0;
    }

    public int getAlphaMode()
    {
        return 0;
    }

    public int getEffect()
    {
        return 0;
    }

    public int getTranslateX()
    {
        return translateX;
    }

    public int getTranslateY()
    {
        return translateY;
    }

    public void setTranslation(int x, int y)
    {
        translateX = x;
        translateY = y;
    }

    public void save()
    {
        stack.addElement(new Object[] {graphics, new int[] {argb, tint, translateX, translateY, rotation, scaleX, scaleY, quality, flags}});
    }

    public void restore()
    {
        Object[] top = (Object[]) stack.lastElement();
        stack.removeElementAt(stack.size() - 1);
        graphics = (Graphics) top[0];
        int[] s = (int[]) top[1];
        argb = s[0];
        tint = s[1];
        translateX = s[2];
        translateY = s[3];
        rotation = s[4];
        scaleX = s[5];
        scaleY = s[6];
        quality = s[7];
        flags = s[8];
    }

    /** Back to no translation, rotation or scale, a neutral tint, black fill and quality 0. */
    public void resetState()
    {
        argb = 0xFF000000;
        tint = NEUTRAL;
        translateX = 0;
        translateY = 0;
        rotation = 0;
        scaleX = 1024;
        scaleY = 1024;
        quality = 0;
        flags = 0;
    }

    /** Draws from now on into the buffer (restore() returns to the previous target). */
    public void setTarget(Bitmap bitmap)
    {
        graphics = bitmap.getGraphics();
    }

    /** Always false: a cached frame bitmap is drawn anew each time. */
    public boolean isBufferValid(Bitmap bitmap)
    {
        return false;
    }

    /** Clears the whole buffer to transparent, so a larger pooled buffer shows nothing of its last use. */
    public void clearBuffer(Bitmap bitmap, int w, int h)
    {
        Graphics g = bitmap.getImage().getGraphics();
        g.setColor(KEY);
        g.fillRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void setClip(int x, int y, int w, int h)
    {
        graphics.setClip(x, y, w, h);
    }

    public void clipRect(int x, int y, int w, int h)
    {
        graphics.clipRect(x, y, w, h);
    }

    public int getClipX()
    {
        return graphics.getClipX();
    }

    public int getClipY()
    {
        return graphics.getClipY();
    }

    public int getClipWidth()
    {
        return graphics.getClipWidth();
    }

    public int getClipHeight()
    {
        return graphics.getClipHeight();
    }

    public void fillRect(int x, int y, int w, int h)
    {
        x += translateX;
        y += translateY;
        if ((argb >>> 24) == 0xFF) {
            graphics.setColor(argb);
            graphics.fillRect(x, y, w, h);
        } else if (w > 0 && h > 0 && (argb >>> 24) != 0) {
            int[] px = new int[w * h];
            for (int i = 0; i < px.length; i++) {
                px[i] = argb;
            }
            drawPixels(px, x, y, w, h);
        }
    }

    public void drawRect(int x, int y, int w, int h)
    {
        graphics.setColor(argb);
        graphics.drawRect(x + translateX, y + translateY, w, h);
    }

    /** A polygon of n points (x, y pairs from off), filled as a fan of triangles. */
    public void fillPolygon(int[] xy, int off, int n)
    {
        graphics.setColor(argb);
        int x0 = xy[off] + translateX;
        int y0 = xy[off + 1] + translateY;
        for (int i = 1; i < n - 1; i++) {
            int p = off + 2 * i;
            graphics.fillTriangle(x0, y0, xy[p] + translateX, xy[p + 1] + translateY, xy[p + 2] + translateX, xy[p + 3] + translateY);
        }
    }

    /** n triangles of three points each, from off. */
    public void fillTriangles(int[] xy, int off, int n)
    {
        graphics.setColor(argb);
        for (int i = 0; i < n; i++) {
            int p = off + 6 * i;
            graphics.fillTriangle(xy[p] + translateX, xy[p + 1] + translateY, xy[p + 2] + translateX, xy[p + 3] + translateY, xy[p + 4] + translateX, xy[p + 5] + translateY);
        }
    }

    /**
     * Draws the bitmap; flip bit 0 mirrors it horizontally, bit 1 vertically. A buffer (mutable image) or a tinted
     * draw goes through its pixels: the key colour becomes transparent and the tint scales each channel (0x80 = 1)
     * and the alpha. Rotation and scale are not applied.
     */
    public void drawImage(Bitmap bitmap, int x, int y, int flip, int anchor)
    {
        Image img = bitmap.getImage();
        int w = img.getWidth();
        int h = img.getHeight();
        x += translateX;
        y += translateY;
        int transform = flip == 1 ? Sprite.TRANS_MIRROR : flip == 2 ? Sprite.TRANS_MIRROR_ROT180 : flip == 3 ? Sprite.TRANS_ROT180 : Sprite.TRANS_NONE;
        if (!img.isMutable() && tint == NEUTRAL) {
            graphics.drawRegion(img, 0, 0, w, h, transform, x, y, anchor);
            return;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        int ta = tint >>> 24;
        int tr = (tint >> 16) & 0xFF;
        int tg = (tint >> 8) & 0xFF;
        int tb = tint & 0xFF;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = px[j * w + i];
                int sx = (flip & 1) != 0 ? w - 1 - i : i;
                int sy = (flip & 2) != 0 ? h - 1 - j : j;
                if (img.isMutable() && (c & 0xFFFFFF) == KEY) {
                    c = 0;
                } else if (tint != NEUTRAL) {
                    int a = (c >>> 24) * ta / 255;
                    int r = Math.min(((c >> 16) & 0xFF) * tr >> 7, 255);
                    int g = Math.min(((c >> 8) & 0xFF) * tg >> 7, 255);
                    int b = Math.min((c & 0xFF) * tb >> 7, 255);
                    c = a << 24 | r << 16 | g << 8 | b;
                }
                out[sy * w + sx] = c;
            }
        }
        drawPixels(out, x, y, w, h);
    }

    /** Blends ARGB pixels over the target (through an image, since drawRGB need not blend). */
    private void drawPixels(int[] px, int x, int y, int w, int h)
    {
        graphics.drawImage(Image.createRGBImage(px, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
