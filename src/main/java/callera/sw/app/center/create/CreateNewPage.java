package callera.sw.app.center.create;

/**
 * The content of CreateNewDialog (and of the other property dialogs that create things): a panel
 * of fields whose verifier keeps the dialog's OK button disabled while the input is not valid.
 */
public interface CreateNewPage
{
	/**
	 * Puts the keyboard focus in the panel's first field.
	 */
	public void assignFocus();
	
	/**
	 * Makes the new thing from the fields: a name for most resources, the new scene or behaviour
	 * for those panels.
	 */
	public Object create();
	
	/**
	 * Checks the fields again; false keeps the dialog open.
	 */
	public boolean verify();
	
	/**
	 * The dialog is done with the panel: it lets go of its fields.
	 */
	public default void dispose()
	{
	}
}
