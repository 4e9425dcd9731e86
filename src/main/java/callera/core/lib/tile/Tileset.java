/*
 * Base for tilesets: stores the grid size, while subclasses own the tile list and the tile size
 * and do the adding and removing.
 */
package callera.core.lib.tile;

import java.util.ArrayList;

import callera.core.api.Reference;
import callera.core.lib.Resource;

/**
 * A sheet of tiles, framesAcross wide and framesDown high, kept in row-major order.
 */
public abstract class Tileset extends Resource
{
	protected int framesAcross;
	protected int framesDown;

	public Tileset()
	{
		super("", "", Reference.getNullReference());
	}

	public Tileset(Reference r, String name, String desc, int framesAcross, int framesDown)
	{
		super(name, desc, r);
		// A size below 0 (not known yet) is an empty grid.
		this.framesAcross = Math.max(0, framesAcross);
		this.framesDown = Math.max(0, framesDown);
	}

	/**
	 * Example: with 4 frames across, the tile in row 1, column 2 sits at index 1 * 4 + 2 = 6.
	 */
	public int getFramesAcross()
	{
		return framesAcross;
	}

	public int getFramesDown()
	{
		return framesDown;
	}

	public abstract ArrayList<? extends Tile> getTiles();

	/**
	 * The tile with the given tile ID, or null.
	 */
	public abstract Tile getTile(int tileID);

	public abstract void addTile(Tile t);

	public abstract boolean removeTile(Tile t);

	/**
	 * Removes the tile at the given position in the sheet.
	 */
	public abstract Tile removeTile(int index);

	public abstract int getNumTiles();

	protected abstract void clearAllTiles();

	public abstract int getTileWidth();

	public abstract int getTileHeight();
}
