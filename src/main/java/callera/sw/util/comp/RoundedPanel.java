package callera.sw.util.comp;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Panel whose background is a rounded rectangle in its background colour; the corners outside
 * it stay transparent. Style 0 rounds all four corners, 1 only the top, 3 only the bottom.
 */
@SuppressWarnings("serial")
public class RoundedPanel extends JPanel
{
	/**
	 * Diameter of the rounded corners.
	 */
	public int arcSize = 12;
	
	private final int style;
	
	public RoundedPanel(int style)
	{
		this.style = style;
		setOpaque(false);
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(getBackground());
		
		int w = getWidth();
		int h = getHeight();
		
		if(style == 1)
		{
			g2d.fillRoundRect(0, 0, w, h + arcSize, arcSize, arcSize);
		}
		
		else if(style == 3)
		{
			g2d.fillRoundRect(0, -arcSize, w, h + arcSize, arcSize, arcSize);
		}
		
		else
		{
			g2d.fillRoundRect(0, 0, w, h, arcSize, arcSize);
		}
		
		g2d.dispose();
	}
}
