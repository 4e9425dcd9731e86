/*
 * Joint definition that holds a local anchor on each of two actors. initialize resets it to join
 * two actors, given by ID, at their centres.
 */
package callera.core.physics.dynamics.joints;

import callera.core.api.Vec2;
import callera.core.lib.joints.CalleraJointDef;

/**
 * The part the stick, hinge and sliding joints share: a local anchor on each actor.
 */
public class AnchoredJointDef extends CalleraJointDef
{
	// Null anchors mean the centres of the actors.
	public Vec2 localAnchor1;
	public Vec2 localAnchor2;

	/**
	 * Joins the actors with the given IDs at their centres (null local anchors).
	 */
	public void initialize(int actor1, int actor2)
	{
		// Both the anchor modes and the local anchors are reset together, so a reused definition
		// carries no offsets from an earlier join.
		this.actor1 = actor1;
		this.actor2 = actor2;
		anchor1 = CENTER;
		anchor2 = CENTER;
		localAnchor1 = null;
		localAnchor2 = null;
	}
}
