/*
 * The base of the change notices passed through EventManager to the workspace. It holds only the
 * resource, which is set once at construction and is null for notices that concern no single
 * resource, such as GroupEvent.
 */
package callera.sw.app.notice;

import callera.core.lib.AbstractResource;

/**
 * A change to the game that open editors may need to follow. It names the resource concerned, or
 * none.
 */
public abstract class Event
{
	private final AbstractResource resource;
	
	protected Event(AbstractResource resource)
	{
		this.resource = resource;
	}
	
	public AbstractResource getResource()
	{
		return resource;
	}
}
