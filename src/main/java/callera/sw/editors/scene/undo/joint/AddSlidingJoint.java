/*
 * Records the creation of a prismatic joint between one or two selected actors as a Swing undoable
 * edit. The constructor only keeps its arguments. redo creates and adds the joint and keeps its
 * ID, and undo removes the joint with that ID, so the first redo must come before any undo.
 */
package callera.sw.editors.scene.undo.joint;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.physics.dynamics.joints.PrismaticJointDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.loc.LanguagePack;

public final class AddSlidingJoint extends AbstractUndoableEdit
{	
	private static LanguagePack lang = LanguagePack.get();
	
	private ActorSelection a1;
	private ActorSelection a2;
	
	private EditorSceneModel scene;
	private Designer parent;
	
	/**
	 * Assigned in redo only; before that it is 0.
	 */
	private int jointID;
	
	public AddSlidingJoint(ActorSelection a1, ActorSelection a2, EditorSceneModel scene, Designer parent)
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
	 * A new PrismaticJointDef is made on every call, so repeated undo and redo add a different
	 * object each time and refresh jointID.
	 */
	public void redo() throws CannotRedoException 
	{   		
		PrismaticJointDef d = new PrismaticJointDef();
		
		int id1 = a1.getActor().getID();
		// Passed as -1 when a2 is null, meaning one actor was selected.
		int id2 = -1;
		
		if(a2 != null)
		{
			id2 = a2.getActor().getID();
		}
		
		d.initialize(id1, id2);
		scene.addJoint(d, false);
		
		// Taken after addJoint returns, and the name that embeds it has to be set afterwards.
		jointID = d.ID;
		
		// An ID of 12 yields the localized sliding word, a space, then 12.
		d.name = lang.get("joints.sliding") + " " + jointID;
		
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
		return lang.get("tools.sliding");
	}
}
