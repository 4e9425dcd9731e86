/*
 * Holds a region's shape, identity, position and display colour. Width and height are worked out
 * from the shape on each call, not stored.
 */
package callera.core.lib.scene;

import java.awt.Color;

import callera.core.api.Vec2;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;

/**
 * A named area of a scene. The type is "box", "poly" or "circle"; x and y place it in the scene,
 * and its width and height are the extent of its shape.
 */
public class Region
{
	private ShapeDef shape;
	private int ID;
	private String name;
	/**
	 * The type is set only at construction; setShape does not change it.
	 */
	private String type;
	private int x;
	private int y;
	/**
	 * White until setColor is called.
	 */
	private Color color = Color.WHITE;

	public Region(ShapeDef shape, int ID, String name, String type)
	{
		this.shape = shape;
		this.ID = ID;
		this.name = name;
		this.type = type;
	}

	public int getID()
	{
		return ID;
	}

	public void setID(int ID)
	{
		this.ID = ID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	/**
	 * The diameter of a circle, or the distance between the leftmost and rightmost vertices.
	 */
	public int getWidth()
	{
		return extent(true);
	}

	public int getHeight()
	{
		return extent(false);
	}

	/**
	 * Example: a circle of radius 7.3 gives 15 in both directions. A polygon with vertices (-10,
	 * 0) and (15, 5) gives width 25 and height 5.
	 */
	private int extent(boolean horizontal)
	{
		if(shape instanceof CircleDef)
		{
			return Math.round(((CircleDef) shape).radius * 2);
		}

		if(shape instanceof PolygonDef && ((PolygonDef) shape).getVertexCount() > 0)
		{
			float min = Float.MAX_VALUE;
			float max = -Float.MAX_VALUE;

			for(Vec2 v : ((PolygonDef) shape).getVertexArray())
			{
				float c = horizontal ? v.x : v.y;
				min = Math.min(min, c);
				max = Math.max(max, c);
			}

			return Math.round(max - min);
		}

		// Any other shape, or a polygon with no vertices, has an extent of 0.
		return 0;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public ShapeDef getShape()
	{
		return shape;
	}

	public void setShape(ShapeDef shape)
	{
		this.shape = shape;
	}

	public String toString()
	{
		return name;
	}
}
