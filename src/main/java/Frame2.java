import java.io.EOFException;

/**
 * An animation resource: its frames (each a LevelData of tiles and draw commands), the duration
 * of each frame, the loop flag, the bounds (pivot and size) and optional transform tracks
 * (Curve: 0 colour, 1 x, 2 y, 3 scale x, 4 scale y, 5 rotation).
 *
 * File layout (big-endian): frameCount u8; flags u8 (bit 0 loops, bit 1 cacheable, bit 2 has
 * tracks); pivotX, pivotY, width, height s16; one s32 duration per frame; the frames as
 * LevelData.load reads them; then, with bit 2, six tracks as Curve.load reads them.
 */
public class Frame2
{
    private int flags;
    private int pivotX;
    private int pivotY;
    private int width;
    private int height;
    private int[] durations;
    /** starts[i] is the sum of the durations before frame i; starts[count] is the total. */
    private int[] starts;
    private LevelData[] frames;
    private Curve[] tracks;
    int refs;

    public Frame2(ByteStream in) throws EOFException
    {
        int count = in.readUnsignedByte();
        flags = in.readUnsignedByte();
        pivotX = in.readShort();
        pivotY = in.readShort();
        width = in.readShort();
        height = in.readShort();
        durations = new int[count];
        starts = new int[count + 1];
        for (int i = 0; i < count; i++)
        {
            durations[i] = in.readInt();
            starts[i + 1] = starts[i] + durations[i];
        }
        frames = new LevelData[count];
        for (int i = 0; i < count; i++)
        {
            frames[i] = new LevelData(false, this);
            frames[i].load(in, false, false);
        }
        if ((flags & 4) != 0)
        {
            tracks = new Curve[6];
            for (int k = 0; k < 6; k++)
            {
                tracks[k] = new Curve(k, getTotalDuration());
                tracks[k].load(in, false);
            }
        }
    }

    public int getFrameCount()
    {
        return frames.length;
    }

    public int getFrameDuration(int i)
    {
        return durations[i];
    }

    public int getFrameStart(int i)
    {
        return starts[i];
    }

    public int getTotalDuration()
    {
        return starts[frames.length];
    }

    public LevelData getFrameData(int i)
    {
        return frames[i];
    }

    public boolean isLooping()
    {
        return (flags & 1) != 0;
    }

    public boolean isCacheable()
    {
        return (flags & 2) != 0;
    }

    public boolean hasTransformTracks()
    {
        return tracks != null;
    }

    public int getTrackValue(int track, int t, boolean wrap)
    {
        return tracks[track].valueAt(t, wrap);
    }

    public int getPivotX()
    {
        return pivotX;
    }

    public int getPivotY()
    {
        return pivotY;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /** Draws the frame shown at time t (taken modulo the total duration to pick the frame). */
    public void draw(int x, int y, int t)
    {
        int total = getTotalDuration();
        int pos = total > 0 ? t % total : 0;
        int i = 0;
        while (i < frames.length - 1 && pos >= starts[i + 1])
            i++;
        frames[i].draw(x, y, t);
    }

    public void release()
    {
        refs--;
    }
}
