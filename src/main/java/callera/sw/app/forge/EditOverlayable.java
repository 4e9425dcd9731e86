/*
 * The listener and size methods match those of a Swing component, so a panel fulfils them by
 * adding only edit().
 */
package callera.sw.app.forge;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A panel that an EditOverlay draws its edit icon on. edit() runs when the icon is pressed.
 */
public interface EditOverlayable
{
	public void edit();
	
	public void addMouseListener(MouseListener l);
	
	public void addMouseMotionListener(MouseMotionListener l);
	
	public int getWidth();
	
	public void repaint();
}
