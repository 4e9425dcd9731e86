/*
 * Turns mouse and key input on the scene designer into new terrain regions, and acts only while
 * the designer is in add-terrain-region mode. It supports two gestures. Dragging out a rectangle
 * (the rubber band) gives box or circle regions, or a four-corner outline in other modes. Clicking
 * vertices one at a time gives a polygon. Each finished gesture builds an AddTerrainRegion edit,
 * applies it with redo, commits it to the undo manager, switches the designer to the select tool
 * and selects the new region. The protected getters let the drawing code read the live rubber
 * band, the polygon points and the pointer.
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
import callera.sw.editors.scene.undo.region.AddTerrainRegion;
import callera.sw.util.debug.Debug;

public final class TerrainRegionController implements KeyListener, MouseListener, MouseMotionListener
{
	/**
	 * The scene we are editing.
	 */
	private EditorSceneModel model;
	
	/**
	 * The designer this controller is within.
	 */
	private Designer parent;

	/**
	 * The rectangle representing the location of the mouse pointer.
	 */
	private Rectangle cursor;
	
	/**
	 * The undo factory we use to create undo operations.
	 */
	private UndoFactory undoFactory;

	/**
	 * Whether to constrain the rubberband to a square.
	 */
	private boolean snap = false;

	/**
	 * The rectangle used to track the user's rubber band selection and allows them to drag-create Terrain Regions.
	 */
	private Rectangle rubberBand = new Rectangle(0, 0, 1, 1);

	/**
	 * Stores the mousePressed coord intially to display the rubberBand.
	 */
	private Point rubberBandStart = new Point(0, 0);

	/**
	 * Stores the most recent mouseDragged coord to display the rubberBand.
	 */
	private Point rubberBandEnd = new Point(0, 0);
	
	/**
	 * Tracks if the mouse is being dragged.
	 */
	private boolean usingRubberband = false;
	
	/**
	 * Stores the old dirty rect to minimize screen redraw.
	 */
	private Rectangle dirtyOld = new Rectangle(0, 0, 1, 1);
	
	//This is used for the Polygon based drawing
	private Rectangle pRect = new Rectangle(0, 0, 1, 1);
	private Polygon pgon = new Polygon();
	/**
	 * Vertices clicked so far, in click order. Null until the first polygon starts, and reset to
	 * null when a polygon closes with fewer than three points.
	 */
	private ArrayList<Point> pgonTemp;
	private int numV = 0;
	/**
	 * True from the first polygon click until the polygon is closed or cancelled; mouseReleased
	 * uses it to tell a first click from a later one.
	 */
	private boolean addingPoly = false;
	/**
	 * Last pointer position stored by updateActivePoly, which the drawing code reads to draw the
	 * open edge to the pointer.
	 */
	private Point mousePoint = new Point(0,0);
	/**
	 * First vertex of the open polygon; a release close to it closes the shape.
	 */
	private Point polyStart = new Point(0,0);
	private Point polyEnd = new Point(0,0);
		
	/**
	 * Builds a controller for the scene editor.
	 * 
	 * @param undoFactory the factory to use to create the undo system
	 * @param parent the designer this controller is in
	 * @param model the model of the scene data we are editing
	 * @param cursor the rectangle representing the location of the mouse pointer
	 */
	public TerrainRegionController(UndoFactory undoFactory, Designer parent, EditorSceneModel model, Rectangle cursor)
	{
		this.undoFactory = undoFactory;
		this.parent = parent;
		this.model = model;
		this.cursor = cursor;		
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Coordinates come from the designer rather than the event. In polygon mode a press does
		// nothing, because vertices are placed on release.
		if(parent.usingAddTerrainRegion())
		{
			int x = parent.getMousePosition().x;
			int y = parent.getMousePosition().y;
			
			if(!parent.usingAddPolyTerrainRegion())
			{
				startUsingRubberBand(x, y);
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if(parent.usingAddTerrainRegion())
		{
			if(parent.usingAddPolyTerrainRegion())
			{
				int x = parent.getMousePosition().x;
				int y = parent.getMousePosition().y;
					
				if(!addingPoly)
				{
					Debug.log("Mouse released - starting new polygon");
					startAddingPoly(x, y);
				}
					
				else
				{
					// The 5x5 square spans two pixels each side of the first vertex. With the
					// start at (100,100), a release at (102,98) closes the polygon. Any other
					// single click adds a vertex, and the second release of a double click closes
					// it.
					if(new Rectangle(polyStart.x - 2, polyStart.y - 2, 5, 5).contains(new Point(x, y)))
			            endAddingPoly();
				        
					else if(e.getClickCount() < 2)
					{
						Debug.log( "Mouse released - adding point to polygon");
						addPointToPoly(x, y);						
					}
						
					else
					{
						endAddingPoly();
					}
				}
			}
			
			else if(usingRubberband)
			{
				parent.clearStatus();			
				endRubberBandGesture(parent.getMousePosition().x, parent.getMousePosition().y);	
			}
		}
	}
	
	@Override
	public void mouseDragged(MouseEvent e)
	{
		if(parent.usingAddTerrainRegion())
		{
			int x = parent.getMousePosition().x;
			int y = parent.getMousePosition().y;
	
			if(usingRubberband)
			{			
				updateRubberBand(x, y);
				
				// Scrolls so the dragged corner stays in view, then reports the band's current
				// size and position in the designer's status display.
				parent.scrollRectToVisible(new Rectangle(rubberBandEnd));

				parent.displayTerrainRegionInfo
				(
					rubberBand.x, rubberBand.y,
					rubberBand.width, rubberBand.height
				);
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		if(parent.usingAddTerrainRegion())
		{
			int x = parent.getMousePosition().x;
			int y = parent.getMousePosition().y;			
			//adjust for zoom
			int mx = (int)(model.getCanvas().getViewport().getMousePosition().x / parent.getZoomScale());
			int my = (int)(model.getCanvas().getViewport().getMousePosition().y / parent.getZoomScale());
			
			int scrollX = 0;
			int scrollY = 0;
			
			if(addingPoly)
			{
				updateActivePoly(x, y);

				Rectangle bounds = model.getCanvas().getViewport().getBounds();
				
				// Within 20 px of an edge the scroll target is pushed 25 px past the pointer,
				// which scrolls the canvas while a polygon is drawn. For example, with bounds x 0
				// and width 510, mx 500 is past 490, so scrollX becomes 25.
				if(mx > bounds.getX() + bounds.getWidth() - 20)
				{
					scrollX = 25;
				}
				
				if(mx < bounds.getX() + 20)
				{
					scrollX = -25;
				}		
				
				if(my > bounds.getY() + bounds.getHeight() - 20)
				{
					scrollY = 25;
				}	
				
				if(my < bounds.getY() + 20)
				{
					scrollY = -25;
				}
				
				parent.scrollRectToVisible(new Rectangle(new Point(x + scrollX, y + scrollY)));
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if(parent.usingAddTerrainRegion())
		{
			// Any key other than Shift sets snap back to false, so squares are forced only while
			// Shift was the last key pressed.
			snap = e.getKeyCode() == KeyEvent.VK_SHIFT;
		}
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		if(parent.usingAddTerrainRegion())
		{
			if(e.getKeyCode() == KeyEvent.VK_SHIFT)
			{
				snap = false;
			}
		}
	}

	private void startUsingRubberBand(int x, int y)
	{
		usingRubberband = true;		
				
		rubberBandStart.setLocation(x, y);
		
		// The band starts as a zero-size rectangle at the press point, so a release with no drag
		// creates nothing.
		rubberBandEnd.setLocation(rubberBandStart);
		rubberBand.setLocation(rubberBandStart);
		rubberBand.setSize(0, 0);
		
		Debug.log("Start Create Terrain Region.");
	}
	
	private void endRubberBandGesture(int x, int y)
	{
		// Taken before the final refresh, so it reflects the band as the last drag left it and not
		// the release point.
		boolean createdTerrainRegion = rubberBand.width != 0 && rubberBand.height != 0;
		
		rubberBandEnd.setLocation(x, y);
		
		refreshRubberBand();

		if(createdTerrainRegion)
		{	
			// Corners in order: top-left, bottom-left, bottom-right, top-right. Only the last
			// branch uses them; circle and box modes pass the rectangle itself.
			ArrayList<Point> points = new ArrayList<Point>();
			points.add(new Point(rubberBand.x, rubberBand.y));
			points.add(new Point(rubberBand.x, rubberBand.y + rubberBand.height));
			points.add(new Point(rubberBand.x + rubberBand.width, rubberBand.y + rubberBand.height));
			points.add(new Point(rubberBand.x + rubberBand.width, rubberBand.y));
			
			if(parent.usingAddCircleTerrainRegion()) 
			{	
				AddTerrainRegion edit = new AddTerrainRegion(rubberBand, model, parent);
				// redo applies the edit to the scene before commitEdit records it, so the region
				// exists by the time its ID is selected.
				edit.redo();
				
				parent.getUndoManager().commitEdit(edit);
				
				parent.useSelect();
				
				parent.getSelectionController().selectTerrainRegion(edit.getTerrainRegionID());
			}
			else if(parent.usingAddBoxTerrainRegion())
			{
				AddTerrainRegion edit = new AddTerrainRegion(rubberBand, model, parent);
				edit.redo();
				
				parent.getUndoManager().commitEdit(edit);
				
				parent.useSelect();
				parent.getSelectionController().selectTerrainRegion(edit.getTerrainRegionID());
			}
			else
			{
				AddTerrainRegion edit = new AddTerrainRegion(points, model, parent);
				edit.redo();
				
				parent.getUndoManager().commitEdit(edit);
				
				parent.useSelect();
				parent.getSelectionController().selectTerrainRegion(edit.getTerrainRegionID());
			}
		}
		else
		{
			Debug.log("Did not create Terrain Region: 0 dimensions");
		}
		
		usingRubberband = false;
		// Repaints the final band area so the outline is cleared once the flag is off.
		parent.repaintWithTolerance(rubberBand);
		Debug.log("End Terrain Region Creation.");
	}
	
	private void updateRubberBand(int x, int y)
	{
		// The old bounds are copied before the refresh so that both the area left behind and the
		// new area get repainted.
		dirtyOld.setBounds(rubberBand);
		
		rubberBandEnd.setLocation(x, y);
		
		refreshRubberBand();
		
		parent.repaintWithTolerance(dirtyOld);
		parent.repaintWithTolerance(rubberBand);
		Debug.log("Terrain Region Dragging.");
	}
	
	private void refreshRubberBand()
	{
		final int width = Math.abs(rubberBandStart.x - rubberBandEnd.x);
		final int height = Math.abs(rubberBandStart.y - rubberBandEnd.y);

		// In circle mode or with snap, the side is the larger of the two spans, anchored at the
		// start point and growing toward the drag. For example, start (50,50) and end (20,60) give
		// a 30x30 square at (20,50).
		if(parent.usingAddCircleTerrainRegion() || snap)
		{
			final int max = Math.max(width, height);
			
			final int w = max;
			final int h = max;
			
			final boolean toLeft = rubberBandStart.x > rubberBandEnd.x;
			final boolean toTop = rubberBandStart.y > rubberBandEnd.y;
			
			if(toLeft && toTop)
			{
				rubberBand.setLocation(rubberBandStart.x - max, rubberBandStart.y - max);
			}
			else if(toLeft)
			{
				rubberBand.setLocation(rubberBandStart.x - max, rubberBandStart.y);
			}
			else if(toTop)
			{
				rubberBand.setLocation(rubberBandStart.x, rubberBandStart.y - max);
			}
			else
			{
				rubberBand.setLocation(rubberBandStart);
			}
			
			rubberBand.setSize(w, h);
		}
		else
		{
			// Free mode normalises the two points into a rectangle with positive size: the same
			// points give (20,50), 30x10.
			final boolean toLeft = rubberBandStart.x > rubberBandEnd.x;
			final boolean toTop = rubberBandStart.y > rubberBandEnd.y;
			
			if(toLeft && toTop)
			{
				rubberBand.setLocation(rubberBandEnd.x, rubberBandEnd.y);
			}
			else if(toLeft)
			{
				rubberBand.setLocation(rubberBandEnd.x, rubberBandStart.y);
			}
			else if(toTop)
			{
				rubberBand.setLocation(rubberBandStart.x, rubberBandEnd.y);
			}
			else
			{
				rubberBand.setLocation(rubberBandStart);
			}
			
			rubberBand.setSize(width, height);
		}
	}

	protected boolean isRubberbandActive()
	{
		return usingRubberband;
	}
	
	protected Rectangle getRubberBand()
	{
		// Returns the live rectangle, which later drags keep changing.
		return rubberBand;
	}

	protected Point getRubberBandStart()
	{
		return rubberBandStart;
	}

	protected Point getRubberBandEnd()
	{
		return rubberBandEnd;
	}

	private void startAddingPoly(int x, int y)
	{
		Point p = new Point(x,y);
		addingPoly = true;
        pgonTemp = new ArrayList<Point>();
        // pgon stays null while points are being collected and is rebuilt from the list when the
        // polygon closes.
        pgon = null;
        pgonTemp.add(p);
        numV = 1;
        // Runs before polyStart is set, so the first repaint covers the new point and the previous
        // pointer position.
        updateActivePoly(x, y);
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
		// The vertex bounds are gathered only to size the final repaint in pRect.
		int lowX = 9999999; 
		int lowY = 9999999; 
		int highX = 0;
		int highY = 0;
		pgon = new Polygon();
		
		for(Point p : pgonTemp)
		{
			int x = p.x;
			int y = p.y;
			
			if (x < lowX)
				lowX = x;
			if (y < lowY)
				lowY = y;
			if (x > highX)
				highX = x;
			if (y > highY)
				highY = y;
			
			pgon.addPoint(x, y);
		}
		
		pRect.x = lowX;
		pRect.y = lowY;
		pRect.width = highX - lowX;
		pRect.height = highY - lowY; 
		
        // At least three vertices are needed; with fewer, the points are dropped and no edit is
        // made.
        if(pgonTemp.size() > 2)
        {
        	Debug.log("Created Region");
        	
    		AddTerrainRegion edit = new AddTerrainRegion(pgonTemp, model, parent);
    		edit.redo();
    		
    		parent.getUndoManager().commitEdit(edit);
    		
    		parent.useSelect();
    		parent.getSelectionController().selectTerrainRegion(edit.getTerrainRegionID());
        }
        
        else
        {
        	pgon = null;
            pgonTemp = null;
            Debug.log("Did not create Region: 0 dimensions");
        }
        
        addingPoly = false;
        // With addingPoly false and polyStart null, the next release starts a new polygon.
        polyStart = null;
        Debug.log( "lowx: " + pRect.x + " width: " + pRect.width);
        parent.repaintWithTolerance(pRect);
    }
	
	/**
	 * Appends each collected vertex to pgon in click order; an empty list leaves pgon untouched.
	 */
	private void updatePoly()
    {
        if(pgonTemp.size() < 1)
        {
            return;
        }

        if( pgonTemp.size() == 1)
        {
        	
        }
        
        for(Point p : pgonTemp)
		{
			int x = p.x;
			int y = p.y;

			pgon.addPoint(x, y);
		}
    }

	protected ArrayList<Point> getActivePoly()
	{
		// Returns the live list, not a copy, and it can be null.
		return pgonTemp;
	}

	private void cancelPolyAdd()
    {
		int lowX = 9999999; 
		int lowY = 9999999; 
		int highX = 0;
		int highY = 0;
		// Computes the vertex bounds only so the area of the abandoned shape can be repainted.
		pgon = new Polygon();
		
		for(Point p : pgonTemp)
		{
			int x = p.x;
			int y = p.y;
			
			if (x < lowX)
				lowX = x;
			if (y < lowY)
				lowY = y;
			if (x > highX)
				highX = x;
			if (y > highY)
				highY = y;
		}
		
		pRect.x = lowX;
		pRect.y = lowY;
		pRect.width = highX - lowX;
		pRect.height = highY - lowY; 
		
		pgon = null;
        // The list is cleared rather than set to null, so getActivePoly returns an empty list
        // afterwards.
        pgonTemp.clear();
        addingPoly = false;
        polyStart = null;
        parent.repaintWithTolerance(pRect);
    }
	
	private void updateActivePoly(int x, int y)
    {
		// The bounds include the previous pointer position, so the repaint clears the old edge to
		// the pointer. For example, vertices (10,10) and (40,20) with the old pointer at (60,5)
		// give pRect (10,5,50,15).
		int lowX = mousePoint.x; 
		int highX = mousePoint.x;
		int lowY = mousePoint.y; 
		int highY = mousePoint.y; 
		
		for(Point p : pgonTemp)
		{
			if (p.x < lowX)
				lowX = p.x;
			if (p.y < lowY)
				lowY = p.y;
			if (p.x > highX)
				highX = p.x;
			if (p.y > highY)
				highY = p.y;;
		}
		 
		pRect.x = lowX;
		pRect.y = lowY;
		pRect.width = highX - lowX;
		pRect.height = highY - lowY;
		
		// The new pointer is stored only after the bounds are taken, so the next call covers it.
		mousePoint.x = x;
		mousePoint.y = y;		

		parent.repaintWithTolerance(pRect);
    }

	protected boolean isAddingPoly()
	{
		return addingPoly;
	}

	protected Point getMousePoint()
	{
		return mousePoint;
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}
}
