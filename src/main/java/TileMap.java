public final class TileMap
{
    short[] cells;
    int cellCount;
    int offset;
    public int height;
    int[] indexes;
    short[] heights;
    int width;
    Sprite sprite;

    public TileMap()
    {
        cells = null;
        offset = 0;
        sprite = new Sprite(ResourceReader.load(131239, true));
    }
}
