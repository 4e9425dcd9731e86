package callera.core.engine.shapes;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import callera.core.physics.util.CircleDef;
import callera.core.physics.util.PolygonDef;
import callera.sw.io.write.resource.SpriteWriter;

/**
 * The shape data strings of sprite files: "radius,x,y" for circles and "count,x1,y1,..." for
 * polygons, as SpriteWriter writes them and ShapeFactory reads them.
 */
class ShapeFactoryTest
{
	@Test
	void polygonDataKeepsItsVerticesInOrder()
	{
		PolygonDef tri = (PolygonDef) ShapeFactory.create(ShapeFactory.POLYGON, "3,0,0,10,0,5,8".split(","));

		assertEquals(3, tri.getVertexCount());
		assertEquals(5f, tri.getVertexArray()[2].x);
		assertEquals(8f, tri.getVertexArray()[2].y);

		String[] written = SpriteWriter.convertShapeToString(tri);
		assertEquals("poly", written[0]);
		assertEquals("3,0,0,10,0,5,8", written[1]);
	}

	@Test
	void circleDataGivesRadiusAndCentre()
	{
		CircleDef c = (CircleDef) ShapeFactory.create(ShapeFactory.CIRCLE, "5,10,20".split(","));

		assertEquals(5f, c.radius);
		assertEquals(10f, c.localPosition.x);
		assertArrayEquals(new String[] {"circle", "5,10,20"}, SpriteWriter.convertShapeToString(c));
	}

	@Test
	void unknownShapeTypeGivesNull()
	{
		assertNull(ShapeFactory.create(ShapeFactory.RECT, new String[] {"1"}));
	}
}
