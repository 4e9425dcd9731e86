/*
 * Views an animation's shape map as selectable objects. selectionFor makes a ShapeSelection when a
 * shape is first asked for and replaces it when the map holds another entry under that ID.
 * getSelections, getObjectsInRegion and getObjectAtPoint all walk the live map, so queries always
 * see its current content.
 */
package callera.sw.editors.actor.collision;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import callera.core.engine.shapes.ShapeEntry;

/**
 * The shapes of one animation as the collision editor sees them. It wraps the animation's own
 * shape map, so adding and removing here changes that map, and keeps one ShapeSelection per
 * shape. Selections follow the map, so shapes put in or taken out of it directly are seen too.
 */
public final class CollisionModel
{
	/**
	 * This is the animation's own map, not a copy; it is null after dispose().
	 */
	private HashMap<Integer, ShapeEntry> shapes;
	/**
	 * Keyed by shape ID, like the map.
	 */
	private HashMap<Integer, ShapeSelection> selections = new HashMap<Integer, ShapeSelection>();
	
	public CollisionModel(HashMap<Integer, ShapeEntry> shapes)
	{
		this.shapes = shapes;
	}
	
	/**
	 * The selection of a shape in the map, made the first time it is asked for.
	 */
	private ShapeSelection selectionFor(ShapeEntry s)
	{
		ShapeSelection sel = selections.get(s.getID());
		
		// A stale selection is replaced when add() put another ShapeEntry under the same ID.
		if(sel == null || sel.getShape() != s)
		{
			sel = new ShapeSelection(s);
			selections.put(s.getID(), sel);
		}
		
		return sel;
	}
	
	/**
	 * Drops the selections. The wrapped map belongs to the animation and is left as it is.
	 */
	public void dispose()
	{
		selections.clear();
		shapes = null;
	}
	
	public Collection<ShapeEntry> getShapes()
	{
		// A live view: changes to the map show through it.
		return shapes.values();
	}
	
	public Collection<Selection> getSelections()
	{
		ArrayList<Selection> list = new ArrayList<Selection>();
		
		for(ShapeEntry s : shapes.values())
		{
			list.add(selectionFor(s));
		}
		
		return list;
	}
	
	/**
	 * One past the highest ID in use, or 0 for an empty model.
	 */
	public int getNextID()
	{
		// With IDs 0, 3 and 7 this gives 8; with no shapes it gives -1 + 1 = 0.
		int max = -1;
		
		for(int id : shapes.keySet())
		{
			max = Math.max(max, id);
		}
		
		return max + 1;
	}
	
	/**
	 * The shape is stored under its own ID, replacing any shape with that ID.
	 */
	public void add(ShapeEntry s)
	{
		shapes.put(s.getID(), s);
	}
	
	public void remove(int id)
	{
		shapes.remove(id);
		// The selection goes with its shape, so a later shape under that ID gets a fresh one.
		selections.remove(id);
	}
	
	public ShapeSelection getShapeSelection(int id)
	{
		ShapeEntry s = shapes.get(id);
		return s == null ? null : selectionFor(s);
	}
	
	/**
	 * Null when no shape is in the region, the shape itself when one is, else a group of them.
	 * 
	 * @param strict true takes only shapes wholly inside the region, false any that touch it.
	 */
	public Selection getObjectsInRegion(Rectangle r, boolean strict)
	{
		ArrayList<Selection> found = new ArrayList<Selection>();
		
		for(Selection sel : getSelections())
		{
			ShapeSelection s = (ShapeSelection) sel;
			// Sizes are raised to at least 1, so a shape with zero width or height at (5, 5) still
			// counts as a 1x1 box there.
			Rectangle b = new Rectangle(s.getX(), s.getY(), Math.max(1, s.getWidth()), Math.max(1, s.getHeight()));
			
			if(strict ? r.contains(b) : r.intersects(b))
			{
				found.add(s);
			}
		}
		
		if(found.isEmpty())
		{
			return null;
		}
		
		if(found.size() == 1)
		{
			return found.get(0);
		}
		
		// Two or more hits are wrapped in one GroupSelection.
		GroupSelection g = new GroupSelection();
		
		for(Selection s : found)
		{
			g.addObject(s);
		}
		
		return g;
	}
	
	/**
	 * The shape drawn last (topmost) that holds the point, or null.
	 */
	public Selection getObjectAtPoint(int x, int y)
	{
		Selection hit = null;
		
		for(Selection sel : getSelections())
		{
			ShapeSelection s = (ShapeSelection) sel;
			
			if(ShapeUtil.contains(s.getShape(), x, y))
			{
				// A later hit overwrites an earlier one, so the last matching shape in the map's
				// iteration order wins.
				hit = s;
			}
		}
		
		return hit;
	}
}
