/*
 * Lists what one Pack holds. Creating from here is passed to the game center with Pack as the
 * type, so it makes a new pack rather than adding to this one, and the preview bar offers only
 * edit and delete.
 */
package callera.sw.app.center;

import com.jidesoft.list.QuickListFilterField;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;

import callera.core.lib.Pack;
import callera.sw.SW;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.pack.PackItemRenderer;
import callera.sw.app.lists.pack.PackListModel;

/**
 * The page of one resource pack: the resources and behaviours it holds. Share and export act on
 * the whole pack; creating from this page makes a new pack.
 */
@SuppressWarnings("serial")
public class PackPage extends ResourcePage
{
	/**
	 * Set only after the super constructor returns; getModel, getPageName and getPageNameSingular
	 * all read it.
	 */
	public Pack pack;
	
	public PackPage(Pack pack)
	{
		// The list model needs the pack, so init runs once it is set.
		super(false, true, false);
		
		this.pack = pack;
		
		init(false, false, false, true, false);
	}
	
	@Override
	public void create(Object result)
	{
		// The game center does the work, given the dialog's result, the Pack class and this page.
		SW.get().getApp().getGameCenter().create(result, Pack.class, this);
	}
	
	@Override
	protected AbstractList createList(QuickListFilterField field)
	{
		return new AbstractList(this, isChooser, new PackItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH, ITEM_HEIGHT), this, field.getDisplayListModel(), ITEM_WIDTH, ITEM_HEIGHT);
	}
	
	@Override
	protected DefaultListModel getModel()
	{
		return new PackListModel(pack);
	}
	
	@Override
	public String getPageName()
	{
		// Both names are the pack's own name; CreateNewDialog does not use them for a pack page,
		// since typeFor maps it to Pack and the pack title is shown instead.
		return pack.getName();
	}
	
	@Override
	public String getPageNameSingular()
	{
		return pack.getName();
	}
	
	@Override
	protected JPanel createPreviewPanel()
	{
		// Overrides ResourcePage's default, leaving out export.
		return createPreviewPanel(edit, delete);
	}
}
