/*
 * Holds a mutable 2D point whose coordinates are public fields. clone returns a new Vec2 with the
 * same coordinates, and toString prints them with no spaces, so (1.5f, 2f) prints as (1.5,2.0).
 */
package callera.core.api;

/**
 * A 2D point or vector with public float coordinates.
 */
public final class Vec2
{
	public float x;
	public float y;

	public Vec2()
	{
		this(0, 0);
	}

	public Vec2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public Vec2 clone()
	{
		return new Vec2(x, y);
	}

	public String toString()
	{
		return "(" + x + "," + y + ")";
	}
}
