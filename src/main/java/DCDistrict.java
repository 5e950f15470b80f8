/*
 * Runs a game midlet's staged start-up, then passes ticks, painting, keys and pause events to the
 * active stage. Until ready is set, update calls loadStep once per tick: the first call only arms
 * the counters, the next six calls each run one setup step, and a final call makes mainStage
 * pending. While loading, paint draws a bar from 0 to 50 percent. After that, a stage progress
 * value other than -1 fills the upper half, and -1 hands painting to the stage.
 */
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DCDistrict extends GameMidlet2
{
  //== Stages
  private Stage mainStage;
  private Stage activeStage;
  /**
   * Holds the requested stage; update copies it into activeStage at the start of the next tick
   * after loading.
   */
  private Stage pendingStage;
  //== Loading progress flags
  private boolean ready;
  private boolean loading;
  private int stepCount;
  private int step;
  private int progress;
  private boolean layoutLoaded;
  //== Shared label resources
  private TextLabel titleLabel;
  private TextLabel subtitleLabel;
  public static TextLabel highlightLabel;
  private TextLabel buttonLabel;
  private TextLabel hintLabel;
  //== Shared progress bar geometry
  private static int barTop;
  private static int barHeight;
  private FrameAnimator overlay;
  
  //== Logic pass executed on each tick
  public void update(int dt)
  {
    if (!ready) 
    {
      // Returning here keeps stages from updating until all setup steps have run.
      loadStep();
      return;
    }
    //== Switch to requested stage before updating
    if (pendingStage != activeStage) 
      activeStage = pendingStage; 
    if (activeStage != null) 
    {
      activeStage.update(dt);
      // Progress starts at 0 and is polled each tick, but once the stage reports -1 it is never
      // polled again.
      if (progress != -1) 
        progress = activeStage.getProgress();
    }
  }
  
  //== Load assets in small steps
  private void loadStep()
  {
    // Setup takes eight calls in all: one to arm, six steps, and one to finish.
    if (!loading) 
    {
      stepCount = 6;
      step = 0;
      loading = true;
      return;
    }
    if (step < stepCount) 
    {
      switch (step) 
      {
        case 0:
          initResources();
          break;
        case 1:
          createLabels();
          break;
        case 2:
          createGroups();
          break;
        case 3:
          // This step needs the labels from step 1, so the case order must hold.
          GameScreen3 main = new GameScreen3(this, highlightLabel, titleLabel, subtitleLabel, buttonLabel, hintLabel);
          mainStage = new Stage(65536, main);
          break;
        case 4:
          loadLayout();
          break;
        case 5:
          for (int i = 0; i < FrameUtil.count(); i++) 
            FrameUtil.loadNext();
      }
          step++;
    } 
    else 
    {
      ready = true;
      loading = false;
      // The switch to mainStage happens in update on the following tick, not here.
      pendingStage = mainStage;
      resetTiming();
    }
  }
  
  //== Initialize the shared frame utilities
  private void initResources()
  {
    FrameUtil.init();
  }
  
  //== Build shared text labels
  private void createLabels()
  {
    try 
    {
      Bitmap bitmap1 = null;
      Bitmap bitmap2 = null;
      Bitmap bitmap3 = null;
      Bitmap bitmap4 = null;
      Bitmap bitmap5 = null;      
      Font font1 = Font.getFont(32, 0, 8);
      Font font2 = Font.getFont(32, 1, 8);
      Font font3 = Font.getFont(32, 1, 0);
      Font font4 = Font.getFont(32, 0, 8);
      Font font5 = Font.getFont(32, 0, 8);
      // Every bitmap is null, so each label gets a null stream. A shadow colour of -1 turns the
      // outline off, so only the white subtitle and yellow highlight get a black outline.
      titleLabel = new TextLabel(bitmap1, bitmap1 != null ? Screen.openResource(-1) : null, font1, 0, -1);
      subtitleLabel = new TextLabel(bitmap2, bitmap2 != null ? Screen.openResource(-1) : null, font2, 16777215, 0);
      highlightLabel = new TextLabel(bitmap3, bitmap3 != null ? Screen.openResource(-1) : null, font3, 16776960, 0);
      buttonLabel = new TextLabel(bitmap4, bitmap4 != null ? Screen.openResource(-1) : null, font4, 0, -1);
      hintLabel = new TextLabel(bitmap5, bitmap5 != null ? Screen.openResource(-1) : null, font5, 0, -1);
      MenuComponent.setLabels(highlightLabel, titleLabel, subtitleLabel);
    } 
    catch (IOException ex) {}
  }
  
  //== Create animation groups
  private void createGroups()
  {
    MenuComponent.setPrimaryAnimators(new FrameAnimator(new int[] { 65547, 65549, 65548 }), new FrameAnimator(new int[] { 65550, 65552, 65551 }));
    MenuComponent.setSecondaryAnimators(new FrameAnimator(new int[] { 65553, 65554 }), new FrameAnimator(new int[] { 65555, 65556 }));
  }
  
  //== Load layout data from the resources
  private void loadLayout()
  {
    if (layoutLoaded) 
      return;
    // Each record is a 1-byte x, a 4-byte y, a 1-byte shared flag, a 4-byte sprite id and a 1-byte
    // frame index, 11 bytes in all.
    ByteStream layoutStream = Screen.openResource(852009);
    int index = 0;
    int totalBytes = layoutStream.length();
    try 
    {
      //== Each record takes 11 bytes
      while (index < totalBytes)
      {
        int posX = layoutStream.readByte();
        int posY = layoutStream.readInt();
        int frameIndex = layoutStream.readByte();
        // A flag of 1 takes the sprite from FrameUtil's shared set; any other value builds a new
        // Bitmap.
        boolean shared = frameIndex == 1;
        int spriteId = layoutStream.readInt();
        frameIndex = layoutStream.readByte();
        index += 11;
        Bitmap bitmap = null;
        // A sprite id of -1 registers a null image at that position.
        if (spriteId != -1)
        {
          if (shared) 
            bitmap = FrameUtil.getShared(spriteId); 
          else 
            bitmap = new Bitmap(spriteId);
        }
        Image image = null;
        if (bitmap != null) 
          image = bitmap.getImage();
        Screen.registerImage(posX, posY, image, frameIndex);
      }
    } 
    catch (EOFException eofException) {}
    // This flag is also set when the stream ends early with EOFException, so a short stream is not
    // read again.
    layoutLoaded = true;
  }
  
  //== Draw active stage overlay elements
  public void drawOverlay(Graphics graphics)
  {
    if (activeStage != null) 
      activeStage.drawOverlay(graphics);
  }
  
  //== Paint the current state or loading bar
  public void paint(Graphics graphics)
  {
    Screen.getCanvas().attach(graphics);
    if (loading) 
    {
      // Example: step 3 of 6 draws 3 * 50 / 6 = 25 percent.
      int loadProgress = step * 50 / stepCount;
      drawProgressBar(loadProgress);
    } 
    else if (activeStage != null) 
    {
      if (progress != -1) 
      {
        // Stage progress fills the upper half of the bar, so 60 gives 50 + 30 = 80 percent.
        int stageProgress = 50 + (progress >> 1);
        drawProgressBar(stageProgress);
      } 
      else 
      {
        if (overlay != null) 
        {
          // The overlay is released on the first frame the stage paints itself.
          overlay.release();
          overlay = null;
        }
        activeStage.paint(graphics);
      }
    } 
  }
  
  //== Forward key input to the active stage
  public void keyEvent(int key, int type)
  {
    // Key input is dropped while loading.
    if (loading) 
      return;
    if (activeStage != null) 
      activeStage.keyEvent(key, type);
  }
  
  //== React to pause and resume events
  public void onStateChange(int state)
  {
    if (loading) 
      return;
    if (activeStage != null) 
    {
      // State 1 pauses the stage, state 5 expires it, and any other state is ignored.
      if (state == 1) 
        activeStage.pause();
      else if (state == 5) 
        activeStage.expire();
    }
  }
  
  //== Select a language and reload the layout
  public void selectLanguage(int language)
  {
    // mainStage exists only after loading, so the reset is skipped before then.
    if (ready) 
      mainStage.reset();
    Screen.setLanguage(language);
    // Clearing the flag forces loadLayout to read the data again for the newly selected language.
    layoutLoaded = false;
    // If the stage has not reached step 4 yet, the layout is also read then, but it is skipped
    // because the flag is set here.
    loadLayout();
  }
  
  //== Draw the simple progress bar used during loading
  public static void drawProgressBar(int percent)
  {
    Canvas2D canvas = Screen.getCanvas();
    canvas.setClip(0, 0, Screen.getWidth(), Screen.getHeight());
    canvas.setColor(16777215);
    canvas.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());
    if (barHeight == 0) 
    {
      // The height is 8/208 of the screen, at least 5, and is cached in a static field. Example:
      // 320 pixels gives 12, and barTop = (320 - 12) >> 1 = 154.
      barHeight = (Screen.getHeight() << 3) / 208;
      if (barHeight < 5) 
        barHeight = 5;
      barTop = Screen.getHeight() - barHeight >> 1;
    }
    // The bar takes half the screen width. Example: on 240 pixels the width is 120 and left is 60.
    // At 50 percent the fill is 116 * 50 / 100 = 58 inside the 2-pixel border.
    int width = Screen.getWidth() * 88 / 176;
    int left = Screen.getWidth() - width >> 1;
    int height = barHeight;
    int top = barTop;
    int fill = (width - 4) * percent / 100;
    canvas.setColor(0);
    canvas.drawRect(left, top, width - 1, height - 1);
    canvas.fillRect(left + 2, top + 2, fill, height - 4);
  }

}
