/*
 * Turns mouse and key events from the scene designer into new regions while one of its add-region
 * tools is active. The box, circle and free-rectangle tools share a rubber band. A press records
 * the start point, each drag reshapes the band, and the release turns the band into an undoable
 * AddRegion edit. The polygon tool instead adds one vertex per mouse release until the first
 * vertex is clicked again or a double click arrives. All gesture state lives in fields that
 * RegionRenderer reads through the protected getters to draw previews, and each change repaints
 * the affected area through the designer.
 */
package callera.sw.editors.scene.regions;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.undo.UndoFactory;
import callera.sw.editors.scene.undo.region.AddRegion;
import callera.sw.util.debug.Debug;

public final class RegionController implements KeyListener, MouseListener, MouseMotionListener
{
	private EditorSceneModel model;	
	private Designer parent;	
	private Rectangle cursor;

	//-------

	private UndoFactory undoFactory;
	
	//-------
	
	//Set while Shift is held; keeps the rubber band square.
	private boolean snap = false;
	
	//-------
	
	// Region Data
	private Rectangle rubberBand = new Rectangle(0,0,1,1);
    
    /**
     * Press point and latest drag point. The band is rebuilt from both on each refresh, so the
     * start point stays fixed for the whole gesture.
     */
    private Point rubberBandStart = new Point(0,0);
    private Point rubberBandEnd = new Point(0,0);
	
	/**
	 * True between a press and a release in a rubber band tool; the renderer draws the band only
	 * while it is set.
	 */
	private boolean usingRubberband = false;

	//Previous rubber band bounds, repainted while dragging.
	private Rectangle dirtyOld = new Rectangle(0,0,1,1);

    //Repaint area for the polygon being drawn.
	private Rectangle pRect = new Rectangle(0,0,1,1);
	
	private Polygon pgon = new Polygon();
	
	/**
	 * Vertices of the polygon being drawn, in click order. A new list is made for each polygon,
	 * and the finished list is handed to AddRegion.
	 */
	private ArrayList<Point> pgonTemp;
	
	private int numV = 0;
	
	private boolean addingPoly = false;
	
	/**
	 * Last stored mouse position while a polygon is drawn; the preview line runs from the last
	 * vertex to this point.
	 */
	private Point mousePoint = new Point(0,0);
	
	/**
	 * First vertex of the current polygon. Later clicks are tested against it to close the shape,
	 * and it is set to null once the polygon ends.
	 */
	private Point polyStart = new Point(0,0);
	
	private Point polyEnd = new Point(0,0);
	
	//-------

	public RegionController(UndoFactory undoFactory, Designer parent, EditorSceneModel model, Rectangle cursor)
	{		
		this.undoFactory = undoFactory;
		this.parent = parent;
		this.model = model;
		this.cursor = cursor;
	}
	
	//-------
	// MouseListener	

