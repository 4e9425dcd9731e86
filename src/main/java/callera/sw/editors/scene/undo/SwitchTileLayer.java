package callera.sw.editors.scene.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.data.EditableTile;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.select.TileSelection;
import callera.sw.loc.LanguagePack;

/**
 * Swaps the single tile cell at (x, y) between oldLayer and newLayer, including whatever tile
 * already sat in the destination cell.
 */
public final class SwitchTileLayer extends AbstractUndoableEdit
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	  * Initialized in the constructor. These are the bounds of the selection at
	  * the time of the Switch Layers operation.
	  */
	
	private int x, y, w, h;
	
	/**
	  * Initialized in the constructor. These will be the "from" and "to" layer
	  * values that will be referenced by each object to identify it's actual
	  * status.
	  */
	
	private int newLayer, oldLayer;
	
	/**
	  * There are several tiles that might be affected by the Switch Layer
	  * operation. These references are initialized in the constructor to
	  * preserve their state.
	  */
	
	private EditableTile oldDestinationTile, tile;
	
	/**
	  * The scene the tiles belong to.
	  */

	private EditorSceneModel scene;
	
	/**
	  * Reference to the Scene Designer UI element.
	  */
	
	private Designer parent;
	
	public SwitchTileLayer
	(
		int x, int y, int w, int h,
		int oldLayer, int newLayer,
		EditableTile oldDestinationTile, EditableTile tile,
		EditorSceneModel scene, Designer parent
	)
	{	
		super();
		
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		
		this.oldDestinationTile = oldDestinationTile;
		this.oldLayer = oldLayer;
		this.newLayer = newLayer;
		
		this.tile = tile;
		
		this.scene = scene;
		this.parent = parent;
	}
	
	/**
	  * @return The selection used for the undo operation. 
	  */
	
	public Selection getUndoSelection()
	{
		// Briefly undoes the swap so the tile can be read on its old layer, then re-applies it.
		// Both calls repaint the cell.
		moveTileToLayer(newLayer, oldLayer);
		TileSelection t = scene.getTileAt(oldLayer, x / w, y / h);
		moveTileToLayer(oldLayer, newLayer);
		
		return t;
	}
	
	/**
	  * @return The selection used for the redo operation.
	  */
	
	public Selection getRedoSelection()
	{
		return scene.getTileAt(newLayer, x / w, y / h);
	}
	
	@Override
	public void undo() throws CannotUndoException
	{			
		// The layer is made visible and current first, so the restored tile is shown on the active
		// layer.
		scene.makeLayerVisible(oldLayer);
		scene.switchLayer(oldLayer);
				
		moveTileToLayer(newLayer, oldLayer);
	}

	@Override
	public void redo() throws CannotRedoException
	{
		scene.makeLayerVisible(newLayer);
		scene.switchLayer(newLayer);
		
		moveTileToLayer(oldLayer, newLayer);
	}
	
	/**
	 * Puts the tile owned by layer "to" into "to" and the other into "from". A null tile empties
	 * that cell instead.
	 */
	public void moveTileToLayer(int from, int to)
	{
		scene.makeLayerVisible(to);
		scene.switchLayer(to);
	
		int tw = scene.getTileWidth();
		int th = scene.getTileHeight();
	
		// Converts pixels to a cell index, e.g. x = 70 with tw = 32 gives column 2.
		int tileX = x / tw;
		int tileY = y / th;
			
		EditableTile t1 = null;
		EditableTile t2 = null;
		
		// When moving back to oldLayer, the tile originally found on the destination returns to
		// it.
		if(to == oldLayer)
		{
			t1 = tile;
			t2 = oldDestinationTile;
		}
		
		else
		{
			t1 = tile;
			t2 = oldDestinationTile;
		}
		
		if(t1 != null && t2 != null)
		{
			scene.setTileAt(to, tileX, tileY, t1);
			scene.setTileAt(from, tileX, tileY, t2);
		}
		
		else if(t1 == null)
		{
			scene.setTileAt(to, tileX, tileY, t2);
			scene.removeTileAt(from, tileX, tileY);
		}
		
		else if(t2 == null)
		{
			scene.setTileAt(to, tileX, tileY, t1);
			scene.removeTileAt(from, tileX, tileY);
		}
		
		else
		{
			scene.removeTileAt(to, tileX, tileY);
			scene.removeTileAt(from, tileX, tileY);
		}
		
		// Repaints only the one affected cell.
		parent.repaint(tileX * tw, tileY * th, tw, th);
	}

	@Override
	public boolean canUndo() 
	{
		return true;
	}
	
	@Override
	public boolean canRedo() 
	{
		return true;
	}
	
	@Override
	public String getPresentationName()
	{
		return lang.get("scene.action.select.switchlayer");
	}

}
