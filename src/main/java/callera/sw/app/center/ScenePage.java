/*
 * Unlike the other pages, create receives a finished SceneModel rather than a name, and any other
 * result is ignored. The page has no drop import of its own and offers only edit and delete in its
 * bar.
 */
package callera.sw.app.center;

import com.jidesoft.list.QuickListFilterField;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;

import callera.core.lib.scene.SceneModel;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.scene.SceneItemRenderer;
import callera.sw.app.lists.scene.SceneListModel;
import callera.sw.loc.LanguagePack;

/**
 * Library page for scenes. It can also run as a chooser. A new scene is made by the scene
 * properties panel of CreateNewDialog, which already puts it in the game's scene map; this page
 * files it in the open folder and opens it.
 */
@SuppressWarnings("serial")
public class ScenePage extends ResourcePage
{
	public ScenePage()
	{
		super();
	}
	
	public ScenePage(boolean isChooser)
	{
		super(isChooser);
	}
	
	@Override
	public void create(Object result)
	{
		// instanceof is false for null, so a cancelled dialog creates nothing.
		if(result instanceof SceneModel)
		{
			addNew((SceneModel) result);
		}
	}
	
	@Override
	protected AbstractList createList(QuickListFilterField field)
	{
		// Items are drawn at ResourcePage's 120 by 90, and the list shows the filter field's
		// display model, so the field's search narrows what is listed.
		return new AbstractList(this, isChooser, new SceneItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, field.getDisplayListModel(), ITEM_WIDTH, ITEM_HEIGHT);
	}
	
	@Override
	protected DefaultListModel getModel()
	{
		// Every call makes a fresh model and links it back to this page.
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
		return createPreviewPanel(edit, delete);
	}
}
