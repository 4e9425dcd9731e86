package callera.sw.app.forge;

/**
 * Takes over what happens when an item of an OnlinePage is picked (instead of opening its page).
 */
public interface PickedItemHandler
{
	public void pickedItem(Object value);
}
