/*
 * Paints JideTabbedPane tabs as antialiased rounded rectangles filled with theme gradients. It
 * also suppresses the content border: the insets are zero and the edge painters are empty, so the
 * content area sits directly against the tab row. Bottom-placed tabs get rounded lower corners,
 * and every other placement is drawn like top tabs.
 */
package callera.sw.lnf;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

import com.jidesoft.plaf.basic.BasicJideTabbedPaneUI;

/**
 * The JideTabbedPane counterpart of AluminumTabbedPaneUI: rounded gradient tabs with no tab
 * border and no box around the content.
 */
public class AluminumJideTabbedPaneUI extends BasicJideTabbedPaneUI
{
	/**
	 * Corner diameter in pixels. It is also how far each shape reaches past the tab's inner edge,
	 * so the rounded corners on that side fall outside the tab.
	 */
	private int arc = 10;
	
	/**
	 * Swing looks this factory up by reflection; each tabbed pane gets its own instance.
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new AluminumJideTabbedPaneUI();
	}
	
	protected Insets getContentBorderInsets(int tabPlacement)
	{
		// Zero on every side, so no space is reserved for a content border that the empty painters
		// below never draw.
		return new Insets(0, 0, 0, 0);
	}
	
	protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
	{
	}
	
	protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
	{
	}
	
	protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
	{
	}
	
	protected void paintContentBorderRightEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
	{
	}
	
	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
	{
		Graphics2D g2 = (Graphics2D) g;
		// Antialiasing is switched on for the rounded shapes and switched off again at the end, so
		// later painting with the same Graphics is not smoothed.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		if(tabPlacement == SwingConstants.BOTTOM)
		{
			// Only the bottom corners show curved: the shape starts arc above the tab.
			g.setColor(Theme.LIGHT_BG_COLOR);
			// This flat fill shows as a one-pixel outline because the gradient shape below is
			// inset by 1 on each side. With arc 10 and a 20-pixel tab, the shape spans y-10 to
			// y+20.
			g.fillRoundRect(x, y - arc, w, h + arc, arc, arc);
			
			// A selected bottom tab gets a flat fill, since both gradient ends are
			// BUTTON_BAR_START. Unselected ones shade from BUTTON_BAR_END at the top to
			// BUTTON_BAR_START at the bottom.
			g2.setPaint(isSelected
				? new GradientPaint(x, y, Theme.BUTTON_BAR_START, x, y + h, Theme.BUTTON_BAR_START)
				: new GradientPaint(x, y, Theme.BUTTON_BAR_END, x, y + h, Theme.BUTTON_BAR_START));
			g2.fill(new RoundRectangle2D.Double(x + 1, y - arc + 1, w - 2, h + arc - 2, arc, arc));
		}
		
		else
		{
			// Only the top corners show curved: the shape runs arc below the tab.
			g.setColor(Theme.BG_COLOR);
			g.fillRoundRect(x, y, w, h + arc, arc, arc);
			
			// The gradient spans y to y+h, and the part of the shape below y+h keeps the end
			// colour.
			g2.setPaint(isSelected
				? new GradientPaint(x, y, Theme.TAB_START, x, y + h, Theme.TAB_END)
				: new GradientPaint(x, y, Theme.BUTTON_BAR_START, x, y + h, Theme.BUTTON_BAR_END));
			g2.fill(new RoundRectangle2D.Double(x + 1, y + 1, w - 2, h + arc - 2, arc, arc));
		}
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
	{
		// Tabs are drawn without a border
	}
}
