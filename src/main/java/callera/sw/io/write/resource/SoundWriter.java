/*
 * Turns a sound clip resource into a DOM "music" element and writes the clip's raw bytes to a
 * file. accepts limits it to SoundClip resources. write fills the element's attributes, writes the
 * bytes to a location chosen by the write type, and clears the matching dirty flag. For share
 * writes it also copies the file stored under the original ID. Any failure makes write return null
 * instead of an element.
 */
package callera.sw.io.write.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.api.SoundClip;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractWriter;
import callera.core.lib.io.IO;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

@SuppressWarnings("restriction")
public final class SoundWriter implements AbstractWriter
{	
	public boolean accepts(Resource r)
	{
		return r instanceof SoundClip;
	}
	
	public Element write(Document document, Game game, Resource r, Reference ref, IO.WriteType type, int originalID)
	{
		// TO_SANDBOX picks the temporary location and TO_SHARE the share location. saveToMemory
		// stays false, so any other write type goes to the normal disk location.
		boolean saveAsTemp = type.equals(IO.WriteType.TO_SANDBOX);
		boolean saveToMemory = false;
		boolean saveAsForge = type.equals(IO.WriteType.TO_SHARE);
		boolean mustWrite = ((ISoundClip) r).mustWriteToDisk() || ((ISoundClip) r).mustWriteToCache();
		
		try
		{
			ISoundClip s = (ISoundClip) r;
			
			Element root;			
			
			if(s.isStream())
			{
				root = document.createElement("music");
			}
			
			else
			{					
				root = document.createElement("music");
			}
			
			root.setAttribute("id", "" + r.getID());
			root.setAttribute("name", r.getName());
			root.setAttribute("desc", r.getDescription());
			root.setAttribute("shared", "" + r.isShared());
			root.setAttribute("oid", "" + r.getOnlineID());
			root.setAttribute("type", s.getType());
			root.setAttribute("stream", "" + s.isStream());
			root.setAttribute("loop", "" + s.isLooping());
			// Pan and volume are always written as 0 and 1; they are not read from the clip.
			root.setAttribute("pan", "" + 0);
			root.setAttribute("volume", "" + 1);
	
			// Bytes are written whenever the clip holds them; a clip whose bytes were never loaded
			// keeps the file it has.
			if(s.getBytes() != null)
			{				
				try
				{
					// The extension passed is a dot plus the clip type, so type "ogg" gives
					// ".ogg".
					String loc = Locations.getResourceLocation(game, r, "." + s.getType(), saveToMemory, saveAsTemp, saveAsForge);
				
					OutputStream out = new FileOutputStream(loc);
					
					out.write(s.getBytes());
					out.flush();
					out.close();
					
					// Sandbox and share writes clear only the cache-dirty flag, and a plain disk
					// write clears only the disk-dirty flag.
					if(saveToMemory || saveAsTemp || saveAsForge)
					{
						Debug.log("Mark background as clean (memory).");
						s.markCacheAsClean();
					}

					else
					{
						Debug.log("Mark background as clean (disk).");
						s.markDiskAsClean();
					}
				}
				
				catch(Exception e)
				{
					Debug.error(e);
					return null;
				}
			}
			
			if(saveAsForge)
			{
				// The ID is switched to originalID just long enough to build the path of the
				// existing disk file, then restored. That file is copied to the share path only if
				// nothing is there yet, so bytes written above are kept.
				int newID = r.getID();
				r.setID(originalID);
				String loc = Locations.getResourceLocation(game, r, "." + s.getType(), false, false, false);
				r.setID(newID);
				
				String loc2 = Locations.getResourceLocation(game, r, "." + s.getType(), false, false, true);
				
				if(!new File(loc2).exists())
				{
					FileUtil.copy(new File(loc), new File(loc2));
				}
			}
			
			return root;
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			return null;
		}
	}
}
