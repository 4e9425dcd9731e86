package callera.sw.editors.actor.collision;

/**
 * An editor for the selected shape, shown beside the collision preview.
 */
public interface Updateable
{
	/** Writes the editor's values into the shape. */
	public void save();
	
	/** Releases the editor; it cannot be used afterwards. */
	public void dispose();
	
	/** Reloads the fields from the shape after it was moved or changed elsewhere. */
	public void update();
	
	/** Tells the editor the integer position of the current selection. */
	public void update(int x, int y);
}
