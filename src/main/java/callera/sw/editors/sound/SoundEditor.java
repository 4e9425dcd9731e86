/*
 * Binds a sound clip and its SoundTab through AbstractEditor, and does nothing when a resource is
 * deleted.
 */
package callera.sw.editors.sound;

import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.sw.app.doc.AbstractEditor;

public class SoundEditor extends AbstractEditor
{
	public SoundEditor(ISoundClip r, SoundTab component)
	{
		super(r, component); 
	}

	@Override
	public void onDeleteResource(AbstractResource resource)
	{
	}
}
