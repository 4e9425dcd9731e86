/*
 * Binds an EditableBackground model to its BackgroundTab through the AbstractEditor base; deleting
 * a resource triggers no action here.
 */
package callera.sw.editors.background;

import callera.core.lib.AbstractResource;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.data.EditableBackground;

public class BackgroundEditor extends AbstractEditor
{
	public BackgroundEditor(EditableBackground model, BackgroundTab tab)
	{
		super(model, tab);
	}

	public void onDeleteResource(AbstractResource r)
	{
	
	}
}
