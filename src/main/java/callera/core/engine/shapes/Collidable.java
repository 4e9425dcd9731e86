/*
 * Lets an object supply its shape entry for a given scene ID.
 */
package callera.core.engine.shapes;

public interface Collidable
{
	public ShapeEntry getShape(int sceneID);
}
