/*
 * Builds an ISoundClip resource from the attributes of a sound or music element. desc defaults to
 * an empty string, shared to false and the online ID to -1 when those attributes are missing or do
 * not parse.
 */
package callera.core.lib.io.read;

import java.util.HashMap;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;

public final class SoundReader extends AbstractReader
{
	@Override
	public boolean accepts(String type)
	{
		// Only these two exact, case-sensitive type names are accepted.
		return type.equals("sound") || type.equals("music");
	}

    @Override
    public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{
        boolean streaming 	= readBool(e, "stream");
        boolean looping 	= readBool(e, "loop");

        readDouble(e, "pan");
        readDouble(e, "volume");
        String ext 			= readString(e, "type");
		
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
        	// Only "true" (ignoring case) sets shared, and a missing attribute gives false.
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

        return new ISoundClip(r, name, desc, shared, onlineID, ext, streaming, looping);
    }
}
