/*
 * Builds the application's menu bar from shared actions looked up by key in Actions, with labels
 * from the language pack. The constructor creates each top menu and adds them in a fixed order.
 * Platform checks decide where the "menu.file.prefs", exit, sign-in and about items go. The Run,
 * Publish, Debug and Extensions menus can later be cleared and refilled in place, so the bar keeps
 * the same JMenu objects while their items are rebuilt from current session and extension state.
 * Most shortcuts go through setAccelerator, which joins the platform menu shortcut key with an
 * optional Shift.
 */
package callera.sw.app;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import callera.sw.Session;
import callera.sw.actions.Actions;
import callera.sw.ext.BaseExtension;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.MenuHelper;
import callera.sw.util.Util;

public final class Menu extends JMenuBar
{
	/**
	 * Shared by all instances and read once at class load; it must be static because the static
	 * factories createEditMenu and createExtensionsMenu use it too.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	private JMenu editMenu;
	private JMenu fileMenu;
	private JMenu viewMenu;
	
	private JMenu runMenu;
	private JMenu publishMenu;
	private JMenu debugMenu;
	private JMenu helpMenu;
	private JMenu extensionsMenu;
	
	/**
	 * convertKit is replaced every time createDebugMenu runs, while convertMobile is built once in
	 * createFileMenu and starts disabled.
	 */
	private JMenuItem convertKit, convertMobile;
	/**
	 * Both are created in createFileMenu and added on every platform; sign-out starts hidden, so
	 * only sign-in shows until other code changes visibility through the getters.
	 */
	private JMenuItem signInItem, signOutItem;
	
	/**
	 * Set on the first opening of the Extensions menu so that the listener's rebuild happens only
	 * once.
	 */
	private boolean refreshedExtensions = false;
	
	public JMenuItem getConvertMobile()
	{
		return convertMobile;
	}
	
	/**
	 * Run, Publish and Debug are filled into freshly made top menus and returned, and
	 * refreshRunPublishMenus later refills those same objects. The Debug title is a fixed string,
	 * not a language-pack key. The Extensions menu is filled at the end, after every menu is on
	 * the bar.
	 */
	public Menu()
	{
		fileMenu = createFileMenu();
		editMenu = createEditMenu();
		viewMenu = createViewMenu();
		
		populateEditMenu(editMenu);
		
		runMenu = createRunMenu(MenuHelper.createTopMenu(lang.get("menu.top.run")));
		publishMenu = createPublishMenu(MenuHelper.createTopMenu(lang.get("menu.top.publish")));		
		helpMenu = createHelpMenu();
		debugMenu = createDebugMenu(MenuHelper.createTopMenu("Debug"));
	
		extensionsMenu = createExtensionsMenu();
	
		add(fileMenu);
		add(editMenu);
		add(viewMenu);
		add(runMenu);
		add(publishMenu);
		add(extensionsMenu);
		
		//Rebuild the extensions menu once, the first time it is opened
		extensionsMenu.addMenuListener(new MenuListener()
		{	
			public void menuCanceled(MenuEvent e) {}
			public void menuDeselected(MenuEvent e) {}

			public void menuSelected(MenuEvent e) 
			{
				// The constructor has already filled this menu, so this second fill picks up
				// extensions whose active or in-menu state changed between construction and first
				// opening; later openings reuse whatever the last refresh built.
				if(!refreshedExtensions)
				{
					refreshedExtensions = true;
					refreshExtensionsMenu();
				}
			}
		});
		
		// Debug and Help go in after the listener is attached, so the bar order is File, Edit,
		// View, Run, Publish, Extensions, Debug, Help.
		add(debugMenu);
		add(helpMenu);
		refreshExtensionsMenu();
	}
	
