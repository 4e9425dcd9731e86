/*
 * Extends Properties with getters that parse lists, numbers and colours, returning a default
 * instead of throwing.
 */
package callera.sw.io.write.resource;

import java.awt.Color;
import java.util.Properties;

/**
 * key=value settings with typed getters. Lists are comma-separated ("A-Z,0-9"); colours are hex
 * ("ff8800", "#ff8800", or with alpha first "80ff8800") or "r,g,b[,a]".
 */
public class CoreProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	/**
	 * The entries of a list, or null when the key is missing. Entries are not trimmed, so an
	 * entry may be a single space.
	 */
	public String[] getListProperty(String key)
	{
		String value = getProperty(key);
		// A limit of -1 keeps trailing empty entries: "A,,B," gives A, an empty entry, B and
		// another empty entry.
		return value == null ? null : value.split(",", -1);
	}

	public String[] getListProperty(String key, String def)
	{
		String[] list = getListProperty(key);
		// The default becomes the only entry of the list.
		return list == null ? new String[] {def} : list;
	}

	/**
	 * A missing or malformed value gives def.
	 */
	public float getFloatProperty(String key, float def)
	{
		try
		{
			// A missing key gives null, whose trim throws, so it falls to def like any parse
			// error.
			return Float.parseFloat(getProperty(key).trim());
		}

		catch(Exception e)
		{
			return def;
		}
	}

	public int getIntProperty(String key, int def)
	{
		try
		{
			return Integer.parseInt(getProperty(key).trim());
		}

		catch(Exception e)
		{
			return def;
		}
	}

	/**
	 * A missing or malformed value gives def.
	 */
	public Color getColorProperty(String key, Color def)
	{
		String value = getProperty(key);

		if(value == null || value.trim().length() == 0)
		{
			return def;
		}

		value = value.trim();

		try
		{
			if(value.contains(","))
			{
				String[] p = value.split(",");
				int a = p.length > 3 ? Integer.parseInt(p[3].trim()) : 255;
				// Components outside 0-255 make the Color constructor throw, which also gives def.
				return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()), a);
			}

			if(value.startsWith("#"))
			{
				value = value.substring(1);
			}

			long rgb = Long.parseLong(value, 16);
			// More than six digits means the top byte is alpha: "80ff8800" has alpha 0x80, while
			// "ff8800" is opaque.
			return new Color((int) rgb, value.length() > 6);
		}

		catch(Exception e)
		{
			return def;
		}
	}
}
