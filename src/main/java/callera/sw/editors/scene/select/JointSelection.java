/*
 * Gives one joint the Selection methods by working everything out from the joint and the scene
 * model. The position is recomputed on every call from the first actor's current bounds, so the
 * marker follows that actor without storing a location. Equality and hashing go by the identity of
 * the joint, and copy returns the same object, so every group shares one selection per joint.
 * Deletion goes through the model by joint ID, and undeletion hands the joint object back to the
 * model.
 */
package callera.sw.editors.scene.select;

import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.undo.AbstractUndoableEdit;

import callera.core.lib.joints.CalleraJointDef;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.undo.UndoFactory;

/**
 * Selection wrapping one joint. A joint lives on no layer (-1), takes part in no layer moves and
 * follows its actors, so moving it directly does nothing. Its marker is a square of SIZE centred on
 * the centre of the first actor.
 */
public abstract class JointSelection extends Selection
{
	/**
	 * This is the side of the marker square; getX and getY subtract half of it, 10, to centre the
	 * square.
	 */
	public static final int SIZE = 20;

	public CalleraJointDef joint;

	/**
	 * Used to look up the first actor each time the position is read.
	 */
	protected EditorSceneModel model;

	/**
	 * getBounds reuses this rectangle, so each call overwrites the one it returned before.
	 */
	private Rectangle readOnlyBounds = new Rectangle(0, 0, 1, 1);

	public JointSelection(CalleraJointDef joint, EditorSceneModel model)
	{
		this.joint = joint;
		this.model = model;
	}

	public CalleraJointDef getJoint()
	{
		return joint;
	}

	@Override
	public void dispose()
	{
		// After dispose, the methods that read the joint or the model may not be called.
		joint = null;
		model = null;
	}

	@Override
	public Selection copy()
	{
		// The selection is returned itself, not copied.
		return this;
	}

	@Override
	public boolean equals(Object other)
	{
		if(!(other instanceof JointSelection))
		{
			return false;
		}

		// Two selections of the same joint are equal, and hashCode uses the joint's identity so
		// that it agrees with this.
		return ((JointSelection) other).getJoint() == joint;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode(joint);
	}

	@Override
	public String toString()
	{
		return "[Joint " + joint.ID + " " + joint.name + "]";
	}

	@Override
	public Collection<Selection> getObjects()
	{
		// A new one-item list holding this selection is made on every call.
		ArrayList<Selection> l = new ArrayList<Selection>(1);
		l.add(this);
		return l;
	}

	@Override
	public AbstractUndoableEdit moveBack(UndoFactory factory, EditorSceneModel model)
	{
		// No layer move applies here; GroupSelection.switchLayers skips the null.
		return null;
	}

	@Override
	public AbstractUndoableEdit moveForward(UndoFactory factory, EditorSceneModel model)
	{
		return null;
	}

	@Override
	public AbstractUndoableEdit moveToBack(UndoFactory factory, EditorSceneModel model)
	{
		return null;
	}

	@Override
	public AbstractUndoableEdit moveToFront(UndoFactory factory, EditorSceneModel model)
	{
		return null;
	}

	@Override
	public String getName()
	{
		return joint.name;
	}

	@Override
	public int getLayer()
	{
		// -1 makes every canMove check in Selection put the joint among the ineligible.
		return -1;
	}

	@Override
	public int getNumObjects()
	{
		return 1;
	}

	@Override
	public void delete(EditorSceneModel model)
	{
		model.removeJoint(joint.ID);
	}

	@Override
	public void undelete(EditorSceneModel model)
	{
		model.addJoint(joint, true);
	}

	/**
	 * Centre of an actor's bounds, or null when the actor is not in the scene.
	 */
	protected int[] centreOf(int actorID)
	{
		ActorSelection a = model.getActor(actorID);

		if(a == null)
		{
			return null;
		}

		// The halves use integer division: an actor at x 100 with width 45 gives a centre x of
		// 122.
		return new int[] {a.getX() + a.getWidth() / 2, a.getY() + a.getHeight() / 2};
	}

	protected int markerSize()
	{
		return SIZE;
	}

	@Override
	public int getX()
	{
		int[] c = centreOf(joint.actor1);
		// A centre x of 120 with SIZE 20 gives 110; when the actor is missing, the marker sits at
		// 0.
		return c == null ? 0 : c[0] - markerSize() / 2;
	}

	@Override
	public int getY()
	{
		int[] c = centreOf(joint.actor1);
		return c == null ? 0 : c[1] - markerSize() / 2;
	}

	@Override
	public int getWidth()
	{
		return markerSize();
	}

	@Override
	public int getHeight()
	{
		return markerSize();
	}

	@Override
	public Rectangle getBounds()
	{
		readOnlyBounds.setBounds(getX(), getY(), getWidth(), getHeight());
		return readOnlyBounds;
	}

	@Override
	public Area getArea()
	{
		return new Area(new Rectangle(getBounds()));
	}

	@Override
	public boolean overlapsTile(EditorSceneModel model, int newX, int newY)
	{
		return false;
	}

	@Override
	public void setLocation(EditorSceneModel model, int x, int y)
	{
	}

	@Override
	public void translate(EditorSceneModel model, int dx, int dy)
	{
	}

	@Override
	public boolean containsTiles()
	{
		return false;
	}
}
