// Stand-in for the Flex SDK's flex2.compiler.io.FileUtil (the Flash compiler is not served by
// any registry): reads a text file.
package flex2.compiler.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil
{
	/**
	 * The file's text as UTF-8 (a leading byte order mark dropped), or null when it cannot be
	 * read.
	 */
	public static String readFile(File file)
	{
		try
		{
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			return text.startsWith("\uFEFF") ? text.substring(1) : text;
		}
		
		catch(IOException | RuntimeException e)
		{
			return null;
		}
	}
}
