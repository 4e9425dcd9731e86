/*
 * Builds the attributes element of the game file from the game's attributes. Each attribute
 * becomes one element named by its type. A list value is written as numbered child elements, and
 * any other value as text in the value attribute. writeList is public so other writers can emit
 * list values in the same form.
 */
package callera.core.lib.io;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.engine.snippet.GameAttribute;
import callera.core.lib.Game;
import callera.core.lib.io.read.ActorTypeReader;

/**
 * Writes the game attributes (&lt;attributes&gt; of &lt;number|text|bool|list id cid name value
 * save&gt;) and list values, in the form AttributeMap and ActorTypeReader.readList read.
 */
public final class GameAttributeWriter
{
	private GameAttributeWriter()
	{
	}

	public static Element write(Document d, Game game)
	{
		Element root = d.createElement("attributes");

		for(GameAttribute a : game.getAttributes().getAll())
		{
			// The tag is the attribute's type as stored, so the type must be a valid XML name.
			Element e = d.createElement(a.getType());
			e.setAttribute("id", "" + a.getID());
			e.setAttribute("cid", "" + a.getCategoryID());
			e.setAttribute("name", a.getName());
			// Always written as "false"; nothing read from the attribute decides it.
			e.setAttribute("save", "false");

			if(a.getValue() instanceof ArrayList)
			{
				// List attributes keep an empty value attribute; their items are the child
				// elements.
				e.setAttribute("value", "");

				for(Element item : writeList(d, (ArrayList<?>) a.getValue()))
				{
					e.appendChild(item);
				}
			}

			else
			{
				// A null value is written as "" rather than the text "null".
				e.setAttribute("value", a.getValue() == null ? "" : "" + a.getValue());
			}

			root.appendChild(e);
		}

		return root;
	}

	/**
	 * One element per item, tagged with the item type and numbered 0, 1, 2 in list order. Items
	 * that are not list elements are written as text.
	 */
	public static ArrayList<Element> writeList(Document d, ArrayList<?> list)
	{
		ArrayList<Element> elements = new ArrayList<Element>();
		int order = 0;

		for(Object o : list)
		{
			String type = o instanceof ActorTypeReader.ListElement ? ((ActorTypeReader.ListElement) o).type : "text";
			Element e = d.createElement(type);
			e.setAttribute("order", "" + order);
			// The item's string form is the value, so a list element is written as whatever its
			// toString returns.
			e.setAttribute("value", "" + o);
			elements.add(e);
			order++;
		}

		return elements;
	}
}
