/*
 * Keeps the top five scores for each of three categories, each score one int, in a static array
 * that the constructor fills from the "hs" record and every insertion or reset writes back.
 * onCommand inserts a score through putHighScore and returns its 1-based rank, or -1. deactivate
 * builds a two-page menu that shows each category's best score, and getOption then drives that
 * menu each frame, returning the pending result code once. Input reaches the screen through
 * accepts and onPointer, which set the dirty and result fields that getOption reads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScoreBoard implements GameScreen
{
	// Scores
	private final static int MAX_SCORES_PER_CATEGORY = 5;
	private final static int SCORE_CATEGORIES = 3;
	private final static int SCORE_UNITS = 1;
	private static int[][][] scores;
	
	// Components
	private MenuComponent menu;
	
	
	private static String[][] labels;
	
	// Labels
	private final static int[][] MENU_ARRAY = {{  0 ,   1 }, {   2  }};
	private final static int[] MENU_LABEL_ARRAY = { 40, 41 };
	private int result;
	private boolean selected;
	
	private boolean dirty;
	
	/**
	 * Score state: 0 category count, 1 values per score, 2 last category,
	 * 3 selection flag, 4 last rank.
	 */
	private static int[] scoreState;
	
	public ScoreBoard()
	{
		scoreState = new int[5];
		scoreState[0] = SCORE_CATEGORIES;
		scoreState[1] = SCORE_UNITS;
		// Each category holds one more row than is stored: putHighScore shifts rows down into
		// index 5, and the save and load loops stop before it.
		scores = new int[scoreState[0]][MAX_SCORES_PER_CATEGORY + 1][scoreState[1]];
		
		loadScores();
		
		result = 0;
		dirty = true;
	}
	
	
	public int onCommand(int category, int[] score, String username)
	{
		scoreState[2] = category;
		// Kept for later reads: -1 when the score did not place, else 1 to 5.
		scoreState[4] = putHighScore(category, score, username);
		return scoreState[4];
	}
	
	public boolean accepts(int key)
	{
		dirty = true;
		
		selected = key == 1;
		
		// Update select state:
		if( scoreState[0] == 1 || selected )
			scoreState[3] = 1;
		else
			scoreState[3] = 0;
		
		// Returns false only for keys 1 and 2, true for every other key.
		if( key != 2 &&
			key != 1 ) 
			return true;
		else
			return false;
	}

	public int getOption(int elapsed)
	{
		// Input is flushed and key 5's state reset only on the first call after a key or menu
		// change marks the screen dirty.
		if( dirty )
		{
			// Display menu info:
			Screen.flushInput();
			Screen.setKeyState( 5, 0 );
			dirty = false;
		}
		
		GameMidlet2.skipNextFrame();
		
		
		menu.update(elapsed);
		// result is cleared after being read, so a back action set in onPointer is returned by one
		// call only.
		int returnCode = result;
		result = 0;
		return returnCode;
	}

	public void render( Graphics g)
	{
		if (menu != null) menu.drawTo(g);
	}
	public void onPointer(int key, int type)
	{
		// Add back option
		if((type == 3)
					&&
		   (key == 5))
		{
			result = 1;
		}
		// Delegate
		if (menu != null)
		{
			// The menu gets the event before the key char check below, which only marks the screen
			// for a redraw.
			menu.handleEvent(key, type);
			
			// Update this menu.
			if((type == 0)
					 		   ||
			   (type == 1))
			{
				int keyChar = Screen.getKeyChar( key );
				switch( keyChar )
				{
					case 52:
					case 54:
						dirty = true;
						break;
				}
			}
		}
	}

	private int putHighScore(int category, int[] score, String username)
	{
		int firstHS;
		int i;
		int k; // this is for running all items from array
		int rank = 6;
		// Only score[0] is ranked, since each record holds SCORE_UNITS = 1 value.
		int[] scoreTemp = new int[SCORE_UNITS];

		for(k=0; k < score.length; k++)
		{
			scoreTemp[k] = score[k];
		}
		
		firstHS = scoreTemp[0]; //only one item in array, so just read first data item
		
		// Not better than the lowest stored score:
		if (firstHS <= scores[category][MAX_SCORES_PER_CATEGORY-1][0])
		{
			return -1;
		}
		
		// Walks up from the fifth row, shifting each lower score down one slot until a score at
		// least as high is found. Example: rows 50,40,30,20,10 and 35 shift 10, 20 and 30 down,
		// stop at 40, put 35 in row 2 and return rank 3. A tie goes below the stored score.
		for (i = MAX_SCORES_PER_CATEGORY-1; i >= 0; i--)
		{
			if (firstHS > scores[category][i][0]) //scores[x][y][0] is the only value of each score record
			{

				scores[category][i+1] = scores[category][i];
				rank--;
				if (i == 0)
				{
					scores[category][i] = scoreTemp;
					break;
				}
			}
			if (firstHS <= scores[category][i][0])
			{
				scores[category][i+1] = scoreTemp;
				break;
			}
		}

		saveScores();
		
		return rank;
	}
	
	private String formatScores(int category, int rank)
	{
		String scoreString = "";
		int k;
		
		for (k = 0; k < SCORE_UNITS; k++)
		{
			
			// Reads row rank-1, so rank 1 gives the top score; a trailing space follows each
			// value.
			scoreString += scores[category][rank-1][k];
			if (rank != 0)
			{
				scoreString += " ";
			}
		}
			

		return scoreString;
	}

	private void saveScores()
	{
		// With cheatDetected set, scores change in memory but the record stays as it was.
		if( GameScreen3.cheatDetected )
			return;
		
		try
		{

			ByteArrayOutputStream	out	= new ByteArrayOutputStream();
			DataOutputStream		d	= new DataOutputStream( out );
			
			// Writes 3 x 5 x 1 ints in category, row, value order (60 bytes), the layout
			// loadScores reads back.
			for( int i = 0; i < scoreState[0]; i++ )
			{
				for( int j = 0; j < MAX_SCORES_PER_CATEGORY; j++ )
				{
					for( int k = 0; k < scoreState[1]; k++ )
					{
						d.writeInt( scores[i][j][k]);
					}
				}
			}
			
			Screen.saveRecordBytes( "hs", out.toByteArray(), 1);
			
			d.close();
			d = null;
			out.close();
			out = null;
		}
		catch( Exception e )
		{}
	}
    
	private void loadScores()
	{
        try
        {
            byte[]					data	= Screen.loadRecordBytes( "hs" );
            
            // With no record every score stays 0; a read that fails partway leaves earlier values
            // loaded and the rest as they were.
            if( data != null )
            {
                ByteArrayInputStream    in      = new ByteArrayInputStream( data );
                DataInputStream         d       = new DataInputStream( in );
                
                for( int i = 0; i < scoreState[0]; i++ )
                {
                    for( int j = 0; j < MAX_SCORES_PER_CATEGORY; j++ )
                    {
                        for( int k = 0; k < scoreState[1]; k++ )
                        {
                            scores[i][j][k] = d.readInt();
                        }
                    }
                }
                
                d.close();
                d = null;
                in.close();
                in = null;
            }
        }
        catch( Exception e1 )
        {}
	}
	
	
	public void activate()
	{
		        
        // Reset the high scores.
		for( int i = 0; i < scoreState[0]; i++ )
		{
			for( int j = 0; j < MAX_SCORES_PER_CATEGORY; j++ )
			{
				for( int k = 0; k < scoreState[1]; k++ )
				{
					scores[i][j][k] = 0;
				}
			}
		}
		
		saveScores();
	}
	
	public void deactivate()
	{
		initLabels();
		menu = new MenuComponent();
		menu.setLayout(3, MENU_LABEL_ARRAY.length, 3);
		MenuComponent[] subMenu = new MenuComponent[MENU_LABEL_ARRAY.length];
		int i, j;
		int categoryIndex = 0;
		// categoryIndex runs across pages, so page 0 shows categories 0 and 1 and page 1 shows
		// category 2, matching MENU_ARRAY's two and one entries.
		for (i = 0; i < MENU_LABEL_ARRAY.length; i++)
		{
			subMenu[i] = new MenuComponent();
			subMenu[i].setLayout(1, 5, 3);
			subMenu[i].setTitle( Screen.getText( MENU_LABEL_ARRAY[i] ), null, 1);
			
			for (j = 0; j < MENU_ARRAY[i].length; j++)
			{
				// Column 0 of each labels row holds the page title, so the category names start at
				// column 1.
				String buttonLabel = labels[i][j + 1];
				subMenu[i].addItem(j, 1, buttonLabel + ": " + formatScores(categoryIndex, 1), null, -1);
				categoryIndex++;
			}
			subMenu[i].setSize(Screen.getWidth(), Screen.getHeight());
			
			menu.setPage(i, subMenu[i]);
		}
		menu.setFocus(0);
		menu.setSize(Screen.getWidth(), Screen.getHeight());
	}

	public String getTitle()
	{
		return Screen.getText( 45 );
	}
	
	private void initLabels()
	{
		int i, j;
		if (labels != null)
		{
			for (i = 0; i < labels.length; i++)
			{
				for (j = 0; j < labels[i].length; j++)
				{
					labels[i][j] = null;
				}
			}
			labels = null;
		}
		labels = new String [][] 
		                      {
				 { Screen.getText( MENU_LABEL_ARRAY[0] ), Screen.getText( 58 ), Screen.getText( 59 )},
				 { Screen.getText( MENU_LABEL_ARRAY[1] ), Screen.getText( 60 ) }
		                      };
	}

}
