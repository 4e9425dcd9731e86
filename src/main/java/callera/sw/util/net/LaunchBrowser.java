/*
 * Opens a URI with the desktop browse action when Java supports it. Otherwise it starts the usual
 * opener command for Linux or Mac OS X, and failing both, the Windows one. Both public methods log
 * failures instead of throwing.
 */
package callera.sw.util.net;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import callera.sw.util.Util;
import callera.sw.util.debug.Debug;

/**
 * Opens web pages and local files in the system's browser.
 */
public final class LaunchBrowser
{
	private LaunchBrowser()
	{
	}
	
	public static void openExternalURL(String url)
	{
		try
		{
			// Spaces are encoded first because the URI constructor rejects them; e.g. " docs/my
			// page.html " becomes "docs/my%20page.html".
			open(new URI(url.trim().replace(" ", "%20")));
		}
		
		catch(Exception e)
		{
			Debug.log("Could not open " + url);
			Debug.error(e);
		}
	}
	
	/**
	 * Opens a file on disk, given by its path.
	 */
	public static void openLocalURL(String path)
	{
		try
		{
			open(new File(path).getAbsoluteFile().toURI());
		}
		
		catch(Exception e)
		{
			Debug.log("Could not open " + path);
			Debug.error(e);
		}
	}
	
	private static void open(URI uri) throws Exception
	{
		if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
		{
			Desktop.getDesktop().browse(uri);
		}
		
		else if(Util.isLinux())
		{
			new ProcessBuilder("xdg-open", uri.toString()).start();
		}
		
		else if(Util.isMacOSX())
		{
			new ProcessBuilder("open", uri.toString()).start();
		}
		
		else
		{
			new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", uri.toString()).start();
		}
	}
}
