/*
 * Rebuilds a snippet's custom event receivers from the element children of an XML node. Each child
 * becomes an event Definition carrying its id, block id and a tag, and is registered on the
 * snippet under that id.
 */
package callera.sw.io;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.Game;
import callera.core.lib.io.SnippetHandler;
import callera.sw.editors.snippet.designer.Block;
import callera.sw.editors.snippet.designer.Definition;

public class EditorSnippetHandler implements SnippetHandler
{
	public void handleBlocks(ISnippet currSnippet, Element field, Game game)
	{
		NodeList itemList = field.getChildNodes();
		
		for(int i = 0; i < itemList.getLength(); i++)
		{
			if(itemList.item(i) instanceof Element)
			{
				Element elt = (Element) itemList.item(i);
				
				// Tags starting with receiver get a receiver- tag and all others a ureceiver- tag,
				// so id 3 with blockID 7 gives receiver-3-7 or ureceiver-3-7.
				boolean isMounted = elt.getTagName().startsWith("receiver");
				// Both ids are parsed strictly, so a missing or non-numeric attribute throws
				// NumberFormatException out of handleBlocks.
				int ID = Integer.parseInt(elt.getAttribute("id"));
				int blockID = Integer.parseInt(elt.getAttribute("blockID"));

				Definition def = new Definition
				(
					Definition.Category.EVENTS,
					"doesnt-matter",
					new Definition.Type[] {Definition.Type.CODE_BLOCK},
					null,
					"event.cmsg",
					Block.BlockType.EVENT,
					Definition.Type.VOID
				);
				
				def.ID = ID;
				def.customBlockID = blockID;
				
				if(isMounted)
				{
					def.tag = "receiver-" + def.ID + "-" + def.customBlockID;
				}
				
				else
				{
					def.tag = "ureceiver-" + def.ID + "-" + def.customBlockID;
				}
				
				currSnippet.addCustomReceiver(ID, def);
			}
		}
	}
}
