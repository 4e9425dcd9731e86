/*
 * Turns an editable tileset into a "tileset" XML element with one "tile" child for each non-null
 * tile. When the tileset is dirty for the chosen destination, it also writes a tile-sheet PNG and
 * a frame-strip PNG for each animated tile, and repeats this at double resolution for mobile
 * projects. For share writes, it copies the images stored under the original ID to the current
 * ID's share location where they are missing. It then marks either the cache or the disk copy as
 * clean. The static helpers render the sheet, a single animation strip, and a combined image with
 * the strips stacked below the sheet.
 */
package callera.sw.io.write.resource;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractWriter;
import callera.core.lib.io.IO;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

/**
 * Holds no fields, so every call works only from its arguments.
 */
public final class TilesetWriter implements AbstractWriter
{		
	/* =======================================================
	 * Public methods.
	 * ======================================================= */
	
	public boolean accepts(Resource r)
	{
		return r instanceof EditableTileset;
	}
	
	/**
	 * Returns the filled element, or null after logging if anything throws; originalID is read
	 * only on the share path.
	 */
	public Element write(Document document, Game game, Resource r, Reference ref, IO.WriteType type, int originalID)
	{
		boolean saveAsTemp = type.equals(IO.WriteType.TO_SANDBOX);
		boolean saveToMemory = false;
		boolean saveAsForge = type.equals(IO.WriteType.TO_SHARE);
		
		try
		{
			EditableTileset t = (EditableTileset) r;
			
			Element root = document.createElement("tileset");
			// A partial last row counts as a row. For example, 10 tiles at 4 across gives 3 rows.
			int down = (t.getNumTiles() + t.getFramesAcross() - 1)/t.getFramesAcross();
						
			root.setAttribute("id", "" + r.getID());
			root.setAttribute("name", r.getName());
			root.setAttribute("desc", r.getDescription());
			root.setAttribute("atlasID", ((EditableTileset) r).getAtlasID() + "");
			root.setAttribute("shared", "" + (r.isShared()));
			root.setAttribute("oid", "" + r.getOnlineID());
			
			root.setAttribute("across", "" + t.getFramesAcross());
			root.setAttribute("down", "" +  down);
			root.setAttribute("tw", "" + t.getTileWidth());
			root.setAttribute("th", "" + t.getTileHeight());
			
			// Counts every slot, null ones included, so each tile's "frames" value equals its
			// index in the sheet grid; tiles [A, null, B] give A 0 and B 2.
			int fCount = 0;
			
			for(EditableTile tile : t.getTiles())
			{
				if(tile == null)
				{
					fCount++;
					continue;
				}
				
				Element tNode = document.createElement("tile");
				EditableAnimation anim = tile.getAnimation();
				int numFrames = anim.getNumFrames();
							
				tNode.setAttribute("id", tile.getTileID() + "");
				tNode.setAttribute("order", tile.getOrder() + "");
				// "frames" is this tile's cell in the sheet, counting null tiles too, not its frame
				// count.
				tNode.setAttribute("frames", fCount + "");
				
				fCount++;
				
				// Builds a comma-separated list of frame durations, for example "50,80" for two
				// frames; an animation with no frames is written as "100".
				String dur = "";
				
				if(numFrames <= 0)
				{
					dur += "100";
				}
				
				for(int i = 0; i < numFrames; i++)
				{
					dur += anim.getFrame(i).getDuration();
					
					if(i + 1 < anim.getNumFrames())
					{
						dur += ",";
					}
				}
				
				tNode.setAttribute("durations", dur);
				tNode.setAttribute("collision", tile.getCollisionID() + "");
				tNode.setAttribute("data", "");
				
				root.appendChild(tNode);						
			}
			
			// Since saveToMemory is false here, sandbox writes test the cache dirty flag while
			// share and plain saves test the disk dirty flag.
			boolean mustWrite = saveToMemory || saveAsTemp ? t.mustWriteToCache() : t.mustWriteToDisk();
			
			if(mustWrite)
			{
				writeTilesetImages(game, r, saveAsTemp, saveToMemory, saveAsForge, t, false);
				
				// The @2x images are written only after the normal-resolution set.
				if(game.isMobileProject())
				{
					writeTilesetImages(game, r, saveAsTemp, saveToMemory, saveAsForge, t, true);
				}
			}
			
			//Copy the Resource image file to the real folder as well
			if(saveAsForge)
			{
				// The resource's ID is briefly set to originalID so Locations resolves the source
				// path, then newID is restored to resolve the share destination; the order matters
				// because both lookups read r's ID.
				int newID = r.getID();
				r.setID(originalID);
				String loc = Locations.getResourceLocation(game, r, ".png", false, false, false);
				String loc2X = Locations.getResourceLocation(game, r, "@2x.png", false, false, false);
				
				r.setID(newID);
				String loc2 = Locations.getResourceLocation(game, r, ".png", false, false, true);
				String loc2X2 = Locations.getResourceLocation(game, r, "@2x.png", false, false, true);
				
				if(!new File(loc2).exists())
				{
					FileUtil.copy(new File(loc), new File(loc2));
				}
				
				if(game.isMobileProject() && !new File(loc2X2).exists())
				{
					FileUtil.copy(new File(loc2X), new File(loc2X2));
				}
				
				//Copy all animated tiles as well
				for(EditableTile tile : t.getTiles())
				{
					// Only tiles with more than one frame have strip files, matching the tiles
					// that writeTilesetImages writes strips for.
					if(tile == null || tile.getAnimation().getNumFrames() <= 1)
					{
						continue;
					}
					
					Debug.log("Animated Tileset Uploaded");
					
					// Strip files are named with getID(), as in writeTilesetImages, whereas the
					// XML "id" attribute uses getTileID().
					int tid = tile.getID();
					newID = r.getID();
					r.setID(originalID);
					String subLoc = Locations.getResourceLocation(game, r, "-" + tid + ".png", false, false, false);
					String subLoc2X = Locations.getResourceLocation(game, r, "-" + tid + "@2x.png", false, false, false);
					
					r.setID(newID);
					String subLoc2 = Locations.getResourceLocation(game, r, "-" + tid + ".png", false, false, true);
					String subLoc2X2 = Locations.getResourceLocation(game, r, "-" + tid + "@2x.png", false, false, true);
					
					if(!new File(subLoc2).exists())
					{
						FileUtil.copy(new File(subLoc), new File(subLoc2));
					}
					
					if(game.isMobileProject() && !new File(subLoc2X2).exists())
					{
						FileUtil.copy(new File(subLoc2X), new File(subLoc2X2));
					}
				}
			}
			
			//Mark the tileset as clean in the cache if we wrote it to memory, the sandbox or for sharing
			if(saveToMemory || saveAsTemp || saveAsForge)
			{
				Debug.log("Mark tileset as clean (memory).");
				t.markCacheAsClean();
			}
			
			//Otherwise mark the tileset as clean on disk.
			else
			{
				Debug.log("Mark tileset as clean (disk).");
				t.markDiskAsClean();				
			}
			
			return root;
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			return null;
		}
	}
	
