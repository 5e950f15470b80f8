/**
 * A countdown that GameScreen3 sets up and stops at once when it is created; nothing else uses it, so neither call
 * has anything to do.
 */
public class Countdown
{
    public static void init()
    {
    }

    public static void stop()
    {
    }
}
