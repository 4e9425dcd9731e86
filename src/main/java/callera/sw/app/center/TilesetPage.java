/*
 * Supplies ResourcePage's hooks for tilesets: create builds a tileset from the entered name and
 * hands it to addNew, createList and getModel give the list its renderer and model, and dropImage
 * imports only drops whose type is tileset. Filing the tileset, announcing it and opening its
 * editor all happen in addNew.
 */
package callera.sw.app.center;

import com.jidesoft.list.QuickListFilterField;

import java.awt.image.BufferedImage;

import javax.swing.DefaultListModel;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.tileset.TilesetItemRenderer;
import callera.sw.app.lists.tileset.TilesetListModel;
import callera.sw.data.EditableTileset;
import callera.sw.loc.LanguagePack;

/**
 * Library page for tilesets. It can also run as a chooser.
 * New items are named in CreateNewDialog and open in their editor.
 */
@SuppressWarnings("serial")
public class TilesetPage extends ResourcePage
{
	public TilesetPage()
	{
		super();
	}
	
	public TilesetPage(boolean isChooser)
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
			// A new tileset has no tiles yet; its editor starts by importing a sheet.
			EditableTileset model = new EditableTileset(Reference.createReference(fetchNextID()));
			model.setName(name);
			
			addNew(model);
		}
	}
	
	@Override
	protected AbstractList createList(QuickListFilterField field)
	{
		// Items are drawn at ResourcePage's 120 by 90, and the list shows the filter field's
		// display model, so the field's search narrows what is listed.
		return new AbstractList(this, isChooser, new TilesetItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, field.getDisplayListModel(), ITEM_WIDTH, ITEM_HEIGHT);
	}
	
	@Override
	protected DefaultListModel getModel()
	{
		// Every call makes a fresh model and links it back to this page.
		TilesetListModel model = new TilesetListModel();
		model.setPage(this);
		
		return model;
	}
	
	@Override
	public String getPageName()
	{
		return LanguagePack.get().get("library.tsets");
	}
	
	@Override
	public String getPageNameSingular()
	{
		return LanguagePack.get().get("library.tset");
	}
	
	@Override
	public void dropImage(BufferedImage img, Element root, boolean openAfterwards)
	{
		// Both the required root type and the tag that is searched for are tileset.
		importDrop(img, root, openAfterwards, "tileset", "tileset");
	}
}
