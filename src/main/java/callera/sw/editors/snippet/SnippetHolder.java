/*
 * Gives access to a snippet's base model and its current text.
 */
package callera.sw.editors.snippet;

import callera.core.engine.base.BaseSnippet;

public interface SnippetHolder
{
	public BaseSnippet getModel();
	public String getText();
}
