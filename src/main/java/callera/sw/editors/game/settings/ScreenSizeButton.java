/*
 * A toggle button that paints its own rounded, vertically graded background and a dark outline,
 * then lets the superclass draw the text and icon on top. When the button is pressed or selected,
 * it uses a darker gradient.
 */
package callera.sw.editors.game.settings;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JToggleButton;

import callera.sw.util.Fonts;
import callera.sw.util.Util;

public class ScreenSizeButton extends JToggleButton
{    
	private static final Color COLOR1 = new Color(255, 255, 255);
    private static final Color COLOR2 = new Color(141, 141, 141);
    
    private static final Color COLOR3 = new Color(174, 172, 172);
    private static final Color COLOR4 = new Color(135, 135, 135);
    
    private static final Color BORDER_COLOR = new Color(77, 77, 77);
    private static final Color TEXT_COLOR = new Color(23, 23, 23);
    
    private int arc = 10;

    public ScreenSizeButton()
    {
        // Turning off these two settings keeps the look and feel from painting over the custom
        // background drawn in paintComponent.
        setContentAreaFilled(false);
        setBorderPainted(false);
        setForeground(TEXT_COLOR);

        if(Util.isMacOSX())
    		setMargin(new Insets(2, 2, 2, 2));
        
        else
	        setMargin(new Insets(2, 2, 2, 2));
        
        setIconTextGap(5);
        
        setFont(Fonts.getBoldFont());
    }

    @Override
    public void paintComponent(Graphics g)
    {
        // Drawing happens on a copy, so the antialiasing, paint and clip changes never reach g,
        // which super.paintComponent uses afterwards.
        Graphics2D g2d = (Graphics2D)(g.create());

        int h = getHeight();
        int w = getWidth();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        GradientPaint p1 = new GradientPaint(0.0f, 0.0f, BORDER_COLOR, 0.0f, h - 1, BORDER_COLOR);
        GradientPaint p2 = new GradientPaint(0.0f, 1.0f, BORDER_COLOR, 0.0f, h - 3, BORDER_COLOR);
        GradientPaint GP;
        
        // The selected state is included so a toggled-on button stays dark after the mouse is
        // released.
        if(getModel().isPressed() || getModel().isSelected())
        {
        	GP = new GradientPaint(0.0f, 0.0f, COLOR3, 0.0f, h, COLOR4, true);	//button is pressed
        }
        
        else
        {
        	GP = new GradientPaint(0.0f, 0.0f, COLOR1, 0.0f, h, COLOR2, true);	//normal
        }
        
        g2d.setPaint(GP);

        // The shape uses w-1 and h-1 so the right and bottom edges stay inside the component's
        // pixels.
        RoundRectangle2D.Float r2d = new RoundRectangle2D.Float(0, 0, w-1, h-1, arc,arc);
        Shape clip = g2d.getClip();
        
        // The fill is clipped to the rounded shape so the corners outside the arc stay unpainted.
        // The old clip is restored before the outline is drawn.
        g2d.clip(r2d);
        g2d.fillRect(0, 0, w, h);
        g2d.setClip(clip);
        g2d.setPaint(p1);
        g2d.drawRoundRect(0, 0, w-1, h-1, arc, arc);
        g2d.dispose();

        // The superclass is called last so the label text and icon sit above the background.
        super.paintComponent(g);
    }
}
