/*
 * Turns one XML element into a joint definition. The tag name picks the physics type: stick gives
 * a distance joint, hinge a revolute joint and sliding a prismatic joint. The attributes shared by
 * every joint are parsed once at the top, and each branch then reads its own extra attributes.
 */
package callera.core.lib.scene;

import org.w3c.dom.Element;

import callera.core.lib.joints.CalleraJointDef;
import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.core.physics.dynamics.joints.PrismaticJointDef;
import callera.core.physics.dynamics.joints.RevoluteJointDef;
import callera.sw.util.debug.Debug;

public final class JointFactory 
{
	public static CalleraJointDef create(Element e)
	{
		String type = e.getTagName();
		
		// These parses run before the tag is checked, so an element of an unsupported type still
		// throws NumberFormatException if id, a1 or a2 is not an integer.
		int elementID = Integer.parseInt(e.getAttribute("id"));
		String name = e.getAttribute("name");
		String anchor1 = e.getAttribute("anchor1");
		String anchor2 = e.getAttribute("anchor2");
		int a1 = Integer.parseInt(e.getAttribute("a1"));
		int a2 = Integer.parseInt(e.getAttribute("a2"));
		// Boolean.parseBoolean gives true only for "true" in any case; any other text gives false.
		boolean collide = Boolean.parseBoolean(e.getAttribute("collide"));
		
		if(type.equals("STICK_JOINT"))
		{
			DistanceJointDef j = new DistanceJointDef();
			j.ID = elementID;
			j.name = name;
			j.actor1 = a1;
			j.actor2 = a2;
			j.localAnchor1 = null;
			j.localAnchor2 = null;
			j.collideConnected = collide;
			j.dampingRatio = Float.parseFloat(e.getAttribute("damping"));
			j.frequencyHz = Float.parseFloat(e.getAttribute("freq"));

			return j;
		}
		
		else if(type.equals("HINGE_JOINT"))
		{
			RevoluteJointDef j = new RevoluteJointDef();
			j.ID = elementID;
			j.name = name;
			j.actor1 = a1;
			j.actor2 = a2;
			j.localAnchor1 = null;
			j.localAnchor2 = null;
			j.collideConnected = collide;
			// For hinges the shared lower and upper attributes are angles, and the motor is
			// limited by torque.
			j.enableLimit = Boolean.parseBoolean(e.getAttribute("limit"));
			j.enableMotor = Boolean.parseBoolean(e.getAttribute("motor"));
			j.lowerAngle = Float.parseFloat(e.getAttribute("lower"));
			j.upperAngle = Float.parseFloat(e.getAttribute("upper"));
			j.maxMotorTorque = Float.parseFloat(e.getAttribute("torque"));
			j.motorSpeed = Float.parseFloat(e.getAttribute("speed"));		
			
			return j;
		}
		
		else if(type.equals("SLIDING_JOINT"))
		{
			PrismaticJointDef j = new PrismaticJointDef();
			j.ID = elementID;
			j.name = name;
			j.actor1 = a1;
			j.actor2 = a2;
			j.localAnchor1 = null;
			j.localAnchor2 = null;
			j.collideConnected = collide;
			j.enableLimit = Boolean.parseBoolean(e.getAttribute("limit"));
			j.enableMotor = Boolean.parseBoolean(e.getAttribute("motor"));
			// For sliding joints the same lower and upper attributes are translations, and the
			// motor is limited by force instead of torque.
			j.lowerTranslation = Float.parseFloat(e.getAttribute("lower"));
			j.upperTranslation = Float.parseFloat(e.getAttribute("upper"));
			j.maxMotorForce = Float.parseFloat(e.getAttribute("force"));
			j.motorSpeed = Float.parseFloat(e.getAttribute("speed"));
			// The slide axis is written into the components of the existing localAxis1 object
			// rather than replacing it.
			j.localAxis1.x = Float.parseFloat(e.getAttribute("x"));
			j.localAxis1.y = Float.parseFloat(e.getAttribute("y"));
			
			return j;
		}
		
		else
		{
			// Unknown tags are logged and give null, so callers must check the result before using
			// it.
			Debug.log("Error: Unsupported Joint Type." + type);
			return null;
		}
	}
}
