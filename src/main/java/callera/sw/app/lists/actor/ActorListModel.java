/*
 * Rebuilds the actor list for the current page: top-level actor folders first, then actor types
 * filtered by where the page is looking. With no page, or a page that shows everything, every
 * actor type is listed. Folders appear only when there is no page, or at the main level of a page
 * that is not showing everything, and only folders whose type is "actor".
 */
package callera.sw.app.lists.actor;

import callera.core.engine.actor.IActorType;
import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.util.Util;

public class ActorListModel extends AbstractListModel
{
	@Override
	public void refresh()
	{		
		removeAllElements();
		
		//////////////////////////////////////////////////////
		// STEP 1: Add folders

		for(AbstractResource ar : Util.sortList(G.getGame().getFolders().getActorFolders().values()))
		{
			//We're currently viewing all Actors -- stop adding folders.
			if(page != null && page.selectedAll())
			{
				// selectedAll does not change during the loop, so no later folder could be added
				// either and stopping is equivalent to skipping the rest.
				break;
			}
			
			//Exclude sub-folders
			else if(page != null && page.getCurrentFolder() != null)
			{
				continue;
			}

			else if(((Folder) ar).getType().equals("actor"))
			{
				addElement(ar);
			}
		}
		
		//////////////////////////////////////////////////////
		// STEP 2: Add actor types
		
		for(AbstractResource ar : Util.sortList(G.getGame().getResources().getResources()))
		{
			if(ar instanceof IActorType)
			{
				// At main level only actor types without a parent folder pass. Inside a folder
				// only those whose ID is among the current folder's children pass: with children
				// {5, 7}, ID 7 stays and ID 9 is dropped.
				if(page != null && !page.selectedAll())
				{ 
					boolean inParentFolder = ar.getParentFolder() != null;
					boolean inMainFolder = !inParentFolder;
					boolean mainLevelListing = page.getCurrentFolder() == null;
					
					if(inParentFolder && mainLevelListing)
					{
						continue;
					}
					
					if(inMainFolder && !mainLevelListing)
					{
						continue;
					}
					
					if(inParentFolder && !page.getCurrentFolder().getChildren().contains(ar.getID()))
					{
						continue;
					}
				}
				
				addElement(ar);
			}
		}
	}
}
