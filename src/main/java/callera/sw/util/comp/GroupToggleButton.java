package callera.sw.util.comp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Toggle twin of GroupButton, using the same styles and painting. In rollover-only mode the
 * background shows only while the mouse is over the button or it is selected, as toolbar
 * buttons do.
 */
@SuppressWarnings("serial")
public class GroupToggleButton extends JToggleButton
{
	/**
	 * Small downward triangle for buttons that drop a menu.
	 */
	public static final Icon corner = new Icon()
	{
		public int getIconWidth()
		{
			return 7;
		}
		
		public int getIconHeight()
		{
			return 4;
		}
		
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(c != null && !c.isEnabled() ? Color.GRAY : new Color(230, 230, 230));
			g2d.fillPolygon(new int[] {x, x + 7, x + 3}, new int[] {y, y, y + 4}, 3);
			g2d.dispose();
		}
	};
	
	private final int style;
	private boolean rolloverOnly = false;
	private boolean dropdown = false;
	
	public GroupToggleButton(int style)
	{
		this.style = style;
		
		setRolloverEnabled(true);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setOpaque(false);
		setForeground(GroupButton.TEXT_COLOR);
		setFont(getFont().deriveFont(Font.BOLD, 11f));
		setMargin(new Insets(3, 10, 3, 10));
	}
	
	public void switchToRolloverOnly()
	{
		rolloverOnly = true;
		repaint();
	}
	
	/**
	 * Marks the button as the visible slot of a dropdown group: the corner triangle is painted in
	 * its bottom right corner.
	 */
	public void makeDropdown()
	{
		dropdown = true;
		repaint();
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		setForeground(enabled ? GroupButton.TEXT_COLOR : GroupButton.DISABLED_TEXT);
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		boolean active = getModel().isRollover() || getModel().isSelected() || getModel().isPressed();
		
		if(!rolloverOnly || (active && isEnabled()))
		{
			GroupButton.paintGroupBackground(g, this, style, false);
		}
		
		GroupButton.paintEtch(g, this);
		super.paintComponent(g);
		
		if(dropdown)
		{
			corner.paintIcon(this, g, getWidth() - corner.getIconWidth() - 2, getHeight() - corner.getIconHeight() - 2);
		}
	}
}
