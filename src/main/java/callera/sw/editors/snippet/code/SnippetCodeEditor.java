/*
 * Editor that ties a snippet to its SnippetCodeTab through AbstractEditor; deleting some other
 * resource needs no action from this editor.
 */
package callera.sw.editors.snippet.code;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.AbstractResource;
import callera.sw.app.doc.AbstractEditor;

@SuppressWarnings("serial")
public class SnippetCodeEditor extends AbstractEditor
{
    public SnippetCodeEditor(ISnippet snippet, SnippetCodeTab component)
    {
        super(snippet, component);
    }
    
    @Override
    public void onDeleteResource(AbstractResource res)
    {
        //Nothing to do here
    }
}
