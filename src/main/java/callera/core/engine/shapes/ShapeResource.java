package callera.core.engine.shapes;

import java.util.HashMap;

import callera.core.api.Vec2;
import callera.core.physics.util.PolygonDef;

public class ShapeResource 
{
	public HashMap<Integer, ShapeEntry> shapes;
	
	public ShapeResource()
	{
		shapes = new HashMap<Integer, ShapeEntry>();	
	}

	private ShapeResource(HashMap<Integer, ShapeEntry> s)
	{
		shapes = s;
	}
	
	/**
	 * Returns one more than the largest key, so an empty map gives 1. Because the running max
	 * starts at 0, keys of zero or below never raise the result.
	 */
	public int nextShapeID()
	{
		int max = 0;
		
		for(int i : shapes.keySet())
		{
			max = Math.max(max, i);
		}
		
		return max + 1;
	}
	
	/**
	 * Clones this ShapeResource so that base shape list is no longer shared.
	 * Also scales the shapes based on the provided factors (if any are
	 * relevant.)
	 *
	 * @param xScaleFactor Factor to multiply the x position of all shape points by.
	 * @param yScaleFactor Factor to multiply the y position of all shape points by.
	 * @return ShapeResource that can be edited.
	 */
	public ShapeResource clone(float xScaleFactor, float yScaleFactor)
	{
	    PolygonDef poly;
	    HashMap<Integer, ShapeEntry> toReturn = new HashMap<Integer, ShapeEntry>();
	    
	    for(int i : shapes.keySet())
        {
            poly = cloneAndScale((PolygonDef) shapes.get(i).getShape(), xScaleFactor, yScaleFactor);
            toReturn.put(i, new ShapeEntry(shapes.get(i).getID(), shapes.get(i).getName(), poly));
        }
	    
	    return new ShapeResource(toReturn);
	}
	
	/**
	 * Scales each vertex independently about the origin. For example, factors 2 and 0.5 turn (10,
	 * 4) into (20, 2). The result is a new PolygonDef.
	 */
	public static PolygonDef cloneAndScale(PolygonDef toClone, float xScaleFactor, float yScaleFactor)
	{
	    PolygonDef p = new PolygonDef();
	    Vec2 pt;
	    Vec2[] pts = toClone.getVertexArray();
	    
	    for(int i = 0; i < pts.length; i++)
	    {
	        pt = pts[i].clone();
	        pt.x *= xScaleFactor;
	        pt.y *= yScaleFactor;
	        p.addVertex(pt);
	    }
	    
	    return p;
	}
	
	/**
	 * Offsets each vertex by the same amount. For example, dx 5 and dy -3 turn (10, 4) into (15,
	 * 1).
	 */
	public static PolygonDef cloneAndTranslate(PolygonDef toClone, float dx, float dy)
	{
	    PolygonDef p = new PolygonDef();
	    Vec2 pt;
	    Vec2[] pts = toClone.getVertexArray();
	    
	    for(int i = 0; i < pts.length; i++)
	    {
	        pt = pts[i].clone();
	        pt.x += dx;
	        pt.y += dy;
	        p.addVertex(pt);
	    }
	    
	    return p;
	}
}
