/*
 * Subclasses wrap one component and test a screen-space drop with getTranslatedPoint followed by
 * isInTarget. The default ghostDropped ignores drops.
 */
package callera.sw.editors.snippet.designer.ghost;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Drop target for ghosts. Drop points arrive in screen coordinates and are translated into the
 * target component's own space.
 */
public abstract class AbstractGhostDropManager implements GhostDropListener
{
	protected JComponent component;
	
	public AbstractGhostDropManager(JComponent component)
	{
		this.component = component;
	}
	
	protected Point getTranslatedPoint(Point point)
	{
		// Cloned because convertPointFromScreen changes its point in place, which would otherwise
		// alter the caller's point.
		Point p = (Point) point.clone();
		SwingUtilities.convertPointFromScreen(p, component);
		return p;
	}
	
	/**
	 * The point is in the component's space; only the part currently shown counts as the target.
	 */
	protected boolean isInTarget(Point point)
	{
		return component.getVisibleRect().contains(point);
	}
	
	public void ghostDropped(GhostDropEvent e)
	{
	}
}
