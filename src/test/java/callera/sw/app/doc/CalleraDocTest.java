package callera.sw.app.doc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Editors set up their fields (firing their own change listeners) before the document opens;
 * only changes made once it is open count, so its tab can show the first real one with a "*".
 */
class CalleraDocTest
{
	@Test
	void changesCountOnlyOnceTheDocumentIsOpen()
	{
		CalleraDoc doc = CalleraDoc.createNormalDocument(null);
		
		doc.markAsDirty();
		assertFalse(doc.isDirty());
		
		doc.opened();
		doc.markAsDirty();
		assertTrue(doc.isDirty());
	}
}
