/*
 * Serializes an actor type resource into an "actor" XML element. Identity, flags, physics body
 * settings and the sprite ID become attributes, and a "snippets" child holds one "s" element per
 * attached snippet instance. accepts gates resources by type, write builds the root element and
 * delegates to writeSnippets. writeSnippets filters out stale entries and calls writeSnippet for
 * each instance, which emits its property values as "prop" children.
 */
package callera.sw.io.write.resource;

import java.awt.Color;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseActorType;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.core.lib.io.AbstractWriter;
import callera.core.lib.io.GameAttributeWriter;
import callera.core.lib.io.IO;
import callera.core.lib.sprite.Sprite;
import callera.sw.util.debug.Debug;

/**
 * Responsible for generating ActorType XML nodes.
 */
public final class ActorTypeWriter implements AbstractWriter
{
	/**
	 * Determines if the resource is of an ActorType.
	 * @param resource is the resource to check for the type.
	 * @return <code>true</code> if the resource is an ActorType, otherwise <code>false</code>.
	 */
	@Override
	public boolean accepts(Resource resource)
	{
		// Only BaseActorType instances are accepted; write then casts the resource to IActorType.
		return (resource instanceof BaseActorType);
	}

	/**
	 * Writes all attributes of an ActorType to XML.
	 * @param document is the document provided to generate XML nodes.
	 * @param game is <code>this</code> game being written the ActorType to.
	 * @param resource is the resource that is an ActorType to be written to the XML.
	 * @param reference is the game's reference (unused here).
	 * @param type is the type of write being performed.
	 * @param originalID is the original ID that the resource had.
	 * @return the XML element of the ActorType that was written, or <code>null</code> on failure.
	 */
	@Override
	public Element write(Document document, Game game, Resource resource, Reference reference, IO.WriteType type, int originalID) 
	{	
		// Any exception while reading the actor is logged and the whole result becomes null rather
		// than a partial element.
		try
		{
			IActorType actor = (IActorType)resource;		
			Element root = document.createElement("actor");
			
			root.setAttribute("id", resource.getID() + "");
			root.setAttribute("name", resource.getName());
			root.setAttribute("desc", resource.getDescription());
			root.setAttribute("shared", resource.isShared() + "");
			root.setAttribute("oid", actor.getOnlineID() + "");
			root.setAttribute("gid", actor.getGroupID() + "");		
			root.setAttribute("atlasID", actor.getAtlasID() + "");
			root.setAttribute("lw", actor.isLightweight() + "");
			root.setAttribute("ascale", actor.getAutoScale() + "");
			root.setAttribute("continuous", actor.isContinuous() + "");		
			root.setAttribute("pausable", actor.isPausable() + "");
			root.setAttribute("touchable", actor.isTouchable() + "");	
			root.setAttribute("eventsnippetid", actor.getEventSnippetID() + "");	
			root.setAttribute("adamp", actor.getBody().angularDamping + "");
			root.setAttribute("fixedrot", actor.getBody().fixedRotation + "");
			root.setAttribute("ldamp", actor.getBody().linearDamping + "");
			root.setAttribute("inertia", actor.getBody().massData.I + "");			
			root.setAttribute("mass", actor.getBody().massData.mass + "");
			root.setAttribute("static", actor.getBody().isStatic + "");
			// A static body is always written with bodytype 0 whatever its stored bodyType; for
			// example, isStatic true with bodyType 2 gives bodytype="0".
			root.setAttribute("bodytype", (actor.getBody().isStatic ? 0 : actor.getBody().bodyType) + "");
			root.setAttribute("ignoreg", actor.getBody().ignoreGravity + "");		
			root.setAttribute("fric", actor.getBody().friction + "");
			root.setAttribute("rest", actor.getBody().restitution + "");
			
			Sprite sprite = actor.getSprite();
			
			// -1 marks an actor type that has no sprite.
			if(sprite == null)
			{
				root.setAttribute("sprite", "-1");
			}
			
			else
			{
				root.setAttribute("sprite", actor.getSprite().getID() + "");	
			}
			
			root.appendChild(writeSnippets(document, actor));
			
			return root;
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		return null;
	}
	
	/**
	 * Generates the Snippets for an ActorType.
	 * @param document is the document provided to generate a Snippet XML node.
	 * @param actor is the Actor Type which the snippets originate from.
	 * @return the XML element of the Snippets for the specified Actor.
	 */
	public Element writeSnippets(Document document, IActorType actor)
	{
		// Always returned, even when empty because no snippet qualifies.
		Element snippets = document.createElement("snippets");
		
		for(Integer snippetID : actor.getSnippets().keySet())
		{
			SnippetInstance snip = actor.getSnippets().get(snippetID);
			
			// Skips null instances, instances without a snippet, and snippets missing from the
			// current game's snippet list, so removed snippets drop out of the output. The id
			// written is the map key, not the snippet's own ID.
			if(snip == null || snip.getSnippet() == null || G.getGame().getSnippetList().get(snip.getSnippet().getID()) == null)
			{
				continue;
			}
			
			Element snippet = writeSnippet(document, actor, snip, snippetID);
			snippets.appendChild(snippet);
		}
		
		return snippets;
	}
	
	/**
	 * Writes a Snippet to the XML Node.
	 * @param document is the document provided to generate an XML Node.
	 * @param actor is the actor type the snippet belongs to.
	 * @param snip is the snippet to be stored.
	 * @param snippetID is the key of the snippet within the actor type.
	 * @return an XML Element of a snippet that originated with the specified Actor.
	 */
	public Element writeSnippet(Document document, IActorType actor, SnippetInstance snip, int snippetID)
	{
		Element snippet = document.createElement("s");
		snippet.setAttribute("id", snippetID + "");
		
		snippet.setAttribute("enabled", snip.isEnabled() + "");
		
		for(Integer propKey : snip.getValues().keySet())
		{
			// The key is unboxed, and the lookup with the int autoboxes it back to an equal
			// Integer, so it finds the same entry.
			int propID = (int)propKey;
			Object obj = snip.getValues().get(propID);			
			
			Element child = document.createElement("prop");
			
			child.setAttribute("id", "" + propID);
	
			// Defaults to "0" and is overwritten with "1" below when the value is written as a
			// list.
			child.setAttribute("list", "0");
			
			boolean isList = false;
			
			// A missing variable definition or type throws here. The error is logged and the value
			// is treated as a non-list unless it is itself an ArrayList.
			try
			{
				isList = snip.getSnippet().getVariables().get(propID).getType().equals("list");
			}	
			
			catch(Exception e)
			{
				Debug.error("Not a list. Moving on... (ActorTypeWriter:writeSnippet)");				
			}
			
			// List values are written as child elements with val left empty. A variable declared
			// as a list whose value is not an ArrayList gets list="1", no children and an empty
			// val.
			if(isList || obj instanceof ArrayList)
			{
				child.setAttribute("list", "1");
				
				if(obj instanceof ArrayList)
				{	
					ArrayList<Element> elements = GameAttributeWriter.writeList(document, (ArrayList)obj);
					
					for(Element elt : elements)
					{
						child.appendChild(elt);
					}
				}
				
				child.setAttribute("val", "");
			}
			
			else if(obj instanceof Color)
			{
				Color color = (Color)obj;
				// Colors become "r,g,b,a" with components from 0 to 255; for example, opaque red
				// is "255,0,0,255".
				child.setAttribute("val", color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + color.getAlpha());
			}
			
			else
			{
				// Any other value uses its string form, and a null value becomes "null".
				child.setAttribute("val", obj + "");
			}

			snippet.appendChild(child);
		}
		
		return snippet;
	}
}
