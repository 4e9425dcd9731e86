/*
 * Turns one actor element of a scene file into an ActorInstance. It parses the required attributes
 * and fills in defaults for the optional ones. It checks that the actor type exists in the game,
 * and reads the behaviour block if there is one. Any failure is logged and yields null instead of
 * an exception, so one bad actor does not stop the rest of a scene from loading.
 */
package callera.core.lib.actor;

import java.util.HashMap;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.Game;
import callera.core.lib.io.read.SceneReader;
import callera.sw.util.debug.Debug;

/**
 * Builds the actors of a scene file: &lt;actor aid name x y z a c sx sy group id&gt; with an
 * optional &lt;snippets&gt; child for customized actors.
 */
public final class ActorFactory
{
	private ActorFactory()
	{
	}

	/**
	 * Returns null, so the actor is dropped, when a required attribute (aid, x, y, z, id) is
	 * missing or malformed, or the game has no actor type with the given id.
	 */
	public static BaseActorInstance create(Game game, Element e)
	{
		try
		{
			// DOM returns "" for a missing attribute, and parseInt("") throws, which sends a
			// missing aid, x, y, z or id to the catch below.
			int ID = Integer.parseInt(e.getAttribute("aid"));
			String name = e.getAttribute("name");
			int x = Integer.parseInt(e.getAttribute("x"));
			int y = Integer.parseInt(e.getAttribute("y"));
			int layer = Integer.parseInt(e.getAttribute("z"));
			int typeID = Integer.parseInt(e.getAttribute("id"));
			// A missing or non-"true" c is read as false, so the actor is not customized.
			boolean customized = Boolean.parseBoolean(e.getAttribute("c"));
			// Optional attributes default to no rotation, unit scale and the game's default actor
			// group, but a present and malformed one still throws.
			float angle = e.hasAttribute("a") ? Float.parseFloat(e.getAttribute("a")) : 0;
			float scaleX = e.hasAttribute("sx") ? Float.parseFloat(e.getAttribute("sx")) : 1;
			float scaleY = e.hasAttribute("sy") ? Float.parseFloat(e.getAttribute("sy")) : 1;
			int groupID = e.hasAttribute("group") ? Integer.parseInt(e.getAttribute("group")) : Game.ACTOR_GROUP_ID;

			// instanceof is false for a null resource too, so an unknown ID and an ID of another
			// resource kind are both rejected.
			if(!(game.getResource(typeID) instanceof IActorType))
			{
				Debug.error("Dropping actor " + ID + ": no actor type " + typeID);
				return null;
			}

			// Left null when there is no snippets child; the actor then takes a copy of its type's
			// behaviours the first time they are asked for.
			HashMap<Integer, SnippetInstance> snippets = null;
			Element s = child(e, "snippets");

			if(s != null)
			{
				snippets = SceneReader.readSnippets(game, s);
			}

			// The constructor only takes a whole-number angle, so 0 is passed and the parsed float
			// angle and scales are set afterwards.
			ActorInstance a = new ActorInstance(ID, name, x, y, layer, 0, groupID, Reference.createReference(typeID), snippets, customized);
			a.setAngle(angle);
			a.setScaleX(scaleX);
			a.setScaleY(scaleY);

			return a;
		}

		catch(Exception ex)
		{
			Debug.error("Could not read actor: " + e.getAttribute("aid"));
			Debug.error(ex);
			return null;
		}
	}

	private static Element child(Element e, String tag)
	{
		// Looks only at direct children, so a snippets element nested deeper is not found; the
		// first match wins.
		for(int i = 0; i < e.getChildNodes().getLength(); i++)
		{
			if(e.getChildNodes().item(i) instanceof Element && ((Element) e.getChildNodes().item(i)).getTagName().equals(tag))
			{
				return (Element) e.getChildNodes().item(i);
			}
		}

		return null;
	}
}
