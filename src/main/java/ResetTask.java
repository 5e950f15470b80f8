/**
 * Run by GameScreen3 when a new career clears the progress. The settings, the high scores and the saved game are
 * cleared by GameScreen3 itself, so there is nothing left for it to do.
 */
public class ResetTask implements Runnable
{
    public void run()
    {
    }
}
