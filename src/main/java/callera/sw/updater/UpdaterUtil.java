/*
 * A static file-copy helper for the updater.
 */
package callera.sw.updater;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers of the updater.
 */
public final class UpdaterUtil
{
	private UpdaterUtil()
	{
	}
	
	/**
	 * Copies src over dest, making dest's folder first.
	 */
	public static void copy(File src, File dest) throws IOException
	{
		// A bare file name has no parent, so mkdirs is skipped and dest is resolved against the
		// working folder. The mkdirs result is ignored; a folder that cannot be made shows up as
		// the copy's IOException.
		if(dest.getParentFile() != null)
		{
			dest.getParentFile().mkdirs();
		}
		
		Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
