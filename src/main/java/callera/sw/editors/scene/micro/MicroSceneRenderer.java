package callera.sw.editors.scene.micro;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JViewport;

import callera.core.engine.base.BaseActorType;
import callera.core.lib.actor.ActorInstance;
import callera.core.lib.actor.BaseActorInstance;
import callera.core.lib.background.Background;
import callera.core.lib.background.ColorBackground;
import callera.core.lib.background.GradientBackground;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;
import callera.sw.data.EditableTile;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.GroupSelection;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.select.TileSelection;
import callera.sw.util.Loader;

/**
 * Renders the background, tiles, actors and bounds of a scene for the
 * <code>MicroDesigner</code>.
 */
public final class MicroSceneRenderer
{	 	
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F);
	
	/**
	 * Designer this renderer draws for.
	 */
	private MicroDesigner parent;
	
	/**
	 * Model used to collect data from the model.
	 */
	private EditorSceneModel model;
	
	/**
	 * This component won't have the scroll pane's viewport in its ancestor so we
	 * must keep track of it manually.
	 */
	private JViewport viewport;
	
    /**
     * Creates a renderer for the given scene model.
     * 
     * @param model the scene model to render.
     */
    public MicroSceneRenderer(MicroDesigner parent, EditorSceneModel model)
    {    	
	    this.model = model;
	    this.parent = parent;
    }
    
    protected void setViewport(JViewport vp)
    {
    	viewport = vp;
    }
    
    /**
     * Draws the entire scene and all it's data.
     * 
     * @param g a graphics context to use for drawing.
     */
    protected void drawScene(Graphics g)
    {
		drawBackground(g);
    
	    // Layers are painted in this order, so later layers cover earlier ones.
	    for(Layer l : model.getReverseSortedLayers())
	    {
	    	// Do not paint hidden layers.
	    	if (l.isVisible())
	    	    drawLayer(g, l);
	    }
	}
	    
    protected void drawBackground(Graphics g)
    {
		Background b = model.getModel().getColorBackground();

		int vw = viewport.getViewSize().width;
		int vh = viewport.getViewSize().height;

		if(b != null)
		{
			if (b instanceof GradientBackground)
			{
				GradientBackground gb = (GradientBackground) b;					

				// The gradient runs vertically from the first colour at y 0 to the second at the
				// bottom of the view.
				GradientPaint grad = new GradientPaint(0, 0, 
						new Color(gb.getR1(), gb.getG1(), gb.getB1()),
						0, vh, new Color(gb.getR2(), gb.getG2(), gb.getB2()));
				
				((Graphics2D) g).setPaint(grad);
				((Graphics2D) g).fill(new Rectangle2D.Double(0, 0, vw, vh));
			}
			else
			{	    		
				// Any non-gradient background is cast to ColorBackground. The colour goes to the
				// panel background, which super.paintComponent fills on the next paint.
				parent.setBackground(((ColorBackground) b).toColor());
			}
		}
		else
		{
			// Use the default.
			parent.setBackground(Color.BLACK);
		}
    }
    
    /**
     * Draws the particular layer to the given graphics context. We
     * assume that the given <code>Graphics</code> is already translated
     * so that (0, 0) points to the top-left corner of the layer.
     * 
     * @param g the graphics context to use for drawing.
     * @param l the layer to draw.
     */
    
    protected void drawLayer(Graphics g, Layer l)
    {
    	Composite composite = ((Graphics2D) g).getComposite();
    	
    	// Layers are drawn translucent while joints or regions are edited.
    	if(parent.isWorkingWithJoints() || parent.isWorkingWithRegions() || parent.isWorkingWithTerrainRegions())
    	{
    		((Graphics2D) g).setComposite(alpha);
    	}

	    int tw = model.getTileWidth();
	    int th = model.getTileHeight();

	    // Bounds of the current viewing window.
	    Point view = viewport.getViewPosition();

	    // Converts the view's scene position to a tile index. For example, view.x 100 with extX 0
	    // and tw 32 gives column 3.
	    int viewX = (view.x + model.getExtX()) / tw;
	    int viewY = (view.y + model.getExtY()) / th;

	    // The number of tiles that can be displayed horizontally and
	    // vertically, plus two tiles to ensure drawing properly wraps
	    // to neighboring windows.

	    int w = viewport.getExtentSize().width / tw + 2;
	    // Two extra tiles cover partly visible edges. For example, a 320 px extent with 32 px
	    // tiles gives 10 + 2 = 12.
	    int h = viewport.getExtentSize().height / th + 2;

	    // Only the start is clamped, so negative tile indices are never requested.
	    for(int x = Math.max(viewX, 0); x < viewX + w; ++ x)
	    {
		    for(int y = Math.max(viewY, 0); y < viewY + h; ++ y)
		    {
		    	TileSelection ts = l.getTileAt(x, y);
		    	
		    	if(ts != null)
		    	{
			    	Rectangle rect = ts.getBounds();
			    	EditableTile tile = ts.getTile();
			    	
			    	if(tile != null)
			    	{
			    		// Every tile is drawn scaled to the layer's tile size at its own bounds.
			    		g.drawImage(tile.getAnimation().getCurrentImage(), rect.x, rect.y, tw, th, null);
			    	}
		    	}
		    }
	    }

		//---
    	
    	Rectangle vr = viewport.getViewRect();
		// The visible rectangle is moved into scene coordinates before actors are looked up.
		GroupSelection toDraw = l.getActorsInRegion(new Rectangle(vr.x + model.getExtX(), vr.y + model.getExtY(), vr.width, vr.height), false);
		    	    
	    for(Selection sa : toDraw.getObjects())
	    {
	    	BaseActorInstance a = ((ActorSelection) sa).getActor();
	    	
	    	// Only ActorInstance objects are drawn; other actor kinds are skipped.
	    	if(a instanceof ActorInstance)
	    	{
	    		ActorInstance actor = (ActorInstance) a;
    	    	BaseActorType type = actor.getActorType();
    	    	g.drawImage(getImageForType(type), actor.getX(), actor.getY(), null);
	    	}
	    }
	  
		// The composite is restored only in the same modes in which it was changed above.
		if(parent.isWorkingWithJoints() || parent.isWorkingWithRegions() || parent.isWorkingWithTerrainRegions())
    	{
    		((Graphics2D) g).setComposite(composite);
    	}	    		    
	}
    
	protected void drawSceneBounds(Graphics g)
	{
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(0, 0, model.getWidth(), model.getHeight());
	}	
    	
	public static Image getImageForType(BaseActorType type)
	{
		EditableSprite sprite = (EditableSprite) type.getSprite();
    	
    	// If there is no sprite, or its default animation has no image, the warning icon is drawn
    	// instead.
    	if(sprite != null)
    	{
	    	EditableAnimation anim = (EditableAnimation) sprite.getAnimation(sprite.getDefaultAnimation());
	    	
	    	if(anim != null && anim.getCurrentImage() != null)
	    	{
	    		return anim.getCurrentImage();
	    	}
    	}
    	
    	// no animation or sprite? then alert the user
    	return Loader.getWarningIcon().getImage();
	}
}
