/*
 * Swaps a distance joint between two captured sets of name, collision, damping and frequency
 * values for undo and redo. The constructor only stores the old/new pairs. undo writes the old
 * values onto the joint and redo writes the new ones, in each case then reselecting the joint by
 * ID so the designer shows the result.
 */
package callera.sw.editors.scene.undo.joint;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.JointSelection;
import callera.sw.editors.scene.select.SelectionController;
import callera.sw.loc.LanguagePack;

public final class EditStickJoint extends AbstractUndoableEdit
{	
	private static LanguagePack lang = LanguagePack.get();
	
	private DistanceJointDef j;
	
	private EditorSceneModel scene;
	private Designer parent;
	private SelectionController c;
	
	private String oldName;
	private String newName;
	
	private boolean oldCollide;
	private boolean newCollide;
	
	/**
	 * Damping and frequency pairs are written to dampingRatio and frequencyHz unchanged; no range
	 * is enforced here.
	 */
	private float oldDamp;
	private float newDamp;
	
	private float oldFreq;
	private float newFreq;
	
	public EditStickJoint
	(
		DistanceJointDef j, SelectionController c, EditorSceneModel scene, Designer parent, 
		String oldName, String newName, 
		boolean oldCollide, boolean newCollide, 
		float oldDamp, float newDamp,
		float oldFreq, float newFreq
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
		
		this.oldFreq = oldFreq;
		this.newFreq = newFreq;
		
		this.oldDamp = oldDamp;
		this.newDamp = newDamp;
	}
	
	/**
	 * Writes the four fields on j in place, affecting every holder of that same object.
	 */
	public void undo() throws CannotUndoException 
	{	
		j.name = oldName;
		j.collideConnected = oldCollide;
		j.dampingRatio = oldDamp;
		j.frequencyHz = oldFreq;
		
		// The joint must be selected before the selection is read; the cast throws
		// ClassCastException if the result is not a JointSelection.
		c.selectJoint(j.ID);
		parent.jointSelected((JointSelection) c.getCurrentSelection());
	}
	
	/**
	 * Same order as undo with the new values, so a field handled in one method must also be
	 * handled in the other.
	 */
	public void redo() throws CannotRedoException 
	{    		
		j.name = newName;
		j.collideConnected = newCollide;
		j.dampingRatio = newDamp;
		j.frequencyHz = newFreq;
		
		c.selectJoint(j.ID);
		parent.jointSelected((JointSelection) c.getCurrentSelection());
	}
	
	/**
	 * undo and redo do not call super, so these return true whatever has already been done.
	 */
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
		return lang.get("joint.edit.title");
	}
}
