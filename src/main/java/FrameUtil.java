import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Loads animations (Frame2) and images by resource id, each once, from the file
 * /res/(id >>> 16)/(id & 0xFFFF). Frame data names an image or a nested animation by its
 * resource id, so the ids that resolveImage and resolveAnimation give back are those ids.
 */
public class FrameUtil
{
    /** What id -1 gives: one frame of duration 1 with no tiles and no commands. */
    private static final byte[] BLANK = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0 };
    private static Hashtable animations = new Hashtable();
    private static Hashtable images = new Hashtable();
    private static Hashtable animators = new Hashtable();

    /** Starts with empty caches. */
    public static void init()
    {
        animations.clear();
        images.clear();
        animators.clear();
    }

    /** Nothing is queued for preloading: animations and images load on first use. */
    public static int count()
    {
        return 0;
    }

    public static void loadNext()
    {
    }

    static String path(int id)
    {
        return "/res/" + (id >>> 16) + "/" + (id & 0xFFFF);
    }

    public static Frame2 load(int id)
    {
        Integer key = new Integer(id);
        Frame2 f = (Frame2) animations.get(key);
        if (f == null)
        {
            byte[] data = id == -1 ? BLANK : read(id);
            try
            {
                f = new Frame2(ByteStream.forReading(data, 0, data.length));
            }
            catch (EOFException e)
            {
                throw new RuntimeException("animation " + id + " is cut short");
            }
            animations.put(key, f);
        }
        return f;
    }

    private static byte[] read(int id)
    {
        InputStream in = FrameUtil.class.getResourceAsStream(path(id));
        if (in == null)
            throw new RuntimeException("no resource " + path(id));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        try
        {
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            in.close();
        }
        catch (IOException e)
        {
            throw new RuntimeException(path(id) + ": " + e);
        }
        return out.toByteArray();
    }

    public static Frame2[] loadAll(int[] ids)
    {
        Frame2[] all = new Frame2[ids.length];
        for (int i = 0; i < ids.length; i++)
            all[i] = load(ids[i]);
        return all;
    }

    public static void addRef(Frame2 f, int n)
    {
        f.refs += n;
    }

    /** Drops every cached animation that no animator holds any more. */
    public static void purge()
    {
        for (Enumeration e = animations.keys(); e.hasMoreElements(); )
        {
            Object key = e.nextElement();
            if (((Frame2) animations.get(key)).refs <= 0)
                animations.remove(key);
        }
    }

    public static Bitmap getShared(int id)
    {
        Integer key = new Integer(id);
        Bitmap b = (Bitmap) images.get(key);
        if (b == null)
        {
            b = new Bitmap(id);
            images.put(key, b);
        }
        return b;
    }

    /** out[0] = the image id for getShared, out[1] = mirror bits (bit 0 x, bit 1 y) from mirror. */
    public static void resolveImage(int payload, int resolution, int mirror, int b, boolean transpose, int[] out)
    {
        out[0] = payload;
        out[1] = mirror & 3;
    }

    public static int resolveAnimation(int ref, boolean transpose)
    {
        return ref;
    }

    /** One animator per animation id, shared by every frame that nests it. */
    public static FrameAnimator getAnimator(int id)
    {
        Integer key = new Integer(id);
        FrameAnimator a = (FrameAnimator) animators.get(key);
        if (a == null)
        {
            a = new FrameAnimator(id);
            animators.put(key, a);
        }
        return a;
    }
}
