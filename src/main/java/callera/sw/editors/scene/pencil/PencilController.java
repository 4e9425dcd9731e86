package callera.sw.editors.scene.pencil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import callera.sw.data.EditableTile;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.palette.ActorBrush;
import callera.sw.editors.scene.palette.TileBrush;
import callera.sw.editors.scene.undo.DragPlaceActors;
import callera.sw.editors.scene.undo.DragPlaceTiles;
import callera.sw.editors.scene.undo.FloodFill;
import callera.sw.editors.scene.undo.PlaceActors;
import callera.sw.editors.scene.undo.PlaceTiles;
import callera.sw.editors.scene.undo.UndoFactory;

/**
 * Turns pencil and fill input into scene edits. Each pencil press-drag-release becomes one
 * undoable gesture: DragPlaceTiles for tiles, DragPlaceActors for actors. A fill becomes one
 * FloodFill.
 */
public final class PencilController implements KeyListener, MouseListener, MouseMotionListener
{			
	private EditorSceneModel model;				
	private Designer parent;
	
	private Rectangle cursor;	
	
	private UndoFactory undoFactory;	
	
	private DragPlaceTiles tileDragGesture;		
	private DragPlaceActors actorDragGesture;
	
	private Point previousLocation;
	private Point lastTileLocation;
	
	public PencilController(UndoFactory undoFactory, Designer parent, EditorSceneModel model, Rectangle cursor)
	{
		this.undoFactory = undoFactory;
		this.parent = parent;
		this.model = model;
		this.cursor = cursor;
		
		// Never null, because mouseDragged reads it as the start of the next line of tiles.
		previousLocation = new Point();
	}
	
	private void beginTileGesture()
	{				
		tileDragGesture = new DragPlaceTiles();
	}
	
	private void endTileGesture()
	{				
		if(tileDragGesture == null)
		{
			return;
		}
		
		tileDragGesture.end();
		// The whole stroke is committed as one undo step.
		parent.getUndoManager().commitEdit(tileDragGesture);
		tileDragGesture = null;
	}
	
	//Place tile at x, y of screen
	private void placeTile(int x, int y)
	{
		model.makeLayerVisible(parent.getWorkingLayer());			
		
		//This assumes that the user is only given a Tile Brush in tile mode.
		TileBrush b = (TileBrush) parent.getBrush();
		
		//Create an edit for placing tiles
		PlaceTiles edit = undoFactory.createPlaceTilesAction(parent.getWorkingLayer(),x, y, b, true);
		
		//Perform the edit
		edit.placeTiles(b);
		
		// tileDragGesture must be non-null here. The size is read before this edit is added, so
		// only the third and later edits of a stroke are marked plural.
		if(tileDragGesture.getSize() > 1)
		{
			edit.makePlural();
		}			
		
		tileDragGesture.addEdit(edit);	
	}
	
	//Place tile at [row][col] of scene
	private void placeTileAt(int row, int column)
	{
		// The +1 keeps the point inside the cell rather than on its edge. With 32x32 tiles, row 2
		// and column 3 give (97, 65).
		int x = column * model.getModel().getTileWidth() + 1;
		int y = row * model.getModel().getTileHeight() + 1;
		placeTile(x, y);
	}
	
	//Place tiles along imaginary line, endpoints at (x0, y0) and (x1, y1)
	private void placeTilesInLine(int x0, int y0, int x1, int y1)
	{
		// The integer division runs before floor and truncates toward zero. With 32-pixel tiles,
		// 70 gives 2 and -5 gives 0.
		int row0 = (int) Math.floor(y0 / model.getModel().getTileHeight());
		int column0 = (int) Math.floor(x0 / model.getModel().getTileWidth());	
		int row1 = (int) Math.floor(y1 / model.getModel().getTileHeight());
		int column1 = (int) Math.floor(x1 / model.getModel().getTileWidth());
		
		placeTilesInLineAt(row0, column0, row1, column1);
	}
	
