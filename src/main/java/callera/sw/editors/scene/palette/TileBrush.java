/*
 * Stores a rectangular block of tiles as one flat list and turns a column and row into a list
 * position, treating anything out of range as empty.
 */
package callera.sw.editors.scene.palette;

import java.util.ArrayList;

import callera.sw.data.EditableTile;

/**
 * A width by height block of tiles, given row by row, left to right. A null entry stands for an
 * empty cell.
 */
public final class TileBrush extends Brush
{
	private int width;
	private int height;
	private ArrayList<EditableTile> tiles;

	public TileBrush(int width, int height, ArrayList<EditableTile> tiles)
	{
		this.width = width;
		this.height = height;
		// The list is kept as passed, so later changes to it show in the brush.
		this.tiles = tiles;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/**
	 * A cell outside the block, or beyond the list given, is empty.
	 */
	public EditableTile getTile(int col, int row)
	{
		int index = row * width + col;

		// The column check is needed on its own: with width 3, column 3 of row 0 gives index 3,
		// which is row 1, column 0.
		if(col < 0 || row < 0 || col >= width || row >= height || index >= tiles.size())
		{
			return null;
		}

		return tiles.get(index);
	}
}
