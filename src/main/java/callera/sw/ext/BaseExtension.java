/*
 * Gives extensions default hooks that do nothing, and keeps their on/off state. The active flag
 * lives in a map read lazily from the extension's preferences location on first use and rewritten
 * in full on each setActive. The menu item and game center item are handed in by whoever builds
 * those views, and kept so the extension can reach them later. doLongTask lets an extension run
 * work on a SwingWorker thread and then continue on the event thread.
 */
package callera.sw.ext;

import com.explodingpixels.macwidgets.SourceListItem;

import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.jdesktop.swingworker.SwingWorker;

import callera.core.lib.Game;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

/**
 * The base of an extension: a class in a jar of the workspace's extensions/ folder, named after
 * the class (for example extensions/com.example.Tool.jar holds com.example.Tool), with a public
 * no-argument constructor. The program loads every such jar at start (onStartup), tells the
 * active extensions about the game (opened, saved, built, closed) and about its own end
 * (onDestroy), and gives each one that asks an item in the Extensions menu (onActivate) or a page
 * in the game center.
 * 
 * Whether an extension is active is kept in its preferences file, prefs/[class name].eprefs, so
 * that turning it off in the extensions dialog lasts.
 */
public abstract class BaseExtension
{
	/**
	 * Key of the on/off flag in the preferences map; setActive stores its value as the string
	 * "true" or "false".
	 */
	private static final String ACTIVE = "active";
	
	private JMenuItem menuItem;
	private SourceListItem gameCenterItem;
	private HashMap<String, Object> prefs;
	
	public BaseExtension()
	{
	}
	
	/**
	 * Runs task off the event thread, then done on it (done may be null).
	 */
	public static void doLongTask(final Runnable task, final Runnable done)
	{
		new SwingWorker<Object, Void>()
		{
			@Override
			protected Object doInBackground()
			{
				task.run();
				return null;
			}
			
			@Override
			protected void done()
			{
				// get() rethrows anything the task threw, so the error is logged here; done still
				// runs afterwards.
				try
				{
					get();
				}
				
				catch(Exception e)
				{
					Debug.error(e);
				}
				
				if(done != null)
				{
					done.run();
				}
			}
		}.execute();
	}
	
	//--- Description
	
	/**
	 * The name shown for this extension. By default, its class's simple name.
	 */
	public String getName()
	{
		return getClass().getSimpleName();
	}
	
	public String getDescription()
	{
		return "";
	}
	
	public Icon getIcon()
	{
		return null;
	}
	
	//--- State
	
	public boolean isActive()
	{
		// Only the exact string "false" turns an extension off. A missing key gives "" + null,
		// which is "null", so a new extension counts as active.
		return !"false".equals("" + getPrefs().get(ACTIVE));
	}
	
	public void setActive(boolean active)
	{
		getPrefs().put(ACTIVE, "" + active);
		// Writes the whole map back, so any other keys read from the file are kept.
		Loader.writeLocalDictionary(Locations.getExtensionPrefsLocation(getClass().getName()), getPrefs());
	}
	
	private HashMap<String, Object> getPrefs()
	{
		// The file is read once; later changes to it on disk are not seen by this instance.
		if(prefs == null)
		{
			prefs = new HashMap<String, Object>();
			Loader.readLocalDictionary(Locations.getExtensionPrefsLocation(getClass().getName()), prefs);
		}
		
		return prefs;
	}
	
	//--- Life cycle (override what you need)
	
	public void onStartup()
	{
	}
	
	public void onDestroy()
	{
	}
	
	public void onUninstall()
	{
	}
	
	public void onGameOpened(Game game)
	{
	}
	
	public void onGameClosed(Game game)
	{
	}
	
	public void onGameSave(Game game)
	{
	}
	
	public void onGameBuild(Game game)
	{
	}
	
	//--- Extensions menu
	
	public boolean isInMenu()
	{
		return false;
	}
	
	public String getMenuName()
	{
		return getName();
	}
	
	public boolean isMenuItemInitiallyEnabled()
	{
		return true;
	}
	
	public void setMenuItem(JMenuItem item)
	{
		this.menuItem = item;
	}
	
	public JMenuItem getMenuItem()
	{
		return menuItem;
	}
	
	/**
	 * The extension's menu item was chosen.
	 */
	public void onActivate()
	{
	}
	
	//--- Game center
	
	public boolean isInGameCenter()
	{
		return false;
	}
	
	public String getGameCenterName()
	{
		return getName();
	}
	
	public void setGameCenterItem(SourceListItem item)
	{
		this.gameCenterItem = item;
	}
	
	public SourceListItem getGameCenterItem()
	{
		return gameCenterItem;
	}
	
	/**
	 * What the game center shows when the extension's item is chosen; null shows its name and
	 * description only.
	 */
	public JComponent getGameCenterPanel()
	{
		return null;
	}
}
