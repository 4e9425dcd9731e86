/*
 * Links an editable sprite model to its SpriteTab through AbstractEditor, and does nothing when a
 * resource is deleted.
 */
package callera.sw.editors.sprite;

import callera.core.lib.AbstractResource;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.data.EditableSprite;

public class SpriteEditor extends AbstractEditor
{
	public SpriteEditor(EditableSprite model, SpriteTab component)
	{
		super(model, component);
	}

	@Override
	public void onDeleteResource(AbstractResource r)
	{
	}
}
