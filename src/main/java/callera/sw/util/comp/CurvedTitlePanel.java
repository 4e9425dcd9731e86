/*
 * Title bar for the undecorated dialogs: a centred bold label in a BorderLayout over a command-bar
 * gradient. It stays 26 px high, and when curved only its top corners are rounded. setTitle and
 * getTitle pass straight through to the label.
 */
package callera.sw.util.comp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.sw.lnf.Theme;

/**
 * Title bar of the undecorated dialogs: the centred title on a dark gradient. When curved, the
 * top corners are rounded; a line in the border colour runs along the bottom. Other components
 * (the close button and spacers) go WEST and EAST of the title.
 */
@SuppressWarnings("serial")
public class CurvedTitlePanel extends JPanel
{
	private static final int HEIGHT = 26;
	private static final int ARC = 14;
	
	private final JLabel label;
	private final Color borderColor;
	private final boolean curved;
	
	public CurvedTitlePanel(String title, Color borderColor, boolean curved)
	{
		this.borderColor = borderColor;
		this.curved = curved;
		
		setOpaque(false);
		setLayout(new BorderLayout());
		
		label = new JLabel(title, SwingConstants.CENTER);
		label.setForeground(Theme.TEXT_COLOR);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 12f));
		add(label, BorderLayout.CENTER);
		
		// Stretching layouts such as BorderLayout NORTH widen the bar but keep its preferred
		// height of 26.
		setPreferredSize(new Dimension(100, HEIGHT));
	}
	
	public void setTitle(String title)
	{
		label.setText(title);
	}
	
	public String getTitle()
	{
		return label.getText();
	}
	
	/**
	 * Lays the bar out again after one of its side components was hidden.
	 */
	public void reset()
	{
		revalidate();
		repaint();
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		int w = getWidth();
		int h = getHeight();
		
		g2d.setPaint(new GradientPaint(0, 0, Theme.COMMAND_BAR_START, 0, h, Theme.COMMAND_BAR_END));
		
		if(curved)
		{
			// The rounded rectangle extends ARC below the bottom edge, so only the top corners
			// show as curves.
			g2d.fill(new RoundRectangle2D.Float(0, 0, w, h + ARC, ARC, ARC));
		}
		
		else
		{
			g2d.fillRect(0, 0, w, h);
		}
		
		g2d.setColor(borderColor);
		// The border line is drawn on the last pixel row, on top of the fill.
		g2d.drawLine(0, h - 1, w, h - 1);
		g2d.dispose();
	}
}