	//Place tiles along imaginary line, endpoints at [row0][column0] and [row1][column1]
	//Used Bresenham's Line Drawing Algorithm to create a line of tiles
	private void placeTilesInLineAt(int row0, int column0, int row1, int column1)
	{
		// For steep lines the axes are swapped, so the loop always steps one cell at a time along
		// the longer axis.
		boolean steep = Math.abs(row1 - row0) > Math.abs(column1 - column0);
		if(steep)
		{
			int store = column0;
			column0 = row0;
			row0 = store;
			
			store = column1;
			column1 = row1;
			row1 = store;
		}
		
		// The endpoints are swapped as pairs so columns ascend. Swapping only the columns would
		// mirror the line.
		if(column0 > column1)
		{
			int store = column0;
			column0 = column1;
			column1 = store;
			
			store = row0;
			row0 = row1;
			row1 = store;
		}
		
		// If both endpoints are the same cell, deltaColumn is 0 and deltaError is NaN. The loop
		// still places that one cell, and the NaN test never steps the row.
		int deltaColumn = column1 - column0;
		double error = 0;
		double deltaError = (double)Math.abs(row1 - row0) / (double)deltaColumn;		
		int row = row0;
		int rowStep = row0 < row1 ? 1 : -1;
		for(int column = column0; column <= column1; column++)
		{
			// Swap back to (row, column) for steep lines.
			if(steep)
			{
				placeTileAt(column, row);
			}
			else
			{
				placeTileAt(row, column);
			}
			// From (0,0) to (3,1), deltaError is 1/3. After the second cell error reaches 0.67, so
			// the row steps and error becomes -0.33.
			error += deltaError;
			if(error >= 0.5)
			{
				row += rowStep;
				error -= 1.0;
			}
		}
	}
	
	/**
	 * Fills the 4-connected region of cells that match the clicked cell. A cell matches when it
	 * holds a tile with the same ID, or is empty when the clicked cell is empty. The fill is one
	 * undo step.
	 */
	private void floodFill(int x, int y)
	{
		//Make sure we're not clicking outside the scene bounds
		if(!model.getSceneBounds().contains(new Point(x, y)))
		{
			return;
		}
		
		//Create a composite edit to contain all of the new tiles
		FloodFill floodFill = new FloodFill(parent);
		
		model.makeLayerVisible(parent.getWorkingLayer());
		
		// Indexed [x][y], with width first.
		boolean[][] seen = new boolean[model.getModel().getWidthInTiles()][model.getModel().getHeightInTiles()];
		List<Point> toFill = new LinkedList<Point>();
		// Tracks toFill.size(), so it must change with every add and remove.
		int listSize = 1;
		
		// -1 marks an empty clicked cell, so the fill spreads only through empty cells.
		int overwriteID = -1;
		
		//Get the coordinates of the picked Tile
		int tx = x / model.getTileWidth();
		int ty = y / model.getTileHeight();
		
		//create list with tile that the use clicked on
		toFill.add(new Point(tx, ty));
		
		//Check to see if we are overwriting a different type of tile
		if(model.getTileAtPoint(parent.getWorkingLayer(), x, y) != null)
		{
			overwriteID = model.getTileAtPoint(parent.getWorkingLayer(), x, y).getTile().getID();
		}
		
		//add tile that user clicked on TO the seen boolean[][]
		seen[tx][ty] = true;
		
		while(listSize > 0)
		{
			//removes first tile in the list
			Point curr = toFill.remove(0);
			
			listSize--;
			
			//This assumes that the user is only given a Tile Brush in tile mode.
			TileBrush b = (TileBrush) parent.getBrush();
			
			//Have to account for if the brush is bigger than one
			ArrayList<EditableTile> list = new ArrayList<EditableTile>();
			// The brush repeats across the scene by position. With a 2x2 brush, cell (5,3) takes
			// brush tile (1,1).
			list.add(b.getTile(curr.x % b.getWidth(), curr.y % b.getHeight()));
			
			TileBrush b2 = new TileBrush(1, 1, list);
			
			//Create an edit for placing tiles
			PlaceTiles edit = undoFactory.createPlaceTilesAction(parent.getWorkingLayer(),curr.x * model.getTileWidth(), curr.y * model.getTileHeight(), b2, false);
			
			//Set tile in model
			model.setTileAt(parent.getWorkingLayer(), curr.x, curr.y, b.getTile(curr.x % b.getWidth(), curr.y % b.getHeight()));
			
			edit.makeFill();
			
			//Add the new edit to the composite edit
			floodFill.addEdit(edit);
			
			//Queue each unseen neighbour that holds the same tile as the starting point
			if(check(curr.x, curr.y - 1, seen, overwriteID))
			{
				// Cells are marked seen when queued, not when filled, so each cell enters the
				// queue at most once.
				toFill.add(new Point(curr.x, curr.y - 1));
				listSize++;
				seen[curr.x][curr.y - 1] = true;
			}
			
			if(check(curr.x, curr.y + 1, seen, overwriteID))
			{
				toFill.add(new Point(curr.x, curr.y + 1));
				listSize++;
				seen[curr.x][curr.y + 1] = true;
			}
			
			if(check(curr.x - 1, curr.y, seen, overwriteID))
			{
				toFill.add(new Point(curr.x - 1, curr.y));
				listSize++;
				seen[curr.x - 1][curr.y] = true;
			}
			
			if(check(curr.x + 1, curr.y, seen, overwriteID))
			{
				toFill.add(new Point(curr.x + 1, curr.y));
				listSize++;
				seen[curr.x + 1][curr.y] = true;
			}
		}
		
		//End the composite
		floodFill.end();
		
		parent.getUndoManager().commitEdit(floodFill);
		
		//Makes sure the changes are shown immediately
		parent.repaint();
	}
	
