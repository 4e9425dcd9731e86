/*
 * Tab header for a JTabbedPane, made of a label that reads its text from the pane and a drawn
 * cross button. Neither the label nor the button stores a tab index. Instead they ask the pane for
 * this component's index each time they need it, so they stay correct after tabs are added,
 * removed or moved. Removing the tab is done through the pane.
 */
package callera.sw.util.comp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tab header with the tab's title and a small close button that removes the tab.
 */
@SuppressWarnings("serial")
public class ButtonTabComponent extends JPanel
{
	private final JTabbedPane pane;
	
	public ButtonTabComponent(final JTabbedPane pane)
	{
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		// The pane is checked at once because the label and the button both use it later without
		// checking.
		if(pane == null)
		{
			throw new NullPointerException("TabbedPane is null");
		}
		
		this.pane = pane;
		setOpaque(false);
		
		// The title is read from the pane each time, so renamed tabs show their new title.
		JLabel label = new JLabel()
		{
			@Override
			public String getText()
			{
				int i = pane.indexOfTabComponent(ButtonTabComponent.this);
				// While this component is not, or is no longer, a tab component of the pane, the
				// index is -1 and the label shows no text.
				return (i != -1) ? pane.getTitleAt(i) : null;
			}
		};
		
		// This leaves a 5-px gap between the title and the cross.
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		add(label);
		add(new CloseButton());
		setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
	}
	
	private class CloseButton extends JButton implements ActionListener
	{
		public CloseButton()
		{
			setPreferredSize(new Dimension(15, 15));
			setToolTipText("Close");
			setContentAreaFilled(false);
			// Because the button cannot take focus, clicking it leaves focus where it was.
			setFocusable(false);
			setBorderPainted(false);
			setRolloverEnabled(true);
			addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			int i = pane.indexOfTabComponent(ButtonTabComponent.this);
			
			// An index of -1 means the header has already been detached from the pane, so there is
			// nothing to remove.
			if(i != -1)
			{
				pane.remove(i);
			}
		}
		
		@Override
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D) g.create();
			
			if(getModel().isPressed())
			{
				// While the button is held down the cross moves 1 px down and to the right.
				g2.translate(1, 1);
			}
			
			g2.setStroke(new BasicStroke(2));
			g2.setColor(getModel().isRollover() ? Color.RED.darker() : Color.DARK_GRAY);
			// In a 15-px button with delta 5, each stroke runs from 5 to 9 (that is, 15 - 5 - 1)
			// on both axes, which draws a small X.
			int delta = 5;
			g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
			g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
			g2.dispose();
		}
	}
}
