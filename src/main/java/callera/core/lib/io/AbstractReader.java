/*
 * Base for the per-type readers that IO dispatches to. A subclass says which type names it accepts
 * and builds a Resource from an element. The helpers here parse attributes: numbers throw when an
 * attribute is missing or malformed, while booleans and strings never throw.
 */
package callera.core.lib.io;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.api.Reference;
import callera.core.lib.Resource;

/**
 * Reads one kind of resource from its element in resources/data.xml. The read helpers throw on a
 * missing or malformed attribute, so required attributes stop the read.
 */
public abstract class AbstractReader
{
	public abstract boolean accepts(String type);

	/**
	 * map translates behaviour IDs of imported resources to their new IDs; it may be null.
	 */
	public abstract Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map);

	protected int readInt(Element e, String name)
	{
		// Surrounding spaces are trimmed first, so " 12 " reads as 12, but "" or "12a" throws
		// NumberFormatException.
		return Integer.parseInt(e.getAttribute(name).trim());
	}

	/**
	 * Only "true" (in any case) is true; a missing attribute is false.
	 */
	protected boolean readBool(Element e, String name)
	{
		// Not trimmed, so " true" reads as false.
		return Boolean.parseBoolean(e.getAttribute(name));
	}

	protected double readDouble(Element e, String name)
	{
		return Double.parseDouble(e.getAttribute(name).trim());
	}

	/**
	 * A missing attribute gives "".
	 */
	protected String readString(Element e, String name)
	{
		return e.getAttribute(name);
	}

	/**
	 * Runs a on each child element of e, in document order.
	 */
	protected void applyToChildren(Element e, Apply a)
	{
		NodeList list = e.getChildNodes();

		for(int i = 0; i < list.getLength(); i++)
		{
			if(list.item(i) instanceof Element)
			{
				a.apply((Element) list.item(i));
			}
		}
	}

	/**
	 * Reads a comma-separated list of integers, e.g. "1,2,3". A missing or empty attribute gives
	 * an empty array.
	 */
	public static int[] readIntArray(Element e, String name)
	{
		String s = e.getAttribute(name).trim();

		if(s.length() == 0)
		{
			return new int[0];
		}

		// String.split drops trailing empty parts, so "1,2," gives [1, 2].
		String[] parts = s.split(",");
		int[] values = new int[parts.length];

		for(int i = 0; i < parts.length; i++)
		{
			// Each part is trimmed, so "1, 2 ,3" gives [1, 2, 3], but an empty part in the middle,
			// as in "1,,2", throws NumberFormatException.
			values[i] = Integer.parseInt(parts[i].trim());
		}

		return values;
	}
}
