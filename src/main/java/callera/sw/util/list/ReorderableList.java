/*
 * A horizontally wrapping JList whose items are reordered by dragging them within the same list. A
 * recognized drag gesture records draggedIndex and starts a drag carrying the model element. As
 * drag-source listener, the list builds a ghost image of the selected cells and moves it with the
 * pointer. As its own drop-target listener, dragOver tracks the hovered cell and toLast, while
 * drop moves the element in the DefaultListModel. The cell renderer reads dropTargetCell, toLast
 * and the indices to draw a white insertion bar, and dragDropEnd resets that shared state.
 */
package callera.sw.util.list;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import callera.sw.util.debug.Debug;

/**
 * A JList where cells can be drag/dropped
 **/
@SuppressWarnings("unchecked")
public class ReorderableList extends JList implements DragSourceListener, DropTargetListener, DragGestureListener, DragSourceMotionListener
{
    /**
     * Cell width includes four extra pixels of padding. Both values fix every cell's size and
     * drive the halfway tests in dragOver.
     */
    public int ITEM_WIDTH, ITEM_HEIGHT;
    /**
     * Half of ICON_WIDTH is added to the pointer x before hit-testing, so the index follows where
     * the dragged icon's centre would sit.
     */
    public int ICON_WIDTH, ICON_HEIGHT;
    /**
     * JVM-local flavor: the transferable hands over the model element itself, which only works for
     * drags inside this JVM.
     */
    private static DataFlavor localObjectFlavor;
    /**
     * Created on the first drag-source event of a drag and cleared in dragDropEnd.
     */
    private AlphaImage ghost;
    private static final DataFlavor[] supportedFlavors;
    private DragSource dragSource;
    private DropTarget dropTarget;
    /**
     * Model element under the pointer, matched by identity in the renderer; null when no cell is
     * hovered.
     */
    private Object dropTargetCell;
    /**
     * True when the pointer is past the middle of the last cell, meaning the element goes after
     * that cell instead of before it.
     */
    private boolean toLast;

    /**
     * draggedIndex is -1 when no drag is under way. dragIndex is the index last hovered in
     * dragOver, and dropIndex is the index computed in drop.
     */
    protected int draggedIndex = -1, dragIndex, dropIndex;
    protected boolean dropped;
    
