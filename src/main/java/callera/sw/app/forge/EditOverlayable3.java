/*
 * Adds add and remove actions, and two checks that gate them, to the single edit action.
 */
package callera.sw.app.forge;

/**
 * A panel that an EditOverlay3 draws its add, edit and remove icons on. Edit and remove are only
 * offered while canEdit() and canRemove() say so.
 */
public interface EditOverlayable3 extends EditOverlayable
{
	public void add();
	
	public void remove();
	
	public boolean canEdit();
	
	public boolean canRemove();
}
