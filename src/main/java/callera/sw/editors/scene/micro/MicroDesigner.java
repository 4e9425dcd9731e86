/*
 * Paints an editor scene and, depending on a working mode, overlays its joints, regions or terrain
 * regions, while a selection controller handles mouse input and a selection renderer draws the
 * current selection on top. The constructor points the scene renderer, the controller and the
 * selection renderer at the same model and sizes the panel to the scene's extent. Painting,
 * repainting and scrolling all convert between scene coordinates and panel coordinates by
 * subtracting the model's extent offset. setViewport must be called before the first paint because
 * the scene renderer reads the viewport, and setParent must be called before end(), which stores
 * the controller's selection and hides that dialog.
 */
package callera.sw.editors.scene.micro;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JViewport;

import callera.core.api.Vec2;
import callera.core.lib.background.Background;
import callera.core.lib.background.ColorBackground;
import callera.core.lib.joints.CalleraJointDef;
import callera.core.lib.scene.Region;
import callera.core.lib.scene.TerrainRegion;
import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.core.physics.dynamics.joints.PrismaticJointDef;
import callera.core.physics.dynamics.joints.RevoluteJointDef;
import callera.core.physics.util.PolygonDef;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.Selection;

/**
 * Panel that displays a scene and lets the user select actors, joints,
 * regions or terrain regions in it.
 */

public final class MicroDesigner extends JPanel implements ComponentListener
{
    /**
     * Model contains the actual data of the world,
     * ie. each of the actors in the scene.
     */
    private EditorSceneModel model;
    
    /**
     * Parent is a JDialog wrapper used to display this component.
     */
    private JDialog parent;
    
    /**
     * Renders the selection of actors is the world
     * after selection.
     */
    private MicroSelectionRenderer selectRenderer;

    /**
     * Represent the current selection of actors
     */
    private Selection currentSelection;
    
    /**
     * Used to render the scene.
     */
    private MicroSceneRenderer renderer;
    
    /**
     * The viewport of the scroll pane which contains this
     * component. 
     */
    private JViewport viewport;
    
    /**
     * Codes for the working mode; exactly one is active at a time, held in workingMode.
     */
    private final int ACTORS = 1;
    private final int JOINTS = 2;
    private final int REGIONS = 3;
    private final int TERRAIN_REGIONS = 4;
    
    /**
     * Starts in actor mode. paintComponent reads it to choose overlays, and
     * MicroSceneRenderer.drawLayer reads it to draw layers at half opacity in every mode except
     * actors.
     */
    private int workingMode = ACTORS;
	public boolean isWorkingWithActors()
	{
		return (workingMode == ACTORS);
	}
	
	public boolean isWorkingWithJoints()
	{
		return (workingMode == JOINTS);
	}
	
	public boolean isWorkingWithRegions()
	{
		return (workingMode == REGIONS);
	}
	
	public boolean isWorkingWithTerrainRegions()
	{
		return (workingMode == TERRAIN_REGIONS);
	}
	
	/**
	 * The mode setters only store the code; the new mode shows up on the next paint, since none of
	 * them triggers a repaint.
	 */
	public void workWithActors()
	{
		workingMode = ACTORS;
	}
	
	public void workWithJoints()
	{
		workingMode = JOINTS;
	}
	
	public void workWithRegions()
	{
		workingMode = REGIONS;
	}
	
	public void workWithTerrainRegions()
	{
		workingMode = TERRAIN_REGIONS;
	}
	
    /**
     * Controls user interaction within the world.
     */
    private MicroSelectionController selectController;
        
    /**
     * Creates the designer for the given scene.
     */
    public MicroDesigner(EditorSceneModel scene)
    {	    	    	    
    	model = scene;
    	renderer = new MicroSceneRenderer(this, model);
    	
    	// Set the preferred size of the panel so it will
    	// play nice with the scroll pane.
    	setPreferredSize(new Dimension(scene.getExtWidth(), scene.getExtHeight()));

    	// The controller is created first because the selection renderer takes it as an argument
    	// and draws its selection.
    	selectController = new MicroSelectionController(this, model);    	    	
    	selectRenderer = new MicroSelectionRenderer(this, model, selectController);
    	    	    
		// Add controllers to the panel so mouse interactions
		// within the scene are handled.
    	addMouseListener(selectController);
    	// The same controller receives both click and drag events, so selection state stays in one
    	// object.
    	addMouseMotionListener(selectController);    	        
    	
    	// Listens to its own component events only to request keyboard focus.
    	addComponentListener(this);

    	//---
    	
    	Background b = model.getModel().getColorBackground();

    	// instanceof already rules out null. Only a flat ColorBackground sets the panel color
    	// here; MicroSceneRenderer.drawBackground handles gradients and resets the color on each
    	// paint.
    	if(b != null && b instanceof ColorBackground)
    	{
    		ColorBackground cb = (ColorBackground) b;
    		setBackground(new Color(cb.getRed(), cb.getGreen(), cb.getBlue()));
    	}
    }
    