    /**
     * If the flavor cannot be created, the error is logged, localObjectFlavor stays null and
     * supportedFlavors holds a single null entry.
     */
    static 
    {
        try 
        {
            localObjectFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType);
        }
        catch (ClassNotFoundException cnfe) 
        {
            Debug.error(cnfe);
        }
        supportedFlavors = new DataFlavor[] { localObjectFlavor };
    }

    /**
     * With HORIZONTAL_WRAP and a visible row count of -1, cells fill each row and wrap to as many
     * rows as the width allows; for itemWidth 60 every cell is 64 wide. The DropTarget makes the
     * list both the target and the listener for drops onto itself.
     */
    public ReorderableList(int itemWidth, int itemHeight, int iconWidth, int iconHeight)
    {
    	setOpaque(false);
    	ITEM_WIDTH = itemWidth + 4;
    	ITEM_HEIGHT = itemHeight;
    	
    	ICON_WIDTH = iconWidth;
    	ICON_HEIGHT = iconHeight;
    	
    	setCellRenderer(new ReorderableListCellRenderer());
        setModel(new DefaultListModel());
        setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setLayoutOrientation(JList.HORIZONTAL_WRAP);
        setFixedCellWidth(ITEM_WIDTH);
        setFixedCellHeight(ITEM_HEIGHT);
        setVisibleRowCount(-1);
        dragSource = new DragSource();
        dropTarget = new DropTarget(this, this);
    }
	
    /**
     * Releases the drag state. dragGestureRecognized uses dragSource, so call this only once no
     * more drags will start.
     */
    public void dispose()
    {
        dragSource = null;
        dropTarget = null;
        dropTargetCell = null;
        ghost = null;
    }
    
    /**
     * locationToIndex gives the nearest cell and returns -1 only for an empty model, so a press
     * anywhere in a non-empty list picks some element.
     */
    public void dragGestureRecognized(DragGestureEvent e) 
    {
        Point clickPoint = e.getDragOrigin();
        int index = locationToIndex(clickPoint);
        if (index == -1)
        {
        	return;
       	}
        
        Object target = getModel().getElementAt(index);
        Transferable trans = new RJLTransferable(target);
        draggedIndex = index;
        dragSource.startDrag(e, Cursor.getDefaultCursor(), trans, this);
    }
	
    /**
     * On a successful drop the ghost is disposed; otherwise returnToOrigin is called on it. In
     * both cases the hover state and draggedIndex are reset, and the repaint removes the insertion
     * bar.
     */
    public void dragDropEnd(DragSourceDropEvent e)
    {
    	if (ghost != null)
    	{
    		if (e.getDropSuccess())
    		{
    			ghost.dispose();
    		}

    		else
    		{
    			ghost.returnToOrigin();
    		}
    	
    		ghost = null;
    	}
        
    	dropTargetCell = null;
        draggedIndex = -1;
        repaint();
    }

    /**
     * A drop-target event's source is the DropTarget it arrived on, so only events from this
     * list's own target are accepted.
     */
    public void dragEnter(DropTargetDragEvent e) 
    {
        if (e.getSource() != dropTarget)
        {
            e.rejectDrag();
        }
        
        else
        {
        	e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        }
    }
    
    public void dropActionChanged(DropTargetDragEvent e)
    {
    	
    }
    
    public void dragOver(DropTargetDragEvent e)
    {
        if (e.getSource() != dropTarget)
        {
            e.rejectDrag();
            return;
        }
        
        Point dragPoint = e.getLocation();
        // Example: with ICON_WIDTH 32, a pointer at x 100 is tested at x 116.
        dragPoint.x += ICON_WIDTH/2;

        int index = locationToIndex(dragPoint);
        dragIndex = index;
        
        int dx = ITEM_WIDTH/2;
        int dy = ITEM_HEIGHT/2;
        
        toLast = false;
        
        // toLast can only be set over the last cell. Example: a last cell at x 128 with ITEM_WIDTH
        // 64 gives dx 32, and an unshifted pointer x of 170 exceeds 160, so the drop goes after
        // that cell. Being below the cell's vertical middle also counts.
        if(index == getModel().getSize() - 1)
        {
        	if(indexToLocation(index).x + dx < (dragPoint.x - ICON_WIDTH/2) || indexToLocation(index).y + dy < (dragPoint.y - ICON_HEIGHT/2))
        	{
        		toLast = true;
        	}
        }
        
        // The index is -1 only when the model is empty; the repaint lets the renderer move the
        // insertion bar.
        if (index == -1)
        {
            dropTargetCell = null;
        }
        
        else 
        {
            dropTargetCell = getModel().getElementAt(index);
        }
        
        repaint();
    }
    
    public void dragExit(DropTargetEvent e) 
    {
    	
    }
    
    /**
     * Inserts the dragged element before the hovered cell, or after the last cell when toLast from
     * the final dragOver is set. dropIndex uses the same half-icon shift as dragOver.
     */
    public void drop(DropTargetDropEvent e) 
    {
        dropped = false;
        Point dropPoint = e.getLocation();

        if (e.getSource() != dropTarget)
        {
            e.rejectDrop();
            return;
        }
        
        dropPoint.x += ICON_WIDTH/2;
        
        dropIndex = locationToIndex(dropPoint);

        try 
        {
           	// With two items, only a drop onto the dragged cell is refused. With any other size, a
           	// drop onto the dragged cell or the one just after it is refused, since inserting
           	// there would leave the order as it was.
           	if(getModel().getSize() == 2 && dropIndex == draggedIndex)
           	{
        		e.rejectDrop();
        		return;
        	}
        	
        	else if(getModel().getSize() != 2 && (dropIndex == -1 || dropIndex == draggedIndex || dropIndex - 1 == draggedIndex))
        	{
        		e.rejectDrop();
        		return;
        	}
        	
        	else
        	{
        		e.acceptDrop(DnDConstants.ACTION_MOVE);
        	}
        	
            Object dragged = e.getTransferable().getTransferData(localObjectFlavor);
            
            //compare index (before remove) to know which is "after", "before" with dropped one.
            //"after-index-object" will lost its index by removing.
            boolean sourceBeforeTarget = draggedIndex < dropIndex ? true : false; 
            
            // Example: in A B C D, dragging A (0) onto C (2) removes A, shifts dropIndex to 1 and
            // gives B A C D. Dragging B (1) onto D with toLast removes B and sets dropIndex to
            // size 3 plus 1, minus 1, which gives A C D B.
            DefaultListModel model = ((DefaultListModel)getModel());
            model.remove(draggedIndex);
            dropIndex = toLast ? (model.getSize() + 1) : dropIndex;
            dropIndex = sourceBeforeTarget ? dropIndex-1 : dropIndex;
            model.add(dropIndex, dragged);
          	setSelectedIndex(dropIndex);

            dropped = true;
        } 
       
        catch ( Exception ex )
        {
        	Debug.error(ex);
        }
        
        // dropped stays false if reading the data or changing the model throws, so the source sees
        // the drop as failed.
        e.dropComplete(dropped);
    }
    
    /**
     * Carries one model element by reference and offers only localObjectFlavor.
     */
    class RJLTransferable implements Transferable 
    {
        private Object object;
        public RJLTransferable(Object obj) 
        {
            object = obj;
        }
        
        public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException 
        {
            if (isDataFlavorSupported(df)) 
            {
                return object;
            } 
           
            else 
            {
                throw new UnsupportedFlavorException(df);
            }
        }
        
        public boolean isDataFlavorSupported(DataFlavor df) 
        {
            return df.equals(localObjectFlavor);
        }
        
        public DataFlavor[] getTransferDataFlavors() 
        {
            return supportedFlavors;
        }
    }
    
    /**
     * One instance renders every cell. It never sets text or icon itself, so a cell shows only the
     * label's own painting plus what paintComponent adds.
     */
    public class ReorderableListCellRenderer extends DefaultListCellRenderer 
    {
        protected boolean isTargetCell;
        protected boolean showSelected;
        protected boolean isDraggedOver;
    
        public ReorderableListCellRenderer() 
        {
            setOpaque(false);
        }
    
        public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean hasFocus ) 
        {
            // Identity comparison: if the same object is in the model twice, both cells count as
            // the target.
            isTargetCell = ( value==dropTargetCell );
            showSelected = ( isSelected && dropTargetCell==null );
            return this;
        }
    
        public void paintComponent( Graphics g ) 
        {
            super.paintComponent(g);
            int w = ITEM_WIDTH;
            int h = ITEM_HEIGHT;
            
        	// These two checks mirror the rules in drop, so no bar shows where a drop would be
        	// refused or would leave the order unchanged. One such case is dragging the first of
        	// two items anywhere except past the second.
        	if(getModel().getSize() == 2 && (dragIndex == dropIndex || (!toLast && draggedIndex == 0) || (toLast && draggedIndex == 1)))
        	{
        		return;
        	}
        	
        	if(getModel().getSize() != 2 && (dragIndex == draggedIndex || dragIndex - 1 == draggedIndex))
        	{
        		return;
        	}

            // The bar is two white pixel columns at the cell's left edge, or at its right edge
            // when the drop goes after the last cell.
            if (isTargetCell)
            {
            	if(toLast)
            	{
            		g.setColor(Color.WHITE);
            		g.drawLine(w - 1, h, w - 1, 0);
            		g.drawLine(w - 2, h, w - 2, 0);
            		
            	}
            	
            	else
            	{
            		g.setColor(Color.WHITE);
            		g.drawLine(0, h, 0, 0);
            		g.drawLine(1, h, 1, 0);
            	}
            }
        }
    }

	/**
	 * Snapshot of a component, painted once into an ARGB image of the component's size and clipped
	 * to the Area from getClip; the default null clip keeps the whole component. getClip is called
	 * from this constructor, so overrides may rely only on their argument. A component of zero
	 * width or height makes the image constructor throw.
	 */
	static abstract class SelectionIcon implements Icon 
	{
		private Image image;
		protected Area clip;
		protected JComponent component;

		protected SelectionIcon(JComponent c) 
		{
			this.component = c;
			this.clip = getClip(c);
			this.image = new BufferedImage( getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB );
			paint( image.getGraphics(), 0, 0 );
		}

		protected Area getClip(Component c) 
		{
			return null;
		}

		/**
		 * Double buffering is off while painting so the component draws straight into the snapshot
		 * graphics. The finally block sets it to true again even if paint throws.
		 */
		protected void paint(Graphics g, int x, int y) 
		{
			g = g.create();
			g.translate(x,y);
			g.setClip( clip );
			
			try 
			{
				component.setDoubleBuffered(false);
				component.paint(g);
			} 
			
			finally 
			{
				component.setDoubleBuffered(true);
			}
		}

		public void paintIcon(Component c, Graphics g, int x, int y) 
		{
			if ( image != null ) 
			{
				g.drawImage(image, x, y, null);
			} 
			
			else 
			{
				paint(g, x, y);
			}
		}

		public int  getIconWidth () { return component.getWidth (); }
		public int  getIconHeight() { return component.getHeight(); }
	}

	/**
	 * Clips the snapshot to the union of the selected cells' bounds; with no selection the Area is
	 * empty and nothing is painted.
	 */
	class ListSelectionIcon extends SelectionIcon 
	{
		public ListSelectionIcon(JList list) 
		{
			super(list);
		}

		protected Area getClip(Component c) 
		{
			JList list = ( JList )c;
			Area clip = new Area();
			int[] s = list.getSelectedIndices();

			for ( int i = 0; i < s.length; i++ ) 
			{
				int idx = s[i];
				clip.add( new Area( list.getCellBounds( idx, idx ) ) );
			}
			return clip;
		}
	}

	/**
	 * Builds the ghost once per drag, and only when the source is a JList. Example: a component
	 * origin at screen (100, 200) and a pointer at (150, 230) give an offset of (-50, -30), which
	 * keeps the image placed where the cells were relative to the pointer.
	 */
	private void check( DragSourceDragEvent e ) 
	{
		Component src = e.getDragSourceContext().getComponent();
		
		if ( ghost == null && src instanceof JComponent ) 
		{
			JComponent c = ( JComponent )src;
			Point screen = e.getLocation();
			Point origin = c.getLocationOnScreen();
			Point imageOffset = new Point( origin.x - screen.x, origin.y - screen.y );
			Icon icon = null;
			
			if ( src instanceof JList ) 
			{
				JList list = ( JList )c;
				icon = new ListSelectionIcon( list );
			}
			
			if ( icon != null ) 
			{
				ghost = new AlphaImage( c, e.getLocation(), icon, imageOffset );
			}
		}
	}

	/**
	 * Each drag-source callback here first makes sure the ghost exists, then moves it to the
	 * pointer's screen location.
	 */
	public void dragEnter(DragSourceDragEvent e) 
	{
		check(e);
		if (ghost != null) ghost.move(e.getLocation());
	}

	public void dragOver(DragSourceDragEvent e) 
	{
		check(e);
		if (ghost != null) ghost.move(e.getLocation());
	}

	public void dragExit(DragSourceEvent e) 
	{
		
	}

	public void dragMouseMoved(DragSourceDragEvent e) 
	{
		check(e);
		if (ghost != null) ghost.move(e.getLocation());
	}

	/**
	 * A change of drop action also moves the ghost, so it stays with the pointer even when only a
	 * modifier key changes.
	 */
	public void dropActionChanged(DragSourceDragEvent e) 
	{
		check(e);
		if (ghost != null) ghost.move(e.getLocation());
	}
}
