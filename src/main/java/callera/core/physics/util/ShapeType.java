package callera.core.physics.util;

/**
 * Kinds of collision shape.
 */
public enum ShapeType
{
	POLYGON_SHAPE, CIRCLE_SHAPE
}
