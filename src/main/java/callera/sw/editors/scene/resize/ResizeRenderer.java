/*
 * Paints the resize tool preview from the designer's cursor rectangle. For delete tools it is a
 * half-transparent red fill; for insert tools it is a dark guide line with black-shadowed orange
 * arrowheads at both ends. Cursor values are scene pixels and are multiplied by the designer's
 * zoom, while the insert guide's extent comes from the view size. The cursor's shape sets the
 * guide's direction: taller than wide means a column.
 */
package callera.sw.editors.scene.resize;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import callera.core.lib.scene.SceneModel;
import callera.sw.editors.scene.Designer;

public final class ResizeRenderer
{
	/**
	 * Shared 50% source-over composite used only for the delete fill.
	 */
	private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

	private Designer parent;
	private SceneModel model;

	/**
	 * Half-width of an insert arrowhead at full size; each arrow reaches TRI_SIZE*2 pixels inward.
	 */
	private final int TRI_SIZE = 7;

	public ResizeRenderer(Designer parent, SceneModel model)
	{
		this.model = model;
		this.parent = parent;
	}

	public void drawCursor(Graphics g)
	{
		//User is resizing the canvas
		Rectangle cursor = parent.getCursorBounds();
		int tw = model.getTileWidth();
		int th = model.getTileHeight();
		// Snaps the cursor origin down to its tile corner; e.g. tw=32 and cursor.x=70 gives 64.
		int x = (cursor.x / tw) * tw;
		int y = (cursor.y / th) * th;
		Color innerColor;

		//Want to delete by default, then switch to specific colors
		if(!parent.usingInsertColumn() && !parent.usingInsertRow())
		{
			innerColor = Color.red;
		}

		else
		{
			innerColor = Color.green;
		}

        Graphics2D g2 = ((Graphics2D) g);
        // Antialiasing smooths the diagonal arrowhead edges.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        if(!parent.usingInsertColumn() && !parent.usingInsertRow())
		{
			// Restored after the fill so later drawing on the same Graphics is opaque again.
			Composite c = g2.getComposite();
			g2.setComposite(alpha);
			g2.setColor(innerColor);
			g2.fillRect((int) (cursor.x * parent.getZoomScale()), (int) (cursor.y * parent.getZoomScale()), (int) (cursor.width * parent.getZoomScale()), (int) (cursor.height * parent.getZoomScale()));
			g2.setComposite(c);
        }

        if(parent.usingInsertColumn() || parent.usingInsertRow())
        {
        	g2.setColor(Color.DARK_GRAY);

        	// updateBrush gives a column preview one tile width and the full view height, so
        	// taller than wide selects a vertical guide.
        	if(cursor.height > cursor.width)
			{
				// y is already in screen pixels from the view and scaled wrapper, while the scene
				// x must be multiplied by zoom here.
				y = parent.getViewY() + parent.getScaledWrapper().y;
			 	int h = parent.getViewHeight();
			 	x = (int) (x * parent.getZoomScale());

				// Drawn one pixel left of the grid line with a second pixel on it above zoom 0.25,
				// so the guide is two pixels wide except at a quarter zoom.
				g2.drawLine(x - 1, y, x - 1, y + h);

				if(parent.getZoomScale() > 0.25)
				{
					g2.drawLine(x, y, x, y + h);
				}

				//Using insert tri
				int ts = TRI_SIZE;

				// Arrowheads shrink to 5 at zoom 0.5 and to 3 at 0.25; any other zoom keeps 7.
				if(parent.getZoomScale() == 0.5)
				{
					ts = TRI_SIZE - 2;
				}

				else if(parent.getZoomScale() == 0.25)
				{
					ts = TRI_SIZE - 4;
				}

				//Shadow
				g2.setColor(Color.BLACK);
				// Each base sits on a guide end and points inward; the orange copy, one pixel
				// smaller, is drawn over this one so a dark rim shows.
				g2.fillPolygon(new int[]{x - ts, x + ts, x}, new int[]{y, y, y + ts * 2}, 3);
				g2.fillPolygon(new int[]{x - ts, x + ts, x}, new int[]{y + h, y + h, y + h - ts * 2}, 3);

				//Top color
				g2.setColor(Color.ORANGE);
				g2.fillPolygon(new int[]{x - (ts - 1), x +(ts - 1), x}, new int[]{y, y, y + (ts - 1) * 2}, 3);
				g2.fillPolygon(new int[]{x - (ts - 1), x +(ts - 1), x}, new int[]{y + h, y + h, y + h - (ts - 1) * 2}, 3);
        	}

        	else
        	{
        		// Row guide: the column drawing with the axes swapped, spanning the view width.
        		x = parent.getViewX() + parent.getScaledWrapper().x;
				int w = parent.getViewWidth();
				y = (int) (y * parent.getZoomScale());

				g2.drawLine(x, y - 1, x + w, y - 1);

				if(parent.getZoomScale() > 0.25)
				{
					g2.drawLine(x, y, x + w, y);
				}

				//Using insert tri
				int ts = TRI_SIZE;

				if(parent.getZoomScale() == 0.5)
				{
					ts = TRI_SIZE - 2;
				}

				else if(parent.getZoomScale() == 0.25)
				{
					ts = TRI_SIZE - 4;
				}

				//Shadow
				g2.setColor(Color.BLACK);
				g2.fillPolygon(new int[]{x, x, x + ts * 2}, new int[]{y - ts, y + ts, y}, 3);
				g2.fillPolygon(new int[]{x + w, x + w, x + w - ts * 2}, new int[]{y - ts, y + ts, y}, 3);

				//Top color
				g2.setColor(Color.ORANGE);
				g2.fillPolygon(new int[]{x, x, x + (ts - 1) * 2}, new int[]{y - (ts - 1), y + (ts - 1), y}, 3);
				g2.fillPolygon(new int[]{x + w, x + w, x + w - (ts - 1) * 2}, new int[]{y - (ts - 1), y + (ts - 1), y}, 3);
        	}
        }
	}
}
