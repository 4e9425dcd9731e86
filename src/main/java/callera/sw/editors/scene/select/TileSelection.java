/*
 * Represents one selected map tile as a Selection, holding the tile, its pixel position, its cell
 * size and its layer ID. Every model edit turns the pixel position into a grid cell by dividing x
 * by w and y by h, so a tile at 64, 32 with 32 by 32 cells sits in column 2, row 1. Moves and
 * layer changes clear the old cell before writing the new one. The layer moves also build their
 * undo edit through the UndoFactory before the model changes. getBounds and getArea share one
 * reusable Rectangle.
 */
package callera.sw.editors.scene.select;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.undo.AbstractUndoableEdit;

import callera.sw.data.EditableTile;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.Layer;
import callera.sw.editors.scene.undo.UndoFactory;

public final class TileSelection extends Selection
{
    /**
     * The tile written back into the model by undelete and by the layer moves; dispose sets it to
     * null.
     */
    private EditableTile tile;
    
    /**
     * Pixel position and cell size. w and h are the divisors in every grid lookup, so a zero width
     * or height makes each model call throw ArithmeticException.
     */
    private int x;
    private int y;
    private int w;
    private int h;
    
    /**
     * ID of the layer holding the tile, passed to the model as the layer key in every cell edit.
     */
    private int layer;
    
    /**
     * The same Rectangle is refilled and returned by every getBounds call, so callers must copy it
     * to keep it.
     */
    private Rectangle readOnlyBounds = new Rectangle(0, 0, 1, 1);
    
    public TileSelection(int layer, int x, int y, int w, int h, EditableTile tile)
    {        
        this.tile = tile;
        this.x = x;
        this.y = y;       
        this.w = w;
        this.h = h;        
        this.layer = layer;
    }

    /**
     * Drops the tile and the shared Rectangle, so any later call to getBounds or getArea throws
     * NullPointerException.
     */
    public void dispose() 
    {
    	tile = null;
    	readOnlyBounds = null;
    }
    
    public String toString()
    {
        return "[X,Y,L: " + getX() + ", " + getY() + " " + layer + " " + isSelected() + "]";
    }
    
    public Selection copy()
    {
    	// Returns the same instance rather than a new copy.
        return this;
    }
    
    /**
     * Two selections match when their tiles agree on both getID and getTileID and their position,
     * size and layer are equal. A null tile on either side throws NullPointerException.
     */
    public boolean equals(Object s)
    {        
        if(s == null || !(s instanceof TileSelection))
        {
            return false;
        }
        
        TileSelection t = (TileSelection) s;
        
        boolean tilesEqual = t.tile.getID() == tile.getID() && t.tile.getTileID() == tile.getTileID();            
        boolean sameLoc = t.x == x && t.y == y && t.layer == layer;
        boolean sameSize = t.w == w && t.h == h;
        
        return tilesEqual && sameLoc && sameSize;
    }

    /**
     * Returns a new one-element list holding only this selection, which agrees with getNumObjects
     * returning 1.
     */
    public Collection<Selection> getObjects()
    {
        ArrayList<Selection> l = new ArrayList<Selection>(1);
        l.add(this);
        return l;
    }

    /**
     * The four move methods differ only in which layer ID they take from the model; each then
     * hands off to switchLayer.
     */
    public AbstractUndoableEdit moveBack(UndoFactory factory, EditorSceneModel model)
    {
        int oldLayer = layer;
        int newLayer = model.getLayerBelow(oldLayer).getID();
        return switchLayer(factory, model, oldLayer, newLayer);
    }

    public AbstractUndoableEdit moveForward(UndoFactory factory, EditorSceneModel model)
    {
        int oldLayer = layer;
        int newLayer = model.getLayerAbove(getLayer()).getID();
        return switchLayer(factory, model, oldLayer, newLayer);
    }

    public AbstractUndoableEdit moveToBack(UndoFactory factory, EditorSceneModel model)
    {
        int oldLayer = layer;
        int newLayer = model.getBottomLayer().getID();
        return switchLayer(factory, model, oldLayer, newLayer);
    }

