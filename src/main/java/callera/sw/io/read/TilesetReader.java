/*
 * Reads a tileset in two steps. read sizes the tile grid from the XML and builds the
 * EditableTileset; load creates one EditableTile per child element, each given the same normal and
 * double-resolution image arrays. Optional desc, shared, oid and atlasID fall back to defaults.
 */
package callera.sw.io.read;

import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.api.Reference;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.Apply;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;

public final class TilesetReader extends AbstractReader
{
	@Override
	public boolean accepts(String type) 
	{
		return type.equals("tileset");
	}

	@Override
	public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{	
		int tw = readInt(e, "tw");
		int th = readInt(e, "th");
		
		int framesAcross = readInt(e, "across");
		NodeList itemList = e.getChildNodes();
		
		// Counted as a float so that the division below is not truncated.
		float numTiles = 0;
		
		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(itemList.item(i) instanceof Element)
			{
				numTiles++;
			}
		}
		
		// Rows round up: 10 tiles with across 4 gives 2.5, so 3 rows. With across 0 the float
		// division gives infinity, cast to Integer.MAX_VALUE, or NaN when there are no tiles, cast
		// to 0.
		int framesDown = (int) Math.ceil(numTiles/framesAcross);	
		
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
		
		int atlasID = 0;
		
		try
		{
			atlasID = Integer.parseInt(e.getAttribute("atlasID"));
			
			// A zero, negative or missing atlasID all give 0.
			if(atlasID <= 0) { atlasID = 0; }
		}
		
		catch(Exception ex)
		{	
		}		
		
		return new EditableTileset(r, name, desc, atlasID, shared, onlineID, framesAcross, framesDown, tw, th, e);
	}	
	
	public void load(EditableTileset t, BufferedImage[] images, BufferedImage[] images2X, Element root)
	{
		applyToChildren(root, new TilesetApply(t, images, images2X));
	}
	
	private class TilesetApply implements Apply
	{
		private EditableTileset t;
		private BufferedImage[] images;
		private BufferedImage[] images2X;
		
		public TilesetApply(EditableTileset t, BufferedImage[] images, BufferedImage[] images2X)
		{
			this.t = t;
			this.images = images;
			this.images2X = images2X;
		}
		
		public void apply(Element e)
		{
			int elementID      = readInt(e, "id");
			int order          = readInt(e, "order");
			int frames         = readInt(e, "frames");
			// Tiles always loop; no loop attribute is read.
			boolean looping    = true;
			
			// collision is parsed with Integer.parseInt, so an absent or non-numeric value throws
			// NumberFormatException.
			int cID 			 = Integer.parseInt(e.getAttribute("collision"));
			int[] durations    = readIntArray(e, "durations");
			
			t.addTile(new EditableTile(t, elementID, order, frames, durations, looping, cID, images, images2X));
		}
	}
}
