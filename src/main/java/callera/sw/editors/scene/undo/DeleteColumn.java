/*
 * Undoable edit for removing amount tile columns, with one of two modes fixed at construction.
 * Inside the canvas, redo deletes columns from every layer and shrinks both the canvas width and
 * the extended width by amount tile widths. Undo grows both widths back, then reinserts columns at
 * col. Outside the canvas only the extended area changes: its width shrinks on redo, and for a
 * negative col its X origin also moves.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;

public final class DeleteColumn extends AbstractUndoableEdit
{
    private Designer parent;
    private EditorSceneModel model;
    private int col;
    private int amount;
    
    private boolean withinCanvas;
    
    public DeleteColumn(Designer parent, EditorSceneModel model, int col, int amount)
    {
        this.parent = parent;
        this.model = model;
        this.col = col;
        this.amount = amount;
        // The mode is decided once, from the width at construction, so undo and redo keep the same
        // mode even after later resizes. With 10 columns, col 9 is inside and col 10 is outside.
        this.withinCanvas = (col >= 0 && col < model.getModel().getWidthInTiles());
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
            // Works on the trailing columns: with 10 columns and amount 2, deletion starts at
            // index 8.
            int lastCol = model.getModel().getWidthInTiles() - amount;
            
            for(Layer l : model.getLayers())
            {
                l.deleteColumn(lastCol, amount);
            }
            
            model.getModel().setWidth(
                model.getWidth() - (amount * model.getTileWidth()));
                
            model.getModel().setExtWidth(
                model.getExtWidth() - (amount * model.getTileWidth()));
                
            parent.refreshCanvas();
        }
        else
        {
            if(col < 0)
            {
                // A negative col stands for columns cut from the left of the extended area, so its
                // origin moves right by amount tile widths; 2 columns of 32 pixels shift it by 64.
                model.getModel().setExtX(model.getExtX() + (amount * model.getTileWidth()));
            }
            
            model.getModel().setExtWidth(
                model.getExtWidth() - (amount * model.getTileWidth()));
            
            parent.refreshExtendedCanvas();
        }
    }

    public void undo() throws CannotRedoException
    {
        if(withinCanvas)
        {
            model.getModel().setWidth(
                model.getWidth() + (amount * model.getTileWidth()));
                
            model.getModel().setExtWidth(
                model.getExtWidth() + (amount * model.getTileWidth()));
                
            parent.refreshCanvas();
            
            for(Layer l : model.getLayers())
            {
                l.insertColumn(col, amount);
            }
        }
        else
        {
            if(col < 0)
            {
                // Reverses the shift made in redo by moving the origin left by the same number of
                // pixels.
                model.getModel().setExtX(model.getExtX() - (amount * model.getTileWidth()));
            }
            
            model.getModel().setExtWidth(
                model.getExtWidth() + (amount * model.getTileWidth()));            
                
            parent.refreshExtendedCanvas();
        }
    }
}
