/*
 * Describes a scene by ID and name, its int width and height, and the int width and height of its
 * tiles.
 */
package callera.core.api;

public interface Scene {
	public abstract int getID();
	public abstract String getName();

	public abstract int getWidth();
	public abstract int getHeight();
	public abstract int getTileWidth();
	public abstract int getTileHeight();
}