	public void mousePressed(MouseEvent e)
	{
		if (parent.usingAddRegion())
		{
			// Coordinates are taken from the designer rather than from the event, so they are in
			// the designer's own space.
			int x = parent.getMousePosition().x;
			int y = parent.getMousePosition().y;

			// The polygon tool acts on releases rather than presses, so only the other tools start
			// a band here.
			if (!parent.usingAddPolyRegion()) 
			{
				startUsingRubberBand(x,y);
			}
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		if (parent.usingAddRegion()) 
		{
			if (parent.usingAddPolyRegion())
			{	
				int x = parent.getMousePosition().x;
				int y = parent.getMousePosition().y;
				
				// The first release of a gesture opens a new polygon at that point; later releases
				// extend it.
				if (!addingPoly)
				{
					Debug.log("Mouse released - starting new polygon");
					startAddingPoly(x,y);	
				}
				else
				{
					// The 5 by 5 square spans offsets -2 to +2 around the first vertex, so a
					// release at (polyStart.x + 2, polyStart.y - 2) still closes the shape; the
					// renderer highlights the same square.
					Rectangle rr = new Rectangle(polyStart.x - 2, polyStart.y - 2, 5, 5);
					
					//Clicking the first point closes the polygon.
					if (rr.contains(new Point(x, y)))
					{
						endAddingPoly();
						return;
					}
					
					// A double click ends the polygon without adding its own point, while a single
					// click adds a vertex.
					if (e.getClickCount() < 2)
					{
						Debug.log("Mouse released - adding point to polygon");
						addPointToPoly(x,y);
					}
					else
					{
						endAddingPoly();
					}
				}
			}
			else if (usingRubberband) 
			{
				parent.clearStatus();//remove drag text
	
				endRubberBandGesture(
					parent.getMousePosition().x, 
					parent.getMousePosition().y);
			}
		}
	}

	//-------
	// MouseMotionListener
	
	public void mouseMoved(MouseEvent e)
	{
		if (parent.usingAddRegion())
		{
			int x = parent.getMousePosition().x;
			int y = parent.getMousePosition().y;
			
			// These are the viewport mouse coordinates divided by the zoom, compared below with
			// the viewport bounds. With bounds of width 800 at x 0, an mx of 790 exceeds 780 and
			// sets a scroll of 25 to the right.
			int mx = (int) (model.getCanvas().getViewport().getMousePosition().x / parent.getZoomScale());
			int my = (int) (model.getCanvas().getViewport().getMousePosition().y / parent.getZoomScale());
			
			int scrollX = 0;
			int scrollY = 0;
						
			if (addingPoly)
			{						
				updateActivePoly(x,y);
				
				Rectangle bounds = model.getCanvas().getViewport().getBounds();
				
				//Scroll when the mouse nears the viewport edges.
				if (mx > bounds.getX() + bounds.getWidth() - 20)
				{
					scrollX = 25;
				}
				if (mx < bounds.getX() + 20)
				{
					scrollX = -25;
				}
				if (my > bounds.getY() + bounds.getHeight() - 20)
				{
					scrollY = 25;
				}
				if (my < bounds.getY() + 20)
				{
					scrollY = -25;
				}
				// Brings a zero-size rectangle at the mouse plus the scroll offset into view,
				// which moves the viewport toward the nearby edge.
				parent.scrollRectToVisible(new Rectangle(new Point(x + scrollX, y + scrollY)));
			}
		}
	}
	
	public void mouseDragged(MouseEvent e) 
	{
		if (parent.usingAddRegion()) 
		{
			int x = parent.getMousePosition().x;
			int y = parent.getMousePosition().y;
			
			if (usingRubberband)
			{
				updateRubberBand(x, y);
				
				// Keeps the moving corner visible and shows the band's position and size as status
				// text, which mouseReleased clears.
				Rectangle r = new Rectangle(rubberBandEnd);
				parent.scrollRectToVisible(r);
				parent.displayRegionInfo(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);
			}
		}
	}
	
	//-------
	// KeyListener	

	public void keyPressed(KeyEvent e)
	{
		if (parent.usingAddRegion())
		{
			// Snap is on only while Shift is the key pressed; pressing any other key in region
			// mode turns it off.
			snap = (e.getKeyCode() == KeyEvent.VK_SHIFT);
		}
	}

	public void keyReleased(KeyEvent e)
	{
		if (parent.usingAddRegion())
		{
			if(e.getKeyCode() == KeyEvent.VK_SHIFT) 
			{
				snap = false;
			}
		}
	}

	public void keyTyped(KeyEvent e) {}
	
	//-------
	// Region - Rubber Band
	
	private void startUsingRubberBand(int x, int y)
	{
		// The band starts with zero size at the press point, so a click without a drag creates no
		// region.
		usingRubberband = true;
		rubberBandStart.setLocation(x, y);
		rubberBandEnd.setLocation(rubberBandStart);
		rubberBand.setLocation(rubberBandStart);
		rubberBand.setSize(0, 0);
		
		Debug.log("Start Create Region.");
	}
	
	private void endRubberBandGesture(int x, int y)
	{
		// Decided from the band as the last drag left it, before the release point is applied
		// below.
		boolean createdRegion = ((rubberBand.width != 0) && (rubberBand.height != 0));
		
		rubberBandEnd.setLocation(x, y);
		refreshRubberBand();
		
		if (createdRegion)
		{
			Debug.log("Created Region");
			
			// The four corners run top-left, bottom-left, bottom-right, top-right; only the
			// free-rectangle branch uses them.
			ArrayList<Point> points = new ArrayList<Point>();
			points.add(new Point(rubberBand.x, rubberBand.y));
			points.add(new Point(rubberBand.x, rubberBand.y + rubberBand.height));
			points.add(new Point(rubberBand.x+rubberBand.width, rubberBand.y + rubberBand.height));
			points.add(new Point(rubberBand.x+rubberBand.width, rubberBand.y));
		
			if(parent.usingAddCircleRegion())
            {
                // Circle and box edits receive the band rectangle itself. In every branch, redo
                // applies the edit, the undo manager records it, the select tool becomes active
                // and the new region is selected.
                AddRegion edit = new AddRegion(rubberBand, model, parent);
                edit.redo();
                parent.getUndoManager().commitEdit(edit);
    			parent.useSelect();

                parent.getSelectionController().selectRegion(edit.getRegionID());
            }
			
			else if(parent.usingAddBoxRegion())
            {
                AddRegion edit = new AddRegion(rubberBand, model, parent);
                edit.redo();
                parent.getUndoManager().commitEdit(edit);
    			parent.useSelect();

                parent.getSelectionController().selectRegion(edit.getRegionID());
            }
            
            else
            {
                AddRegion edit = new AddRegion(points, model, parent);
                edit.redo();
                parent.getUndoManager().commitEdit(edit);
				parent.useSelect();

                parent.getSelectionController().selectRegion(edit.getRegionID());
            }
		}
		else
		{
			Debug.log("Did not create Region: 0 dimensions");
		}
		
		// Cleared before the repaint so the renderer stops drawing the band.
		usingRubberband = false;
		
	    parent.repaintWithTolerance(rubberBand);
	    
	    Debug.log("End Region Creation.");
	}
	
    private void updateRubberBand(int x, int y)
    {
    	// The old bounds are repainted along with the new ones, so a shrinking band leaves no
    	// trace.
    	dirtyOld.setBounds(rubberBand);
    	rubberBandEnd.setLocation(x, y);
		refreshRubberBand();

	    parent.repaintWithTolerance(dirtyOld);
        parent.repaintWithTolerance(rubberBand);

		Debug.log("Region Dragging.");
    }
    
    private void refreshRubberBand()
    {
        // Width and height are never negative; the branches below choose the top-left corner from
        // the drag direction.
        int width = Math.abs(rubberBandStart.x - rubberBandEnd.x);
        int height = Math.abs(rubberBandStart.y - rubberBandEnd.y);
        
        //Free proportions
        if(!parent.usingAddCircleRegion() && !snap)
		{
			// Free shape: the corner takes the smaller coordinate on each axis, so start (100,100)
			// and end (60,130) give location (60,100) and size 40x30.
			boolean toLeft = rubberBandStart.x > rubberBandEnd.x;
			boolean toTop = rubberBandStart.y > rubberBandEnd.y;
			
			if(toLeft && toTop)
				rubberBand.setLocation(rubberBandEnd.x, rubberBandEnd.y);
			else if(toLeft)
				rubberBand.setLocation(rubberBandEnd.x, rubberBandStart.y);
			else if(toTop)
				rubberBand.setLocation(rubberBandStart.x, rubberBandEnd.y);
			else
				rubberBand.setLocation(rubberBandStart);
				
			rubberBand.setSize(width, height);
		}
		//Maintain square
		else
		{
			// Circle tool or Shift held: the side is the larger extent, and the square grows from
			// the start point toward the drag. The same start and end give location (60,100) and
			// size 40x40.
			int max = Math.max(width, height);
			width = height = max;
			
			boolean toLeft = rubberBandStart.x > rubberBandEnd.x;
			boolean toTop = rubberBandStart.y > rubberBandEnd.y;
			
			if(toLeft && toTop)
				rubberBand.setLocation(rubberBandStart.x - max, rubberBandStart.y - max);
			else if(toLeft)
				rubberBand.setLocation(rubberBandStart.x - max, rubberBandStart.y);
			else if(toTop)
				rubberBand.setLocation(rubberBandStart.x, rubberBandStart.y - max);
			else
				rubberBand.setLocation(rubberBandStart);
				
			rubberBand.setSize(width, height);
		}
    }

	/**
	 * These return the live fields rather than copies, for the renderer to read.
	 */
	protected boolean isRubberbandActive() { return usingRubberband; }
	protected Rectangle getRubberBand() { return rubberBand; }
	protected Point getRubberBandStart() { return rubberBandStart; }
	protected Point getRubberBandEnd() { return rubberBandEnd; }
	
	//-------
	// Region - Polygons
	
	private void startAddingPoly(int x, int y)
	{
		Point p = new Point(x,y);
		// pgon is dropped and the vertex list restarts with the clicked point; numV counts the
		// vertices added.
		addingPoly = true;

		pgonTemp = new ArrayList<Point>();		

		pgon = null;	
		pgonTemp.add(p);
		numV = 1;	
		
		updateActivePoly(x, y);
		
		// Stored so that mouseReleased can test later clicks against the first vertex.
		polyStart = p;
	}
	
	private void addPointToPoly(int x, int y)
	{
		Point p = new Point(x,y);
		pgonTemp.add(p);
		numV++;

		updateActivePoly(x, y);
	}
	
	private void endAddingPoly()
	{
		// The bounding box of all vertices starts from 9999999 and 0, so the first vertex sets
		// both ends. The box becomes the repaint area, while pgon is rebuilt from the same points.
		int lowX = 9999999;
		int lowY = 9999999;
		
		int highX = 0;
		int highY = 0;
		
		pgon = new Polygon();
		
		for (Point p : pgonTemp)
		{
			int x = p.x;
			int y = p.y;
			
			if (x < lowX)
			{
				lowX = x;
			}
			
			if (y < lowY)
			{
				lowY = y;
			}
			
			if (x > highX)
			{
				highX = x;
			}
			
			if (y > highY)
			{
				highY = y;
			}
			
			pgon.addPoint(x, y);
		}
		
		pRect.x = lowX;
		pRect.y = lowY;
		pRect.width = (highX - lowX);
		pRect.height = (highY - lowY);

				
		// Fewer than three vertices enclose no area, so the list is dropped and no region is
		// added. Three or more vertices become an undoable AddRegion edit.
		if (pgonTemp.size() > 2)
		{
			Debug.log("Created Region");
			
			AddRegion edit = new AddRegion(pgonTemp, model, parent);
			edit.redo();
			parent.getUndoManager().commitEdit(edit);
			parent.useSelect();

			parent.getSelectionController().selectRegion(edit.getRegionID());
		}
		else
		{
			pgon = null;
			pgonTemp = null;
			Debug.log("Did not create Region: 0 dimensions");
		}
		
		// Leaving polygon mode stops the renderer's preview, and repainting the vertex bounds
		// removes it from the screen.
		addingPoly = false;
		polyStart = null;

        Debug.log("lowx: " + pRect.x + " width: " + pRect.width);

		parent.repaintWithTolerance(pRect);
	}
	
	/**
	 * Appends each vertex of the working list to pgon; an empty list returns at once.
	 */
	private void updatePoly()
	{
		if (pgonTemp.size() < 1)
		{
			return;
		}
		else if (pgonTemp.size() == 1)
		{
			
		}
		
		for (Point p : pgonTemp)
		{
			int x = p.x;
			int y = p.y;
			
			pgon.addPoint(x, y);
		}
		
		
	}
	
	protected ArrayList<Point> getActivePoly()
	{
		return pgonTemp;
	}
	
	/**
	 * Discards the polygon in progress. Its vertex bounds are computed for the repaint, the list
	 * is emptied and polygon mode ends without any edit.
	 */
	private void cancelPolyAdd()
	{
		int lowX = 9999999;
		int lowY = 9999999;
		
		int highX = 0;
		int highY = 0;
		
		pgon = new Polygon();
		
		for (Point p : pgonTemp)
		{
			int x = p.x;
			int y = p.y;
			
			if (x < lowX)
			{
				lowX = x;
			}
			
			if (y < lowY)
			{
				lowY = y;
			}
			
			if (x > highX)
			{
				highX = x;
			}
			
			if (y > highY)
			{
				highY = y;
			}
		}
			
		pRect.x = lowX;
		pRect.y = lowY;
		pRect.width = (highX - lowX);
		pRect.height = (highY - lowY);
		
			
		pgon = null;
		pgonTemp.clear();
		addingPoly = false;
		polyStart = null;

		parent.repaintWithTolerance(pRect);
	}
	
	private void updateActivePoly(int x, int y)
	{
		// The bounds start at the previous mouse position and grow over all vertices, so the
		// repaint covers the old preview line. With vertices (10,10) and (50,20) and an old mouse
		// point (80,40), the area is (10,10,70,30).
		int lowX = mousePoint.x;
		int highX = mousePoint.x;
		
		int lowY = mousePoint.y;
		int highY = mousePoint.y;
		
		for (Point p : pgonTemp)
		{
			if (p.x < lowX)
			{
				lowX = p.x;
			}
			
			if (p.y < lowY)
			{
				lowY = p.y;
			}
			
			if (p.x > highX)
			{
				highX = p.x;
			}
			
			if (p.y > highY)
			{
				highY = p.y;
			}
		}
		
		pRect.x = lowX;
		pRect.y = lowY;
		pRect.width = (highX - lowX);
		pRect.height = (highY - lowY);
		
		// The new position is stored only after the bounds are computed; it feeds the next preview
		// and the next call.
		mousePoint.x = x;
		mousePoint.y = y;
		
		parent.repaintWithTolerance(pRect);
	}
	
	protected boolean isAddingPoly() { return addingPoly; }
	protected Point getMousePoint() { return mousePoint; }

    //Unused events
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}
}
