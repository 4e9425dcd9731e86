package callera.sw.editors.scene.zoom;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import callera.sw.editors.scene.Designer;

public final class ZoomController implements MouseListener, MouseMotionListener, MouseWheelListener
{      
    //========================================================
    // Instance Data
    //========================================================
    
    /** The Scene Designer instance. */
    private Designer parent;
        
    /** Area of the zoom cursor. */
    private Rectangle cursor; 
    
    /** The saved position of the zoom cursor when zooming out. */
    private Point zoomPoint;

    /** The possible zoom levels. */
    private static float[] zoomLevels = {0.25f, 0.5f, 0.75f, 1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f, 12.0f};
    
    /** Current Zoom Level. */
    private int curZoomLevel;
    
    //========================================================
    // Constructor
    //========================================================
    
    /**
     * Standard constructor.
     */
    public ZoomController(Designer parent, Rectangle cursor, float initialZoom)
    {
    	this.parent = parent;
        this.cursor = cursor;
        zoomPoint = new Point();
        // Index 3 is the 1.0 entry. An initial zoom that matches no level exactly (float equality)
        // keeps this default.
        curZoomLevel = 3; //1.0f Zoom
        
        for(int i = 0; i < zoomLevels.length; i++)
        {
        	if(zoomLevels[i] == initialZoom)
        	{
        		curZoomLevel = i;
        		break;
        	}
        }
    }
    
    //========================================================
    // Zooming
    //========================================================
    
    /**
     * Zooms the Scene in by one level.
     */
    public void zoomIn()
    {
        if(!canZoomIn())
        {
        	return;
        }
        
        // Pre-increment moves the level index before reading the scale. canZoomIn has already
        // ensured the next index exists.
        parent.setZoomScale(zoomLevels[++curZoomLevel]);
        parent.scrollRectToVisible(cursor);
        updateBrush(parent.getMousePosition().x, parent.getMousePosition().y); 
        parent.repaint();
    }
    
    /**
     * Zooms the Scene out by one level.
     */
    public void zoomOut()
    {
        if(!canZoomOut())
        {
        	return;
        }
        
        // Save old postion.
        zoomPoint = cursor.getLocation();
        
        // Zoom out.
        parent.setZoomScale(zoomLevels[--curZoomLevel]);
                
        // Scroll to old position.
        parent.setViewPosition(zoomPoint);
        updateBrush(parent.getMousePosition().x, parent.getMousePosition().y); 
        parent.repaint();
    }
    
    /**
     * @return Whether a larger zoom level is available.
     */
    public boolean canZoomIn()
    {
    	return curZoomLevel < zoomLevels.length - 1;
    }
    
    /**
     * @return Whether a smaller zoom level is available.
     */
    public boolean canZoomOut()
    {
    	return curZoomLevel > 0;
    }
    
    /**
     * Sets the appearance position of the zoom cursor.
     */
    public void setCursorPos(int x, int y)
    {
        parent.repaintCursor();
        // Centers the cursor on (x,y): width 100 at x=300 gives cursor.x=250. The repaints on
        // either side redraw both the old area and the new one.
        cursor.x = x - cursor.width / 2;
        cursor.y = y - cursor.height / 2;
        parent.repaintCursor();
    }
    
    //========================================================
    // Listener Methods
    //========================================================

    // Mouse Listener
    ////////////////////////////////////////////////////////////
    
    public void mouseClicked(MouseEvent e) 
    {

    }

    public void mouseEntered(MouseEvent e) 
    {

    }

    public void mouseExited(MouseEvent e) 
    {

    }

    public void mousePressed(MouseEvent e) 
    {  
    	if(parent.usingZoomIn())
    	{
    		zoomIn();
    	}
    	
    	else if(parent.usingZoomOut())
    	{
    		zoomOut();
    	}
    }

    public void mouseReleased(MouseEvent e) 
    {

    }

    // Mouse Motion Listener
    ////////////////////////////////////////////////////////////
    
    public void mouseDragged(MouseEvent e) 
    {
        
    }

    public void mouseMoved(MouseEvent e) 
    {

    }
    
    // Mouse Wheel Listener
    ////////////////////////////////////////////////////////////
        
