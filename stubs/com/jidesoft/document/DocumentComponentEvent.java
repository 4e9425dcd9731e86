// Stand-in for JIDE's commercial com.jidesoft.document.DocumentComponentEvent: the event a
// DocumentPane sends to a document's listeners; it carries the document it is about.
package com.jidesoft.document;

import java.util.EventObject;

public class DocumentComponentEvent extends EventObject
{
	public DocumentComponentEvent(DocumentComponent document)
	{
		super(document);
	}
	
	public DocumentComponent getDocumentComponent()
	{
		return (DocumentComponent) getSource();
	}
}
