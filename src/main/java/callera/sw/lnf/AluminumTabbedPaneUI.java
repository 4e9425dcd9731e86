/*
 * A Swing tabbed-pane delegate that draws tabs as antialiased rounded gradients with no tab
 * outline and no box around the content. Tabs on top extend their shape arc pixels below the tab
 * so the rounded lower corners fall outside it, and other placements shift the shape up by the
 * same amount. Swing obtains the delegate through createUI.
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
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class AluminumTabbedPaneUI extends BasicTabbedPaneUI
{
	/**
	 * Serves both as the corner diameter and as the distance the tab shape overhangs its bounds.
	 */
	private int arc = 10;

	public static ComponentUI createUI(JComponent c) 
    {
        return new AluminumTabbedPaneUI();
    }
	
	protected void installDefaults()
	{
		super.installDefaults();	
		// Keeps 4 px on the left and right only; tabInsets shares this same Insets object.
		selectedTabPadInsets = new Insets(0, 4, 0, 4);
		tabInsets = selectedTabPadInsets;
		tabRunOverlay = 10;
	}
	
	protected Insets getContentBorderInsets(int tabPlacement)
	{
		return new Insets(0, 0, 0, 0);		// This surrounds the content wholy. 
	}
	
	/**
	 * Zero keeps selected and unselected labels at the same height, where the base class would
	 * nudge the selected one.
	 */
	protected int getTabLabelShiftY(int tabPlacement, int tabIndex, boolean isSelected)
	{
		return 0;
	}
	
	protected void paintContentBorderTopEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
	{
		// We don't need to paint anything above the tabs/content
	}
	
	protected void paintContentBorderBottomEdge(Graphics g, int tabPlacement, int selectedIndex, int x, int y, int w, int h)
	{
		// No box around content
	}
	
	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
	{	
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if(tabPlacement == SwingConstants.TOP)
		{
			g.setColor(Theme.BG_COLOR);
			// The dark fill sits one pixel outside the gradient shape drawn next, leaving a 1 px
			// rim around each tab.
			g.fillRoundRect(x, y, w, h + arc, arc, arc);
			
			GradientPaint grad;
			
			if(isSelected)
			{
				grad = new GradientPaint(x, y, Theme.TAB_START,
						x, h, Theme.TAB_END);		
			}	
			
			else
			{			
				grad = new GradientPaint(x, y, Theme.BUTTON_BAR_START, 
					x, h, Theme.BUTTON_BAR_END);
			}
			
			((Graphics2D) g).setPaint(grad);
			((Graphics2D) g).fill(new RoundRectangle2D.Double(x + 1, y + 1, w - 2, h + arc - 2, arc, arc));
		}
		
		else
		{
			// For non-top placements the selected tab's gradient has the same color at both ends,
			// so it paints flat.
			g.setColor(Theme.LIGHT_BG_COLOR);
			g.fillRoundRect(x, y - arc, w, h + arc, arc, arc);
			
			GradientPaint grad;
			
			if(isSelected)
			{
				grad = new GradientPaint(x, y, Theme.BUTTON_BAR_START, 
					x, h, Theme.BUTTON_BAR_START);		
			}	
			
			else
			{			
				grad = new GradientPaint(x, y, Theme.BUTTON_BAR_END, 
					x, h, Theme.BUTTON_BAR_START);
			}
			
			((Graphics2D) g).setPaint(grad);
			((Graphics2D) g).fill(new RoundRectangle2D.Double(x + 1, y - arc + 1, w - 2, h + arc - 2, arc, arc));
		}
		
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected)
	{
		// Tabs are drawn without a border
	}
}
