package callera.sw.editors.snippet.designer.ghost;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import callera.sw.editors.snippet.designer.Block;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.util.debug.Debug;

/**
 * The GhostComponentAdapter is a MouseAdapter for the palette blocks.
 * Its role is to capture mousePressed() and mouseReleased() events
 * from a block and register them with the glasspane.
 */
public class GhostComponentAdapter extends GhostDropAdapter
{
    /**
     * The glassPane that owns the MouseAdapter
     */
    private GhostGlassPane glassPane;

    /**
     * Anchor points in the pressed block.
     */
    private int xAnchor, yAnchor;

    /**
     * Creates a GhostComponentAdapter
     * @param glassPane The GhostGlassPane that owns the GhostComponentAdapter
     * @param def an associated snippet Definition.
     */
    public GhostComponentAdapter(GhostGlassPane glassPane, Definition def)
    {
        super(glassPane, def);
        this.glassPane = glassPane;
    }

    /**
     * Called by a MouseListener.
     */
    public void mousePressed(MouseEvent e)
    {
            handlePress((Block) e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Handles what should happen upon a mouse press.
     */
    public void handlePress(Block c, int x, int y)
    {     
        Debug.log("Start dragging from palette to edit area.");
        
        // The anchor is the press offset inside the block. The glass pane keeps it so that
        // painting and dropping can subtract it and keep the pointer at the same spot on the
        // ghost.
        xAnchor = x;
        yAnchor = y;
        
        glassPane.setXAnchor(xAnchor);
        glassPane.setYAnchor(yAnchor);
        
        GraphicsEnvironment ge=GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gs = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gs.getDefaultConfiguration();

        //Painting the block
        int iw = c.getWidth();
        // A wrapper paints its brace and bottom cap as separate components, so their heights are
        // added to the image.
        int ih = c.getHeight() + 6; //extra room below the block
        if(c.isWrapper())
        {
        	ih += (c.getBraceBounds().height + c.getBottomCapBounds().height);
        }
        
        BufferedImage image = gc.createCompatibleImage(iw, ih, Transparency.BITMASK);
        Graphics2D g2d = (Graphics2D) image.getGraphics();
        java.awt.Color transparent = new java.awt.Color(0,0,0,0);
        g2d.setColor(transparent);
        // Src replaces pixels instead of blending them. Without it the fill, which has zero alpha,
        // would change nothing.
        g2d.setComposite(AlphaComposite.Src);
        g2d.setClip(null);
        
        g2d.fill(new Rectangle2D.Float(0, 0, iw, ih));

        c.paintComponent(g2d);
        c.paintComponents(g2d);
        
        if(c.isWrapper())
        {
        	// The brace goes directly under the block. The cap goes one pixel above the brace's
        	// bottom edge, so the two overlap by a pixel. With a block 20 high and a brace 30
        	// high, the brace is drawn at y=20 and the cap at y=49.
        	g2d.translate(0, c.getBounds().height);
        	c.getBrace().paintComponent(g2d);
        	c.getBrace().paintComponents(g2d);
        	g2d.translate(0, c.getBraceBounds().height - 1);
        	c.getBottomCap().paintComponent(g2d);
        	c.getBottomCap().paintComponents(g2d);
        }
        
        g2d.dispose();
        
        //Now, set and repaint
        glassPane.setVisible(true);
        Point p = (Point) new Point(x, y).clone();    
        // The press point is converted from block coordinates through the screen into glass pane
        // coordinates.
        SwingUtilities.convertPointToScreen(p, c);
        SwingUtilities.convertPointFromScreen(p, glassPane);
        glassPane.setPoint(p);
        glassPane.setImage(image);
        glassPane.setThing(c);
        glassPane.repaint();     
    }
    
    public void mouseReleased(MouseEvent e)
    {
        handleRelease(e, e.getX(), e.getY());
    }
    
    public void handleRelease(MouseEvent e, int x, int y)
    {
        // No image means no drag was started from the palette.
        if(glassPane.dragged == null) 
        {
            e.consume();
            return;
        }
        
        Debug.log("End dragging from palette to edit area.");
       
        Component c = e.getComponent();
        Point p = (Point) new Point(x, y).clone();
        //convert to screen point of original component
        SwingUtilities.convertPointToScreen(p, c);
        // eventPoint stays in screen coordinates with the anchor subtracted. A press at (10,5)
        // released at screen point (300,200) gives (290,195).
        Point eventPoint = (Point) p.clone();
        //now, make it relative to the glasspane
        SwingUtilities.convertPointFromScreen(p, glassPane);
        //Anchor
        eventPoint.x -= xAnchor;
        eventPoint.y -= yAnchor;
        //set in the viewer
        glassPane.setPoint(p);
        //and remove...
        glassPane.setVisible(false);
        glassPane.setImage(null);
        //also, fire an event somewhere
        fireGhostDropEvent(new GhostDropEvent(def, eventPoint));

        // createdBlock is cleared only after the drop listeners have run.
        glassPane.createdBlock = null;
        glassPane.dragged = null;
    }
    
    public void close()
    {
    	// After close this adapter holds no glass pane and cannot be used again.
    	glassPane.close();
    	
    	glassPane = null;
    }
}
