/*
 * Serializes an editable font resource into a font XML element and writes its text and image files
 * under the location chosen for the write type. The write method saves the font text first, then
 * checks whether the image and metrics are stale. If they are, it may regenerate mobile bitmap
 * fonts, places the custom TTF beside the resource and reads height, row height, alphabet and
 * offsets back through FontHelper. Otherwise it reuses the values cached on the font. The static
 * convertFont renders one resolution into a temporary folder and copies the result into the game's
 * ios folder.
 */
package callera.sw.io.write.resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractWriter;
import callera.core.lib.io.IO;
import callera.sw.Session;
import callera.sw.app.bmfont.tools.hiero.Hiero;
import callera.sw.data.EditableFont;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

public final class FontWriter implements AbstractWriter
{	
	public FontWriter()
	{
		
	}

	@Override
	public boolean accepts(Resource source) 
	{
		return source instanceof EditableFont;
	}

	@Override
	public Element write(Document doc, Game game, Resource resource, Reference destination, IO.WriteType destinationType, int originalID) 
	{
		// A sandbox write counts as temporary, and a share write is handled on top of the normal
		// write.
		boolean saveAsTemp    	= destinationType.equals(IO.WriteType.TO_SANDBOX);	
		boolean saveToMemory 	= false;
		boolean saveAsForge 	= destinationType.equals(IO.WriteType.TO_SHARE);
				
		try
		{
			String loc;	
			EditableFont font = (EditableFont) resource;
			Element fontNode = doc.createElement("font");			
			fontNode.setAttribute("id", resource.getID() + "");
			fontNode.setAttribute("name", resource.getName());
			fontNode.setAttribute("desc", resource.getDescription());
			fontNode.setAttribute("shared", resource.isShared() + "");
			fontNode.setAttribute("oid", resource.getOnlineID() + "");
			fontNode.setAttribute("atlasID", font.getAtlasID() + "");
			
			// Disk writes consult the disk dirty flag, and sandbox writes consult the cache dirty
			// flag, so each target tracks its own staleness.
			boolean mustWrite = !(saveToMemory || saveAsTemp) ? font.mustWriteToDisk() : font.mustWriteToCache();

			try
			{				
				loc = Locations.getResourceLocation(game, resource, ".fnt", saveToMemory, saveAsTemp, saveAsForge);			
				OutputStream out = new FileOutputStream(loc);
				out.write(font.getText().getBytes());
				out.flush();
				out.close();

				String pngLoc = Locations.getResourceLocation(game, resource, ".png", saveToMemory, saveAsTemp, saveAsForge);			
				
				// Metrics are rebuilt when the font is dirty or the image is absent, so a deleted
				// image still forces regeneration even on a clean font.
				if(mustWrite || !new File(pngLoc).exists())
				{
					if(G.getGame().isMobileProject())
					{
						// Both the normal and the doubled resolution are produced for mobile
						// projects.
						FontWriter.convertFont(font, true);
						FontWriter.convertFont(font, false);
					}
				
					if(font.getFace() == EditableFont.Face.CUSTOM && font.getFile() != null)
					{
						// Drops the last four characters, so a file named "Foo.ttf" yields "Foo",
						// which then gets the ".ttf" suffix from the location lookup.
						String realFontName = font.getFile().getName().substring(0, font.getFile().getName().length() - 4);
						String floc = Locations.getResourceLocation(game, realFontName, ".ttf", saveToMemory, saveAsTemp, saveAsForge);
						
						if(!font.getFile().equals(new File(floc)))
						{
							Debug.log("copy " + font.getFile() +" to " + floc);
							FileUtil.copy(font.getFile(), new File(floc));
						}
					}
					
					else if(font.getFace() == EditableFont.Face.CUSTOM)
					{
						// With no file set, the font is copied from its default resource location
						// to the target location, and the font is repointed at the copy.
						String oldLoc = Locations.getResourceLocation(game, resource, "", false, false, false);
						String fontLoc = Locations.getResourceLocation(game, resource, "", saveToMemory, saveAsTemp, saveAsForge);
						if(!oldLoc.equals(fontLoc))
						{
							Debug.log("copy " + oldLoc +" to " + fontLoc);
							FileUtil.copy(new File(oldLoc), new File(fontLoc));
						}
						font.setFontFile(new File(fontLoc));
					}
					
					// FontHelper parses the just-written .fnt and the image, and its results
					// update both the XML and the font's cached fields so a later clean write can
					// reuse them.
					FontHelper helper = new FontHelper(loc, pngLoc);
					fontNode.setAttribute("height", helper.height + "");
					fontNode.setAttribute("rowHeight", helper.rowHeight + "");
					fontNode.setAttribute("alphabet", helper.alphabet);
					fontNode.setAttribute("offsets", helper.offsets);

					font.setHeight(helper.height);
					font.setRowHeight(helper.rowHeight);
					font.setAlphabet(helper.alphabet);
					font.setOffsets(helper.offsets);
				}
				else
				{
					fontNode.setAttribute("height", font.getHeight() + "");
					fontNode.setAttribute("rowHeight", font.getRowHeight() + "");
					fontNode.setAttribute("alphabet", font.getAlphabet());
					fontNode.setAttribute("offsets", font.getOffsets());
				}
			}
			catch(Exception e)
			{
				Debug.error(e);
				return null;
			}
			
			// For a share write, the .fnt path is computed under originalID with default flags,
			// and the ID is restored before the share path is computed. The copy only happens when
			// the share file does not exist yet.
			if(saveAsForge)
			{
				int newID = resource.getID();
				resource.setID(originalID);
				loc = Locations.getResourceLocation(game, resource, ".fnt", false, false, false);			
				resource.setID(newID);
				String loc2 = Locations.getResourceLocation(game, resource, ".fnt", false, false, true);			

				if(!new File(loc2).exists())
				{
					FileUtil.copy(new File(loc), new File(loc2));
				}
			}

			// These flags are reached only when the file writes succeeded, because any failure
			// above returns null first.
			if(saveToMemory || saveAsTemp || saveAsForge)
			{
				Debug.log("Mark font as clean (memory).");
				font.markCacheAsClean();
			}
			
			else
			{
				Debug.log("Mark font as clean (disk).");
				font.markDiskAsClean();
			}
			
			return fontNode;
		}
		catch(Exception e)
		{
			Debug.error(e);
			return null;
		}
	}

