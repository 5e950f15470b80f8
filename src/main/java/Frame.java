/**
 * A tile rectangle inside one animation frame: position, size and the tile id that
 * FrameAnimator.getRegion looks up.
 */
public class Frame
{
    private int x;
    private int y;
    private int width;
    private int height;
    private int id;

    public Frame(int x, int y, int width, int height, int id)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getId()
    {
        return id;
    }

    public int getBottom()
    {
        return y + height;
    }
}
