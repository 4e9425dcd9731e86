/*
 * Extends MouseListener, so one object receives both the strip's mouse events and its commands,
 * all of which take no arguments and return nothing.
 */
package callera.sw.util.comp;

import java.awt.event.MouseListener;

/**
 * Owner of an animation strip's buttons; the strip forwards its mouse events and the commands
 * of its keys and menu to it.
 */
public interface ButtonBarHandler extends MouseListener
{
	public void removeFrames();
	
	public void copyImage();
	
	public void pasteImage();
	
	public void importStrip();
	
	public void refreshButtonStates();
}
