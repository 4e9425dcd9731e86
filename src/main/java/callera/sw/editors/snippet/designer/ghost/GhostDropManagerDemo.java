package callera.sw.editors.snippet.designer.ghost;

import java.awt.Point;

import javax.swing.JComponent;

import callera.sw.editors.snippet.designer.EditArea;

/**
 * The GhostDropManagerDemo hands a dropped ghost over
 * to the edit area, which creates the actual block.
 */
public class GhostDropManagerDemo extends AbstractGhostDropManager
{
    /**
     * The edit area we are working with.
     */
    private EditArea ea;
    
    /**
     * The GhostGlassPane that is currently active
     */
    private GhostGlassPane glassPane;

    /**
     * Creates a new GhostDropManagerDemo
     */
    public GhostDropManagerDemo(JComponent target, EditArea ea, GhostGlassPane glassPane)
    {
        super(target);
        this.ea = ea;
        this.glassPane = glassPane;
    }

    /**
     * Called when something is dropped on the
     * target.
     */
    public void ghostDropped(GhostDropEvent e)
    {
        Point p = getTranslatedPoint(e.getDropLocation());
        
        // Drops are ignored while the edit area's event ID is -1 or when the point lies outside
        // the target.
        if(ea.getEventID() != -1 && this.isInTarget(p))
        {
            // The anchor is added back here, undoing the subtraction made when the event was
            // built.
            ea.handleRelease(p.x + glassPane.getXAnchor(), p.y + glassPane.getYAnchor());
            ea.markDirty();
        }
    }
    
    public void close()
    {
    	glassPane.close();
    	
    	glassPane = null;
    	ea = null;
    }
}
