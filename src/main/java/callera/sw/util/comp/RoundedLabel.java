package callera.sw.util.comp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import callera.sw.lnf.Theme;

/**
 * Label drawn on a filled rounded rectangle. The sized form fixes the label at w x h; the text
 * form is used for headers and takes its natural size.
 */
@SuppressWarnings("serial")
public class RoundedLabel extends JLabel
{
	private Color color = Theme.ROUNDED_LABEL_COLOR;
	private int arc = 10;
	
	public RoundedLabel(String text)
	{
		super(text);
		setForeground(Theme.TEXT_COLOR);
		setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));
	}
	
	public RoundedLabel(Color c, int w, int h, int arc)
	{
		super();
		this.color = c;
		this.arc = arc;
		
		Dimension d = new Dimension(w, h);
		setMinimumSize(d);
		setPreferredSize(d);
		setMaximumSize(d);
		setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
	}
	
	public void setColor(Color c)
	{
		color = c;
		repaint();
	}
	
	public Color getColor()
	{
		return color;
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);
		g2d.dispose();
		
		super.paintComponent(g);
	}
}
