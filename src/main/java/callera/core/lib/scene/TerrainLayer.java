package callera.core.lib.scene;

import java.util.ArrayList;

import callera.core.lib.tile.Tile;

/**
 * Grid of tiles stored as rows (y), each row holding columns (x). Null marks an empty cell.
 */
public final class TerrainLayer
{
    private ArrayList<ArrayList<Tile>> tileData;
    private int layerID;
    private int zOrder;

    /**
     * A layer of tiles, where each row is indexed by it's y component
     *
     * @param layerID:		The ID of this layer
     * @param zOrder:       The z-index of this layer
     * @param width:		The width of the tile map in pixels
     * @param height:		The height of the tile map in pixels
     * @param tw:			The width of a tile in pixels
     * @param th:			The height of a tile in pixels
     */
    public TerrainLayer(int layerID, int zOrder, int width, int height, int tw, int th)
    {
        this.layerID = layerID;
        this.zOrder = zOrder;

        // The capacity uses the pixel height and only sizes the backing array. The integer
        // division below drops partial tiles: 100 px at 32 px per tile gives 3. A zero tw or th
        // throws ArithmeticException.
        tileData = new ArrayList<ArrayList<Tile>>(height);

        //Now convert lengths to be in tiles, not pixels.
        width /= tw;
        height /= th;

        //Prefill in the layers with empty entries
        for(int row = 0; row < height; ++row)
        {
            ArrayList<Tile> newRow = new ArrayList<Tile>(width);

            for(int col = 0; col < width; ++col)
            {
                // Every cell starts null, which Terrain.getTilesWhichAreUsed treats as empty.
                newRow.add(null);
            }

            tileData.add(newRow);
        }
    }

    public int getLayerID()
    {
        return layerID;
    }

    public int getZOrder()
    {
        return zOrder;
    }

    /**
     * Get the tile stored at the specified coordinates.
     *
     * @param col:			The column index (the x coord of the tile within the map)
     * @param row:			The row index (the y coord of the tile within the map)
     * @return				The tile at the specified coordinate (<b>col</b>, <b>row</b>)
     */
    public Tile getTileAt(int col, int row)
    {
        // Returns null for an empty cell. Out-of-range indexes throw IndexOutOfBoundsException.
        return getRow(row).get(col);
    }

    /**
     * Put a Tile at the specified location.
     *
     * @param tile:			The tile to put in the map
     * @param col:			The column index (the x coord of the tile within the map)
     * @param row:			The row index (the y coord of the tile within the map)
     */
    public void setTileAt(Tile tile, int col, int row)
    {
        //Look up the proper row and update the col value with the new tile
        getRow(row).set(col, tile);
    }

    /**
     * @param row

     * @return				All of the tiles in a row
     */
    protected ArrayList<Tile> getRow(int row)
    {
        // Returns the live row, so changes made through it go straight into the layer.
        return tileData.get(row);
    }

    /**
     * @return				the number of rows in this map
     */
    public int getNumRows()
    {
        return tileData.size();
    }
}
