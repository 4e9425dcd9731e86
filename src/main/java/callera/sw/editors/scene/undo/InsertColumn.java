/*
 * Undoable insertion of amount tile columns at col, using DeleteColumn's bookkeeping with undo and
 * redo swapped. Inside the canvas, redo widens the canvas and extended widths, refreshes the
 * canvas, then inserts columns at col in every layer. Undo removes the last amount columns from
 * every layer and shrinks both widths. Outside the canvas only the extended area changes, and a
 * negative col also moves its X origin left on redo and right on undo.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;

public final class InsertColumn extends AbstractUndoableEdit
{
    private Designer parent;
    private EditorSceneModel model;
    private int col;
    private int amount;
    
    private boolean withinCanvas;
    
    public InsertColumn(Designer parent, EditorSceneModel model, int col, int amount)
    {
        this.parent = parent;
        this.model = model;
        this.amount = amount;
        this.col = col;
        // Unlike DeleteColumn this test uses <=, so an insert at the right edge counts as inside:
        // with 10 columns, col 10 is inside.
        this.withinCanvas = (col >= 0 && col <= model.getModel().getWidthInTiles());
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
            // Undo runs after the insert has widened the canvas, so with 12 columns and amount 2,
            // deletion starts at index 10.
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
                model.getModel().setExtX(model.getExtX() + (amount * model.getTileWidth()));
            }
            
            model.getModel().setExtWidth(
                model.getExtWidth() - (amount * model.getTileWidth()));
            
            parent.refreshExtendedCanvas();
        }
    }

    public void redo() throws CannotRedoException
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
                // Moves the origin left so the extended area grows toward negative X by amount
                // tile widths.
                model.getModel().setExtX(model.getExtX() - (amount * model.getTileWidth()));
            }
            
            model.getModel().setExtWidth(
                model.getExtWidth() + (amount * model.getTileWidth()));
                
            parent.refreshExtendedCanvas();
        }
    }
}
