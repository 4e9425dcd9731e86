/*
 * Only getSource has a default; every other method must be written by each editor. exportState and
 * importState are a pair, so the format of the state string is up to each implementing class as
 * long as the two agree.
 */
package callera.sw.app.doc;

import javax.swing.JMenu;

/**
 * The component shown in a document's tab. Workspace builds it with its document, calls init
 * with the editor that wraps it, asks it to save, mounts its items on the Edit and View menus when
 * its tab is activated, and closes it when the tab closes.
 */
public interface AbstractEditorComponent
{
	public void init(AbstractEditor editor);
	
	public CalleraDoc getDocument();
	
	public AbstractEditor getEditor();
	
	/**
	 * Writes the edits back into the resource. saveToMemory is true when the resource is only
	 * brought up to date (for a test run) and not written to disk.
	 */
	public void save(boolean saveToMemory);
	
	public void mountMenu(JMenu editMenu);
	
	public void mountViewMenu(JMenu viewMenu);
	
	/**
	 * The tab was closed: let go of listeners and resources. Nothing is called after this.
	 */
	public void close();
	
	/**
	 * A string that importState can take to bring a reopened editor back to where this one was.
	 */
	public String exportState();
	
	/**
	 * Takes a string that exportState produced in an earlier editor of the same kind.
	 */
	public void importState(String state);
	
	/**
	 * The behaviour code this editor holds (a behaviour, or the events of a scene or actor type),
	 * as the behaviour writer compiles it; null for editors without one.
	 */
	public default String getSource()
	{
		return null;
	}
}
