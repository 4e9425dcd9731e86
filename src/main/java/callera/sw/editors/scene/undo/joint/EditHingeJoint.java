/*
 * Swaps a revolute joint between two captured sets of property values so the change can be undone
 * and redone. The constructor takes each property as an old/new pair and applies nothing. undo
 * writes the old values straight onto the joint object and redo writes the new ones. Both then
 * reselect the joint through the selection controller and pass the resulting selection to the
 * designer, so its display reflects the values just written.
 */
package callera.sw.editors.scene.undo.joint;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.physics.dynamics.joints.RevoluteJointDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.JointSelection;
import callera.sw.editors.scene.select.SelectionController;
import callera.sw.loc.LanguagePack;

public final class EditHingeJoint extends AbstractUndoableEdit
{	
	private static LanguagePack lang = LanguagePack.get();
	
	private RevoluteJointDef j;
	
	private EditorSceneModel scene;
	private Designer parent;
	private SelectionController c;
	
	/**
	 * Each old/new pair below is supplied by the caller; whichever value undo or redo writes
	 * replaces the field on j with no check against its current value.
	 */
	private String oldName;
	private String newName;
	
	private boolean oldCollide;
	private boolean newCollide;
	
	private boolean oldLimit;
	private boolean newLimit;
	
	private float oldLower;
	private float newLower;
	
	private float oldUpper;
	private float newUpper;
	
	private boolean oldMotor;
	private boolean newMotor;
	
	private float oldTorque;
	private float newTorque;
	
	private float oldSpeed;
	private float newSpeed;
	
	public EditHingeJoint
	(
		RevoluteJointDef j, SelectionController c, EditorSceneModel scene, Designer parent, 
		String oldName, String newName, 
		boolean oldCollide, boolean newCollide, 
		boolean oldLimit, boolean newLimit, 
		float oldLower, float newLower, 
		float oldUpper, float newUpper, 
		boolean oldMotor, boolean newMotor, 
		float oldTorque, float newTorque, 
		float oldSpeed, float newSpeed
	)
	{
		this.c = c;
		
		this.j = j;
		this.scene = scene;
		this.parent = parent;
		
		this.oldName = oldName;
		this.newName = newName;
		
		this.oldCollide = oldCollide;
		this.newCollide = newCollide;
		
		this.oldLimit = oldLimit;
		this.newLimit = newLimit;
		
		this.oldUpper = oldUpper;
		this.newUpper = newUpper;
		
		this.oldLower = oldLower;
		this.newLower = newLower;
		
		this.oldMotor = oldMotor;
		this.newMotor = newMotor;
		
		this.oldTorque = oldTorque;
		this.newTorque = newTorque;
		
		this.oldSpeed = oldSpeed;
		this.newSpeed = newSpeed;
	}
	
	/**
	 * Assigns the fields directly, so any other holder of this same j sees the restored values at
	 * once.
	 */
	public void undo() throws CannotUndoException 
	{	
		j.name = oldName;
		
		j.collideConnected = oldCollide;
		
		j.enableLimit = oldLimit;
		
		j.upperAngle = oldUpper;
		j.lowerAngle = oldLower;
		
		j.enableMotor = oldMotor;
		
		j.maxMotorTorque = oldTorque;
		j.motorSpeed = oldSpeed;
		
		// selectJoint must run before getCurrentSelection; the cast assumes the selection is then
		// a JointSelection and throws ClassCastException otherwise.
		c.selectJoint(j.ID);
		parent.jointSelected((JointSelection) c.getCurrentSelection());
	}
	
	public void redo() throws CannotRedoException 
	{   		
		j.name = newName;
		
		j.collideConnected = newCollide;
		
		j.enableLimit = newLimit;
		
		j.upperAngle = newUpper;
		j.lowerAngle = newLower;
		
		j.enableMotor = newMotor;
		
		j.maxMotorTorque = newTorque;
		j.motorSpeed = newSpeed;
		
		c.selectJoint(j.ID);
		parent.jointSelected((JointSelection) c.getCurrentSelection());
	}
	
	/**
	 * undo and redo do not call super, so AbstractUndoableEdit's done flag is never updated; these
	 * overrides report true in every state.
	 */
	public boolean canUndo() 
	{
		return true;
	}
	
	public boolean canRedo() 
	{
		return true;
	}
	
	/**
	 * Shared by all three joint edit classes, so the undo history shows the same label for each of
	 * them.
	 */
	public String getPresentationName() 
	{    		
		return lang.get("joint.edit.title");
	}
}
