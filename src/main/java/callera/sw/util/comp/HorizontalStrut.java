package callera.sw.util.comp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Box;
import javax.swing.JComponent;

/**
 * Thin vertical divider placed between buttons of horizontal bars: a dark line with a light
 * line beside it.
 */
@SuppressWarnings("serial")
public class HorizontalStrut extends JComponent
{
	private static final Color DARK = new Color(60, 60, 60);
	private static final Color LIGHT = new Color(255, 255, 255, 70);
	
	public HorizontalStrut()
	{
		this(18);
	}
	
	public HorizontalStrut(int height)
	{
		Dimension d = new Dimension(2, height);
		setMinimumSize(d);
		setPreferredSize(d);
		setMaximumSize(d);
		setAlignmentY(CENTER_ALIGNMENT);
	}
	
	/**
	 * Adds a divider with a little space on each side.
	 */
	public static void addStrut(JComponent bar)
	{
		bar.add(Box.createHorizontalStrut(3));
		bar.add(new HorizontalStrut());
		bar.add(Box.createHorizontalStrut(3));
	}
	
	/**
	 * Adds only the divider.
	 */
	public static void addStrutNoBorder(JComponent bar)
	{
		bar.add(new HorizontalStrut());
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		g.setColor(DARK);
		g.drawLine(0, 0, 0, getHeight());
		g.setColor(LIGHT);
		g.drawLine(1, 0, 1, getHeight());
	}
}
