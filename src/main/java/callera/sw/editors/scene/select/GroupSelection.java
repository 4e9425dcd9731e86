/*
 * Holds its children twice: in an ordered list that callers iterate and in an identity set that
 * turns away repeats. Every add and remove updates both and then recomputes the cached bounds.
 * Position, size and the children's ghost offsets all come from that cached union, so code that
 * edits the live list from getObjects must call calculateBounds itself. Layer moves run per child
 * and are gathered into one SwitchLayer that carries the before and after selections. The canMove
 * queries gather the children that can move into a flattened new group and add the rest to the
 * caller's ineligible group.
 */
package callera.sw.editors.scene.select;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.undo.AbstractUndoableEdit;

import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.undo.SwitchActorLayer;
import callera.sw.editors.scene.undo.SwitchLayer;
import callera.sw.editors.scene.undo.SwitchTileLayer;
import callera.sw.editors.scene.undo.UndoFactory;

/**
 * A selection made of other selections. Its bounds are the union of its children's bounds, and
 * ghost, selection, deletion and movement calls are passed on to every child.
 */
public class GroupSelection extends Selection
{
	/**
	 * These are the directions passed to switchLayers; any value other than BACK, FORWARD and
	 * TO_BACK runs moveToFront.
	 */
	private static final int TO_BACK = 0;
	private static final int BACK = 1;
	private static final int FORWARD = 2;
	private static final int TO_FRONT = 3;

	/**
	 * getBounds copies bounds into this shared rectangle, so changing the result never moves the
	 * group.
	 */
	private Rectangle readOnlyBounds = new Rectangle(0, 0, 1, 1);
	/**
	 * Cached union of the children's bounds, changed only by calculateBounds. It starts as 1 by 1
	 * at the origin.
	 */
	private Rectangle bounds = new Rectangle(0, 0, 1, 1);

	/**
	 * Children in the order they were added; iteration and the bottom-to-top sort both keep this
	 * order.
	 */
	private ArrayList<Selection> objects = new ArrayList<Selection>();

	/**
	 * The same objects as the list, so an object added twice (a joint hit by both its handle and
	 * its line) is held once.
	 */
	private Set<Selection> members = Collections.newSetFromMap(new IdentityHashMap<Selection, Boolean>());

	/**
	 * The angle is only stored and copied here; no method of this class passes it on to the
	 * children.
	 */
	private float angle = 0;

	//Creates an empty GroupSelection
	public GroupSelection()
	{
	}

	//Creates a GroupSelection with a single object
	public GroupSelection(Selection s)
	{
		this();
		addObject(s);
	}

	@Override
	public void dispose()
	{
		// The children still belong to the model, so they are only let go, not disposed.
		objects.clear();
		members.clear();
	}

	@Override
	public Selection copy()
	{
		// Each child is copied and addObject recomputes the bounds. Joint children come back as
		// the same objects, because their copy returns themselves.
		GroupSelection toReturn = new GroupSelection();

		for(Selection s : objects)
		{
			toReturn.addObject(s.copy());
		}

		toReturn.angle = angle;
		return toReturn;
	}

	//Adds the objects of b to a, flattening any nested GroupSelections.
	public void combine(GroupSelection a, GroupSelection b)
	{
		// A null b adds nothing. Nested groups are opened recursively, so a receives only
		// non-group selections, and it receives the objects themselves, not copies.
		if(b == null)
		{
			return;
		}

		for(Selection s : b.getObjects())
		{
			if(s instanceof GroupSelection)
			{
				combine(a, (GroupSelection) s);
			}

			else
			{
				a.addObject(s);
			}
		}
	}

	@Override
	public void addObject(Selection s)
	{
		// Null and an object already held by reference are ignored, so the bounds are recomputed
		// only when something was added.
		if(s == null || !members.add(s))
		{
			return;
		}

		objects.add(s);
		calculateBounds();
	}

	public void addObjects(Collection<? extends Selection> c)
	{
		for(Selection s : c)
		{
			// These are the same checks as in addObject, but the bounds are recomputed once, after
			// the whole collection.
			if(s != null && members.add(s))
			{
				objects.add(s);
			}
		}

		calculateBounds();
	}

