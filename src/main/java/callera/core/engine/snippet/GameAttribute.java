/*
 * Holds one game attribute: its ID, the category it is filed under, its name, its type and its
 * value. Every field but the ID can be changed after creation. The value is kept as a plain Object
 * and is never checked against the type, so whoever sets one must keep the two matching. toString
 * returns the name.
 */
package callera.core.engine.snippet;

/**
 * A game-wide value that behaviours can read and change. The type is "number", "text", "bool" or
 * "list"; the value is a Float, a String, a Boolean or an ArrayList of list elements.
 */
public class GameAttribute implements callera.core.api.GameAttribute
{
	private int ID;
	private int categoryID;
	private String name;
	private String type;
	/**
	 * Untyped, so a type change through setType does not convert the value already stored here.
	 */
	private Object value;

	public GameAttribute(int ID, int categoryID, String name, String type, Object value)
	{
		this.ID = ID;
		this.categoryID = categoryID;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	@Override
	public int getID()
	{
		return ID;
	}

	public int getCategoryID()
	{
		return categoryID;
	}

	public void setCategoryID(int categoryID)
	{
		this.categoryID = categoryID;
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
	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	@Override
	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public String toString()
	{
		return name;
	}
}
