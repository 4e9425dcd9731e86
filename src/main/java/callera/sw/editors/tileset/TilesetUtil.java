/*
 * Maps between tile indices and pixel offsets in a tileset by multiplying or dividing by its tile
 * width and height. The plain division methods give the tile that holds a pixel, and the ceiling
 * methods give the number of tiles needed to cover a pixel span.
 */
package callera.sw.editors.tileset;

import callera.sw.data.EditableTileset;

/*
 * Converts between a tile's column/row and its position in pixels, based on the tileset's own
 * tile size. (editors.scene.palette.Util does the same from the scene's tile size.)
 */

public final class TilesetUtil
{
    // From Tile to Pixel
    
    public int toPixelX(EditableTileset tileset, int value)
    {
        // Gives the left edge of a column: with 32px tiles, column 3 starts at 96.
        return value * tileset.getTileWidth();
    }
    
    public int toPixelY(EditableTileset tileset, int value)
    {
        return value * tileset.getTileHeight();
    }
    
    // From Pixel to Tile
    
    public int toTileX(EditableTileset tileset, int value)
    {
        // Integer division truncates toward zero, so with 32px tiles both -5 and 31 map to tile 0.
        return value / tileset.getTileWidth();
    }
    
    public int toTileY(EditableTileset tileset, int value)
    {
        return value / tileset.getTileHeight();
    }
    
    public int toTileXCeiling(EditableTileset tileset, int value)
    {
        // Rounds up, so with 32px tiles a right edge at 50px reaches tile 2.
        return (int) Math.ceil((double) value / (double) tileset.getTileWidth());
    }
    
    public int toTileYCeiling(EditableTileset tileset, int value)
    {
        return (int) Math.ceil((double) value / (double) tileset.getTileHeight());
    }
}
