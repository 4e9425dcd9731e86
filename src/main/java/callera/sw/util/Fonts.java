/*
 * Holds the program's shared Font objects: fixed Dialog faces created once in static fields and
 * returned by getters, plus a lazily loaded Nevis font. setUIDefaultFonts rewrites every
 * FontUIResource default in UIManager. Callers all receive the same Font instances.
 */
package callera.sw.util;

import java.awt.Component;
import java.awt.Font;
import java.io.InputStream;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import callera.sw.util.debug.Debug;

/**
 * The fonts used across the program. Eastern languages use a logical font, which Java maps to
 * an installed font able to show their characters.
 */
public final class Fonts
{
	public static final Font easternFont = new Font("Dialog", Font.PLAIN, 12);
	
	private static final String FAMILY = "Dialog";
	
	private static final Font normal = new Font(FAMILY, Font.PLAIN, 12);
	private static final Font bold = new Font(FAMILY, Font.BOLD, 12);
	private static final Font titleBold = new Font(FAMILY, Font.BOLD, 14);
	private static final Font smallBold = new Font(FAMILY, Font.BOLD, 11);
	private static final Font plain = new Font(FAMILY, Font.PLAIN, 11);
	private static final Font toolbar = new Font(FAMILY, Font.PLAIN, 11);
	
	/**
	 * Null until the first getNevisFont call and never null afterwards, because a fallback is
	 * stored when loading fails. It is guarded by the class lock of that synchronized method.
	 */
	private static Font nevis;
	
	private Fonts()
	{
	}
	
	public static Font getNormalFont()
	{
		return normal;
	}
	
	public static Font getBoldFont()
	{
		return bold;
	}
	
	public static Font getTitleBoldFont()
	{
		return titleBold;
	}
	
	public static Font getSmallBoldFont()
	{
		return smallBold;
	}
	
	public static Font getPlainFont()
	{
		return plain;
	}
	
	public static Font getToolbarFont()
	{
		return toolbar;
	}
	
	/**
	 * The display font from res/fonts/nevis.ttf. When that file is absent or unreadable, a bold
	 * sans serif font is used instead.
	 */
	public static synchronized Font getNevisFont()
	{
		if(nevis == null)
		{
			try
			{
				// Looked up through the class loader, so the path has no leading slash.
				InputStream is = Fonts.class.getClassLoader().getResourceAsStream("res/fonts/nevis.ttf");
				
				if(is != null)
				{
					try
					{
						// createFont returns a 1-point font, so deriveFont sets the usable size of
						// 12.
						nevis = Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(12f);
					}
					
					finally
					{
						// Closed in finally, so the stream is released even when the font data
						// cannot be parsed.
						is.close();
					}
				}
			}
			
			catch(Exception e)
			{
				Debug.error(e);
			}
			
			// Reached both when the resource is absent (is null, nothing logged) and after a
			// logged failure. The fallback is cached, so later calls do not try loading again.
			if(nevis == null)
			{
				nevis = new Font("SansSerif", Font.BOLD, 12);
			}
		}
		
		return nevis;
	}
	
	/**
	 * Makes every Swing default font the given face and size (keeping each default's style),
	 * then refreshes the component's tree.
	 */
	public static void setUIDefaultFonts(String name, int size, Component c)
	{
		Enumeration<Object> keys = UIManager.getDefaults().keys();
		
		while(keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			
			// Only FontUIResource values are replaced, and the replacements are FontUIResource
			// too, so a later look-and-feel change can still override them.
			if(value instanceof FontUIResource)
			{
				FontUIResource f = (FontUIResource) value;
				UIManager.put(key, new FontUIResource(name, f.getStyle(), size));
			}
		}
		
		if(c != null)
		{
			// Reinstalls the UI delegates in the tree so components already on screen pick up the
			// new defaults.
			SwingUtilities.updateComponentTreeUI(c);
		}
	}
}
