/*
 * Records a change of an actor's angle, and optionally of its position, so it can be undone and
 * redone. Undo restores the old angle and position, and redo applies the new ones through act and
 * placeActor; each then repaints the whole designer. Redo also makes the actor's layer current,
 * while undo only makes that layer visible. RotateActors drives several of these at once.
 */
package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.lib.actor.ActorInstance;
import callera.core.lib.actor.BaseActorInstance;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.loc.LanguagePack;

public final class RotateActor extends AbstractUndoableEdit
{
	private static LanguagePack lang = LanguagePack.get();
	
	private float oldAngle;
	private float newAngle;
	
	private int oldX;
	private int newX;
	
	private int oldY;
	private int newY;
	
	private int layer;
	private ActorInstance actor;
	
	private EditorSceneModel scene;
	private Designer parent;
	
	private String phrase;
	
	/**
	 * Rotation in place: the actor's current position is read here and stored as both old and new,
	 * so undo and redo change only the angle.
	 */
	public RotateActor(float oldAngle, float newAngle, int l, ActorInstance actor, EditorSceneModel scene, Designer parent)
	{
		this.oldAngle = oldAngle;
		this.newAngle = newAngle;
		this.oldX = actor.getX();
		this.oldY = actor.getY();
		this.newX = this.oldX;
		this.newY = this.oldY;
		this.layer = l;
		this.actor = actor;
		this.scene = scene;
		this.parent = parent;
		
		phrase = lang.get("scene.action.actor.rotate");
	}
	
	/**
	 * For turns that also shift the actor, the old and new positions are given explicitly, x pair
	 * first and then y pair; (a0, a1, 10, 14, 20, 18, ...) moves x from 10 to 14 and y from 20 to
	 * 18.
	 */
	public RotateActor(float oldAngle, float newAngle, int oldX, int newX, int oldY, int newY, int l, ActorInstance actor, EditorSceneModel scene, Designer parent)
	{
		this.oldAngle = oldAngle;
		this.newAngle = newAngle;
		this.oldX = oldX;
		this.oldY = oldY;
		this.newX = newX;
		this.newY = newY;
		this.layer = l;
		this.actor = actor;
		this.scene = scene;
		this.parent = parent;
		
		phrase = lang.get("scene.action.actor.rotate");
	}
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException
	{
		scene.makeLayerVisible(layer);
		actor.setAngle(oldAngle);
		actor.setX(oldX);
		actor.setY(oldY);
		
		parent.repaint();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException
	{	
		act();
	}
	
	public void act()
	{
		placeActor();
	}
	
	public BaseActorInstance getActor()
	{
		return actor;
	}
	
	public void placeActor()
	{
		scene.makeLayerVisible(layer);
		scene.switchLayer(layer);
		actor.setAngle(newAngle);
		actor.setX(newX);
		actor.setY(newY);
		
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
