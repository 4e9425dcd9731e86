/*
 * Registers About, Preferences and Quit handlers with java.awt.Desktop, once, in the private
 * constructor, and only on Mac OS X with a supported desktop. The handlers read the app field when
 * an event arrives, so get() may be called before setApp. Events that come before an App is set
 * are ignored, except that a quit is still cancelled. get() creates the single instance lazily
 * under the class lock.
 */
package callera.sw.plaf.mac;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.desktop.QuitStrategy;

import callera.sw.app.App;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;

/**
 * Joins the Mac OS X application menu (About, Preferences, Quit) to the App. On other systems
 * it does nothing.
 */
public final class MacHandler
{
	private static MacHandler instance;
	
	private App app;
	
	private MacHandler()
	{
		if(!Util.isMacOSX() || !Desktop.isDesktopSupported())
		{
			return;
		}
		
		try
		{
			Desktop d = Desktop.getDesktop();
			
			// Each action is checked on its own because a desktop can support some of them and not
			// others, and setting a handler for an unsupported action throws.
			if(d.isSupported(Desktop.Action.APP_ABOUT))
			{
				d.setAboutHandler(new AboutHandler()
				{
					public void handleAbout(AboutEvent e)
					{
						if(app != null)
						{
							app.showAbout();
						}
					}
				});
			}
			
			if(d.isSupported(Desktop.Action.APP_PREFERENCES))
			{
				d.setPreferencesHandler(new PreferencesHandler()
				{
					public void handlePreferences(PreferencesEvent e)
					{
						if(app != null)
						{
							app.showPrefs();
						}
					}
				});
			}
			
			if(d.isSupported(Desktop.Action.APP_QUIT_HANDLER))
			{
				// The App asks about unsaved work and exits by itself, so the system's quit is
				// always cancelled here.
				d.setQuitHandler(new QuitHandler()
				{
					public void handleQuitRequestWith(QuitEvent e, QuitResponse response)
					{
						if(app != null)
						{
							app.appClosing();
						}
						
						response.cancelQuit();
					}
				});
			}
			
			if(d.isSupported(Desktop.Action.APP_QUIT_STRATEGY))
			{
				d.setQuitStrategy(QuitStrategy.NORMAL_EXIT);
			}
		}
		
		catch(Exception e)
		{
			// A failure is only logged. The instance still exists, keeping whatever handlers were
			// registered before the failure.
			Debug.error(e);
		}
	}
	
	public static synchronized MacHandler get()
	{
		if(instance == null)
		{
			instance = new MacHandler();
		}
		
		return instance;
	}
	
	public void setApp(App app)
	{
		this.app = app;
	}
}
