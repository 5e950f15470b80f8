import java.util.Vector;

/**
 * Makes animators for the groups of the game (0 and 1 menus, 2 board, 3 stacking) and keeps
 * them per group, so that a group can be released at once when its screen closes.
 */
public class SpriteFactory
{
    private static Vector[] groups = { new Vector(), new Vector(), new Vector(), new Vector() };

    /** A new animator on the animation id, held by the group until clearSlots; id -1 gives null. */
    public static FrameAnimator create(int group, int id)
    {
        if (id == -1)
            return null;
        FrameAnimator a = new FrameAnimator(id);
        groups[group].addElement(a);
        return a;
    }

    /** Loading steps of a group: none, since create loads on first use. */
    public static int getSlotCount(int group)
    {
        return 0;
    }

    public static void setSlotCount(int group, int step)
    {
    }

    public static void clearSlots(int group)
    {
        for (int i = groups[group].size(); --i >= 0; )
            ((FrameAnimator) groups[group].elementAt(i)).release();
        groups[group].removeAllElements();
    }
}
