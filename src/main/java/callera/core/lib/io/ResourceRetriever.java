package callera.core.lib.io;

import java.io.InputStream;

/**
 * Opens a file of the open game, given its path relative to the game folder.
 */
public interface ResourceRetriever
{
	/**
	 * Returns null if the file cannot be opened.
	 */
	public InputStream getResource(String url);
}
