/*
 * Panel that acts as a single button: it draws a dashed rounded box around a centred message and
 * calls the listener when clicked. The panel and its BoxLabel share the rollover flag. Mouse
 * events on either of them set the flag, and the label reads it when it paints. The label sits
 * either in a BorderLayout that stretches it, or, after resetLabelSize, at a fixed size centred in
 * a GridBagLayout.
 */
package callera.sw.util.comp;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.sw.lnf.Theme;
import callera.sw.util.listeners.CreateNewListener;

/**
 * Clickable "add new" area: a message inside a dashed rounded box. A click anywhere on the
 * panel calls the listener's addAddon. Without a label size the box fills the panel; with one
 * it has that size and is centred.
 */
@SuppressWarnings("serial")
public class CreateNewPanel extends JPanel
{
	private static final Color DASH_COLOR = new Color(150, 150, 150);
	/**
	 * Translucent white, with an alpha of 25 out of 255, that lightens the box while the mouse is
	 * over it.
	 */
	private static final Color ROLLOVER_COLOR = new Color(255, 255, 255, 25);
	
	private final CreateNewListener listener;
	private final BoxLabel label;
	/**
	 * Written by the mouse adapter and read by BoxLabel.paintComponent.
	 */
	private boolean rollover = false;
	
	public CreateNewPanel(CreateNewListener listener, String text)
	{
		this(listener, text, null);
	}
	
	public CreateNewPanel(CreateNewListener listener, String text, Dimension labelSize)
	{
		this.listener = listener;
		
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		label = new BoxLabel(text);
		label.setForeground(Theme.TEXT_COLOR);
		label.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
		
		if(labelSize != null)
		{
			resetLabelSize(labelSize);
		}
		
		else
		{
			setLayout(new BorderLayout());
			add(label, BorderLayout.CENTER);
		}
		
		// The same adapter is also added to the label, which receives its own mouse events once it
		// has a listener. This way clicks and hovering over the box reach the same handler as
		// those over the margin.
		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				rollover = true;
				repaint();
			}
			
			@Override
			public void mouseExited(MouseEvent e)
			{
				rollover = false;
				repaint();
			}
			
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// A disabled panel ignores clicks. A null listener is allowed and makes clicks do
				// nothing.
				if(isEnabled() && CreateNewPanel.this.listener != null)
				{
					CreateNewPanel.this.listener.addAddon();
				}
			}
		};
		
		addMouseListener(mouse);
		label.addMouseListener(mouse);
	}
	
	/**
	 * Gives the box a fixed size, centred in the panel.
	 */
	public void resetLabelSize(Dimension d)
	{
		// Minimum, preferred and maximum sizes are all set, so the layout keeps exactly this size.
		label.setMinimumSize(d);
		label.setPreferredSize(d);
		label.setMaximumSize(d);
		
		// Removing all children first lets this method be called again. A GridBagLayout with
		// default constraints centres its single child.
		removeAll();
		setLayout(new GridBagLayout());
		add(label);
		revalidate();
	}
	
	public void setLabelFont(Font font)
	{
		label.setFont(font);
	}
	
	private class BoxLabel extends JLabel
	{
		public BoxLabel(String text)
		{
			super(text, SwingConstants.CENTER);
		}
		
		@Override
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			// The box is inset by 2 px on each side, which leaves room for the 2-px stroke.
			int w = getWidth() - 4;
			int h = getHeight() - 4;
			
			if(rollover)
			{
				g2d.setColor(ROLLOVER_COLOR);
				g2d.fillRoundRect(2, 2, w, h, 16, 16);
			}
			
			g2d.setColor(DASH_COLOR);
			// The dashes are 6 px on and 5 px off, with rounded caps.
			g2d.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, new float[] {6f, 5f}, 0f));
			g2d.drawRoundRect(2, 2, w, h, 16, 16);
			g2d.dispose();
			
			// super paints afterwards, so the text is drawn over the box.
			super.paintComponent(g);
		}
	}
}
