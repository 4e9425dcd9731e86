/*
 * Repaints the given component whenever a scrollbar it listens to moves or the mouse wheel turns
 * over it, so the component redraws at its new scroll position.
 */
package callera.sw.editors.scene;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;

public class ScrollbarListener implements AdjustmentListener, MouseWheelListener
{
	private JComponent parent;
	
	public ScrollbarListener(JComponent parent)
	{
		this.parent = parent;
	}
	
	public void adjustmentValueChanged(AdjustmentEvent evt)
	{
		parent.repaint();
	}
	
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		parent.repaint();
	}
}
