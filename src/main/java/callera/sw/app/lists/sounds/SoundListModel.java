/*
 * Rebuilds the sound list from sound folders and the game's SoundClip resources, each group in
 * Util.sortList order.
 */
package callera.sw.app.lists.sounds;

import callera.core.api.SoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.util.Util;

@SuppressWarnings("all")
public class SoundListModel extends AbstractListModel
{	
	@Override
	public void refresh() 
	{
		removeAllElements();
		
		for(AbstractResource r : Util.sortList(G.getGame().getFolders().getSoundFolders().values()))
		{
			// In show-all mode folders are skipped. Otherwise they appear only at the top level,
			// and only with type "sound".
			if(page != null && page.selectedAll())
			{
				break;
			}
			
			if((page == null || page.getCurrentFolder() == null) && ((Folder) r).getType().equals("sound"))
			{
				addElement(r);
			}	
		}
		
		for(AbstractResource r : Util.sortList(G.getGame().getResources().getResources()))
		{
			if(r instanceof SoundClip)
			{
				if(page == null || page.selectedAll())
				{
					addElement(r);
				}
				
				else
				{
					// When the page shows a folder, a clip with a null parent is skipped, and a
					// clip with a parent stays only if the current folder's children contain its
					// ID. At the top level only parentless clips stay.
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
