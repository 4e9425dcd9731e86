package callera.core.engine.shapes;

import java.awt.Point;
import java.util.ArrayList;

import callera.core.api.Vec2;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;

/**
 * ShapeFactory allows you to easily create pre-defined types of shapes.
 */
public final class ShapeFactory 
{
	/**
	 * create() has no branch for this value, so passing it returns null.
	 */
	public static String RECT = "rect";
	
    /**
     * Use as first parameter of the create() function.
     */
	public static String CIRCLE = "circle";

    /**
     * Use as first parameter of the create() function.
     */
	public static String POLYGON = "poly";
	
	/**
	 * Convience function for creating shapes.
	 * 
	 * @param type Which kind of shape to create. Can be one of: ShapeFactory.CIRCLE or ShapeFactory.POLYGON; anything else yields null.
	 * @param params Parameters needed for the type of shape.
	 */
	public static ShapeDef create(String type, String[] params)
	{
		// For a circle, params are radius, x, y, in that order. For example, {"5", "10", "20"}
		// gives radius 5 centred at (10, 20). Integer.parseInt throws on non-integer text.
		if(type.equals(CIRCLE))
		{
		    int r = Integer.parseInt(params[0]);
		    int x = Integer.parseInt(params[1]);
	        int y = Integer.parseInt(params[2]);
			
			return createCircle(x, y, r);
		}
			
		else if(type.equals(POLYGON))
		{
		    PolygonDef p = new PolygonDef();
		    
		    // For a polygon, params[0] is the vertex count, followed by that many x, y pairs. For
		    // example, {"3","0","0","10","0","0","10"} gives a triangle. The array needs at least
		    // 1 + 2 * count entries.
		    int numVertices = Integer.parseInt(params[0]);
		    int i = 1;
		    
		    for(int vIndex = 0; vIndex < numVertices; ++vIndex)
		    {
		        p.addVertex(new Vec2(Float.parseFloat(params[i]), Float.parseFloat(params[i + 1])));
		        i += 2;
		    }
		    
		    return p;
		}
		
		return null;
	}
	
    /**
     * Create a simple rectangular shape.
     * 
     * @param w Width of the rectangle.
     * @param h Height of the rectangle.
     * @return Returns the new shape as a PolygonDef. 
     */
    public static PolygonDef createBox2(int x, int y, float w, float h)
    {
        PolygonDef b = new PolygonDef();
                
        b.addVertex(new Vec2(x, y));
        b.addVertex(new Vec2(x + w, y));
        b.addVertex(new Vec2(x + w, y + h));
        b.addVertex(new Vec2(x, y + h));
        
        return b;
    }	

    /**
     * Vertices go (x,y), (x,y+h), (x+w,y+h), (x+w,y). For example, (0,0,4,2) gives (0,0), (0,2),
     * (4,2), (4,0).
     */
    public static PolygonDef createBox(int x, int y, float w, float h)
	{
		PolygonDef b = new PolygonDef();
				
		b.addVertex(new Vec2(x, y));
		b.addVertex(new Vec2(x, y + h));
		b.addVertex(new Vec2(x + w, y + h));
		b.addVertex(new Vec2(x + w, y));
		
		return b;
	}
	
	/**
	 * Create an circular shape.
	 * 
	 * @param r Radius of the circle.
     * @return Returns the new shape as a CircleDef.
	 */
	public static CircleDef createCircle(int x, int y, int r)
	{
		// The int arguments are stored into the circle's position and radius fields.
		CircleDef c = new CircleDef();	//TODO: int and float issues
		c.localPosition.x = x;
		c.localPosition.y = y;
		c.radius = r;
		
		return c;
	}

    /**
     * Vertices are added in list order. An empty list gives a PolygonDef with no vertices.
     */
    public static PolygonDef createPoly(ArrayList<Point> plist) 
    {
        PolygonDef b  = new PolygonDef();

        for (Point p : plist) {
            b.addVertex(new Vec2(p.x,p.y));
        }

        return b;
    }
}
