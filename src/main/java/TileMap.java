/**
 * Groups cell, index and height arrays with their sizes; construction leaves cells null, offset 0
 * and creates a FrameAnimator.
 */
public final class TileMap
{
    short[] cells;
    int cellCount;
    int offset;
    public int height;
    int[] indexes;
    short[] heights;
    int width;
    FrameAnimator sprite;

    public TileMap()
    {
        cells = null;
        offset = 0;
        sprite = new FrameAnimator(FrameUtil.load(131239));
    }
}
