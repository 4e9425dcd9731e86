/*
 * Pairs a category ID with a name; the ID is fixed once made, the name can be changed, and
 * toString returns the name.
 */
package callera.core.lib;

/**
 * A named category that game attributes are filed under. -1 is the default category.
 */
public final class AttributeCategory
{
	private int ID;
	private String name;

	public AttributeCategory(int ID, String name)
	{
		this.ID = ID;
		this.name = name;
	}

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
