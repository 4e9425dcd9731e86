/*
 * A singleton global focus listener: while a JTextField holds focus, it turns off the accelerators
 * of the designer's top bar and main page, and it turns them back on when the field loses focus.
 * enable hooks the listener into the default Toolkit once, and it refreshes the cached bar and
 * page only when a different Designer is passed. disable unhooks it.
 */
package callera.sw.editors.scene;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public class MenuAcceleratorBypass
{
	private static MenuAcceleratorBypass instance;
	
	private static boolean enabled;
	
	private AWTEventListener l;
	
	private Designer designer;
	private TopSceneBar topBar;
	private SceneMainPage mainPage;
	
	static
	{
		instance = new MenuAcceleratorBypass();
		enabled = false;
	}
	
	private MenuAcceleratorBypass()
	{
		l = new AWTEventListener(){
			public void eventDispatched(AWTEvent event)
			{
				if(event instanceof FocusEvent)
				{
					FocusEvent e = (FocusEvent) event;
					
					if(e.getSource() instanceof JTextField)
					{
						if(e.getID() == FocusEvent.FOCUS_GAINED)
						{
							topBar.disableAccelerators();
							mainPage.disableAccelerators();
						}
						
						else if(e.getID() == FocusEvent.FOCUS_LOST)
						{
							topBar.enableAccelerators();
							mainPage.enableAccelerators();
						}
					}
				}
			}
		};
		
		designer = null;
		topBar = null;
		mainPage = null;
	}
	
	public static void enable(Designer designer)
	{
		if(instance.designer != designer)
		{
			instance.designer = designer;
			instance.topBar = designer.getTopBar();
			instance.mainPage = designer.getMainPage();
		}
		
		if(!enabled)
		{
			enabled = true;
			
			// Because of this mask, only focus events reach the listener.
			Toolkit.getDefaultToolkit().addAWTEventListener(instance.l, AWTEvent.FOCUS_EVENT_MASK);
		}
	}
	
	public static void disable()
	{
		if(enabled)
		{
			enabled = false;
			
			Toolkit.getDefaultToolkit().removeAWTEventListener(instance.l);
		}
	}
}
