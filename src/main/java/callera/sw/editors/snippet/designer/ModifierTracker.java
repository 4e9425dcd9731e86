/*
 * Keeps one static flag that a global AWT key listener updates. The listener is installed lazily
 * on the first call to either public method. Only presses and releases of Alt change the flag; all
 * other keys are ignored.
 */
package callera.sw.editors.snippet.designer;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;

/**
 * Tracks whether Alt is held while blocks are dragged. Holding Alt while picking up a block in
 * a stack takes only that block instead of it and everything below it.
 */
public class ModifierTracker
{
	private static boolean alt = false;
	private static boolean installed = false;
	
	/**
	 * synchronized so two first callers cannot register two listeners. installed is set before
	 * registering, so a failed install is never tried again.
	 */
	private static synchronized void install()
	{
		if(installed)
		{
			return;
		}
		
		installed = true;
		
		try
		{
			Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener()
			{
				public void eventDispatched(AWTEvent event)
				{
					// The key-event mask passed below limits delivery to key events, so this cast
					// holds.
					KeyEvent e = (KeyEvent) event;
					
					if(e.getKeyCode() == KeyEvent.VK_ALT)
					{
						alt = e.getID() == KeyEvent.KEY_PRESSED;
					}
				}
			}, AWTEvent.KEY_EVENT_MASK);
		}
		
		catch(Exception e)
		{
			//headless or no permission: Alt is then never reported as held
		}
	}
	
	public static boolean isAltDown()
	{
		install();
		return alt;
	}
	
	/**
	 * Called when the main window gains or loses focus, since the Alt release may go to another
	 * window.
	 */
	public static void releaseAlt()
	{
		install();
		alt = false;
	}
}
