package callera.sw.editors.snippet.designer.ghost;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.sw.editors.snippet.designer.Block;

/**
 * The GhostGlassPane is just a glass pane that is used
 * to display a ghost while dragging and dropping.
 */
public class GhostGlassPane extends JPanel
{
    /**
     * Set during a drag, and true only while the whole ghost lies inside the visible edit area.
     */
    public boolean inEditArea = false;
    /**
     * Non-null once the dragged block has been created in the edit area. From then on the ghost is
     * no longer painted.
     */
    public Block createdBlock;
    
    /**
     * A JComponent containing a reference to the component
     * containing the original image we're displaying. If
     * this is null, nothing is painted.
     */
    public JComponent draggedThing;
    
    /**
     * An Image containing the data we're displaying.
     */
    public Image dragged = null;
    
    /**
     * The location to display the ghost at.
     */
    public Point location = new Point(0, 0);

    /**
     * Where the co-ordinates should be anchored.
     */
    private int xAnchor, yAnchor;

    /**
     * Constructs a new GhostGlassPane.
     * @param frame
     */
    public GhostGlassPane(JFrame frame)
    {
        // set ourselves us transparent
        setBackground(new Color(0,0,0,0));
        // Not opaque and with a fully transparent background, so the components underneath stay
        // visible.
        setOpaque(false);
    	setLayout(null);
    }
   
    /**
     * Returns the X anchor point. Must be subtracted.
     */
    public int getXAnchor()
    {
        return xAnchor;
    }

    /**
     * Returns the Y anchor point. Must be subtracted.
     */
    public int getYAnchor()
    {
        return yAnchor;
    }

    /**
     * Sets the X anchor point.
     */
    public void setXAnchor(int x)
    {
        xAnchor = x;
    }

    /**
     * Sets the Y anchor point.
     */
    public void setYAnchor(int y)
    {
        yAnchor = y;
    }

    /**
     * Sets the source thing we are dragging.
     */
    public void setThing(JComponent c)
    {
        draggedThing = c;
    }
    
    /**
     * Passes in an image for us to show.
     * @param dragged The image of what we are showing.
     */
    public void setImage(Image dragged)
    {
        this.dragged = dragged;
    }

    /**
     * Set the point of where the image will be displayed.
     */
    public void setPoint(Point location)
    {
        this.location = location;
    }

    @Override
    public void repaint(Rectangle r)
    {
    	// Every repaint region is extended 12 pixels downward so that the strip below the ghost
    	// image is refreshed too.
    	super.repaint(new Rectangle(r.x, r.y, r.width, r.height + 12));
    }
    
    /**
     * Paint routine.
     */
    public void paintComponent(Graphics g)
    {
        if(dragged != null && draggedThing != null && createdBlock == null)
        { 
            Graphics2D g2 = (Graphics2D) g;
            
            // The image is drawn at the pointer minus the anchor, so it keeps the offset at which
            // the block was pressed.
            g2.drawImage(dragged, (int) (location.getX() - xAnchor), (int) (location.getY() - yAnchor), null);
            return;
        }
    }
    
    public void close()
    {
    	removeAll();
    	draggedThing = null;
    	createdBlock = null;
    	location = null;
    	dragged = null;
    }
}
