/*
 * Lazily created singleton that keeps SListeners in registration order. fire offers each event to
 * all of them and calls only those whose accepts returns true.
 */
package callera.sw.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

/**
 * Routes the events of every SAction to the registered SListeners that accept them.
 */
public final class ActionManager
{
	private static ActionManager instance;
	
	private final ArrayList<SListener> listeners = new ArrayList<SListener>();
	
	public static synchronized ActionManager instance()
	{
		if(instance == null)
		{
			instance = new ActionManager();
		}
		
		return instance;
	}
	
	private ActionManager()
	{
		
	}
	
	public void register(SListener listener)
	{
		// Nulls and listeners already registered are ignored, so one listener runs at most once
		// per fired event.
		if(listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}
	
	public void unregister(SListener listener)
	{
		// Removing a listener that was never registered does nothing.
		listeners.remove(listener);
	}
	
	/**
	 * Hands the event to each registered listener that accepts it, in the order they registered.
	 * A copy of the list is walked, so a listener may register or unregister while handling.
	 */
	public void fire(ActionEvent e)
	{
		for(SListener l : new ArrayList<SListener>(listeners))
		{
			if(l.accepts(e))
			{
				l.actionPerformed(e);
			}
		}
	}
}
