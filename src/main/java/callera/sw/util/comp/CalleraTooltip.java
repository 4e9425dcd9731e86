/*
 * Swing tooltip that renders its tip text as HTML in a white-on-dark-grey text pane, padded by a
 * 10-pixel empty border and fixed at 350 pixels wide. createTooltip builds one for a component,
 * copies that component's tooltip text, and changes shared ToolTipManager settings on every call.
 * setTipText keeps the superclass text and the pane in step, and paintComponent draws a 1-pixel
 * frame and background before painting the pane.
 */
package callera.sw.util.comp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

public class CalleraTooltip extends JToolTip
{
	private JTextPane contents;
	
	private Color borderColor = Color.BLACK.brighter();
	private Color bgColor = Color.DARK_GRAY;
	
	private int borderSize = 10;
	
	private float fontSize = 14;
	
	public static JToolTip createTooltip(JComponent c)
	{
		// Affects the shared manager, so every tooltip in the application, not only this one,
		// stays up without a timed dismissal.
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);
		JToolTip t = new CalleraTooltip();
		t.setComponent(c);
		t.setTipText(c.getToolTipText());
		return t;
	}
	
	public CalleraTooltip()
	{
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(borderSize,borderSize,borderSize,borderSize));
		setLayout(new BorderLayout());
		
		contents = new JTextPane();
		contents.setContentType("text/html");
		contents.setOpaque(true);
		contents.setBackground(bgColor);
		contents.setForeground(Color.WHITE);
		contents.setFont(getFont().deriveFont(fontSize).deriveFont(Font.PLAIN));
		contents.setMaximumSize(new Dimension(350, Integer.MAX_VALUE));
		setMaximumSize(new Dimension(350, Integer.MAX_VALUE));
		add(contents, BorderLayout.CENTER);
	}
	
	public Dimension getPreferredSize()
	{
		// Height is the layout height scaled by 1.4 and truncated, e.g. 100 becomes 140.
		return new Dimension(350, (int) (super.getPreferredSize().height * 1.4f));
	}
	
	public void setTipText(String tipText)
	{
		super.setTipText(tipText);
		contents.setText(tipText);
		contents.revalidate();
		contents.repaint();
	}

	public void paintComponent(Graphics g)
	{
		Container parent = getParent();
		
		if(parent != null && parent instanceof JComponent)
		{
			((JComponent) parent).setOpaque(false);
		}
	
		Graphics2D g2 = (Graphics2D) g;
				
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2.setColor(borderColor);
		g2.fillRect(0,0,getWidth(), getHeight());
		
		g2.setColor(bgColor);
		// Inset one pixel on each side so the borderColor fill shows as a 1-pixel frame.
		g2.fillRect(1,1,getWidth() - 2, getHeight() - 2);
		
		super.paintChildren(g2);
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);	
	}
}
