/*
 * Rebuilds the snippet list for a SnippetPage. The page's actor, scene or code flag picks which of
 * the game's snippet collections to show, with all snippets as the fallback. Snippet folders come
 * first, at the top level only, followed by snippets filtered by the page's current folder; each
 * group is in Util.sortList order.
 */
package callera.sw.app.lists.snippets;

import java.util.Collection;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.sw.app.center.snippet.SnippetPage;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.util.Util;

@SuppressWarnings("all")
public class SnippetListModel extends AbstractListModel
{	
	private SnippetPage page;
	
	/**
	 * refresh runs only after page is stored, because it reads page.isActor() before any null
	 * check. dispose clears page, and any refresh after that fails at the same call.
	 */
	public SnippetListModel(SnippetPage page)
	{
		super(false);
		this.page = page;
		
		refresh();
	}
	
	@Override
	public void refresh() 
	{
		removeAllElements();
		
		Collection<BaseSnippet> list;
		
		if(page.isActor())
		{
			list = G.getGame().getActorSnippets();
		}
		
		else if(page.isScene())
		{
			list = G.getGame().getSceneSnippets();
		}
		
		else if(page.isCode())
		{
			list = G.getGame().getArbitrarySnippets();
		}
		
		else
		{
			list = G.getGame().getSnippets();
		}
		
		for(AbstractResource r : Util.sortList(G.getGame().getFolders().getSnippetFolders().values()))
		{
			if(page != null && page.selectedAll())
			{
				break;
			}
			
			if((page == null || page.getCurrentFolder() == null) && ((Folder) r).getType().equals("snippet"))
			{
				addElement(r);
			}	
		}
		
		for(AbstractResource r : Util.sortList(list))
		{
			// Only BaseSnippet instances that are not attached events are listed. They are then
			// filtered by the same parent-folder rules as the other list models.
			if(r instanceof BaseSnippet && !((ISnippet) r).isAttachedEvent())
			{
				if(page == null || page.selectedAll())
				{
					addElement(r);
				}
				
				else
				{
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
	
	public void dispose()
	{
		page = null;
	}
}