	@Override
	public void removeObject(Selection s)
	{
		if(s == null)
		{
			return;
		}

		// indexOf uses equals, so a different JointSelection for the same joint removes the one
		// held; the set then loses the object actually taken from the list.
		int i = objects.indexOf(s);

		if(i != -1)
		{
			members.remove(objects.remove(i));
		}

		// This runs even when nothing was removed.
		calculateBounds();
	}

	/**
	 * This is the live list. Changing it directly skips calculateBounds.
	 */
	@Override
	public List<Selection> getObjects()
	{
		return objects;
	}

	/**
	 * Tiles come before actors, and actors before joints and regions, so actors are drawn over
	 * the tiles they stand on. The order within each kind is kept.
	 */
	public List<Selection> getObjectsInBottomTopOrder()
	{
		// A copy is sorted, and the live list keeps its order. Collections.sort is stable, which
		// is what keeps the order within each kind.
		ArrayList<Selection> toReturn = new ArrayList<Selection>(objects);

		Collections.sort(toReturn, new Comparator<Selection>()
		{
			public int compare(Selection s1, Selection s2)
			{
				return rank(s1) - rank(s2);
			}
		});

		return toReturn;
	}

	/**
	 * Tiles rank 0, actors and nested groups 1, everything else 2; joint, tile, actor sorts to
	 * tile, actor, joint.
	 */
	private static int rank(Selection s)
	{
		if(s instanceof TileSelection)
		{
			return 0;
		}

		if(s instanceof ActorSelection || s instanceof GroupSelection)
		{
			return 1;
		}

		return 2;
	}

	public void removeOffLayers(int layerID)
	{
		for(Selection s : new ArrayList<Selection>(objects))
		{
			// Joints report layer -1, so for any real layer ID they are always dropped here.
			if(s.getLayer() != layerID)
			{
				// Dropped objects are deselected first, so they do not stay highlighted once they
				// leave the group.
				s.setSelected(false);
				objects.remove(s);
				members.remove(s);
			}
		}

		calculateBounds();
	}

	public void removeAllActors()
	{
		for(Selection s : new ArrayList<Selection>(objects))
		{
			if(s instanceof ActorSelection)
			{
				s.setSelected(false);
				objects.remove(s);
				members.remove(s);
			}
		}

		calculateBounds();
	}

	public void removeAllTiles()
	{
		for(Selection s : new ArrayList<Selection>(objects))
		{
			if(s instanceof TileSelection)
			{
				s.setSelected(false);
				objects.remove(s);
				members.remove(s);
			}
		}

		calculateBounds();
	}

	@Override
	public String toString()
	{
		// The count comes first and the children follow with no separator, for example "2 [Joint 4
		// a][Joint 5 b]".
		String toReturn = "" + objects.size() + " ";

		for(Selection s : objects)
		{
			toReturn += s.toString();
		}

		return toReturn;
	}

