package callera.sw.editors.scene.palette;

import callera.core.lib.scene.SceneModel;
import callera.sw.data.EditableTileset;

/*
 * Utility class that converts between the tile's coordinates and its position in pixels,
 * based on the scene's tile size.
 */

public final class Util
{
    private SceneModel scene;

    public Util(SceneModel scene)
    {
        this.scene = scene;
    }
    
    // From Tile to Pixel 
    
    protected int toPixelX(EditableTileset tileset, int value)
    {
        // All conversions use the scene's tile size; the tileset argument is not read.
        return (value) * scene.getTileWidth();
    }
    
    protected int toPixelY(EditableTileset tileset, int value)
    {
        return (value) * scene.getTileHeight();
    }
    
    // From Pixel to Tile
    
    protected int toTileX(EditableTileset tileset, int value)
    {
        // Integer division truncates toward zero, so with 32px tiles both -5 and 31 map to tile 0.
        return (value / scene.getTileWidth());
    }
    
    protected int toTileY(EditableTileset tileset, int value)
    {
        return (value / scene.getTileHeight());
    }
    
    protected int toTileXCeiling(EditableTileset tileset, int value)
    {
        // Rounds up, so with 32px tiles a right edge at 50px reaches tile 2, and exactly 64px
        // gives 2.
        return (int) Math.ceil((double) value / (double) (scene.getTileWidth()));
    }
    
    protected int toTileYCeiling(EditableTileset tileset, int value)
    {
        return (int) Math.ceil((double) value / (double) (scene.getTileHeight()));
    }
}
