/*
 * Adds nothing to JointSelection, so its marker, bounds, layer and move behaviour are all the base
 * class's.
 */
package callera.sw.editors.scene.select;

import callera.core.lib.joints.CalleraJointDef;
import callera.sw.editors.scene.EditorSceneModel;

/**
 * A hinge (revolute) joint, marked at the centre of its first actor.
 */
public final class HingeJointSelection extends JointSelection
{
	public HingeJointSelection(CalleraJointDef joint, EditorSceneModel model)
	{
		super(joint, model);
	}
}
