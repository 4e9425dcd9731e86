/*
 * Records stamping a tile brush onto one layer so it can be undone by stamping back what lay
 * beneath. The constructor snapshots the covered cells into oldBrush, so it has to be built before
 * the tiles are placed. act and redo lay newBrush, and undo lays oldBrush, through the same
 * placeTiles. The repaintAuto flag decides whether placing scrolls the area into view and repaints
 * each cell. makePlural and makeFill only change the name shown.
 */
package callera.sw.editors.scene.undo;

import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import callera.sw.data.EditableTile;
import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.palette.TileBrush;
import callera.sw.editors.scene.select.TileSelection;
import callera.sw.loc.LanguagePack;

public final class PlaceTiles extends AbstractUndoableEdit
{
	private static LanguagePack lang = LanguagePack.get();
	
	private int x;
	private int y;
	
	private int layer;
	private TileBrush oldBrush;
	private TileBrush newBrush;
	
	private EditorSceneModel scene;
	private Designer parent;
	
	private boolean repaintAuto;
	
	private String phrase;
	
	public PlaceTiles(int x, int y, int l, TileBrush newBrush, EditorSceneModel scene, Designer parent, boolean repaintAuto)
	{
		phrase = lang.get("scene.action.tile.place");
		
		this.x = x;
		this.y = y;
		
		this.layer = l;
		this.newBrush = newBrush;
		this.scene = scene;
		this.parent = parent;
		
		this.repaintAuto = repaintAuto;
		
		createOldBrush();
	}
	
	/**
	 * Copies the tiles under the brush's footprint into oldBrush of the same size, row by row and
	 * left to right within a row, storing null for an empty cell. Pixel x and y become tile
	 * indices by integer division, so with 32-pixel tiles x = 70 gives column 2. A null newBrush
	 * leaves oldBrush unset.
	 */
	private void createOldBrush()
	{
		if(newBrush == null)
		{
			return;
		}
		
		ArrayList<EditableTile> tiles = new ArrayList<EditableTile>();
		
		int tw = scene.getTileWidth();
		int th = scene.getTileHeight();
		
		int tileX = x / tw;
		int tileY = y / th;
		
		for(int row = 0; row < newBrush.getHeight(); row++)
		{
			for(int col = 0; col < newBrush.getWidth(); col++)
			{
				TileSelection tile = scene.getTileAt(layer, tileX + col, tileY + row);
				
				EditableTile t = null;

				if(tile != null)
				{
					t = tile.getTile();
				}
				
				tiles.add(t);
			}
		}
		
		oldBrush = new TileBrush(newBrush.getWidth(), newBrush.getHeight(), tiles);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	public void undo() throws CannotUndoException
	{
		placeTiles(oldBrush);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	public void redo() throws CannotRedoException
	{	
		act();
	}
	
	public void act()
	{
		placeTiles(newBrush);
	}
	
	public void placeTiles(TileBrush b)
	{
		scene.makeLayerVisible(layer);
		scene.switchLayer(layer);
		
		int tw = scene.getTileWidth();
		int th = scene.getTileHeight();
		
		int tileX = x / tw;
		int tileY = y / th;
		
		if(repaintAuto)
			parent.scrollRectToVisible(new Rectangle(tileX * tw, tileY * th, b.getWidth() * tw, b.getHeight() * th));
		
		for(int row = 0; row < b.getHeight(); row++)
		{
			for(int col = 0; col < b.getWidth(); col++)
			{
				EditableTile t = b.getTile(col, row);
				
				// A null entry means the cell was empty, so it is removed rather than set; this is
				// how undo clears cells that the brush newly filled.
				if(t != null)
				{
					scene.setTileAt(layer, tileX + col, tileY + row, t);
				}
				
				else
				{
					scene.removeTileAt(layer, tileX + col, tileY + row);
				}
				
				if(repaintAuto)
				{
					parent.repaint((tileX + col) * tw, (tileY + row) * th, tw, th);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#canUndo()
	 */
	public boolean canUndo()
	{
		return true;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#canRedo()
	 */
	public boolean canRedo()
	{
		return true;
	}
	
	public void makePlural()
	{
		phrase = lang.get("scene.action.tiles.place");
	}
	
	public void makeFill()
	{
		phrase = lang.get("tools.fill");
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#getPresentationName()
	 */
	public String getPresentationName()
	{
		return phrase;
	}
}
