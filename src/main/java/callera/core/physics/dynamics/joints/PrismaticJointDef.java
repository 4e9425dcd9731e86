/*
 * Sliding joint definition with an optional translation limit and an optional motor, all off or
 * zero until set. The constructor tags it SLIDING_JOINT.
 */
package callera.core.physics.dynamics.joints;

import callera.core.api.Vec2;

/**
 * Sliding joint: two actors move along an axis.
 */
public class PrismaticJointDef extends AnchoredJointDef
{
	public boolean enableLimit = false;
	public boolean enableMotor = false;
	public float lowerTranslation = 0;
	public float upperTranslation = 0;
	public float maxMotorForce = 0;
	public float motorSpeed = 0;
	/**
	 * The axis defaults to the x direction, (1, 0).
	 */
	public Vec2 localAxis1 = new Vec2(1, 0);

	public PrismaticJointDef()
	{
		type = JointType.SLIDING_JOINT;
	}
}
