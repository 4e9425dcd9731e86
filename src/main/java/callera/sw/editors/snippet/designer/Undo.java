/*
 * An UndoManager that keeps an undo action and a redo action enabled only while the history allows
 * them; committing, undoing and redoing each end by refreshing both states.
 */
package callera.sw.editors.snippet.designer;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import callera.sw.actions.SAction;

public class Undo extends UndoManager
{ 
    private SAction undoAction;
    private SAction redoAction;
    
    public Undo(SAction u, SAction r) 
    {
    	super();
    	undoAction = u;
    	redoAction = r;		               
    }
    
    public void commitEdit(UndoableEdit edit)
    {
    	// addEdit may merge the edit into the previous one, so the history can be unchanged.
    	addEdit(edit);
		refreshUndoRedo();
    }
    
    public void undo()
    {
    	super.undo();   	
    	refreshUndoRedo();
    }
    
    public void redo() 
    {        	
    	super.redo();
    	refreshUndoRedo();
    }
    
    public void refreshUndoRedo()
    {
    	undoAction.setEnabled(canUndo());
		redoAction.setEnabled(canRedo());	
    }
}