	/**
	 * On Windows, paints over the default background with a vertical gradient from near-white at
	 * the top to light blue at the bottom; other platforms keep the look-and-feel painting.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);		
		if(Util.isWindows())
		{
			Paint p = new GradientPaint
					(0, 0, new Color(249, 252, 253),
						0, getHeight(), new Color(217, 230, 246));
			((Graphics2D) g).setPaint(p);
			g.fillRect(0, 0, getWidth(), getHeight());	
		
			g.setColor(new Color(151, 167, 189));
			// Starting at getHeight() - 1 with a height of 1 fills only the last pixel row; a
			// 22-pixel bar gets its darker line on row 21.
			g.fillRect(0, getHeight() - 1, getWidth(), 1);
		}
	}
	
	public JMenu getEditMenu()
	{
		return editMenu;
	}
	
	public JMenu getViewMenu()
	{
		return viewMenu;
	}
	
	/**
	 * The sign-in and sign-out items are created before the platform branch so both branches add
	 * the same instances the getters return. New scene, open, import, close map, save and reload
	 * use the bare menu shortcut, while new game and close add Shift to the same letters N and W.
	 */
	private JMenu createFileMenu()
	{
		JMenu menu = MenuHelper.createTopMenu(lang.get("menu.top.file"));
		JMenuItem item;
		
		signInItem = MenuHelper.createMenuItem(Actions.getAction("menu.file.signin"));
		signOutItem = MenuHelper.createMenuItem(Actions.getAction("menu.file.signout"));
		
		JMenu newMenu = MenuHelper.createTopMenu(lang.get("menu.file.new"));
		
		newMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.new.game")));
		// With shift true, new game gets Shift plus the menu shortcut key (Ctrl on Windows,
		// Command on macOS), leaving the unshifted N for new scene.
		setAccelerator(item, KeyEvent.VK_N, true);
		
		newMenu.addSeparator();
		
		newMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.new.scene")));
		setAccelerator(item, KeyEvent.VK_N, false);
		
		newMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.new.actor")));
		newMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.new.bg")));
		newMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.new.font")));
		newMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.new.snippet")));
		newMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.new.sound")));
		newMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.new.tset")));
		newMenu.addSeparator();
		newMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.new.rpack")));

		menu.add(newMenu);
		menu.addSeparator();
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.open")));
		setAccelerator(item, KeyEvent.VK_O, false);
		
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.import")));
		setAccelerator(item, KeyEvent.VK_M, false);
		
		menu.addSeparator();
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.closemap")));
		setAccelerator(item, KeyEvent.VK_W, false);
		
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.close")));
		setAccelerator(item, KeyEvent.VK_W, true);
		menu.addSeparator();
		
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.savegame")));
		setAccelerator(item, KeyEvent.VK_S, false);
		
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.saveas")));
		
		menu.addSeparator();
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.importgame")));
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.exportgame")));
		menu.addSeparator();
		
		convertMobile = MenuHelper.createMenuItem(Actions.getAction("menu.file.saveasmobile"));
		menu.add(convertMobile);
		// Starts disabled; other code reaches it through getConvertMobile to enable it.
		convertMobile.setEnabled(false);
		
		menu.addSeparator();
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.reload")));
		setAccelerator(item, KeyEvent.VK_R, false);
		
		menu.addSeparator();
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.update")));
		
		// Windows gets the "menu.file.prefs" item here, while other non-macOS systems get it in
		// the Edit menu instead. macOS gets neither it nor exit in this menu, only the sign-in
		// pair.
		if(!Util.isMacOSX())
		{
			if(Util.isWindows())
			{
				menu.addSeparator();
				menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.prefs")));
				// Alt+Enter is set as a keystroke string rather than through setAccelerator, so it
				// does not involve the menu shortcut key.
				item.setAccelerator(KeyStroke.getKeyStroke("alt enter"));	
			}
						
			menu.addSeparator();
			menu.add(signInItem);
			menu.add(signOutItem);
			signOutItem.setVisible(false);

			menu.addSeparator();
			menu.add(MenuHelper.createMenuItem(Actions.getAction("menu.file.exit")));
		}
		
		else
		{
			menu.addSeparator();
			menu.add(signInItem);
			menu.add(signOutItem);	
			signOutItem.setVisible(false);
		}
		
		return menu;
	}
	
	public JMenuItem getSignInItem()
	{
		return signInItem;
	}
	
	public JMenuItem getSignOutItem()
	{
		return signOutItem;
	}
	
	/**
	 * Clears and refills the three menus in place so that Session checks such as
	 * isICalleraMacInstalled and isICalleraInstalledNoGame are evaluated again. Because
	 * createDebugMenu makes a new convertKit item, any text set through convertKitText must be
	 * applied again afterwards.
	 */
	public void refreshRunPublishMenus()
	{
		runMenu.removeAll();
		publishMenu.removeAll();
		debugMenu.removeAll();
		
		createRunMenu(runMenu);
		createPublishMenu(publishMenu);
		createDebugMenu(debugMenu);
	}
	
