/*
 * Paints the zoom cursor as a translucent white rectangle over the designer canvas. Drawing
 * happens only when a zoom tool is active and the controller allows another step in that
 * direction.
 */
package callera.sw.editors.scene.zoom;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import callera.sw.editors.scene.Designer;

/**
 * Responsible for drawing the zoom cursor in the Scene Designer.
 */
public class ZoomRenderer 
{	       
    //========================================================
    // Class Data
    //========================================================
    
    private static AlphaComposite alpha; 
    
    /**
     * Source over at 0.25 alpha lets the scene show through the white fill.
     */
    static 
    {
        // Transparency adjustments for rendering cursor.
        alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f);
    }
	
    //========================================================
    // Instance Data
    //========================================================
    
    /** The Scene Designer instance. */
    private Designer parent;
    
    /** Zoom controller for editor. */
    private ZoomController controller;
    
    //========================================================
    // Constructor
    //========================================================
    
    /**
     * Standard constructor.
     */
    public ZoomRenderer(Designer parent, ZoomController controller)
    {
        this.parent = parent;
        this.controller = controller;
    }
    
    //========================================================
    // Methods
    //========================================================
    
    public void drawCursor(Graphics g)
    {
    	// With zoom in selected at the largest level, or zoom out at the smallest, nothing is
    	// drawn.
    	if((parent.usingZoomIn() && controller.canZoomIn())
    		|| (parent.usingZoomOut() && controller.canZoomOut()))
        {
	    	Rectangle cursor = parent.getCursorBounds();
	    	
	        // Render zoom cursor.
	        Graphics2D g2 = (Graphics2D)g;
	        // Saved so it can be restored afterward; otherwise later painting on g would also be
	        // drawn at 25% opacity.
	        Composite composite = g2.getComposite();
	        g2.setComposite(alpha);
	        
	        g2.setColor(Color.WHITE);
	        
	        // The cursor bounds are scaled by the zoom factor: x 100 at scale 2.0 is drawn at 200.
	        g2.fillRect((int)(cursor.x * parent.getZoomScale()), (int)(cursor.y * parent.getZoomScale()), (int)(cursor.width * parent.getZoomScale()), (int)(cursor.height * parent.getZoomScale()));
	    
	        g2.setComposite(composite);
        }          
    }
}
