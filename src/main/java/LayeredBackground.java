import javax.microedition.lcdui.Graphics;

//== Renders several scrolling layers as a background
public class LayeredBackground
{
  //== Frame animators for each layer
  FrameAnimator[] layers;
  //== Identifiers for the parallax layers from front to back
  private final static int[] initialLayerIds = {
    65663
  };
  //== Distance ratios used to compute each layer position
  public final static int[] layerHeights = {
    1000, 500, 505, 515, 525, 530
  };
  //== Current scroll value used to paint layers
  private int offsetY;
  //== Cached pixel offset of the top layer actual position
  private int topOffset;
  //== Cached pixel offset of the bottom layer actual position
  private int bottomOffset;
  //== Last scroll position used by the background renderer
  private int lastScroll;
  //== Target scroll position used with a ratio
  private int scrollTarget;
  //== Number of parralax background layers
  private int layerCount = 6;
  private int[] layerOffsets;
  
  //== Sky colors
  private final static int[] skyColors = {
        12116991,
        5620223,
        4548312,
        1712458,
        1249337
  };
  
  //== Prepare each layer animation
  LayeredBackground()
  {
    lastScroll = -1;
    layers = new FrameAnimator[initialLayerIds.length];
    // Only layer 0 exists; layerHeights has six entries, of which paint reads the first
    // initialLayerIds.length.
    for (int i = 0; i < initialLayerIds.length; i++) 
    {
      if (i == 0) 
        if (GameScreen2.getMode() == 0) 
        {
          if (initialLayerIds[i] == 0xFFFFFFFF || initialLayerIds[i] == 0xFFFFFFFF) 
            continue; 
          layers[i] = SpriteFactory.create(3, initialLayerIds[i]);
        } 
        else 
          layers[i] = SpriteFactory.create(3, initialLayerIds[i]);  
    } 
    //== The top layer defines the upward offset
    topOffset = layers[0].getRegion(0).getY();
    bottomOffset = layers[0].getRegion(0).getBottom();
    layerOffsets = new int[layerCount];
    FrameAnimator layerOffset = SpriteFactory.create(3, 65668);
    for (int i = 0; i < layerCount; i++) 
    {
      Frame frame = layerOffset.getRegion(i);
      // A missing frame stores -1 as a marker.
      if (frame == null) 
        layerOffsets[i] = -1; 
      else 
        layerOffsets[i] = -frame.getY();
    } 
  }
  
  //== Reset layer offsets
  public void reset()
  {
    // layerOffsets is built only in the constructor.
    layerOffsets = null;
  }
  
  //== Draw each layer with its parallax offset
  public void paint(Graphics graphics, int x, int y, int cameraX, int cameraY)
  {
    int screenWidth = Screen.getWidth();
    int screenHeight = Screen.getHeight();
    offsetY = 0;
    int drawX = x + 0;
    lastScroll = cameraY;
    // The sky is filled over the whole screen first, so the layers paint on top of it.
    graphics.setColor(skyColors[0]);
    graphics.fillRect(0, 0, screenWidth, screenHeight);
    // Drawn back to front, so lower indices end on top.
    for (int i = initialLayerIds.length - 1; i >= 0; i--)
      if (layers[i] != null) 
      {
        // Example: target 0, cameraY 200 and ratio 1000 give -200 * 950 / 1000 = -190; 15 * -190 >>
        // 8 is -12 because the shift rounds down, so the layer draws at y + 12.
        int layerY = -scrollTarget + (scrollTarget - cameraY) * (layerHeights[i] - 50) / 1000;
        int currentY = y - (15 * layerY >> 8);
        layers[i].paint(graphics, drawX, currentY);
      } 
  }
  
  //== Update layer animations with the new scroll
  public int setScroll(int value)
  {
    for (int i = initialLayerIds.length - 1; i >= 0; i--)
      if (layers[i] != null)
        layers[i].advance(value); 
    // Always returns -1.
    return -1;
  }
  
  //== Top pixel offset
  public int getTopOffset()
  {
    return -topOffset;
  }
  
  //== Top offset converted to pixels
  public int getTopOffsetPx()
  {
    // Inverse of the 15/256 scale used in paint: a -topOffset of 12 gives 12 * 256 / 15 = 204.
    return (-topOffset << 8) / 15;
  }
  
  //== Bottom pixel offset
  public int getBottomOffset()
  {
    return bottomOffset;
  }
  
  //== Convert the bottom offset to pixels
  public int getBottomOffsetPx()
  {
    return (bottomOffset << 8) / 15;
  }
  
  //== Define the target scroll value
  public void setTarget(int target)
  {
    this.scrollTarget = target;
  }
  
}
