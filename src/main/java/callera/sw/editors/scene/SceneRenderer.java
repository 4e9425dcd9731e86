/*
 * Renders a scene editor view onto a Graphics: a colour or gradient fill, parallax background
 * images, each visible layer's tiles and actors, then foreground images, with grid, screen-bounds
 * and scene-bounds overlays drawn by separate methods. drawScene is the main path; it runs
 * drawBackground, drawLayer for every visible layer in the order getReverseSortedLayers returns,
 * and drawForeground. All drawing multiplies scene coordinates by the shared zoomScale and reads
 * the scroll position from viewport, so setViewport must be called before any drawing method. In
 * screenshot mode, view offsets are treated as zero and every tile is drawn, which is how
 * captureThumbnail and captureFullScene render into an image and write it as PNG.
 */
package callera.sw.editors.scene;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JViewport;

import callera.core.engine.base.BaseActorType;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.actor.ActorInstance;
import callera.core.lib.actor.BaseActorInstance;
import callera.core.lib.background.Background;
import callera.core.lib.background.ColorBackground;
import callera.core.lib.background.GradientBackground;
import callera.core.lib.scene.SceneModel;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableSprite;
import callera.sw.data.EditableTile;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.GroupSelection;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.select.TileSelection;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.gfx.GraphicsUtilities;

public final class SceneRenderer 
{
	private static LanguagePack lang = LanguagePack.get();
	/**
	 * Half-opacity source-over composite used to fade layers that are not being edited.
	 */
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
	
	private Designer canvas;
	private EditorSceneModel model;
	private JViewport viewport;
	private float zoomScale;
	
	public SceneRenderer(Designer parent, EditorSceneModel model)
	{
		this.model = model;
		canvas   = parent;
		// Zoom starts at the game's own scale until setZoomScale changes it.
		zoomScale = (float) G.getGame().getScale();
	}

	/**
	 * Must be set before any draw or capture call, since each reads the view position or size from
	 * it.
	 */
	protected void setViewport(JViewport vp)
	{
		viewport = vp;
	}
	
