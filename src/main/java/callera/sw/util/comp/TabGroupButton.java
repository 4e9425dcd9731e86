/*
 * Toggle button drawn as one segment of a grouped tab bar, with the outline chosen by the style
 * code passed in: 0 is fully rounded, 1 rounds only the left corners, 3 only the right corners,
 * and 2 and 5 are square with top and bottom lines. Fill colours come from instance fields that
 * the switchTo methods overwrite. paintComponent chooses among them by pressed, selected or
 * rollover state, then draws the label shifted down one pixel. Any other style value leaves the
 * background unpainted.
 */
package callera.sw.util.comp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JToggleButton;

import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;

@SuppressWarnings("serial")
public class TabGroupButton extends JToggleButton
{		
	private String name;
	public TabGroupButton(int style, String name)
	{
		super(name);
		
		this.name = name;
		setForeground(Color.WHITE);
		
		if(Util.isMacOSX())
		{
			setFont(new Font("Lucida Grande", Font.BOLD, 11));
			setPreferredSize(new Dimension(getPreferredSize().width, 20));
		}
		
		else
		{
			setFont(new Font("Arial", Font.BOLD, 11));					
			setMargin(new Insets(3, 10, 3, 10));
			setPreferredSize(new Dimension(getPreferredSize().width, 23));
		}
		
		if(LanguagePack.usingEasternLanguage())
		{
			// Eastern languages override the platform choice with a plain 13-point Unicode font.
			setFont(new Font("Arial Unicode MS", Font.PLAIN, 13));					
		}	
		
		this.style = style;
		
		setRolloverEnabled(true);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		// TEXT_COLOR is already set here because field initialisers run after super(name) and
		// before this body, even though the fields are declared below. This call replaces the
		// earlier white.
		setForeground(TEXT_COLOR);
	}
	
	public String getName()
	{
		return name;
	}
	
	private Color COLOR1 = new Color(100, 100, 100).darker();
	private Color COLOR2 = new Color(41, 41, 41).darker();
	private Color COLOR3 = COLOR2.brighter();
	private Color COLOR4 = COLOR1.brighter();
	private Color BORDER_COLOR = new Color(77, 77, 77).darker().darker();
	private Color TEXT_COLOR = new Color(193, 193, 193);
	private Color TEXT_COLOR2 = new Color(0x232323);
	
	private Color LIGHTGRAY1 = new Color(0xeaeaea);
	private Color LIGHTGRAY2 = new Color(0x8d8d8d);
	
	private int style = 0;
	private int arc = 15;
		
	public void switchToBlueTheme()
	{
		COLOR1 = new Color(7253979).darker().darker();
		COLOR2 = new Color(4294581).darker().darker();		
		COLOR3 = COLOR1.brighter();
		COLOR4 = COLOR2.brighter();
		BORDER_COLOR = new Color(77, 77, 77).darker();
		TEXT_COLOR = new Color(193, 193, 193);
		arc = 8;
		
		// COLOR3 and COLOR4 were derived from the values above before COLOR1 and COLOR2 are
		// replaced by light greys. The active fill therefore uses the derived colours, while idle
		// and rollover use grey.
		COLOR1 = LIGHTGRAY1;
		COLOR2 = LIGHTGRAY2;
	}
	
	public void switchToBlueTheme2()
	{
		COLOR1 = new Color(7651956).darker();
		COLOR2 = new Color(6464354).darker();
		COLOR3 = new Color(100, 150, 120);
		COLOR4 = new Color(41, 61, 51);
		BORDER_COLOR = new Color(77, 77, 77).darker();
		TEXT_COLOR = new Color(193, 193, 193);
		arc = 8;
			
		COLOR1 = LIGHTGRAY1;
		COLOR2 = LIGHTGRAY2;
	}
	