	//Only partial matches are necessary for this to return true.
	@Override
	public boolean contains(Selection s)
	{
		// A group counts as contained when any one of its children is, searched recursively.
		if(s instanceof GroupSelection)
		{
			for(Selection s1 : ((GroupSelection) s).getObjects())
			{
				if(contains(s1))
				{
					return true;
				}
			}

			return false;
		}

		for(Selection o : objects)
		{
			// Each child decides with its own contains, so nested groups are searched as well.
			if(o.contains(s))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean containsTiles()
	{
		for(Selection s : objects)
		{
			if(s.containsTiles())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * The actor of a group whose one object is an actor, otherwise null.
	 */
	@Override
	public ActorSelection getSingleActor()
	{
		if(objects.size() == 1)
		{
			// A nested group with one object is followed down through its own getSingleActor.
			return objects.get(0).getSingleActor();
		}

		return null;
	}

	@Override
	public float getAngle()
	{
		return angle;
	}

	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	@Override
	public String getName()
	{
		return "";
	}

	/**
	 * The layer shared by every object, or -1 when the objects lie on different layers or there
	 * are none.
	 */
	@Override
	public int getLayer()
	{
		// Layers 2, 2, 3 give -1, layers 2, 2 give 2, and a group with no objects gives -1.
		int layer = -1;

		for(int i = 0; i < objects.size(); i++)
		{
			int l = objects.get(i).getLayer();

			if(i == 0)
			{
				layer = l;
			}

			else if(l != layer)
			{
				return -1;
			}
		}

		return layer;
	}

	//Returns the number of objects directly held by this GroupSelection.
	@Override
	public int getNumObjects()
	{
		return objects.size();
	}

	@Override
	public void delete(EditorSceneModel model)
	{
		// The bounds are not recomputed here; undelete recomputes them after the children return.
		for(Selection s : objects)
		{
			s.delete(model);
		}
	}

	@Override
	public void undelete(EditorSceneModel model)
	{
		for(Selection s : objects)
		{
			s.undelete(model);
		}

		calculateBounds();
	}

	/**
	 * Removing the last child keeps the previous bounds.
	 */
	@Override
	public void calculateBounds()
	{
		if(objects.size() > 0)
		{
			Rectangle r = null;

			for(Selection s : objects)
			{
				// Each child refreshes its own bounds first, so nested groups are up to date
				// before the union is taken.
				s.calculateBounds();
				Rectangle b = s.getBounds();

				if(r == null)
				{
					// A copy is needed because add grows the rectangle in place and b belongs to
					// the child. For example, (0,0,32,32) and (64,32,32,32) give (0,0,96,64).
					r = new Rectangle(b);
				}

				else
				{
					r.add(b);
				}
			}

			bounds.setBounds(r);
		}
	}

	@Override
	public Rectangle getBounds()
	{
		// The same instance comes back on every call, so a reference kept by a caller changes with
		// the next call.
		readOnlyBounds.setBounds(bounds);
		return readOnlyBounds;
	}

	@Override
	public Area getArea()
	{
		Area a = new Area();

		for(Selection s : objects)
		{
			a.add(s.getArea());
		}

		return a;
	}

	@Override
	public boolean overlapsTile(EditorSceneModel model, int newX, int newY)
	{
		for(Selection s : objects)
		{
			// Each child is tested at its own offset from the group: with the group at (32,0), a
			// child at (64,32) and a proposed (100,10), the child is tested at (132,42).
			if(s.overlapsTile(model, newX + s.getX() - getX(), newY + s.getY() - getY()))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public int getX()
	{
		return bounds.x;
	}

	@Override
	public int getY()
	{
		return bounds.y;
	}

	@Override
	public int getWidth()
	{
		return bounds.width;
	}

	@Override
	public int getHeight()
	{
		return bounds.height;
	}

	@Override
	public void setLocation(EditorSceneModel model, int x, int y)
	{
		// An absolute location becomes a shift: moving a group at (32,64) to (40,64) translates it
		// by (8,0).
		translate(model, x - getX(), y - getY());
	}

	/**
	 * Tiles are all lifted out of their cells before any is put down, so a tile moving onto a cell
	 * another moving tile has just left is not wiped out.
	 */
	@Override
	public void translate(EditorSceneModel model, int dx, int dy)
	{
		ArrayList<TileSelection> tiles = new ArrayList<TileSelection>();

		for(Selection s : objects)
		{
			if(s instanceof TileSelection)
			{
				tiles.add((TileSelection) s);
				// Nested groups and other objects are translated directly, but tiles are only
				// taken out of the model here.
				s.delete(model);
			}

			else
			{
				s.translate(model, dx, dy);
			}
		}

		for(TileSelection t : tiles)
		{
			// The new cell comes from the pixel position: x 64 plus dx 32 gives 96, which with
			// width 32 is column 3. Each tile stays on its own layer.
			t.forceLocation(t.getX() + dx, t.getY() + dy);
			model.setTileAt(t.getLayer(), t.getX() / t.getWidth(), t.getY() / t.getHeight(), t);
		}

		// The union is taken only after every tile is back in place.
		calculateBounds();
	}

	//Ghost and flags reach every child. A child's ghost keeps its offset from the group's bounds.

	@Override
	public void setGhostLocation(int x, int y)
	{
		// The group's own ghost is set first, then each child's at the same offset: with the group
		// at (10,10) and a child at (40,10), a ghost at (100,50) puts the child's ghost at
		// (130,50).
		super.setGhostLocation(x, y);

		for(Selection s : objects)
		{
			Rectangle r = s.getBounds();
			s.setGhostLocation(x + r.x - getX(), y + r.y - getY());
		}
	}

	@Override
	public void resetGhostSize()
	{
		// The group's ghost takes the size of the union, and each child's ghost takes the child's
		// own size.
		super.resetGhostSize();

		for(Selection s : objects)
		{
			s.resetGhostSize();
		}
	}

	@Override
	public void drawingGhost(boolean drawGhost)
	{
		super.drawingGhost(drawGhost);

		for(Selection s : objects)
		{
			s.drawingGhost(drawGhost);
		}
	}

	@Override
	public void setSelected(boolean isSelected)
	{
		// Children get the same flag, so deselecting the group deselects all of them.
		super.setSelected(isSelected);

		for(Selection s : objects)
		{
			s.setSelected(isSelected);
		}
	}

	//Layer order

	@Override
	public GroupSelection canMoveBack(EditorSceneModel model, GroupSelection ineligible)
	{
		GroupSelection toReturn = new GroupSelection();

		// Each child answers for itself. Children that cannot move go into ineligible, and the
		// ones that can are flattened into this one new group.
		for(Selection s : objects)
		{
			combine(toReturn, s.canMoveBack(model, ineligible));
		}

		return toReturn;
	}

	@Override
	public GroupSelection canMoveForward(EditorSceneModel model, GroupSelection ineligible)
	{
		GroupSelection toReturn = new GroupSelection();

		for(Selection s : objects)
		{
			combine(toReturn, s.canMoveForward(model, ineligible));
		}

		return toReturn;
	}

	@Override
	public GroupSelection canMoveToBack(EditorSceneModel model, GroupSelection ineligible)
	{
		GroupSelection toReturn = new GroupSelection();

		for(Selection s : objects)
		{
			combine(toReturn, s.canMoveToBack(model, ineligible));
		}

		return toReturn;
	}

	@Override
	public GroupSelection canMoveToFront(EditorSceneModel model, GroupSelection ineligible)
	{
		GroupSelection toReturn = new GroupSelection();

		for(Selection s : objects)
		{
			combine(toReturn, s.canMoveToFront(model, ineligible));
		}

		return toReturn;
	}

	@Override
	public AbstractUndoableEdit moveBack(UndoFactory factory, EditorSceneModel model)
	{
		return switchLayers(BACK, factory, model);
	}

	@Override
	public AbstractUndoableEdit moveForward(UndoFactory factory, EditorSceneModel model)
	{
		return switchLayers(FORWARD, factory, model);
	}

	@Override
	public AbstractUndoableEdit moveToBack(UndoFactory factory, EditorSceneModel model)
	{
		return switchLayers(TO_BACK, factory, model);
	}

	@Override
	public AbstractUndoableEdit moveToFront(UndoFactory factory, EditorSceneModel model)
	{
		return switchLayers(TO_FRONT, factory, model);
	}

	/**
	 * Moves every object and gathers their edits in one SwitchLayer, which reselects the objects
	 * as they were (undo) or at their new layers (redo). Callers cast the result to SwitchLayer.
	 */
	private AbstractUndoableEdit switchLayers(int direction, UndoFactory factory, EditorSceneModel model)
	{
		// One SwitchLayer collects every child's edit, so the whole move is undone or redone as a
		// unit.
		SwitchLayer action = new SwitchLayer(model.getCanvas());

		GroupSelection undoSelection = new GroupSelection();
		GroupSelection redoSelection = new GroupSelection();

		// A snapshot is walked, so the loop is unaffected if the list changes while objects move.
		for(Selection s : new ArrayList<Selection>(objects))
		{
			// The copy is made before the move, so the undo side records each object as it was;
			// for a joint the copy is the object itself.
			undoSelection.addObject(s.copy());

			AbstractUndoableEdit edit = null;

			if(direction == BACK)
				edit = s.moveBack(factory, model);
			else if(direction == FORWARD)
				edit = s.moveForward(factory, model);
			else if(direction == TO_BACK)
				edit = s.moveToBack(factory, model);
			else
				edit = s.moveToFront(factory, model);

			if(edit == null)
			{
				// A null edit, which joints always return, adds nothing to the action or to the
				// redo side, although the object is already on the undo side.
				continue;
			}

			action.addEdit(edit);

			if(edit instanceof SwitchTileLayer)
			{
				// Tile and actor edits supply the selection as it stands after the move; any other
				// edit keeps the original object.
				redoSelection.addObject(((SwitchTileLayer) edit).getRedoSelection());
			}

			else if(edit instanceof SwitchActorLayer)
			{
				redoSelection.addObject(((SwitchActorLayer) edit).getRedoSelection());
			}

			else
			{
				redoSelection.addObject(s);
			}
		}

		action.setSelections(undoSelection, redoSelection);
		return action;
	}
}