	protected void captureThumbnail(String sceneURL)
	{
		// The image is the smaller of scene and screen size in each axis, e.g. a 1000x600 scene
		// with a 640x480 screen gives 640x480, later shrunk to a 120x90 thumbnail.
		BufferedImage img = new BufferedImage(Math.min(model.getWidth(), G.getGame().getScreenWidth()), Math.min(model.getHeight(), G.getGame().getScreenHeight()), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		
		Point view = viewport.getViewPosition();
		int viewX 	= view.x;
		int viewY 	= view.y;

		// Shifts drawing so the area currently scrolled to lands at the image's top-left corner.
		g.translate(-viewX, -viewY);

		drawScene(g, true, true);
		
		try
		{
			OutputStream out = new FileOutputStream(sceneURL);
			Debug.log("Saving thumbnail: " + sceneURL);
			ImageIO.write(GraphicsUtilities.createThumbnail(img, 120, 90), "png", out);
			out.close();
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
	}
	
	public void captureFullScene()
	{
		// Full scene capture uses the scene's width and height and draws with no translation, so
		// the whole scene starts at the origin.
		BufferedImage img = new BufferedImage(model.getWidth(), model.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		drawScene(g, true, true);
		g.dispose();
		
		try
		{
			File dir = new File(System.getProperty("user.home") + File.separator + "Desktop");
			
			if (!dir.exists())
			{
				dir = new File(System.getProperty("user.home"));
			}

			String fName = model.getModel().getName();
			// Pads short scene names with underscores to at least three characters, e.g. "A"
			// becomes "A__".
			while (fName.length() < 3)
			{
				fName = fName + "_";
			}
			File f = UI.showFileChooser(fName+".png");
			
			// A null file means the chooser was cancelled, so nothing is written.
			if (f == null)
			{
				return;
			}
			
			
			fName = f.getName();
			dir = f.getParentFile();
			
			// Adds the extension when missing, e.g. "shot" becomes "shot.png".
			if (!fName.endsWith(".png"))
			{
				fName = fName + ".png";
			}
			
			File imageFile = new File(dir, fName);
			ImageIO.write(img, "png", imageFile);
			new MessageDialog
			(
				lang.get("capture.title"), 
				String.format(lang.get("capture.body"), imageFile.getName()), 
				""
			);
			FileUtil.revealInExplorer(imageFile);
		}
		
		catch(Exception e)
		{
			// Any failure while choosing, writing or revealing the file shows an error dialog and
			// is logged.
			new MessageDialog(lang.get("globals.error"), lang.get("capture.error"), "");
			Debug.error(e);
		}
		
	}

	/**
	 * Affects every later draw call. drawLayer divides by the scaled tile size, so the scale must
	 * keep (int)(tileWidth * zoomScale) at least 1.
	 */
	public void setZoomScale(float zoomScale)
	{
		this.zoomScale = zoomScale;
	}

	public float getZoomScale()
	{
		return zoomScale;
	}

	/**
	 * Order matters: the background is painted first, each layer covers what came before it, and
	 * foreground images cover all layers.
	 */
	protected void drawScene(Graphics g, boolean takingScreenshot, boolean drawAll)
	{
		drawBackground(g, takingScreenshot);
		
		for(Layer l : model.getReverseSortedLayers())
		{
			if(l.isVisible())
			{
				drawLayer(g, l, takingScreenshot, drawAll);
			}
			
			// The cursor is painted right after the working layer, even when that layer is hidden,
			// so later layers can cover it; it is skipped in screenshots and while working with
			// joints.
			if(!takingScreenshot)
			{
				if(!canvas.isWorkingWithJoints())
				{
					if(canvas.getWorkingLayer() == l.getID())
					{
						canvas.paintCursor (g);
					}
				}
			}
		}
		
		drawForeground(g, takingScreenshot);
	}
	protected void drawBackground(Graphics g, boolean takingScreenshot)
	{
		SceneModel m = model.getModel();
		Background b = m.getColorBackground();
		int vw       = viewport.getViewSize().width;
		int vh       = viewport.getViewSize().height;
		Point view = viewport.getViewPosition();
		int viewX 	= view.x;
		int viewY 	= view.y;
		
		//Screenshots are drawn from the origin
		if(takingScreenshot)
		{
			viewX = 0;
			viewY = 0;
		}
		
		// With a colour background the view is first cleared to white, then filled with a vertical
		// gradient or solid colour across the scaled canvas. Any background that is not a gradient
		// is cast to ColorBackground.
		if(b != null)
		{
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, vw, vh);
			
			if (b instanceof GradientBackground)
			{
				GradientBackground gb = (GradientBackground)b;
				GradientPaint grad = new GradientPaint(0,0,new Color(gb.getR1(), gb.getG1(), gb.getB1()),0,vh,new Color(gb.getR2(), gb.getG2(), gb.getB2()));
				
				((Graphics2D)g).setPaint(grad);
				((Graphics2D)g).fill(new Rectangle2D.Double(0, 0, canvas.getScaledCanvas().width, canvas.getScaledCanvas().height));
			}
			else
			{
				// Stores the colour on the designer, and the fill then reads it back from there.
				canvas.setBackground(((ColorBackground)b).toColor());
				
				g.setColor(canvas.getBackground());
				g.fillRect(0, 0, canvas.getScaledCanvas().width, canvas.getScaledCanvas().height);
			}
		}
		else
		{
			canvas.setBackground(Color.WHITE);
			g.setColor(canvas.getBackground());
			g.fillRect(0, 0, vw, vh);
		}
		
		if(canvas.showBackground())
		{
			for(Background bg : m.getBackgrounds())
			{
				if(bg instanceof EditableBackground)
				{
					EditableBackground eb = ((EditableBackground)bg);
					
					// Repeating images are tiled across the scene; one extra row and column cover
					// the remainder, e.g. a 500-wide scene with a 200-wide image gives 500/200 + 1
					// = 3 columns.
					if(eb.isRepeats())
					{
						for(int x = 0; x < model.getWidth()/eb.getWidth() + 1; x++)
						{
							for(int y = 0; y < model.getHeight()/eb.getHeight() + 1; y++)
							{
								g.drawImage(eb.getAnimation().getCurrentImage(), x * (int) (eb.getWidth() * zoomScale), y * (int) (eb.getHeight() * zoomScale), (int)(eb.getWidth() * zoomScale), (int)(eb.getHeight() * zoomScale), null); 
							}
						}
						
						continue;
					}
					
					//ebw = Editable Background Width
					int ebw = eb.getWidth();
					int ebh = eb.getHeight();
					
					//mw = Model (Scene) Width
					int mw = model.getWidth();
					int mh = model.getHeight();
					
					//cw = Canvas (Designer) Width
					int cw = canvas.getViewWidth();
					int ch = canvas.getViewHeight();

					//Default to no offset
					int offX = 0;
					int offY = 0;
					
					//In the event that cw = mw, do not offset
					//If the background is smaller than the view, do not offset
					if(cw - mw != 0)
						offX = (viewX * (cw - ebw)/(cw - mw));
					
					if(ch - mh != 0)
						offY = (viewY * (ch - ebh)/(ch - mh));
					
					// An image narrower or shorter than the canvas view gets no offset, so drawX
					// equals viewX and it stays pinned to the visible area.
					if(ebw < cw)
						offX = 0;
					
					if(ebh < ch)
						offY = 0;

					//These determine final drawX and y. But if scrolling should not happen	(ebw > mw, for example)
					//we'll just place it at 0, 0.
					int drawX = (int) (viewX - (offX * zoomScale));
					int drawY = (int) (viewY - (offY * zoomScale));
					
					// An image larger than the scene is drawn at the origin and scrolls with the
					// scene.
					if(ebw > mw)
						drawX = 0;
					
					if(ebh > mh)
						drawY = 0;

					//Finally, draw the background.
					g.drawImage
					(
						eb.getAnimation().getCurrentImage(), 
						drawX, 
						drawY, 
						(int)(ebw * zoomScale), 
						(int)(ebh * zoomScale), 
						null
					); 
				}
			}
		}
		
		// Outside screenshots, any part of the view beyond the scaled wrapper or canvas is filled
		// light grey, one rectangle per side that is exposed.
		if(!takingScreenshot)
		{
			//Fill out-of-bounds areas in grey
			g.setColor(Color.LIGHT_GRAY);
			
			Rectangle sw = canvas.getScaledWrapper();
			Rectangle sc = canvas.getScaledCanvas();
			
			if(viewX < -sw.x)
			{
				g.fillRect(sw.x + viewX, sw.y + viewY, -(sw.x + viewX), vh);
			}
			
			if(viewX + vw - sw.x > sc.width)
			{
				g.fillRect(sc.width, sw.y + viewY, vw - sc.width, vh);
			}
			
			if(viewY < -sw.y)
			{
				g.fillRect(sw.x + viewX, sw.y + viewY, vw, -(sw.y + viewY));
			}
			
			if(viewY + vh - sw.y > sc.height)
			{
				g.fillRect(sw.x + viewX, sc.height, vw, vh - sc.height);
			}
		}
		
		// In a screenshot with no colour background, a vertical gradient over the view size is
		// painted after the parallax backgrounds.
		if (b == null && takingScreenshot)
		{
			GradientPaint grad = new GradientPaint(0,0,new Color(0xd6effe),0,vh,Color.white);
			
			((Graphics2D)g).setPaint(grad);
			((Graphics2D)g).fill(new Rectangle2D.Double(0, 0, vw, vh));
		}
	}





	/**
	 * Places foreground images with the same parallax arithmetic as drawBackground, worked example
	 * included.
	 */
	protected void drawForeground(Graphics g, boolean takingScreenshot)
	{
		SceneModel m = model.getModel();
		int vw       = viewport.getViewSize().width;
		int vh       = viewport.getViewSize().height;
		Point view = viewport.getViewPosition();
		int viewX 	= view.x;
		int viewY 	= view.y;
		
		if(takingScreenshot)
		{
			viewX = 0;
			viewY = 0;
		}
		
		if(canvas.showForeground())
		{
			//Never draw foregrounds outside of the game area.
			g.setClip(0, 0, canvas.getScaledCanvas().width, canvas.getScaledCanvas().height);
			
			for(Background fg : m.getForegrounds())
			{
				if(fg instanceof EditableBackground)
				{
					EditableBackground eb = ((EditableBackground)fg);
					
					if(eb.isRepeats())
					{
						for(int x = 0; x < model.getWidth()/eb.getWidth() + 1; x++)
						{
							for(int y = 0; y < model.getHeight()/eb.getHeight() + 1; y++)
							{
								g.drawImage(eb.getAnimation().getCurrentImage(), x * (int) (eb.getWidth() * zoomScale), y * (int) (eb.getHeight() * zoomScale), (int)(eb.getWidth() * zoomScale), (int)(eb.getHeight() * zoomScale), null); 
							}
						}
						
						continue;
					}
					
					//ebw = Editable Background Width
					int ebw = eb.getWidth();
					int ebh = eb.getHeight();
					
					//mw = Model (Scene) Width
					int mw = model.getWidth();
					int mh = model.getHeight();
					
					//cw = Canvas (Designer) Width
					int cw = canvas.getViewWidth();
					int ch = canvas.getViewHeight();

					int offX = 0;
					int offY = 0;
					
					if(cw - mw != 0)
						offX = viewX * (cw - ebw)/(cw - mw);
					
					if(ch - mh != 0)
						offY = viewY * (ch - ebh)/(ch - mh);

					if(ebw < cw)
						offX = 0;
					
					if(ebh < ch)
						offY = 0;

					int drawX = (int) (viewX - (offX * zoomScale));
					int drawY = (int) (viewY - (offY * zoomScale));
					
					if(ebw > mw)
						drawX = 0;
					
					if(ebh > mh)
						drawY = 0;

					g.drawImage
					(
						eb.getAnimation().getCurrentImage(), 
						drawX, 
						drawY, 
						(int)(ebw * zoomScale), 
						(int)(ebh * zoomScale), 
						null
					); 
				}
			}
			
			//Clear the clip
			g.setClip(null);
		}
	}
	
	/**
	 * Draws one layer's tiles and actors, fading and scaling them according to the designer's
	 * current mode.
	 */
	protected void drawLayer(Graphics g, Layer l, boolean takingScreenshot, boolean drawAll)
	{
		// Smooth interpolation when zoomed out, hard pixel edges at 1x or larger.
		if(zoomScale < 1)
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		
		else
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		
		//If actively editing the layer -- fade out everything else.
		
		Composite composite = ((Graphics2D) g).getComposite();

		// In any joint, region or terrain-region mode, every layer is faded outside screenshots.
		// Otherwise, when editing a single layer, every other layer is faded; that second rule is
		// also checked in screenshots.
		if(!takingScreenshot &&
		(canvas.usingAddJoint() || canvas.isWorkingWithJoints() || 
		canvas.usingAddRegion() || canvas.isWorkingWithRegions() ||
		canvas.usingAddTerrainRegion() || canvas.isWorkingWithTerrainRegions()))
		{
			((Graphics2D) g).setComposite(alpha); 
		}
		
		else if (canvas.isWorkingOnCurrentLayer() && canvas.getWorkingLayer() != l.getID())
		{
			((Graphics2D) g).setComposite(alpha); 
		}
		
		// Tile size in screen pixels, e.g. 32x32 tiles at zoom 0.5 give 16.
		int stw        = (int) (model.getTileWidth() * zoomScale);
		int sth        = (int) (model.getTileHeight() * zoomScale);
		
		Point view = viewport.getViewPosition();
		
		// First visible tile column and row, e.g. view.x 200 with wrapper.x 0 and stw 32 gives
		// column 6.
		int viewX 	= (int) ((view.x + canvas.getScaledWrapper().x)/stw);
		int viewY 	= (int) ((view.y + canvas.getScaledWrapper().y)/sth);
		
		//For screen shots, draw every tile -- not just those in the current viewport
		if(takingScreenshot)
		{
			viewX = 0;
			viewY = 0;
		}
		
		int w;
		int h;
		
		if(takingScreenshot)
		{
			w = model.getModel().getWidthInTiles();
			h = model.getModel().getHeightInTiles();
		}
		
		else
		{
			// Visible tile count plus two, covering partial tiles at both edges, e.g. a 640-pixel
			// extent with stw 32 gives 22 columns.
			w = viewport.getExtentSize().width/stw + 2;
			h = viewport.getExtentSize().height/sth + 2;
		}

		// Negative start indices are clamped to 0 while the end stays at viewX + w.
		for(int x = Math.max(viewX, 0); x < viewX + w; x++)
		{
			for(int y = Math.max(viewY, 0); y < viewY + h; y++)
			{
				TileSelection ts = l.getTileAt(x, y);
				
				if(ts != null)
				{
					Rectangle rect = ts.getBounds();
					EditableTile tile = ts.getTile();
					EditableAnimation anim = tile != null ? tile.getAnimation() : null;
					
					// Tiles with no tile, animation or current frame are skipped.
					if(tile != null && anim != null && anim.getCurrentImage() != null)
					{
						//Grab current frame of current (default) animation
						if(canvas != null && canvas.getAnimationState())
						{
							g.drawImage(anim.getCurrentImage(), (int)(rect.x * zoomScale), (int)(rect.y * zoomScale), stw, sth, null); 
						}
						
						//If not showing animation -- use first frame.
						else
						{
							// With animation off, the first frame is used so tiles look static.
							g.drawImage(anim.getImage(0), (int)(rect.x * zoomScale), (int)(rect.y * zoomScale), stw, sth, null); 
						}
					}
				}
			}
		}
		
		// Without drawAll, the visible rectangle is converted to scene units: divide by zoom, then
		// add the wrapper origin. For example, vr.x 400 at zoom 2 with wrapper.x -50 gives 150.
		Rectangle vr = viewport.getViewRect();
		GroupSelection toDraw = l.getActorsInRegion
		(
			drawAll			//If drawing all -- we don't want to filter by the viewport, so set the region to the whole wrapper.
			? canvas.getWrapper()
			:
			new Rectangle
			(
				(int) ((vr.x/zoomScale) + canvas.getWrapper().x), 
				(int) ((vr.y/zoomScale) + canvas.getWrapper().y), 
				(int) (vr.width/zoomScale), 
				(int) (vr.height/zoomScale)
			), 
			false
		);
		
		for(Selection sa : toDraw.getObjects())
		{
			// Every object in the group is cast to ActorSelection; actors that are not
			// ActorInstance are skipped.
			BaseActorInstance a = ((ActorSelection) sa).getActor();
			
			if(a instanceof ActorInstance)
			{
				ActorInstance actor = (ActorInstance) a;
				BaseActorType type = actor.getActorType();
				float angle = actor.getAngle();
				
				float actorScaleX = actor.getScaleX();
				float actorScaleY = actor.getScaleY();
				
				
				Graphics2D g2 = (Graphics2D) g;
				
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				
				//Don't interpolate for right-angle rotations unless we're scaling down
				if(angle % 90 == 0 && !(zoomScale < 1))
					g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				
				else
					g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

				
				// The transform is cloned per actor and restored after drawing, so zoom and
				// rotation never leak to the next actor or overlay.
				AffineTransform old = g2.getTransform();				
				AffineTransform transform = (AffineTransform) old.clone();
				
				
				// Scale is applied before rotation, so the rotation pivot at the actor's centre
				// and the drawing coordinates stay in unscaled scene units.
				transform.scale(zoomScale, zoomScale);

				if(angle != 0f)
				{
					transform.rotate(Math.toRadians(angle), (actor.getX() + actor.getWidth()/2), (actor.getY() + actor.getHeight()/2));
				}
				
				// Scales the actor's size about its centre, e.g. width 40 with scaleX 1.5 gives sw
				// 60 and sx = x - 10.
				int sw = (int)(actor.getWidth() * actorScaleX);
				int sh = (int)(actor.getHeight() * actorScaleY);
				
				int sx = (int) (actor.getX() - (sw - actor.getWidth())/2);
				int sy = (int) (actor.getY() - (sh - actor.getHeight())/2);

				g2.setTransform(transform);
				g2.drawImage(getImageForType(canvas, type), sx, sy, sw, sh, null); 
				g2.setTransform(old);
			}
		}

		// Puts back the composite saved before fading so the next layer starts unfaded, then turns
		// antialiasing off again.
		if(canvas.usingAddJoint() || canvas.isWorkingWithJoints() || 
		canvas.usingAddRegion() || canvas.isWorkingWithRegions() ||
		canvas.usingAddTerrainRegion() || canvas.isWorkingWithTerrainRegions())
		{
			((Graphics2D) g).setComposite(composite); 
		}
		
		else if(canvas.isWorkingOnCurrentLayer())
		{
			if(canvas.getWorkingLayer() != l.getID())
			{
				((Graphics2D) g).setComposite(composite); 
			}
		}
		
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	/**
	 * Draws grid lines over the visible part of the scene, coloured to contrast with the
	 * background.
	 */
	protected void drawGrid(Graphics g)
	{
		Color gradColor1 = Color.BLACK;
		Color gradColor2 = Color.BLACK;
		
		Color invColor1 = Color.BLACK;
		Color invColor2 = Color.BLACK;
		
		Background b = model.getModel().getColorBackground();
		
		int vw       = viewport.getExtentSize().width;
		int vh       = viewport.getExtentSize().height;
		
		Graphics2D g2 = (Graphics2D) g;
		Boolean useGradient = false;
		
		GradientPaint grad = new GradientPaint(0,0,Color.GRAY,0,0,Color.GRAY);
		
		if (b != null)
		{
			if (b instanceof GradientBackground)
			{
				useGradient = true;
				
				GradientBackground gb = (GradientBackground)b;
				
				// A gradient background swaps its two colours on macOS; elsewhere the given order
				// is kept.
				if (Util.isMacOSX())
				{
					//Colors are reversed on OS X, where XOR mode is not used.
					grad = new GradientPaint(0,0,gb.getColor2(),0,vh,gb.getColor1());
				}
				
				else
				{
					grad = new GradientPaint(0,0,gb.getColor1(),0,vh,gb.getColor2());
				}
			}
			
			else
			{
				// On a solid colour, lines use XOR mode against the inverted colour except on
				// macOS.
				g2.setPaint(((ColorBackground)b).toColor());
				
				if(!Util.isMacOSX())
				{
					g2.setXORMode(getInverseColor(((ColorBackground)b).toColor(), true));
				}
			}
		}
		
		else
		{
			g2.setPaint(Color.LIGHT_GRAY);
		}
		
		if (useGradient)
		{
			// Vertical lines use two samples of the gradient, at 25% and 75% of the way through
			// it.
			gradColor1 = gradedValue(grad.getColor1(), grad.getColor2(), 0.25f);
			gradColor2 = gradedValue(grad.getColor1(), grad.getColor2(), 0.75f);
			
			invColor1 = getInverseColor(gradColor1, true);
			invColor2 = getInverseColor(gradColor2, true);
		}
		
		int tw = canvas.getGridWidth();
		int th = canvas.getGridHeight();

		int strokeX = 0;
		int strokeY = 0;
		
		// The lines start at the visible left or top edge inside the scene, or at 0 when the view
		// begins before the scene.
		if(viewport.getViewPosition().x > -canvas.getScaledWrapper().x)
		{
			strokeX = viewport.getViewPosition().x + canvas.getScaledWrapper().x;
		}
		
		if(viewport.getViewPosition().y > -canvas.getScaledWrapper().y)
		{
			strokeY = viewport.getViewPosition().y + canvas.getScaledWrapper().y;
		}
		
		int strokeWidth 	= Math.min((int)(model.getWidth() * zoomScale), vw);
		int strokeHeight 	= Math.min((int)(model.getHeight() * zoomScale), vh);
		
		// Keeps lines within the scene, e.g. scene 1000 at zoom 1, view 640, strokeX 500 gives
		// strokeWidth 1000 - 500 = 500.
		if(strokeX + strokeWidth > (int)(model.getWidth() * zoomScale))
		{
			strokeWidth = (int)(model.getWidth() * zoomScale) - strokeX;
		}
		
		if(strokeY + strokeHeight > (int)(model.getHeight() * zoomScale))
		{
			strokeHeight = (int)(model.getHeight() * zoomScale) - strokeY;
		}
		
		//Figure out proper starting pixels
		int px = (int) (strokeX/zoomScale)/tw * tw;
		int py = (int) (strokeY/zoomScale)/th * th;
		
		// Stops at the scene's edge or one cell past the visible width; in gradient mode each
		// vertical line is drawn in two halves with the two sample colours.
		for(int x = px; x <= px + vw/zoomScale + tw && x < model.getWidth(); x += tw)
		{
			if(useGradient)
			{
				g2.setPaint(gradColor1);
				
				if(!Util.isMacOSX())
				{
					g2.setXORMode(invColor1);
				}
				
				g.fillRect((int)(x * zoomScale), strokeY, 1, strokeHeight/2);
			
				g2.setPaint(gradColor2);
				
				if(!Util.isMacOSX())
				{
					g2.setXORMode(invColor2);
				}
				
				g.fillRect((int)(x * zoomScale), strokeY + strokeHeight/2, 1, strokeHeight/2);
			}
			
			else
			{
				g.fillRect((int)(x * zoomScale), strokeY, 1, strokeHeight);
			}
		}
		
		for(int y = py; y <= py + (vh/zoomScale) + th && y < model.getHeight();  y += th)
		{
			if(useGradient)
			{
				// Each horizontal line takes the gradient colour at its position, e.g. y 300 in a
				// 600-high scene uses the midpoint colour.
				gradColor1 = gradedValue(grad.getColor1(), grad.getColor2(), ((float)(y)/(model.getHeight())));
				
				g2.setPaint(gradColor1);
				
				if(!Util.isMacOSX())
				{
					g2.setXORMode(getInverseColor(gradColor1, true));
				}
			}
			
			g.fillRect(strokeX, (int)(y * zoomScale), strokeWidth, 1);
		}
		
		// Leaves XOR mode so later painting is normal.
		g2.setPaintMode();
	}
	
	/**
	 * Outlines the device screen, scaled, with its top-left corner at the current view position.
	 */
	protected void drawScreenBounds(Graphics g)
	{
		Game game = canvas.getGame();
		
		g.setColor(Color.LIGHT_GRAY.darker());
		
		Point view = viewport.getViewPosition();
		
		int viewX 	= view.x;
		int viewY 	= view.y;
		
		if (G.getGame().isMobileProject())
		{
			// Mobile projects use fixed sizes instead of the game's screen size.
			int bigDimension = 480;
			int smallDimension = 320;
			
			if (G.getGame().appType == 1)
			{
				//targets: iPad only
				bigDimension = 1024;
				smallDimension = 768;
			}
			
			if (G.getGame().orientation == 1)
			{
				//orients: landscape
				g.drawRect(viewX, viewY, (int) (bigDimension * zoomScale), (int) (smallDimension * zoomScale));
			}
			
			else
			{
				//orients: portrait
				g.drawRect(viewX, viewY, (int) (smallDimension * zoomScale), (int) (bigDimension * zoomScale));
			}
		}
		
		else
		{
			g.drawRect(viewX, viewY, (int) (game.getScreenWidth() * zoomScale), (int) (game.getScreenHeight() * zoomScale));
		}
	}
	
	/**
	 * Draws 1-pixel light grey lines along the right and bottom edges of the scaled scene.
	 */
	protected void drawSceneBounds(Graphics g)
	{	
		g.setColor(Color.LIGHT_GRAY);			
		g.fillRect((int) (model.getWidth() * zoomScale), 0, 1, (int) (model.getHeight() * zoomScale));
		g.fillRect(0, (int) (model.getHeight() * zoomScale), (int) (model.getWidth() * zoomScale), 1);
	}
	
	/**
	 * Returns the default animation's current frame, or frame 0 when parent is null or animation
	 * is off. Falls back to the warning icon when there is no sprite, no animation or no current
	 * frame.
	 */
	public static Image getImageForType(Designer parent, BaseActorType type)
	{
		EditableSprite sprite = (EditableSprite) type.getSprite();
		
		if(sprite != null)
		{
			EditableAnimation anim = (EditableAnimation) sprite.getAnimation(sprite.getDefaultAnimation());
			
			if(anim != null && anim.getCurrentImage() != null)
			{
				if(parent != null && parent.getAnimationState())
				{
					return anim.getCurrentImage();
				}
				
				else
					return anim.getImage(0);
			}
		}

		return Loader.getWarningIcon().getImage();
	}

	/** Helper methods **/
	private Color getInverseColor(Color current,Boolean checkGray)
	{
		// Inverts each channel from 255.
		int red = 255-current.getRed();
		int green = 255-current.getGreen();
		int blue = 255-current.getBlue();
		
		int rg = Math.abs(red - green);
		int rb = Math.abs(red - blue);
		int gb = Math.abs(green - blue);
		
		// Near-grey results, with every channel pair differing by less than 10, snap to a single
		// grey taken from green.
		if (checkGray && (rg < 10) && (rb < 10) && (gb < 10))
		{
			blue = green;
			red = green;
		}

		// A grey result becomes pure black or white. Example: (120,124,128) inverts to
		// (135,131,127), snaps to 131 grey, and since 131 is 128 or more returns white.
		if (checkGray && (red == blue) && (blue == green))
		{
			if (red < 128)
			{
				return Color.BLACK;
			}
			return Color.WHITE;
		}
		return new Color(red,green,blue);
	}

	private Color gradedValue(Color beginColor, Color endColor, float percent)
	{
		// Linear blend per channel, truncated toward zero, e.g. black to (200,100,50) at 0.25
		// gives (50,25,12). A percent outside 0 to 1 can push channels out of 0 to 255, which the
		// Color constructor rejects.
		int red   = beginColor.getRed()   + (int)(percent * (endColor.getRed()   - beginColor.getRed()  ));
		int blue  = beginColor.getBlue()  + (int)(percent * (endColor.getBlue()  - beginColor.getBlue() ));
		int green = beginColor.getGreen() + (int)(percent * (endColor.getGreen() - beginColor.getGreen()));

		return new Color(red, green, blue);
	}
}
