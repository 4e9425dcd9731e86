/*
 * A JIDE Aqua painter that changes only the dockable-frame title bar. It fills the rect with the
 * frame's content background, then a dark rounded border, then a gradient shape inset by one
 * pixel. The border and gradient shapes extend below the rect so that only their top corners read
 * as rounded. getInstance lazily creates one shared painter.
 */
package callera.sw.lnf;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.plaf.aqua.AquaPainter;
import com.jidesoft.plaf.basic.ThemePainter;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

public class CalleraPainter extends AquaPainter
{
	private static CalleraPainter instance = null;
	
	/**
	 * Creates the painter on the first call and returns that same object afterwards.
	 */
	public static ThemePainter getInstance()
	{
		if(instance == null)
		{
			instance = new CalleraPainter();
		}
		
		return instance;
	}
	
	protected CalleraPainter()
	{
		
	}
	
	@Override
	public void paintDockableFrameTitlePane(JComponent c, Graphics g, Rectangle rect, int orientation, int state)
	{
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		 
		int x = rect.x;
		int y = rect.y;
		int w = rect.width;
		int h = rect.height;
		int arc = 15;
		
		// Requires the title pane's parent to be a DockableFrame; filling with its content color
		// first makes the area outside the rounded corners blend with the content.
		g.setColor(((DockableFrame) c.getParent()).getContentPane().getBackground());
		g.fillRect(x, y, w, h);
		
		g.setColor(Theme.BORDER_COLOR);
		g.fillRoundRect(x, y, w, h + 5, arc, arc);
		
		GradientPaint grad;
				
		if(state == ThemePainter.STATE_SELECTED)
		{
			grad = new GradientPaint(x, y, Theme.BUTTON_BAR_START, 
					x, h, Theme.BUTTON_BAR_END);
		}
		
		else
		{			
			grad = new GradientPaint(x, y, Theme.BUTTON_BAR_START, 
					x, h, Theme.BUTTON_BAR_END);
		}
		
		((Graphics2D) g).setPaint(grad);
		((Graphics2D) g).fill(new RoundRectangle2D.Double(x + 1, y + 1, w - 2, h * 3, arc, arc));
		
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