    public AbstractUndoableEdit moveToFront(UndoFactory factory, EditorSceneModel model)
    {
        int oldLayer = layer;
        int newLayer = model.getTopLayer().getID();
        return switchLayer(factory, model, oldLayer, newLayer);
    }
    
    /**
     * Creates the undo edit from the current bounds and both layer IDs before touching the model,
     * then clears the cell on the stored layer and writes the tile into the same cell on newLayer.
     */
    private AbstractUndoableEdit switchLayer(UndoFactory factory, EditorSceneModel model, int oldLayer, int newLayer)
    {
        AbstractUndoableEdit toReturn =
                factory.createSwitchTileLayerAction(x, y, w, h, oldLayer, newLayer);
                
        model.removeTileAt(layer, x / w, y / h);
        model.setTileAt(newLayer, x / w, y / h, tile);
        
        return toReturn;
    }

    public EditableTile getTile() {
        return tile;
    }
    
    public int getNumObjects()
    {
        return 1;
    }
    
    /**
     * delete and undelete both act on the cell under the stored position, so they reverse each
     * other only while x, y, w, h and layer stay unchanged between the two calls.
     */
    public void delete(EditorSceneModel model)
    {
        model.removeTileAt(layer, x / w, y / h);
    }
    
    public void undelete(EditorSceneModel model)
    {
        model.setTileAt(layer, x / w, y / h, tile);    
    }
    
    public Rectangle getBounds()
    {
    	readOnlyBounds.setBounds(getX(), getY(), getWidth(), getHeight());
    	return readOnlyBounds;
    }
    
    /**
     * Refreshes the bounds through getBounds and rotates them by getAngle degrees around their
     * centre. For example, bounds 32, 64, 32, 32 turn around the point (48, 80).
     */
    public Area getArea() 
    {
        // Called only to refresh readOnlyBounds from the current fields; the transform below reads
        // that field directly.
        getBounds();
        // The pivot halves width and height with integer division, so odd sizes put it half a
        // pixel up and to the left: bounds 0, 0, 33, 33 pivot at 16, 16.
        AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(getAngle()), 
        	readOnlyBounds.x + (readOnlyBounds.width / 2), 
        	readOnlyBounds.y + (readOnlyBounds.height / 2));
     	
        return new Area(readOnlyBounds).createTransformedArea(transform);
    }
    
    /**
     * Tests the target cell newX / w, newY / h on this selection's own layer. When the model
     * returns no layer for that ID, the answer is false rather than an error.
     */
    public boolean overlapsTile(EditorSceneModel model, int newX, int newY)
    {
        Layer l = model.getLayer(getLayer());
        
        if (l != null)
        {
            return l.getTileAt(newX / w, newY / h) != null;
        }
        
        return false;
    }
    
    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }
    
    public int getWidth()
    {
        return w;
    }

    public int getHeight()
    {
        return h;
    }

    public int getLayer()
    {
        return layer;
    }
    
    /**
     * Changes only the stored position and leaves the model grid untouched, unlike setLocation and
     * translate.
     */
    public void forceLocation(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    
    /**
     * Order matters here: the fields must still hold the old position when the old cell is
     * cleared, and the new cell is worked out only after they are updated.
     */
    public void setLocation(EditorSceneModel model, int x, int y)
    {        
        model.removeTileAt(layer, this.x / w, this.y / h);         
        this.x = x;
        this.y = y;
        model.setTileAt(layer, this.x / w, this.y / h, this);
    }
    
    /**
     * Follows the same remove-then-place order as setLocation, with the new position found by
     * adding the deltas. With w = 32, a translate by 32, 0 moves the entry one column to the
     * right.
     */
    public void translate(EditorSceneModel model, int dx, int dy)
    {        
        model.removeTileAt(layer, x / w, y / h);
        this.x += dx;
        this.y += dy;
        model.setTileAt(layer, x / w, y / h, this);
    }

    public boolean containsTiles()
    {
        return true;
    }
}
