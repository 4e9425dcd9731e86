/*
 * Groups a layer's removal with the deletion of its contents so both are undone or redone
 * together.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import callera.sw.loc.LanguagePack;

/**
 * Compound of one layer deletion: the deletion of the layer's contents and the removal of the
 * layer itself, so one undo brings both back.
 */
public final class RemoveLayer extends CompoundEdit
{
	private static LanguagePack lang = LanguagePack.get();

	@Override
	public boolean addEdit(UndoableEdit e)
	{
		// A null is refused with false rather than stored, so undo never steps into a null child.
		if(e == null)
		{
			return false;
		}

		return super.addEdit(e);
	}

	@Override
	public boolean canUndo()
	{
		// Reports true in any state, even before end() closes the compound.
		return true;
	}

	@Override
	public boolean canRedo()
	{
		return true;
	}

	@Override
	public String getPresentationName()
	{
		return lang.get("scene.layer.delete");
	}
}
