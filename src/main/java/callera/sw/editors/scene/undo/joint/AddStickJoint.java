/*
 * Records the creation of a distance joint between two selected actors as a Swing undoable edit.
 * Nothing happens in the constructor; redo builds and adds the joint and stores its ID, and undo
 * removes that ID from the scene, so redo must run first.
 */
package callera.sw.editors.scene.undo.joint;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.loc.LanguagePack;

public final class AddStickJoint extends AbstractUndoableEdit
{	
	private static LanguagePack lang = LanguagePack.get();
	
	private ActorSelection a1;
	private ActorSelection a2;
	
	private EditorSceneModel scene;
	private Designer parent;
	
	private int jointID;
	
	public AddStickJoint(ActorSelection a1, ActorSelection a2, EditorSceneModel scene, Designer parent)
	{
		this.a1 = a1;
		this.a2 = a2;
		
		this.scene = scene;
		this.parent = parent;
	}
	
	public void undo() throws CannotUndoException 
	{	
		scene.removeJoint(jointID);
		parent.repaint();
	}
	
	/**
	 * Every call creates a new DistanceJointDef and replaces jointID with its ID.
	 */
	public void redo() throws CannotRedoException 
	{   		
		DistanceJointDef d = new DistanceJointDef();
		// Both selections must be non-null here; unlike the hinge and sliding edits there is no -1
		// fallback for a missing second actor.
		d.initialize(a1.getActor().getID(), a2.getActor().getID());
		scene.addJoint(d, false);
		
		// Read after addJoint returns, and the name that uses it is set afterwards.
		jointID = d.ID;
		
		d.name = lang.get("joints.stick") + " " + jointID;
		
		parent.repaint();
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
		return lang.get("tools.stick");
	}
}
