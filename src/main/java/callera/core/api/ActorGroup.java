/*
 * Declares the read-only identity of an actor group: a numeric ID and a name.
 */
package callera.core.api;

public interface ActorGroup {
	// Retrieving IDs
	public abstract int getID();
	public abstract String getName();
}
