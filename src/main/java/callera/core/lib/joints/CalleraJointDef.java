/*
 * Extends the physics joint definition with scene fields: an ID, a name, two actor IDs, two anchor
 * names and a collision flag.
 */
package callera.core.lib.joints;

import callera.core.physics.dynamics.joints.JointDef;

public class CalleraJointDef extends JointDef
{
    public int ID;
    public String name;
    public int actor1;
    public int actor2;
    public String anchor1;
    public String anchor2;
    public boolean collideConnected;

    public static final String CENTER = "center";
}
