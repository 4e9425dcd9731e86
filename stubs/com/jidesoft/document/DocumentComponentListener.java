// Stand-in for JIDE's commercial com.jidesoft.document.DocumentComponentListener: receives the
// open, activate, deactivate, closing (may veto through setAllowClosing(false)), closed and move
// notices of a DocumentComponent.
package com.jidesoft.document;

import java.util.EventListener;

public interface DocumentComponentListener extends EventListener
{
	void documentComponentOpened(DocumentComponentEvent e);
	
	void documentComponentClosing(DocumentComponentEvent e);
	
	void documentComponentClosed(DocumentComponentEvent e);
	
	void documentComponentMoving(DocumentComponentEvent e);
	
	void documentComponentMoved(DocumentComponentEvent e);
	
	void documentComponentActivated(DocumentComponentEvent e);
	
	void documentComponentDeactivated(DocumentComponentEvent e);
}
