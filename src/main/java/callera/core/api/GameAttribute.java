/*
 * Exposes a game attribute's ID and name, its value as an untyped Object, and a type string for
 * that value.
 */
package callera.core.api;

public interface GameAttribute {
	// Retrieving IDs
	public abstract int getID();
	public abstract String getName();
	
	// Value
	public abstract Object getValue();
	public abstract String getType();
}
