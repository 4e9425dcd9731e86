/*
 * Checks that IO turns a data.xml element into a resource through the reader registered for its
 * type name, and that it returns null when the element lacks attributes the reader needs or when
 * no reader answers to the type.
 */
package callera.core.lib.io;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.lib.io.read.ActorTypeReader;

/**
 * Reading resources from their data.xml elements: required attributes and list values.
 */
class IOTest
{
	static
	{
		// IO.read looks readers up by type name, so the actor reader must be registered before any
		// test calls it.
		IO.registerReader(new ActorTypeReader());
	}

	@Test
	void actorTypeIsReadWithItsBehaviours()
	{
		Element e = IO.readXMLFromString("<actor id='4' name='Hero' sprite='3' gid='5' mass='2.5' bodytype='1'>"
			+ "<snippets><s id='7' enabled='false'><prop id='1' list='0' val='12'/>"
			+ "<prop id='2' list='1' val=''><text order='1' value='b'/><number order='0' value='3'/></prop></s></snippets></actor>");

		IActorType a = (IActorType) IO.read(Reference.createReference(4), "actor", "Hero", e);

		assertEquals(3, a.getSpriteReference().getID());
		assertEquals(5, a.getGroupID());
		assertEquals(2.5f, a.getBody().massData.mass);
		assertEquals(1, a.getBody().bodyType);
		assertTrue(a.isTouchable());
		assertFalse(a.getSnippets().get(7).isEnabled());
		assertEquals("12", a.getSnippets().get(7).getValue(1));
		// List items sort by their order attribute, not by document order: number 3 (order 0)
		// comes before text b (order 1).
		assertEquals("[3, b]", a.getSnippets().get(7).getValue(2).toString());
	}

	@Test
	void resourceWithoutRequiredAttributeIsNotRead()
	{
		Element e = IO.readXMLFromString("<actor id='4' name='Hero'/>");

		assertNull(IO.read(Reference.createReference(4), "actor", "Hero", e));
		assertNull(IO.read(Reference.createReference(4), "no-such-type", "Hero", e));
	}
}
