/*
 * Runs the one-time UI startup: platform checks, look-and-feel install, a large table of UIManager
 * defaults for docking and tabbed panes, extension startup hooks and the sandbox folders. init is
 * the only entry point and fixes the order. All state it writes is global (system properties,
 * UIManager defaults, the file system), so it must run before Swing components read those
 * defaults.
 */
package callera.sw;

import com.jidesoft.plaf.LookAndFeelFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.InsetsUIResource;

import callera.sw.app.ExtensionManager;
import callera.sw.app.bmfont.util.Log;
import callera.sw.ext.BaseExtension;
import callera.sw.lnf.AluminumJideTabbedPaneUI;
import callera.sw.lnf.CalleraPainter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.JIDE;
import callera.sw.util.Locations;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;

public class Initializer extends JFrame
{			
	/**
	 * Loaded when the class initializes, so the pack is ready before initLNF asks it for the
	 * splash message.
	 */
	private static LanguagePack lang = LanguagePack.get();

	public static void init()
	{
		Debug.log("Initializing Callera");
				
		//preload for Mac users before doing much of anything
		if(Util.isMacOSX())
		{
			Locations.detectXcode();
		}		
		
		// Getting the default toolkit makes AWT load before the look-and-feel and UIManager work
		// below.
		Toolkit.getDefaultToolkit();

		// Order matters: customizeSwing installs the look and feel before its UIManager puts, and
		// extensions start only after all UI defaults are in place.
		JIDE.verify();
		initLNF();
		customizeSwing();
		loadExtensions();
		
		// File.mkdir creates only the last path element, so these calls must stay parent-first.
		// Each returns false quietly when the folder already exists.
		new File(Locations.getSandboxLocation()).mkdir();
		new File(Locations.getSandboxLocation() + "/test").mkdir();
		new File(Locations.getSandboxLocation() + "/test/res").mkdir();
	}
	
	/**
	 * Creates the extensions folder if needed. For every entry whose name ends in jar, it gets the
	 * matching extension from ExtensionManager and calls onStartup.
	 */
	private static void loadExtensions()
	{
		//Called during init
	
		new File(Locations.getExtensionsLocation()).mkdirs();			
		File[] list = new File(Locations.getExtensionsLocation()).listFiles();	
		
		// listFiles returns null when the path is not a readable directory, for example when
		// mkdirs failed.
		if(list == null)
		{
			return;
		}		
		
		for(File f : list)
		{
			if(f.getName().endsWith("jar"))
			{
				try
				{
					// The id is the file name minus its last four characters, so MyTool.jar
					// becomes MyTool. A name such as xjar, with no dot, gives an empty id.
					BaseExtension e = ExtensionManager.get().getExtension(f.getName().substring(0, f.getName().length() - 4));
					e.onStartup();
				}
				
				catch(Exception e)
				{
					// A failing extension is logged and skipped, so the remaining jars still
					// start.
					Log.error(e);
				}
			}		
		}
	}
	
	private static void initLNF()
	{
		Splash.setMessage(lang.get("load.lnf"));
		
		UIManager.getInstalledLookAndFeels();
	}
	
