package callera.sw.app.center;

import com.jidesoft.list.QuickListFilterField;

import java.awt.image.BufferedImage;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.lib.G;
import callera.core.lib.io.ResourceImporter;
import callera.sw.SW;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.actor.ActorItemRenderer;
import callera.sw.app.lists.actor.ActorListModel;
import callera.sw.app.notice.CreateEvent;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.data.EditableSprite;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

/**
 * Library page for actor types. It can also run as a chooser.
 * New items are named in CreateNewDialog and open in their editor.
 */
@SuppressWarnings("serial")
public class ActorPage extends AbstractPage
{
	private static final int ITEM_WIDTH = 120;
	private static final int ITEM_HEIGHT = 90;
	
	private ResourcePreviewPanel preview;
	
	public ActorPage()
	{
		super();
	}
	
	public ActorPage(boolean isChooser)
	{
		super(isChooser, false, false, false, false);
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
			
			EditableSprite sprite = new EditableSprite(Reference.createReference(fetchNextID()));
			sprite.setName(name);
			sprite.markAsLoaded();
			model.setSprite(sprite);
			
			if(getCurrentFolder() != null)
			{
				moveResource(model, getCurrentFolder());
			}
			
			model.markAsLoaded();
			
			CreateEvent evt = EventFactory.createCreateEvent(model);
			EventManager.get().broadcastEvent(evt);
			
			super.edit(model, true);
		}
	}
	
	@Override
	protected AbstractList createList(QuickListFilterField field)
	{
		return new AbstractList(this, isChooser, new ActorItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, field.getDisplayListModel(), ITEM_WIDTH, ITEM_HEIGHT);
	}
	
	@Override
	protected DefaultListModel getModel()
	{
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
	protected JPanel createPreviewPanel()
	{
		return preview = new ResourcePreviewPanel(this, edit, delete, export);
	}
	
	@Override
	public void nothingSelected()
	{
		if(preview != null)
		{
			preview.clear();
		}
		
		super.nothingSelected();
	}
	
	@Override
	public void somethingSelected()
	{
		if(preview != null)
		{
			preview.show(getSelectedValue());
		}
		
		super.somethingSelected();
	}
	
	@Override
	public void dropImage(BufferedImage img, Element root, boolean openAfterwards)
	{
		// Only drops whose root "type" attribute is "actor" are imported.
		if(!root.getAttribute("type").equals("actor"))
		{
			Debug.log("Dropped resource is not of type actor");
			return;
		}
		
		Element resourceTag = (Element) root.getElementsByTagName("actor").item(0);
		ResourceImporter.importResource(img, resourceTag, openAfterwards);
		
		SW.get().getApp().getGameCenter().refreshPage(this);
	}
}
