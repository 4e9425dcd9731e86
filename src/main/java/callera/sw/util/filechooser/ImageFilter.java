/*
 * Swing chooser filter that keeps folders browsable and shows only files whose extension
 * FilterUtils accepts as an image.
 */
package callera.sw.util.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Swing chooser filter showing folders and PNG, GIF and JPEG images.
 */
public class ImageFilter extends FileFilter
{
	@Override
	public boolean accept(File f)
	{
		return f.isDirectory() || FilterUtils.isImageExtension(FilterUtils.getExtension(f));
	}
	
	@Override
	public String getDescription()
	{
		return "Images (*.png, *.gif, *.jpg)";
	}
}
