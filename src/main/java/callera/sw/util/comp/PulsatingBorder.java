package callera.sw.util.comp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * A glowing outline that fades in and out a few times to draw the eye to a component. It keeps
 * the insets of the border it temporarily replaces, so the component's layout does not move.
 */
public class PulsatingBorder implements Border
{
	private static final Color GLOW = new Color(255, 220, 60);
	private static final int PULSES = 3;
	private static final int STEPS_PER_PULSE = 16;
	private static final int FRAME_MILLIS = 40;
	
	private final Border original;
	private float level = 0f;
	
	private PulsatingBorder(Border original)
	{
		this.original = original;
	}
	
	/**
	 * Pulses the component's outline, then puts its own border back.
	 */
	public static void pulse(final JComponent c)
	{
		if(c.getBorder() instanceof PulsatingBorder)
		{
			return;
		}
		
		final PulsatingBorder border = new PulsatingBorder(c.getBorder());
		c.setBorder(border);
		
		final Timer timer = new Timer(FRAME_MILLIS, null);
		
		timer.addActionListener(new ActionListener()
		{
			private int frame = 0;
			
			public void actionPerformed(ActionEvent e)
			{
				frame++;
				double phase = (frame % STEPS_PER_PULSE) / (double) STEPS_PER_PULSE;
				border.level = (float) Math.sin(phase * Math.PI);
				c.repaint();
				
				if(frame >= PULSES * STEPS_PER_PULSE)
				{
					timer.stop();
					c.setBorder(border.original);
					c.repaint();
				}
			}
		});
		
		timer.start();
	}
	
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		if(original != null)
		{
			original.paintBorder(c, g, x, y, width, height);
		}
		
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(new Color(GLOW.getRed(), GLOW.getGreen(), GLOW.getBlue(), Math.round(255 * level)));
		g2d.setStroke(new BasicStroke(3f));
		g2d.drawRoundRect(x + 1, y + 1, width - 3, height - 3, 10, 10);
		g2d.dispose();
	}
	
	public Insets getBorderInsets(Component c)
	{
		return original == null ? new Insets(0, 0, 0, 0) : original.getBorderInsets(c);
	}
	
	public boolean isBorderOpaque()
	{
		return false;
	}
}
