/*
 * Records one move of a layer up in a LayerPane as an undoable edit. Only the layer ID and its row
 * before the move are kept. Redo repeats the pane's up action from that row, and undo runs the
 * pane's down action to put the layer back.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.editors.scene.layers.LayerPane;
import callera.sw.loc.LanguagePack;

public final class MoveLayerUp extends AbstractUndoableEdit
{
	private static LanguagePack lang = LanguagePack.get();
	
	private int layerID;
	private int layerRow;
	private LayerPane component;
	
	public MoveLayerUp(int layerID, int layerRow, LayerPane c)
	{
		this.layerID = layerID;
		this.layerRow = layerRow;
		this.component = c;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException
	{
		// After a move up the layer sits one row before the recorded one, so undo moves it down
		// starting from layerRow - 1; for layerRow 3 the call is downLayerAction(2, id).
		component.downLayerAction(layerRow - 1, layerID);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException
	{	
		component.upLayerAction(layerRow, layerID);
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
		return lang.get("scene.layer.up");
	}
}
