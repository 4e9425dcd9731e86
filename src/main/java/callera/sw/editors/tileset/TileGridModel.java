package callera.sw.editors.tileset;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.util.debug.Debug;

/**
 * Model for a basic grid. Handles all the logic and data, without worrying about how it's displayed.
 */
public final class TileGridModel
{
    //Elements inside the tileset that are selected.
    private Rectangle selectionRectangle;
    private ArrayList<EditableTile> selectedTiles;

    //Cursor state.
    private boolean drawCursor;
    private int cursorX;
    private int cursorY;

    //Rectangles drawn on the grid.
    private Rectangle currentRect;
    private Rectangle rectToDraw;
    private Rectangle previousRectDrawn;

    //UI.
    private TilesetPage page;
    private TileGrid view;

    //tileset
    private EditableTileset tileset;

    /**
     * Starts with a 1x1 selection at the origin, but selectedTiles stays null until a selection is
     * set or refreshed.
     */
    public TileGridModel(EditableTileset tileset, TileGrid view, TilesetPage page)
    {
        drawCursor = false;
        cursorX = 0;
        cursorY = 0;

        currentRect = null;
        rectToDraw = null;
        previousRectDrawn = new Rectangle();

        selectionRectangle = new Rectangle(0, 0, 1, 1);

        this.tileset = tileset;
        this.view = view;
        this.page = page;
    }

    /**
     * Rebuilds the tile list from the tileset's current tiles and notifies the page again, keeping
     * the same rectangle.
     */
    public void refreshSelection()
    {
        //Reapplies the current selection.
        setSelectionRectangle(selectionRectangle);
    }

    /**
     * Sets the selection. Prompts page to change to relevant state and refresh.
     */
    public void setSelectionRectangle(Rectangle r)
    {
        //Check if r is big enough. If not, enlarge.
        r.width = Math.max(r.width, 1);
        r.height = Math.max(r.height, 1);
        // The caller's rectangle is clamped to at least 1x1 in place and kept by reference, not
        // copied.
        selectionRectangle = r;

        //Update tiles selected list.
        int width = r.width;
        int height = r.height;
        int xPos = r.x;
        int yPos = r.y;
        int count = 0;
        EditableTile singleTile = null;

        //Associate each point with a tile or a lack thereof.
        selectedTiles = new ArrayList<EditableTile>();
        // selectedTiles gets exactly width*height entries in row-major order, with null for cells
        // outside the tileset.
        ArrayList<EditableTile> tileList = tileset.getTiles();
        for(int y = yPos; y < yPos + height; ++y)
        {
            for(int x = xPos; x < xPos + width; ++x)
            {
                view.updatePoint(new Point(x, y));
                // Without this check, a column past the edge would wrap into the next row's index.
                if(x >= view.getWidthInTiles())
                {
                    selectedTiles.add(null);
                    continue;
                }

                // With 8 tiles per row, cell (3, 2) gives 2*8+3 = 19.
                int i = (y * view.getWidthInTiles()) + x;

                if(i >= tileList.size())
                {
                    selectedTiles.add(null);
                    continue;
                }

                if(tileList.get(i) != null)
                {
                    ++count;
                    singleTile = tileList.get(i);
                }

                selectedTiles.add(tileList.get(i));
            }
        }

        // Only non-null tiles count, so a selection of only empty cells leaves the page blank.
        if(count > 1)
        {
            Debug.log("2 or more tiles selected.");

            //Update to be able to deal with multiple tiles.
            page.switchToMulti(selectedTiles);
        }
        else if(count == 1)
        {
            Debug.log("1 tile selected.");
            page.switchToSingle(singleTile);
        }
        else
        {
            Debug.log("No tile selected.");
            page.switchToBlank();
        }
    }

    /**
     * Returns selected tiles so other classes can look at them.
     */
    public ArrayList<EditableTile> getTiles()
    {
        return selectedTiles;
    }

    /**
     * Whether the cursor should be drawn.
     */
    public boolean isDrawingCursor()
    {
        return drawCursor;
    }

    /**
     * Draw or not and prompt paint.
     */
    public void setDrawCursor(boolean draw)
    {
        drawCursor = draw;
        view.updatePoint(new Point(cursorX, cursorY));
    }

    /**
     * Returns the current selection rectangle.
     */
    public Rectangle getSelection()
    {
        // This is the live rectangle, so editing it does not rebuild selectedTiles.
        return selectionRectangle;
    }

    public void setCurrentRectangle(Rectangle r)
    {
        currentRect = r;
    }

    public Rectangle getCurrentRectangle()
    {
        return currentRect;
    }

    public void setRectToDraw(Rectangle r)
    {
        rectToDraw = r;
    }

    public Rectangle getRectToDraw()
    {
        return rectToDraw;
    }

    public void setPreviousRectDrawn(Rectangle r)
    {
        previousRectDrawn = r;
    }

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

    /**
     * Update the cursor point.
     */
    public void setCursorPos(int cursorX, int cursorY)
    {
        // Repaint the old cell before moving, so the cursor is erased there.
        view.updatePoint(new Point(getCursorX(), getCursorY()));
        setCursorX(cursorX);
        setCursorY(cursorY);
        view.updatePoint(new Point(cursorX, cursorY));
    }

    /**
     * Updates the X part of the cursor.
     */
    private void setCursorX(int cursorX)
    {
        this.cursorX = cursorX;
    }

    /**
     * Updates the Y part of the cursor.
     */
    private void setCursorY(int cursorY)
    {
        this.cursorY = cursorY;
    }
}