	/**
	 * Returns true only for an unseen in-scene cell whose content matches oID: empty when oID is
	 * -1, otherwise a tile with that ID.
	 */
	private boolean check(int tx, int ty, boolean seen[][], int oID)
	{
		if(tx < 0 || tx >= model.getModel().getWidthInTiles())
		{
			return false;
		}
		if(ty < 0 || ty >= model.getModel().getHeightInTiles())
		{
			return false;
		}
		if(seen[tx][ty])
		{
			return false;
		}
		if(oID == -1 && model.getTileAtPoint(parent.getWorkingLayer(), tx * model.getTileWidth(), ty * model.getTileHeight()) != null)
		{
			return false;
		}
		else if(oID != -1 && model.getTileAtPoint(parent.getWorkingLayer(), tx * model.getTileWidth(), ty * model.getTileHeight()) == null)
		{
			return false;
		}
		else if(oID != -1 && oID != model.getTileAtPoint(parent.getWorkingLayer(), tx * model.getTileWidth(), ty * model.getTileHeight()).getTile().getID())
		{
			return false;
		}
		return true;
	}
	
	private void beginActorGesture()
	{				
		actorDragGesture = new DragPlaceActors();
	}
	
	private void endActorGesture()
	{
		if(actorDragGesture == null)
		{
			return;
		}
		
		actorDragGesture.end();
		//Only put if we modified something (placing a deleted library item leaves this blank)
		if(actorDragGesture.getSize() > 0)
		{
			parent.getUndoManager().commitEdit(actorDragGesture);
		}
		actorDragGesture = null;
	}
	
	private void placeActor(int x, int y)
	{
		model.makeLayerVisible(parent.getWorkingLayer());
			
		//Get current selected brush
		ActorBrush b = (ActorBrush) parent.getBrush();	

		//Create an edit for placing actors
		PlaceActors edit = undoFactory.createPlaceActorsAction(parent.getWorkingLayer(), x, y, b, true, actorDragGesture.getSize() == 0);
		//Returns null if the thing we're trying to place is deleted
		if(edit != null)
		{
			//Perform the edit
			edit.placeActor();
			
			//if we're dragging repeatedly (we've already placed an actor in this gesture), make it plural
			if(actorDragGesture.getSize() >= 1)
			{
				edit.makePlural();
			}
			
			//Add the place to the drag gesture
			actorDragGesture.addEdit(edit);
		}
	}
		
	public void setCursorPos(int x, int y)
	{
		if(parent.paintingTiles())
		{
			int tw = model.getTileWidth();
			int th = model.getTileHeight();				
			
			// Division truncates toward zero, so -5/32 and 5/32 would both give cell 0. Shifting
			// by one tile makes -5 become -37, which falls in cell -1.
			if(x < 0)
			{
				x -= tw;
			}
			
			if(y < 0)
			{
				y -= th;
			}
						
			boolean sameX = (x / tw) == (cursor.x / tw);
			boolean sameY = (y / th) == (cursor.y / th);
			
			// Same cell as before, so nothing moves and no repaint is needed. Cursor coordinates
			// stay unsnapped here, and the renderer aligns them.
			if(sameX && sameY)
			{
				return;
			}						
		}
		else if(parent.paintingActors())
		{		
			if(parent.snapToGrid())
			{
				int gw = parent.getGridWidth();
				int gh = parent.getGridHeight();					
					
				if(x < 0)
				{
					x -= gw;
				}	
				
				if(y < 0)
				{
					y -= gh;
				}
				
				// With 16-pixel grid cells, -3 becomes -19 and then -16, which floors correctly.
				x = x / gw * gw;
				y = y / gh * gh;						
			}
			else
			{
				// Centres the cursor on the mouse.
				x -= (cursor.width / 2);
				y -= (cursor.height / 2);
			}			
		}
		
		//Tells the parent to repaint the cursor				
		parent.repaintCursor();
		
		//Moves the cursor position
		cursor.x = x;
		cursor.y = y;
		
		//Tells the parent to repaint the cursor
		parent.repaintCursor();
	}
	
	//------------------------------------------------------
	// MouseListener and MouseMotionListener Functions
	//------------------------------------------------------

