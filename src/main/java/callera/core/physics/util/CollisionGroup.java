/*
 * Pair of group numbers with a built-in flag that is fixed at construction and can only be read
 * back.
 */
package callera.core.physics.util;

/**
 * A pair of actor groups that collide with each other. The pair is symmetric.
 */
public class CollisionGroup
{
	public int g1;
	public int g2;

	private boolean builtIn;

	public CollisionGroup(int g1, int g2, boolean builtIn)
	{
		this.g1 = g1;
		this.g2 = g2;
		this.builtIn = builtIn;
	}

	public boolean isBuiltIn()
	{
		return builtIn;
	}

	/**
	 * Joins the two numbers with a comma, e.g. 3 and 7 give "3,7".
	 */
	public String toString()
	{
		return g1 + "," + g2;
	}
}
