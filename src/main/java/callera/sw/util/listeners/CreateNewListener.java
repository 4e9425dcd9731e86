/*
 * A single-method callback, run when a new item is requested.
 */
package callera.sw.util.listeners;

/**
 * Told when the user asks to add a new item, e.g. by clicking a CreateNewPanel.
 */
public interface CreateNewListener
{
	public void addAddon();
}
