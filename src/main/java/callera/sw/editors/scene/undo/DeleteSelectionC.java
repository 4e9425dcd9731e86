/*
 * Gathers the edits of one deletion so a single undo or redo replays them all.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import callera.sw.loc.LanguagePack;

/**
 * Compound of one deletion: the deselect, the joints that went with deleted actors, and the
 * selection's own delete edit.
 */
public final class DeleteSelectionC extends CompoundEdit
{
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * A null edit, as a deletion that found nothing gives, is left out.
	 */
	@Override
	public boolean addEdit(UndoableEdit e)
	{
		// A null is refused with false instead of being stored, so undo and redo never reach a
		// null child.
		if(e == null)
		{
			return false;
		}

		return super.addEdit(e);
	}

	public int getSize()
	{
		return edits.size();
	}

	/**
	 * Reports true in any state, even before end() closes the compound.
	 */
	@Override
	public boolean canUndo()
	{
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
		return lang.get("scene.action.select.delete");
	}
}
