/*
 * Gives PNG, GIF and JPEG files readable type names in the Swing file chooser, based on the
 * lower-case extension from FilterUtils.
 */
package callera.sw.util.filechooser;

import java.io.File;

import javax.swing.filechooser.FileView;

/**
 * Names image files by type in the Swing chooser's list; other files keep the default
 * description.
 */
public class ImageFileView extends FileView
{
	@Override
	public String getTypeDescription(File f)
	{
		String extension = FilterUtils.getExtension(f);
		
		if(FilterUtils.JPG.equals(extension) || FilterUtils.JPEG.equals(extension))
		{
			return "JPEG Image";
		}
		
		if(FilterUtils.GIF.equals(extension))
		{
			return "GIF Image";
		}
		
		if(FilterUtils.PNG.equals(extension))
		{
			return "PNG Image";
		}
		
		// Null lets the chooser fall back to its own description.
		return null;
	}
}
