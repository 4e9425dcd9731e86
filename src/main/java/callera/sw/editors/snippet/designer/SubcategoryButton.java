/*
 * Paints a subcategory toggle button itself: a gradient fill and a border in one of four shapes
 * chosen by style, with the button's own label and icon painted on top. When the button belongs to
 * a listing, the selected look follows the listing's selectedButton rather than the button model.
 * A press asks that listing to select the button, repaint all the buttons and refresh the parent
 * container.
 */
package callera.sw.editors.snippet.designer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JToggleButton;

import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.Util;

@SuppressWarnings("serial")
public class SubcategoryButton extends JToggleButton implements MouseListener
{
	private final SubcategoryListing categoryPanel;	
	/**
	 * Returned by getName in place of the component name; other classes find buttons by comparing
	 * it with localized names.
	 */
	private String name;
	
	private boolean useBigBlueTheme = false;

	public SubcategoryButton(int style, SubcategoryListing categoryPanel, String name)
	{		
		super(name);		
		
		this.name = name;

		this.categoryPanel = categoryPanel;
		
		// The icon is chosen from the label text: two fixed names and two localized mobile names.
		if(name.equals("Flash APIs"))
		{
			setIcon(Loader.loadIcon("res/designer/flash.png"));
		}
		else if(name.equals("iOS APIs"))
		{
			setIcon(Loader.loadIcon("res/designer/mobile.png"));
		}
		else if(name.equals(LanguagePack.get().get("cat.controls.mobile")) || name.equals(LanguagePack.get().get("cat.controls.mobile2")))
		{
			setIcon(Loader.loadIcon("res/designer/mobile.png"));
		}
		
		setForeground(Color.WHITE);
		
		if(Util.isMacOSX())
		{
			setFont(new Font("Lucida Grande", Font.BOLD, 10));
			
			if(Util.isJava16orNewer())
			{
				setMargin(new Insets(4, 0,4, 0));
				setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
			}
			
			else
			{
				setMargin(new Insets(4, 7, 4, 7));
				setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
			}		
			
			// Computed after the font, margin and border are set, so the width follows the text
			// while the height is fixed at 25.
			setPreferredSize(new Dimension(getPreferredSize().width, 25));			
		}
		
		else
		{
			setFont(new Font("Arial", Font.BOLD, 11));
			setMargin(new Insets(3, 7, 3, 7));
			setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));	
			setPreferredSize(new Dimension(getPreferredSize().width, 25));
		}
		
		if(LanguagePack.usingEasternLanguage())
		{
			// Set after the platform fonts, so it replaces them for eastern languages.
			setFont(new Font("Arial Unicode MS", Font.PLAIN, 13));
		}
		
		addMouseListener(this);	

		this.style = style;
		setRolloverEnabled(true);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);		
		
		setForeground(TEXT_COLOR);
	}
	
	public String getName()
	{
		return name;
	}
	
	public void switchToBigBlueTheme()
	{
		this.useBigBlueTheme = true;
	}
	
	public void mousePressed(MouseEvent e) 
	{
		// Without a listing a press changes nothing beyond the toggle model.
		if(categoryPanel != null)
		{
			categoryPanel.selectButton(this);
			categoryPanel.repaintButtons();
			categoryPanel.refreshParent(this);
		}
	}

	public void mouseReleased(MouseEvent e){}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseClicked(MouseEvent e) {}

	//Color Scheme! (The Sexy Colors!).
	private static final Color COLOR1 = new Color(255, 255, 255);
	private static final Color COLOR2 = new Color(141, 141, 141);
	
	private static Color COLOR3 = new Color(150, 172, 200);
	private static Color COLOR4 = new Color(80, 100, 120);

	private static final Color BORDER_COLOR = new Color(77, 77, 77);
	private static final Color BORDER_COLOR2 = new Color(30, 100, 180);
	private static final Color TEXT_COLOR = new Color(23, 23, 23);
	
	private int style;
	/**
	 * Corner diameter of the rounded shapes, in pixels.
	 */
	private int arc = 10;	
	
	public void paintComponent(Graphics g) 
	{		
		// Works on a copy so the hints and clip changed here stay off g; each of the four styles
		// disposes the copy.
		Graphics2D g2d = (Graphics2D)g.create();		
		int h = getHeight();
		int w = getWidth();

		//For Drawing Beauty
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);		
		
		GradientPaint p1;
		GradientPaint p2;
		
		if(useBigBlueTheme)
		{
			// Big blue theme: the border runs from the border gray darkened twice at the top to
			// darkened once at the bottom.
			p1 = new GradientPaint(0, 0, BORDER_COLOR.darker().darker(), 0, h - 1, BORDER_COLOR.darker());
			p2 = new GradientPaint(0, 1, BORDER_COLOR.darker().darker(), 0, h - 3, BORDER_COLOR.darker());
		}
		else
		{
			p1 = new GradientPaint(0, 0, BORDER_COLOR,	0, h - 1, BORDER_COLOR);
			p2 = new GradientPaint(0, 1, BORDER_COLOR, 0, h - 3, BORDER_COLOR);
		}
		
		GradientPaint GP;
		
		//Normal Color
		if(!getModel().isPressed() && ((categoryPanel == null && !getModel().isSelected()) || (categoryPanel != null && !equals(categoryPanel.selectedButton))))
		{		
			// Unselected means not pressed and also not the listing's selectedButton, or, without
			// a listing, not selected in the model.
			GP = new GradientPaint(0, 0, COLOR1, 0, h, COLOR2, true);
			this.setForeground(Color.BLACK);
		}
		
		else
		{
			if(useBigBlueTheme)
			{
				GP = new GradientPaint(0, 0, COLOR3, 0, h, COLOR4, true);
			}
			else
			{
				GP = new GradientPaint(0, 0, COLOR3, 0, h, COLOR4, true);
			}
				
			this.setForeground(Color.white);
		}
		
		//Mouseover Color
		if(getModel().isRollover() && !getModel().isSelected())
		{
			// Hover turns the border blue, but only while the model is not selected.
			p1 = new GradientPaint(0, 0, BORDER_COLOR2, 0, h - 1, BORDER_COLOR2);
			p2 = new GradientPaint(0, 1, BORDER_COLOR2, 0, h - 3, BORDER_COLOR2);
		}
		
		g2d.setPaint(GP);
		if(style == 0)
		{
			// Style 0: the fill is clipped to a rounded rectangle covering the whole button, and
			// the same outline is then drawn.
			RoundRectangle2D.Float r2d = new RoundRectangle2D.Float(0, 0, w - 1, h - 1, arc, arc);
	
			//Clip edges
			Shape clip = g2d.getClip();
			g2d.clip(r2d);
			
			//Paint the background
			g2d.fillRect(0, 0, w, h);
			g2d.setClip(clip);
			g2d.setPaint(p1);
	
			//Draw the border and shadow
			g2d.drawRoundRect(0, 0, w - 1, h - 1, arc, arc);
			g2d.dispose();
		}
		else if(style == 1)
		{
			// Style 1: the rounded shape ends 19 pixels (arc + 9) past the right edge, so only the
			// left corners are rounded; a straight line at w - 1 closes the right side.
			RoundRectangle2D.Float r2d = new RoundRectangle2D.Float(0, 0, w + arc + 9, h - 1, arc, arc);
			
			//Clip edges
			Shape clip = g2d.getClip();
			g2d.clip(r2d);
			
			//Paint the background
			g2d.fillRect(0, 0, w, h);
			g2d.setClip(clip);
			g2d.setPaint(p1);
			
			// Draw the border and shadow
			g2d.drawRoundRect(0, 0, w + arc + 9, h - 1, arc, arc);
			g2d.setPaint(p1);

			g2d.drawLine(w - 1, 1, w - 1, h);
			g2d.dispose();			
		}	
		else if(style == 2)
		{
			//Paint the background
			g2d.fillRect(0, 0, w, h);			
			// Style 2 has no clip: the rectangle runs from x = -5 to w + 4, so its left and right
			// sides fall outside the button and only the top and bottom show, while the line at w
			// - 1 draws the right side.
			g2d.setPaint(p1);

			// Draw the border and shadow
			g2d.drawRect(-5, 0, w + 9, h - 1);
			g2d.setPaint(p2);
			g2d.drawLine(w - 1, 1, w - 1, h);			
			g2d.dispose();			
		}
		else if(style == 3)
		{			
			// Style 3: the shape starts 20 pixels left of the button, so only the right corners
			// are rounded.
			RoundRectangle2D.Float r2d = new RoundRectangle2D.Float(-20, 0, w - 1 + 20, h - 1, arc, arc);
	
			// Clip edges
			Shape clip = g2d.getClip();
			g2d.clip(r2d);
			
			//Paint the background
			g2d.fillRect(0, 0, w, h);
			g2d.setClip(clip);
			g2d.setPaint(p1);
	
			// Draw the border and shadow			
			g2d.drawRoundRect(-20, 0, w - 1 + 20, h - 1, arc, arc);
			g2d.dispose();
		}
		
		// Paints the label and icon over the custom fill; the content area fill was turned off in
		// the constructor.
		super.paintComponent(g);
		
		((Graphics2D)g).setRenderingHint
		(
			RenderingHints.KEY_ANTIALIASING, 
			RenderingHints.VALUE_ANTIALIAS_OFF
		);
		
		((Graphics2D)g).setRenderingHint
		(
			RenderingHints.KEY_TEXT_ANTIALIASING, 
			RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
		);
	}
}
