/*
 * Swing UI delegate that gives combo boxes the dark theme. installUI sets the colours and a line
 * border once the basic UI has been installed. createArrowButton supplies a flat down arrow in the
 * same grey. The two paint overrides draw a gradient behind the current value and then draw the
 * value without the focus highlight. createUI is the static factory that Swing's UIManager calls,
 * and it returns a new delegate for every component.
 */
package callera.sw.util.comp;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

import callera.sw.lnf.Theme;

/**
 * Dark combo box look: a grey gradient field with light text and a flat arrow button.
 */
public class CalleraComboBoxUI extends BasicComboBoxUI
{
	private static final Color TOP = new Color(110, 110, 110);
	private static final Color BOTTOM = new Color(80, 80, 80);
	
	public static ComponentUI createUI(JComponent c)
	{
		return new CalleraComboBoxUI();
	}
	
	@Override
	public void installUI(JComponent c)
	{
		// super.installUI must run first, because it assigns the comboBox field that the following
		// lines use.
		super.installUI(c);
		comboBox.setForeground(Theme.TEXT_COLOR);
		comboBox.setBackground(BOTTOM);
		comboBox.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR));
	}
	
	@Override
	protected JButton createArrowButton()
	{
		// The arguments are direction, background, shadow, dark shadow and highlight. Background
		// and highlight use the same grey, so the button looks flat, and the arrow is drawn in the
		// text colour.
		JButton b = new BasicArrowButton(BasicArrowButton.SOUTH, BOTTOM, BOTTOM.darker(), Theme.TEXT_COLOR, BOTTOM);
		b.setBorder(BorderFactory.createEmptyBorder());
		return b;
	}
	
	@Override
	public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus)
	{
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// A disabled box uses BOTTOM at both ends, which gives a flat fill.
		Color top = comboBox.isEnabled() ? TOP : BOTTOM;
		// The gradient is anchored to bounds.y, so it spans only the value area and not the whole
		// component.
		g2d.setPaint(new GradientPaint(0, bounds.y, top, 0, bounds.y + bounds.height, BOTTOM));
		g2d.fill(bounds);
		g2d.dispose();
	}
	
	@Override
	public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus)
	{
		// Painted without the selection highlight, so the value stays light on the gradient.
		super.paintCurrentValue(g, bounds, false);
	}
}
