/*
 * Undoable edit for removing amount tile rows, with one of two modes fixed at construction. Inside
 * the canvas, redo deletes rows from every layer and shrinks both the canvas height and the
 * extended height by amount tile heights. Undo grows both heights back, then reinserts rows at
 * row. Outside the canvas only the extended area changes: its height shrinks on redo, and for a
 * negative row its Y origin also moves.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;

public final class DeleteRow extends AbstractUndoableEdit
{
    private Designer parent;
    private EditorSceneModel model;
    private int row;
    private int amount;
    
    private boolean withinCanvas;
    
    public DeleteRow(Designer parent, EditorSceneModel model, int row, int amount)
    {
        this.parent = parent;
        this.model = model;
        this.row = row;
        this.amount = amount;
        // The mode is decided once, from the height at construction, so undo and redo keep the
        // same mode after later resizes. With 8 rows, row 7 is inside and row 8 is outside.
        this.withinCanvas = (row >= 0 && row < model.getModel().getHeightInTiles());
    }

    public boolean canUndo()
    {
        return true;
    }

    public boolean canRedo()
    {
        return true;
    }

    public void redo() throws CannotUndoException
    {
        if(withinCanvas)
        {
            // Works on the trailing rows: with 8 rows and amount 3, deletion starts at index 5.
            int lastRow = model.getModel().getHeightInTiles() - amount;
            
            for(Layer l : model.getLayers())
            {
                l.deleteRow(lastRow, amount);
            }
            
            model.getModel().setHeight(
                model.getHeight() - (amount * model.getTileHeight()));
                
            model.getModel().setExtHeight(
                model.getExtHeight() - (amount * model.getTileHeight()));
                
            parent.refreshCanvas();
        }
        else
        {
            if(row < 0)
            {
                // A negative row stands for rows cut from the top of the extended area, so its
                // origin moves down by amount tile heights; 2 rows of 16 pixels shift it by 32.
                model.getModel().setExtY(model.getExtY() + (amount * model.getTileHeight()));
            }
            
            model.getModel().setExtHeight(
                model.getExtHeight() - (amount * model.getTileHeight()));
                
            parent.refreshExtendedCanvas();
        }
    }

    public void undo() throws CannotRedoException
    {
        if(withinCanvas)
        {
            model.getModel().setHeight(
                model.getHeight() + (amount * model.getTileHeight()));
                
            model.getModel().setExtHeight(
                model.getExtHeight() + (amount * model.getTileHeight()));
                
            parent.refreshCanvas();
            
            for(Layer l : model.getLayers())
            {
                l.insertRow(row, amount);
            }
        }
        else
        {
            if(row < 0)
            {
                // Reverses the shift made in redo by moving the origin up by the same number of
                // pixels.
                model.getModel().setExtY(model.getExtY() - (amount * model.getTileHeight()));
            }
            
            model.getModel().setExtHeight(
                model.getExtHeight() + (amount * model.getTileHeight()));
                
            parent.refreshExtendedCanvas();
        }
    }
}