	public static void convertFont(EditableFont font, boolean doubleRes) throws Exception
	{
		String rootDir = Locations.getGameDirectory(G.getGame()) + "/ios/";
					
		new File(rootDir).mkdirs();
		
		String hiero = font.toHiero(doubleRes);
		
		String face = "";
		String builtInLoc = null;
		
		// Each of the three standard faces maps to a bundled TTF. Any other face leaves builtInLoc
		// null, so the font's own file is rendered instead.
		if(font.getFace() == EditableFont.Face.SERIF)
		{
			face = "Georgia";		
			builtInLoc = Locations.getPreinstalledFontsLocation() + "Neuton.ttf";
		}
		
		else if(font.getFace() == EditableFont.Face.SANS)
		{
			face = "Myriad Pro";	
			builtInLoc = Locations.getPreinstalledFontsLocation() + "Vera.ttf";		
		}
		
		else if(font.getFace() == EditableFont.Face.MONO)
		{
			face = "Courier New";	
			builtInLoc = Locations.getPreinstalledFontsLocation() + "VeraMono.ttf";		
		}	
		
		else
		{
			// A custom font without a file is pointed at its default resource location before
			// rendering.
			if(font.getFile() == null)
			{
				String fontLoc = Locations.getResourceLocation(G.getGame(), font, "", false, false, false);
				font.setFontFile(new File(fontLoc));
			}
						
			face = font.getFile() == null ? "Myriad Pro" : font.getFile().getName();								
		}
		
		String tempFontDir = Session.instance().getTempPath() + "/fontwriter/";	
				
		new File(tempFontDir).mkdirs();
		
		// Renders the bitmap font as out.fnt / out.png into tempFontDir
		Hiero h = new Hiero(font.getID(), hiero, builtInLoc == null ? font.getFile().getAbsolutePath() : new File(builtInLoc).getAbsolutePath(), tempFontDir, font.getSet());
		
		// Existing outputs are deleted before the copy, and the log records whether each delete
		// succeeded.
		Debug.log("Deleted old .fnt? " + new File(rootDir + "font" + font.getID() + (doubleRes ? "@2x" : "") + ".fnt").delete());
		Debug.log("Deleted old png? " + new File(rootDir + "font" + font.getID() + (doubleRes ? "@2x" : "") + ".png").delete());
		FileUtil.copy(tempFontDir + "out.fnt", rootDir + "font" + font.getID() + (doubleRes ? "@2x" : "") + ".fnt");
		FileUtil.copy(tempFontDir + "out.png", rootDir + "font" + font.getID() + (doubleRes ? "@2x" : "") + ".png");
	}
}
