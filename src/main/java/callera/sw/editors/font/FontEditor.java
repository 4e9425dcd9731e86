/*
 * Connects an EditableFont resource to its FontTab through AbstractEditor and does nothing when a
 * resource is deleted.
 */
package callera.sw.editors.font;

import callera.core.lib.AbstractResource;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.data.EditableFont;

public class FontEditor
	extends AbstractEditor
{
	public FontEditor(EditableFont r, FontTab component)
	{
		super(r, component);
	}
	
	@Override
	public void onDeleteResource(AbstractResource resource)
	{
	}
}
