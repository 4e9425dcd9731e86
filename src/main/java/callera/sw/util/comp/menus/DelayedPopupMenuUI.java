/*
 * Look-and-feel delegate for DelayedPopupMenu. It replaces the basic popup painting with one flat
 * fill, and the menu's children then paint over it as usual.
 */
package callera.sw.util.comp.menus;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

/**
 * Paints a DelayedPopupMenu's plain light background; the items paint themselves on top of it.
 */
public class DelayedPopupMenuUI extends BasicPopupMenuUI
{
	private static final Color BACKGROUND = new Color(0xf2, 0xf2, 0xf2);
	
	public static ComponentUI createUI(JComponent c)
	{
		return new DelayedPopupMenuUI();
	}
	
	@Override
	public void installUI(JComponent c)
	{
		// Any other component gets an IllegalArgumentException before the basic UI is installed on
		// it.
		if(!(c instanceof DelayedPopupMenu))
		{
			throw new IllegalArgumentException("DelayedPopupMenuUI.installUI: This UI must be installed on a DelayedPopupMenu only.");
		}
		
		super.installUI(c);
		// Set after the basic install. paint covers every pixel, so Swing need not paint what lies
		// beneath the menu.
		c.setOpaque(true);
	}
	
	@Override
	public void paint(Graphics g, JComponent c)
	{
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
	}
}
