/*
 * Panel drawn as a rounded card. The panel is not opaque and fills only a rounded rectangle with
 * its background colour, so whatever lies behind it shows in the corners. A light line along the
 * top and a dark outline are then drawn over the fill. super.paintComponent is never called, so
 * nothing else paints the background.
 */
package callera.sw.util.comp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.JPanel;

import callera.sw.lnf.Theme;

/**
 * Panel painted as a card: its background colour fills a rounded rectangle with a dark outline
 * and a light line along the top edge. The corners outside stay transparent. The colour is
 * the theme's light background unless set: the cards hold white labels.
 */
@SuppressWarnings("serial")
public class DecoratedPanel extends JPanel
{
	private static final int ARC = 10;
	private static final Color OUTLINE = new Color(40, 40, 40);
	private static final Color HIGHLIGHT = new Color(255, 255, 255, 40);
	
	public DecoratedPanel()
	{
		super();
		setOpaque(false);
		// Callers can change this colour through setBackground, because paintComponent reads
		// getBackground each time it paints.
		setBackground(Theme.LIGHT_BG_COLOR);
	}
	
	public DecoratedPanel(LayoutManager layout)
	{
		super(layout);
		setOpaque(false);
		setBackground(Theme.LIGHT_BG_COLOR);
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		int w = getWidth();
		int h = getHeight();
		
		g2d.setColor(getBackground());
		// Width - 1 and height - 1 keep the right and bottom edges of the outline inside the
		// bounds.
		g2d.fillRoundRect(0, 0, w - 1, h - 1, ARC, ARC);
		g2d.setColor(HIGHLIGHT);
		// The highlight is inset by ARC / 2 = 5 px at each end, which keeps it clear of the curved
		// corners. It sits at y = 1, just inside the outline.
		g2d.drawLine(ARC / 2, 1, w - ARC / 2, 1);
		g2d.setColor(OUTLINE);
		g2d.drawRoundRect(0, 0, w - 1, h - 1, ARC, ARC);
		g2d.dispose();
	}
}
