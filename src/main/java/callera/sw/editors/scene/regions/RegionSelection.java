/*
 * Presents one scene Region as an editor selection, so the generic selection tools can move,
 * delete and measure it. Position and size are read from the Region itself, and moving a "poly"
 * region also rebuilds its polygon so the vertices travel with it. getBounds refills one shared
 * rectangle, and getArea rotates that rectangle about its centre. The stacking-order moves build
 * no undo edit and return null, and delete and undelete go through the scene model.
 */
package callera.sw.editors.scene.regions;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.undo.AbstractUndoableEdit;

import callera.core.api.Vec2;
import callera.core.lib.scene.Region;
import callera.core.physics.util.PolygonDef;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.undo.UndoFactory;

public final class RegionSelection extends Selection
{
	private Region region;
	/**
	 * Reused by every getBounds call and overwritten each time, so a caller that keeps the
	 * returned rectangle sees it change on the next call.
	 */
	private Rectangle readOnlyBounds = new Rectangle(0, 0, 1, 1);
	
	public RegionSelection(Region r)
	{
		region = r;
	}
	
	public void dispose()
	{
		// After this, any getter that reads region throws NullPointerException, so dispose must be
		// the last call on the selection.
		region = null;
		readOnlyBounds = null;
	}

	@Override
	public Selection copy()
	{
		return this;
	}
	
	@Override
	public boolean equals(Object other)
	{
		if(other == null || (other instanceof RegionSelection == false))
		{
			return false;
		}

		// Two selections are equal when their regions are equal by Region.equals, whichever
		// selection objects hold them.
		return ((RegionSelection) other).getRegion().equals(region);
	}
	
	@Override
	public Collection<Selection> getObjects()
	{
		// Always a new one-element list holding this selection, which matches getNumObjects
		// returning 1.
		ArrayList<Selection> l = new ArrayList<Selection>(1);
		l.add(this);
		return l;
	}

	@Override
	public AbstractUndoableEdit moveBack(UndoFactory factory, EditorSceneModel sceneInfo)
	{
		// Region selections have no stacking order, so none of the four move methods produces an
		// undo edit.
		return null;
	}

	@Override
	public AbstractUndoableEdit moveForward(UndoFactory factory, EditorSceneModel sceneInfo)
	{
		return null;
	}

	@Override
	public AbstractUndoableEdit moveToBack(UndoFactory factory, EditorSceneModel sceneInfo)
	{
		return null;
	}

	@Override
	public AbstractUndoableEdit moveToFront(UndoFactory factory, EditorSceneModel sceneInfo)
	{
		return null;
	}

	public Region getRegion()
	{
		return region;
	}

	@Override
	public String getName()
	{
		return region.getName();
	}

	@Override
	public int getLayer()
	{
		// Fixed at -1 for every region, and also printed by toString.
		return -1;
	}

	@Override
	public int getNumObjects()
	{
		return 1;
	}

	@Override
	public void delete(EditorSceneModel sceneInfo)
	{
		// Removes by the region's ID, while undelete adds the same Region object back, so the ID
		// must not change in between.
		sceneInfo.removeRegion(region.getID());
	}

	@Override
	public void undelete(EditorSceneModel sceneInfo)
	{
		sceneInfo.addRegion(region, true);
	}
	
	@Override
	public String toString()
	{
		return "[X,Y: " + getX() + ", " + getY() + " " + getLayer() + " " + "]";
	}

	@Override
	public Rectangle getBounds()
	{
		// Refreshed from the region on each call, so the bounds follow any move made since the
		// last call.
		readOnlyBounds.setBounds(getX(), getY(), getWidth(), getHeight());
		return readOnlyBounds;
	}

	@Override
	public Area getArea()
	{
		// Rotates about the centre of readOnlyBounds, refilled here by getBounds. Integer halves:
		// bounds (10,20,41,30) rotate about (30,35).
		getBounds();
		AffineTransform transform = AffineTransform.getRotateInstance( 
				Math.toRadians(getAngle()),  
				readOnlyBounds.x + (readOnlyBounds.width / 2), 
				readOnlyBounds.y + (readOnlyBounds.height / 2));
		
		return new Area(readOnlyBounds).createTransformedArea(transform);
	}

	@Override
	public boolean overlapsTile(EditorSceneModel sceneInfo, int newX, int newY)
	{
		return false;
	}
	
	@Override 
	public int getX() {
		return region.getX();
	}
	
	@Override 
	public int getY() {
		return region.getY();
	}
	
	@Override 
	public int getWidth() {
		return region.getWidth();
	}
	
	@Override 
	public int getHeight() {
		return region.getHeight();
	}
	
	@Override
	public void setLocation(EditorSceneModel model, int x, int y)
	{
		// Each vertex keeps its offset from the region's old x,y. For example, with the region at
		// (10,10) and a vertex at (15,30), setLocation(100,50) gives an offset of (5,20) and a new
		// vertex at (105,70). The offsets read the old position, so setX and setY must come after
		// this block.
		if (region.getType().equals("poly"))
		{
			PolygonDef newP = new PolygonDef();
			PolygonDef s = (PolygonDef)region.getShape();
			int cnt = 0;
			for (Vec2 v: s.getVertexArray())
			{	
				// The cast drops any fraction of the vertex coordinate before the offset is taken.
				int diffX = (int)v.x - region.getX();
				int diffY = (int)v.y - region.getY();
									
				cnt++;
				
				newP.addVertex(new Vec2(x + diffX, y + diffY));
			}
			
			region.setShape(newP);
		}
		
		region.setX(x);
		region.setY(y);
	}
	
	@Override
	public void translate(EditorSceneModel model, int dx, int dy)
	{
		if (region.getType().equals("poly"))
		{
			PolygonDef newP = new PolygonDef();
			PolygonDef s = (PolygonDef)region.getShape();
			
			int cnt = 0;
			for (Vec2 v: s.getVertexArray())
			{	
				cnt++;
				
				// The fraction is dropped after the shift: a vertex x of 3.7 with dx 2 becomes 5.
				newP.addVertex(new Vec2((int)(v.x + dx), (int)(v.y + dy)));
			}
			
			region.setShape(newP);
		}
		
		// The region origin moves by the same amount as the vertices, so the two stay in line.
		region.setX(region.getX() + dx);
		region.setY(region.getY() + dy);
	}

	@Override
	public boolean containsTiles() {
		return false;
	}
}
