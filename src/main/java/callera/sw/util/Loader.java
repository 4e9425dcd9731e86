/*
 * Resolves classpath resources through this class's loader after stripping a leading slash. It
 * caches classpath icons by path and falls back to one shared blank icon whenever an icon is
 * missing. All key=value readers go through readPairs, which turns a file into trimmed key/value
 * pairs; readLocalDictionary, readLanguageFile and getLanguageNames differ only in where the pairs
 * go. writeLocalDictionary writes the same format back, sorted and in UTF-8.
 */
package callera.sw.util;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import callera.sw.loc.Language;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.PunchIconFactory;

/**
 * Loads icons and other resources from the classpath (paths like "res/global/icon16.png"),
 * icons from disk, and the key=value files used for settings, locales and language packs.
 */
public final class Loader
{
	/**
	 * Keyed by the path as given, so "/res/a.png" and "res/a.png" are cached separately even
	 * though they load the same resource. Guarded by the lock of loadIcon.
	 */
	private static final HashMap<String, ImageIcon> icons = new HashMap<String, ImageIcon>();
	/**
	 * Created on the first getBlankIcon call and shared by every fallback.
	 */
	private static ImageIcon blankIcon;
	
	private Loader()
	{
	}
	
	//=== Classpath resources ===//
	
	public static URL getResource(String path)
	{
		// ClassLoader names take no leading slash, hence stripSlash.
		return Loader.class.getClassLoader().getResource(stripSlash(path));
	}
	
	public static InputStream getResourceAsStream(String path)
	{
		InputStream is = Loader.class.getClassLoader().getResourceAsStream(stripSlash(path));
		
		if(is == null)
		{
			// The missing resource is logged but null is still returned, so callers must check.
			Debug.error("Missing resource: " + path);
		}
		
		return is;
	}
	
	/**
	 * Loads an icon from the classpath. Icons are cached by path; a missing one is logged and
	 * replaced by the blank icon, so callers never get null.
	 */
	public static synchronized ImageIcon loadIcon(String path)
	{
		ImageIcon icon = icons.get(path);
		
		if(icon == null)
		{
			URL url = getResource(path);
			
			// Missing icons are not cached, so every later call looks the resource up again and
			// logs again.
			if(url == null)
			{
				Debug.error("Missing icon: " + path);
				return getBlankIcon();
			}
			
			icon = new ImageIcon(url);
			icons.put(path, icon);
		}
		
		return icon;
	}
	
	/**
	 * The classpath icon with a punched (engraved) look.
	 */
	public static ImageIcon loadPunchIcon(String path)
	{
		// A missing icon still yields a punched image, built from the blank icon.
		return PunchIconFactory.createPunchedIcon(loadIcon(path).getImage(), 2);
	}
	
