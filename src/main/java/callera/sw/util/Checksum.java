/*
 * Opens the file at a path and hands the stream to FileUtil, which computes the MD5 string.
 */
package callera.sw.util;

import java.io.FileInputStream;

/**
 * MD5 sums of files.
 */
public final class Checksum
{
	private Checksum()
	{
	}
	
	/**
	 * The MD5 of the file at path as 32 lower-case hex digits.
	 */
	public static String getMD5Checksum(String path) throws Exception
	{
		return FileUtil.getMD5Checksum(new FileInputStream(path));
	}
}
