/*
 * Records one attachment of a behaviour: the behaviour's ID, the values set for its variables
 * keyed by variable ID, and an enabled flag. The behaviour itself is not held; getSnippet and
 * toString look it up by ID in the open game each time. clone makes an independent instance, so a
 * type's behaviours can be handed to each actor without the actors sharing value maps.
 */
package callera.core.engine.snippet;

import java.util.ArrayList;
import java.util.HashMap;

import callera.core.engine.base.BaseSnippet;
import callera.core.lib.G;

/**
 * A behaviour attached to an actor type, an actor or a scene: the behaviour's ID, the values set
 * for its variables (keyed by variable ID) and whether it is enabled. A variable without a set
 * value uses the behaviour's default.
 */
public class SnippetInstance
{
	private int snippetID;
	private HashMap<Integer, Object> values;
	private boolean enabled;

	public SnippetInstance(int snippetID, HashMap<Integer, Object> values, boolean enabled)
	{
		this.snippetID = snippetID;
		// The given map is stored as it is, so the caller and this instance share it from then on.
		this.values = values;
		this.enabled = enabled;
	}

	/**
	 * A newly attached, enabled instance with no values set.
	 */
	public SnippetInstance(BaseSnippet s)
	{
		this(s.getID(), new HashMap<Integer, Object>(), true);
	}

	/**
	 * The behaviour in the open game, or null if the game no longer has it.
	 */
	public BaseSnippet getSnippet()
	{
		// Depends on the game open at call time, so an instance read into one game resolves
		// against that game only while it is open.
		return G.getGame().getSnippetList().get(snippetID);
	}

	public int getSnippetID()
	{
		return snippetID;
	}

	/**
	 * The live map of set values.
	 */
	public HashMap<Integer, Object> getValues()
	{
		return values;
	}

	/**
	 * The value set for the variable, or null if none is set.
	 */
	public Object getValue(int varID)
	{
		return values.get(varID);
	}

	public void setValue(Integer varID, Object value)
	{
		values.put(varID, value);
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * A copy with its own value map; lists are copied too, so editing one does not change the
	 * other.
	 */
	@Override
	public SnippetInstance clone()
	{
		HashMap<Integer, Object> v = new HashMap<Integer, Object>();

		for(Integer key : values.keySet())
		{
			Object o = values.get(key);
			// Each list gets its own ArrayList, but the items inside are the same objects; other
			// values are shared.
			v.put(key, o instanceof ArrayList ? ((ArrayList<?>) o).clone() : o);
		}

		return new SnippetInstance(snippetID, v, enabled);
	}

	public String toString()
	{
		BaseSnippet s = getSnippet();
		// Falls back to the numeric ID when the behaviour cannot be found, so a dangling instance
		// still prints.
		return s == null ? "" + snippetID : s.getName();
	}
}
