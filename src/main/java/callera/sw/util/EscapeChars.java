/*
 * Static string escapers. forXML, fromXML and forString convert special characters to entity or
 * backslash forms, while forDesignMode and fromDesignMode swap template slot characters for tokens
 * and back. Every method returns null for null input.
 */
package callera.sw.util;

/**
 * Escaping for XML attributes, code string literals, and block code templates ("design mode").
 */
public final class EscapeChars
{
	/*
	 * Block templates mark their slots with "~", "`" and "#<n>". User text put into a template is
	 * guarded with these tokens so later slot replacements cannot hit it; fromDesignMode restores
	 * the characters in the finished code. The tokens hold no regex replacement characters.
	 */
	private static final String TILDE = "[%TILDE%]";
	private static final String BACKTICK = "[%BTICK%]";
	private static final String HASH = "[%HASH%]";
	
	private EscapeChars()
	{
	}
	
	/**
	 * The replacements run tilde, then backtick, then hash. No token contains any of these
	 * characters, so a later step never rewrites a token added earlier: "a#b~" becomes
	 * "a[%HASH%]b[%TILDE%]".
	 */
	public static String forDesignMode(String s)
	{
		if(s == null)
		{
			return null;
		}
		
		return s.replace("~", TILDE).replace("`", BACKTICK).replace("#", HASH);
	}
	
	public static String fromDesignMode(String s)
	{
		if(s == null)
		{
			return null;
		}
		
		return s.replace(TILDE, "~").replace(BACKTICK, "`").replace(HASH, "#");
	}
	
	/**
	 * Escapes text for the inside of a double-quoted string literal.
	 */
	public static String forString(String s)
	{
		if(s == null)
		{
			return null;
		}
		
		// Characters are escaped one at a time. Control characters other than newline, carriage
		// return and tab pass through unchanged.
		StringBuilder b = new StringBuilder();
		
		for(char c : s.toCharArray())
		{
			switch(c)
			{
				case '\\': b.append("\\\\"); break;
				case '"': b.append("\\\""); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default: b.append(c);
			}
		}
		
		return b.toString();
	}
	
	public static String forXML(String s)
	{
		if(s == null)
		{
			return null;
		}
		
		StringBuilder b = new StringBuilder();
		
		for(char c : s.toCharArray())
		{
			switch(c)
			{
				// This is a single pass, so text that is already escaped is escaped again: "&lt;"
				// becomes "&amp;lt;".
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&#039;"); break;
				default: b.append(c);
			}
		}
		
		return b.toString();
	}
	
	public static String fromXML(String s)
	{
		if(s == null)
		{
			return null;
		}
		
		// &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<", undoing exactly one
		// forXML pass. Both &#039; and &apos; become an apostrophe.
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#039;", "'").replace("&apos;", "'").replace("&amp;", "&");
	}
}
