/*
 * A one-method callback; the item arrives typed only as Object.
 */
package callera.sw.util.listeners;

/**
 * Told when the user asks to remove an item; the item is the one the request came from.
 */
public interface DeleteListener
{
	public void delete(Object item);
}
