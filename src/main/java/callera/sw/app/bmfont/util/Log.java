/*
 * Static forwarding only: both error overloads pass the Throwable or message to Debug.error, info
 * passes it to Debug.log, and the private constructor blocks instances.
 */
package callera.sw.app.bmfont.util;

import callera.sw.util.debug.Debug;

/**
 * Log of the bitmap-font tools; it goes to the program's debug log.
 */
public final class Log
{
	private Log()
	{
	}

	public static void error(Throwable t)
	{
		Debug.error(t);
	}

	public static void error(String message)
	{
		Debug.error(message);
	}

	public static void info(String message)
	{
		Debug.log(message);
	}
}
