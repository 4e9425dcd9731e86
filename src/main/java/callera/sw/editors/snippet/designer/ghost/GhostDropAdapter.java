/*
 * Subclasses handle the mouse events and call fireGhostDropEvent. Every registered listener is
 * told of each drop, in the order it was added. A listener added twice is told twice.
 */
package callera.sw.editors.snippet.designer.ghost;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

import callera.sw.editors.snippet.designer.Definition;

/**
 * Base MouseAdapter for dragging a ghost of a palette block. It keeps the listeners that are told
 * where the ghost was dropped.
 */
public class GhostDropAdapter extends MouseAdapter
{
	protected GhostGlassPane glassPane;
	/**
	 * The block definition the ghost stands for, kept for subclasses.
	 */
	protected Definition def;
	
	private List<GhostDropListener> listeners;
	
	public GhostDropAdapter(GhostGlassPane glassPane, Definition def)
	{
		this.glassPane = glassPane;
		this.def = def;
		this.listeners = new ArrayList<GhostDropListener>();
	}
	
	/**
	 * A null listener is ignored, so areas without a drop manager can be swapped in freely.
	 */
	public void addGhostDropListener(GhostDropListener listener)
	{
		if(listener != null)
		{
			listeners.add(listener);
		}
	}
	
	public void removeGhostDropListener(GhostDropListener listener)
	{
		// Removes one occurrence of the listener, the earliest added.
		if(listener != null)
		{
			listeners.remove(listener);
		}
	}
	
	protected void fireGhostDropEvent(GhostDropEvent evt)
	{
		// A copy is walked so a listener may unregister itself while being told.
		for(GhostDropListener l : new ArrayList<GhostDropListener>(listeners))
		{
			l.ghostDropped(evt);
		}
	}
}
