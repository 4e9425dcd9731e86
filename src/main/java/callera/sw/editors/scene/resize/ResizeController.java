/*
 * Turns mouse presses on the scene designer into single-tile column or row insertions and
 * deletions on the scene model. It also sizes and places a cursor rectangle, passed in by the
 * caller, to preview the column or row affected. The constructor caches tile size and the model's
 * bounds, and mousePressed and updateBrush clamp against those cached values, so updateBounds must
 * be called again whenever the extent or canvas size changes. Of the mouse events, only a press
 * acts; the preview moves only when a caller invokes updateBrush.
 */
package callera.sw.editors.scene.resize;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import callera.sw.editors.scene.Designer;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.undo.UndoFactory;

public final class ResizeController implements MouseListener, MouseMotionListener
{
	private EditorSceneModel model;
	private Designer parent;

	/**
	 * Mutated in place, never replaced, so any holder of the same rectangle sees each move.
	 */
	private Rectangle cursor;

	private int tw;
	private int th;
	/**
	 * Extent edges in pixels: x1,y1 is the extent's origin and x2,y2 is the origin plus its size.
	 */
	private int x1;
	private int x2;
	private int y1;
	private int y2;
	/**
	 * Canvas size in tiles, used by the delete rules so at least one column or row of the canvas
	 * proper remains.
	 */
	private int canvasW;
	private int canvasH;

	public ResizeController(UndoFactory undoFactory, Designer parent, EditorSceneModel model, Rectangle cursor)
	{
		this.parent = parent;
		this.model = model;

		this.cursor = cursor;

		tw = model.getTileWidth();
		th = model.getTileHeight();

		updateBounds();
	}

	public void updateBounds()
	{
		x1 = model.getExtX();
		y1 = model.getExtY();
		x2 = model.getExtWidth() + x1;
		y2 = model.getExtHeight() + y1;

		canvasW = model.getModel().getWidthInTiles();
		canvasH = model.getModel().getHeightInTiles();
	}

	public void setCursorPos(int x, int y)
	{
		// Skips work when the new point is in the same tile cell as the current one; e.g. with
		// tw=32, x=40 and cursor.x=63 both give cell 1, so nothing repaints.
		if(x / tw == cursor.x / tw && y / th == cursor.y / th)
		{
			return;
		}

		// Repaints the old area before moving and the new area after, so the old preview is erased
		// and the new one drawn.
		parent.repaintCursor();
		cursor.x = x;
		cursor.y = y;
		parent.repaintCursor();
	}

	public void mousePressed(MouseEvent e)
	{
		int x = parent.getMousePosition().x;
		int y = parent.getMousePosition().y;

		// Clamps the point to one pixel inside each extent edge, so the tile index cannot fall
		// beyond the extent.
		if(x <= x1) x = x1 + 1;
		if(y <= y1) y = y1 + 1;
		if(x >= x2) x = x2 - 1;
		if(y >= y2) y = y2 - 1;

		//Truncate properly
		if(x < 0) x -= tw;
		// Java integer division rounds toward zero, so x=-5 with tw=32 would give tile 0; shifting
		// by one tile first gives -37/32 = -1.
		if(y < 0) y -= th;

		//Make sure column/row insertion is aligned from clicked position
		if(parent.usingInsertColumn() || parent.usingInsertRow())
		{
			// Adds half a tile so a click picks the nearest grid line; e.g. tw=32 and x=50 becomes
			// 66, index 2, the line at pixel 64.
			x += tw / 2;
			y += th / 2;
		}

		int tx = x / tw;
    	int ty = y / th;

		// Inclusive at both ends so an insert can land on the extent's far edge.
		boolean validY = ty >= y1 / th && ty <= y2 / th;
		boolean validX = tx >= x1 / tw && tx <= x2 / tw;

		if(parent.usingInsertColumn())
		{
			if(validX)
			{
				model.insertColumn(tx, 1, null);
				parent.repaint();
			}
		}

		else if(parent.usingInsertRow())
		{
			if(validY)
			{
				model.insertRow(ty, 1, null);
				parent.repaint();
			}
		}

		else if(parent.usingDeleteColumn())
		{
			// Inside the canvas, a column may go only if canvasW exceeds 1. Left of it, the extent
			// must start more than one tile left (x1/tw < -1). Right of it, the extent must end
			// more than one tile past the canvas; e.g. canvasW=1 and tx=0 is refused.
			validX = validX && (tx >= 0 || x1 / tw < -1) && (tx < 0 || tx >= canvasW || canvasW > 1) && (tx < canvasW || x2 / tw > canvasW + 1);

			if(validX)
			{
				model.deleteColumn(tx, 1, null);

				parent.repaint();
			}
		}

		else if(parent.usingDeleteRow())
		{
			// Same three rules as for columns, using rows, canvasH and the extent's vertical
			// edges.
			validY = validY && (ty >= 0 || y1 / th < -1) && (ty < 0 || ty >= canvasH || canvasH > 1) && (ty < canvasH || y2 / th > canvasH + 1);

			if(validY)
			{
				model.deleteRow(ty, 1, null);

				parent.repaint();
			}
		}
	}

