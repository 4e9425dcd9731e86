/*
 * Rebuilds the tileset list from tileset folders and EditableTileset resources, each group in
 * Util.sortList order and filtered by the page's folder view.
 */
package callera.sw.app.lists.tileset;

import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.data.EditableTileset;
import callera.sw.util.Util;

@SuppressWarnings("all")
public class TilesetListModel extends AbstractListModel
{
	@Override
	public void refresh() 
	{
		removeAllElements();
		
		for(AbstractResource r : Util.sortList(G.getGame().getFolders().getTilesetFolders().values()))
		{
			// Show-all mode drops folders. Otherwise folders appear only in top-level listings,
			// and only those of type "tileset".
			if(page != null && page.selectedAll())
			{
				break;
			}
			
			if((page == null || page.getCurrentFolder() == null) && ((Folder) r).getType().equals("tileset"))
			{
				addElement(r);
			}	
		}
		
		for(AbstractResource r : Util.sortList(G.getGame().getResources().getResources()))
		{
			if(r instanceof EditableTileset)
			{
				if(page == null || page.selectedAll())
				{
					addElement(r);
				}
				
				else
				{
					// At the top level only tilesets without a parent folder stay. Inside a folder
					// a tileset stays only when it has a parent and the current folder's children
					// contain its ID.
					boolean hasParentFolder = r.getParentFolder() != null;
					boolean hasNoParentFolder = !hasParentFolder;
					boolean isTopLevelListing = page.getCurrentFolder() == null;
					
					if(hasParentFolder && isTopLevelListing)
						continue;
					
					if(hasNoParentFolder && !isTopLevelListing)
						continue;
					
					if(hasParentFolder && !page.getCurrentFolder().getChildren().contains(r.getID()))
						continue;
					
					addElement(r);
				}
			}
		}
	}
}
