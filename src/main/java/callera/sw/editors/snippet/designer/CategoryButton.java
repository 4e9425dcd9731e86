/*
 * Draws one entry of a category list as a rounded, gradient-filled button with a coloured strip on
 * its left edge. Pressing it makes the owning CategoryListing select it, repaint its buttons and
 * refresh the parent. Mouse movement sets a rollover flag that lightens the gradient's end colour.
 * The flag is cleared again after every paint. Painting reads the listing's selectedButton to
 * decide whether the whole body takes the category colour.
 */
package callera.sw.editors.snippet.designer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import callera.sw.loc.LanguagePack;

class CategoryButton extends JButton implements MouseListener, MouseMotionListener
{
	private final static int ARC_SIZE = 10;
	
	/**
	 * Palette for the body and outline; the category colour only tints the strip and the selected
	 * state.
	 */
	private BlockTheme theme = BlockTheme.GRAY;
	
	private final CategoryListing categoryPanel;
	/**
	 * Category colour passed to the constructor, used for the left strip and, when selected, the
	 * whole body.
	 */
	private Color color = Color.orange; 

	private String name;		
	/**
	 * Set by mouseMoved and cleared by paintBlock, so the highlight needs fresh movement before
	 * each repaint.
	 */
	private boolean isRollover = false;				
	
	public CategoryButton(CategoryListing categoryPanel, String name, Color color)
	{
		super(name);
		
		this.name = name;
		this.categoryPanel = categoryPanel;
		
		setForeground(Color.WHITE);
		setFont(new Font("Verdana", Font.BOLD, 10));

		// Eastern-language packs replace the Verdana font with Arial Unicode MS at 12 points.
		if (LanguagePack.usingEasternLanguage())
		{
			setFont(new Font("Arial Unicode MS", Font.PLAIN, 12));
		}
		
		// The 20-pixel left padding keeps the label clear of the coloured strip.
		setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		setHorizontalAlignment(LEFT);
		
		Dimension d = new Dimension(116, 20);						
		setMinimumSize(d);
		
		setBorderPainted(false);
		setContentAreaFilled(false);			
		setFocusPainted(false);
		
		addMouseListener(this);
		addMouseMotionListener(this);      		
		
		this.color = color;
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public void mouseMoved(MouseEvent e) 
	{		
		isRollover = true;    
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) 
	{ 	
		// Selection is updated before the repaint, so buttons paint against the new
		// selectedButton.
		categoryPanel.selectButton(this);
		categoryPanel.repaintButtons();
		categoryPanel.refreshParent(this);
	}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) 
	{				
		isRollover = false;
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {}	
	
	@Override	
	public void paintComponent(Graphics g) 
	{						
		paintBlock(g);		
		
		Graphics2D g2d = (Graphics2D) g;		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);				
		
		// Shifts the label 7 pixels left before the standard JButton painting draws the text.
		g.translate(-7, 0);
		super.paintComponent(g2d);
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}
	
	public void paintBlock(Graphics g)
	{
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				
		int dx = getSize().width - getPreferredSize().width;
		int dy = getSize().height - getPreferredSize().height;

		dx = 0;
		dy = 0;
		
		Rectangle rect = new Rectangle(dx/2, dy/2, getSize().width, getSize().height);
						
		int x = rect.x; 
		int y = rect.y;
		int w = rect.width;
		int h = rect.height;

		g.setColor(theme.shadow);	
		// Full-size shadow fill; the smaller body drawn next leaves a one-pixel outline of it.
		g.fillRoundRect(x, y, w, h, ARC_SIZE, ARC_SIZE);								
		
		// Shrinks the body rectangle by one pixel on every side.
		x++;
		y++;
		w -= 2;
		h -= 2;
		
		if(isRollover)			
			((Graphics2D) g).setPaint(new GradientPaint(x, y, theme.main, x, h, theme.shadow.brighter()));				
		
		else
			((Graphics2D) g).setPaint(new GradientPaint(x, y, theme.main, x, h, theme.shadow));
		
		((Graphics2D) g).fill(new RoundRectangle2D.Double(x, y, w, h, ARC_SIZE, ARC_SIZE));		
		
		// Clipping to the first 4 pixels paints only a thin strip of the rounded shape in the
		// category colour.
		g.setClip(x,y,4,h);
		((Graphics2D) g).setPaint(new GradientPaint(x, y, color, x, h, color.darker()));			
		((Graphics2D) g).fill(new RoundRectangle2D.Double(x, y, w, h, ARC_SIZE, ARC_SIZE));		
		g.setClip(null);
						
		// When selected, the remaining width is filled with the category gradient still held in
		// the paint.
		if(this.equals(categoryPanel.selectedButton)) 
		{
			g.setClip(x+4,y,w,h);
			((Graphics2D) g).fill(new RoundRectangle2D.Double(x, y, w, h, ARC_SIZE, ARC_SIZE));
			g.setClip(null);
		}	
		
		else
		{
			g.setClip(x+4,y,w,h);					
			
			if(isRollover)				
				((Graphics2D) g).setPaint(new GradientPaint(x, y, theme.main, x, h, theme.shadow.brighter()));							
				
			else				
				((Graphics2D) g).setPaint(new GradientPaint(x, y, theme.main, x, h, theme.shadow));	
			
			((Graphics2D) g).fill(new RoundRectangle2D.Double(x, y, w, h, ARC_SIZE, ARC_SIZE));					
			g.setClip(null);
		}			
		
		// Cleared here so that later repaints show no highlight until the mouse moves again.
		isRollover = false;
		
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
