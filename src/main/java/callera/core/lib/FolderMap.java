/*
 * Indexes a game's folders twice: in one list and in per-category maps keyed by folder ID, where
 * the folder's type string picks the map. addFolder and removeFolder keep the list and the
 * matching map in step, and a folder with an unrecognised type goes only into the list. Removing a
 * folder also detaches each child from it; children are found through G's current game in the
 * scene lookup, the snippet list or the general resource table, depending on the folder type.
 * getNextID derives a fresh ID from the list.
 */
package callera.core.lib;

import java.util.ArrayList;
import java.util.HashMap;

import callera.core.engine.snippet.ISnippet;

public class FolderMap
{
	/**
	 * Every added folder regardless of type, in insertion order. getNextID scans this list.
	 */
	private ArrayList<Folder> allFolders;
	private HashMap<Integer, Folder> actorFolders;
	private HashMap<Integer, Folder> backgroundFolders;
	private HashMap<Integer, Folder> effectFolders;
	private HashMap<Integer, Folder> fontFolders;
	private HashMap<Integer, Folder> sceneFolders;
	private HashMap<Integer, Folder> soundFolders;
	private HashMap<Integer, Folder> tilesetFolders;
	private HashMap<Integer, Folder> snippetFolders;


    public FolderMap()
   {
        actorFolders = new HashMap<Integer, Folder>();
        backgroundFolders = new HashMap<Integer, Folder>();
        effectFolders = new HashMap<Integer, Folder>();
        fontFolders = new HashMap<Integer, Folder>();
        sceneFolders = new HashMap<Integer, Folder>();
        soundFolders = new HashMap<Integer, Folder>();
        tilesetFolders = new HashMap<Integer, Folder>();
        snippetFolders = new HashMap<Integer, Folder>();
        
        allFolders = new ArrayList<Folder>();	 
    }

    public HashMap<Integer, Folder> getActorFolders()
    {
        return actorFolders;
    }

    public HashMap<Integer, Folder> getBackgroundFolders()
    {
        return backgroundFolders;
    }

    public HashMap<Integer, Folder> getEffectFolders()
    {
        return effectFolders;
    }

    public HashMap<Integer, Folder> getFontFolders()
    {
        return fontFolders;
    }

    public HashMap<Integer, Folder> getSceneFolders()
    {
        return sceneFolders;
    }

    public HashMap<Integer, Folder> getSoundFolders()
    {
        return soundFolders;
    }

    public HashMap<Integer, Folder> getTilesetFolders()
    {
        return tilesetFolders;
    }

    public HashMap<Integer, Folder> getSnippetFolders()
    {
        return snippetFolders;
    }

    public ArrayList<Folder> getAllFolders()
    {
    	return allFolders;
    }
    
    /**
     * Type matching is exact and case-sensitive. Adding a second folder with the same ID and type
     * replaces the map entry, but both folders stay in the list.
     */
    public void addFolder(Folder folder)
    {
    	allFolders.add(folder);
    	
        if (folder.getType().equals("actor"))
        {
            actorFolders.put(folder.getID(), folder);
        }

        else if (folder.getType().equals("background"))
        {
            backgroundFolders.put(folder.getID(), folder);
        }

        else if (folder.getType().equals("effect"))
        {
            effectFolders.put(folder.getID(), folder);
        }

        else if (folder.getType().equals("font"))
        {
            fontFolders.put(folder.getID(), folder);
        }

        else if (folder.getType().equals("scene"))
        {
            sceneFolders.put(folder.getID(), folder);
        }

        else if (folder.getType().equals("sound"))
        {
            soundFolders.put(folder.getID(), folder);
        }

        else if (folder.getType().equals("tileset"))
        {
            tilesetFolders.put(folder.getID(), folder);
        }

        else if (folder.getType().equals("snippet"))
        {
            snippetFolders.put(folder.getID(), folder);
        }
    }
    
    public void removeFolder(Folder folder)
    {
        // G.getGame() is dereferenced for every child, so a game must be open here. A child ID
        // that no longer resolves is skipped.
        for(Integer i : folder.getChildren())
        {
        	if (folder.getType().equals("scene"))
        	{
        		// Scene folders resolve children through the game's scene lookup rather than the
        		// general resource table.
        		AbstractResource r = G.getGame().getScene(i);
            	
            	if(r != null)
            	{
            		r.setParentFolder(null);
            	}
        	}
        	
        	else if (folder.getType().equals("snippet"))
        	{
        		// Snippet folders look children up by ID in the snippet list and cast the result
        		// to ISnippet.
        		ISnippet r = (ISnippet) G.getGame().getSnippetList().get(i);
            	
            	if(r != null)
            	{
            		r.setParentFolder(null);
            	}
        	}
        	
        	else
        	{
	        	AbstractResource r = G.getGame().getResource(i);
	        	
	        	if(r != null)
	        	{
	        		r.setParentFolder(null);
	        	}
        	}
        }
    	
    	// List removal relies on equals, which neither Folder nor Resource overrides, so the same
    	// instance that was added must be passed.
    	allFolders.remove(folder);
    	
    	if (folder.getType().equals("actor"))
        {
            actorFolders.remove(folder.getID());
        }

        else if (folder.getType().equals("background"))
        {
            backgroundFolders.remove(folder.getID());
        }

        else if (folder.getType().equals("effect"))
        {
            effectFolders.remove(folder.getID());
        }

        else if (folder.getType().equals("font"))
        {
            fontFolders.remove(folder.getID());
        }

        else if (folder.getType().equals("scene"))
        {
            sceneFolders.remove(folder.getID());
        }

        else if (folder.getType().equals("sound"))
        {
            soundFolders.remove(folder.getID());
        }

        else if (folder.getType().equals("tileset"))
        {
            tilesetFolders.remove(folder.getID());
        }

        else if (folder.getType().equals("snippet"))
        {
            snippetFolders.remove(folder.getID());
        }
    }
    
    /**
     * Returns one more than the largest folder ID. For folders 0, 4 and 2 the maximum is 4, so
     * this returns 5; an empty list gives -1 + 1 = 0. A freed ID is reused only if it was the
     * maximum.
     */
    public int getNextID()
    {
    	int ID = -1;
    	
    	for (Folder f : allFolders)
    	{
    		ID = Math.max(ID, f.getID());
    	}
    	
    	return ID + 1;
    }
}
