/*
 * Keeps the scene editor's undo history and the Edit menu's Undo and Redo actions in step.
 * commitEdit marks the designer dirty and posts the edit through an UndoableEditSupport, whose
 * inner listener adds it to this manager and then refreshes both actions' enabled state and
 * labels. disableUndoRedo greys both actions out with plain labels, and dispose drops all
 * references.
 */
package callera.sw.editors.scene.undo;

import javax.swing.Action;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import callera.sw.actions.SAction;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.Tools;
import callera.sw.loc.LanguagePack;

public final class Undo extends UndoManager
{
	private static LanguagePack lang = LanguagePack.get();
	
	private UndoableEditSupport undoSupport;
	
	private Designer designer;
	
	private Tools toolbox;
	
	/**
	 * The Undo and Redo Actions in the Edit Menu
	 */
	
	private SAction undoAction, redoAction;
	
	public Undo(Tools toolbox, Designer d, SAction u, SAction r)
	{
		super();
		this.toolbox = toolbox;
		designer = d;
		undoSupport = new UndoableEditSupport();
		// Without this listener, posted edits would never reach this manager's history.
		undoSupport.addUndoableEditListener(new UndoAdapter());
		undoAction = u;
		redoAction = r;
	}
	
	/**
	 * @return The number of undoable edits held in this UndoManager
	 */
	
    public int getSize()
	{
		// Counts edits still available for redo as well as those for undo, since the inherited
		// list keeps undone edits until a new one is added.
		return edits.size();
	}
	
    public void commitEdit(UndoableEdit edit)
	{		
		designer.markAsDirty();
		undoSupport.postEdit(edit);
	}
	
	public void disableUndoRedo()
	{
		undoAction.setEnabled(false);
		redoAction.setEnabled(false);
		
		String s1 = lang.get("menu.edit.undo");
		String s2 = lang.get("menu.edit.redo");
		
		undoAction.putValue(Action.NAME, s1);
		undoAction.putValue(Action.SHORT_DESCRIPTION, s1);
		redoAction.putValue(Action.NAME, s2);
		redoAction.putValue(Action.SHORT_DESCRIPTION, s2);
	}
	
    public void refreshUndoRedo()
    {
		undoAction.setEnabled(canUndo());
		undoAction.putValue(Action.NAME, getUndoPresentationName());
		undoAction.putValue(Action.SHORT_DESCRIPTION, getUndoPresentationName());
		
		redoAction.setEnabled(canRedo());
		redoAction.putValue(Action.NAME, getRedoPresentationName());
		redoAction.putValue(Action.SHORT_DESCRIPTION, getRedoPresentationName());
	}
    
    @Override
    public void discardAllEdits()
    {
    	super.discardAllEdits();
    	// The history is now empty, so this disables both actions.
    	refreshUndoRedo();
    }
	
    public void dispose()
	{
	   toolbox = null;
	   undoSupport = null;
	   undoAction = null;
	   redoAction = null;
	   // After this, commitEdit and refreshUndoRedo cannot run, since the fields they use are
	   // null.
	   designer = null;
	}
    
    private class UndoAdapter implements UndoableEditListener 
	{
        public void undoableEditHappened(UndoableEditEvent evt) 
        {
            // Records edits posted through undoSupport in this manager.
            UndoableEdit edit = evt.getEdit();
            
            // The inherited addEdit drops any edits that were undone and not redone, so redo
            // history ends once a new edit is recorded.
            addEdit(edit);
            refreshUndoRedo();
        }
	}
}
