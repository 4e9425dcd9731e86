/*
 * Groups the edits made while a selection is moved into one undo step, then restores the selection
 * on screen. Callers add the child edits, set the selections to show after undo and after redo,
 * and then call end. Both selections must be set before undo or redo runs, since those use them
 * without a check. Each direction first lets CompoundEdit replay the children, then clears the
 * selection and reselects and scrolls to the stored one.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.Selection;
import callera.sw.loc.LanguagePack;

public final class MoveSelection extends CompoundEdit
{	
	private static LanguagePack lang = LanguagePack.get();
	
	private Selection redoSelection;
	private Selection undoSelection;
	
	private EditorSceneModel scene;
	private Designer parent;
	
	public MoveSelection(EditorSceneModel scene, Designer parent)
	{
		this.scene = scene;
		this.parent = parent;
	}
	
	public void setUndoGroup(Selection s)
	{
		this.undoSelection = s;
	}

	public void setRedoGroup(Selection s)
	{
		this.redoSelection = s;
	}
		
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotRedoException
	{
		super.undo();
		
		parent.getSelectionController().deselect();
		// Bounds are recalculated only after the children have run, so they describe where the
		// items now are and not where they were when the selection was stored.
		undoSelection.calculateBounds();
		parent.getSelectionController().select(undoSelection);
		parent.scrollRectToVisible(undoSelection.getBounds());
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException
	{	
		super.redo();
		
		parent.getSelectionController().deselect();
		redoSelection.calculateBounds();
		parent.getSelectionController().select(redoSelection);
		parent.scrollRectToVisible(redoSelection.getBounds());
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#canUndo()
	 */
	public boolean canUndo()
	{
		return true;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#canRedo()
	 */
	public boolean canRedo()
	{
		return true;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#getPresentationName()
	 */
	public String getPresentationName()
	{
		return lang.get("scene.action.select.nudge");
	}
	
	public boolean addEdit(UndoableEdit e)
	{		
		// A null edit (a deletion that found nothing) is left out.
		if(e == null)
		{
			return false;
		}
		
		return super.addEdit(e);
	}
	
	public void end()
	{
		// A named marker edit is appended before closing, so the group is never empty and, being
		// significant, makes the whole group count as significant to an UndoManager.
		addEdit(new AbstractUndoableEdit()
		{
			public String getPresentationName()
			{
				return lang.get("scene.action.select.nudge");
			}			
		});
		
		super.end();
	}
}
