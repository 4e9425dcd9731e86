/*
 * A one-method callback. AbstractList passes it getSelectedValue(), and calls it only when an item
 * is selected.
 */
package callera.sw.app.lists;

/**
 * Told when the user picks an item of an AbstractList: a double click, or Enter.
 */
public interface ListListener
{
	public void pickedItem(Object value);
}
