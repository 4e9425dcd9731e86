/*
 * A static factory for the three kinds of Event. It cannot be instantiated, and each method simply
 * constructs the event around its argument; GroupEvent takes none.
 */
package callera.sw.app.notice;

import callera.core.lib.AbstractResource;

public final class EventFactory
{
	private EventFactory()
	{
	}
	
	public static CreateEvent createCreateEvent(AbstractResource resource)
	{
		return new CreateEvent(resource);
	}
	
	public static RemoveEvent createRemoveEvent(AbstractResource resource)
	{
		return new RemoveEvent(resource);
	}
	
	public static GroupEvent createGroupEvent()
	{
		return new GroupEvent();
	}
}
