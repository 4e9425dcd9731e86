/*
 * Describes a rectangular region by ID, with float getters for its corner, centre and size, and
 * int-based calls that move and resize it.
 */
package callera.core.api;

public interface Region {
	// Retrieving ID
	public abstract int getID();

	// Retrieving Position & Size
	public abstract float getX();
	public abstract float getY();
	public abstract float getXCenter();
	public abstract float getYCenter();
	public abstract float getWidth();
	public abstract float getHeight();

	// Actions
	public abstract void moveTo(int x, int y);
	public abstract void resetSize();
	public abstract void setRegionSize(int size);
	public abstract void setRegionSize(int width, int height);
}