	/**
	 * Fills and returns the menu it is given, so it works for both a new top menu and one just
	 * cleared by refreshRunPublishMenus. VK_I is shared by the iPhone simulator item and the
	 * device item, which are told apart by Shift.
	 */
	private JMenu createRunMenu(JMenu menu)
	{
		JMenuItem item;
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.preview")));
		setAccelerator(item, KeyEvent.VK_ENTER, false);
		
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.previewb")));
		setAccelerator(item, KeyEvent.VK_ENTER, true);
		
		if(Session.instance().isICalleraMacInstalled())
		{
			menu.addSeparator();
			
			JMenu simMenu = new JMenu(lang.get("menu.file.preview.ios.sim"));
			menu.add(simMenu);
			
			simMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.preview.ios.sim.iphone")));
			setAccelerator(item, KeyEvent.VK_I, false);
			simMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.preview.ios.sim.iphone.retina")));
			setAccelerator(item, KeyEvent.VK_T, false);
			simMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.preview.ios.sim.ipad")));
			setAccelerator(item, KeyEvent.VK_P, false);
			
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.preview.ios.device")));
			setAccelerator(item, KeyEvent.VK_I, true);
		}

		// Session.NEW_ENGINE is read on each build, so a refresh reflects its current value.
		if(Session.NEW_ENGINE)
		{
			menu.addSeparator();
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.preview.haxe.flash")));
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.preview.haxe.ios")));
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.preview.haxe.ios.device")));
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.preview.haxe.android")));
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.preview.haxe.app")));
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.preview.haxe.html5")));
		}
	
		return menu;
	}

	/**
	 * Items marked with the pro icon load it through Loader.loadIcon on every build, including
	 * each refresh.
	 */
	private JMenu createPublishMenu(JMenu menu)
	{
		JMenuItem item;
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.export.swf")));
						
		menu.addSeparator();

		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.export.swf2")));
		item.setIcon(Loader.loadIcon("res/global/pro.png"));
		
		menu.addSeparator();
		
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.export.ios")));
		item.setIcon(Loader.loadIcon("res/global/pro.png"));
	
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.export.ios.adhoc")));
		
		menu.addSeparator();
		
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.publish.chrome")));
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.publish.arcade")));
		
		menu.addSeparator();

		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.sharegame")));
        
		return menu;
	}
	
	public JMenu createDebugMenu(JMenu menu)
	{
		JMenuItem item;
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.crush")));

		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.updatel")));
		
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.logs")));

		menu.addSeparator();
	
		convertKit = MenuHelper.createMenuItem(Actions.getAction("menu.file.saveaskit"));
		menu.add(convertKit);
		
		// The two alternate iOS export items appear only when isICalleraInstalledNoGame is true at
		// build or refresh time.
		if (Session.instance().isICalleraInstalledNoGame()) {
			menu.addSeparator();
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.export.ios.alt")));
			item.setIcon(Loader.loadIcon("res/global/pro.png"));
		
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.export.ios.adhoc.alt")));
		}
		menu.addSeparator();

		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.reveal.workspace")));
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.reveal.games")));
		
		return menu;
	}
	
	/**
	 * Clears the menu and rebuilds it from the extension manager's map, in the order its values()
	 * returns them. Only extensions that are both active and in-menu get an item. With no
	 * qualifying extensions, the menu holds just the main item and a separator.
	 */
	public void refreshExtensionsMenu()
	{				
		JMenu menu = extensionsMenu;
		menu.removeAll();

		JMenuItem item;
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.extensions.main")));
		menu.addSeparator();
		
		Collection<BaseExtension> list = ExtensionManager.get().getExtensions().values();
		
		// The loop variable is final so the anonymous listener can capture it; each item's
		// listener calls onActivate on its own extension.
		for(final BaseExtension e : list)
		{
			if(e.isActive() && e.isInMenu())
			{
				item = new JMenuItem(e.getMenuName());
				
				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						e.onActivate();
					}
				});
				
