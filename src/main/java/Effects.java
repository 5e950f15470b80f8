import javax.microedition.lcdui.Graphics;

/**
 * The floating pop-ups of the timed mode ("+1 s", "+12 s"): a text that rises from a point of the
 * tower (world units) for one second and then goes. A pop-up tied to a visible row is drawn with
 * that row (paintRow); one with row -1 is drawn on top (paint).
 */
public class Effects
{
    private static final int LIFE = 1000;
    private int[] x = new int[4];
    private int[] y = new int[4];
    private int[] row = new int[4];
    private int[] age = new int[4];
    private String[] text = new String[4];

    public void reset()
    {
        for(int i = 0; i < text.length; i++)
            text[i] = null;
    }

    public void update(int dt)
    {
        for(int i = 0; i < text.length; i++)
        {
            age[i] += dt;
            if(age[i] >= LIFE)
                text[i] = null;
        }
    }

    public void paint(Graphics g, int sx, int sy, int cameraX, int cameraY)
    {
        paintRow(g, sx, sy, cameraX, cameraY, -1);
    }

    public void paintRow(Graphics g, int sx, int sy, int cameraX, int cameraY, int rowIndex)
    {
        for(int i = 0; i < text.length; i++)
        {
            if(text[i] == null || row[i] != rowIndex)
                continue;
            // 15 pixels per 256 world units, y up; the text rises 30 pixels over its life.
            int px = sx + (15 * (x[i] - cameraX) >> 8);
            int py = sy - (15 * (y[i] - cameraY) >> 8) - age[i] * 30 / LIFE;
            g.setColor(0);
            g.drawString(text[i], px + 1, py + 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(0xFFFFFF);
            g.drawString(text[i], px, py, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Takes a free slot, or the oldest one. textId is the text shown.
     */
    public void spawn(int worldX, int worldY, int kind, int rowIndex, int textId)
    {
        int slot = 0;
        for(int i = 1; i < text.length; i++)
        {
            if(text[slot] != null && (text[i] == null || age[i] > age[slot]))
                slot = i;
        }
        x[slot] = worldX;
        y[slot] = worldY;
        row[slot] = rowIndex;
        age[slot] = 0;
        text[slot] = Screen.getText(textId);
    }
}