    public void mouseWheelMoved(MouseWheelEvent mwe) 
    {
        if(mwe.isControlDown())
        {
            // A positive rotation zooms out and a negative one zooms in.
            if(mwe.getWheelRotation() > 0)
            {
            	// Make zoom point within bounds for zooming out.
            	Rectangle tempCursor = cursor;
            	cursor = new Rectangle(0, 0, 1, 1);

            	// The override flags let updateBrush size the cursor even when no zoom tool is
            	// active. Both the flags and the cursor are put back once the zoom is done.
            	overrideZoomOut = true;
            	updateBrush();
            	zoomOut();
            	
            	cursor = tempCursor;
            	overrideZoomOut = false;
            }
            
            else if(mwe.getWheelRotation() < 0)
            {
            	// Make zoom point within bounds for zooming in.
            	Rectangle tempCursor = cursor;
            	cursor = new Rectangle(0, 0, 1, 1);

            	overrideZoomIn = true;
            	updateBrush();
            	zoomIn();
            	
            	cursor = tempCursor;
            	overrideZoomIn = false;
            }
        }
        
        else
        {
            // Without Ctrl held, the wheel scrolls the view through the scroll pane as usual.
            parent.getScrollPane().dispatchEvent(cloneEvent(mwe));
        }
    }
      
    /**
     * Copy of the provided mouse wheel event, sent from the scroll pane. Prevents recursion.
     */
    private MouseWheelEvent cloneEvent(MouseWheelEvent e)
    {
        // The copy fixes the point at (1,1) and passes false for popup trigger.
        return new MouseWheelEvent(parent.getScrollPane(), e.getID(),  // Send from scroll pane instead of Designer.
                                   e.getWhen(), e.getModifiers(),
                                   1, 1, 
                                   e.getClickCount(), 
                                   false, 
                                   e.getScrollType(),
                                   e.getScrollAmount(),
                                   e.getWheelRotation());        
    }
    
    //========================================================
    // Methods
    //========================================================

    /**
     * Updates the size of the cursor after zooming in/out
     */
    public void updateBrush()
    {
        updateBrush(parent.getMousePosition().x, parent.getMousePosition().y);
    }


  private boolean overrideZoomIn = false;
  private boolean overrideZoomOut = false;
    /**
     * Updates the size of the cursor after zooming in/out
     */
    public void updateBrush(int x, int y)
    {
    	// Unless a zoom tool is active or an override is set, the cursor is left unchanged.
    	if(!(parent.usingZoom() || overrideZoomIn || overrideZoomOut))
    	{
    		return;
    	}
    	
    	if((overrideZoomIn || parent.usingZoomIn()) && canZoomIn())
    	{
    		// The cursor covers the area that will be visible after zooming in, in unzoomed units.
    		// A view 800 wide at scale 1.0 with the next level 2.0 gives width 400.
    		float zoomDif = zoomLevels[curZoomLevel + 1] / zoomLevels[curZoomLevel];
    		cursor.width = (int)((parent.getViewWidth() / parent.getZoomScale()) / zoomDif);
    		cursor.height = (int)((parent.getViewHeight() / parent.getZoomScale()) / zoomDif);
    	}
    	
    	else if((overrideZoomOut || parent.usingZoomOut()) && canZoomOut())
    	{
    		// The cursor covers the area that will be visible after zooming out. At 1.0 with the
    		// previous level 0.75, the ratio is about 1.33, so an 800-wide view gives width 1066.
    		float zoomDif = zoomLevels[curZoomLevel] / zoomLevels[curZoomLevel - 1];
    		cursor.width = (int)((parent.getViewWidth() / parent.getZoomScale()) * zoomDif);
    		cursor.height = (int)((parent.getViewHeight() / parent.getZoomScale()) * zoomDif);
    	}
    	
    	Rectangle c = parent.getExtendedCanvas();
    	
    	// A cursor wider than the canvas is centered on it. Otherwise the center is clamped so the
    	// cursor stays inside.
    	if(cursor.width > c.width)
    	{
    		x = c.width / 2 + c.x;
    	}
    	
    	else
    	{
	    	if(x + cursor.width / 2 > c.x + c.width)
	    	{
	    		x = c.x + c.width - cursor.width / 2;
	    	}
	    	
	    	// This clamp runs after the right-edge check, so the left edge wins if both apply.
	    	x = Math.max(c.x +  cursor.width / 2, x);
    	}

    	// A cursor taller than the canvas is centered on it. Otherwise the center is clamped so
    	// the cursor stays inside.
    	if(cursor.height > c.height)
    	{
    		y = c.height / 2 + c.y;    		
    	}
    	
    	else
    	{
	    	if(y + cursor.height / 2 > c.y + c.height)
	    	{
	    		y = c.y + c.height - cursor.height / 2;
	    	}
	    	
	    	// This clamp runs after the bottom-edge check, so the top edge wins if both apply.
	    	y = Math.max(c.y + cursor.height / 2, y);
    	}
    	
	  	setCursorPos(x, y);
    }
}