				menu.add(item);		
				// The enabled state is taken from the extension only at build time. The item is
				// then handed over through setMenuItem, so items from earlier rebuilds are no
				// longer in the menu.
				item.setEnabled(e.isMenuItemInitiallyEnabled());
				e.setMenuItem(item);
			}			
		}
	}
	
	private static JMenu createExtensionsMenu()
	{
		return MenuHelper.createTopMenu(lang.get("menu.extensions"));
	}
	
	/**
	 * Only on systems that are neither Windows nor macOS does Edit get content: a leading
	 * separator and the "menu.file.prefs" item with Alt+Enter. Otherwise it starts empty.
	 */
	private static JMenu createEditMenu()
	{
		JMenu menu = MenuHelper.createTopMenu(lang.get("menu.top.edit"));
		
		if(!Util.isWindows() && !Util.isMacOSX())
		{
			menu.addSeparator();
			JMenuItem item;
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.prefs")));
			item.setAccelerator(KeyStroke.getKeyStroke("alt enter"));
		}
		
		return menu;
	}
	
	private JMenu createViewMenu()
	{
		JMenu menu = MenuHelper.createTopMenu(lang.get("menu.top.view"));
		populateViewMenu(menu);
		return menu;
	}
	
	public void populateEditMenu(JMenu editMenu)
	{	
	}

	/**
	 * Tab navigation uses Shift with 9 and 0, and the remaining entries use Shift with 1 to 4. The
	 * toolbar checkbox starts checked or unchecked according to the session's "global.toolbar"
	 * value.
	 */
	public void populateViewMenu(JMenu viewMenu)
	{
		JMenuItem item;
		
		viewMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.view.prevtab")));
		setAccelerator(item, KeyEvent.VK_9, true);
		
		viewMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.view.nexttab")));
		setAccelerator(item, KeyEvent.VK_0, true);
		
		viewMenu.addSeparator();
		
		viewMenu.add(item = MenuHelper.createCheckboxMenuItem(Actions.getAction("menu.window.toolbar"), Session.instance().fetchBool("global.toolbar")));
		setAccelerator(item, KeyEvent.VK_1, true);

		viewMenu.addSeparator();
		
		viewMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.window.show.forgecenter")));
		setAccelerator(item, KeyEvent.VK_2, true);
		
		viewMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("sb.chat.toggle")));
		setAccelerator(item, KeyEvent.VK_3, true);
		
		viewMenu.add(item = MenuHelper.createMenuItem(Actions.getAction("sb.help.toggle")));
		setAccelerator(item, KeyEvent.VK_4, true);
	}
	
	/**
	 * An upgrade item is shown only for a subscription the user lacks. The separator after them is
	 * added only if at least one was shown; an iOS subscriber without the Flash subscription gets
	 * just the pro upgrade item and then a separator. The about item is left off on macOS.
	 */
	private JMenu createHelpMenu()
	{
		JMenu menu = MenuHelper.createTopMenu(lang.get("menu.top.help"));
		
		JMenuItem item;
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("sb.help.crashcourse")));
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("sb.help.whatsnew")));
		menu.addSeparator();
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("sb.help.faq")));
		menu.addSeparator();
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("sb.help.javadoc")));	
		menu.addSeparator();
		
		if(!Session.instance().isIOSSubscriber())
		{
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.upgrade.ios")));
		}
		
		if(!Session.instance().isFlashSubscriber())
		{
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.upgrade.pro")));
		}
		
		if(!Session.instance().isIOSSubscriber() || !Session.instance().isFlashSubscriber())
		{
			menu.addSeparator();
		}
			
		menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.file.feedback")));
		// The feedback item keeps its action but takes its visible text from a separate language
		// key.
		item.setText(lang.get("menu.file.feedback.menu"));
		
		if(!Util.isMacOSX())
		{
			menu.addSeparator();
			menu.add(item = MenuHelper.createMenuItem(Actions.getAction("menu.help.about")));
		}
		
		return menu;
	}
	
	/**
	 * With the key VK_S and shift false, the result is Ctrl+S on Windows or Command+S on macOS;
	 * with shift true, Shift is added to that mask.
	 */
	public static void setAccelerator(JMenuItem item, int key, boolean shift)
	{
		if(shift)
		{
			item.setAccelerator(KeyStroke.getKeyStroke(key, KeyEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
		
		else
		{
			item.setAccelerator(KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}
	}
	
	/**
	 * Takes a keystroke description such as "alt enter" with no menu shortcut key added. An
	 * unparsable string gives a null keystroke, which leaves the item with no accelerator.
	 */
	public static void setDirectAccelerator(JMenuItem item, String s)
	{
		item.setAccelerator(KeyStroke.getKeyStroke(s));
	}
	
	/**
	 * Acts on whichever convertKit the most recent createDebugMenu call built.
	 */
	public void convertKitText(String text)
	{
		convertKit.setText(text);
	}
}
