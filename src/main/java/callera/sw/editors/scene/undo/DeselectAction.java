/*
 * Undoable record of a deselection that keeps the selection which was cleared. Undo clears
 * whatever the controller has selected now, selects the stored selection again and repaints the
 * designer.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.select.SelectionController;
import callera.sw.loc.LanguagePack;

public final class DeselectAction extends AbstractUndoableEdit
{
    private static LanguagePack lang = LanguagePack.get();
    
    private Selection selection;
    private SelectionController c;
    private Designer parent;
    
    public DeselectAction(Designer parent, Selection s, SelectionController c)
    {
        this.selection = s;
        this.c = c;
        this.parent = parent;
    }

    public void undo() throws CannotUndoException
    {        
        c.deselect();
        c.select(selection);            
        parent.repaint();
    }

    public void redo() throws CannotRedoException
    {
        
    }

    public boolean canUndo()
    {
        return true;
    }

    public boolean canRedo()
    {
        return true;
    }

    public String getPresentationName()
    {
    	// An empty name makes the inherited getUndoPresentationName return only the generic undo
    	// text.
    	return "";
    }
}
