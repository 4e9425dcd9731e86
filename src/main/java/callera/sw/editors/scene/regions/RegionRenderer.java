/*
 * Paints stored regions and RegionController's in-progress previews onto the designer canvas. Each
 * paint clones the current transform, scales the clone by the designer's zoom, draws in model
 * coordinates and restores the old transform at the end. Fills use translucent composites, while
 * outlines are drawn opaque in a fixed edge colour. paintRubberband reads the controller's polygon
 * and band state through its getters and draws nothing when neither mode is active.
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
import callera.core.lib.scene.Region;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.PolygonDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;

public final class RegionRenderer
{	
	private RegionController controller;
	private EditorSceneModel selectModel;

	private Designer view;
	private JViewport viewport;
	
	private int borderThickness = 2;
	
	/**
	 * Opacity 0.6 for the rubber band fill and 0.4 for stored region fills.
	 */
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);
	private static AlphaComposite alpha2 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);
	
	public static final int HANDLE_SIZE = 5;	
	public static final int HANDLE_RADIUS = HANDLE_SIZE / 2;
	
	private Point topLeft = new Point(0,0);
	private Point topRight = new Point(0,0);
	private Point botLeft = new Point(0,0);
	private Point botRight = new Point(0,0);
	
	protected static final int CROSS_SIZE = 4;
	protected static final int CROSS_RADIUS = CROSS_SIZE / 2;
	
	public static final int REPAINT_TOLERANCE = 10;
	
	public static Color BLUE_HANDLE = new Color(100, 168, 234);
	private Color bandColor = Color.DARK_GRAY;
	private Color edgeColor = new Color(200, 160, 20);
	
	//-------
	
	public RegionRenderer(Designer view, EditorSceneModel selectModel, RegionController c)
	{
		this.view = view;
		this.controller = c;
		this.selectModel = selectModel;
	}

	public void setViewport(JViewport vp)
	{
		viewport = vp;
	}

	//-------
	// Paint
	
	public void paintRegion(Graphics g, Region r)
	{
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2.setPaint(r.getColor());
		Composite composite = g2.getComposite();
		g2.setComposite(alpha2);
		
		AffineTransform old = g2.getTransform();
		AffineTransform transform = (AffineTransform)old.clone();
		transform.scale(view.getZoomScale(), view.getZoomScale());
		g2.setTransform(transform);
		
		// The type string picks the shape. "poly" uses the shape's vertices, "box" uses the
		// region's x, y, width and height, and any other type draws an oval in those same bounds.
		if (r.getType().equals("poly"))
		{
			PolygonDef p = (PolygonDef) r.getShape();
			Polygon poly = new Polygon();
			for (Vec2 v : p.getVertexArray())
			{
				poly.addPoint((int)v.x, (int)v.y); 
			}
			
			g.fillPolygon(poly);
			
			// The saved composite is restored before the outline, so edges draw at full opacity.
			g2.setComposite(composite);
			g2.setPaint(edgeColor);
			g2.setStroke(new BasicStroke(borderThickness));
			g2.drawPolygon(poly);
		}
		else if (r.getType().equals("box"))
		{
			PolygonDef p = (PolygonDef) r.getShape();
			
			g.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
			
			g2.setComposite(composite);
			g2.setPaint(edgeColor);
			// Draws borderThickness rectangles, each one pixel larger on every side, so the border
			// grows outward. With a thickness of 2, a box at (10,10) sized 50x20 also gets an
			// outline at (9,9) sized 52x22.
			for(int i = 0; i < borderThickness; i++)
			{
				g.drawRect(r.getX() - i, r.getY() - i, r.getWidth() + 2 * i, r.getHeight() + 2 * i);	
			}
		}
		else
		{
			CircleDef circle = (CircleDef) r.getShape();
			
			g.fillOval(r.getX(), r.getY(), r.getWidth(), r.getHeight());

			g2.setComposite(composite);
			g2.setPaint(edgeColor);
			for(int i = 0; i < borderThickness; i++)
			{	
				g.drawOval(r.getX() - i, r.getY() - i, r.getWidth() + 2 * i, r.getHeight() + 2 * i);	
			}
		}

		//Name label
		int sw = g.getFontMetrics().stringWidth(r.getName());
        g2.setPaint(Color.WHITE);
        // Centres the name horizontally: with x 100, width 60 and a text width of 20, the text
        // starts at 120. The baseline sits 5 pixels below the centre line.
        g.drawString(r.getName(), r.getX() + r.getWidth()/2 - sw/2, r.getY() + r.getHeight()/2 + 5);
        
        g2.setTransform(old);
	}
	
	public void paintRubberband(Graphics g)
	{
		// Polygon preview: the first vertex is an outlined 3x3 square and the rest are filled, all
		// joined by lines, with a final line from the last vertex to the mouse.
		if (controller.isAddingPoly())
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			Composite composite = g2.getComposite();
			g2.setComposite(composite);
			g2.setPaint(edgeColor);
			
			AffineTransform old = g2.getTransform();
			AffineTransform transform = (AffineTransform)old.clone();
			transform.scale(view.getZoomScale(), view.getZoomScale());
			g2.setTransform(transform);
			
			int cnt = 0;
			
			Point firstP = null;
			Point lastP = new Point();
			
			ArrayList<Point> pList = controller.getActivePoly();
			Point currMouse = controller.getMousePoint();
			
			g2.setStroke(new BasicStroke(borderThickness));
			
			for (Point p : pList)
			{
				if (cnt == 0)
				{
					firstP = p;
					g.drawRect(p.x - 1, p.y - 1, 3, 3);
					lastP = p;
					cnt++;
					continue;
				}
				else
				{
					g.fillRect(p.x - 1, p.y - 1, 3, 3);
					g2.drawLine(lastP.x, lastP.y, p.x, p.y);
					lastP = p;
					cnt++;
				}
			}
			
			g.drawLine(lastP.x, lastP.y, currMouse.x, currMouse.y);
			
			//Highlight the first point when hovering it to close the polygon.
			if (firstP != null && pList.size() > 2)
			{
				// Uses the same 5x5 square as the controller's closing test. The red frame appears
				// only once more than two vertices exist, the count a polygon needs to be created.
				if (new Rectangle(firstP.x - 2, firstP.y - 2, 5, 5)
						.contains(currMouse))
				{
					g2.setPaint(Color.RED);
					g2.drawRect(firstP.x - 2, firstP.y - 2, 6, 6);
					
					g2.setPaint(edgeColor);
				}
			}
			
			g2.setTransform(old);
		}
		
		if (controller.isRubberbandActive())
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			g2.setPaint(bandColor);
			
			Rectangle rubberBand = controller.getRubberBand();

			Composite composite = g2.getComposite();
			g2.setComposite(alpha);
			
			AffineTransform old = g2.getTransform();
			AffineTransform transform = (AffineTransform)old.clone();
			transform.scale(view.getZoomScale(), view.getZoomScale());
			g2.setTransform(transform);
			
			// The band is drawn only for the box and circle tools; the free-rectangle tool's drag
			// gets no band from this method.
			if(view.usingAddBoxRegion())
			{
				g.fillRect(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);
				
				g2.setComposite(composite);
				g2.setPaint(edgeColor);
				for(int i = 0; i < borderThickness; i++)
				{
					g.drawRect(rubberBand.x - i, rubberBand.y - i, rubberBand.width + 2 * i, rubberBand.height + 2 * i);	
				}
			}
			else if(view.usingAddCircleRegion())
			{
				g.fillOval(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);
				
				g2.setComposite(composite);
				g2.setPaint(edgeColor);
				// Circle mode also outlines the bounding square around the oval.
				g.drawRect(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);
				for(int i = 0; i < borderThickness; i++)
				{	
					g.drawOval(rubberBand.x - i, rubberBand.y - i, rubberBand.width + 2 * i, rubberBand.height + 2 * i);	
				}
			}
			
			g2.setTransform(old);
		}
	}
}
