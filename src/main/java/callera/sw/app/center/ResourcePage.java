/*
 * Shared base for the library pages. A subclass builds a model in create and passes it to addNew,
 * which files it in the open folder, marks a Resource as loaded, broadcasts a CreateEvent and
 * opens the editor, in that order. Drops go through importDrop, which checks the type, imports and
 * refreshes the page. createPreviewPanel makes the bottom bar and keeps it in preview, and the
 * selection callbacks update it before passing on to AbstractPage.
 */
package callera.sw.app.center;

import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.w3c.dom.Element;

import callera.core.lib.AbstractResource;
import callera.core.lib.Resource;
import callera.core.lib.io.ResourceImporter;
import callera.sw.SW;
import callera.sw.actions.SAction;
import callera.sw.app.notice.CreateEvent;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.util.debug.Debug;

/**
 * What the library pages written after FontPage's pattern share: the item size, the preview bar
 * that follows the selection, and the steps that file, announce and open a new resource or import
 * a dropped one.
 */
@SuppressWarnings("serial")
public abstract class ResourcePage extends AbstractPage
{
	/**
	 * Item size in pixels shared by every subclass's renderer and list cells.
	 */
	protected static final int ITEM_WIDTH = 120;
	protected static final int ITEM_HEIGHT = 90;
	
	/**
	 * Stays null until createPreviewPanel runs, hence the null checks in the selection callbacks.
	 */
	private ResourcePreviewPanel preview;
	
	public ResourcePage()
	{
		super();
	}
	
	public ResourcePage(boolean isChooser)
	{
		super(isChooser, false, false, false, false);
	}
	
	public ResourcePage(boolean isChooser, boolean override, boolean hideTop)
	{
		super(isChooser, override, hideTop);
	}
	
	/**
	 * Files a new resource in the open folder, announces it and opens it in its editor. A new
	 * Resource has nothing to load, so it is marked as loaded; a scene comes ready from
	 * CreateNewDialog.
	 */
	protected void addNew(AbstractResource model)
	{
		// At the top level the folder is null and the resource stays where it is.
		if(getCurrentFolder() != null)
		{
			moveResource(model, getCurrentFolder());
		}
		
		if(model instanceof Resource)
		{
			((Resource) model).markAsLoaded();
		}
		
		CreateEvent evt = EventFactory.createCreateEvent(model);
		EventManager.get().broadcastEvent(evt);
		
		// super.edit calls AbstractPage's edit directly, so an edit override in a subclass is not
		// used here.
		super.edit(model, true);
	}
	
	/**
	 * Imports a drop only when its root "type" attribute is the given type, from the first of the
	 * given tags found under the root.
	 */
	protected void importDrop(BufferedImage img, Element root, boolean openAfterwards, String type, String... tags)
	{
		// A missing attribute fails this check as well, and such a drop is only logged.
		if(!root.getAttribute("type").equals(type))
		{
			Debug.log("Dropped resource is not of type " + type);
			return;
		}
		
		Element resourceTag = null;
		
		// Tags are tried in the order given and the first one with a match wins; a sound drop
		// looks for sound before music. If none matches, resourceTag stays null and is passed on
		// as null.
		for(String tag : tags)
		{
			if(resourceTag == null)
			{
				resourceTag = (Element) root.getElementsByTagName(tag).item(0);
			}
		}
		
		ResourceImporter.importResource(img, resourceTag, openAfterwards);
		
		// Refreshed after the import so that the page lists what was added.
		SW.get().getApp().getGameCenter().refreshPage(this);
	}
	
	@Override
	protected JPanel createPreviewPanel()
	{
		return createPreviewPanel(edit, delete, export);
	}
	
	protected JPanel createPreviewPanel(SAction... actions)
	{
		// Kept so that nothingSelected and somethingSelected can update the same panel.
		return preview = new ResourcePreviewPanel(this, actions);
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
			// getSelectedValue may be null, and show then clears both labels.
			preview.show(getSelectedValue());
		}
		
		super.somethingSelected();
	}
}
