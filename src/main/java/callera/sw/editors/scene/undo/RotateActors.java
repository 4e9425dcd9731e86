/*
 * Bundles several RotateActor edits into one undo step. Undo calls each child's undo, and redo
 * calls each child's act, both in list order. Each child repaints on its own, and on redo the last
 * child's layer ends up current. The list passed in is kept by reference, so later changes to it
 * change the group.
 */
package callera.sw.editors.scene.undo;

import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.loc.LanguagePack;

public final class RotateActors extends AbstractUndoableEdit
{
	private static LanguagePack lang = LanguagePack.get();
	
	private ArrayList<RotateActor> rot;
	
	private String phrase;
	
	public RotateActors(ArrayList<RotateActor> rot)
	{
		this.rot = rot;
		
		phrase = lang.get("scene.action.actor.rotate");
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException
	{	
		for(RotateActor ra : rot)
		{
			ra.undo();
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException
	{	
		for(RotateActor ra : rot)
		{
			ra.act();
		}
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
	
	public void makePlural()
	{
		phrase = lang.get("scene.action.actor.rotate");
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#getPresentationName()
	 */
	public String getPresentationName()
	{
		return phrase;
	}
}
