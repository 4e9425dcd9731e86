/*
 * Opens resources as files under the current game location, for callers that read resources
 * through the ResourceRetriever interface.
 */
package callera.sw.io;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import callera.core.lib.G;
import callera.core.lib.io.ResourceRetriever;
import callera.sw.util.debug.Debug;

public class EditorResourceRetriever implements ResourceRetriever
{
	@Override
	public InputStream getResource(String url) 
	{
		String loc = G.getCurrentGameURL();
		
		try
		{
			// A missing or unreadable file is logged and gives null, which callers must check; a
			// returned stream is the caller's to close.
			return new BufferedInputStream(new FileInputStream(loc + "/" + url));
		}
		
		catch(Exception e)
		{
			Debug.error("No such JAR file or directory: " + loc + "/" + url);
			
			return null;
		}		
	}
}