    public void setParent(JDialog parent)
    {
        this.parent = parent;
    }

    public void end()
    {
    	// Stores the selection before the model is cleared, so getSelection still answers after
    	// the dialog closes.
    	currentSelection = selectController.getCurrentSelection();
    	model = null;
    	
    	parent.setVisible(false);
    }

    public Selection getSelection()
    {
    	return currentSelection;
    }
    
    public JViewport getViewport()
    {
    	return viewport;
    }
    
    public void setViewport(JViewport vp)
    {
		viewport = vp;
		// The renderer keeps its own reference because it uses the viewport's position and size to
		// pick which tiles and actors to draw.
		renderer.setViewport(vp);
    }
                    
    public EditorSceneModel getModel()
	{
		return model;
	}
	
    /**
     * Paints the designer panel using the renders below.
     * Draws what the panel looks like.
     */
	@Override
    protected void paintComponent(Graphics g)
    {
    	super.paintComponent(g);
    	
    	// Shifts the origin so scene coordinates can be drawn directly. For example, if getExtX()
    	// is 50, scene x 50 lands at panel x 0.
    	g.translate(-model.getExtX(), -model.getExtY());
    	
    	// Drawing order sets the stacking: scene, then its bounds, then the overlays of the
    	// current mode, then the selection on top.
    	renderer.drawScene(g);
    	renderer.drawSceneBounds(g);
    	
    	if(isWorkingWithJoints())
    	{
    		for(CalleraJointDef j : model.getJoints())
    		{    			
    			// Joint types other than these three are not drawn.
    			if(j instanceof DistanceJointDef)
    				paintStickJoint((DistanceJointDef) j, g, false);
    			else if(j instanceof RevoluteJointDef)
    				paintHingeJoint((RevoluteJointDef) j, g);
    			else if(j instanceof PrismaticJointDef)
    				paintSlidingJoint((PrismaticJointDef) j, g);
    		}
    	}
    	
    	if(isWorkingWithRegions())
    	{
    		for(Region r : model.getRegions())
	    	{
	    		paintRegion(g, r);
	    	}
    	}
    	
    	if(isWorkingWithTerrainRegions())
    	{
    		for(TerrainRegion r : model.getTerrainRegions())
	    	{
	    		paintTerrainRegion(g, r);
	    	}
    	}
    	    	
    	selectRenderer.paintSelection(g);
    }	
	
	//----------------------------------
	// JOINTS:
	//----------------------------------
	
	private final int TRI_SIZE = 5;
	
	/**
	 * Line color for a stick joint that is not selected.
	 */
	private Color okBandColor = new Color(10, 200, 10);
		
	public static final int HANDLE_SIZE = 8;
	/**
	 * With HANDLE_SIZE 8 this is 4, so a handle is centered on its anchor point.
	 */
	public static final int HANDLE_RADIUS = HANDLE_SIZE / 2;
	
	public void paintStickJoint(DistanceJointDef j, Graphics g, boolean isSelected)
	{		
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);		
		Point start = new Point(0, 0);
		Point end = new Point(0, 0);
		
		ActorSelection a1 = model.getActor(j.actor1);
		ActorSelection a2 = model.getActor(j.actor2);
		
		// Each end of the stick sits at the center of its actor's bounds when that end has no
		// local anchor.
		if(j.localAnchor1 == null)
		{
    		start.x = a1.getX() + a1.getWidth() / 2;
    		start.y = a1.getY() + a1.getHeight() / 2;			
		}
    	
    	if(j.localAnchor2 == null)
    	{
    		end.x = a2.getX() + a2.getWidth() / 2;
    		end.y = a2.getY() + a2.getHeight() / 2;
    	}
    	
