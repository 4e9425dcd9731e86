/*
 * Wraps a single TerrainRegion as an editor Selection. Position, size and name are passed through
 * to the region, and move, delete and undelete go back to the region and the scene model. Bounds
 * come from the region's x, y, width and height and live in one reused Rectangle, which getArea
 * refreshes and then rotates. Moving a "poly" region rebuilds its vertex list so the vertices
 * follow its origin; other types change only x and y. Layer, stacking and tile queries return
 * fixed values.
 */
package callera.sw.editors.scene.regions;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.undo.AbstractUndoableEdit;

import callera.core.api.Vec2;
import callera.core.lib.scene.TerrainRegion;
import callera.core.physics.util.PolygonDef;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.undo.UndoFactory;
import callera.sw.util.debug.Debug;

public final class TerrainRegionSelection extends Selection
{
	private TerrainRegion terrainRegion;

	/** Bounds (read-only) */
	private Rectangle readOnlyBounds;

	public TerrainRegionSelection(TerrainRegion r)
	{
		// Placeholder size only; getBounds overwrites it on every call.
		readOnlyBounds = new Rectangle(0, 0, 1, 1);
		
		this.terrainRegion = r;
	}

	/**
	 * After dispose, any method that reads terrainRegion throws NullPointerException.
	 */
	public void dispose()
	{
		terrainRegion = null;
		readOnlyBounds = null;
	}

	/**
	 * Returns the same instance, so the "copy" and the original share the same region and bounds.
	 */
	public Selection copy()
	{
		return this;
	}
	
	public boolean equals(Object a)
	{
		if(a == null || !(a instanceof TerrainRegionSelection))
		{
			return false;
		}

		// Two selections are equal when their regions are equal by TerrainRegion.equals.
		return ((TerrainRegionSelection) a).getTerrainRegion().equals(terrainRegion);
	}

	public Collection<Selection> getObjects()
	{
		// A one-element list holding this selection, matching getNumObjects returning 1.
		ArrayList<Selection> l = new ArrayList<Selection>(1);
		l.add(this);
		return l;
	}

	/**
	 * This and the three other move methods return null, so no undoable edit is produced.
	 */
	public AbstractUndoableEdit moveBack(UndoFactory factory, EditorSceneModel model)
	{
		return null;
	}

	public AbstractUndoableEdit moveForward(UndoFactory factory, EditorSceneModel model)
	{
		return null;
	}

	public AbstractUndoableEdit moveToBack(UndoFactory factory, EditorSceneModel model)
	{			
		return null;
	}
	
	public AbstractUndoableEdit moveToFront(UndoFactory factory, EditorSceneModel model)
	{
		return null;
	}

    public TerrainRegion getTerrainRegion()
    {
        return terrainRegion;
    }

    public String getName()
    {
        return terrainRegion.getName();
    }

    public int getLayer()
    {
        return -1;
    }

    public int getNumObjects()
    {
        return 1;
    }

    public void delete(EditorSceneModel model)
    {
        // Removal is by region ID; undelete re-adds the same region object, passing true.
        model.removeTerrainRegion(terrainRegion.getID());
    }

    public void undelete(EditorSceneModel model)
    {
        model.addTerrainRegion(terrainRegion, true);
    }

    public String toString()
    {
    	// For a region at (10,20) this gives "[X,Y: 10, 20 -1 ]".
    	return "[X,Y: " + getX() + ", " + getY() + " " + getLayer() + " " + "]";
    }
    
	@Override
	public Rectangle getBounds() 
	{
		// The same Rectangle is returned every time and overwritten on each call, so a caller that
		// keeps it sees later values.
		readOnlyBounds.setBounds(getX(), getY(), getWidth(), getHeight());
		return readOnlyBounds;
	}

	@Override
	public Area getArea() 
	{
		// Refreshes the rectangle through getBounds and rotates it by getAngle degrees around its
		// center.
		getBounds();
		// The pivot uses integer division: bounds (10,20,30,40) rotate around (25,40).
		AffineTransform transform = 
			AffineTransform.getRotateInstance(
				Math.toRadians(getAngle()),
				readOnlyBounds.x + readOnlyBounds.width / 2,
				readOnlyBounds.y + readOnlyBounds.height / 2);
			
		return (new Area(readOnlyBounds)).createTransformedArea(transform);
	}
	
	public boolean overlapsTile(EditorSceneModel model, int newX, int newY)
	{
		return false;
	}
	
    public int getX()
    {
        return terrainRegion.getX();
    }
   
    public int getY()
    {
        return terrainRegion.getY();
    }

    public int getWidth()
    {
        return terrainRegion.getWidth();
    }

    public int getHeight()
    {
        return terrainRegion.getHeight();
    }
		
    public void setLocation(EditorSceneModel model, int x, int y)
    {
    	// Each vertex keeps its offset from the origin: with origin (10,10), vertex (15,30) and a
    	// move to (100,50), the vertex goes to (105,70). Vertex coordinates are truncated to ints
    	// first.
    	if(terrainRegion.getType().equals("poly"))
    	{
    		PolygonDef newP = new PolygonDef();
    		PolygonDef s = (PolygonDef) terrainRegion.getShape();
    		int cnt = 0;
    		
    		// Keep each vertex's offset from the region's origin
    		for(Vec2 v : s.getVertexArray())
    		{
    			int diffX = ((int) v.x) - terrainRegion.getX();
    			int diffY = ((int) v.y) - terrainRegion.getY();
    			
    			cnt ++;
    			Debug.log("Moving vertex " + cnt + " from: "  + v.x + "," + v.y + " to: "  + (x + diffX) + "," + (y + diffY));
    			newP.addVertex(new Vec2((x + diffX), (y + diffY)));
    		}
    		
    		// The shape is replaced by a new PolygonDef rather than edited in place.
    		terrainRegion.setShape(newP);
    	}	
    	
        // x and y are set only after the loop, because the offsets above are measured from the old
        // origin.
        terrainRegion.setX(x);
        terrainRegion.setY(y);
    }

    public void translate(EditorSceneModel model, int x, int y)
    {
    	if(terrainRegion.getType().equals("poly"))
    	{
    		PolygonDef newP = new PolygonDef();
    		PolygonDef s = (PolygonDef) terrainRegion.getShape();
    		int cnt = 0;
    		
    		for(Vec2 v : s.getVertexArray())
    		{
    			cnt ++;
    			Debug.log("Moving vertex " + cnt + " from: " + v.x + "," + v.y + " to: " + (v.x + x) + "," + (v.y + y));
    			// Truncation happens after adding the delta, so a vertex at x=2.5 moved by 3 ends
    			// at 5.
    			newP.addVertex(new Vec2((int) (v.x + x), (int) (v.y + y)));
    		}
    		
    		terrainRegion.setShape(newP);
    	}	
    	
        // The origin moves by the same delta as the vertices, keeping their offsets unchanged.
        terrainRegion.setX(terrainRegion.getX() + x);
        terrainRegion.setY(terrainRegion.getY() + y);
    }
    
    public boolean containsTiles()
    {
    	return false;
    }
}
