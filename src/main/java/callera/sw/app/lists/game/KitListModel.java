/*
 * Lists kit folders under the games location, meaning those holding kit.xml, filtered by three
 * settings: tutorial, includeAll and a platform mode. The constructor and both switch methods call
 * refresh(), so the list is rebuilt as soon as the mode changes.
 */
package callera.sw.app.lists.game;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

import callera.sw.app.lists.AbstractListModel;
import callera.sw.util.Locations;

public class KitListModel extends AbstractListModel
{
	private boolean tutorial;
	private boolean includeAll;
	
	/**
	 * 0 applies no platform filter, 1 keeps kits without mobile.xml, 2 keeps only kits with
	 * mobile.xml.
	 */
	private int mode = 0;
	
	public KitListModel(boolean tutorial, boolean includeAll)
	{
		this.tutorial = tutorial;
		this.includeAll = includeAll;
		
		refresh();
	}
	
	public void switchToMobileOnly()
	{
		mode = 2;
		refresh();
	}
	
	public void switchToWebOnly()
	{
		mode = 1;
		refresh();
	}

	@Override
	public void refresh() 
	{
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
    		boolean containsKit = false;
    		boolean containsHelp = false;
    		
    		if(isDir)
    		{
    			String[] names = f.list();
    			
    			for (String s : names)
    			{
    				if(s.equals("kit.xml"))
    				{
    					containsKit = true;
    					
    					// In modes 1 and 2 the mobile.xml test alone decides, before any tutorial
    					// or help check.
    					if(mode == 1 || mode == 2)
    					{
    						if(mode == 1)
    						{
    							return !(new File(dir.getAbsolutePath() + "/" + name + "/mobile.xml").exists());
    						}
    						
    						else if(mode == 2)
    						{
    							return (new File(dir.getAbsolutePath() + "/" + name + "/mobile.xml").exists());
    						}    						
    					}
    					
    					//If it isn't a tutorial, then it has to NOT contain a help file
    					if(containsKit && !tutorial)    					
    					{
    						for(String s2 : names)
    		    			{
    		    				if(s2.equals("help"))
    		    				{
    		    					return false;
    		    				}    		    				
    		    			}
    						
    						return true;
    					}
    					
    					//If it is a tutorial, then we must have a help file
    					else if(containsKit && containsHelp)
    					{
    						return true;
    					}
    				}
    				
    				// Entries are read in the order f.list() returns them. A help entry, or any
    				// entry when includeAll is set, rejects the folder outside tutorial mode. In
    				// tutorial mode the folder is kept once kit.xml and such an entry have both
    				// been seen, in either order.
    				if(s.equals("help") || includeAll)
    				{
    					containsHelp = true;
    					
    					//Help files only matter for tutorials
    					if(!containsHelp || !tutorial)
    					{
    						return false;
    					}
    					
    					if(containsKit && containsHelp)
    					{    						
    						//It's a tutorial
    						return true;
    					}
    				}
    			}
    		}
    		
    		return false;
	    }
	}
}
