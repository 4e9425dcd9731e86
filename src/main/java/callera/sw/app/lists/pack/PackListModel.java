/*
 * Shows a pack's contents as one list. Each resource ID and each snippet ID in the pack is looked
 * up in the current game, IDs that resolve to nothing are logged and skipped, and the found items
 * are sorted together with Util.sortList before being added.
 */
package callera.sw.app.lists.pack;

import java.util.ArrayList;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.Pack;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;

public class PackListModel extends AbstractListModel
{
	private Pack pack;
	
	public PackListModel(Pack p)
	{
		super(false);
		pack = p;
		
		refresh();
	}

	@Override
	public void refresh() 
	{
		// Clearing first lets refresh() be called again without duplicating entries.
		removeAllElements();
		
		ArrayList<AbstractResource> list = new ArrayList<AbstractResource>();
		
		for(int ID : pack.getResourceList())
		{
			AbstractResource r = G.getGame().getResources().getResource(ID);
			
			if(r != null)
			{
				list.add(r);
			}
			
			else
			{
				Debug.error("PackListModel : Bad Resource ID: " + ID);
			}
		}
		
		for(int ID : pack.getSnippetList())
		{
			AbstractResource s = (ISnippet) G.getGame().getSnippetList().get(ID);
			
			if(s != null)
			{
				list.add(s);
			}
			
			else
			{
				Debug.error("PackListModel : Bad Snippet ID: " + ID);
			}
		}
		
		for(AbstractResource r : Util.sortList(list))
		{
			addElement(r);
		}
	}
}
