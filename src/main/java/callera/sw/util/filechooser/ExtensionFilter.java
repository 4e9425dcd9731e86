/*
 * File filter that matches one extension regardless of case. It serves the Swing chooser through
 * FileFilter, and other callers through the form of accept that takes a folder and a name.
 */
package callera.sw.util.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and files whose names end with one extension, given with or without its dot
 * and compared without regard to case. Usable by both Swing and native file choosers.
 */
public class ExtensionFilter extends FileFilter implements GenericFileFilter
{
	private final String extension;
	
	public ExtensionFilter(String extension)
	{
		String e = extension.toLowerCase();
		// The stored form is lower case with a leading dot: "PNG" and ".png" both become ".png",
		// described as "*.png".
		this.extension = e.startsWith(".") ? e : "." + e;
	}
	
	@Override
	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}
	
	public boolean accept(File dir, String name)
	{
		return accept(new File(dir, name));
	}
	
	@Override
	public String getDescription()
	{
		return "*" + extension;
	}
}
