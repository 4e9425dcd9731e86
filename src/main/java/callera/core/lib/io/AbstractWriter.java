/*
 * Lets each resource kind supply its own writer; IO.write asks the registered writers in turn
 * through accepts and uses the first that says yes.
 */
package callera.core.lib.io;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Game;
import callera.core.lib.Resource;

/**
 * Writes one kind of resource: its element for resources/data.xml, plus any files it keeps beside
 * it.
 */
public interface AbstractWriter
{
	public boolean accepts(Resource r);

	/**
	 * Returns the resource's element, or null if it could not be written. originalID is the ID
	 * the resource had before it was renumbered for sharing.
	 */
	public Element write(Document document, Game game, Resource r, Reference ref, IO.WriteType type, int originalID);
}
