/*
 * Records a change of an actor's horizontal and vertical scale so it can be undone and redone.
 * Undo and redo mirror each other: each makes the actor's layer visible and current, sets one
 * scale pair and repaints the whole designer. ScaleActors groups several of these into one step.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.lib.actor.ActorInstance;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.loc.LanguagePack;

public class ScaleActor extends AbstractUndoableEdit
{
	private static LanguagePack lang = LanguagePack.get();
	
	private float oldScaleX;
	private float newScaleX;
	
	private float oldScaleY;
	private float newScaleY;
	
	private int oldX;
	private int newX;
	
	private int oldY;
	private int newY;
	
	private int layer;
	private ActorInstance actor;
	
	private EditorSceneModel scene;
	private Designer parent;

	/**
	 * Arguments are grouped differently from the fields: both old scales come first, then both new
	 * ones, so (1, 1, 2, 0.5, ...) doubles the width and halves the height on redo.
	 */
	public ScaleActor(float oldScaleX, float oldScaleY, float newScaleX, float newScaleY, int l, ActorInstance actor, EditorSceneModel scene, Designer parent)
	{
		this.oldScaleX = oldScaleX;
		this.oldScaleY = oldScaleY;
		this.newScaleX = newScaleX;
		this.newScaleY = newScaleY;
		this.oldX = actor.getX();
		this.oldY = actor.getY();
		this.newX = this.oldX;
		this.newY = this.oldY;
		this.layer = l;
		this.actor = actor;
		this.scene = scene;
		this.parent = parent;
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
		scene.makeLayerVisible(layer);
		scene.switchLayer(layer);
		actor.setScaleX(oldScaleX);
		actor.setScaleY(oldScaleY);
		
		parent.repaint();
	}

	public void redo() throws CannotRedoException
	{
		scene.makeLayerVisible(layer);
		scene.switchLayer(layer);
		actor.setScaleX(newScaleX);
		actor.setScaleY(newScaleY);
		
		parent.repaint();
	}
	
	@Override
	public String getPresentationName()
	{
		return lang.get("scene.action.actor.scale");
	}
}
