/*
 * A lazily created singleton that forwards every event to the current workspace. get is
 * synchronized so two threads cannot create two instances. broadcastEvent does no queuing or
 * filtering of its own.
 */
package callera.sw.app.notice;

import callera.sw.SW;

/**
 * Hands events to the workspace, which updates the game and tells every open editor.
 */
public final class EventManager
{
	private static EventManager instance;
	
	public static synchronized EventManager get()
	{
		if(instance == null)
		{
			instance = new EventManager();
		}
		
		return instance;
	}
	
	private EventManager()
	{
	}
	
	public void broadcastEvent(Event e)
	{
		SW.get().getWorkspace().broadcastEvent(e);
	}
}
