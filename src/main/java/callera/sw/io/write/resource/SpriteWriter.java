/*
 * Serializes an editable sprite into a DOM "sprite" element, with one "anim" child per animation
 * and one shape child per collision shape, and stores each animation's frames as a horizontal PNG
 * strip. write builds the XML and, when the sprite must be written to disk, calls writeSpriteSheet
 * for each animation, adding an @2x strip on mobile projects. For share writes it copies strips
 * already saved under the original ID, then clears a dirty flag. writeFullSpriteSheet stacks all
 * animations into one image, and convertShapeToString encodes a physics shape as an element name
 * plus a comma list.
 */
package callera.sw.io.write.resource;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.api.Vec2;
import callera.core.engine.actor.IActorType;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.engine.shapes.ShapeFactory;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractWriter;
import callera.core.lib.io.IO;
import callera.core.lib.sprite.Animation;
import callera.core.physics.util.CircleDef;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.Session;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

@SuppressWarnings("restriction")
public final class SpriteWriter implements AbstractWriter
{
	public boolean accepts(Resource r)
	{
		return r instanceof EditableSprite;
	}
		
	public Element write(Document document, Game game, Resource r, Reference ref, IO.WriteType type, int originalID)
	{		
		boolean saveAsForge = type.equals(IO.WriteType.TO_SHARE);
		
		try
		{
			EditableSprite s = (EditableSprite) r;
			
			Element root = document.createElement("sprite");
			root.setAttribute("id", "" + r.getID());
			
			try
			{
				// atlasID comes from the parent actor type. If the lookup or the cast fails, the
				// error is logged and the element is written without atlasID.
				IActorType t = (IActorType) G.getGame().getResource(s.getParent());
				root.setAttribute("atlasID", "" + t.getAtlasID());
			}
			
			catch(Exception e)
			{
				Debug.error(e);
			}
			
			root.setAttribute("name", r.getName());
			root.setAttribute("desc", r.getDescription());
			root.setAttribute("shared", "" + r.isShared());
			// "default" is always written; "defaultAnimation" repeats the same value only when
			// Session.NEW_ENGINE is set.
			root.setAttribute("default", "" + s.getDefaultAnimation());
			
			if(Session.NEW_ENGINE)
			{
				root.setAttribute("defaultAnimation", "" + s.getDefaultAnimation());
			}
			
			// If width or height is zero, the size falls back to the default animation's first
			// frame, or to 16x16 when there is no such frame.
			if(s.getWidth() == 0 || s.getHeight() == 0)
			{
				Animation defAnim = s.getAnimation(s.getDefaultAnimation());
				
				if(defAnim == null || defAnim.getImage(0) == null)
				{
					root.setAttribute("width", "16");
					root.setAttribute("height", "16");
				}
				
				else
				{	
					root.setAttribute("width", "" + defAnim.getImage(0).getWidth(null));
					root.setAttribute("height", "" + defAnim.getImage(0).getHeight(null));
				}
			}
			
			else
			{
				root.setAttribute("width", "" + s.getWidth());
				root.setAttribute("height", "" + s.getHeight());
			}
			
 			for(Animation a : s.getAnimations())
			{
				EditableAnimation anim = (EditableAnimation) a;
				int numFrames = anim.getNumFrames();
				// At least one frame is assumed, so an animation without frames still gets a
				// one-cell strip, with "across" and "numframes" set to 1.
				numFrames = Math.max(numFrames, 1);

				Element animNode = document.createElement("anim");
				animNode.setAttribute("id", "" + anim.getID());				
				animNode.setAttribute("atlasID", "" + anim.getAtlasID());				
				animNode.setAttribute("name", "" + anim.getName());
				animNode.setAttribute("loop", "" + anim.isLooping());
				animNode.setAttribute("across", "" + numFrames);
				animNode.setAttribute("down", "" + 1);
				animNode.setAttribute("numframes", "" + numFrames);
				
				//An unset origin (-1, -1) is centered on the first frame, if there is one.
				if(anim.getOriginPoint().x == -1 && anim.getOriginPoint().y == -1 && anim.getNumFrames() > 0)
				{
					// Integer division: a 33-pixel-wide frame gives an origin x of 16. This
					// changes the animation object itself, not just the XML.
					anim.setOriginX(anim.getImage(0).getWidth(null) / 2);
					anim.setOriginY(anim.getImage(0).getHeight(null) / 2);
				}
				
				animNode.setAttribute("originx", "" + (int) anim.getOriginPoint().x);
				animNode.setAttribute("originy", "" + (int) anim.getOriginPoint().y);
				
				try
				{
					// The strip width is the frame count times the first frame's width, so 4
					// frames of 32 px give 128. A missing first image throws here, and 1x1 is
					// written instead.
					animNode.setAttribute("width", "" + numFrames * anim.getImage(0).getWidth(null));
					animNode.setAttribute("height", "" + anim.getImage(0).getHeight(null));
				}
				
				catch(Exception ex)
				{
					animNode.setAttribute("width", "" + 1);
					animNode.setAttribute("height", "" + 1);
				}
				
				String dur = "";
				
				// An animation with no frames gets a single duration of 100. Otherwise the frame
				// durations are joined by commas, for example "100,150,100" for three frames.
				if(anim.getNumFrames() == 0)
				{
					dur += "100";
				}			
				
				else
				{
					for(int i = 0; i < numFrames; ++i)
					{
						dur += anim.getFrame(i).getDuration();
						
						if(i + 1 < numFrames)
						{
							dur += ",";
						}
					}
				}
				
				animNode.setAttribute("durations", dur);			
				// Each shape becomes an element named by the first entry from
				// convertShapeToString, with the encoded data and the shape's physics settings as
				// attributes.
				for(ShapeEntry e : anim.getShapes().values())
				{
					String[] shape = convertShapeToString(e.getShape());
					Element shapeNode = document.createElement(shape[0]);
					shapeNode.setAttribute("data", shape[1]);
					shapeNode.setAttribute("name", e.getName());
					shapeNode.setAttribute("id", "" + e.getID());
					shapeNode.setAttribute("fric", "" + e.getShape().friction);
					shapeNode.setAttribute("rest", "" + e.getShape().restitution);
					shapeNode.setAttribute("density", "" + e.getShape().density);
					shapeNode.setAttribute("sensor", "" + e.getShape().isSensor);
					shapeNode.setAttribute("gid", "" + e.getShape().groupID);
														
					animNode.appendChild(shapeNode);
				}		
				
				root.appendChild(animNode);
				
				///////////////////
				//Spritesheet Writing

				boolean mustWrite = s.mustWriteToDisk();
									
				if(mustWrite)
				{
					// The first frame sets the cell size of the whole strip. If it is missing, the
					// warning icon is used so that a strip is still written.
					Image img = anim.getImage(0);
					
					if(img == null)
					{
						img = Loader.getWarningIcon().getImage();
					}
					
					Image img2X = null;
					
					if(game.isMobileProject())
					{
						try
						{
							// If reading the @2x image throws, img2X stays null, and
							// writeSpriteSheet then writes a 1x1 image.
							img2X = anim.getImage(0, true);
							
							if(img2X == null)
							{
								img2X = Loader.getWarningIcon().getImage();
							}
						}
						
						catch(Exception e)
						{
							Debug.log(e);
						}
					}
					
					this.writeSpriteSheet(r, game, img, anim, numFrames, false, saveAsForge);
					
					if(game.isMobileProject())
					{
						this.writeSpriteSheet(r, game, img2X, anim, numFrames, true, saveAsForge);
					}
				}
				
				//Copy the sheets stored under the original ID to the share location, if not already there.
				if(saveAsForge)
				{
					// The ID is switched to originalID only while the source paths are built, and
					// it is restored before the share paths are built. Share files that already
					// exist are left untouched.
					int newID = r.getID();
					r.setID(originalID);
					String loc = Locations.getResourceLocation(game, r, "-" + anim.getID() + ".png", false, false, false);
					String loc2X = Locations.getResourceLocation(game, r, "-" + anim.getID() + "@2x.png", false, false, false);
					r.setID(newID);
					
					String loc2 = Locations.getResourceLocation(game, r, "-" + anim.getID() + ".png", false, false, true);					
					String loc2X2 = Locations.getResourceLocation(game, r, "-" + anim.getID() + "@2x.png", false, false, true);					
					
					if(!new File(loc2).exists())
					{
						FileUtil.copy(new File(loc), new File(loc2));
					}
					
					if(game.isMobileProject() && !new File(loc2X2).exists())
					{
						FileUtil.copy(new File(loc2X), new File(loc2X2));
					}
				}
			}
 			
			// This runs after all animations are done, so it is skipped when any step above
			// throws. Share writes clear only the cache-dirty flag; other writes clear only the
			// disk-dirty flag.
			if(saveAsForge)
			{
 				Debug.log("Mark actor's sprite as clean (memory).");
 				s.markCacheAsClean();
			}
 			
 			else
 			{
 				Debug.log("Mark actor's sprite as clean (disk).");
 				s.markDiskAsClean();
 			}		
 			
			return root;
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			// Any failure outside the inner catches returns null rather than a partial element.
			return null;
		}		
	}
	
