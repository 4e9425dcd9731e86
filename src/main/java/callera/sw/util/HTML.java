/*
 * Each helper concatenates tags around its input without escaping, so markup in s passes through.
 * Calls nest, as in wrap(center(s)).
 */
package callera.sw.util;

/**
 * Small helpers that wrap text in HTML for Swing labels.
 */
public final class HTML
{
	private HTML()
	{
	}
	
	public static String wrap(String s)
	{
		return "<html>" + s + "</html>";
	}
	
	public static String center(String s)
	{
		return "<center>" + s + "</center>";
	}
	
	public static String biggerFont(String s)
	{
		return "<font size=+1>" + s + "</font>";
	}
	
	public static String tinyFont(String s)
	{
		return "<font size=2>" + s + "</font>";
	}
}