	public void mouseReleased(MouseEvent e)
	{

	}

	public void mouseDragged(MouseEvent e)
	{

	}

	public void mouseMoved(MouseEvent e)
	{

	}

	public void updateBrush()
	{
		updateBrush(parent.getMousePosition().x, parent.getMousePosition().y);
	}

	/**
	 * Uses the same clamping and negative-truncation steps as mousePressed so the preview matches
	 * what a click would do.
	 */
	public void updateBrush(int x, int y)
	{
		if(x <= x1) x = x1 + 1;
		if(y <= y1) y = y1 + 1;
		if(x >= x2) x = x2 - 1;
		if(y >= y2) y = y2 - 1;

		//Truncate properly
		if(x < 0) x -= tw;
		if(y < 0) y -= th;

		//Make sure delete is NOT aligned so it best represents what gets erased
		int tx;
		int ty;

		if(parent.usingDeleteColumn() || parent.usingDeleteRow())
		{
			tx = (x) / tw;
			ty = (y) / th;
		}

		else
		{
			// Insert tools round to the nearest line: tw=32 and x=50 gives (50+16)/32 = 2, pixel
			// 64. A delete tool gives 50/32 = 1, the tile spanning 32 to 63.
			tx = (x + tw / 2) / tw;
			ty = (y + th / 2) / th;
		}

		// Converts the view offset from screen pixels to scene pixels, e.g. viewY 200 at zoom 2.0
		// gives 100.
		int vx = (int) (parent.getViewX() / parent.getZoomScale());
		int vy = (int) (parent.getViewY() / parent.getZoomScale());

		if(parent.usingInsertColumn())
		{
			// A column preview is one tile wide and as tall as the visible view in scene units,
			// starting at the view top shifted by the wrapper.
			cursor.width = tw;
			cursor.height = (int) (parent.getViewHeight() / parent.getZoomScale());
			setCursorPos(tx * tw, vy + parent.getWrapper().y);
		}

		else if(parent.usingInsertRow())
		{
			// A row preview mirrors the column case: as wide as the visible view and one tile
			// high.
			cursor.width = (int) (parent.getViewWidth() / parent.getZoomScale());
			cursor.height = th;
			setCursorPos(vx + parent.getWrapper().x, ty * th);
		}

		else if(parent.usingDeleteColumn())
		{
			cursor.width = tw;
			cursor.height = (int) (parent.getViewHeight() / parent.getZoomScale());
			setCursorPos(tx * tw, vy + parent.getWrapper().y);
		}

		else if(parent.usingDeleteRow())
		{
			cursor.width = (int) (parent.getViewWidth() / parent.getZoomScale());
			cursor.height = th;
			setCursorPos(vx + parent.getWrapper().x, ty * th);
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}
}
