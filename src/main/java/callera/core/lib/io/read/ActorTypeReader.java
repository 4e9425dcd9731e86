/*
 * Builds an IActorType from its XML element. The physics attributes go into a BodyDef, and each
 * behaviour under snippets becomes a SnippetInstance with its property values. List-valued
 * properties are read by readList into typed items in order. When a map is given, behaviour IDs
 * and the event behaviour ID are translated through it before use.
 */
package callera.core.lib.io.read;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractReader;
import callera.core.physics.common.BodyDef;

/**
 * Reads an actor type: &lt;actor ... sprite&gt; with its behaviours in &lt;snippets&gt;&lt;s id
 * enabled&gt;&lt;prop id list val/&gt;. The sprite attribute is required; the others fall back to
 * the defaults of a new actor type.
 */
public final class ActorTypeReader extends AbstractReader
{
	/**
	 * One item of a list value: its type ("number", "text", "bool", ...) and its value as written.
	 */
	public static class ListElement
	{
		public String type;
		/**
		 * readList stores the raw attribute string here, with no conversion by type.
		 */
		public Object value;

		public ListElement(String type, Object value)
		{
			this.type = type;
			this.value = value;
		}

		/**
		 * Shows only the value, not the type.
		 */
		public String toString()
		{
			return "" + value;
		}
	}

	@Override
	public boolean accepts(String type)
	{
		return type.equals("actor");
	}

	/**
	 * map translates the behaviour IDs of an imported actor type to the IDs they were given in
	 * this game; IDs not in it are kept.
	 */
	@Override
	public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{
		int spriteID = readInt(e, "sprite");

		BodyDef b = new BodyDef();
		b.massData.mass = readFloat(e, "mass", 1);
		b.massData.I = readFloat(e, "inertia", 1);
		b.friction = readFloat(e, "fric", .2f);
		b.restitution = readFloat(e, "rest", 0);
		b.linearDamping = readFloat(e, "ldamp", 0);
		b.angularDamping = readFloat(e, "adamp", 0);
		b.fixedRotation = readBool(e, "fixedrot");
		b.isStatic = readBool(e, "static");
		b.ignoreGravity = readBool(e, "ignoreg");
		// The body type defaults to 0 for a static body and 2 otherwise. A written value is parsed
		// as a float and truncated, so "2.0" gives 2.
		b.bodyType = (int) readFloat(e, "bodytype", b.isStatic ? 0 : 2);
		// Sleeping is always off for an actor type read here, whatever the file says.
		b.allowSleep = false;
		b.isSleeping = false;

		// The TreeMap keeps the behaviours in ascending ID order after translation, and a repeated
		// ID keeps the last one read. Every snippets child is read, so several snippets elements
		// merge into one map.
		Map<Integer, SnippetInstance> snippets = new TreeMap<Integer, SnippetInstance>();
		NodeList list = e.getChildNodes();

		for(int i = 0; i < list.getLength(); i++)
		{
			if(list.item(i) instanceof Element && ((Element) list.item(i)).getTagName().equals("snippets"))
			{
				readSnippets((Element) list.item(i), snippets, map);
			}
		}

		// The event behaviour ID is -1 when absent and, like the behaviour IDs, is translated only
		// when the map holds it.
		int eventSnippetID = (int) readFloat(e, "eventsnippetid", -1);

		if(map != null && map.containsKey(eventSnippetID))
		{
			eventSnippetID = map.get(eventSnippetID);
		}

		// atlasID is clamped to 0 or more, gid defaults to 3 and oid to -1. ascale, continuous,
		// pausable and touchable are on unless written, while shared and lw go through readBool.
		return new IActorType(r, name, readString(e, "desc"), readBool(e, "shared"), (int) readFloat(e, "oid", -1),
			(int) readFloat(e, "gid", 3), Math.max(0, (int) readFloat(e, "atlasID", 0)), Reference.createReference(spriteID),
			snippets, b, readBool(e, "lw"), readFlag(e, "ascale"), readFlag(e, "continuous"), readFlag(e, "pausable"),
			readFlag(e, "touchable"), eventSnippetID);
	}

	/**
	 * Every child element counts as one behaviour whatever its tag. A missing or malformed id
	 * throws NumberFormatException, which ends the whole read.
	 */
	private void readSnippets(Element root, Map<Integer, SnippetInstance> snippets, HashMap<Integer, Integer> map)
	{
		NodeList list = root.getChildNodes();

		for(int i = 0; i < list.getLength(); i++)
		{
			if(!(list.item(i) instanceof Element))
			{
				continue;
			}

			Element s = (Element) list.item(i);
			int snippetID = Integer.parseInt(s.getAttribute("id"));

			if(map != null && map.containsKey(snippetID))
			{
				snippetID = map.get(snippetID);
			}

			HashMap<Integer, Object> values = new HashMap<Integer, Object>();
			NodeList props = s.getChildNodes();

			for(int j = 0; j < props.getLength(); j++)
			{
				if(props.item(j) instanceof Element)
				{
					Element p = (Element) props.item(j);
					// A property's value is the val string, or the ArrayList from readList when
					// list is "1". A repeated property id keeps the last value.
					Object value = p.getAttribute("val");

					if(p.getAttribute("list").equals("1"))
					{
						value = readList(p);
					}

					values.put(Integer.parseInt(p.getAttribute("id")), value);
				}
			}

			// A missing enabled attribute means enabled; otherwise only a case-insensitive "true"
			// enables it.
			boolean enabled = !s.hasAttribute("enabled") || Boolean.parseBoolean(s.getAttribute("enabled"));
			snippets.put(snippetID, new SnippetInstance(snippetID, values, enabled));
		}
	}

	/**
	 * A missing attribute gives the default; a malformed one throws.
	 */
	private float readFloat(Element e, String name, float def)
	{
		return e.hasAttribute(name) ? Float.parseFloat(e.getAttribute(name)) : def;
	}

	/**
	 * A flag that is on unless the file says otherwise.
	 */
	private boolean readFlag(Element e, String name)
	{
		return !e.hasAttribute(name) || readBool(e, name);
	}

	/**
	 * Reads the items of a list value: each child element is one item, its tag the item type and
	 * its value attribute the value. Items are ordered by their order attribute when present.
	 */
	public static ArrayList<ListElement> readList(Element e)
	{
		// Example: children with order 2, 0, none and 0 give the order-0 item, then the order-2
		// item, then the unnumbered item and the second order-0 item in document order.
		TreeMap<Integer, ListElement> ordered = new TreeMap<Integer, ListElement>();
		ArrayList<ListElement> unordered = new ArrayList<ListElement>();
		NodeList list = e.getChildNodes();

		for(int i = 0; i < list.getLength(); i++)
		{
			if(list.item(i) instanceof Element)
			{
				Element c = (Element) list.item(i);
				ListElement le = new ListElement(c.getTagName(), c.getAttribute("value"));

				try
				{
					// A missing or non-integer order throws here and is caught, which sends the
					// item to the unordered tail. A duplicate order does the same.
					int order = Integer.parseInt(c.getAttribute("order"));

					if(!ordered.containsKey(order))
					{
						ordered.put(order, le);
						continue;
					}
				}

				catch(NumberFormatException ex)
				{
				}

				unordered.add(le);
			}
		}

		ArrayList<ListElement> result = new ArrayList<ListElement>(ordered.values());
		result.addAll(unordered);

		return result;
	}
}
