/*
 * Toggle button painted as a flat tab. paintComponent picks a vertical gradient from the model's
 * state (pressed or selected, rollover, otherwise idle), draws border lines, then lets the
 * superclass paint the label on top. The constructor turns off content-area and border painting so
 * only this custom background shows. paintComponent resets the text colour on each repaint to
 * match the state.
 */
package callera.sw.util.comp;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JToggleButton;
import javax.swing.UIManager;

import callera.sw.lnf.Theme;
import callera.sw.util.Util;

@SuppressWarnings("serial")
public class TabButton extends JToggleButton 
{
	 private static final Color COLOR1 =  new Color(0xff, 0xff, 0xff);
	 private static final Color COLOR2 =  new Color(0x8d, 0x8d, 0x8d);
	
	 /**
	  * Three darker() steps give the dark gradient ends used when pressed or selected.
	  */
	 private static final Color COLOR3 = COLOR1.darker().darker().darker();
	 private static final Color COLOR4 = COLOR2.darker().darker().darker();
	 private static final Color BORDER_COLOR = new Color(0x4d, 0x4d, 0x4d );
	 private static final Color TEXT_COLOR = new Color(23, 23, 23);
	 
	 public TabButton(String text)
	 {
		 super();
	
		 setRolloverEnabled(true);
		 setRequestFocusEnabled(true);
		 setContentAreaFilled(false);
		 setBorderPainted(false);
		 setForeground(TEXT_COLOR);
		 setFont(UIManager.getFont("Button.font").deriveFont(Font.PLAIN, 12));
		 
		 if(Util.isMacOSX())
		 {
			 setMargin(new Insets(0,0,0,0));
		 }
		 
		 else
		 {
			 setMargin(new Insets(0,0,0,0));
		 }
		 
		 setText(text);
	 }
	 
	 public void paintComponent(Graphics g) 
	 {
		 // Drawing uses a copy so its paint and hints do not carry into the superclass call, which
		 // gets the original g.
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
			 fillPaint = new GradientPaint(0f, 0f, COLOR4, 0f, height, COLOR3, true);
			 setForeground(Theme.TEXT_COLOR);
		} 
		 
		 else if(getModel().isRollover()) 
		 {
			 fillPaint = new GradientPaint(0f, 0f, COLOR1.darker(), 0f, height, COLOR2.darker(), true);
			 setForeground(TEXT_COLOR);
		 }
		 			 
		 else 
		 {
			 fillPaint = new GradientPaint(0f, 0f, COLOR1, 0f, height, COLOR2, true);
			 setForeground(TEXT_COLOR);
		 }

		 g2d.setPaint(fillPaint);
		 
		 // Inactive tabs get top and bottom lines; an active tab gets only a darker bottom line,
		 // which leaves its top edge open. Lines start at -5 and run past the width so their ends
		 // fall outside the clip.
		 if(!getModel().isPressed() && !getModel().isSelected())
		 {
			g2d.fillRect(0,0,width,height);
			g2d.setPaint(borderPaint);
			g2d.drawLine(-5, 0, width - 1 + 10, 0);
			g2d.drawLine(-5, height - 1, width - 1 + 10, height - 1);
		 }
		 else
		 {			 
			g2d.fillRect(0,0,width,height);
			borderPaint = new GradientPaint(0f, 0f, BORDER_COLOR.darker().darker(), 0f, height - 1, BORDER_COLOR.darker() );
			g2d.setPaint(borderPaint);			
			g2d.drawLine(-5, height - 1, width + 10, height - 1);
		 }
		
		 g2d.setPaint(highlightPaint);
		 // Vertical line on the right edge, drawn in every state.
		 g2d.drawLine(width - 1, 1, width - 1, height);		
		 g2d.dispose();	
		 super.paintComponent(g);
	 }
}
