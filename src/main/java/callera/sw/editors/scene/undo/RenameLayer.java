/*
 * Records renaming a layer, keeping both the old and the new name so each direction can apply one
 * of them. Undo and redo both hand the rename to the LayerPane together with the Layer, so the
 * edit holds no naming logic of its own. The shown name is looked up in the language pack on each
 * call.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.editors.scene.Layer;
import callera.sw.editors.scene.layers.LayerPane;
import callera.sw.loc.LanguagePack;

public final class RenameLayer extends AbstractUndoableEdit
{
	private static LanguagePack lang = LanguagePack.get();
	
	private Layer layer;
	private LayerPane pane;
	
	private String oldName;
	private String newName;
	
	public RenameLayer(LayerPane pane, Layer l, String oldName, String newName)
	{
		this.layer = l;
		this.oldName = oldName;
		this.newName = newName;
		
		this.pane = pane;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException
	{
		pane.renameLayer(layer, oldName);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException
	{	
		pane.renameLayer(layer, newName);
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
		return lang.get("scene.layer.rename");
	}
}
