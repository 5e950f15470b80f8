import javax.microedition.lcdui.Graphics;

/**
 * Screens receive commands, key queries, pointer input and render calls; activate and deactivate
 * bracket the time a screen is current.
 */
public interface GameScreen
{
  //== Handle a user command
  public int onCommand(int key, int[] userData, String userInput);

  //== Check if the screen wants a key
  public boolean accepts(int key);

  //== Query the menu item
  public int getOption(int key);

  //== Draw the current view
  public void render(Graphics graphics);

  //== Forward pointer input
  public void onPointer(int x, int y);

  //== Called when the screen becomes active
  public void activate();

  //== Called when the screen is left
  public void deactivate();

  //== Title to display on the screen
  public String getTitle();

}