	private static void customizeSwing()
	{
		if(Util.isMacOSX())
		{
			System.setProperty("apple.awt.textantialiasing", "true");
			System.setProperty("apple.awt.antialiasing", "true");
			System.setProperty("com.apple.macos.useScreenMenuBar", "true");
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("apple.awt.showGrowBox", "true");
		}

		try
		{			
			// Look-and-feel install sits inside the try, so a failure is only logged and the
			// UIManager puts after the catch still apply.
			loadXerto();
			
			// Maps the JideTabbedPaneUI key to the custom tab UI class name, which JIDE tabbed
			// panes look up.
			UIManager.getDefaults().put("JideTabbedPaneUI", AluminumJideTabbedPaneUI.class.getName());
			
			if(!Util.isMacOSX() && !Util.isJava16orNewer())
			{				
				System.setProperty("swing.aatext", "true");
			}
		}
		
		catch(Exception se)
		{			
			Debug.error(se);
		}
		
		UIManager.put("JideSplitPane.dividerSize", 8);		
		UIManager.put("JideTabbedPane.fixedStyleRectSize", 110);
		UIManager.put("JideTabbedPane.iconTextGap", 0);
		UIManager.put("JideTabbedPane.border", BorderFactory.createEmptyBorder(0, 0, 0, 0));		
		
		
		UIManager.put("JideTabbedPane.tabAreaBackground", Theme.BG_COLOR);

		
		UIManager.put("JideTabbedPane.background", Theme.BG_COLOR);
		UIManager.put("JideTabbedPane.foreground", Color.BLACK);
		
		UIManager.put("JideTabbedPane.light", Theme.BUTTON_BAR_START);
		UIManager.put("JideTabbedPane.highlight", Theme.BUTTON_BAR_START);
		UIManager.put("JideTabbedPane.shadow", Theme.LIGHT_BG_COLOR);
		UIManager.put("JideTabbedPane.darkShadow", Theme.BG_COLOR);

		UIManager.put("JideTabbedPane.tabInsets", new Insets(3, 10, 3, 10));
		
		UIManager.put("JideTabbedPane.tabAreaInsets", new Insets(0, 0, 0, 0));
		UIManager.put("JideTabbedPane.contentBorderInsets", new Insets(0, 0, 0, 0));		
		
		UIManager.put("DockableFrame.background", Theme.BG_COLOR);
		UIManager.put("DockableFrameTitlePane.titleAlignment", SwingConstants.LEADING);
		
		UIManager.put("DockableFrame.border", BorderFactory.createEmptyBorder(0, 0, 0, 0));		
		UIManager.put("DockableFrameTitlePane.showIcon", false);
		
		UIManager.put("ContentContainer.background", Theme.APP_COLOR);
		UIManager.put("ContentContainer.vgap", 5);
		UIManager.put("ContentContainer.hgap", 5);
		
		UIManager.put("Workspace.background", Theme.APP_COLOR);
		
		UIManager.put("StatusBarItem.border", BorderFactory.createEmptyBorder());		
		
		UIManager.put("FrameContainer.contentBorderInsets", new InsetsUIResource(0, 0, 0, 0));
		
		// Per-platform fonts, borders and margins. This runs after the shared puts, so any key set
		// again here replaces the earlier value.
		if(Util.isMacOSX())
		{
			UIManager.put("DockableFrame.titleBorder", BorderFactory.createEmptyBorder(2, 2, 2, 2));
					
			if(Util.isJava16orNewer())
			{
				UIManager.put("DockableFrameTitlePane.margin", new Insets(1, 8, 0, 0));				
				// Later puts win, so on Mac with Java 1.6 or newer this empty border replaces the
				// 2-pixel one just set.
				UIManager.put("DockableFrame.titleBorder", BorderFactory.createEmptyBorder());
			}
			
			UIManager.put("DockableFrameTitlePane.font", new Font("Lucida Grande", Font.BOLD, 11));
			UIManager.put("StatusBar.font", new Font("Lucida Grande", Font.PLAIN, 9));
			UIManager.put("JideTabbedPane.font", new Font("Lucida Grande", Font.PLAIN, 11));
			UIManager.put("JideTabbedPane.selectedTabFont", new Font("Lucida Grande", Font.BOLD, 11));
			UIManager.put("JideTabbedPane.border", BorderFactory.createEmptyBorder());
			UIManager.put("JideTabbedPane.contentBorderInsets", new Insets(0, 0, 0, 0));
			UIManager.put("jide.aqua.graphite", Boolean.TRUE);
			
			UIManager.put("DockableFrame.usingMacStandardIcons", Boolean.TRUE);
		}
		
		else if(Util.isWindows())
		{
			UIManager.put("DockableFrame.titleBorder", BorderFactory.createEmptyBorder(0, 0, 0, 0));
			UIManager.put("DockableFrameTitlePane.margin", new Insets(2, 8, 2, 0));
			UIManager.put("DockableFrame.activeTitleForeground", Color.BLACK);
			UIManager.put("DockableFrame.inactiveTitleForeground", Color.BLACK);
			UIManager.put("DockableFrameTitlePane.font", new Font("Tahoma", Font.BOLD, 11));
			UIManager.put("StatusBar.font", new Font("Tahoma", Font.PLAIN, 11));
			UIManager.put("JideTabbedPane.font", new Font("Tahoma", Font.PLAIN, 11));
			UIManager.put("JideTabbedPane.selectedTabFont", new Font("Tahoma", Font.BOLD, 11));
		}
		
		else
		{
			UIManager.put("DockableFrame.titleBorder", BorderFactory.createEmptyBorder(0, 0, 0, 0));
			UIManager.put("DockableFrameTitlePane.margin", new Insets(2, 8, 2, 0));
			UIManager.put("DockableFrame.activeTitleForeground", Color.BLACK);
			UIManager.put("DockableFrame.inactiveTitleForeground", Color.BLACK);
			UIManager.put("DockableFrameTitlePane.font", new Font("Bitstream Vera Sans", Font.BOLD, 11));
			UIManager.put("StatusBar.font", new Font("Bitstream Vera Sans", Font.PLAIN, 11));
			UIManager.put("JideTabbedPane.font", new Font("Bitstream Vera Sans", Font.PLAIN, 11));
			UIManager.put("JideTabbedPane.selectedTabFont", new Font("Bitstream Vera Sans", Font.BOLD, 11));
		}		
		
		UIManager.put("JideSplitPaneDivider.background", Theme.LIGHT_BG_COLOR);
	}
	
	/**
	 * On Windows and Linux, installs the default look and feel, then the JIDE extension in the
	 * menu-less Xerto style. Mac keeps its native look. The painter entry is set on every
	 * platform.
	 */
	private static void loadXerto()
	{		
		if(!Util.isMacOSX())
		{
			//for windows & linux
			
			LookAndFeelFactory.installDefaultLookAndFeel();
			LookAndFeelFactory.installJideExtension(LookAndFeelFactory.XERTO_STYLE_WITHOUT_MENU);
			
			if(Util.isWindows())
			{
				//windows only: drop the default borders and backgrounds
				UIManager.put("ComboBox.border", BorderFactory.createEmptyBorder());
				UIManager.put("TextField.border", BorderFactory.createEmptyBorder(3, 3, 3, 3));
				
				UIManager.put("ComboBox.opaque", Boolean.FALSE);
				// Putting null removes the background default. Together with opaque false, this
				// lets the parent show through combo boxes and sliders.
				UIManager.put("ComboBox.background", null);
				
				UIManager.put("JSlider.opaque", Boolean.FALSE);
				UIManager.put("JSlider.background", null);
			}
		}		
		
		UIManager.put("Theme.painter", CalleraPainter.getInstance());		
	}
}
