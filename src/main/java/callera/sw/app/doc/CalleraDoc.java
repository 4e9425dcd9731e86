/*
 * Keeps three flags for one opened resource: open, new and dirty. A change of the dirty flag
 * refreshes the workspace tab only when the document is open and has an editor with a component,
 * so flag changes made while it is closed are silent. clearEditor disposes the editor before
 * dropping it.
 */
package callera.sw.app.doc;

import callera.core.lib.AbstractResource;
import callera.sw.SW;

/**
 * A resource opened in the workspace: the resource, the editor showing it, and its state. A new
 * document stays new until it is first written to disk. A dirty document has changes not yet
 * saved; its tab title shows a "*".
 */
public class CalleraDoc
{
	private final AbstractResource resource;
	private AbstractEditor editor;
	
	/**
	 * All three flags start false, and markAsDirty does nothing until opened() has been called.
	 */
	private boolean isNew = false;
	private boolean dirty = false;
	private boolean open = false;
	
	public static CalleraDoc createNormalDocument(AbstractResource resource)
	{
		return new CalleraDoc(resource);
	}
	
	protected CalleraDoc(AbstractResource resource)
	{
		this.resource = resource;
	}
	
	public AbstractResource getResource()
	{
		return resource;
	}
	
	public String getName()
	{
		return resource.getName();
	}
	
	public AbstractEditor getResourceEditor()
	{
		return editor;
	}
	
	public void setEditor(AbstractEditor editor)
	{
		this.editor = editor;
	}
	
	public void clearEditor()
	{
		// The editor is disposed first, so that it lets go of its model and component before the
		// document drops it.
		if(editor != null)
		{
			editor.dispose();
		}
		
		editor = null;
	}
	
	public void opened()
	{
		open = true;
	}
	
	public void closed()
	{
		open = false;
	}
	
	public boolean isOpen()
	{
		return open;
	}
	
	/**
	 * The resource was made in this session and has never been saved.
	 */
	public void justCreated()
	{
		isNew = true;
	}
	
	public boolean isNew()
	{
		return isNew;
	}
	
	public void writtenToDisk()
	{
		isNew = false;
	}
	
	public boolean isDirty()
	{
		return dirty;
	}
	
	public void markAsDirty()
	{
		// Editors being built before the document opens only set up their fields: no change.
		if(open && !dirty)
		{
			dirty = true;
			refreshTab();
		}
	}
	
	public void markAsClean()
	{
		// The tab is refreshed only when the flag actually changes, so repeated calls do no work.
		if(dirty)
		{
			dirty = false;
			refreshTab();
		}
	}
	
	private void refreshTab()
	{
		// The tab is found by the editor's component, so a document without one has no tab to
		// refresh.
		if(open && editor != null && editor.getEditorComponent() != null)
		{
			SW.get().getWorkspace().refreshTab(editor.getEditorComponent());
		}
	}
	
	@Override
	public String toString()
	{
		// Concatenation gives "null" for a missing resource instead of throwing.
		return "" + resource;
	}
}
