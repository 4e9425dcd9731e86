/*
 * Lists every EditableSprite among the game's resources in Util.sortList order, with no folders
 * and no page-based filtering.
 */
package callera.sw.app.lists.sprite;

import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.sw.app.lists.AbstractListModel;
import callera.sw.data.EditableSprite;
import callera.sw.util.Util;

@SuppressWarnings("all")
public class SpriteListModel extends AbstractListModel
{	
	@Override
	public void refresh() 
	{
		removeAllElements();
				
		for(AbstractResource r : Util.sortList(G.getGame().getResources().getResources()))
		{
			if (r instanceof EditableSprite)
			{
				addElement(r);
			}
		}
	}
}
