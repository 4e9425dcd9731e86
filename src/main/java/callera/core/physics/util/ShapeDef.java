/*
 * Base of the collision shapes, holding friction, restitution, density, the sensor flag and the
 * group. Subclasses report their kind and copy these settings with setPhysics.
 */
package callera.core.physics.util;

/**
 * Physical settings shared by all collision shapes.
 */
public abstract class ShapeDef
{
	/**
	 * groupID value meaning "no group set"; the shape then takes its actor's group.
	 */
	public static final int NO_GROUP = -1000;

	public float friction = 0.2f;
	public float restitution = 0;
	public float density = 0;
	public boolean isSensor = false;
	public int groupID = NO_GROUP;

	public abstract ShapeType getType();

	/**
	 * Copies the physical settings of s into this shape.
	 */
	protected void setPhysics(ShapeDef s)
	{
		// Every physical field is copied, the group included, so a copy keeps the source's group
		// or its NO_GROUP marker.
		friction = s.friction;
		restitution = s.restitution;
		density = s.density;
		isSensor = s.isSensor;
		groupID = s.groupID;
	}
}
