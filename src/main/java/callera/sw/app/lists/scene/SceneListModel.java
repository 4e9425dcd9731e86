/*
 * Rebuilds the scene list with scene folders first and then scenes, each group in Util.sortList
 * order, filtered by the page's current folder and its show-all selection.
 */
package callera.sw.app.lists.scene;

import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.util.Util;

@SuppressWarnings("all")
public class SceneListModel extends AbstractListModel
{	
	@Override
	public void refresh() 
	{
		removeAllElements();
		
		for(AbstractResource r : Util.sortList(G.getGame().getFolders().getSceneFolders().values()))
		{
			// In show-all mode folders are left out entirely. Otherwise folders appear only at the
			// top level, and only if their type is "scene".
			if(page != null && page.selectedAll())
			{
				break;
			}
			
			if((page == null || page.getCurrentFolder() == null) && ((Folder) r).getType().equals("scene"))
			{
				addElement(r);
			}
		}
		
		for(AbstractResource r : Util.sortList(G.getGame().getScenes()))
		{
			if(page == null || page.selectedAll())
			{
				addElement(r);
			}
			
			else
			{
				// Outside show-all, a scene shows at the top level only when it has no parent
				// folder. Inside a folder it shows only when it has a parent and that folder's
				// children contain its ID.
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
