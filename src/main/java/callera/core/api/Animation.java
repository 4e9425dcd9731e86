/*
 * Wraps one animation name as a value; toString returns the bare name, so the value prints as that
 * name.
 */
package callera.core.api;

/**
 * An animation chosen as a behaviour value, identified by its name.
 */
public final class Animation
{
	public String name;

	public Animation(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
