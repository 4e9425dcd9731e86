package callera.sw.app.center;

import com.jidesoft.list.QuickListFilterField;

import java.awt.image.BufferedImage;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.io.ResourceImporter;
import callera.sw.SW;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.tileset.TilesetItemRenderer;
import callera.sw.app.lists.tileset.TilesetListModel;
import callera.sw.app.notice.CreateEvent;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.data.EditableTileset;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

/**
 * Library page for tilesets. It can also run as a chooser.
 * New items are named in CreateNewDialog and open in their editor.
 */
@SuppressWarnings("serial")
public class TilesetPage extends AbstractPage
{
	private static final int ITEM_WIDTH = 120;
	private static final int ITEM_HEIGHT = 90;
	
	private ResourcePreviewPanel preview;
	
	public TilesetPage()
	{
		super();
	}
	
	public TilesetPage(boolean isChooser)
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
			// A new tileset has no tiles yet; its editor starts by importing a sheet.
			EditableTileset model = new EditableTileset(Reference.createReference(fetchNextID()));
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
		return new AbstractList(this, isChooser, new TilesetItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, field.getDisplayListModel(), ITEM_WIDTH, ITEM_HEIGHT);
	}
	
	@Override
	protected DefaultListModel getModel()
	{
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
		// Only drops whose root "type" attribute is "tileset" are imported.
		if(!root.getAttribute("type").equals("tileset"))
		{
			Debug.log("Dropped resource is not of type tileset");
			return;
		}
		
		Element resourceTag = (Element) root.getElementsByTagName("tileset").item(0);
		ResourceImporter.importResource(img, resourceTag, openAfterwards);
		
		SW.get().getApp().getGameCenter().refreshPage(this);
	}
}
