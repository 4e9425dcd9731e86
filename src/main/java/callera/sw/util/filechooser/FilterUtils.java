/*
 * Extracts lower-case file extensions and tells whether one names a supported image type; the
 * image filters and the preview build on these two checks.
 */
package callera.sw.util.filechooser;

import java.io.File;

/**
 * File name helpers for the choosers' filters.
 */
public class FilterUtils
{
	public static final String PNG = "png";
	public static final String GIF = "gif";
	public static final String JPG = "jpg";
	public static final String JPEG = "jpeg";
	
	/**
	 * The text after the last dot of the file's name, in lower case; null when the name has no
	 * dot or ends with one.
	 */
	public static String getExtension(File f)
	{
		return getExtension(f.getName());
	}
	
	public static String getExtension(String name)
	{
		int i = name.lastIndexOf('.');
		
		// i > 0 also rejects a dot at the start, so ".hidden" gives null, while "photo.JPG" gives
		// "jpg".
		if(i > 0 && i < name.length() - 1)
		{
			return name.substring(i + 1).toLowerCase();
		}
		
		return null;
	}
	
	/**
	 * true for the image types the editors read: PNG, GIF and JPEG.
	 */
	public static boolean isImageExtension(String extension)
	{
		// The constants are the receivers of equals, so a null extension is simply false.
		return PNG.equals(extension) || GIF.equals(extension) || JPG.equals(extension) || JPEG.equals(extension);
	}
}
