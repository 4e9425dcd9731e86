/*
 * Extends ActorGroup with a description and a settable ID, and redeclares the inherited getID and
 * getName.
 */
package callera.core.engine.base;

import callera.core.api.ActorGroup;

public interface BaseGroup extends ActorGroup {
	// Retrieving data
	public abstract String getName();
	public abstract String getDescription();
	public abstract int getID();
	
	// Setters
	public void setID(int id);
}
