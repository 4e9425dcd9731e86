package callera.sw.editors.snippet.designer.ghost;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import callera.sw.editors.snippet.designer.Block;
import callera.sw.editors.snippet.designer.EditArea;
import callera.sw.editors.snippet.designer.Group;
import callera.sw.editors.snippet.designer.SnippetDesigner;

/**
 * The GhostMotionAdapter is a MouseMotionAdapter that moves the ghost
 * across the glasspane while dragging and creates the block once the
 * ghost enters the edit area.
 */
public class GhostMotionAdapter extends MouseMotionAdapter
{
    /**
     * The glassPane that owns the MouseAdapter
     */
    private GhostGlassPane glassPane;
    
    private SnippetDesigner sd;

    private Rectangle old = new Rectangle();
    
    /**
     * The component that owns the MouseAdapter
     */
    private JComponent b;
    
    /**
     * Constructor for the GhostMotionAdapter
     * @param sd The SnippetDesigner holding the edit area.
     * @param b The block being dragged.
     * @param glassPane The GhostGlassPane that owns the GhostMotionAdapter.
     */
    public GhostMotionAdapter(SnippetDesigner sd, JComponent b, GhostGlassPane glassPane)
    {
        this.glassPane = glassPane;
        this.b = b;
        this.sd = sd;
    }
    
    public boolean inEditArea()
    {
    	return glassPane.createdBlock != null;
    }
    
    /**
     * Called by a MouseMotionListener.
     */
    public void mouseDragged(MouseEvent e)
    {
        handleDrag(e, e.getX(), e.getY());
    }
    
    public void handleDrag(MouseEvent e, int x, int y)
    {
        // No image means no palette drag is in progress. The event is consumed only when no block
        // was created, so drags of a created block pass on.
        if(glassPane.dragged == null) 
        {
        	if(glassPane.createdBlock == null)
        	{
        		e.consume();
        	}
        	
            return;
        }
        
        EditArea editArea = sd.getEditArea();
        
        // While the edit area's event ID is -1, the drag is swallowed and no block is created.
        if(editArea.getEventID() == -1)
        {
        	e.consume();
        	return;
        }
        
       
        Component c = e.getComponent();
        Point p = (Point) new Point(x, y).clone();
        //convert to screen point of original component
        SwingUtilities.convertPointToScreen(p, c);
        //convert to the glasspane compnent space
        SwingUtilities.convertPointFromScreen(p, glassPane);
        
        glassPane.setPoint(p);
        // The ghost's bounds in glass pane coordinates: its top-left corner is the pointer minus
        // the anchor.
        Rectangle r = new Rectangle(
			glassPane.location.x - glassPane.getXAnchor(), 
			glassPane.location.y - glassPane.getYAnchor(), 
			glassPane.dragged.getWidth(null), 
			glassPane.dragged.getHeight(null)
		);
        
        SwingUtilities.convertRectangle(c, r, glassPane);

        if(glassPane.createdBlock == null)
        {
	        b.getParent().repaint();
	        editArea.repaint();
	        
	        // The union with the previous bounds also erases the ghost at its old position. This
	        // is needed only while the ghost is still painted.
	        glassPane.repaint(r.union(old));
        }
        
        old = r;
        
        Rectangle editAreaRect = SwingUtilities.convertRectangle(editArea, editArea.getVisibleRect().getBounds(), glassPane);
        
        glassPane.inEditArea = editAreaRect.contains(r);
        
        // A block is created when the whole ghost fits in the visible edit area or when the
        // pointer alone is inside it.
        if(editAreaRect.contains(r) || editAreaRect.contains(p))
        {
        	p = SwingUtilities.convertPoint(glassPane, p, editArea);
        	
        	if(glassPane.createdBlock == null)
        	{
        		glassPane.createdBlock = Block.createBlock((Block) b, editArea, p.x - glassPane.getXAnchor(), p.y - glassPane.getYAnchor(), true);
	        	glassPane.createdBlock.repaint();
	        	
	        	// Action and wrapper blocks are placed into a new group of their own.
	        	if(glassPane.createdBlock.isAction() || glassPane.createdBlock.isWrapper())
				{
	        		Group newGroup = editArea.createGroup(true);
	        		newGroup.insertBlockAtTop(glassPane.createdBlock);
	        		editArea.refreshElement(glassPane.createdBlock);
				}

				editArea.clearDrag(glassPane.createdBlock);
				
				// The creation is recorded in the edit in progress so that it can be undone.
				EditArea.AddBlock edit = editArea.new AddBlock(glassPane.createdBlock, glassPane.createdBlock.getX(), glassPane.createdBlock.getY());
				editArea.editInProgress.addEdit(edit);
        	}
        	
        	// From here on, every drag event is passed to the edit area, which then moves the
        	// created block by its top-left corner.
        	editArea.handlePress(p.x - glassPane.getXAnchor(), p.y - glassPane.getYAnchor());
        	editArea.handleDrag(p.x - glassPane.getXAnchor(), p.y - glassPane.getYAnchor());
        }
    }
    
    public void close()
    {
    	glassPane.removeAll();

    	sd = null;
    	b = null;
    	glassPane = null;
    }
}