	private void writeTilesetImages(Game game, Resource r, boolean saveAsTemp, boolean saveToMemory, boolean saveAsForge, EditableTileset t, boolean doubleRes)
	{
		BufferedImage dest = writeTilesetImage(t, doubleRes);
		
		String loc = Locations.getResourceLocation(game, r, (doubleRes ? "@2x" : "") + ".png", saveToMemory, saveAsTemp, saveAsForge);
		Debug.log("Writing out Tileset to: " + loc);
		FileUtil.writeToPNG(loc, dest);
		
		for(EditableTile tile : t.getTiles())
		{
			if(tile == null)
			{
				continue;
			}
			
			EditableAnimation anim = tile.getAnimation();
			int numFrames = anim.getNumFrames();
			
			if(numFrames <= 1)
			{
				continue;
			}
			
			String subLoc = Locations.getResourceLocation(game, r, "-" + tile.getID() + (doubleRes ? "@2x" : "") + ".png", saveToMemory, saveAsTemp, saveAsForge);
			BufferedImage aniImg = writeTileAnimation(anim, t.getTileWidth(), t.getTileHeight(), doubleRes);	
			FileUtil.writeToPNG(subLoc, aniImg);			
		}
	}	
	
	/**
	 * Lays tiles out row by row, so tile index = x + across * y; with 4 across, index 6 lands at
	 * column 2, row 1. Only frame 0 of each tile is drawn, and null tiles leave transparent cells.
	 */
	public static BufferedImage writeTilesetImage(EditableTileset t, boolean doubleRes)
	{
		int down = (t.getNumTiles() + t.getFramesAcross() - 1)/t.getFramesAcross();
		int width = t.getTileWidth();
		int height = t.getTileHeight();
		
		if(doubleRes)
		{
			width *= 2;
			height *= 2;
		}
		
		int across = t.getFramesAcross();
		
		BufferedImage dest = new BufferedImage(width * across, height * down, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dest.createGraphics();
		ArrayList<EditableTile> tileList = t.getTiles();
		
		for(int x = 0; x < across; x++)
		{
			for(int y = 0; y < down; y++)
			{
				Image img = null;
				// Hitting the end of the list stops this column, because every later row in the
				// same column has an even higher index.
				int index = x + across * y;
								
				if(index >= tileList.size())
				{						
					break;
				}
				
				EditableTile tile = tileList.get(index);
								
				if(tile != null)
				{
					img = tile.getAnimation().getImage(0, doubleRes);
					g.drawImage(img, x * width, y * height, null);
				}
			}
		}
		
		g.dispose();
		
		return dest;
	}
	
	/**
	 * Places frame i at x = i * width in a single row, so 3 frames of 32 px give a 96 x 32 strip;
	 * callers here pass only animations with more than one frame.
	 */
	public static BufferedImage writeTileAnimation(EditableAnimation anim, int width, int height, boolean doubleRes)
	{
		int numFrames = anim.getNumFrames();
		
		if(doubleRes)
		{
			width *= 2;
			height *= 2;
		}
		
		BufferedImage dest = new BufferedImage(width * numFrames, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dest.createGraphics();
		
		for(int i = 0; i < numFrames; i++)
		{							
			g.drawImage(anim.getFrame(i, doubleRes).getImage(), i * width, 0, null);
		}
		
		g.dispose();
		
		return dest;
	}
	
	/**
	 * Draws the normal-resolution sheet at the top, then one strip row for each animated tile
	 * below it; the width is the wider of the sheet and the longest strip. With a 128 x 96 sheet
	 * of 32 px tiles and animations of 3 and 6 frames, the result is 192 x 160.
	 */
	public static BufferedImage writeFullTilesetImage(EditableTileset t, boolean doubleRes)
	{
		BufferedImage setImg = writeTilesetImage(t, false);
		
		int maxWidth = t.getFramesAcross() * t.getTileWidth();
		int totalHeight = setImg.getHeight();
		// The first strip starts at framesDown * tileHeight, while totalHeight starts from the
		// rendered sheet's height.
		int drawHeight = t.getFramesDown() * t.getTileHeight();

		for(EditableTile tile : t.getTiles())
		{
			if(tile == null)
			{
				continue;
			}
			
			EditableAnimation anim = tile.getAnimation();
			int numFrames = anim.getNumFrames();
			
			if(numFrames > 1)
			{
				maxWidth = Math.max(maxWidth, numFrames * t.getTileWidth());			
				totalHeight += t.getTileHeight();
			}
		}
		
		BufferedImage fullsetImg = new BufferedImage(maxWidth, totalHeight, BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D g = fullsetImg.createGraphics();
		
		g.drawImage(setImg, 0, 0, null);

		for(EditableTile tile : t.getTiles())
		{
			if(tile == null)
			{
				continue;
			}
			
			EditableAnimation anim = tile.getAnimation();
			int numFrames = anim.getNumFrames();
			
			if(numFrames <= 1)
			{
				continue;
			}

			BufferedImage aniImg = writeTileAnimation(anim, t.getTileWidth(), t.getTileHeight(), false);	
			g.drawImage(aniImg, 0, drawHeight, null);
			drawHeight += t.getTileHeight();
		}
		
		g.dispose();
		
		return fullsetImg;
	}
}
