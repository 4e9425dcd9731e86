package callera.core.physics.util;

import callera.core.api.Vec2;

/**
 * A polygon whose vertices can be read and moved in place.
 */
public interface IPoly
{
	/**
	 * Returns the live vertex objects, so changing them changes the polygon.
	 */
	public Vec2[] getVertices();
}