	@Override
	public void mousePressed(MouseEvent e) 
	{
		//Current mouse position
        int x = parent.getMousePosition().x;
        int y = parent.getMousePosition().y;
        
        //Checking if mouse inside the scene bounds
        if(model.getSceneBounds().contains(new Point(x, y)))
        {
	        if(parent.usingFill())
	        {
		        //Fill only applies to tiles
		        if(parent.paintingTiles())
		        {
			        TileBrush b = (TileBrush) parent.getBrush();
			        // An empty brush is skipped because floodFill takes modulo brush width and
			        // height, which would divide by zero.
			        if(b.getWidth() > 0 && b.getHeight() > 0)
			        {
				        floodFill(x,y);
			        }
		        }
	        }
	        else if(parent.usingPencil())
	        {
		        if(parent.paintingTiles())
		        {
			        beginTileGesture();
			        
			        if(e.isShiftDown())
			        {			        	
			        	// With no earlier tile point, shift-click places nothing but still records
			        	// this point.
			        	if(lastTileLocation != null)
			        	{
			        		placeTilesInLine(lastTileLocation.x, lastTileLocation.y, x, y);
			        	}
			        }
			        else
			        {
			        	placeTile(x, y);
			        }
			        
			        if(lastTileLocation == null)
			        {
			        	lastTileLocation = new Point();
			        }
					lastTileLocation.setLocation(x, y);
		        }
	        }
        }
        
        // Actors are placed without the scene-bounds check used for tiles.
        if(parent.usingPencil())
        {
            if(parent.paintingActors())
            {
                beginActorGesture();
                placeActor(x, y);
            }
        }
        
        // This becomes the start of the next drag's line.
        previousLocation.setLocation(x, y);
	}

	@Override
	public void mouseReleased(MouseEvent e) 
	{
		if(parent.usingPencil())
		{
			if(parent.paintingTiles())
	        {
	        	endTileGesture();
	        }  
	        else if(parent.paintingActors())
	        {			        	
	        	endActorGesture();			      
	        } 
		}
	}
				
	@Override
	public void mouseDragged(MouseEvent e) 
	{
		int x = parent.getMousePosition().x;
        int y = parent.getMousePosition().y;
        
        if(parent.usingPencil())
        {        	        	        		        	        	
	        if(model.getSceneBounds().contains(new Point(x, y)))
	        {
		        if(parent.paintingTiles())
		        {
		        	// A drag that began outside the scene has no gesture yet.
		        	if(tileDragGesture == null)
		        	{
		        		beginTileGesture();
		        	}
		        	
			        // Drawing a line from the last event position leaves no gaps when the mouse
			        // moves several cells between events.
			        placeTilesInLine(previousLocation.x, previousLocation.y, x, y);
			        
			        if(lastTileLocation == null)
			        {
			        	lastTileLocation = new Point();
			        }
					lastTileLocation.setLocation(x, y);
		        }
	        }  
	        
	        if(parent.paintingActors())
	        {
	        	if(actorDragGesture == null)
	        	{
	        		beginActorGesture();
	        	}
	        	
	        	placeActor(x, y);
	        }
	    }
        
        // This is updated even outside the scene, so re-entering draws a line from the outside
        // point.
        previousLocation.setLocation(x, y);
	}
	
	//------------------------------------------------------
	// KeyListener Functions
	//------------------------------------------------------

	@Override
	public void keyPressed(KeyEvent e) 
	{	
		if(parent.usingPencil())
		{
			// Holding shift turns grid snapping on for the pencil, and releasing it turns snapping
			// off.
			if (isSnapKeyDown(e))
				snapToGrid();
			else
				parent.forwardEventToPalette(e);
		}
		else if(parent.usingFill())
		{
			parent.forwardEventToPalette(e);
		}
	}
	
	@Override
	public void keyReleased(KeyEvent e) 
	{
        if(parent.usingPencil())
        {
			if (isSnapKeyDown(e))
				unsnapToGrid();
		}
	}
	
	@Override
	public void keyTyped(KeyEvent e) {}
		
	//------------------------------------------------------
	// Currently Unused MouseListener and MouseMotionListener Functions
	//------------------------------------------------------
	
	@Override
	public void mouseMoved(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	@Override
	public void mouseClicked(MouseEvent e) {}
		
	//------------------------------------------------------
	// Helper Functions
	//------------------------------------------------------		

	private boolean isSnapKeyDown(KeyEvent e)
	{
		return e.getKeyCode() == KeyEvent.VK_SHIFT;
    }
    
    private void snapToGrid()
    {
	    parent.setSnapToGrid(true);
	    Point pos = parent.getMousePosition();
	    if(pos != null)
	    {
		    // The cursor is re-positioned right away so it reflects the new snap mode before the
		    // mouse moves.
		    setCursorPos(pos.x, pos.y);
	    }
    }
    
    private void unsnapToGrid()
    {
	    parent.setSnapToGrid(false);
		Point pos = parent.getMousePosition();
	    if(pos != null)
	    {
		    setCursorPos(pos.x, pos.y);
	    }
    }
}
