/*
 * Draws the two-letter sample "Aa" for the font whose settings file is at fntPath. FontHelper
 * reads the settings and builds both the font and its look, and Hiero renders the text with the
 * stored tracking.
 */
package callera.sw.io.write.resource;

import java.awt.Image;
import java.io.File;

import callera.sw.app.bmfont.tools.hiero.Hiero;
import callera.sw.util.debug.Debug;

/**
 * Renders a small sample ("Aa") of a font from its settings file, for lists and thumbnails.
 */
public class MiniFontHelper
{
	private String fntPath;

	public MiniFontHelper(String fntPath)
	{
		this.fntPath = fntPath;
	}

	/**
	 * Returns null if the settings or font cannot be read, or, quietly, before the font is first
	 * saved (no settings file yet).
	 */
	public Image execute()
	{
		if(!new File(fntPath).exists())
		{
			return null;
		}
		
		try
		{
			CoreProperties props = FontHelper.load(fntPath);
			// A settings file without a tracking key renders with tracking 0.
			return Hiero.drawText("Aa", FontHelper.createFont(props, fntPath), FontHelper.createLook(props), props.getIntProperty("tracking", 0));
		}

		catch(Exception e)
		{
			Debug.error(e);
			return null;
		}
	}
}
