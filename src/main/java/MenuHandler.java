import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What the Stage asks of the game (GameScreen3): running and painting its custom screens, keys, commands and
 * conditions, texts and the building of each menu, resource groups and per-screen load steps, the loading bar and
 * the fades between screens.
 */
public interface MenuHandler
{
    /** Runs a screen for a frame: -1 (or 0) stays, -2 follows the next link, -3 goes back, 1 or more is a command. */
    public int runScreen(int screen, int elapsed);

    public void paintScreen(int screen, Graphics g);

    /** The screen is now shown; menu is null for a custom screen. */
    public void setScreen(int previousScreen, int screen, MenuComponent menu);

    public void onInput(int screen, int key, int type, int flags);

    public boolean isConditionMet(int condition);

    public void paintMenu(int screen, Graphics g, MenuComponent menu);

    public void onCommand(int screen, int command);

    /** The text of a menu's title (item -1) or item; null hides the item. */
    public String getMenuText(int menu, int textId, int item);

    /** Phase 1 after a menu is built, phase 2 before it is shown. */
    public void setupMenuItems(int menuId, MenuComponent menu, int phase);

    /** False hides the items that lead to the screen. */
    public boolean isScreenAvailable(int screen);

    /** Load steps of a resource group. */
    public int getGroupSteps(int group);

    public void loadGroupStep(int group, int step);

    /** Unloads a group no longer needed by the screen about to show. */
    public void unloadGroup(int group, int screen);

    /** Load steps of a screen. */
    public int getScreenSteps(int screen);

    public void onFocusChange(int screen, boolean lost);

    /** Runs a load step of a screen. */
    public void loadScreenStep(int screen, int step);

    /** The screen is being left. */
    public void leaveScreen(int screen, int elapsed);

    public void onResume();

    public void skipNextUpdate();

    public void setMenuLayout(int menuId, MenuComponent menu, int kind, int capacity, int style);

    public void setMenuTitle(int menuId, MenuComponent menu, String text, FrameAnimator animation, int style);

    public void setMenuSoftKey(int menuId, MenuComponent menu, int command, int side);

    public void addMenuItem(int menuId, MenuComponent menu, int item, int column, String text, FrameAnimator animation, Image[] images, int command);

    public void addChoiceItem(int menuId, MenuComponent menu, int item, String text, FrameAnimator animation, Image[] images, String[] options, FrameAnimator optionAnimation, Image[] optionImages, int command);

    public void addGaugeItem(int menuId, MenuComponent menu, int item, String text, FrameAnimator animation, Image[] images, int min, int max, int command);

    public void setMenuAlign(int menuId, MenuComponent menu, int align);

    public void layoutMenu(int menuId, MenuComponent menu);

    public void drawBar(Graphics g, int percent, int current, int total, boolean done);

    /** Length in ms of a fade over a menu screen. */
    public int getMenuFadeLength(int flags, int from, int screen);

    /** Length in ms of a fade over a custom screen. */
    public int getScreenFadeLength(int flags, int from, int screen);

    /** Fade over a menu screen: flags bit 0 fades in (else out), bit 1 between two screens. */
    public void drawMenuFade(int flags, int from, int screen, int step, Graphics g, MenuComponent menu);

    /** Fade over a custom screen. */
    public void drawScreenFade(int flags, int from, int screen, int step, Graphics g);
}
