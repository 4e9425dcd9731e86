package callera.sw.app.center;

import com.jidesoft.list.QuickListFilterField;

import java.awt.image.BufferedImage;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.io.ResourceImporter;
import callera.sw.SW;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.sounds.SoundItemRenderer;
import callera.sw.app.lists.sounds.SoundListModel;
import callera.sw.app.notice.CreateEvent;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

/**
 * Library page for sounds and music. It can also run as a chooser.
 * New items are named in CreateNewDialog and open in their editor.
 */
@SuppressWarnings("serial")
public class SoundPage extends AbstractPage
{
	private static final int ITEM_WIDTH = 120;
	private static final int ITEM_HEIGHT = 90;
	
	private ResourcePreviewPanel preview;
	
	public SoundPage()
	{
		super();
	}
	
	public SoundPage(boolean isChooser)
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
			// As for a dropped sound file: streamed and looping, with no data until the sound editor
			// imports a file.
			ISoundClip model = new ISoundClip(Reference.createReference(fetchNextID()), name, "", false, -1, "", true, true);
			model.setName(name);
			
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
		return new AbstractList(this, isChooser, new SoundItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, field.getDisplayListModel(), ITEM_WIDTH, ITEM_HEIGHT);
	}
	
	@Override
	protected DefaultListModel getModel()
	{
		SoundListModel model = new SoundListModel();
		model.setPage(this);
		
		return model;
	}
	
	@Override
	public String getPageName()
	{
		return LanguagePack.get().get("library.sounds");
	}
	
	@Override
	public String getPageNameSingular()
	{
		return LanguagePack.get().get("library.sound");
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
		// Only drops whose root "type" attribute is "music" are imported.
		if(!root.getAttribute("type").equals("music"))
		{
			Debug.log("Dropped resource is not of type music");
			return;
		}
		
		Element resourceTag = (Element) root.getElementsByTagName("sound").item(0);
		
		if(resourceTag == null)
		{
			resourceTag = (Element) root.getElementsByTagName("music").item(0);
		}
		ResourceImporter.importResource(img, resourceTag, openAfterwards);
		
		SW.get().getApp().getGameCenter().refreshPage(this);
	}
}
