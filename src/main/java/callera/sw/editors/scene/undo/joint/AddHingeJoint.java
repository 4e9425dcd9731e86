/*
 * Records the creation of a revolute joint between one or two selected actors as a Swing undoable
 * edit. The constructor only stores its inputs and adds nothing. redo builds a fresh joint
 * definition, adds it to the scene and remembers its ID, and undo removes that ID again, so redo
 * has to run once before undo can remove anything.
 */
package callera.sw.editors.scene.undo.joint;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.physics.dynamics.joints.RevoluteJointDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.loc.LanguagePack;

public final class AddHingeJoint extends AbstractUndoableEdit
{	
	private static LanguagePack lang = LanguagePack.get();
	
	private ActorSelection a1;
	private ActorSelection a2;
	
	private EditorSceneModel scene;
	private Designer parent;
	
	/**
	 * Written only by redo, so it holds 0 until the first redo.
	 */
	private int jointID;
	
	public AddHingeJoint(ActorSelection a1, ActorSelection a2, EditorSceneModel scene, Designer parent)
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
	 * Each call creates a new RevoluteJointDef, so a redo after an undo adds a new joint object,
	 * and jointID is overwritten with that joint's ID.
	 */
	public void redo() throws CannotRedoException 
	{   		
		RevoluteJointDef d = new RevoluteJointDef();
		
		int id1 = a1.getActor().getID();
		// Stays -1 when no second actor was selected, and initialize receives it as given.
		int id2 = -1;
		
		if(a2 != null)
		{
			id2 = a2.getActor().getID();
		}
		
		d.initialize(id1, id2);
		scene.addJoint(d, false);
		
		// Read only after scene.addJoint returns; the name below is built from it, so that step
		// must follow.
		jointID = d.ID;
		
		// For example, an ID of 7 gives the localized hinge word followed by " 7".
		d.name = lang.get("joints.hinge") + " " + jointID;
		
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
		return lang.get("tools.hinge");
	}
}
