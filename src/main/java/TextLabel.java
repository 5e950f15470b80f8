import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//== Simple text renderer with an optional outline
public class TextLabel
{
  //== Font used for drawing glyphs
  private Font font;
  //== Color applied to the text characters
  private int color;
  //== Color of the outline drawn around glyphs
  private int shadowColor;
  //== Enable or disable the outline
  private boolean shadowed;
  
  //== Prepare the label with its font and colors
  public TextLabel(Bitmap bitmap, ByteStream stream, Font font, int textColor, int shadowColor) throws IOException
  {
    this.font = font;
    color = textColor;
    this.shadowColor = shadowColor;
    // Only -1 disables the outline; 0 draws a black one.
    shadowed = (shadowColor != -1);
  }
  
  //== Width of a string in pixels
  public final int getTextWidth(String s)
  {
    // The outline adds one pixel on each side, 2 in total; getCharWidth adds none.
    return font.stringWidth(s) + (shadowed ? 2 : 0);
  }
  
  //== Width of a single char
  public int getCharWidth(char ch)
  {
    return font.charWidth(ch);
  }
  
  //== Extra size added by the outline
  public int getShadowSize()
  {
    return shadowed ? 2 : 0;
  }
  
  //== Height of a line of text
  public final int getLineHeight()
  {
    return font.getHeight() + (shadowed ? 2 : 0);
  }
  
  //== Draw the text at the given location
  public void drawText(Graphics graphics, String text, int x, int y, int anchor)
  {
    graphics.setFont(font);
    int previousColor = graphics.getColor();
    if (shadowed) 
    {
      // LEFT, RIGHT, TOP and BOTTOM anchors move the text one pixel inward so the outline stays
      // inside the anchored box; centered anchors are not moved.
      if ((anchor & 0x4) != 0) 
        x++;
      else if ((anchor & 0x8) != 0) 
        x--;
      if ((anchor & 0x10) != 0) 
        y++;
      else if ((anchor & 0x20) != 0) 
        y--;
      // Four copies offset by one pixel form the outline; the fill drawn last covers their middle.
      graphics.setColor(shadowColor);
      graphics.drawString(text, x, y - 1, anchor);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.drawString(text, x + 1, y, anchor);
      graphics.drawString(text, x, y + 1, anchor);
    }
    graphics.setColor(color);
    graphics.drawString(text, x, y, anchor);
    // Restores the caller's color; the font stays changed.
    graphics.setColor(previousColor);
  }

}
