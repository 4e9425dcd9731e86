package callera.core.physics.dynamics.joints;

import callera.core.api.Vec2;
import callera.core.lib.joints.CalleraJointDef;

/**
 * Sliding joint: two actors move along an axis.
 */
public class PrismaticJointDef extends CalleraJointDef
{
	// Null anchors mean the centres of the actors.
	public Vec2 localAnchor1;
	public Vec2 localAnchor2;
	public boolean enableLimit = false;
	public boolean enableMotor = false;
	public float lowerTranslation = 0;
	public float upperTranslation = 0;
	public float maxMotorForce = 0;
	public float motorSpeed = 0;
	public Vec2 localAxis1 = new Vec2(1, 0);

	public PrismaticJointDef()
	{
		type = JointType.SLIDING_JOINT;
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
