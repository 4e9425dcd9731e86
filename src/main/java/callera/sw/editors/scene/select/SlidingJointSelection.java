/*
 * A JointSelection for sliding joints that adds nothing of its own, so its parent's behaviour
 * applies unchanged.
 */
package callera.sw.editors.scene.select;

import callera.core.lib.joints.CalleraJointDef;
import callera.sw.editors.scene.EditorSceneModel;

/**
 * A sliding (prismatic) joint, marked at the centre of its first actor.
 */
public final class SlidingJointSelection extends JointSelection
{
	public SlidingJointSelection(CalleraJointDef joint, EditorSceneModel model)
	{
		super(joint, model);
	}
}
