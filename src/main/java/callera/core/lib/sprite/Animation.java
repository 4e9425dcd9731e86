/*
 * Base for animations. It holds the owner's ID, the looping flag, the origin and the collision
 * shapes, while subclasses store the frames and durations and report the current frame. The
 * animation's own ID is its Reference. setTo copies this state so that the copy's origin and shape
 * map are its own, while the ShapeEntry values stay shared.
 */
package callera.core.lib.sprite;

import java.awt.Image;
import java.util.HashMap;

import callera.core.api.Reference;
import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.lib.AbstractResource;
import callera.core.lib.Resource;

/**
 * An animation of a sprite, tile or background. Its ID is the animation's own ID; the parent ID
 * is the ID of the resource that owns it, so frames are stored as resources/parentID-ID.png.
 * Shapes are the collision shapes, keyed by shape ID.
 */
public abstract class Animation extends Resource
{
	/**
	 * The origin point; (-1, -1) means unset, and the centre of the first frame is then used.
	 */
	protected Vec2 originPoint = new Vec2(-1, -1);
	protected boolean looping;
	protected HashMap<Integer, ShapeEntry> shapes;

	/**
	 * Only the owner's ID is kept, not the Reference passed in.
	 */
	private int parentID;

	public Animation(Reference parent, int animID, String name, HashMap<Integer, ShapeEntry> shapes, boolean looping)
	{
		super(name, "", Reference.createReference(animID));
		this.parentID = parent.getID();
		// A null map becomes an empty one, so getShapes does not return null right after
		// construction. setTo can still set the map to null, and getShape and setShape both handle
		// that.
		this.shapes = shapes != null ? shapes : new HashMap<Integer, ShapeEntry>();
		this.looping = looping;
	}

	public abstract Image getImage(int index);

	public abstract int getDuration(int index);

	public abstract void removeImage(int index);

	public abstract Image getCurrentImage();

	public abstract int getCurrentDuration();

	public int getParentID()
	{
		return parentID;
	}

	public void setParentID(int parentID)
	{
		this.parentID = parentID;
	}

	public boolean isLooping()
	{
		return looping;
	}

	public void setLooping(boolean looping)
	{
		this.looping = looping;
	}

	public Vec2 getOriginPoint()
	{
		return originPoint;
	}

	public void setOriginX(int x)
	{
		originPoint.x = x;
	}

	public void setOriginY(int y)
	{
		originPoint.y = y;
	}

	/**
	 * The live shape map.
	 */
	public HashMap<Integer, ShapeEntry> getShapes()
	{
		return shapes;
	}

	public ShapeEntry getShape(int ID)
	{
		return shapes == null ? null : shapes.get(ID);
	}

	public void setShape(int ID, ShapeEntry s)
	{
		if(shapes == null)
		{
			shapes = new HashMap<Integer, ShapeEntry>();
		}

		shapes.put(ID, s);
	}

	/**
	 * Takes the name, IDs, looping, origin and shapes of another animation. Frames are left to the
	 * subclass.
	 */
	@Override
	public void setTo(AbstractResource r)
	{
		Animation a = (Animation) r;

		setID(a.getID());
		setName(a.getName());
		parentID = a.parentID;
		looping = a.looping;
		// Cloned so that moving one origin does not move the other.
		originPoint = a.originPoint.clone();
		// A new map holding the same ShapeEntry objects. Adding or removing shapes on one
		// animation leaves the other alone, but changing an entry affects both.
		shapes = a.shapes == null ? null : new HashMap<Integer, ShapeEntry>(a.shapes);
	}
}
