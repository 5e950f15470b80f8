import javax.microedition.lcdui.Graphics;

/**
 * A timing controller, to be used to limit the number of times that a game is played by showing
 * screens for certain events.
 *
 */
public class TrialController
	implements ItemList
{
	// Screens to view:
	/**
	 * Screen currently shown.
	 */
	private MenuComponent currentScreen;
	
	/**
	 * Screen to view:
	 * - 0, time still remains, so play game 
	 * - 1, trial time expired
	 * - 2, buy-now screen
	 */
	private int screenIndex;
	
	/**
	 * All screens to be viewed.
	 */
	private MenuComponent[] screens;

	
	// Trial class.
	
	/**
	 * If the trial should be executed.
	 */
	private boolean enabled;
	
	/**
	 * If the trial is finished.
	 */
	private boolean finished;
	
	/**
	 * Time elapsed.
	 */
	private int elapsed;
	
	/**
	 * Trial timeout value in ms.
	 */
	private int timeoutMs;
	
	/**
	 * If checking the timeout value to determine if the trial is complete.
	 */
	private boolean timing;
	
	/**
	 * Number of times the game has been launched.
	 */
	private int launchCount;
	
	/**
	 * Maximum number of game launches allowed.
	 */
	private int maxLaunches;
	
	
	// Link to buy the game, if available.

	/**
	 * Web address for link.
	 */
	private String link;
	
	/**
	 * If a link is available.
	 */
	private boolean hasLink;
	
	
	/**
	 * Trial manager to load and save settings and show screens before the game loads or after it exits.
	 */
	public TrialController()
	{
		// Get link:
		link = Screen.getProperty( 10);
		
		// Enable only if link meta-data was found:
		enabled	= link != null;
		// A null link also gives hasLink true, but enabled is then false and no screen is built.
		hasLink	= !"nolink".equals( link);
		
		// Get timeout and launches:
		String timeoutStr = Screen.getProperty( 11);
		
		// A missing timeout leaves timeoutMs at 0, which advanceTimer treats as no time limit; the
		// value is in seconds, so "60" gives 60000 ms.
		if( timeoutStr != null)
			timeoutMs = Integer.parseInt( timeoutStr) * 1000;
		
		String limitStr = Screen.getProperty( 12);
		
		if( limitStr != null)
		{
			// A missing or zero limit leaves launchCount at 0, so launchCount > maxLaunches stays
			// false and the expired screen is never chosen here.
			maxLaunches = Integer.parseInt( limitStr);
			
			// Only save launches for limited launches trial:
			if( maxLaunches != 0)
			{
				// Load saved launch count and increment it:
				byte[] loadCounts	= Screen.loadRecordBytes( "pc");
				byte[] saveCounts	= ( loadCounts == null) ? new byte[ 1] : loadCounts;
				// Only the first byte of the "pc" record holds the count, so the saved value is
				// limited to the byte range; a missing record starts the count at 1.
				launchCount			= ( loadCounts != null) ? ( loadCounts[ 0] + 1) : 1;	
				
				// Save new launch count:
				saveCounts[ 0] = ( byte)launchCount;
				// The count is saved before the limit check, so every launch counts, including one
				// that only shows the expired screen.
				Screen.saveRecordBytes( "pc", saveCounts, 1);
				
				// If the game has been played too many times, then skip to screen 1:
				if( launchCount > maxLaunches)
					screenIndex = 1;
			}
		}
	}
	
	/**
	 * Handles key press events to move between screens
	 */
	public boolean hasOption( int keyCode)
	{
		if( !enabled)
			return false;
		
		// Key 2 deactivates the app and consumes the key; key 4 stops timing and opens the buy
		// screen.
		if( keyCode == 2)
		{
			Screen.startup( false);
		
			// Show the expired screen if launches ran out, else the first screen:
			if( launchCount > maxLaunches)
				screenIndex = 1;
			else
				screenIndex = 0;
			return true;
		}
		
		if( keyCode == 4)
		{
			// Stop timing, if it is running:
			timing = false;
			
			// Show buy-now screen:
			screenIndex = 2;
			return true;
		}

		// No action:
		return false;
	}
	
	
	/**
	 * Update:
	 * - poll menu input
	 * - if the player leaves the controller, release the screens
	 * - if the controller is finished, destroy the application.
	 */
	public int step( int action)
	{
		// Disabled controller:
		if( !enabled)
			return 2;
		
		// Finished controller:
		if( finished)
			return 0;
		
		// Result code:
		int returnCode = 0;
		
		// Create item views:
		if( screens == null)
			buildScreens();
		
		// Pass input to the current screen once it is shown:
		if( ( currentScreen != null) && ( currentScreen == screens[ screenIndex]))
		{
			int[] itemAction = currentScreen.update( action);
			
			// Check if item action is valid:
			if( itemAction != null)
			{
				// Actions 1 and 5 resume the game and restart timing; elapsed is not reset, so
				// play time adds up across resumes.
				if( itemAction[ 1] == 1)
				{
					returnCode = 4;
					timing = true;
				}
				else
				if( itemAction[ 1] == 24)
				{
					// Visit web page:
					GameMidlet2.openUrl( link);
					
					// Done using controller:
					finished = true;
				}
				else
				if( itemAction[ 1] == 5)
				{
					returnCode = 4;
					timing = true;
				}
				else
				if( itemAction[ 1] == 6)
				{
					// Done using controller:
					finished = true;
				}
			}
		}
		else
		{
			// Tell the current item view to init:
			currentScreen = screens[ screenIndex];
			// A newly chosen screen is only initialised on this poll; it receives input from the
			// next poll on.
			currentScreen.show();
		}
		
		// Leaving the controller: back to the first screen and release the screens:
		if( returnCode != 0)
		{
			// Screens are dropped on leaving and rebuilt by the next poll, which calls addCommand
			// again.
			screenIndex = 0;
			Screen.flushInput();
			currentScreen = null;
			screens = null;
		}
		
		// Check if we should terminate the application:
		if( finished)
		{
			// Destroy the application:
			try
			{
				// Any exception from shutdown is ignored and 0 is still returned.
				GameMidlet2.getInstance().destroyApp( false);

			}
			catch( Exception e)
			{}
		}
		
		return returnCode;
	}


	/**
	 * Paint the current screen.
	 */
	public void paintList( Graphics g)
	{
		if( !enabled)
			return;
		
		// Nothing is painted until the first poll has picked a screen.
		if( currentScreen != null)
			currentScreen.paint( g, 0, 0);
	}
	
	
	/**
	 * Passes pointer down event to the current screen.
	 */
	public void handleItemKey( int x, int y)
	{
		if( !enabled || finished)
			return;
		
		if( currentScreen != null)
			currentScreen.handleEvent( x, y);
		
		return;
	}
	
	
	/**
	 * Does nothing.
	 */
	public void start()
	{
	}


	/**
	 * Builds all screens.
	 */
	public void buildScreens()
	{
		// Prepare trial strings:
		String appName		= Screen.getText( 145);
		String statusText;
		
		// Create limited-launch status text:
		if( maxLaunches > 0)
		{
			// The backslash is escaped, so the text holds a literal backslash-n pair, not a
			// newline. Remaining launches count the current one: limit 5 with launchCount 1 shows
			// 5, with launchCount 5 shows 1.
			appName = appName + "\\n" + Screen.format( Screen.getText( 146), new String[]{ "" + ((maxLaunches - launchCount) + 1) });
			
			// Build status depending on expired launches:
			if( launchCount > maxLaunches)
				statusText = Screen.getText( 147);
			else
				statusText = Screen.getText( 148);
		}
		else
			statusText = Screen.getText( 148);		

		// Create expired and buy texts:
		String screen0Text;
 		String screen2Text;
		if( hasLink)
		{
			// Add menu action:
			Screen.addCommand( 24, 149, null, 0);
			
			// Create text:
			screen0Text = statusText + "\\n" + Screen.getText( 46);
			screen2Text = Screen.getText( 49);
		}
		else
		{
			// Create text:
			screen2Text = Screen.getText( 150);
			// Without a link the expired screen carries the buy text itself.
			screen0Text	= statusText + "\\n" + screen2Text;
		}
		
		// Array order must match screenIndex: 0 welcome, 1 expired, 2 buy-now.
		screens = new MenuComponent[ 3];

		// Create welcome screen:
		int itemIndex = 0;
		String title = Screen.getText( 151);
		
		screens[ itemIndex] = GameMidlet2.getInstance().createState();
		screens[ itemIndex].setLayout( 1, 2, 0);
 		screens[ itemIndex].setTitle( title, null, 1);	
		screens[ itemIndex].addItem( 1,		1,	appName,		null,		0 );
		screens[ itemIndex].setItemValue( 1,	0 );
		screens[ itemIndex].setSize( Screen.getWidth(), Screen.getHeight() );
		
		// Next screen:
		itemIndex++;
		
		// Create time-expired screen:
		screens[ itemIndex] = GameMidlet2.getInstance().createState();
		screens[ itemIndex].setLayout( 1, 2, 0);
		screens[ itemIndex].setTitle( title, null, 1 );	
		screens[ itemIndex].addItem( 1,		1,	screen0Text,		null,		0 );
		if( hasLink)
			screens[ itemIndex].setItemValue( 24,				0);
		screens[ itemIndex].setItemValue( 6,				1 );
		
		screens[ itemIndex].setSize( Screen.getWidth(), Screen.getHeight() );
		
		// Next screen:
		itemIndex++;
		
		// Create buy-now screen:
		screens[ itemIndex] = GameMidlet2.getInstance().createState();
		screens[ itemIndex].setLayout( 1, 2, 0);
		screens[ itemIndex].setTitle( title, null, 1 );	
		screens[ itemIndex].addItem( 1,			1,	screen2Text,	null,				0 );
		if( hasLink)
			screens[ itemIndex].setItemValue( 24,				0 );	
         
        // Get action needed for exit button:
        if( launchCount > maxLaunches )
        	screens[ itemIndex].setItemValue( 6,				1 );
		else
			screens[ itemIndex].setItemValue( 5,				1 );
 		screens[ itemIndex].setSize( Screen.getWidth(), Screen.getHeight() );
	}
	
	
	/**
	 * Continues the time on timing screen
	 */
	public void addFrameTime( int delta)
	{
		// Time only runs while the game is resumed, and only if a timeout was set.
		if( timing && ( timeoutMs != 0))
		{
			elapsed += delta;
			
			// Strictly greater, so expiry happens on the first tick past the timeout.
			if( elapsed > timeoutMs)
			{
				screenIndex = 1;
				timing = false;
				GameMidlet2.getInstance().onStateChange( 5);
			}
		}
	}
	
	
	/**
	 * Gets buy license menu-item label.
	 */
	public String getLabel()
	{
		if( !enabled)
			return null;
		
		return Screen.getText( 48);
	}


	/**
	 * Gets menu display-mode.
	 */
	public int getStatus()
	{
		if( enabled)
			return 4;
		
		return 2;
	}
}
