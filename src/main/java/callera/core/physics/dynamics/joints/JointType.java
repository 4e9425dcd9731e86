/*
 * Lists the three joint kinds. Renaming a constant changes the tag used for that kind.
 */
package callera.core.physics.dynamics.joints;

/**
 * Joint kinds. The constant name is also the tag of the joint in a scene file.
 */
public enum JointType
{
	STICK_JOINT, HINGE_JOINT, SLIDING_JOINT
}
