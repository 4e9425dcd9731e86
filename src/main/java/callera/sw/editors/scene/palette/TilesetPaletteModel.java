package callera.sw.editors.scene.palette;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.util.debug.Debug;

/**
 * Defines the model for the tile library. 
 */
public final class TilesetPaletteModel 
{
	/**
	 * True if the cursor is to be drawn.
	 */
	private boolean drawCursor = false;
	
	/**
	 * The position of the cursor. It is set by setCursorPos.
	 */
	private int cursorX = 0;
	private int cursorY = 0;
	
	/**
	 * The rectangle associated with the current selection.
	 */
	private Rectangle currentRect = null;

	/**
	 * The selection rectangle that <code>TilesetPalette</code> should draw. This
	 * is where the user has selected while dragging.
	 */
	private Rectangle rectToDraw = null;
	
	/**
	 * The previous rectangle that was drawn.
	 */
	private Rectangle previousRectDrawn = new Rectangle();
	
	/**
	 * The rectangle of the tile that is currently selected.  Note that this
	 * is the position in the TilesetPalette, and does not use world coordinates.
	 */
	private Rectangle selectionRectangle = new Rectangle( 0, 0, 1, 1 );
	
	/**
	 * The view.
	 */
	private TilesetPanel view;

	/**
	 * The tileset.
	 */
	private EditableTileset tileset;
	private Palette palette;
	/**
	 * The model keeps the view and palette so selection changes can repaint the view and replace
	 * the palette's brush.
	 */
	public TilesetPaletteModel(EditableTileset tileset, TilesetPanel view, Palette palette)
	{
		this.tileset = tileset;
		this.view = view;
		this.palette = palette;
	}
	
	/**
	 * Refreshes the current selection.
	 */
	public void refreshSelection()
	{
		// Rebuilds the brush from the stored rectangle so it reflects the tileset's current tiles.
		setSelectionRectangle( selectionRectangle );
	}	
	
	/**
	 * Sets the selection rectangle.
	 */
	public void setSelectionRectangle( Rectangle r )
	{
		// Clamps the caller's rectangle in place and keeps that same object, so a selection is
		// always at least one tile.
		r.width = Math.max(r.width, 1);
		r.height = Math.max(r.height, 1);
		
		selectionRectangle = r;
		
		int width = r.width;
		int height = r.height;
		int xPos = r.x;
		int yPos = r.y;
		
		ArrayList<EditableTile> tiles = new ArrayList<EditableTile>();
		
		ArrayList<EditableTile> tileList = tileset.getTiles();
		
		// Tiles are collected row by row, giving a width*height row-major list for TileBrush.
		for(int y = yPos; y < yPos + height; ++y)
		{
			for(int x = xPos; x < xPos + width; ++x)
			{
				view.updatePoint(new Point(x, y));
				
				// Columns past the tileset's width get null so every brush row keeps the selected
				// width.
				if(x >= view.getWidthInTiles())
				{
					tiles.add(null);
				}
				
				else
				{
					// Row-major index: with 8 tiles per row, (x=3, y=2) gives 2*8+3 = 19; past the
					// end of the list it yields null.
					int i = (y * view.getWidthInTiles()) + x;
					
					if(i < tileList.size())
					{
						tiles.add(tileList.get(i));
					}
					
					else
					{
						tiles.add(null);
					}
				}
			}
		}
		
		if(tiles.size() > 0)
		{
			TileBrush brush = new TileBrush(width, height, tiles);
			palette.setBrush(brush);
			// Picking tiles also switches the active tool to the pencil.
			palette.swapToPencil();
		}
		
		else
		{
			Debug.log("No tile selected.");
			Debug.log(r.toString());
			
			palette.setBrush(null);
		}
	}
	
	/**
	 * Returns true if the current grid cursor is to be drawn.
	 */
	public boolean isDrawingCursor()
	{
		return drawCursor;
	}
	
	/**
	 * Sets whether the current grid cursor is to be drawn.
	 */
	public void setDrawCursor( boolean draw )
	{
		drawCursor = draw;
		
		view.updatePoint(new Point(cursorX, cursorY));
	}

	public Rectangle getSelection()
	{
		return selectionRectangle;
	}
	
	/**
	 * Sets the rectangle associated with the current selection.
	 */
	public void setCurrentRectangle( Rectangle r )
	{
		currentRect = r;
	}
	
	/**
	 * Returns the rectangle associated with the current selection.
	 */
	public Rectangle getCurrentRectangle()
	{
		return currentRect;
	}
	
	/**
	 * Sets the rectangle that <code>TilesetPalette</code> should draw.
	 */
	public void setRectToDraw( Rectangle r )
	{
		rectToDraw = r;
	}
	
	/**
	 * Returns the selection rectangle that <code>TilesetPalette</code>
	 * should draw.
	 */
	public Rectangle getRectToDraw()
	{
		return rectToDraw;
	}
	
	/**
	 * Sets the rectangle that was previously drawn.
	 */
	public void setPreviousRectDrawn( Rectangle r )
	{
		previousRectDrawn = r;
	}
	
	/**
	 * Returns the selection rectangle that was previously drawn.
	 */
	public Rectangle getPreviousRectDrawn()
	{
		return previousRectDrawn;
	}

	public int getCursorX() 
	{
		return cursorX;
	}

	public int getCursorY() 
	{
		return cursorY;
	}

	public void setCursorPos(int cursorX, int cursorY) 
	{
		// Refreshes the old cursor cell before moving and the new cell after, so both repaint.
		view.updatePoint(new Point(getCursorX(), getCursorY()));
		setCursorX(cursorX);
		setCursorY(cursorY);
		view.updatePoint(new Point(cursorX, cursorY));
	}

	private void setCursorX(int cursorX)
	{
		this.cursorX = cursorX;
	}

	private void setCursorY(int cursorY)
	{
		this.cursorY = cursorY;
	}
}
