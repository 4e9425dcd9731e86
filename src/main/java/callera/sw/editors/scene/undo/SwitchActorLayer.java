/*
 * Records moving an actor from one layer to another so it can be undone and redone. Both
 * directions follow the same steps with oldLayer and newLayer swapped: make the target layer
 * visible and current, take the actor out of the scene by ID, change its layer field and add it
 * back. The two selection getters let a caller reselect the moved actor after either direction.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.lib.actor.BaseActorInstance;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.Selection;
import callera.sw.loc.LanguagePack;

public final class SwitchActorLayer extends AbstractUndoableEdit
{
	private static LanguagePack lang = LanguagePack.get();
	
	private int newLayer;
	private int oldLayer;
	
	private BaseActorInstance actor;
	
	private EditorSceneModel scene;
	private Designer parent;
	
	public SwitchActorLayer(int oldLayer, int newLayer, BaseActorInstance actor, EditorSceneModel scene, Designer parent)
	{
		this.oldLayer = oldLayer;
		this.newLayer = newLayer;
		this.actor = actor;
		this.scene = scene;
		this.parent = parent;
	}
	
	/**
	 * Each call wraps the same actor in a new ActorSelection, so the undo and redo selections
	 * differ only as objects, not in what they select.
	 */
	public Selection getUndoSelection()
	{
		return new ActorSelection(actor);
	}
	
	public Selection getRedoSelection()
	{
		return new ActorSelection(actor);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException
	{
		scene.makeLayerVisible(oldLayer);
		scene.switchLayer(oldLayer);
		// Removing before setLayer and adding after means the actor leaves the scene with its
		// current layer value and comes back with the target one.
		scene.removeActor(actor.getID());
		actor.setLayer(oldLayer);
		scene.addActor(actor); 
		parent.repaint();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException
	{	
		scene.makeLayerVisible(newLayer);
		scene.switchLayer(newLayer);
		scene.removeActor(actor.getID());
		actor.setLayer(newLayer);
		scene.addActor(actor); 
		parent.repaint();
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
		return lang.get("scene.action.select.switchlayer");
	}
}
