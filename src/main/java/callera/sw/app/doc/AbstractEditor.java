/*
 * The base of every editor. It holds the resource and its component, reaches the document through
 * the component, and offers empty hooks that subclasses override to follow changes in the
 * workspace. After dispose both references are null, and getDocument then returns null.
 */
package callera.sw.app.doc;

import callera.core.lib.AbstractResource;

/**
 * Joins a resource (the model) and the component that edits it. The workspace tells every open
 * editor when resources are created or deleted, or the collision groups change, so that editors
 * showing them can follow.
 */
public abstract class AbstractEditor
{
	/**
	 * Public and not final, and dispose sets both to null, so code that reads them later must
	 * allow for null.
	 */
	public AbstractEditorComponent component;
	public AbstractResource model;
	
	public AbstractEditor(AbstractResource model, AbstractEditorComponent component)
	{
		this.model = model;
		this.component = component;
	}
	
	public AbstractEditorComponent getEditorComponent()
	{
		return component;
	}
	
	public CalleraDoc getDocument()
	{
		// Null once the component is gone, for example after dispose.
		if(component == null)
		{
			return null;
		}
		
		return component.getDocument();
	}
	
	/**
	 * A resource was created (null: some resource, not named).
	 */
	public void onCreateResource(AbstractResource resource)
	{
	}
	
	/**
	 * A resource was deleted (null: some resource, not named).
	 */
	public void onDeleteResource(AbstractResource resource)
	{
	}
	
	public void onModifyGroup()
	{
	}
	
	/**
	 * The editor's document closed: it lets go of its model and component.
	 */
	public void dispose()
	{
		component = null;
		model = null;
	}
}
