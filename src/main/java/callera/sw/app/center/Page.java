/*
 * Implemented by every listing page; lists call create and delete on it, and getCurrentFolder
 * tells addNew where a new item is filed.
 */
package callera.sw.app.center;

import callera.core.lib.Folder;

/**
 * A page that lists things of one kind (the game center's resource pages, the welcome center,
 * the online pages, choosers). Lists call back into it to create and delete items.
 */
public interface Page
{
	public String getPageName();
	
	public String getPageNameSingular();
	
	/**
	 * The folder open on this page, or null at the top level.
	 */
	public Folder getCurrentFolder();
	
	public void create();
	
	public void delete();
}
