/*
 * An Event carrying the resource that was added, built by EventFactory.createCreateEvent.
 */
package callera.sw.app.notice;

import callera.core.lib.AbstractResource;

/**
 * A resource was added to the game.
 */
public class CreateEvent extends Event
{
	public CreateEvent(AbstractResource resource)
	{
		super(resource);
	}
}