	private void writeSpriteSheet(Resource r, Game game, Image img, EditableAnimation anim, int numFrames, boolean doubleRes, boolean saveAsForge)
	{
		int width = 0;
		int height = 0;
		BufferedImage dest;
		
		if(img != null)
		{
			width = img.getWidth(null);
			height = img.getHeight(null);
												
			// Frames are placed at i times the width of img, so they are assumed to share img's
			// size. For example, 3 frames of 20x10 give a 60x10 strip.
			dest = new BufferedImage(width * numFrames, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = dest.createGraphics();
			
			// With no frames, img is drawn alone in the single cell that numFrames reserved.
			if(anim.getNumFrames() == 0)
			{
				g.drawImage(img, 0, 0, null);
			}
			
			else
			{
				for(int i = 0; i < numFrames; ++i)
				{
					g.drawImage(anim.getFrame(i, doubleRes).getImage(), i * width, 0, null);
				}
			}
			
			g.dispose();
		}
		
		
		else
		{
			// A null image still produces a file, as a blank 1x1 PNG.
			dest = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		}
		
		//Make sure the sandbox temp folder exists before writing.
		new File("sandbox/test/temp/resources/").mkdir();	
		// The path ends in "-" plus the animation ID and ".png", or "@2x.png" for double
		// resolution. saveAsForge selects the share location.
		String loc = Locations.getResourceLocation(game, r, "-" + anim.getID() + ".png", false, false, saveAsForge);
		
		if(doubleRes)
		{
			loc = Locations.getResourceLocation(game, r, "-" + anim.getID() + "@2x.png", false, false, saveAsForge);
		}
		
		FileUtil.writeToPNG(loc, dest);
	}
	
	//Stacks all animations of the sprite into one image, one row per animation.
	public static BufferedImage writeFullSpriteSheet(Resource r)
	{
		EditableSprite sprite = (EditableSprite) r;
		int maxWidth = 0;
		int totalHeight = 0;
		int drawHeight = 0;
		
		// The first pass sizes the image: the width is the widest strip and the height is the sum
		// of each animation's first-frame height. Strips of 64x16 and 96x32 give 96x48.
		for(Animation anim : sprite.getAnimations())
		{
			EditableAnimation a = (EditableAnimation) anim;
			Image img = anim.getImage(0);
			
			if(img == null)
			{
				img = Loader.getWarningIcon().getImage();
			}
			
			int numFrames = Math.max(a.getNumFrames(), 1);
			int width = img.getWidth(null);
			
			maxWidth = Math.max(maxWidth, width * numFrames);
			totalHeight += img.getHeight(null);
		}
		
		BufferedImage dest = new BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dest.createGraphics();
		
		for(Animation anim : sprite.getAnimations())
		{
			EditableAnimation a = (EditableAnimation) anim;
			Image img = anim.getImage(0);
			
			if(img == null)
			{
				img = Loader.getWarningIcon().getImage();
			}
			
			int width = img.getWidth(null);
			
			if(a.getNumFrames() == 0)
			{
				g.drawImage(img, 0, drawHeight, null);
			}
			
			else
			{
				for(int i = 0; i < a.getNumFrames(); ++i)
				{
					g.drawImage(a.getFrame(i, false).getImage(), i * width, drawHeight, null);
				}
			}
			
			// Each row starts where the previous one ended. This uses the same first-frame height
			// as the sizing pass, so the rows fill the image exactly.
			drawHeight += img.getHeight(null);
		}
		
		g.dispose();
		return dest;
	}
	
	public static String[] convertShapeToString(ShapeDef s)
	{
		// A circle is encoded as radius,x,y. Any other shape is cast to PolygonDef and encoded as
		// the vertex count followed by x,y pairs. All values are truncated to int, so the triangle
		// (0,0),(10,0),(0,10) gives "3,0,0,10,0,0,10".
		if(s instanceof CircleDef)
		{
			CircleDef c = (CircleDef) s;
			return new String[] {ShapeFactory.CIRCLE,  "" + (int) c.radius + "," + (int) c.localPosition.x + "," + (int) c.localPosition.y};
		}
		
		PolygonDef p = (PolygonDef) s;
		String points = "" + p.getVertexCount() + ",";
		Vec2[] list = p.getVertexArray();
		
		for(int i = 0; i < p.getVertexCount(); ++i)
		{
			points += (int) list[i].x + "," + (int) list[i].y + ",";
		}
		
		// Drops the trailing comma left by the loop. With zero vertices it removes the comma after
		// the count, which leaves "0".
		points = points.substring(0, points.length() - 1);
		return new String[] {ShapeFactory.POLYGON, "" + points};
	}
}
