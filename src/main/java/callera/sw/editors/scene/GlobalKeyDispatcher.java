/*
 * A singleton key filter, installed on the current KeyboardFocusManager between enable and disable
 * calls. Repeated enable calls only change the target Designer and never register the filter
 * twice.
 */
package callera.sw.editors.scene;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class GlobalKeyDispatcher implements KeyEventDispatcher
{
	private static GlobalKeyDispatcher instance;
	
	private static boolean enabled;
	
	private Designer designer;
	
	static
	{
		instance = new GlobalKeyDispatcher();
		enabled = false;
	}
	
	private GlobalKeyDispatcher()
	{
		
	}
	
	public static void enable(Designer designer)
	{
		if(instance.designer != designer)
		{
			instance.designer = designer;
		}
		
		if(!enabled)
		{
			enabled = true;
			
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(instance);
		}
	}
	
	public static void disable()
	{
		if(enabled)
		{
			enabled = false;
			
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(instance);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		// Key events aimed at a text field are delivered straight to it and reported as handled,
		// so the Space shortcut below never fires while typing.
		if(e.getSource() instanceof JTextField)
		{
			KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent((JTextField) e.getSource(), e);
			return true;
		}
		
		else if(e.getID() == KeyEvent.KEY_PRESSED)
		{
			// Space toggles between the current and previous tool
			if(e.getKeyCode() == KeyEvent.VK_SPACE)
			{
				designer.swapTools();
				return true;
			}
		}
		
		return false;
	}
}
