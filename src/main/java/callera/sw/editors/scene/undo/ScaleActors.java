/*
 * Bundles several ScaleActor edits into one undo step named with the plural scale text. Undo and
 * redo call the same method on each child in list order. Each child then makes its own layer
 * current, sets its scale and repaints, so the last child's layer ends up current. The list is
 * kept as passed in.
 */
package callera.sw.editors.scene.undo;

import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.loc.LanguagePack;

public class ScaleActors extends AbstractUndoableEdit
{
	private static LanguagePack lang = LanguagePack.get();
	
	private ArrayList<ScaleActor> sca;
	
	private String phrase;
	
	public ScaleActors(ArrayList<ScaleActor> sca)
	{
		this.sca = sca;
		
		phrase = lang.get("scene.action.actors.scale");
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException
	{	
		for(ScaleActor sa : sca)
		{
			sa.undo();
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException
	{	
		for(ScaleActor sa : sca)
		{
			sa.redo();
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
		phrase = lang.get("scene.action.actors.scale");
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#getPresentationName()
	 */
	public String getPresentationName()
	{
		return phrase;
	}
}
