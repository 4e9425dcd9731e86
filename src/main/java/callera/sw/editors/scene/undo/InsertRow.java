/*
 * Undoable insertion of amount tile rows at row, using DeleteRow's bookkeeping with undo and redo
 * swapped. Inside the canvas, redo raises the canvas and extended heights, refreshes the canvas,
 * then inserts rows at row in every layer. Undo removes the last amount rows from every layer and
 * lowers both heights. Outside the canvas only the extended area changes, and a negative row also
 * moves its Y origin up on redo and down on undo.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;

public final class InsertRow extends AbstractUndoableEdit
{
    private Designer parent;
    private EditorSceneModel model;
    private int row;
    private int amount;
    
    private boolean withinCanvas;
    
    public InsertRow(Designer parent, EditorSceneModel model, int row, int amount)
    {
        this.parent = parent;
        this.model = model;
        this.row = row;
        this.amount = amount;
        // Unlike DeleteRow this test uses <=, so an insert at the bottom edge counts as inside:
        // with 8 rows, row 8 is inside.
        this.withinCanvas = (row >= 0 && row <= model.getModel().getHeightInTiles());
    }

    public boolean canUndo()
    {
        return true;
    }

    public boolean canRedo()
    {
        return true;
    }

    public void undo() throws CannotUndoException
    {
        if(withinCanvas)
        {
            // Undo runs after the insert has raised the height, so with 10 rows and amount 2,
            // deletion starts at index 8.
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
                model.getModel().setExtY(model.getExtY() + (amount * model.getTileHeight()));
            }
            
            model.getModel().setExtHeight(
                model.getExtHeight() - (amount * model.getTileHeight()));
                
            parent.refreshExtendedCanvas();
        }
    }

    public void redo() throws CannotRedoException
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
                // Moves the origin up so the extended area grows toward negative Y by amount tile
                // heights.
                model.getModel().setExtY(model.getExtY() - (amount * model.getTileHeight()));
            }
            
            model.getModel().setExtHeight(
                model.getExtHeight() + (amount * model.getTileHeight()));
                
            parent.refreshExtendedCanvas();
        }
    }
}
