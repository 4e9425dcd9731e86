/*
 * A DefaultListModel whose subclasses load their items in refresh. The constructor argument
 * decides whether refresh runs during construction. Because that call happens inside the
 * superclass constructor, a subclass's own field initialisers have not run yet, which is why such
 * models pass false and refresh afterwards. dispose empties the list and drops the page.
 */
package callera.sw.app.lists;

import javax.swing.DefaultListModel;

import callera.sw.app.center.AbstractPage;

/**
 * A list model that fills itself from the game or the workspace in refresh(). The no-argument
 * constructor fills it at once. Models whose refresh needs their own fields pass false, set the
 * fields, then refresh. Models of the online pages pass their type and are filled when the page
 * asks.
 */
@SuppressWarnings({ "serial", "rawtypes" })
public abstract class AbstractListModel extends DefaultListModel
{
	/** The page showing this model; it decides which folder is listed. May be null. */
	protected AbstractPage page;
	
	public AbstractListModel()
	{
		this(true);
	}
	
	public AbstractListModel(boolean refreshNow)
	{
		if(refreshNow)
		{
			refresh();
		}
	}
	
	/**
	 * For the online pages: the model of the given resource type stays empty until the page
	 * refreshes it.
	 */
	public AbstractListModel(String type)
	{
		// The type is not stored here; it only defers the first refresh.
		this(false);
	}
	
	public abstract void refresh();
	
	public void setPage(AbstractPage page)
	{
		this.page = page;
	}
	
	public void dispose()
	{
		removeAllElements();
		page = null;
	}
}
