/*
 * Holds an actor group's ID, name and description behind the BaseGroup accessors. The ID has a
 * setter, so a group can be renumbered after it is made. toString returns the name, so the group
 * prints as its name.
 */
package callera.core.engine.actor;

import callera.core.engine.base.BaseGroup;

/**
 * An actor group: an ID, a name and a description. Collision pairs refer to groups by ID.
 */
public final class IGroup implements BaseGroup
{
	private int ID;
	private String name;
	private String description;

	public IGroup(int ID, String name, String description)
	{
		this.ID = ID;
		this.name = name;
		this.description = description;
	}

	@Override
	public int getID()
	{
		return ID;
	}

	@Override
	public void setID(int ID)
	{
		this.ID = ID;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String toString()
	{
		return name;
	}
}
