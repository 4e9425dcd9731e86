/*
 * Draws a fixed-size row of MAX star polygons: the first getShownStars() of them are painted in ON
 * and the rest in OFF. reset clamps and stores the rating, then repaints. Subclasses override
 * getShownStars to show another count, such as a hover preview, without changing the stored
 * rating.
 */
package callera.sw.app.forge;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * Shows a rating as five stars, the first "stars" of them filled.
 */
public class StarLabel extends JLabel
{
	public static final int MAX = 5;
	public static final int SIZE = 14;
	public static final int GAP = 2;
	
	protected static final Color ON = new Color(0xf5c400);
	protected static final Color OFF = new Color(0x777777);
	
	protected int stars;
	
	public StarLabel(int stars)
	{
		setOpaque(false);
		// The width fits MAX cells of SIZE plus GAP (5 * 16 = 80), and the extra 2 pixels of
		// height leave a margin around the SIZE-tall stars. Setting the minimum, preferred and
		// maximum sizes to the same value stops layouts from stretching the row.
		Dimension d = new Dimension(MAX * (SIZE + GAP), SIZE + 2);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		reset(stars);
	}
	
	public void reset(int stars)
	{
		// Clamped to 0..MAX, so reset(7) stores 5 and reset(-1) stores 0.
		this.stars = Math.max(0, Math.min(MAX, stars));
		repaint();
	}
	
	public int getStars()
	{
		return stars;
	}
	
	protected int getShownStars()
	{
		return stars;
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		// Paints on a copy so the antialiasing hint does not leak into other painting; the copy is
		// disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int shown = getShownStars();
		
		for(int i = 0; i < MAX; i++)
		{
			// Star i is centred at i * 16 + 7 across and 8 down, with radius 7, so star 0 spans x
			// 0..14 and star 4 spans x 64..78.
			Polygon p = star(i * (SIZE + GAP) + SIZE / 2, 1 + SIZE / 2, SIZE / 2);
			g2.setColor(i < shown ? ON : OFF);
			g2.fillPolygon(p);
		}
		
		g2.dispose();
	}
	
	private static Polygon star(int cx, int cy, int r)
	{
		Polygon p = new Polygon();
		
		// The ten points alternate between an outer tip (radius r) and an inner notch (0.45 r).
		// They are 36 degrees apart, starting straight up at -90 degrees.
		for(int i = 0; i < 10; i++)
		{
			double radius = (i % 2 == 0) ? r : r * 0.45;
			double a = -Math.PI / 2 + i * Math.PI / 5;
			p.addPoint(cx + (int) Math.round(radius * Math.cos(a)), cy + (int) Math.round(radius * Math.sin(a)));
		}
		
		return p;
	}
}
