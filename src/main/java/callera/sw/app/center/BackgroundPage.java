/*
 * Supplies ResourcePage's hooks for backgrounds: create builds a new background from the entered
 * name and hands it to addNew, createList and getModel give the list its renderer and model, and
 * dropImage imports only drops whose type is background. Filing the background in the open folder,
 * announcing it and opening its editor all happen in addNew.
 */
package callera.sw.app.center;

import com.jidesoft.list.QuickListFilterField;

import java.awt.image.BufferedImage;

import javax.swing.DefaultListModel;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.background.BackgroundItemRenderer;
import callera.sw.app.lists.background.BackgroundListModel;
import callera.sw.data.EditableBackground;
import callera.sw.loc.LanguagePack;

/**
 * Library page for backgrounds. It can also run as a chooser.
 * New items are named in CreateNewDialog and open in their editor.
 */
@SuppressWarnings("serial")
public class BackgroundPage extends ResourcePage
{
	public BackgroundPage()
	{
		super();
	}
	
	public BackgroundPage(boolean isChooser)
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
			// A new background has no frames yet; the background editor adds them.
			EditableBackground model = new EditableBackground(Reference.createReference(fetchNextID()), null);
			model.setName(name);
			
			addNew(model);
		}
	}
	
	@Override
	protected AbstractList createList(QuickListFilterField field)
	{
		// Items are drawn at ResourcePage's 120 by 90, and the list shows the filter field's
		// display model, so the field's search narrows what is listed.
		return new AbstractList(this, isChooser, new BackgroundItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, field.getDisplayListModel(), ITEM_WIDTH, ITEM_HEIGHT);
	}
	
	@Override
	protected DefaultListModel getModel()
	{
		// Every call makes a fresh model and links it back to this page.
		BackgroundListModel model = new BackgroundListModel();
		model.setPage(this);
		
		return model;
	}
	
	@Override
	public String getPageName()
	{
		return LanguagePack.get().get("library.bgs");
	}
	
	@Override
	public String getPageNameSingular()
	{
		return LanguagePack.get().get("library.bg");
	}
	
	@Override
	public void dropImage(BufferedImage img, Element root, boolean openAfterwards)
	{
		// Both the required root type and the tag that is searched for are background.
		importDrop(img, root, openAfterwards, "background", "background");
	}
}
