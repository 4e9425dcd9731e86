/*
 * Refills the font list each time refresh is called: first top-level font folders whose type is
 * "font", then font resources. When a page exists and is not showing everything, folders appear
 * only at the main level. Fonts are then filtered by their parent folder and the current folder's
 * children.
 */
package callera.sw.app.lists.font;

import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.data.EditableFont;
import callera.sw.util.Util;

public class FontListModel extends AbstractListModel
{
	@Override
	public void refresh()
	{		
		removeAllElements();
		
		//////////////////////////////////////////////////////
		// STEP 1: Add folders

		for(AbstractResource ar : Util.sortList(G.getGame().getFolders().getFontFolders().values()))
		{
			//We're currently viewing all Fonts -- stop adding folders.
			if(page != null && page.selectedAll())
			{
				// Showing every font lists no folders at all, and the flag is the same for each
				// remaining folder.
				break;
			}
			
			//Exclude sub-folders
			else if(page != null && page.getCurrentFolder() != null)
			{
				continue;
			}

			else if(((Folder) ar).getType().equals("font"))
			{
				addElement(ar);
			}
		}
		
		//////////////////////////////////////////////////////
		// STEP 2: Add fonts
		
		for(AbstractResource ar : Util.sortList(G.getGame().getResources().getResources()))
		{
			if(ar instanceof EditableFont)
			{
				// Without a page, or when all are selected, this filter is skipped and every font
				// is added. Otherwise a font in a folder is listed only when its ID is a child of
				// the folder being viewed.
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
