package callera.sw.editors.scene;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.GroupSelection;

/**
 * Spatial index: the world is split into fixed 320x240 buckets, and an actor is listed in every
 * bucket its area touches, so one actor can sit in several lists. Lookups only scan buckets that
 * hit the query.
 */
final class ActorLayer 
{
	/**
	 * Map where actors are stored by rectangle location
	 */
	private HashMap<Rectangle,ArrayList<ActorSelection>> buckets;
	
	/**
	 * Size of the buckets (or squares)
	 */
	private int BUCKET_WIDTH = 320;
	private int BUCKET_HEIGHT = 240;
	
	/**
	 * Stores references to buckets in order by X / Y location
	 */
	private Matrix<Rectangle> matrix;
	
	//these are the actual starting values
	private int beginX;
	private int beginY;
	private int width;
	private int height;
	
	//how many horizontal or vertical buckets exist (used by the Matrix)
	private int cols;
	private int rows;
	
	/**
	 * Constructor
	 */
	public ActorLayer(EditorSceneModel model)
	{
		buckets = new HashMap<Rectangle,ArrayList<ActorSelection>>();
		// Starts as a single bucket at the origin and only grows afterwards.
		refreshBuckets(0,0,BUCKET_WIDTH,BUCKET_HEIGHT);		//default size of one bucket
	}
	
