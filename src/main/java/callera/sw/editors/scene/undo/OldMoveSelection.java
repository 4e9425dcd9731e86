/*
 * Undo and redo both go through nudge with opposite signs; for dx 4 and dy -2, undo translates by
 * -4 and 2. nudge makes the selection's layer visible, reselects it, moves it and repaints. The
 * scroll flag decides whether the view follows the moved selection.
 */
package callera.sw.editors.scene.undo;

import java.awt.Rectangle;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.Selection;
import callera.sw.loc.LanguagePack;

/**
 * Nudges a single selection by a fixed offset.
 */
public final class OldMoveSelection extends AbstractUndoableEdit
{
	private static LanguagePack lang = LanguagePack.get();
	
	private int dx;
	private int dy;
	private Selection selection;
	
	private EditorSceneModel scene;
	private Designer parent;
	
	private boolean scroll;
	
	public OldMoveSelection(int dx, int dy, Selection s, EditorSceneModel scene, Designer parent, boolean scroll)
	{
		this.dx = dx;
		this.dy = dy;
		this.selection = s;
		this.scene = scene;
		this.parent = parent;
		this.scroll = scroll;
	}
	
	private void repaintSelection()
	{
		// Repaints the selection's current bounds, which after translate is the area it has moved
		// into.
		parent.repaintBounds(selection.getBounds());
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException
	{
		nudge(-dx, -dy);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException
	{	
		nudge(dx, dy);
	}
	
	private void nudge(int dx, int dy)
	{
		scene.makeLayerVisible(selection);
		parent.getSelectionController().deselect();
		parent.getSelectionController().select(selection);
		// The bounds are copied before translating, so the area the selection left can be
		// repainted as well as the area it moved into.
		Rectangle r = new Rectangle(selection.getBounds());
		selection.translate(scene, dx, dy);
		if (scroll)
		{
			parent.scrollRectToVisible(selection.getBounds());
		}
		parent.repaintBounds(r);
		repaintSelection();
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
}
