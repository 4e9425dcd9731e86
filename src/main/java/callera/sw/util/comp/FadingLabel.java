/*
 * JLabel whose whole painting is blended at the current alpha, from fully transparent at 0 to
 * fully opaque at 1.
 */
package callera.sw.util.comp;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label painted with an adjustable opacity; "alpha" is a bean property so animators can fade
 * it.
 */
@SuppressWarnings("serial")
public class FadingLabel extends JLabel
{
	private float alpha = 1.0f;
	
	public FadingLabel(Icon icon)
	{
		super(icon);
	}
	
	public float getAlpha()
	{
		return alpha;
	}
	
	public void setAlpha(float alpha)
	{
		// Values are clamped to 0 to 1, which is the range AlphaComposite.getInstance accepts; 1.2
		// becomes 1.
		this.alpha = Math.max(0f, Math.min(1f, alpha));
		repaint();
	}
	
	@Override
	public void paint(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		// paint is overridden rather than paintComponent, so the border fades too. The composite
		// is set on a copy of the graphics, so it does not affect other components.
		super.paint(g2d);
		g2d.dispose();
	}
}
