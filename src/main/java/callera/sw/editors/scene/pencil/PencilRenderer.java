package callera.sw.editors.scene.pencil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

import callera.core.lib.scene.SceneModel;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableTile;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.SceneRenderer;
import callera.sw.editors.scene.palette.ActorBrush;
import callera.sw.editors.scene.palette.Brush;
import callera.sw.editors.scene.palette.TileBrush;

/**
 * Draw calls for tile- and actor-specific cursor.
 */
public final class PencilRenderer
{
	/**
	 * Shared 50% translucent overlay used for cursor placeholders.
	 */
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);		
		
	private Designer parent;
	private SceneModel model;
	
	public PencilRenderer(Designer parent, SceneModel model)
	{			
		this.model = model;
		this.parent = parent;
	}			
	
	/**
	 * Cursor bounds are in unzoomed scene pixels, and zoom scale is applied only when drawing.
	 */
	public void drawCursor(Graphics g, boolean usingFill)
	{
		Rectangle cursor = parent.getCursorBounds();
		Brush brush = parent.getBrush(); //null if none
					
		Graphics2D g2 = ((Graphics2D)g);
		Composite composite = g2.getComposite();
		g2.setComposite(alpha);				
		g2.setColor(Color.BLACK);
		
		if(parent.paintingTiles())
		{
			int tw = model.getTileWidth();
			int th = model.getTileHeight();

			// Snaps the cursor to the top-left corner of its tile. Cursors at negative coordinates
			// are already shifted by setCursorPos.
			int x = (cursor.x / tw) * tw;
			int y = (cursor.y / th) * th;

			//Draw a square if there is no brush selected
			if(brush == null)
			{
				g2.fillRect((int)(x * parent.getZoomScale()), (int)(y * parent.getZoomScale()), (int)(tw * parent.getZoomScale()), (int)(th * parent.getZoomScale()));
			}

			//If there is a brush selected, draw a representation of that brush
			else
			{
				drawTileCursor(g);
			}
		}

		//Same as above, but for Actor brushes				
		else if(parent.paintingActors() && !usingFill)
		{			
			//Draw the entire cursor size if no brush (whole cursor size)				
			if(brush == null)
			{					
				g2.fillRect
				(
					(int)(cursor.x * parent.getZoomScale()),
					(int)(cursor.y * parent.getZoomScale()),
					(int)(cursor.width * parent.getZoomScale()),
					(int)(cursor.height * parent.getZoomScale())
				);
							
			}
			else
			{	
				// Actor images are drawn at full opacity, so the translucent composite is removed
				// first.
				g2.setComposite(composite);						
				drawActorCursor(g);				
			}
		}

		//After we're done drawing the cursor, return the Graphics back to how we found it.
		g2.setComposite(composite);			
	}			
	
	//Draw the cursor for a multiselect of tiles (tile size varies by parent.getZoomScale/scene/etc)
	protected void drawTileCursor(Graphics g)
	{
		Rectangle cursor = parent.getCursorBounds();
		TileBrush b = ((TileBrush)parent.getBrush());
		
		int tw = model.getTileWidth();
		int th = model.getTileHeight();						
		int x = (cursor.x / tw) * tw;
		int y = (cursor.y / th) * th;				
		
		// Brush cells are laid out from the cursor's tile. Cells with no tile or no animation are
		// left undrawn.
		for(int row = 0; row < b.getHeight(); ++row)
		{									
			for(int col = 0; col < b.getWidth(); ++col)
			{					
				EditableTile t = b.getTile(col, row);								
				
				if(t != null)
				{	
					EditableAnimation anim = t.getAnimation();
					if(anim != null)
					{
						g.drawImage
						(
							anim.getCurrentImage(),									
							(int)((x + (col * tw)) * parent.getZoomScale()),
							(int)((y + (row * th)) * parent.getZoomScale()),
							(int)(tw * parent.getZoomScale()),
							(int)(th * parent.getZoomScale()),
							null								
						);
					}										
				}
			}
		}			
	}
	
	//Draw the cursor for an actor brush, aligned to the grid when snapping is on
	protected void drawActorCursor(Graphics g)
	{
		Rectangle cursor = parent.getCursorBounds();
		ActorBrush abrush = ((ActorBrush)parent.getBrush());
		
		Image img = SceneRenderer.getImageForType(parent, abrush.getType());
		
		if(parent.snapToGrid())
		{	
			int tw = parent.getGridWidth();
			int th = parent.getGridHeight();				
			
			// Aligns the image to the grid. Values already snapped by setCursorPos come out
			// unchanged.
			int x = (cursor.x / tw) * tw;
			int y = (cursor.y / th) * th;			
			
			if(img != null)
			{
				g.drawImage
				(
					img,									
					(int)(x  * parent.getZoomScale()),
					(int)(y * parent.getZoomScale()),
					(int)(cursor.width * parent.getZoomScale()),
					(int)(cursor.height * parent.getZoomScale()),
					null								
				);
			}
		}
		else
		{				
			if(img != null)
			{
				g.drawImage
				(						
					img,						
					(int)(cursor.x * parent.getZoomScale()),
					(int)(cursor.y * parent.getZoomScale()),
					(int)(cursor.width * parent.getZoomScale()),
					(int)(cursor.height * parent.getZoomScale()),
					null							
				);
			}			
		}
	}		
}
