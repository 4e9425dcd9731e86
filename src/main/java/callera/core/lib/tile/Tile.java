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
	private int ID;
	private int order;
	private boolean looping;
	private boolean dirty;

	public Tile()
	{
	}

	/**
	 * dirty is 1 for a tile that is new or changed since the tileset was last saved, else 0.
	 */
	public Tile(Tileset parent, int ID, int order, boolean looping, int dirty)
	{
		this.parent = parent;
		this.ID = ID;
		this.order = order;
		this.looping = looping;
		this.dirty = dirty != 0;
	}

	public int getID()
	{
		return ID;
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
