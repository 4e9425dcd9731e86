/*
 * Supplies ResourcePage's hooks for actor types: create builds a new actor type and hands it to
 * addNew, createList and getModel give the list its renderer and model, and dropImage imports only
 * drops whose type is actor. All of the work of filing, announcing and opening the new actor type
 * happens in addNew.
 */
package callera.sw.app.center;

import com.jidesoft.list.QuickListFilterField;

import java.awt.image.BufferedImage;

import javax.swing.DefaultListModel;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.lib.G;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.actor.ActorItemRenderer;
import callera.sw.app.lists.actor.ActorListModel;
import callera.sw.data.EditableSprite;
import callera.sw.loc.LanguagePack;

/**
 * Library page for actor types. It can also run as a chooser.
 * New items are named in CreateNewDialog and open in their editor.
 */
@SuppressWarnings("serial")
public class ActorPage extends ResourcePage
{
	public ActorPage()
	{
		super();
	}
	
	public ActorPage(boolean isChooser)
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
			// A new actor type comes with an empty sprite of its own, which the actor editor fills.
			IActorType model = IActorType.createNewActorType(G.getGame());
			model.setName(name);
			
			// The sprite draws its own ID from fetchNextID, apart from the one the actor type
			// receives, and shares the actor's name.
			EditableSprite sprite = new EditableSprite(Reference.createReference(fetchNextID()));
			sprite.setName(name);
			// addNew marks only the model it is given as loaded, so this sprite, which reaches the
			// game only through the actor, is marked here.
			sprite.markAsLoaded();
			model.setSprite(sprite);
			
			addNew(model);
		}
	}
	
	@Override
	protected AbstractList createList(QuickListFilterField field)
	{
		// Items are drawn at ResourcePage's 120 by 90, and the list shows the filter field's
		// display model, so typing in the field narrows what is listed.
		return new AbstractList(this, isChooser, new ActorItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, field.getDisplayListModel(), ITEM_WIDTH, ITEM_HEIGHT);
	}
	
	@Override
	protected DefaultListModel getModel()
	{
		// Every call makes a fresh model and links it back to this page.
		ActorListModel model = new ActorListModel();
		model.setPage(this);
		
		return model;
	}
	
	@Override
	public String getPageName()
	{
		return LanguagePack.get().get("library.actors");
	}
	
	@Override
	public String getPageNameSingular()
	{
		return LanguagePack.get().get("library.actor");
	}
	
	@Override
	public void dropImage(BufferedImage img, Element root, boolean openAfterwards)
	{
		// Both the required root type and the tag that is searched for are actor.
		importDrop(img, root, openAfterwards, "actor", "actor");
	}
}
