import javax.microedition.lcdui.Graphics;

/**
 * The record of the timed mode: the most rows reached in a timed tower. It is kept in
 * GameScreen2's counter 2 (saved with the game) and drawn as a line across the tower at that
 * height; the line blinks once the tower has passed it.
 */
public class StackGame2
{
    private GameScreen2 listener;
    private int best;
    private int rows;
    private int time;

    StackGame2(GameScreen2 listener)
    {
        this.listener = listener;
    }

    public void reset()
    {
        best = listener.getCounter(2);
        rows = 0;
        time = 0;
    }

    public void update(int dt)
    {
        if(rows > best)
            time += dt;
    }

    public void onRowsChanged(int delta)
    {
        rows += delta;
    }

    public void paint(Graphics g, int horizon, int sx, int sy, int cameraX, int cameraY)
    {
        if(best <= 0 || time / 250 % 2 == 1)
            return;
        // The ground is horizon pixels above the camera's zero line, and each row adds one block.
        int y = sy + (15 * cameraY >> 8) - horizon - best * StackGame.blockPixelHeight;
        g.setColor(0xFFFFFF);
        g.drawLine(0, y, Screen.getWidth(), y);
        g.drawString(String.valueOf(best), Screen.getWidth() - 2, y, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public void saveRecord()
    {
        listener.setCounterMax(2, rows);
    }
}
