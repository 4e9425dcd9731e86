/*
 * Stick joint definition. Its constructor tags it STICK_JOINT, and damping ratio and frequency
 * both start at zero.
 */
package callera.core.physics.dynamics.joints;

/**
 * Stick joint: keeps two actors at a fixed distance.
 */
public class DistanceJointDef extends AnchoredJointDef
{
	public float dampingRatio = 0;
	public float frequencyHz = 0;

	public DistanceJointDef()
	{
		type = JointType.STICK_JOINT;
	}
}