	/**
	 * Returns a list of all actors in all buckets (this phrasing is to avoid adding an Actor twice)
	 */
	public List<ActorSelection> getActors()
	{
		// Actors spanning several buckets are added once; the contains check makes this quadratic
		// in the actor count.
		ArrayList<ActorSelection> toReturn = new ArrayList<ActorSelection>();
		
		Rectangle r;
		ArrayList<ActorSelection> items;
		
		for(Iterator<Rectangle> iter = buckets.keySet().iterator(); iter.hasNext(); )
		{
			r = iter.next();
			items = buckets.get(r);
			
			for(ActorSelection s : items)
			{
				if(!toReturn.contains(s))
				{
					toReturn.add(s);
				}
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Call this to wipe and re-add the buckets / Matrix where buckets are located.
	 */
	public void refreshBuckets(int beginX, int beginY, int width, int height)
	{
		this.beginX = beginX;
		this.beginY = beginY;
		buckets.clear();
		
		// Rounds up so the covered area is never smaller than requested: a width of 700 gives 3
		// columns covering 960.
		cols = (int) Math.ceil((double)width / (double)BUCKET_WIDTH);
		rows = (int) Math.ceil((double)height / (double)BUCKET_HEIGHT);
		
		this.width = cols * BUCKET_WIDTH;
		this.height = rows * BUCKET_HEIGHT;

		// Selects every cell as the current operation, which fillNewCells then walks.
		matrix = new Matrix<Rectangle>(cols, rows);
		matrix.gridOp(0,0,cols,rows);
		fillNewCells();
	}
	
	/**
	 * Adds rows and columns of buckets until the covered area contains the given rectangle
	 */
	public void expandToIncludeRect(Rectangle r)
	{
		Rectangle l = new Rectangle(this.beginX, this.beginY, this.width, this.height);
		
		//if the rect is already contained, we don't need to do anything
		if(l.contains(r)) return;
		
		int upDif = 0;
		int downDif = 0;
		int leftDif = 0;
		int rightDif = 0;
		
		//if y is less than begin y
		if(r.y < l.y)
		{
			// Each step adds one whole row: with beginY 0 and r.y -500, ceil(500/240) = 3 rows are
			// added and beginY becomes -720.
			upDif = (int) Math.ceil((double)(l.y - r.y) / (double)BUCKET_HEIGHT);

			for(int i = 0; i < upDif; ++i)
			{
				expandBucketsUp();
			}
		}
		
		//if y + height is greater than begin y + height
		if((r.y + r.height) > (l.y + l.height))
		{
			downDif = (int) Math.ceil((double)((r.y + r.height)-(l.y + l.height)) / (double)BUCKET_HEIGHT);
			
			for(int i = 0; i < downDif; ++i)
			{
				expandBucketsDown();
			}
		}
		
		//if x is less than begin x
		if(r.x < l.x)
		{
			leftDif = (int) Math.ceil((double)(l.x - r.x) / (double)BUCKET_WIDTH);

			for(int i = 0; i < leftDif; ++i)
			{
				expandBucketsLeft();
			}
		}
		
		//if x + width is greater than begin x + width
		if((r.x + r.width) > (l.x + l.width))
		{
			rightDif = (int) Math.ceil((double)((r.x + r.width)-(l.x + l.width)) / (double)BUCKET_WIDTH);
			
			for(int i = 0; i < rightDif; ++i)
			{
				expandBucketsRight();
			}
		}
	}
	
	
	//adds a single row at the top
	private void expandBucketsUp()
	{
		// The origin moves before fillNewCells so the new row gets world coordinates from the new
		// top; existing bucket rectangles keep their values.
		beginY -= BUCKET_HEIGHT;
		height += BUCKET_HEIGHT;
		rows++;
		
		matrix.addRow(0);
		matrix.rowOp(0);
		fillNewCells();
	}
	
	//adds a single row at the bottom
	private void expandBucketsDown()
	{
		height += BUCKET_HEIGHT;
		rows++;
		// rows is incremented first, so rows - 1 is the new last index.
		matrix.addRow(rows - 1);
		matrix.rowOp(rows - 1);
		fillNewCells();
	}
	
	//adds a single column at the left
	private void expandBucketsLeft()
	{
		beginX -= BUCKET_WIDTH;
		width += BUCKET_WIDTH;
		cols++;
		matrix.addColumn(0);
		matrix.colOp(0);
		fillNewCells();
	}
	
	//adds a single column at the right
	private void expandBucketsRight()
	{
		width += BUCKET_WIDTH;
		cols++;
		matrix.addColumn(cols - 1);
		matrix.colOp(cols - 1);
		fillNewCells();
	}
	
	public Rectangle getBucketDimensions()
	{
		return new Rectangle(beginX, beginY, width, height);
	}
	
	/**
	 * Generates a new bucket for each cell of the current matrix operation
	 */
	private void fillNewCells()
	{
		while(matrix.hasNext())
		{
			matrix.next();
			// Bucket rectangle from its cell index: cell (2,1) with origin (0,0) gives
			// (640,240,320,240). Rectangles are HashMap keys and hash by value, so they must not
			// be changed after insertion.
			Rectangle r = new Rectangle(beginX + (matrix.getOpX() * BUCKET_WIDTH), beginY + (matrix.getOpY() * BUCKET_HEIGHT), BUCKET_WIDTH, BUCKET_HEIGHT);
			buckets.put(r, new ArrayList<ActorSelection>());
			matrix.set(matrix.getOpX(), matrix.getOpY(), r);
		}
	}
	
	/**
	 * Indicates which buckets this dude is contained in
	 * Do this when the actor is added to the scene
	 */
	protected void addActorToBuckets(ActorSelection a)
	{
		Area area = a.getArea();
		
		//This is not guaranteed to actually *increase* the matrix size (only if necessary)
		expandToIncludeRect(area.getBounds());
		
		Rectangle r;
		ArrayList<ActorSelection> bucket;
		
		for(java.util.Iterator<Rectangle> iter = buckets.keySet().iterator(); iter.hasNext(); )
		{
			r = iter.next();

			//fast check for bucket hit
			if(area.intersects(r))
			{
				bucket = buckets.get(r);
				
				if(!bucket.contains(a))
					bucket.add(a);
			}
		}
	}
	
	/**
	 * Removes the actor from all buckets it's in
	 * Do this when the actor is removed from the scene
	 */
	protected void removeFromBuckets(ActorSelection a)
	{
		Rectangle r;
		ArrayList<ActorSelection> bucket;
		
		// Every bucket is searched, not only those under the actor's area now: the area may have
		// changed (scaled or rotated) since the actor was added.
		for(java.util.Iterator<Rectangle> iter = buckets.keySet().iterator(); iter.hasNext(); )
		{
			r = iter.next();
			bucket = buckets.get(r);
			bucket.remove(a);
		}
	}
	
	/**
	 * Equivalent to removing the actor then immediately adding it again
	 */
	protected void refreshActor(ActorSelection a)
	{
		// Removal runs before adding so the actor is listed only in buckets matching its area at
		// the time of the add.
		removeFromBuckets(a);
		addActorToBuckets(a);
	}
	
	/**
	 * Wrapper method, same as addActorToBuckets
	 */
	protected void addActor(ActorSelection a)
	{
		addActorToBuckets(a);
	}
	
	/**
	 * Wrapper method, same as removeFromBuckets
	 */
	protected void removeActor(ActorSelection a)
	{
		removeFromBuckets(a);
	}
	
	/**
	 * Stores a list of all actors that are contained in (or partially overlap with)
	 * the selection rectangle.  Rect is given in world coordinates.  
	 */
	public GroupSelection getActorsInRegion(GroupSelection toReturn, Rectangle region, boolean strict)
	{
		ArrayList<ActorSelection> items;
		
		Rectangle r;
		ActorSelection s;
		boolean result;
		
		for(java.util.Iterator<Rectangle> iter = buckets.keySet().iterator(); iter.hasNext(); )
		{
			r = iter.next();
			
			//fast check for bucket hit
			if(r.intersects(region))
			{
				items = buckets.get(r);
				
				for(java.util.Iterator<ActorSelection> iter2 = items.iterator(); iter2.hasNext(); )
				{
					s = iter2.next();
					result = false;
					
					if(strict)
					{
						result = region.contains(s.getBounds());	//strictly whether region contains actor
					}
					
					else
					{
						result = s.getArea().intersects(region);	//whether the actor's area overlaps the region
					}
	
					if(result && !toReturn.contains(s))
					{
						toReturn.addObject(s);
					}
				}
			}
		}
		
		return toReturn;
	}
	
	/*
	 * Wrapper method
	 */
	public GroupSelection getActorsInRegion(Rectangle region, boolean strict)
	{
		return getActorsInRegion(new GroupSelection(), region, strict);
	}
	
	/**
	 * Returns the first actor found at the given point.
	 */
	public ActorSelection getActorAtPoint(int x, int y, int xLeeway, int yLeeway)
	{
		Rectangle r;
		ArrayList<ActorSelection> items;
		
		for(Iterator<Rectangle> iter = buckets.keySet().iterator(); iter.hasNext(); )
		{
			r = iter.next();
			
			//fast check for bucket hit
			if(r.contains(x,y))
			{
				items = buckets.get(r);
				
				for(Iterator<ActorSelection> iter2 = items.iterator(); iter2.hasNext(); )
				{
					ActorSelection s = iter2.next();
					
					if((s.getArea().contains(x,y)))
					{
						return s;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Retrieves a group of all actors at the given point.
	 */
	public GroupSelection getActorsAtPoint(int x, int y)
	{
		// Only one bucket can hit the point and each bucket lists an actor once, so no duplicate
		// check is needed.
		GroupSelection g = new GroupSelection();
		
		Rectangle r;
		ArrayList<ActorSelection> items;

		for(Iterator<Rectangle> iter = buckets.keySet().iterator(); iter.hasNext(); )
		{
			r = iter.next();
			
			//fast check for bucket hit
			if(r.contains(x, y))
			{
				items = buckets.get(r);
				
				for(Iterator<ActorSelection> iter2 = items.iterator(); iter2.hasNext(); )
				{
					ActorSelection s = iter2.next();
					
					if((s.getArea().contains(x,y)))
					{
						g.addObject(s);
					}
				}
			}
		}
			
		return g;
	}
}
