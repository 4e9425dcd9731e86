/*
 * Paints the selection overlay for the micro designer from the state held by
 * MicroSelectionController: a faint yellow fill over the rollover, outlines with corner handles
 * around selected objects, and ghost rectangles with a translucent actor image. paintSelection is
 * the entry point and works in layers: rollover first, then the blue group frame for multi-object
 * selections, then the objects themselves, recursing through nested GroupSelections, then the
 * group's handle boxes again on top. Handle colours come from the object's layer in the model, or
 * blue when the layer is -1. The four corner Point fields are overwritten on each paintHandles
 * call rather than allocated.
 */
package callera.sw.editors.scene.micro;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import callera.core.engine.base.BaseActorType;
import callera.core.lib.actor.ActorInstance;
import callera.core.lib.actor.BaseActorInstance;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.SceneRenderer;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.GroupSelection;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.select.StickJointSelection;

public final class MicroSelectionRenderer
{		
	private MicroSelectionController selectController;
	
	private EditorSceneModel selectModel;
	
	private MicroDesigner view;
	
	//////////////////////////
	
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
	
	/**
	 * 15% opacity for the rollover fill; alpha above is 50% for actor images in ghosts.
	 */
	private static AlphaComposite alphar = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.15f);

	public static final int HANDLE_SIZE = 5;
	
	/**
	 * Integer division gives 2, so a handle for a corner at x = 10 starts at x = 8.
	 */
	public static final int HANDLE_RADIUS = HANDLE_SIZE / 2;
	
	//Keep separate copies of the points so we don't have to create new objects every frame
	private Point topLeft = new Point(0, 0);
	private Point topRight = new Point(0, 0);
	private Point botLeft = new Point(0, 0);
	private Point botRight = new Point(0, 0);
	
	protected static final int CROSS_SIZE = 4;
	
	protected static final int CROSS_RADIUS = CROSS_SIZE / 2;
	
	public static final int REPAINT_TOLERANCE = 10;
	
	public static Color BLUE_HANDLE = new Color(100, 168, 234);
	
	//////////////////
	
	public MicroSelectionRenderer(MicroDesigner view, EditorSceneModel selectModel, MicroSelectionController selectController)
	{
		this.view = view;
		this.selectController = selectController;
		this.selectModel = selectModel;
	}
	
	public void paintRollover(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;

		// The composite is restored afterwards so painting that follows is not translucent.
		Composite composite = g2.getComposite();
		g2.setComposite(alphar);
		g2.setColor(Color.YELLOW);

		if(selectController.getRollover() != null)
		{	
			Rectangle r = selectController.getRollover().getBounds();
			g.fillRect(r.x, r.y, r.width, r.height);
		}
	
    	g2.setComposite(composite);
	}
	
	public void paintSelection(Graphics g)
	{
		paintRollover(g);
		
		//Set up rendering hints...
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		
		Selection group = selectController.getCurrentSelection();
		
		// Counts objects, not nesting: a group holding one object is not a multi-selection.
		boolean multiSelection = (group != null && group.getNumObjects() > 1);
		
		if(multiSelection)
		{
			// First pass draws the blue frame with its outline under the objects; the call at the
			// end redraws only the boxes so they sit above the objects' own handles.
			paintHandles(g, BLUE_HANDLE, group.getBounds(), true, false);
		}
		
		if(group != null)
		{			
			if(group instanceof GroupSelection)
			{
				// Groups recurse; any other selection gets its handles from paintSingle.
				paintActorsAndTiles(g, (GroupSelection) group);			
			}

			else
			{			
				paintSingle(g, group, true);
			}
		}
		
		if(multiSelection)
		{
			paintHandles(g, BLUE_HANDLE, group.getBounds(), true, true);
		}
	}
	
	/**
	 * All objects are painted in a first loop and handles in a second, so handles are never
	 * covered by objects drawn later in bottom-to-top order.
	 */
	private void paintActorsAndTiles(Graphics g, GroupSelection group)
	{
		//Draw objects first....	
		for(Selection s : group.getObjectsInBottomTopOrder())
		{
			if(s instanceof GroupSelection)
			{
				paintActorsAndTiles(g, (GroupSelection) s);
			}

			else
			{
				paintSingle(g, s, false);
			}
		}
		
		//Then the handles for the actors (so they appear above tiles)
		for(Selection s : group.getObjectsInBottomTopOrder())
		{
			Rectangle rect = s.getBounds();
			int layerID = s.getLayer();
			
			Color handleColor;
			
			// Layer -1 means the object has no layer, so it falls back to blue.
			if(layerID == -1)
			{
				handleColor = BLUE_HANDLE;
			}
			
			else
			{
				handleColor = selectModel.getLayer(layerID).getHandleColor();
			}	
			
			//Then draw the handles around the object if necessary
			if(!(s instanceof GroupSelection))
			{
				// Nested groups get no handles here, and their members were painted by the
				// recursion with handles off, so only direct non-group members that are selected
				// show handles.
				if(s.isSelected())
				{
					paintHandles(g, handleColor, rect, false, false);
				}
			}
		}
	}
	
	/**
	 * Paints the ghost whenever the object is drawing one, and handles only when drawHandles is
	 * set and the object is selected.
	 */
	private void paintSingle(Graphics g, Selection s, boolean drawHandles)
	{
		Rectangle rect = s.getBounds();
		int layerID = s.getLayer();
		
		Color handleColor = BLUE_HANDLE;
		
		if(layerID != -1)
		{
			handleColor = selectModel.getLayer(layerID).getHandleColor();
		}
		
		if(s.isDrawingGhost())
		{
			paintGhost(g, handleColor, s.getGhost(), s);
		}
		
		if(drawHandles && s.isSelected())
		{			
			if (s instanceof StickJointSelection) {
				StickJointSelection sj = (StickJointSelection) s;
			}
			
			paintHandles(g, handleColor, rect, false, false);
			
			if (s instanceof StickJointSelection) {
				StickJointSelection sj = (StickJointSelection) s;
				// A stick joint gets a second handle box at its (x2, y2) end, sized by the joint's
				// width and height.
				paintHandles(g, handleColor, new Rectangle(sj.getX2(), sj.getY2(), sj.getWidth(), sj.getHeight()), false, false);
			}
		}
	}
	
	/**
	 * justBoxes skips the outline lines; the handle boxes are always filled white and then
	 * outlined in handleColor.
	 */
	private void paintHandles(Graphics g, Color handleColor, Rectangle rect, boolean topLevelSelection, boolean justBoxes)
	{
		g.setColor(handleColor);
				
		//x and y coordinates of the bounding box.
		int x1 = rect.x;
		int y1 = rect.y;
		
		// For rect (10, 20, 30, 40), x2 = 40 and y2 = 60, giving handles at (8, 18), (38, 18),
		// (38, 58) and (8, 58).
		int x2 = rect.x + rect.width;
		int y2 = rect.y + rect.height;
		
		//top-left handle
		topLeft.x = x1 - HANDLE_RADIUS;
		topLeft.y = y1 - HANDLE_RADIUS;
			
		//top-right handle
		topRight.x = x2 - HANDLE_RADIUS;
		topRight.y = topLeft.y;
		
		//bottom-right handle
		botRight.x = topRight.x;
		botRight.y = y2 - HANDLE_RADIUS;
		
		//bottom-left handle
		botLeft.x = topLeft.x;
		botLeft.y = botRight.y;
		
		if(!justBoxes)
		{
			g.drawLine(x1, y1, x2, y1);
			g.drawLine(x1, y2, x2, y2);
			g.drawLine(x1, y1, x1, y2);
			g.drawLine(x2, y1, x2, y2);
		}

		g.setColor(Color.WHITE);
		g.fillRect(topLeft.x, topLeft.y, HANDLE_SIZE, HANDLE_SIZE);
		g.fillRect(botLeft.x, botLeft.y, HANDLE_SIZE, HANDLE_SIZE);
		g.fillRect(topRight.x, topRight.y, HANDLE_SIZE, HANDLE_SIZE);
		g.fillRect(botRight.x, botRight.y, HANDLE_SIZE, HANDLE_SIZE);
		
		g.setColor(handleColor);
		g.drawRect(topLeft.x, topLeft.y, HANDLE_SIZE, HANDLE_SIZE);
		g.drawRect(botLeft.x, botLeft.y, HANDLE_SIZE, HANDLE_SIZE);
		g.drawRect(topRight.x, topRight.y, HANDLE_SIZE, HANDLE_SIZE);
		g.drawRect(botRight.x, botRight.y, HANDLE_SIZE, HANDLE_SIZE);
	}
	
	private void paintGhost(Graphics g, Color handleColor, Rectangle ghost, Selection s)
	{
		// Layer colour when the ghost lies wholly inside the scene bounds; red as soon as any part
		// reaches outside.
		if(selectController.withinBounds(ghost))
		{
			g.setColor(handleColor);
		}
		
		else
		{
			g.setColor(Color.RED);
		}
		
		// The image goes down before the outline so the outline stays visible on top.
		drawActorCursor(g, s, ghost);
		
		g.drawRect(ghost.x, ghost.y, ghost.width, ghost.height);
	}

	protected void drawActorCursor(Graphics g, Selection s, Rectangle cursor)
	{
		Image img = null;
		
		// Only an ActorSelection whose actor is an ActorInstance gets an image; every other
		// selection shows just the ghost outline.
		if(s instanceof ActorSelection)
		{
			BaseActorInstance a = ((ActorSelection) s).getActor();
			
			if(a instanceof ActorInstance)
			{
				ActorInstance actor = (ActorInstance) a;
				BaseActorType type = actor.getActorType();
				
				img = SceneRenderer.getImageForType(null, type);
			}	
		}
		
		if(img != null)
		{
    		Graphics2D g2 = (Graphics2D) g;
    		
    		Composite composite = g2.getComposite();
    		g2.setComposite(alpha);
    		
    		// The image is scaled to fill the ghost rectangle at 50% opacity.
    		g.drawImage(img, cursor.x, cursor.y, cursor.width, cursor.height, null);
		
    		g2.setComposite(composite);
		}
	}
}
