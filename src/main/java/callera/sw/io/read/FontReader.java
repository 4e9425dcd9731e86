/*
 * Reads a font resource: the text of resources/<id>.fnt, plus desc, sharing, online id, atlas id,
 * alphabet, offsets, height and row height from the XML element. Every attribute is optional and
 * falls back to a default; the font is built first and the last four values are set on it
 * afterwards.
 */
package callera.sw.io.read;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;
import callera.sw.data.EditableFont;
import callera.sw.util.FileUtil;
import callera.sw.util.debug.Debug;

public final class FontReader extends AbstractReader
{
	@Override
	public boolean accepts(String type) 
	{
		return type.equals("font");
	}
	
	@Override
	public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{
		String desc;
		
		try
		{
			desc = e.getAttribute("desc");
		}
		
		catch(Exception ex)
		{
			desc = "";
		}
		
		InputStream is = Game.getResourceAsStream("resources/" + r.getID() + ".fnt");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try
		{
			// If copying fails, the error is logged and text holds whatever was copied, possibly
			// nothing.
			FileUtil.send(is, out);
		}
		
		catch(Exception ex)
		{
			Debug.error(ex);
		}
		
		// The bytes are decoded with the platform default charset.
		String text = new String(out.toByteArray());
		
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
			
			if(atlasID <= 0) { atlasID = 0; }
		}
		
		catch(Exception ex)
		{	
		}	
		
		String alphabet = "";
		String offsets = "";
		int height = 0;
		int rowHeight = 0;
		
		EditableFont font = new EditableFont(text, name, desc, shared, onlineID, atlasID, r);		
	
		// These four reads share one try, so a failure stops the rest: a bad height leaves all
		// four at their defaults, while a bad rowHeight keeps height but leaves alphabet and
		// offsets empty.
		try
		{		
			height = Integer.parseInt(e.getAttribute("height"));
			rowHeight = Integer.parseInt(e.getAttribute("rowHeight"));
			alphabet = e.getAttribute("alphabet");	
			offsets = e.getAttribute("offsets");
		}
		
		catch(Exception ex)
		{	
		}
		
		font.setAlphabet(alphabet);
		font.setOffsets(offsets);
		font.setHeight(height);
		font.setRowHeight(rowHeight);
		
		return font;
	}
}
