/*
 * An edit that can be neither undone nor redone; its two overrides are the whole of its behaviour.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Put in the emptied history after a resource the scene used was deleted. Nothing before it can
 * be undone, and it keeps the history non-empty, so the scene counts as changed and is saved.
 */
public final class DeletedResource extends AbstractUndoableEdit
{
	@Override
	public boolean canUndo()
	{
		return false;
	}

	@Override
	public boolean canRedo()
	{
		return false;
	}
}
