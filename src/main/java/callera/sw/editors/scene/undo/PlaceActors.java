/*
 * Records placing one actor on a layer. The pixel rectangle it covers is kept only for repainting.
 * Redo goes through act and placeActor, which show the layer and make it current before adding the
 * actor; undo removes the actor again. The name shown for the edit starts singular and makePlural
 * switches it to the plural text.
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

public final class PlaceActors extends AbstractUndoableEdit
{
	private static LanguagePack lang = LanguagePack.get();
	
	private int x;
	private int y;
	private int w;
	private int h;
	
	private int layer;
	private ActorInstance actor;
	
	private EditorSceneModel scene;
	private Designer parent;
	
	private String phrase;
	
	public PlaceActors(int x, int y, int w, int h, int l, ActorInstance actor, EditorSceneModel scene, Designer parent)
	{
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.layer = l;
		this.actor = actor;
		this.scene = scene;
		this.parent = parent;
		
		phrase = lang.get("scene.action.actor.place");
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException
	{
		scene.makeLayerVisible(layer);
		// Removal goes by the actor's ID rather than by position, so the stored rectangle matters
		// only for the repaint below.
		scene.removeActor(actor.getID());
		parent.repaint(x, y, w, h);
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
		// Unlike undo, placing also makes the layer current in the scene, not just visible.
		scene.makeLayerVisible(layer);
		scene.switchLayer(layer);
		scene.addActor(actor);
		parent.repaint(x, y, w, h);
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
		phrase = lang.get("scene.action.actors.place");
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#getPresentationName()
	 */
	public String getPresentationName()
	{
		return phrase;
	}
}
