/*
 * Stores one layer's tile selections as a grid of rows, indexed by row and then column, sized in
 * tiles from a pixel width and height. Region queries turn a pixel rectangle into a padded range
 * of cells and keep only the tiles whose bounds meet the rectangle. Bounds checks read the scene's
 * current tile counts, not the list sizes, so the insert and delete methods must keep the grid in
 * step with the scene's size.
 */
package callera.sw.editors.scene;

import java.awt.Rectangle;
import java.util.ArrayList;

import callera.core.lib.scene.SceneModel;
import callera.sw.editors.scene.select.GroupSelection;
import callera.sw.editors.scene.select.TileSelection;

/**
 * Keeps track of which tiles are on a layer, as a grid of rows of tiles.
 */
final class TileLayer
{
	private SceneModel parent;
	private ArrayList<ArrayList<TileSelection>> tileData;
	
	public TileLayer(SceneModel parent, int width, int height)
	{
		this.parent = parent;
		tileData = new ArrayList<ArrayList<TileSelection>>(height);
		
		// Integer division drops partial tiles, so a width of 100 with 32-pixel tiles gives 3
		// columns, each starting as null.
		width /= parent.getTileWidth();
		height /= parent.getTileHeight();
		
		for(int row = 0; row < height; ++row)
		{
			ArrayList<TileSelection> newRow = new ArrayList<TileSelection>(width);
		
			for(int col = 0; col < width; ++col)
			{
				newRow.add(null);
			}
			
			tileData.add(newRow);
		}
	}
	
////SELECTION
	public GroupSelection getTilesInRegion(GroupSelection toReturn, Rectangle r)
	{		
		// For 32-pixel tiles and r = (100, 40, 50, 20): x = 3 and y = 1, the width becomes
		// ceil(50/32)+1 = 3 and the height ceil(20/32)+1 = 2, then x = 2, y = 0, width 4 and
		// height 3, so columns 2 to 5 and rows 0 to 2 are scanned.
		Rectangle region = new Rectangle(r);
		region.x /= parent.getTileWidth();
		region.y /= parent.getTileHeight();
		
		//convert to tile units and pad the region by a tile on each side
		region.width = (int) Math.ceil(region.width / (double) parent.getTileWidth()) + 1;
		region.height = (int) Math.ceil(region.height / (double) parent.getTileHeight()) + 1;
		
		region.x = Math.max(0, region.x-1);
		region.y = Math.max(0, region.y-1);
		region.width++;
		region.height++;
		
		ArrayList<TileSelection> tiles = new ArrayList<TileSelection>(region.width * region.height);
		for(int x = region.x; x < region.x + region.width; ++x)
		{
			for(int y = region.y; y < region.y + region.height; ++y)
			{
				TileSelection t = getTileAt(x, y);
				// The cell range only narrows the search, and the intersects test keeps just the
				// tiles that really overlap the pixel rectangle.
				if(t != null && r.intersects(t.getBounds()))
				{
					tiles.add(t);
				}
			}
		}
		
		toReturn.addObjects(tiles);
		return toReturn;
	}
	
	public GroupSelection getTilesInRegion(Rectangle region)
	{
		return getTilesInRegion(new GroupSelection(), region);
	}
	
	public TileSelection getTileAt(int x, int y)
	{
		if(checkBounds(x, y))
		{
			return tileData.get(y).get(x);
		}
		
		return null;
	}
	
	public void setTileAt(TileSelection tile, int x, int y)
	{
		if(checkBounds(x, y))
		{
			getRow(y).set(x, tile);
		}
	}
	
	public void deleteTileAt(int x, int y)
	{
		if(checkBounds(x, y))
		{
			setTileAt(null, x, y);
		}
	}
	
	private ArrayList<TileSelection> getRow(int row)
	{
		return tileData.get(row);
	}
	
	private boolean checkBounds(int x, int y)
	{
		// Cells outside the range are ignored by get, set and delete, with get returning null.
		return x >= 0 &&
					 y >= 0 &&
					 x < parent.getWidthInTiles() && 
					 y < parent.getHeightInTiles();
	}
	
////INSERTION AND DELETION
	public void insertColumn(int col, int amount)
	{
		// Each row gains amount empty cells at its end.
		int heightInTiles = parent.getHeightInTiles();
		
		for(int y = 0; y < heightInTiles; ++y)
		{
			for(int i = 0; i < amount; ++i)
			{
				tileData.get(y).add(null);
			}
		}
	}
	
	public void insertRow(int row, int amount)
	{
		int widthInTiles = parent.getWidthInTiles();
		
		for(int i = 0; i < amount; ++i)
		{
			// Each new row is filled with nulls to the scene's current width in tiles and added
			// after the existing rows.
			ArrayList<TileSelection> newRow = new ArrayList<TileSelection>(widthInTiles);
			
			for(int col = 0; col < widthInTiles; ++col)
			{
				newRow.add(null);
			}
			
			tileData.add(newRow);
		}
	}
	
	public void deleteColumn(int col, int amount)
	{
		int heightInTiles = parent.getHeightInTiles();
		
		for(int y = 0; y < heightInTiles; ++y)
		{
			for(int i = 0; i < amount; ++i)
			{
				// Removing at col shifts the later cells left, so repeating it amount times
				// removes that many consecutive columns starting at col.
				tileData.get(y).remove(col);
			}
		}
	}
	
	public void deleteRow(int row, int amount)
	{
		for(int i = 0; i < amount; ++i)
		{
			// Removing at row shifts the later rows up, so amount consecutive rows starting at row
			// are removed.
			tileData.remove(row);
		}
	}
}