	public void paintComponent(Graphics g) 
	{
		Graphics2D g2d = (Graphics2D) g.create();
		GradientPaint fillPaint;
		GradientPaint borderPaint;
		GradientPaint highlightPaint;
		
		int height = getHeight();
		int width = getWidth();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		borderPaint = new GradientPaint(0f, 0f, BORDER_COLOR, 0f, height - 1, BORDER_COLOR);
		highlightPaint = new GradientPaint(0f, 1f, BORDER_COLOR, 0f, height - 3, BORDER_COLOR);
		
		if(getModel().isPressed() || getModel().isSelected()) 
		{			 
			fillPaint = new GradientPaint(0f, 0f, COLOR3, 0f, height, COLOR4, true);
			setForeground(Color.white);
		} 
		 
		else if(getModel().isRollover()) 
		{
			fillPaint = new GradientPaint(0f, 0f, COLOR1, 0f, height, COLOR2.brighter(), true);
			setForeground(TEXT_COLOR2);
		}
					 
		else 
		{
			fillPaint = new GradientPaint(0f, 0f, COLOR1, 0f, height, COLOR2, true);
			setForeground(TEXT_COLOR2);
		}
	
		g2d.setPaint(fillPaint);
		
		if(style == 0)
		{		
			RoundRectangle2D.Float r2d = new RoundRectangle2D.Float(0, 0, width - 1, height - 1, arc, arc);
			Shape clip = g2d.getClip();
			g2d.clip(r2d);			
			g2d.fillRect(0,0,width,height);
			g2d.setClip(clip);
			
			g2d.setPaint(borderPaint);
			g2d.drawRoundRect(0,0,width - 1, height - 1, arc, arc);
			
			g2d.dispose();
		}
		
		else if(style == 1)
		{		
			// The rectangle is 20 pixels wider than the button, so its right corners lie outside
			// the clip. For width 80 it spans x 0 to 99 while painting stops at 79, which leaves
			// only the left corners round.
			RoundRectangle2D.Float r2d = new RoundRectangle2D.Float(0, 0, width - 1 + 20, height - 1, arc, arc);		
			Shape clip = g2d.getClip();
			g2d.clip(r2d);			
			g2d.fillRect(0,0,width,height);
			g2d.setClip(clip);		
			
			g2d.setPaint(borderPaint);
			g2d.drawRoundRect(0,0,width - 1 + 20, height - 1, arc, arc);
							
			g2d.setPaint(borderPaint);
			g2d.drawLine(width - 1, 1, width - 1, height);
	
			g2d.dispose();
		}
		
		else if(style == 2)
		{
			g2d.fillRect(0,0,width,height);
			
			g2d.setPaint(borderPaint);
			// Starting at -5 and running 10 pixels wider pushes the left and right edges outside,
			// so only the top and bottom lines show.
			g2d.drawRect(-5, 0, width - 1 + 10, height - 1);
			
			g2d.setPaint(highlightPaint);
			g2d.drawLine(width - 1, 1, width - 1, height);
			
			g2d.dispose();
		}
		
		else if(style == 5)
		{
			//Fill beyond the current clip bounds, then restore them
			Rectangle original = g2d.getClipBounds();
			g2d.setClip(null);
			// The extra 5 pixels past the right edge can only appear because the clip was cleared.
			g2d.fillRect(0,0,width + 5,height);
			g2d.setClip(original);
			
			g2d.setPaint(borderPaint);
			g2d.drawRect(-5, 0, width - 1 + 10, height - 1);
			
			g2d.dispose();
		}
		
		else if(style == 3)
		{		
			// Mirror of style 1: starting 20 pixels to the left hides the left corners, which
			// leaves only the right ones round.
			RoundRectangle2D.Float r2d = new RoundRectangle2D.Float(-20, 0, width - 1 + 20, height - 1, arc, arc);		
			Shape clip = g2d.getClip();
			g2d.clip(r2d);			
			g2d.fillRect(0,0,width,height);
			g2d.setClip(clip);		
			
			g2d.setPaint(borderPaint);
			g2d.drawRoundRect(-20,0,width - 1 + 20, height - 1, arc, arc);

			g2d.dispose();
		}
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		
		// Shifts the caller's graphics so the superclass paints the text one pixel lower.
		g.translate(0,1);
		super.paintComponent(g);
		g.dispose();
	}
}
