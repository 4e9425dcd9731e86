/*
 * Declares what a behavior page exposes to its sheets: the document, the map from each attached
 * behavior instance to its sheet, selection callbacks, and removing or switching the sheet shown.
 */
package callera.sw.editors.behavior;

import java.util.HashMap;

import callera.core.engine.snippet.SnippetInstance;
import callera.sw.app.doc.CalleraDoc;

/**
 * A page listing the behaviors attached to an actor type, scene or actor, with one sheet of
 * attribute values per attached behavior.
 */
public interface AbstractBehaviorPage
{
	public CalleraDoc getDocument();
	
	public HashMap<SnippetInstance, SnippetSheet> getEditors();
	
	public void somethingSelected();
	
	public void nothingSelected();
	
	public void removeEditor(SnippetInstance s);
	
	public void switchEditor(SnippetInstance s);
}
