/*
 * An Event carrying the resource that was deleted, built by EventFactory.createRemoveEvent.
 */
package callera.sw.app.notice;

import callera.core.lib.AbstractResource;

/**
 * A resource was deleted from the game.
 */
public class RemoveEvent extends Event
{
	public RemoveEvent(AbstractResource resource)
	{
		super(resource);
	}
}
