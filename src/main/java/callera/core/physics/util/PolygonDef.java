/*
 * Polygon collision shape that keeps its vertices in an ordered list. set copies another polygon
 * vertex by vertex, while the accessors hand out the live list or the live vertex objects, so
 * outside edits reshape the polygon. isConvex walks every corner and checks that all turns go the
 * same way.
 */
package callera.core.physics.util;

import java.util.ArrayList;
import java.util.List;

import callera.core.api.Vec2;

/**
 * A polygon given by its vertices in order, relative to the owner.
 */
public class PolygonDef extends ShapeDef implements IPoly, BaseShape
{
	private ArrayList<Vec2> vertices = new ArrayList<Vec2>();

	public PolygonDef()
	{
	}

	public PolygonDef(PolygonDef p)
	{
		set(p);
	}

	/**
	 * Makes this a copy of p: its vertices (cloned) and physical settings.
	 */
	public void set(PolygonDef p)
	{
		// A fresh list is filled and only then swapped in, so set(this) also works; clearing and
		// refilling the same list while reading it would not.
		ArrayList<Vec2> copy = new ArrayList<Vec2>();

		for(Vec2 v : p.vertices)
		{
			copy.add(v.clone());
		}

		vertices = copy;
		setPhysics(p);
	}

	public void addVertex(Vec2 v)
	{
		// The vertex object is stored as given, and duplicates are allowed.
		vertices.add(v);
	}

	public void clearVertices()
	{
		vertices.clear();
	}

	/**
	 * A new array holding the live vertex objects.
	 */
	public Vec2[] getVertexArray()
	{
		return vertices.toArray(new Vec2[vertices.size()]);
	}

	@Override
	public Vec2[] getVertices()
	{
		return getVertexArray();
	}

	/**
	 * The live list: adding, removing or moving its entries changes the polygon.
	 */
	public List<Vec2> getVertexList()
	{
		return vertices;
	}

	public int getVertexCount()
	{
		return vertices.size();
	}

	/**
	 * True when every turn along the outline goes the same way. Polygons with fewer than three
	 * vertices are not convex.
	 */
	public boolean isConvex()
	{
		int n = vertices.size();

		if(n < 3)
		{
			return false;
		}

		int sign = 0;

		for(int i = 0; i < n; i++)
		{
			Vec2 a = vertices.get(i);
			Vec2 b = vertices.get((i + 1) % n);
			Vec2 c = vertices.get((i + 2) % n);

			// This is the z part of (b-a)×(c-b). E.g. a=(0,0), b=(1,0), c=(1,1) gives 1*1-0*0=1, a
			// left turn. Zero means the three points are in line; such corners are skipped rather
			// than breaking convexity.
			float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);

			if(cross != 0)
			{
				int s = cross > 0 ? 1 : -1;

				if(sign != 0 && s != sign)
				{
					return false;
				}

				sign = s;
			}
		}

		// If every corner is in line, sign stays at zero and the polygon counts as not convex.
		return sign != 0;
	}

	@Override
	public ShapeType getType()
	{
		return ShapeType.POLYGON_SHAPE;
	}
}
