/*
 * Reads a sprite in two steps. read builds the EditableSprite from its size, default value and
 * description and hands it the XML element; load adds one animation per child element, each parsed
 * by AnimationReader.
 */
package callera.sw.io.read;

import java.util.HashMap;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.Apply;
import callera.sw.data.EditableSprite;

public final class SpriteReader extends AbstractReader
{
	@Override
	public boolean accepts(String type) 
	{
		return type.equals("sprite");
	}
	
	@Override
	public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{	
		int width  = readInt(e, "width");
		int height = readInt(e, "height");
		int def    = readInt(e, "default");
			
		String desc;
		
		try
		{
			desc = e.getAttribute("desc");
		}
		
		catch(Exception ex)
		{
			desc = "";
		}
		
		return new EditableSprite(r, name, desc, def, width, height, e);
	}
	
	public void load(EditableSprite s, Element root)
	{
		applyToChildren(root, new SpriteApply(s));
	}
	
	private class SpriteApply implements Apply
	{
		private EditableSprite s;
		
		public SpriteApply(EditableSprite s)
		{
			this.s = s;
		}
		
		public void apply(Element e)
		{
			int animID         = readInt(e, "id");
			String elementName = readString(e, "name");
			
			// Each child's id and name become the animation's id and name, and the child itself
			// supplies frames, durations and shapes.
			s.addAnimation(AnimationReader.read(s, animID, elementName, e));
		}
	}
}
