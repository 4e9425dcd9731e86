/*
 * Rebuilds the background list whenever it is refreshed. Background folders come first, added only
 * when there is no page or at a page's main level, and only those typed "background". Then each
 * background resource is added, unless the page is limited to a folder view that excludes it. Both
 * passes run in the order returned by Util.sortList.
 */
package callera.sw.app.lists.background;

import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.data.EditableBackground;
import callera.sw.util.Util;

public class BackgroundListModel extends AbstractListModel
{	
	@Override
	public void refresh()
	{		
		removeAllElements();
		
		//////////////////////////////////////////////////////
		// STEP 1: Add folders

		for(AbstractResource ar : Util.sortList(G.getGame().getFolders().getBackgroundFolders().values()))
		{
			//We're currently viewing all Backgrounds -- stop adding folders.
			if(page != null && page.selectedAll())
			{
				break;
			}
			
			//Exclude sub-folders
			else if(page != null && page.getCurrentFolder() != null)
			{
				// Inside any folder no folders are listed, so nested folders never show up.
				continue;
			}

			else if(((Folder) ar).getType().equals("background"))
			{
				addElement(ar);
			}
		}
		
		//////////////////////////////////////////////////////
		// STEP 2: Add backgrounds
		
		for(AbstractResource ar : Util.sortList(G.getGame().getResources().getResources()))
		{
			if(ar instanceof EditableBackground)
			{
				// Main level keeps backgrounds with no parent folder. A folder view keeps only
				// those whose ID is among the current folder's children, so a background whose
				// parent is some other folder is skipped.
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
