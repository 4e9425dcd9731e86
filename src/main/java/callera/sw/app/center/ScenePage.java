package callera.sw.app.center;

import com.jidesoft.list.QuickListFilterField;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;

import callera.core.lib.scene.SceneModel;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.scene.SceneItemRenderer;
import callera.sw.app.lists.scene.SceneListModel;
import callera.sw.app.notice.CreateEvent;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.loc.LanguagePack;

/**
 * Library page for scenes. It can also run as a chooser. A new scene is made by the scene
 * properties panel of CreateNewDialog, which already puts it in the game's scene map; this page
 * files it in the open folder and opens it.
 */
@SuppressWarnings("serial")
public class ScenePage extends AbstractPage
{
	private static final int ITEM_WIDTH = 120;
	private static final int ITEM_HEIGHT = 90;
	
	private ResourcePreviewPanel preview;
	
	public ScenePage()
	{
		super();
	}
	
	public ScenePage(boolean isChooser)
	{
		super(isChooser, false, false, false, false);
	}
	
	@Override
	public void create(Object result)
	{
		if(result instanceof SceneModel)
		{
			SceneModel model = (SceneModel) result;
			
			if(getCurrentFolder() != null)
			{
				moveResource(model, getCurrentFolder());
			}
			
			CreateEvent evt = EventFactory.createCreateEvent(model);
			EventManager.get().broadcastEvent(evt);
			
			super.edit(model, true);
		}
	}
	
	@Override
	protected AbstractList createList(QuickListFilterField field)
	{
		return new AbstractList(this, isChooser, new SceneItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, field.getDisplayListModel(), ITEM_WIDTH, ITEM_HEIGHT);
	}
	
	@Override
	protected DefaultListModel getModel()
	{
		SceneListModel model = new SceneListModel();
		model.setPage(this);
		
		return model;
	}
	
	@Override
	public String getPageName()
	{
		return LanguagePack.get().get("library.scenes");
	}
	
	@Override
	public String getPageNameSingular()
	{
		return LanguagePack.get().get("library.scene");
	}
	
	@Override
	protected JPanel createPreviewPanel()
	{
		// Scenes are neither shared nor exported from this page.
		return preview = new ResourcePreviewPanel(this, edit, delete);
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
}
