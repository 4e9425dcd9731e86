// Stand-in for JIDE's commercial com.jidesoft.combobox.ColorComboBox: a colour swatch (with an
// optional hex value and drop-down button) that opens Swing's JColorChooser when clicked and
// sends an ActionEvent to its listeners when the user picks a colour.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

public class ColorComboBox extends JPanel
{
	private Color selectedColor;
	private boolean editable = true;
	private boolean colorValueVisible = true;
	private Swatch swatch;
	private BasicArrowButton button;
	
	public ColorComboBox()
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(Color.GRAY));
		
		swatch = new Swatch();
		button = new BasicArrowButton(SwingConstants.SOUTH);
		button.setFocusable(false);
		button.addActionListener(e -> showPopup());
		
		swatch.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				showPopup();
			}
		});
		
		add(swatch, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
	}
	
	public Color getSelectedColor()
	{
		return selectedColor;
	}
	
	/**
	 * Sets the colour shown; only a colour picked by the user is sent to the action listeners.
	 */
	public void setSelectedColor(Color color)
	{
		selectedColor = color;
		swatch.repaint();
	}
	
	public void setColorValueVisible(boolean visible)
	{
		colorValueVisible = visible;
		swatch.revalidate();
		swatch.repaint();
	}
	
	public void setButtonVisible(boolean visible)
	{
		button.setVisible(visible);
	}
	
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}
	
	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}
	
	/**
	 * Lets the user choose a colour; nothing happens while disabled or not editable.
	 */
	public void showPopup()
	{
		if(!isEnabled() || !editable)
		{
			return;
		}
		
		// Opens Swing's modal JColorChooser with a fixed English title, where JIDE's ColorComboBox
		// drops down a palette popup.
		Color chosen = JColorChooser.showDialog(this, "Choose a Color", selectedColor);
		
		if(chosen != null)
		{
			setSelectedColor(chosen);
			ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "comboBoxChanged");
			
			for(ActionListener l : listenerList.getListeners(ActionListener.class))
			{
				l.actionPerformed(e);
			}
		}
	}
	
	private class Swatch extends JComponent
	{
		@Override
		public Dimension getPreferredSize()
		{
			return new Dimension(colorValueVisible ? 90 : 24, 18);
		}
		
		@Override
		protected void paintComponent(Graphics g)
		{
			int box = colorValueVisible ? Math.min(getHeight(), 24) : getWidth();
			
			if(selectedColor != null)
			{
				g.setColor(selectedColor);
				g.fillRect(2, 2, box - 4, getHeight() - 4);
			}
			
			g.setColor(Color.DARK_GRAY);
			g.drawRect(2, 2, box - 5, getHeight() - 5);
			
			if(colorValueVisible && selectedColor != null)
			{
				g.setColor(getForeground());
				String text = String.format("#%06X", selectedColor.getRGB() & 0xFFFFFF);
				g.drawString(text, box + 4, (getHeight() + g.getFontMetrics().getAscent()) / 2 - 2);
			}
		}
	}
}
