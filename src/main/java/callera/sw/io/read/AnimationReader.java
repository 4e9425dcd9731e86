/*
 * Builds one editable animation from an XML element: frame grid, frame count, looping flag,
 * per-frame durations, origin, optional atlas id, and a map of shapes read from the element's
 * children with their friction, restitution, density, sensor and group settings. Required
 * attributes throw on bad input, while origin, group id and atlas id fall back to defaults.
 */
package callera.sw.io.read;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.api.Vec2;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.engine.shapes.ShapeFactory;
import callera.core.physics.util.ShapeDef;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;

public final class AnimationReader
{
	public static EditableAnimation read(EditableSprite parent, int animID, String name, Element e)
	{
		// Origin defaults to (-1, -1); if originx parses but originy does not, originX keeps its
		// value and only originY stays -1.
		int originX = -1;
		int originY = -1;
		
		int framesAcross = Integer.parseInt(e.getAttribute("across"));
		int framesDown   = Integer.parseInt(e.getAttribute("down"));
		int numFrames    = Integer.parseInt(e.getAttribute("numframes"));
		boolean looping  = Boolean.parseBoolean(e.getAttribute("loop"));	
		
		try
		{
			originX = Integer.parseInt(e.getAttribute("originx"));
			originY = Integer.parseInt(e.getAttribute("originy"));
		}
		
		catch(Exception ex)
		{		
		}
		
		Vec2 originPoint = new Vec2(originX, originY);
		
		// durations must list at least numframes comma-separated integers; entries past numframes
		// are ignored and fewer entries throw.
		String[] times = e.getAttribute("durations").split(",");
		int[] durations = new int[numFrames];
		
		for(int i = 0; i < numFrames; i++)
		{	
			durations[i] = Integer.parseInt(times[i]);			
		}
		
		NodeList itemList =	e.getChildNodes();
		HashMap<Integer, ShapeEntry> shapes = new HashMap<Integer, ShapeEntry>();
		
		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(itemList.item(i) instanceof Element)
			{
				Element c = (Element) itemList.item(i);
				// The tag name selects the shape kind passed to ShapeFactory, with the data
				// attribute split on commas as its parameters.
				String shapeType = c.getTagName();
				
				int sid = Integer.parseInt(c.getAttribute("id"));
				String sname = c.getAttribute("name");
				float friction = Float.parseFloat(c.getAttribute("fric"));
				float restitution = Float.parseFloat(c.getAttribute("rest"));
				float density = Float.parseFloat(c.getAttribute("density"));				
				boolean sensor = Boolean.parseBoolean(c.getAttribute("sensor"));
				
				// Stays NO_GROUP when gid is absent or not a number.
				int groupID = ShapeDef.NO_GROUP;
				
				try
				{
					groupID = Integer.parseInt(c.getAttribute("gid"));
				}
				
				catch(Exception ex)
				{
				}
				
				String[] shapeParams = c.getAttribute("data").split(",");
				ShapeEntry shape = new ShapeEntry(sid, sname, ShapeFactory.create(shapeType, shapeParams));	
				shape.getShape().friction = friction;
				shape.getShape().restitution = restitution;
				shape.getShape().density = density;
				shape.getShape().isSensor = sensor;
				shape.getShape().groupID = groupID;
				
				// Shapes are keyed by id, so a later child with the same id replaces the earlier
				// one.
				shapes.put(sid, shape);
			}			
		}
		
		// Stays -1 when atlasID is absent or not a number.
		int atlasID = -1;
		
		try
		{
			atlasID = Integer.parseInt(e.getAttribute("atlasID"));
		}
		
		catch(Exception ex)
		{
		}
		
		return new EditableAnimation(parent, animID, name, shapes, originPoint, looping, durations, framesAcross, framesDown, atlasID);
	}
}
