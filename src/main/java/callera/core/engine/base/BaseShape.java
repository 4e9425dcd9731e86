/*
 * Adds to Shape a getter for the shape's physics ShapeType.
 */
package callera.core.engine.base;

import callera.core.api.Shape;
import callera.core.physics.util.ShapeType;

public interface BaseShape extends Shape {
	// Retrieving data
	public abstract ShapeType getType();
}
