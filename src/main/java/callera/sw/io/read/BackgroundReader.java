/*
 * Reads a background resource from its XML element and image files: dx, dy, xpf and ypf, size,
 * frame images and durations, flags, and optional sharing, online and atlas ids, then builds an
 * EditableBackground. Frame images come from loadImages, once at normal resolution and, for mobile
 * projects only, again at double resolution. Missing optional attributes fall back to defaults
 * rather than failing.
 */
package callera.sw.io.read;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;
import callera.sw.data.EditableBackground;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.ImageUtil;

public final class BackgroundReader extends AbstractReader
{
	@Override
	public boolean accepts(String type) 
	{
		return type.equals("background");
	}
	
	@Override
	public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{			
		double dx  = readDouble(e, "dx");
		double dy  = readDouble(e, "dy");
		double xpf = readDouble(e, "xpf");
		double ypf = readDouble(e, "ypf");
		
		// If either xpf or ypf reads as -1, both are reset to 1.0, so a single valid factor is
		// never kept on its own.
		if(xpf == -1 || ypf == -1)
		{
			xpf = 1.0;
			ypf = 1.0;
		}
		
		int width     = readInt(e, "width");
		int height    = readInt(e, "height");
		int numFrames = readInt(e, "numframes");
		
		BufferedImage[] images;
		BufferedImage[] images2X;
		int[] durations;
		
		if(numFrames > 0)
		{
			images      = loadImages(r, numFrames, false);
			// Non-mobile projects get an empty double-resolution array and no 2x files are read.
			images2X    = G.getGame().isMobileProject() ? loadImages(r, numFrames, true) : new BufferedImage[0];
			durations   = readIntArray(e, "durations");
		}
		
		//If there's no animation, avoid loading empty resources
		else
		{
			images      = new BufferedImage[0];
			images2X    = new BufferedImage[0];
			durations   = new int[0];
		}
		
		boolean isResized = readBool(e, "resized");	
		boolean repeats   = readBool(e, "repeats");
			
		String desc;
		
		try
		{
			desc = e.getAttribute("desc");
		}
		
		catch(Exception ex)
		{
			desc = "";
		}
		
		boolean shared = false;
		
		try
		{
			shared = Boolean.parseBoolean(e.getAttribute("shared"));
		}
		
		catch(Exception ex)
		{	
		}
		
		int onlineID = -1;
		
		try
		{
			onlineID = Integer.parseInt(e.getAttribute("oid"));
		}
		
		catch(Exception ex)
		{	
		}	
		
		// An absent, non-numeric, zero or negative atlasID all give 0, unlike AnimationReader,
		// whose default is -1.
		int atlasID = 0;
		
		try
		{
			atlasID = Integer.parseInt(e.getAttribute("atlasID"));
			
			if(atlasID <= 0) { atlasID = 0; }
		}
		
		catch(Exception ex)
		{	
		}	
		
		return new EditableBackground(r, name, desc, shared, onlineID, type, durations, images, images2X, width, height, dx, dy, xpf, ypf, isResized, repeats, atlasID);
	}	
	
	private BufferedImage[] loadImages(Reference r, int numFrames, boolean doubleRes)
	{
		try
		{
			ArrayList<Image> images = new ArrayList<Image>();
			
			for(int i = 0; i < numFrames; ++i)
			{
				//Generate missing double resolution images from the standard ones
				String url = "resources/" + r.getID() + "-" + i + (doubleRes ? "@2x" : "") + ".png";
				
				// A missing double-resolution file is first made by doubling the standard frame's
				// width and height and writing it into the game directory, so the read below then
				// finds it.
				if(doubleRes && !new File(Locations.getGameDirectory(G.getGame()) +"/" + url).exists())
				{
					String standard =  "resources/" + r.getID() + "-" + i + ".png";
					InputStream is = Game.getResourceAsStream(standard);
					
					BufferedImage source = FileUtil.readImage(is);
					source = ImageUtil.scale(source, source.getWidth() * 2, source.getHeight() * 2);
					FileUtil.writeToPNG(Locations.getGameDirectory(G.getGame()) +"/" + url, source);
					
					Debug.error("Missing 2x size background animation image. Wrote it to " + url);
				}
				
				InputStream is = Game.getResourceAsStream(url);
				Image img;
				
				if(is != null)
				{
					img = FileUtil.readImage(is);
				}
				
				else
				{
					Debug.error("Could not load background data for ID: " + i);
					// A blank 32x32 image keeps the array at numFrames entries when a frame's
					// stream is null.
					img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
				}
				
				images.add(img);
			}
			
			return images.toArray(new BufferedImage[images.size()]);
		}
		
		catch(Exception e)
		{
			// Any exception discards every frame read so far and returns an empty array.
			Debug.error(e);
			return new BufferedImage[0];
		}
	}
}
