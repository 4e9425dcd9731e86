/*
 * Base for tiles. It holds the tileset, the order, the looping flag, the collision shape choice
 * and a dirty flag. The subclass supplies the tile ID, which also serves as getID.
 */
package callera.core.lib.tile;

import callera.core.engine.shapes.Collidable;

/**
 * One tile of a tileset. collisionID names a shape of the game's collision shape list; -1 means
 * the tile keeps its own shape.
 */
public abstract class Tile implements Collidable
{
	protected int collisionID = -1;

	private Tileset parent;
	private int order;
	private boolean looping;
	/**
	 * Set only by the constructor or markDirty; nothing here clears it.
	 */
	private boolean dirty;

	public Tile()
	{
	}

	/**
	 * dirty is 1 for a tile that is new or changed since the tileset was last saved, else 0. The
	 * subclass keeps the ID as its tile ID.
	 */
	public Tile(Tileset parent, int ID, int order, boolean looping, int dirty)
	{
		this.parent = parent;
		this.order = order;
		this.looping = looping;
		// Any non-zero value counts as dirty. The ID argument is not stored here.
		this.dirty = dirty != 0;
	}

	public abstract int getTileID();

	/**
	 * The tile's ID is its tile ID, also for copies and after a change of the tile ID.
	 */
	public int getID()
	{
		return getTileID();
	}

	public Tileset getParent()
	{
		return parent;
	}

	public void setParent(Tileset parent)
	{
		this.parent = parent;
	}

	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public boolean isLooping()
	{
		return looping;
	}

	public void setLooping(boolean looping)
	{
		this.looping = looping;
	}

	public int getCollisionID()
	{
		return collisionID;
	}

	public void setCollisionID(int collisionID)
	{
		this.collisionID = collisionID;
	}

	public void markDirty()
	{
		dirty = true;
	}

	public boolean isDirty()
	{
		return dirty;
	}
}
