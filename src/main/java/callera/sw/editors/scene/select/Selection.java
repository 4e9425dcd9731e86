/*
 * Subclasses supply the position, size, layer, deletion and the four layer moves. The base class
 * adds the ghost rectangle, the selection flags and the canMove queries, which depend only on
 * getLayer and the model's layer lookups. Each canMove call returns a new group that holds this
 * object when it can move and is empty otherwise. In that second case the object is added to the
 * caller's ineligible group, so GroupSelection can merge the answers of its children.
 */
package callera.sw.editors.scene.select;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.Collection;
import java.util.Comparator;

import javax.swing.undo.AbstractUndoableEdit;

import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;
import callera.sw.editors.scene.undo.UndoFactory;

/**
 * Base type for anything picked in the scene designer: actors, tiles, joints, regions, terrain
 * regions and groups of them. Besides its live bounds it keeps a ghost rectangle used while it is
 * dragged, plus the selection flags.
 */
public abstract class Selection
{
	/**
	 * getGhost copies the ghost into this rectangle, so callers cannot move the ghost by changing
	 * the result. The same instance comes back on every call.
	 */
	private Rectangle ghostGetter = new Rectangle(0, 0, 1, 1);
	/**
	 * The ghost starts as 1 by 1 at the origin; setGhostLocation moves it and resetGhostSize sizes
	 * it.
	 */
	private Rectangle ghost = new Rectangle(0, 0, 1, 1);

	private boolean drawGhost = false;
	private boolean isSelected = false;
	private boolean onlyOneSelected = false;

	/**
	 * GroupSelection copies its children here, while JointSelection returns itself.
	 */
	public abstract Selection copy();

	public abstract Collection<Selection> getObjects();

	/**
	 * The four moves may return null; GroupSelection.switchLayers skips a null edit, and
	 * JointSelection always returns one.
	 */
	public abstract AbstractUndoableEdit moveBack(UndoFactory factory, EditorSceneModel model);

	public abstract AbstractUndoableEdit moveForward(UndoFactory factory, EditorSceneModel model);

	public abstract AbstractUndoableEdit moveToBack(UndoFactory factory, EditorSceneModel model);

	public abstract AbstractUndoableEdit moveToFront(UndoFactory factory, EditorSceneModel model);

	/**
	 * -1 means no single layer: joints always report it, groups report it for mixed layers, and
	 * the canMove checks treat it as unable to move.
	 */
	public abstract int getLayer();

	public abstract int getNumObjects();

	public abstract void delete(EditorSceneModel model);

	public abstract void undelete(EditorSceneModel model);

	public abstract void dispose();

	/**
	 * Returns a read-only version of the bounds.
	 */
	public abstract Rectangle getBounds();

	public abstract Area getArea();

	/**
	 * newX and newY are a proposed location; GroupSelection shifts them for each child by that
	 * child's offset within the group.
	 */
	public abstract boolean overlapsTile(EditorSceneModel model, int newX, int newY);

	public abstract int getX();

	public abstract int getY();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void setLocation(EditorSceneModel model, int x, int y);

	public abstract void translate(EditorSceneModel model, int dx, int dy);

	public abstract boolean containsTiles();

	/**
	 * Tiles and groups have no name of their own.
	 */
	public String getName()
	{
		return "";
	}

	public float getAngle()
	{
		return 0;
	}

	public float getScaleX()
	{
		return 1;
	}

	public float getScaleY()
	{
		return 1;
	}

	/**
	 * Only actor selections, and groups whose one object is an actor, return an actor here.
	 */
	public ActorSelection getSingleActor()
	{
		return null;
	}

	/**
	 * Does nothing here; GroupSelection recomputes its union in its version.
	 */
	public void calculateBounds()
	{
	}

	/**
	 * A single selection holds only itself, so adding and removing objects do nothing here.
	 */
	public void addObject(Selection s)
	{
	}

	public void removeObject(Selection s)
	{
	}

	/**
	 * By default a selection contains only a selection that is equal to itself.
	 */
	public boolean contains(Selection s)
	{
		// Null gives false. The match goes through equals, so for joints any selection of the same
		// joint matches.
		return s != null && s.equals(this);
	}

	//Layer order: a single object can move when the layer it goes to exists and differs from its own.

	public GroupSelection canMoveBack(EditorSceneModel model, GroupSelection ineligible)
	{
		// On layer 3, the object joins the returned group when getLayerBelow(3) is not null, and
		// goes into ineligible otherwise.
		return eligible(getLayer() != -1 && model.getLayerBelow(getLayer()) != null, ineligible);
	}

	public GroupSelection canMoveForward(EditorSceneModel model, GroupSelection ineligible)
	{
		return eligible(getLayer() != -1 && model.getLayerAbove(getLayer()) != null, ineligible);
	}

	public GroupSelection canMoveToBack(EditorSceneModel model, GroupSelection ineligible)
	{
		// When getBottomLayer returns null, isOn reports true, so nothing moves to the back.
		return eligible(getLayer() != -1 && !isOn(model.getBottomLayer()), ineligible);
	}

	public GroupSelection canMoveToFront(EditorSceneModel model, GroupSelection ineligible)
	{
		return eligible(getLayer() != -1 && !isOn(model.getTopLayer()), ineligible);
	}

	private boolean isOn(Layer l)
	{
		// A null layer counts as being on it, which blocks the move.
		return l == null || l.getID() == getLayer();
	}

	/**
	 * ineligible is changed in place and must not be null when canMove is false; the returned
	 * group is new on every call.
	 */
	private GroupSelection eligible(boolean canMove, GroupSelection ineligible)
	{
		GroupSelection toReturn = new GroupSelection();

		if(canMove)
		{
			toReturn.addObject(this);
		}

		else
		{
			ineligible.addObject(this);
		}

		return toReturn;
	}

	//Ghost and flags

	public Rectangle getGhost()
	{
		// The current ghost is copied in, so a reference kept by a caller changes with the next
		// call.
		ghostGetter.setBounds(ghost);
		return ghostGetter;
	}

	public int getGhostX()
	{
		// This reads the ghost directly, without the copy.
		return ghost.x;
	}

	public int getGhostY()
	{
		return ghost.y;
	}

	public void setGhostLocation(int x, int y)
	{
		// Only the location changes; the size stays until resetGhostSize.
		ghost.setLocation(x, y);
	}

	/**
	 * Matches the ghost size to the current bounds and leaves its location as it is.
	 */
	public void resetGhostSize()
	{
		Rectangle r = getBounds();
		ghost.setSize(r.width, r.height);
	}

	public void drawingGhost(boolean drawGhost)
	{
		this.drawGhost = drawGhost;
	}

	public boolean isDrawingGhost()
	{
		return drawGhost;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public boolean isOnlyOneSelected()
	{
		return onlyOneSelected;
	}

	public void setOnlyOneSelected(boolean onlyOneSelected)
	{
		this.onlyOneSelected = onlyOneSelected;
	}

	/**
	 * Orders selections by name, ignoring case; a missing name sorts first.
	 */
	public static class NameComparator implements Comparator<Selection>
	{
		public int compare(Selection s1, Selection s2)
		{
			// A null name becomes empty and sorts first: null, "bat" and "Cat" come out in that
			// order.
			String n1 = s1.getName() == null ? "" : s1.getName();
			String n2 = s2.getName() == null ? "" : s2.getName();

			return n1.compareToIgnoreCase(n2);
		}
	}
}
