/*
 * Computes bounds, moves, hit-tests and paints editor collision shapes held in a ShapeEntry. Every
 * method handles the CircleDef case first and casts any other ShapeDef to PolygonDef. Bounds come
 * from a circle's centre and radius or from a polygon's smallest and largest vertex coordinates.
 * toPath builds the closed outline that both contains and fill use for polygons. draw and the two
 * shorter fill overloads all pass into the seven-argument fill.
 */
package callera.sw.editors.actor.collision;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;

/**
 * Bounds, movement and drawing of collision shapes. Polygons are given by their vertices; a
 * circle's localPosition is its centre, so its bounds start at centre minus radius.
 */
public final class ShapeUtil
{
	/**
	 * Fill and sensor colors are translucent (alpha 110 of 255), so what lies under a shape stays
	 * visible.
	 */
	public static final Color FILL_COLOR = new Color(90, 160, 230, 110);
	public static final Color LINE_COLOR = new Color(40, 90, 160);
	public static final Color SENSOR_COLOR = new Color(230, 200, 60, 110);
	public static final Color HANDLE_COLOR = Color.WHITE;
	public static final Color SELECTED_HANDLE_COLOR = Color.ORANGE;
	
	private ShapeUtil()
	{
	}
	
	//===============================================================
	// Bounds
	//===============================================================
	
	public static float getX(ShapeEntry s)
	{
		ShapeDef def = s.getShape();
		
		if(def instanceof CircleDef)
		{
			CircleDef c = (CircleDef) def;
			return c.localPosition.x - c.radius;
		}
		
		// Starting at Float.MAX_VALUE lets any vertex lower min. With no vertices min stays there
		// and the result is 0. Vertices (2,3), (8,1), (5,7) give 2.
		float min = Float.MAX_VALUE;
		
		for(Vec2 v : ((PolygonDef) def).getVertexArray())
		{
			min = Math.min(min, v.x);
		}
		
		return min == Float.MAX_VALUE ? 0 : min;
	}
	
	public static float getY(ShapeEntry s)
	{
		ShapeDef def = s.getShape();
		
		if(def instanceof CircleDef)
		{
			CircleDef c = (CircleDef) def;
			return c.localPosition.y - c.radius;
		}
		
		float min = Float.MAX_VALUE;
		
		for(Vec2 v : ((PolygonDef) def).getVertexArray())
		{
			min = Math.min(min, v.y);
		}
		
		return min == Float.MAX_VALUE ? 0 : min;
	}
	
	public static float getWidth(ShapeEntry s)
	{
		ShapeDef def = s.getShape();
		
		if(def instanceof CircleDef)
		{
			return 2 * ((CircleDef) def).radius;
		}
		
		// Width is the largest x minus getX, so the example vertices give 8 - 2 = 6, and a circle
		// of radius 4 gives 8. With no vertices the width is 0.
		float max = -Float.MAX_VALUE;
		
		for(Vec2 v : ((PolygonDef) def).getVertexArray())
		{
			max = Math.max(max, v.x);
		}
		
		return max == -Float.MAX_VALUE ? 0 : max - getX(s);
	}
	
	public static float getHeight(ShapeEntry s)
	{
		ShapeDef def = s.getShape();
		
		if(def instanceof CircleDef)
		{
			return 2 * ((CircleDef) def).radius;
		}
		
		float max = -Float.MAX_VALUE;
		
		for(Vec2 v : ((PolygonDef) def).getVertexArray())
		{
			max = Math.max(max, v.y);
		}
		
		return max == -Float.MAX_VALUE ? 0 : max - getY(s);
	}
	
	/**
	 * Moves the whole shape: every vertex of a polygon, or a circle's centre.
	 */
	public static void translate(ShapeEntry s, int dx, int dy)
	{
		ShapeDef def = s.getShape();
		
		if(def instanceof CircleDef)
		{
			CircleDef c = (CircleDef) def;
			// Only the centre moves, so the radius and the circle's width and height stay the
			// same.
			c.localPosition.x += dx;
			c.localPosition.y += dy;
			return;
		}
		
		for(Vec2 v : ((PolygonDef) def).getVertexArray())
		{
			v.x += dx;
			v.y += dy;
		}
	}
	
