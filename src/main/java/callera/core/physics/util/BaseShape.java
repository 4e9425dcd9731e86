/*
 * Lets a finished shape report its kind, so callers can branch on ShapeType before casting.
 */
package callera.core.physics.util;

/**
 * A finished collision shape, as produced when tiles of a scene are combined.
 */
public interface BaseShape
{
	public ShapeType getType();
}