	/**
	 * Loads an icon from a file on disk, read afresh each time. A missing or unreadable file
	 * gives the blank icon.
	 */
	public static ImageIcon loadLocalIcon(String path)
	{
		try
		{
			File f = new File(path);
			
			if(f.exists())
			{
				BufferedImage img = ImageIO.read(f);
				
				if(img != null)
				{
					return new ImageIcon(img);
				}
			}
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		Debug.log("Could not load local icon: " + path);
		return getBlankIcon();
	}
	
	public static ImageIcon getWarningIcon()
	{
		return loadIcon("res/common/warning.png");
	}
	
	/**
	 * A transparent 16x16 icon.
	 */
	public static synchronized ImageIcon getBlankIcon()
	{
		if(blankIcon == null)
		{
			// TYPE_INT_ARGB pixels start at zero, which is fully transparent.
			blankIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		}
		
		return blankIcon;
	}
	
	private static String stripSlash(String path)
	{
		// Only one slash is removed: "//x" becomes "/x".
		return path.startsWith("/") ? path.substring(1) : path;
	}
	
	//=== key=value files ===//
	
	public static void readLocalDictionary(String path, Map<String, Object> map)
	{
		readLocalDictionary(path, map, "UTF-8");
	}
	
	/**
	 * Reads a file of key=value lines into map; the values are put as strings. Blank lines and
	 * lines starting with # are skipped, as are lines without '='. A missing file leaves map as
	 * it was.
	 */
	public static void readLocalDictionary(String path, Map<String, Object> map, String encoding)
	{
		for(String[] pair : readPairs(path, encoding))
		{
			// Later lines overwrite earlier lines with the same key, and they also replace any
			// entries already in map under those keys.
			map.put(pair[0], pair[1]);
		}
	}
	
	/**
	 * Writes map as key=value lines, sorted by key. Null values are left out; line breaks in a
	 * value become spaces.
	 */
	public static void writeLocalDictionary(String path, Map<String, Object> map)
	{
		PrintWriter out = null;
		
		try
		{
			File f = new File(path);
			
			if(f.getParentFile() != null)
			{
				f.getParentFile().mkdirs();
			}
			
			// FileOutputStream truncates the file, so keys missing from map disappear from it. The
			// output is always UTF-8, whatever encoding the file was read with.
			out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
			
			// Copying into a TreeMap sorts the entries by key, which gives a stable file order.
			for(Map.Entry<String, Object> e : new TreeMap<String, Object>(map).entrySet())
			{
				if(e.getValue() != null)
				{
					// A value "a\r\nb" is written as "a b", and readPairs trims outer spaces when
					// the file is read back.
					out.println(e.getKey() + "=" + ("" + e.getValue()).replace("\r", "").replace('\n', ' '));
				}
			}
		}
		
		catch(Exception e)
		{
			Debug.log("Could not write " + path);
			Debug.error(e);
		}
		
		finally
		{
			if(out != null)
			{
				// Closing flushes the buffered lines into the file.
				out.close();
			}
		}
	}
	
	/**
	 * Reads one module of a language pack. Same syntax as readLocalDictionary; in a value, "\n"
	 * stands for a line break. Each phrase goes to the pack through addPhrase.
	 */
	public static void readLanguageFile(String path, LanguagePack pack, HashMap<String, String> phrases, String encoding)
	{
		for(String[] pair : readPairs(path, encoding))
		{
			// Only the two-character sequence backslash-n is decoded, so a value written in the
			// file as Line\nTwo becomes two lines.
			String phrase = pair[1].replace("\\n", "\n");
			
			// When a pack is given, phrases go only through addPhrase; the phrases map is used
			// only when pack is null.
			if(pack != null)
			{
				pack.addPhrase(pair[0], phrase);
			}
			
			else
			{
				phrases.put(pair[0], phrase);
			}
		}
	}
	
	/**
	 * The languages listed in lang/locales.txt (code=Name lines), sorted by name.
	 */
	public static Object[] getLanguageNames()
	{
		List<Language> list = new ArrayList<Language>();
		
		for(String[] pair : readPairs(Locations.LOCALES, "UTF-8"))
		{
			// Every language is built with the same empty second argument and UTF-8.
			list.add(new Language(pair[0], "", pair[1], "UTF-8"));
		}
		
		Collections.sort(list, new Comparator<Language>()
		{
			public int compare(Language a, Language b)
			{
				// The comparison ignores case, and Collections.sort is stable, so names that
				// differ only in case keep their file order.
				return a.name.compareToIgnoreCase(b.name);
			}
		});
		
		return list.toArray();
	}
	
	private static List<String[]> readPairs(String path, String encoding)
	{
		List<String[]> pairs = new ArrayList<String[]>();
		File f = new File(path);
		
		// A missing file is logged and gives an empty list, so callers simply add nothing.
		if(!f.exists())
		{
			Debug.log("File not found: " + path);
			return pairs;
		}
		
		BufferedReader in = null;
		
		try
		{
			in = new BufferedReader(new InputStreamReader(new FileInputStream(f), encoding == null ? "UTF-8" : encoding));
			String line;
			boolean first = true;
			
			while((line = in.readLine()) != null)
			{
				// A byte order mark at the start of the file is not part of the first key.
				if(first && line.startsWith("\uFEFF"))
				{
					line = line.substring(1);
				}
				
				// Cleared after the first line whether or not it had a byte order mark, so a
				// U+FEFF later in the file stays as text.
				first = false;
				
				String trimmed = line.trim();
				// The first '=' splits the line, so values may contain '=': "a=b=c" gives key "a"
				// and value "b=c". The index comes from the untrimmed line, so "  =x" has index 2
				// and passes this step, and its empty key is dropped below.
				int index = line.indexOf('=');
				
				// index <= 0 covers lines with no '=' (-1) and lines that begin with '=' (0).
				if(trimmed.equals("") || trimmed.startsWith("#") || index <= 0)
				{
					continue;
				}
				
				String key = line.substring(0, index).trim();
				String value = line.substring(index + 1).trim();
				
				if(!key.equals(""))
				{
					pairs.add(new String[] {key, value});
				}
			}
		}
		
		catch(Exception e)
		{
			Debug.log("Could not read " + path);
			// Pairs read before the failure are still returned.
			Debug.error(e);
		}
		
		finally
		{
			try
			{
				if(in != null)
				{
					in.close();
				}
			}
			
			catch(Exception e)
			{
			}
		}
		
		return pairs;
	}
}
