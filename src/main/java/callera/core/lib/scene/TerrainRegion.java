/*
 * Adds a collision group ID to a region; everything else comes from Region.
 */
package callera.core.lib.scene;

import callera.core.physics.util.ShapeDef;

/**
 * A region that acts as solid terrain for the actors of one collision group.
 */
public class TerrainRegion extends Region
{
	private int groupID;

	public TerrainRegion(ShapeDef shape, int ID, String name, String type, int groupID)
	{
		super(shape, ID, name, type);
		this.groupID = groupID;
	}

	public int getGroupID()
	{
		return groupID;
	}

	public void setGroupID(int groupID)
	{
		this.groupID = groupID;
	}
}
