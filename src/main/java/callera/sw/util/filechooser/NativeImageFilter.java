/*
 * Image filter for native file dialogs, checked either by folder and name or by File. Folders
 * always pass, so the user can navigate.
 */
package callera.sw.util.filechooser;

import java.io.File;

/**
 * Native file dialog filter for PNG, GIF and JPEG images; folders stay visible for browsing.
 */
public class NativeImageFilter implements GenericFileFilter
{
	public boolean accept(File dir, String name)
	{
		return accept(new File(dir, name));
	}
	
	public boolean accept(File f)
	{
		return f.isDirectory() || FilterUtils.isImageExtension(FilterUtils.getExtension(f));
	}
}