	/**
	 * True when the point lies inside the shape itself, not only inside its bounds.
	 */
	public static boolean contains(ShapeEntry s, int x, int y)
	{
		ShapeDef def = s.getShape();
		
		if(def instanceof CircleDef)
		{
			CircleDef c = (CircleDef) def;
			float dx = x - c.localPosition.x;
			float dy = y - c.localPosition.y;
			// Squared distances avoid a square root, and the edge counts as inside: centre (0,0),
			// radius 5 and point (3,4) give 9 + 16 = 25, which is inside.
			return dx * dx + dy * dy <= c.radius * c.radius;
		}
		
		// Path2D.Float uses the non-zero winding rule by default, which decides which points lie
		// inside self-crossing polygons.
		return toPath((PolygonDef) def).contains(x, y);
	}
	
	private static Path2D.Float toPath(PolygonDef p)
	{
		Path2D.Float path = new Path2D.Float();
		Vec2[] pts = p.getVertexArray();
		
		for(int i = 0; i < pts.length; i++)
		{
			if(i == 0)
			{
				path.moveTo(pts[i].x, pts[i].y);
			}
			
			else
			{
				path.lineTo(pts[i].x, pts[i].y);
			}
		}
		
		// An empty vertex array gives an empty path that contains no point and draws nothing.
		// Otherwise the last vertex is joined back to the first.
		if(pts.length > 0)
		{
			path.closePath();
		}
		
		return path;
	}
	
	//===============================================================
	// Drawing
	//===============================================================
	
	/**
	 * Draws the shape filled and outlined, in the graphics' own units.
	 */
	public static void draw(Graphics2D g, ShapeEntry s)
	{
		// No handles are drawn here, so the -1 selection is never read. With smallHandles false
		// the outline is 1 unit wide.
		fill(g, 2, s, false, -1, false, false);
	}
	
	public static void fill(Graphics g, ShapeEntry s, boolean drawHandles, int selectedVertex)
	{
		fill(g, s, drawHandles, selectedVertex, false, false);
	}
	
	/**
	 * @param outlineOnly draws no fill, for shapes laid over an image.
	 * @param smallHandles draws 1 unit handles, for zoomed views.
	 */
	public static void fill(Graphics g, ShapeEntry s, boolean drawHandles, int selectedVertex, boolean outlineOnly, boolean smallHandles)
	{
		// Casts to Graphics2D, so g must be one. Small handles use half-size 1 (3-unit squares) in
		// place of 2 (5-unit squares).
		fill((Graphics2D) g, smallHandles ? 1 : 2, s, drawHandles, selectedVertex, outlineOnly, smallHandles);
	}
	
	/**
	 * @param handleSize half the side of each vertex handle; the handle of selectedVertex (a
	 * polygon vertex index, -1 for none) is drawn in the selection color.
	 */
	public static void fill(Graphics2D g, int handleSize, ShapeEntry s, boolean drawHandles, int selectedVertex, boolean outlineOnly, boolean smallHandles)
	{
		if(s == null || s.getShape() == null)
		{
			return;
		}
		
		ShapeDef def = s.getShape();
		java.awt.Shape shape;
		
		if(def instanceof CircleDef)
		{
			CircleDef c = (CircleDef) def;
			shape = new Ellipse2D.Float(c.localPosition.x - c.radius, c.localPosition.y - c.radius, 2 * c.radius, 2 * c.radius);
		}
		
		else
		{
			shape = toPath((PolygonDef) def);
		}
		
		// The caller's stroke is saved and put back after the outline, so the outline width does
		// not carry over.
		Stroke stroke = g.getStroke();
		
		if(!outlineOnly)
		{
			g.setColor(def.isSensor ? SENSOR_COLOR : FILL_COLOR);
			g.fill(shape);
		}
		
		g.setColor(LINE_COLOR);
		g.setStroke(new BasicStroke(smallHandles ? 0.5f : 1f));
		g.draw(shape);
		g.setStroke(stroke);
		
		if(drawHandles && def instanceof PolygonDef)
		{
			Vec2[] pts = ((PolygonDef) def).getVertexArray();
			// Each handle is a square of side 2*size+1 centred on the rounded vertex. Size 2 and
			// vertex (10.6, 4.2) give (11, 4) and a 5x5 square from (9, 2). A negative handleSize
			// becomes 0, a one-unit square.
			int size = Math.max(handleSize, 0);
			
			for(int i = 0; i < pts.length; i++)
			{
				int x = Math.round(pts[i].x) - size;
				int y = Math.round(pts[i].y) - size;
				
				g.setColor(i == selectedVertex ? SELECTED_HANDLE_COLOR : HANDLE_COLOR);
				g.fillRect(x, y, 2 * size + 1, 2 * size + 1);
				g.setColor(LINE_COLOR);
				g.drawRect(x, y, 2 * size + 1, 2 * size + 1);
			}
		}
	}
}
