/*
 * Hinge joint definition with optional angle limits and a motor, all off or zero until set. The
 * constructor tags it HINGE_JOINT.
 */
package callera.core.physics.dynamics.joints;

/**
 * Hinge joint: two actors turn about a shared point.
 */
public class RevoluteJointDef extends AnchoredJointDef
{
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
}
