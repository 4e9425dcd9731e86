/*
 * Base joint definition whose only state is the type tag that each subclass constructor fills in.
 */
package callera.core.physics.dynamics.joints;

/**
 * Base of the joint definitions. Each subclass sets its type in its constructor.
 */
public class JointDef
{
	public JointType type;
}
