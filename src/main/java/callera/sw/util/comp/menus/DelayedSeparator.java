/*
 * Separator that reports a fixed target height, 7 pixels by default, and draws one grey line
 * halfway down whatever height it is given.
 */
package callera.sw.util.comp.menus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPopupMenu;

/**
 * Separator line for DelayedPopupMenu; DelayedMenuLayout gives it its target height, and the
 * line is drawn across the middle of it.
 */
public class DelayedSeparator extends JPopupMenu.Separator
{
	private static final long serialVersionUID = 1L;
	
	private static final Color LINE = new Color(200, 200, 200);
	
	private final int targetHeight;
	
	public DelayedSeparator()
	{
		this(7);
	}
	
	public DelayedSeparator(int targetHeight)
	{
		this.targetHeight = targetHeight;
	}
	
	public int getTargetHeight()
	{
		return targetHeight;
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		// Width 1, so the separator never makes the menu wider than its items need.
		return new Dimension(1, targetHeight);
	}
	
	@Override
	public void paint(Graphics g)
	{
		g.setColor(LINE);
		// Integer halving: at the default height of 7 the line lands on y = 3.
		g.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
	}
}
