package callera.core.physics.dynamics.joints;

import callera.core.api.Vec2;
import callera.core.lib.joints.CalleraJointDef;

/**
 * Hinge joint: two actors turn about a shared point.
 */
public class RevoluteJointDef extends CalleraJointDef
{
	// Null anchors mean the centres of the actors.
	public Vec2 localAnchor1;
	public Vec2 localAnchor2;
	public boolean enableLimit = false;
	public boolean enableMotor = false;
	public float lowerAngle = 0;
	public float upperAngle = 0;
	public float maxMotorTorque = 0;
	public float motorSpeed = 0;

	public RevoluteJointDef()
	{
		type = JointType.HINGE_JOINT;
	}

	/**
	 * Joins the actors with the given IDs at their centres (null local anchors).
	 */
	public void initialize(int actor1, int actor2)
	{
		this.actor1 = actor1;
		this.actor2 = actor2;
		anchor1 = CENTER;
		anchor2 = CENTER;
		localAnchor1 = null;
		localAnchor2 = null;
	}
}
