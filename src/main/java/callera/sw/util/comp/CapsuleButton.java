/*
 * Pill-shaped JButton that paints its own background and then lets JButton paint the text and icon
 * on top. The gradient colours depend on the button state: disabled, pressed, rollover or normal,
 * in that order of precedence. setEnabled also switches the text colour between GroupButton's two
 * constants.
 */
package callera.sw.util.comp;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;

/**
 * Pill-shaped push button: both ends are half circles. The fill is a vertical gradient between
 * the two theme colours, grey unless setTheme picks others.
 */
@SuppressWarnings("serial")
public class CapsuleButton extends JButton
{
	private static final Color BORDER_COLOR = new Color(30, 30, 30);
	
	/**
	 * Default gradient colours; setTheme replaces both of them.
	 */
	private Color start = new Color(110, 110, 110);
	private Color end = new Color(70, 70, 70);
	
	public CapsuleButton()
	{
		this(null);
	}
	
	public CapsuleButton(String text)
	{
		super(text);
		
		setRolloverEnabled(true);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setOpaque(false);
		setForeground(GroupButton.TEXT_COLOR);
		setFont(getFont().deriveFont(Font.BOLD, 11f));
		// The horizontal margin of 14 keeps the text clear of the rounded ends.
		setMargin(new Insets(3, 14, 3, 14));
	}
	
	/**
	 * Larger text and padding, for the main buttons of a page.
	 */
	public void makeBig()
	{
		setFont(getFont().deriveFont(Font.BOLD, 13f));
		setMargin(new Insets(6, 20, 6, 20));
		// revalidate makes the layout pick up the larger preferred size.
		revalidate();
	}
	
	/**
	 * Both colours are used when the button paints, and GradientPaint does not accept null
	 * colours.
	 */
	public void setTheme(Color start, Color end)
	{
		this.start = start;
		this.end = end;
		repaint();
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// The text colour is set explicitly here, so it has to be switched again every time the
		// enabled state changes.
		setForeground(enabled ? GroupButton.TEXT_COLOR : GroupButton.DISABLED_TEXT);
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		int w = getWidth();
		int h = getHeight();
		Color c1 = start;
		Color c2 = end;
		
		if(!isEnabled())
		{
			c1 = c2 = new Color(90, 90, 90);
		}
		
		else if(getModel().isPressed())
		{
			// When pressed, the gradient is reversed and darkened, so the button looks pushed in.
			c1 = end.darker();
			c2 = start.darker();
		}
		
		else if(getModel().isRollover())
		{
			c1 = start.brighter();
			c2 = end.brighter();
		}
		
		// Using the height as the arc gives half-circle ends; a 30-px-high button gets an arc of
		// 29 over a height of 29. Width - 1 and height - 1 keep the outline inside the bounds.
		RoundRectangle2D shape = new RoundRectangle2D.Float(0, 0, w - 1, h - 1, h - 1, h - 1);
		g2d.setPaint(new GradientPaint(0, 0, c1, 0, h, c2));
		g2d.fill(shape);
		g2d.setColor(BORDER_COLOR);
		g2d.draw(shape);
		g2d.dispose();
		
		// Content area filling is off, so super paints only the text and icon, on top of the
		// custom fill.
		super.paintComponent(g);
	}
}