    	if(isSelected)
    	{
    		//outline
    		g2.setPaint(Color.ORANGE);    		    
    	}
		
    	else
    	{
    		//joint line
    		g2.setPaint(okBandColor);			    		
    	}

		//draw stick
		g2.drawLine(start.x + 1, start.y, end.x + 1, end.y);
		// Together with the other offset lines, this thickens the stick to about two pixels.
		g2.drawLine(start.x, start.y + 1, end.x, end.y + 1);			
		g2.drawLine(start.x + 1, start.y + 1, end.x + 1, end.y + 1);		
		g2.drawLine(start.x, start.y, end.x, end.y);
		
    	//draw circles for anchor
    	g2.setPaint(Color.DARK_GRAY);
    	// The dark disc is one pixel larger on every side than the orange disc drawn after it (10
    	// px against 8 px), which leaves a dark outline.
    	g2.fillOval(start.x - HANDLE_RADIUS - 1, start.y - HANDLE_RADIUS - 1, HANDLE_SIZE + 2, HANDLE_SIZE + 2);
    	g2.fillOval(end.x - HANDLE_RADIUS - 1, end.y- HANDLE_RADIUS - 1, HANDLE_SIZE + 2, HANDLE_SIZE + 2);
    	
    	g2.setPaint(Color.ORANGE);
    	g2.fillOval(start.x - HANDLE_RADIUS, start.y - HANDLE_RADIUS, HANDLE_SIZE, HANDLE_SIZE);
    	g2.fillOval(end.x - HANDLE_RADIUS, end.y- HANDLE_RADIUS, HANDLE_SIZE, HANDLE_SIZE);        	    	
    }
	
	public static final int BULLSEYE_SIZE = 20;
	
	public void paintHingeJoint(RevoluteJointDef j, Graphics g)
	{				
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);		
		
		ActorSelection a1 = model.getActor(j.actor1);
		// cx and cy are the top-left corner of the bullseye, so it centers on the actor. An actor
		// at x 100 with width 40 gives cx = 100 + 20 - 10 = 110.
		int cx = a1.getX() + a1.getWidth() / 2 - BULLSEYE_SIZE / 2;
		int cy = a1.getY() + a1.getHeight() / 2 - BULLSEYE_SIZE/ 2;
		
		drawHinge(g2, cx, cy);
	}
	
	
	public void drawHinge(Graphics2D g2, int cx, int cy)
	{				
		//outline
		g2.setPaint(Color.DARK_GRAY);		
		g2.fillOval(cx - 1, cy - 1, BULLSEYE_SIZE + 2, BULLSEYE_SIZE + 2);
		
		//center		
		g2.setPaint(Color.ORANGE);
		g2.fillOval(cx, cy, BULLSEYE_SIZE, BULLSEYE_SIZE);
		
		//hole effect
		g2.setPaint(Color.DARK_GRAY);
		// With size 20, the inset is 20/6 = 3 and the diameter is 20 - 40/6 = 14, leaving a 3 px
		// orange ring.
		g2.fillOval(cx + BULLSEYE_SIZE / 6, cy + BULLSEYE_SIZE / 6, BULLSEYE_SIZE - BULLSEYE_SIZE * 2 / 6, BULLSEYE_SIZE - BULLSEYE_SIZE * 2 / 6);
				
		g2.setPaint(Color.ORANGE);
		// A further 3 px inset gives an 8 px orange dot inside the dark hole.
		g2.fillOval(cx + BULLSEYE_SIZE / 6 + 3, cy + BULLSEYE_SIZE / 6 + 3, BULLSEYE_SIZE - BULLSEYE_SIZE * 2 / 6 - 6, BULLSEYE_SIZE - BULLSEYE_SIZE * 2 / 6 - 6);
	}
	
	/**
	 * Same disc and hole as drawHinge, with a white right-pointing arrow instead of the center
	 * dot.
	 */
	public void drawJoint(Graphics2D g2, int cx, int cy)
	{				
		//outline
		g2.setPaint(Color.DARK_GRAY);		
		g2.fillOval(cx - 1, cy - 1, BULLSEYE_SIZE + 2, BULLSEYE_SIZE + 2);
		
		//center		
		g2.setPaint(Color.ORANGE);
		g2.fillOval(cx, cy, BULLSEYE_SIZE, BULLSEYE_SIZE);
		
		//hole effect
		g2.setPaint(Color.DARK_GRAY);
		g2.fillOval(cx + BULLSEYE_SIZE / 6, cy + BULLSEYE_SIZE / 6, BULLSEYE_SIZE - BULLSEYE_SIZE * 2 / 6, BULLSEYE_SIZE - BULLSEYE_SIZE * 2 / 6);
				
		//arrow shaft
		g2.setPaint(Color.WHITE);
		// With size 20 the shaft starts 6 px right and 8 px down from cx and cy, and measures 5 by
		// 4 px.
		g2.fillRect(cx + BULLSEYE_SIZE / 6 + 3, cy + BULLSEYE_SIZE / 6 + 5, BULLSEYE_SIZE - BULLSEYE_SIZE * 2 / 6 - 6 - 3, 4);
		
		//arrow head
		cx += BULLSEYE_SIZE / 6 + 3 + 5;
		cy += BULLSEYE_SIZE / 6 + 3;
		// After the shift, cx is 11 and cy is 6 past their old values. The triangle spans 8 px
		// vertically, so its tip at cy + 4 lines up with the middle of the shaft (old cy + 10).
		g2.fillPolygon(new int[] {cx, cx + 4, cx}, new int[] {cy, cy + 4, cy + 8}, 3);
	}
	
	public void paintSlidingJoint(PrismaticJointDef j, Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);	
		
		ActorSelection a1 = model.getActor(j.actor1);
		int cx = a1.getX() + a1.getWidth() / 2 - BULLSEYE_SIZE / 2;
		int cy = a1.getY() + a1.getHeight() / 2 - BULLSEYE_SIZE/ 2;
		
		drawJoint(g2, cx, cy);
	}
	
	//----------------------------------
	// REGIONS:
	//----------------------------------
	
	private static AlphaComposite alpha2 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4F);
	/**
	 * Outline color shared by regions and terrain regions.
	 */
	private Color edgeColor = new Color(200, 160, 20);	
	private int borderThickness = 2;
	
	/**
	 * The type string picks the shape: "box" is a rectangle, "poly" is a polygon, and anything
	 * else is an oval. The fill is drawn at 40% opacity, then the saved composite is restored so
	 * the outline and the name are opaque.
	 */
	public void paintRegion(Graphics g, Region r)
	{		
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);			    	
    	g2.setPaint(r.getColor());
    	
		Composite composite = g2.getComposite();
		g2.setComposite(alpha2); 
		
    	if(r.getType().equals("box"))
    	{
    		g.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    		
    		g2.setComposite(composite);
    		g2.setPaint(edgeColor);    		
    		
    		// Each pass grows the rectangle outward by i pixels per side, so a thickness of 2
    		// draws the outline and then a second one 1 px larger.
    		for(int i = 0; i < borderThickness; ++i)
    		{
    			g.drawRect(
    				r.getX() - i, 
    				r.getY() - i, 
    				r.getWidth() + 2 * i, 
    				r.getHeight() + 2 * i);    		
    		}
    	}
    	else if (r.getType().equals("poly"))
    	{
    		// The "poly" type needs the region's shape to be a PolygonDef. Vertex coordinates are
    		// truncated to whole pixels.
    		PolygonDef p = (PolygonDef) r.getShape();
    		Polygon poly = new Polygon();
    		
    		for(Vec2 v : p.getVertexArray())
    		{
    			poly.addPoint((int) v.x, (int) v.y);
    		}
    		
    		g.fillPolygon(poly);
    		
    		g2.setComposite(composite);
    		g2.setPaint(edgeColor);
    		g2.setStroke(new BasicStroke(borderThickness));
    		g2.drawPolygon(poly);
    	}
    	else
    	{
    		g.fillOval(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    		
    		g2.setComposite(composite);
    		g2.setPaint(edgeColor);    		
    		
    		for(int i = 0; i < borderThickness; ++i)
    		{
    			g.drawOval(
    				r.getX() - i, 
    				r.getY() - i, 
    				r.getWidth() + 2 * i, 
    				r.getHeight() + 2 * i);    		
    		}
    	}
    	
    	int sw = g.getFontMetrics().stringWidth(r.getName());
		g2.setPaint(Color.WHITE);
    	// Centers the name horizontally in the bounds. A box at x 0 with width 100 and a name 40
    	// px wide draws the name at x 30, and +5 drops the text to about the vertical middle.
    	g.drawString(r.getName(), r.getX() + r.getWidth() / 2 - sw / 2, r.getY() + r.getHeight() / 2 + 5);		    	
	}
	
	public void paintTerrainRegion(Graphics g, TerrainRegion r)
	{		
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);			    	
    	g2.setPaint(r.getColor());
    	
		Composite composite = g2.getComposite();
		g2.setComposite(alpha2); 
		
    	// Works like paintRegion, but comparing from the literal means a null type falls through
    	// to the oval branch.
    	if("box".equals(r.getType()))
    	{
    		g.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    		
    		g2.setComposite(composite);
    		g2.setPaint(edgeColor);    		
    		
    		for(int i = 0; i < borderThickness; ++i)
    		{
    			g.drawRect(
    				r.getX() - i, 
    				r.getY() - i, 
    				r.getWidth() + 2 * i, 
    				r.getHeight() + 2 * i);    		
    		}
    	}
    	else if ("poly".equals(r.getType()))
    	{
    		PolygonDef p = (PolygonDef) r.getShape();
    		Polygon poly = new Polygon();
    		
    		for(Vec2 v : p.getVertexArray())
    		{
    			poly.addPoint((int) v.x, (int) v.y);
    		}
    		
    		g.fillPolygon(poly);
    		
    		g2.setComposite(composite);
    		g2.setPaint(edgeColor);
    		g2.setStroke(new BasicStroke(borderThickness));
    		g2.drawPolygon(poly);
    	}
    	else
    	{
    		g.fillOval(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    		
    		g2.setComposite(composite);
    		g2.setPaint(edgeColor);    		
    		
    		for(int i = 0; i < borderThickness; ++i)
    		{
    			g.drawOval(
    				r.getX() - i, 
    				r.getY() - i, 
    				r.getWidth() + 2 * i, 
    				r.getHeight() + 2 * i);    		
    		}
    	}
    	
    	int sw = g.getFontMetrics().stringWidth(r.getName());
		g2.setPaint(Color.WHITE);
    	g.drawString(r.getName(), r.getX() + r.getWidth() / 2 - sw / 2, r.getY() + r.getHeight() / 2 + 5);		    	
	}
	
	//----------------------------------
	// METHODS:
	//----------------------------------
	
	public void repaintBounds(Rectangle r)
	{	    
	    // Adds 5 px per side, and repaintWithTolerance adds 10 more. A rectangle (100,100,20,20)
	    // becomes (85,85,50,50) in scene coordinates.
	    repaintWithTolerance(r.x - 5, r.y - 5, r.width + 10, r.height + 10);
	}
	
	public void repaintWithTolerance(Rectangle r)
	{
		repaintWithTolerance(r.x, r.y, r.width, r.height);
	}
	
	public void repaintWithTolerance(int x, int y, int width, int height)
	{
		// Goes through the overridden repaint below, so the arguments are scene coordinates and
		// are shifted into panel coordinates.
		this.repaint(x - 10, y  - 10, width + 20, height + 20);
	}
	
    @Override
	public void repaint(Rectangle rect)
    {
		// Clones the rectangle so the caller's instance is not shifted as well.
		Rectangle r = (Rectangle) rect.clone();
	    r.x -= model.getExtX();
	    r.y -= model.getExtY();

	    super.repaint(r);
    }
        
    @Override
	public void repaint(int x, int y, int w, int h)
    {
	    x -= model.getExtX();
	    y -= model.getExtY();

	    super.repaint(x, y, w, h);
    }
    
    @Override
	public void scrollRectToVisible(Rectangle rect)
    {
    	// Scene coordinates are converted to panel coordinates before scrolling, just as repaint
    	// does.
    	Rectangle r = (Rectangle) rect.clone();
    	r.x -= model.getExtX();
    	r.y -= model.getExtY();
    	
    	super.scrollRectToVisible(r);
    }
    
	// ------------------- COMPONENT LISTENERS -----------------------
	
	public void componentHidden(ComponentEvent e)
	{						
	}

	/**
	 * Moving, resizing or showing the panel requests keyboard focus for it; hiding does nothing.
	 */
	public void componentMoved(ComponentEvent e)
	{
		requestFocusInWindow();
	}

	public void componentResized(ComponentEvent e)
	{						
		requestFocusInWindow();
	}

	public void componentShown(ComponentEvent e)
	{						
		requestFocusInWindow();
	}	
}
