/*
 * Draws terrain regions into the scene designer, plus the shapes shown while a region is being
 * added. Both paint methods cast the Graphics to Graphics2D and scale a clone of its transform by
 * the designer's zoom. They then draw in unzoomed scene coordinates and put the saved transform
 * back. paintTerrainRegion picks a shape by the region's type string and fills it with a
 * translucent composite, then draws an opaque edge and the centred name. paintRubberband reads the
 * controller's polygon points, mouse point and rubber band rectangle. The two AlphaComposites are
 * static and shared by every instance.
 */
package callera.sw.editors.scene.regions;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

import javax.swing.JViewport;

import callera.core.api.Vec2;
import callera.core.lib.scene.TerrainRegion;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.PolygonDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;

/**
 * Renders TerrainRegions and the rubber band used while adding them.
 */

public final class TerrainRegionRenderer  
{
	/**
	 * The controller supplies the polygon under construction, the mouse point, the rubber band
	 * rectangle and which add mode is active.
	 */
	private TerrainRegionController controller;
	private EditorSceneModel selectModel;
	/**
	 * The view supplies the zoom factor and tells which add tool is in use.
	 */
	private Designer view;
	private JViewport viewport;
	
	/** Width of regions' borders. */
	private int borderThickness = 2;
	
	/**
	 * Fill composite for the rubber band (60% opacity); the next one, at 40%, fills painted
	 * regions.
	 */
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);
	private static AlphaComposite alpha2 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);
   
	// Handles
	public static final int HANDLE_SIZE = 5;  // graphic for drawing handle
	/**
	 * Integer division, so a size of 5 gives a radius of 2.
	 */
	public static final int HANDLE_RADIUS = HANDLE_SIZE/2;
	private Point topLeft = new Point(0,0);
	private Point topRight = new Point(0,0);
	private Point botLeft = new Point(0,0);
	private Point botRight = new Point(0,0);  
   
	protected static final int CROSS_SIZE = 4;
	protected static final int CROSS_RADIUS = 2;
   
	public static final int REPAINT_TOLERANCE = 10;
   
   	public static Color BLUE_HANDLE = new Color(100, 168, 234);

	//color of the rubberband
	private Color bandColor = Color.DARK_GRAY;
	private Color edgeColor = new Color(200,160,20);  
	
	public TerrainRegionRenderer(Designer view, EditorSceneModel selectModel, TerrainRegionController c)
	{
		this.view = view;
		controller = c;
		this.selectModel = selectModel;
	}
	
	/**
	 * Hook up viewport reference.
	 */
	public void setViewport(JViewport vp)
	{
		viewport = vp;
	}
	
	/**
	 * Paints a single Terrain Region.
	 */
	public void paintTerrainRegion(Graphics g, TerrainRegion r)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setPaint(r.getColor());
		Composite composite = g2.getComposite();
		// The previous composite is kept so that the edge and the label can be drawn opaque after
		// the translucent fill.
		g2.setComposite(alpha2);
		
		AffineTransform old = g2.getTransform();
		// Cloning leaves the caller's transform untouched until it is restored at the end; at zoom
		// 2.0 a region at x=10 lands 20 pixels from the origin.
		AffineTransform transform = (AffineTransform) old.clone();
		transform.scale(view.getZoomScale(), view.getZoomScale());
		g2.setTransform(transform);

	    	if(r.getType().equals("poly"))
		{
			PolygonDef p = (PolygonDef) r.getShape();
			Polygon poly = new Polygon();

			for(Vec2 v : p.getVertexArray())
			{
				// Vertices are truncated to ints, so a vertex at (3.7, 8.2) is drawn at (3, 8).
				poly.addPoint((int) v.x, (int) v.y);
			}

			// g and g2 are the same object, so this fill uses the colour and 40% composite set
			// above.
			g.fillPolygon(poly);
			g2.setComposite(composite);
			g2.setPaint(edgeColor);
			g2.setStroke(new BasicStroke(borderThickness));
		    	g2.drawPolygon(poly);
		}

	    	else if(r.getType().equals("box"))
		{
			PolygonDef p = (PolygonDef) r.getShape();
		    	// A box is drawn from the region's own x, y, width and height, not from the
		    	// vertices of its shape.
		    	g.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
			g2.setComposite(composite);
			g2.setPaint(edgeColor);
			
			// The border is built from nested rectangles that grow outward; with thickness 2, i=0
			// draws (x,y,w,h) and i=1 draws (x-1,y-1,w+2,h+2).
			for(int i = 0; i < borderThickness; i++)
			{
				g.drawRect(r.getX() - i, r.getY() - i, r.getWidth() + 2 * i, r.getHeight() + 2 * i);
			}		    
		}
		
		else //circle
		{
		    	// Any type other than "poly" or "box" lands here, and a shape that is not a
		    	// CircleDef makes this cast throw ClassCastException.
		    	CircleDef circle = (CircleDef) r.getShape();
		    	g.fillOval(r.getX(), r.getY(), r.getWidth(), r.getHeight());
			g2.setComposite(composite);
			g2.setPaint(edgeColor);
			
			for(int i = 0; i < borderThickness; i++)
			{
			    g.drawOval(r.getX() - i,
					r.getY() - i,
					r.getWidth() + 2 * i,
					r.getHeight() + 2 * i);
			}	    
		}

		// The name is centred horizontally: with x=0, w=100 and a text width of 40 it starts at
		// 30. The +5 lowers the baseline toward the vertical middle.
		int sw = g.getFontMetrics().stringWidth(r.getName());  
		g2.setPaint(Color.WHITE);
		g.drawString(r.getName(), r.getX() + r.getWidth()/2 - sw/2, r.getY() + r.getHeight()/2 + 5);  

		// Only the transform needs restoring here, because each branch already put the composite
		// back before drawing its edge.
		g2.setTransform(old);
	}
	
	/**
	 * Paint the polygon being added and the rubber band rectangle.
	 */
	public void paintRubberband(Graphics g)
	{
		if (controller.isAddingPoly())
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Composite composite = g2.getComposite();
			g2.setComposite(composite);
			g2.setPaint(edgeColor);

			AffineTransform old = g2.getTransform();
			AffineTransform transform = (AffineTransform) old.clone();
			transform.scale(view.getZoomScale(), view.getZoomScale());
			g2.setTransform(transform);

			int cnt = 0;
			Point firstP = null;
			Point lastP = new Point();
			
			ArrayList<Point> pList = controller.getActivePoly();
			Point currMouse = controller.getMousePoint();
			g2.setStroke(new BasicStroke(borderThickness));
			
			// The first vertex is marked with a hollow 3x3 square and later ones with filled
			// squares. Each later vertex is joined to the one before it.
			for(Point p : pList)
			{
				if(cnt == 0)
				{
					firstP = p;
					g.drawRect(p.x - 1, p.y - 1, 3, 3);
					lastP = p;
					cnt ++;
					continue;
				}

				g.fillRect(p.x - 1, p.y - 1, 3, 3);
				
				g2.drawLine(lastP.x, lastP.y, p.x, p.y);
				
				lastP = p;
				cnt ++;
			}

			// A trailing line runs from the last vertex to the mouse; with no vertices, lastP
			// stays at (0,0), so the line starts at the origin.
			g.drawLine(lastP.x, lastP.y, currMouse.x, currMouse.y);
			
			// Highlight the first point when the mouse is close enough to close the polygon
			if(firstP != null)
			{
				// Closing needs at least three vertices and the mouse inside a 5x5 box around the
				// first one; a first point at (10,10) accepts mouse positions from (8,8) to
				// (12,12).
				if(pList.size() > 2 && new Rectangle(firstP.x - 2, firstP.y - 2, 5, 5).contains(currMouse))
				{
					g2.setPaint(Color.RED);
					g2.drawRect(firstP.x - 2, firstP.y - 2, 6, 6);
					
					g2.setPaint(edgeColor);
				}
			}
			
			g2.setTransform(old);
		}

		// This check is independent of the polygon one, so both can draw in the same call.
		if(controller.isRubberbandActive())
		{		
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setPaint(bandColor);

			// The band is drawn under the zoom transform, so its rectangle is read as unzoomed
			// scene coordinates.
			Rectangle rubberBand = controller.getRubberBand();
			Composite composite = g2.getComposite();
			g2.setComposite(alpha);
			
			AffineTransform old = g2.getTransform();
			AffineTransform transform = (AffineTransform) old.clone();
			transform.scale(view.getZoomScale(), view.getZoomScale());
			g2.setTransform(transform);
			
			if(view.usingAddBoxTerrainRegion())
			{
				g.fillRect(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);
				g2.setComposite(composite);
				g2.setPaint(edgeColor);

				// The same outward-growing border as a painted box region.
				for(int i = 0; i < borderThickness; i++)
				{
					g.drawRect(rubberBand.x - i,
						rubberBand.y - i,
						rubberBand.width + 2 * i,
						rubberBand.height + 2 * i);
				}
			}
			else if(view.usingAddCircleTerrainRegion())
			{
				g.fillOval(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);
				g2.setComposite(composite);
				g2.setPaint(edgeColor);

				//circle
			    	g.drawRect(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);	
								
				for(int i = 0; i < borderThickness; i++)
				{
					g.drawOval(rubberBand.x - i,
						rubberBand.y - i,
						rubberBand.width + 2 * i,
						rubberBand.height + 2 * i);
				}		
			}
		
			g2.setTransform(old);
		}
	}
}
