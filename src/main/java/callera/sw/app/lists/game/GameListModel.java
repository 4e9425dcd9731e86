/*
 * Fills a list with the names of game folders under the games location, and rebuilds it on each
 * refresh(). A folder is listed when it holds game.xml and no kit.xml. When the model is built
 * with justPublished true, the folder must also have a positive gameid value read from its
 * game.xml.
 */
package callera.sw.app.lists.game;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Scanner;

import callera.sw.app.lists.AbstractListModel;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

public class GameListModel extends AbstractListModel
{
	private boolean justPublished;

	public GameListModel(boolean justPublished)
	{
		this.justPublished = justPublished;
	}

	@Override
	public void refresh() 
	{
		// Clears the old entries first so a refresh never duplicates names; if the games location
		// is not a directory, the list stays empty.
		removeAllElements();
		
		File normalDir = new File(Locations.getGamesLocation());

		// create new filename filter of just games
		
		if (normalDir.isDirectory()) 
		{		
			// array of files and directory
			String[] names = normalDir.list(new GameFilter());
			 
	        // add filtered list
	        for(String name : Arrays.asList(names))
	            addElement(name);
		}	
	}
	
	class GameFilter implements FilenameFilter
	{		
	    public boolean accept(File dir, String name) 
	    {
	    	File f = new File(dir.getAbsolutePath() + "/" + name);
    		boolean isDir = f.isDirectory();

    		if(isDir)
    		{
    			String[] names = f.list();
    			
    			//If we have a kit file, it's a kit!
    			for (String s : names)
    			{
    				// kit.xml is checked across all entries before game.xml is looked for, so a
    				// folder holding both is rejected.
    				if(s.equals("kit.xml"))
    				{
    					return false;
    				}
    			}
    			
    			for(String s : names)
    			{
    				//If we have a game file, it's a game!
    				if(s.equals("game.xml"))
    				{
    					//And if it counts as a published game, we'll do the deep look
    					if(justPublished)
    					{
    						try {
	    						String gameXML = Locations.getGameDirectory(name) + "/game.xml";
	        					Scanner scanner = new Scanner(new File(gameXML));
	        			
	        					while (scanner.hasNextLine()) 
	        					{
	        						String line = scanner.nextLine(); 
	        						int index = line.indexOf("gameid");
	    		
		        					if (index != -1)
		        					{
		        						String str = "";
		        						// Skips past gameid= and the opening quote, then copies
		        						// characters up to the closing quote; for gameid="42" the
		        						// index lands on the 4, str becomes 42, and the folder is
		        						// kept because 42 > 0.
		        						index += "gameid=".length() + 1;
	    			
		        						while (line.charAt(index) != '"')
		        						{
		        							str += line.charAt(index);
		        							index++;
		        						}
	    				
		        						scanner.close();
		        						return ((Integer.parseInt(str) > 0));
		        					}
	        					}
	        			
	        					scanner.close();
	        					
	        					return false;
    						}
    						
    						catch(Exception e)
    						{
    							Debug.error(e);
    						}
    						
    						return false;
    					}
    					
    					return true;
    				}
    			}
    		}
    		
    		return false;
	    }
	}
}
