/*
 * Swaps a prismatic joint between two captured sets of property values for undo and redo. The
 * constructor receives each property as an old/new pair and changes nothing itself. undo writes
 * every old value onto the joint, and redo writes every new one, including both components of its
 * local axis. Both finish by selecting the joint by ID and handing that selection to the designer
 * so it shows the values just written.
 */
package callera.sw.editors.scene.undo.joint;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.core.physics.dynamics.joints.PrismaticJointDef;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.JointSelection;
import callera.sw.editors.scene.select.SelectionController;
import callera.sw.loc.LanguagePack;

public final class EditSlidingJoint extends AbstractUndoableEdit
{	
	private static LanguagePack lang = LanguagePack.get();
	
	private PrismaticJointDef j;
	
	private EditorSceneModel scene;
	private Designer parent;
	private  SelectionController c;
	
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
	
	private float oldForce;
	private float newForce;
	
	private float oldSpeed;
	private float newSpeed;
	
	/**
	 * oldX/oldY and newX/newY are the components of localAxis1; they are stored as separate
	 * floats, not as a vector object.
	 */
	private float oldX;
	private float newX;
	
	private float oldY;
	private float newY;
	
	public EditSlidingJoint
	(
		PrismaticJointDef j, SelectionController c, EditorSceneModel scene, Designer parent, 
		String oldName, String newName, 
		boolean oldCollide, boolean newCollide, 
		boolean oldLimit, boolean newLimit, 
		float oldLower, float newLower, 
		float oldUpper, float newUpper, 
		boolean oldMotor, boolean newMotor, 
		float oldForce, float newForce, 
		float oldSpeed, float newSpeed,
		float oldX, float newX,
		float oldY, float newY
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
		
		this.oldForce = oldForce;
		this.newForce = newForce;
		
		this.oldSpeed = oldSpeed;
		this.newSpeed = newSpeed;
		
		this.oldX = oldX;
		this.newX = newX;
		
		this.oldY = oldY;
		this.newY = newY;
	}
	
	/**
	 * Writes the fields in place on j, so the change is visible through every reference to that
	 * same definition.
	 */
	public void undo() throws CannotUndoException 
	{	
		j.name = oldName;
		
		j.collideConnected = oldCollide;
		j.enableLimit = oldLimit;
		
		j.upperTranslation = oldUpper;
		j.lowerTranslation = oldLower;
		
		j.enableMotor = oldMotor;
		j.maxMotorForce = oldForce;
		j.motorSpeed = oldSpeed;
		
		// The axis is changed component by component on the existing localAxis1 object, which must
		// therefore be non-null.
		j.localAxis1.x = oldX;
		j.localAxis1.y = oldY;
		
		// The joint is selected before the current selection is read; the cast throws
		// ClassCastException if that selection is not a JointSelection.
		c.selectJoint(j.ID);
		parent.jointSelected((JointSelection) c.getCurrentSelection());
	}
	
	/**
	 * Mirrors undo field for field with the new values; a property added to one method has to be
	 * added to the other and to the constructor as well.
	 */
	public void redo() throws CannotRedoException 
	{   		
		j.name = newName;
		
		j.collideConnected = newCollide;
		j.enableLimit = newLimit;
		
		j.upperTranslation = newUpper;
		j.lowerTranslation = newLower;
		
		j.enableMotor = newMotor;
		j.maxMotorForce = newForce;
		j.motorSpeed = newSpeed;
		
		j.localAxis1.x = newX;
		j.localAxis1.y = newY;
		
		c.selectJoint(j.ID);
		parent.jointSelected((JointSelection) c.getCurrentSelection());
	}
	
	/**
	 * Because undo and redo skip super, the base class state is never changed, and both checks
	 * return true unconditionally.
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
