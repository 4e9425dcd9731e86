/*
 * Circle collision shape. Its copy constructor duplicates the radius, the centre and the shared
 * physical settings.
 */
package callera.core.physics.util;

import callera.core.api.Vec2;

/**
 * A circle given by its radius and its centre relative to the owner.
 */
public class CircleDef extends ShapeDef
{
	public float radius = 0;
	public Vec2 localPosition = new Vec2();

	public CircleDef()
	{
	}

	public CircleDef(CircleDef c)
	{
		radius = c.radius;
		// The centre is cloned rather than shared with c.
		localPosition = c.localPosition.clone();
		setPhysics(c);
	}

	@Override
	public ShapeType getType()
	{
		return ShapeType.CIRCLE_SHAPE;
	}
}
