/*
 * Supplies ResourcePage's hooks for sprites: create builds an empty sprite from the entered name
 * and hands it to addNew, while createList and getModel give the list its renderer and model. The
 * page has no drop import of its own.
 */
package callera.sw.app.center;

import com.jidesoft.list.QuickListFilterField;

import javax.swing.DefaultListModel;

import callera.core.api.Reference;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.sprite.SpriteItemRenderer;
import callera.sw.app.lists.sprite.SpriteListModel;
import callera.sw.data.EditableSprite;
import callera.sw.loc.LanguagePack;

/**
 * Library page for sprites. It can also run as a chooser.
 * New items are named in CreateNewDialog and open in their editor.
 */
@SuppressWarnings("serial")
public class SpritePage extends ResourcePage
{
	public SpritePage()
	{
		super();
	}
	
	public SpritePage(boolean isChooser)
	{
		super(isChooser);
	}
	
	@Override
	public void create(Object result)
	{
		// The result is the name entered in CreateNewDialog; null means nothing is created.
		String name = (String) result;
		
		if(name != null)
		{
			// Takes a fresh ID from fetchNextID; addNew marks it loaded, since it is a new
			// resource with nothing to load.
			EditableSprite model = new EditableSprite(Reference.createReference(fetchNextID()));
			model.setName(name);
			
			addNew(model);
		}
	}
	
	@Override
	protected AbstractList createList(QuickListFilterField field)
	{
		// Items are drawn at ResourcePage's 120 by 90, and the list shows the filter field's
		// display model, so the field's search narrows what is listed.
		return new AbstractList(this, isChooser, new SpriteItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, field.getDisplayListModel(), ITEM_WIDTH, ITEM_HEIGHT);
	}
	
	@Override
	protected DefaultListModel getModel()
	{
		// Every call makes a fresh model and links it back to this page.
		SpriteListModel model = new SpriteListModel();
		model.setPage(this);
		
		return model;
	}
	
	@Override
	public String getPageName()
	{
		return LanguagePack.get().get("library.sprites");
	}
	
	@Override
	public String getPageNameSingular()
	{
		return LanguagePack.get().get("library.sprite");
	}
}
