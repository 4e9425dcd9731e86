/*
 * Static helpers with no shared mutable state. Platform checks read os.name and os.version once at
 * class load, and phrase parsing uses precompiled patterns. The sorting helpers return new lists
 * and leave the caller's collection unchanged. The process runners drain both child streams
 * through StreamGobbler threads so the child cannot block on a full pipe. The date helpers convert
 * between server strings, epoch milliseconds and relative phrases.
 */
package callera.sw.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import callera.core.engine.base.BaseVariable;
import callera.core.lib.AbstractResource;
import callera.sw.Session;
import callera.sw.loc.Mnemonic;
import callera.sw.util.debug.Debug;

/**
 * Operating system tests, sorting, process and date helpers.
 */
public final class Util
{
	/**
	 * Lower-cased so the startsWith tests below match "Mac OS X", "Windows 10" and "Linux" alike.
	 * A missing property gives "", which matches no platform.
	 */
	private static final String OS = System.getProperty("os.name", "").toLowerCase();
	private static final String OS_VERSION = System.getProperty("os.version", "");
	
	/**
	 * Shortcut markup at the end of a phrase: "Save [Ctrl+S]", "Save As [Ctrl+Shift+S]",
	 * "Run [Alt+Shift+R]" or a bare key "Delete [X]".
	 */
	private static final Pattern MNEMONIC = Pattern.compile("^(.*?)\\s*\\[(?:(Ctrl\\+Shift|Alt\\+Shift|Ctrl)\\+)?(\\S)\\]$", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
	
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	
	private static final Set<String> JAVA_KEYWORDS = new HashSet<String>(Arrays.asList(
		"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
		"continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
		"for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
		"new", "package", "private", "protected", "public", "return", "short", "static", "strictfp", "super",
		"switch", "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile", "while",
		"true", "false", "null"));
	
	private Util()
	{
	}
	
	//=== Platform ===//
	
	public static boolean isMacOSX()
	{
		return OS.startsWith("mac");
	}
	
	public static boolean isWindows()
	{
		return OS.startsWith("windows");
	}
	
	public static boolean isLinux()
	{
		return OS.startsWith("linux");
	}
	
	public static boolean isWindowsVistaOrNewer()
	{
		// Windows reports Vista as 6.0, so later versions such as "6.1" and "10.0" also pass.
		return isWindows() && versionAtLeast(OS_VERSION, 6, 0);
	}
	
	public static boolean isWindows64Bit()
	{
		if(!isWindows())
		{
			return false;
		}
		
		// A 32-bit VM on 64-bit Windows still sees the 64-bit program files folder.
		return System.getenv("ProgramFiles(x86)") != null || System.getProperty("os.arch", "").contains("64");
	}
	
	public static boolean isMacOSXLeopardOrNewer()
	{
		return isMacOSX() && versionAtLeast(OS_VERSION, 10, 5);
	}
	
	public static boolean isMacOSXSnowLeopardOrNewer()
	{
		return isMacOSX() && versionAtLeast(OS_VERSION, 10, 6);
	}
	
	public static boolean isJava16orNewer()
	{
		// Older VMs report values like "1.6" or "1.8". From 9 on the value has no "1." prefix and
		// always counts as new enough. A missing property is read as "1.6".
		String v = System.getProperty("java.specification.version", "1.6");
		
		if(v.startsWith("1."))
		{
			return versionAtLeast(v, 1, 6);
		}
		
		return true;
	}
	
	private static boolean versionAtLeast(String version, int major, int minor)
	{
		// Splits on runs of non-digits: "10.5.8" gives 10 and 5, and "1.8" gives 1 and 8. A
		// leading non-digit leaves an empty first part, which is read as 0, so "x10" gives 0 and
		// 10.
		String[] parts = version.split("[^0-9]+");
		
		try
		{
			int ma = parts.length > 0 && !parts[0].equals("") ? Integer.parseInt(parts[0]) : 0;
			int mi = parts.length > 1 && !parts[1].equals("") ? Integer.parseInt(parts[1]) : 0;
			
			// Major decides first, and minor is compared only on a tie: 10.5 against 10.6 is
			// false, while 11.0 against 10.6 is true.
			return ma > major || (ma == major && mi >= minor);
		}
		
		catch(NumberFormatException e)
		{
			// With only digits in each part, parseInt fails only on a number too big for an int,
			// and such a version counts as too old.
			return false;
		}
	}
	
	//=== Phrases ===//
	
	/**
	 * Decodes the shortcut markup at the end of a phrase, or returns null when it has none.
	 * "Save [Ctrl+S]" gives value "Save", key 'S', type CTRL.
	 */
	public static Mnemonic getMnemonic(String phrase)
	{
		if(phrase == null)
		{
			return null;
		}
		
		// The lazy group 1 and \s* drop the spaces before the bracket. DOTALL lets the text part
		// span lines, and CASE_INSENSITIVE also accepts "ctrl+s".
		Matcher m = MNEMONIC.matcher(phrase);
		
		if(!m.matches())
		{
			return null;
		}
		
		// Group 2 is null for a bare key such as "[X]", which leaves the type NONE. If group 2 is
		// neither of the two-modifier forms, it can only be "Ctrl".
		String mods = m.group(2);
		int type = Mnemonic.NONE;
		
		if(mods != null)
		{
			if(mods.equalsIgnoreCase("Ctrl+Shift"))
			{
				type = Mnemonic.CTRLSHIFT;
			}
			
			else if(mods.equalsIgnoreCase("Alt+Shift"))
			{
				type = Mnemonic.ALTSHIFT;
			}
			
			else
			{
				type = Mnemonic.CTRL;
			}
		}
		
		// The key is upper-cased, so "Open [ctrl+o]" gives value "Open", key 'O' and type CTRL.
		return new Mnemonic(m.group(1), Character.toUpperCase(m.group(3).charAt(0)), type);
	}
	
	public static boolean isEmail(String s)
	{
		return s != null && EMAIL.matcher(s).matches();
	}
	
	public static boolean isJavaIdentifier(String s)
	{
		// Only characters are checked, so keywords such as "class" pass here; isJavaKeyword tests
		// those separately.
		if(s == null || s.length() == 0 || !Character.isJavaIdentifierStart(s.charAt(0)))
		{
			return false;
		}
		
		for(int i = 1; i < s.length(); i++)
		{
			if(!Character.isJavaIdentifierPart(s.charAt(i)))
			{
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean isJavaKeyword(String s)
	{
		// The set also holds the literals true, false and null. A null argument gives false.
		return JAVA_KEYWORDS.contains(s);
	}
	
	//=== Windows ===//
	
	/**
	 * Centers the window on the screen's usable area.
	 */
	public static void center(Window w)
	{
		// The maximum window bounds leave out areas such as taskbars and menu bars, so the window
		// is centred in the space that remains.
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension size = w.getSize();
		
		// max(0, ...) pins a window larger than the area to its top-left corner: a 1400-wide
		// window in a 1280-wide area gets x = screen.x.
		int x = screen.x + Math.max(0, (screen.width - size.width) / 2);
		int y = screen.y + Math.max(0, (screen.height - size.height) / 2);
		
		w.setLocation(x, y);
	}
	
	//=== Sorting ===//
	
	/**
	 * A sorted copy in the resources' natural order.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T extends AbstractResource> List<T> sortList(Collection<?> c)
	{
		List<T> list = new ArrayList<T>((Collection<T>) c);
		// The raw sort relies on each element's own compareTo.
		Collections.sort((List) list);
		
		return list;
	}
	
	/**
	 * A sorted copy, ignoring case.
	 */
	public static List<String> sortStringList(Collection<String> c)
	{
		List<String> list = new ArrayList<String>(c);
		Collections.sort(list, String.CASE_INSENSITIVE_ORDER);
		
		return list;
	}
	
	/**
	 * A copy sorted by each variable's order, then by name.
	 */
	public static <T extends BaseVariable> List<T> sortVarList(Collection<T> c)
	{
		List<T> list = new ArrayList<T>(c);
		
		Collections.sort(list, new Comparator<T>()
		{
			public int compare(T a, T b)
			{
				if(a.getOrder() != b.getOrder())
				{
					// Lower order comes first. Names break ties ignoring case, and "" + turns a
					// null name into "null".
					return a.getOrder() < b.getOrder() ? -1 : 1;
				}
				
				return ("" + a.getName()).compareToIgnoreCase("" + b.getName());
			}
		});
		
		return list;
	}
	
	/**
	 * A sorted copy: natural order for Comparable elements, otherwise by toString ignoring case.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> List<T> genericSort(Collection<T> c)
	{
		List<T> list = new ArrayList<T>(c);
		
		Collections.sort(list, new Comparator<T>()
		{
			public int compare(T a, T b)
			{
				// Natural order is used only when b is an instance of a's class, so mixed types
				// fall back to the text comparison instead of calling compareTo across types.
				if(a instanceof Comparable && b != null && a.getClass().isInstance(b))
				{
					return ((Comparable) a).compareTo(b);
				}
				
				// Nulls compare as the text "null".
				return ("" + a).compareToIgnoreCase("" + b);
			}
		});
		
		return list;
	}
	
	//=== Network, files ===//
	
	/**
	 * True when the URL answers a HEAD request with 200.
	 */
	public static boolean exists(String url)
	{
		try
		{
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are not followed, so a 301 or 302 answer counts as missing.
			con.setInstanceFollowRedirects(false);
			// The session value is used as milliseconds for both timeouts. A missing or
			// non-numeric value throws here, and the method returns false.
			int timeout = Integer.parseInt("" + Session.instance().get("net.timeout"));
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod("HEAD");
			
			return con.getResponseCode() == HttpURLConnection.HTTP_OK;
		}
		
		catch(Exception e)
		{
			Debug.log("Could not reach " + url + ": " + e);
			return false;
		}
	}
	
	public static boolean isImageWithExactSize(File f, int width, int height)
	{
		try
		{
			BufferedImage img = ImageIO.read(f);
			
			// A file that cannot be read, or that no ImageIO reader understands, counts as not
			// matching.
			return img != null && img.getWidth() == width && img.getHeight() == height;
		}
		
		catch(Exception e)
		{
			return false;
		}
	}
	
	//=== Processes ===//
	
	/**
	 * Runs a command line (split on spaces) in the given folder and waits for it. Returns its
	 * output.
	 */
	public static String runCommand(String command, String dir)
	{
		// Splitting on whitespace means an argument that contains spaces cannot pass through this
		// form; the list overload takes arguments as they are.
		return runCommand(Arrays.asList(command.trim().split("\\s+")), new File(dir), true);
	}
	
	/**
	 * Starts the command in dir. When wait is true, waits for it to end and returns its output
	 * (standard out, then standard error); otherwise returns "" at once and the output goes to
	 * the log.
	 */
	public static String runCommand(List<String> command, File dir, boolean wait)
	{
		Debug.log("Running: " + command + " in " + dir);
		
		try
		{
			Process p = new ProcessBuilder(command).directory(dir).start();
			
			// Both streams are drained on their own threads before any waiting, so a child that
			// writes a lot cannot stall on a full pipe.
			StreamGobbler out = new StreamGobbler(p.getInputStream(), "OUTPUT", wait);
			StreamGobbler err = new StreamGobbler(p.getErrorStream(), "ERROR", wait);
			out.start();
			err.start();
			
			if(!wait)
			{
				return "";
			}
			
			p.waitFor();
			// Joining after waitFor ensures the gobblers have read all output before getOutput is
			// called.
			out.join();
			err.join();
			
			// Standard output comes first and standard error after it, not interleaved in time
			// order.
			return out.getOutput() + err.getOutput();
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			return "";
		}
	}
	
	/**
	 * Runs the command in dir, hands each output line to r, and waits for it to end.
	 */
	public static void runCommandAndMonitor(List<String> command, File dir, StreamGobbler.StreamRunnable r)
	{
		Debug.log("Running: " + command + " in " + dir);
		
		try
		{
			Process p = new ProcessBuilder(command).directory(dir).start();
			
			// Both gobblers share r, so it can receive lines from two threads at once.
			StreamGobbler out = new StreamGobbler(p.getInputStream(), "OUTPUT", false, r);
			StreamGobbler err = new StreamGobbler(p.getErrorStream(), "ERROR", false, r);
			out.start();
			err.start();
			
			p.waitFor();
			out.join();
			err.join();
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
	}
	
	//=== Dates ===//
	
	/**
	 * The current time in milliseconds, as a string.
	 */
	public static String now()
	{
		return "" + System.currentTimeMillis();
	}
	
	/**
	 * Parses a server date, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd", into milliseconds. Gives 0
	 * when it cannot be read.
	 */
	public static long convertDateToTimestamp(String date)
	{
		if(date == null)
		{
			return 0;
		}
		
		String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
		
		for(String format : formats)
		{
			try
			{
				// Formats are tried in order. The full pattern goes first because parse accepts a
				// matching prefix, so a date-time string read with "yyyy-MM-dd" alone would lose
				// its time. The default time zone applies.
				return new SimpleDateFormat(format).parse(date.trim()).getTime();
			}
			
			catch(Exception e)
			{
			}
		}
		
		return 0;
	}
	
	/**
	 * "just now", "5 minutes ago", "3 hours ago", "2 days ago"; older than 30 days gives the
	 * date, such as "Mar 4, 2011". 0 gives "".
	 */
	public static String convertTimestampToFriendlyDate(long timestamp)
	{
		if(timestamp <= 0)
		{
			return "";
		}
		
		// A timestamp in the future gives negative seconds and therefore "just now".
		long seconds = (System.currentTimeMillis() - timestamp) / 1000;
		
		if(seconds < 60)
		{
			return "just now";
		}
		
		long minutes = seconds / 60;
		
		if(minutes < 60)
		{
			return plural(minutes, "minute");
		}
		
		long hours = minutes / 60;
		
		if(hours < 24)
		{
			return plural(hours, "hour");
		}
		
		long days = hours / 24;
		
		// For example, 59 s gives "just now", 90 s gives "1 minute ago", 7200 s gives "2 hours
		// ago", exactly 30 days still counts in days, and 31 days shows the date.
		if(days <= 30)
		{
			return plural(days, "day");
		}
		
		return new SimpleDateFormat("MMM d, yyyy").format(new Date(timestamp));
	}
	
	private static String plural(long n, String unit)
	{
		// Only exactly 1 is singular: "1 minute ago", but "2 minutes ago".
		return n + " " + unit + (n == 1 ? "" : "s") + " ago";
	}
}
