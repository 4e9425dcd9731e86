/*
 * Displays an editable tileset as a fixed-size grid of tile images with grid lines, and turns
 * mouse drags into tile selections. Pressing starts a pixel rectangle in a TileGridModel. Dragging
 * grows it and repaints only the changed area. Releasing snaps it outward to whole tiles and
 * stores the result as the selection. While a drag is in progress, paintComponent draws the
 * snapped rubber band; otherwise it draws the stored selection and the hover cursor. Delete or
 * Backspace clears the selected tiles after a confirmation prompt.
 */
package callera.sw.editors.tileset;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;

@SuppressWarnings("serial")
public final class TileGrid
    extends JPanel
    implements ActionListener, MouseListener, MouseMotionListener
{
    /**
     * Shared by every grid; supplies the localized prompt and button texts used by the delete
     * handler.
     */
    private static LanguagePack lang = LanguagePack.get();
    /**
     * Draws with 25% opacity over existing pixels; drawThickRectangle uses it to darken the inside
     * of a highlighted area without hiding the tiles beneath.
     */
    private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f);

    private TilesetPage page;
    private EditableTileset t;
    /**
     * Holds the cursor, selection and drag rectangles; refresh replaces it, so its state lasts
     * only until the next refresh.
     */
    private TileGridModel paletteModel;
    private int widthInTiles;
    private TilesetUtil util;

    public TileGrid(TilesetPage page, EditableTileset tileset)
    {
        setBorder(BorderFactory.createEmptyBorder());
        setBackground(Theme.BG_COLOR);

        this.page = page;
        this.t = tileset;

        // The preferred, minimum and maximum sizes are set here before the first model exists, so
        // layout sees the right size from the start.
        recalculateBounds();
        refresh();

        addMouseListener(this);
        addMouseMotionListener(this);

        // The grid only receives keys while it has focus, which the mouse handlers request
        // whenever the pointer moves, enters or leaves.
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if(e.getKeyCode() == KeyEvent.VK_DELETE
                    || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
                {
                    // The selected tiles are read before the prompt and used for both the clearing
                    // and the follow-up single-tile view.
                    ArrayList<EditableTile> selectedTiles = paletteModel.getTiles();

                    String phrase = lang.get("tset.stile");

                    // Picks the plural wording when more than one tile is selected; zero or one
                    // tile uses the singular phrase.
                    if(selectedTiles.size() > 1)
                    {
                        phrase = lang.get("tset.stiles");
                    }

                    int result = UI.showYesNoPrompt(lang.get("globals.confirmdelete2", new String [] {phrase}), "", lang.get("globals.remove"), lang.get("globals.noremove"));

                    if(UI.choseYes(result))
                    {
                        // For a single selection, the tile's slot index is recorded before
                        // clearing, so the view can afterwards switch to whatever tile now
                        // occupies that same slot.
                        int index = 0;

                        if(selectedTiles.size() == 1)
                        {
                            index = tileset.getIndexOf(selectedTiles.get(0));
                        }

                        // Each tile is cleared through the tileset rather than removed from the
                        // list, so the other tiles keep their grid positions.
                        for(EditableTile t : selectedTiles)
                        {
                            tileset.clearTile(t);
                            page.setDirty();
                        }

                        repaint();

                        if(selectedTiles.size() == 1)
                        {
                            page.switchToSingle(t.getTiles().get(index));
                        }

                        t.markAsMustWrite();
                    }
                }
            }
        });

        util = new TilesetUtil();
    }

    protected void refreshSelection()
    {
        paletteModel.refreshSelection();
    }

    protected int getWidthInTiles()
    {
        return widthInTiles;
    }

    /**
     * Discards the old model and builds a fresh one, then resizes and repaints; call it after the
     * tileset's dimensions or contents change.
     */
    protected void refresh()
    {
        paletteModel = new TileGridModel(t, this, page);
        recalculateBounds();
        repaint();
    }

    /**
     * The panel is pinned to exactly framesAcross × tileWidth by framesDown × tileHeight pixels,
     * so it never stretches. For example, 8 columns of 32-pixel tiles give a width of 256.
     */
    private void recalculateBounds()
    {
        widthInTiles = t.getFramesAcross();
        int panelWidth = widthInTiles * t.getTileWidth();
        int panelHeight = t.getFramesDown() * t.getTileHeight();

        Dimension d = new Dimension(panelWidth, panelHeight);
        setPreferredSize(d);
        setMaximumSize(d);
        setMinimumSize(d);
    }

    /**
     * Repaints one tile's area padded by 3 pixels on every side. The padding covers anything drawn
     * just past the tile edge, such as antialiased outlines.
     */
    protected void updatePoint(Point p)
    {
        final int REPAINT_TOLERANCE = 3;

        repaint(util.toPixelX(t, p.x) - REPAINT_TOLERANCE,
                 util.toPixelY(t, p.y) - REPAINT_TOLERANCE,
                 t.getTileWidth() + REPAINT_TOLERANCE * 2,
                 t.getTileHeight() + REPAINT_TOLERANCE * 2);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        drawTiles(g);
        drawGrid(g);

        Rectangle currentRect = paletteModel.getCurrentRectangle();
        Rectangle rectToDraw = paletteModel.getRectToDraw();

        // A non-null current rectangle means a drag is in progress. The rubber band is snapped
        // outward: the start is rounded down and the end is rounded up to tile boundaries, so any
        // partly covered tile is included.
        if(currentRect != null)
        {
            int x1 = util.toTileX(t, rectToDraw.x);
            int y1 = util.toTileY(t, rectToDraw.y);
            int x2p = rectToDraw.x + rectToDraw.width;
            int y2p = rectToDraw.y + rectToDraw.height;
            int x2 = util.toTileXCeiling(t, x2p);
            int y2 = util.toTileYCeiling(t, y2p);
            drawThickRectangle(g, Color.BLACK, Color.WHITE, x1, y1, x2 - x1, y2 - y1);
        }
        else
        {
            drawSelection(g);
            drawCursor(g);
        }
    }

    /**
     * The loops run to <= the frame count, so n columns produce n + 1 vertical lines and both
     * outer edges get a border.
     */
    private void drawGrid(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(Theme.LIGHT_BG_COLOR.brighter());
        for(int x = 0; x <= t.getFramesAcross(); x++)
        {
            g2.drawLine(x * t.getTileWidth(), 0, x * t.getTileWidth(), t.getFramesDown() * t.getTileHeight());
        }

        for(int y = 0; y <= t.getFramesDown(); y++)
        {
            g2.drawLine(0, y * t.getTileHeight(), t.getFramesAcross() * t.getTileWidth(), y * t.getTileHeight());
        }
    }

    /**
     * The slot index alone fixes each tile's cell. With 4 tiles across, index 6 lands at row 1,
     * column 2. Null slots draw nothing, but the counter still advances, so later tiles keep their
     * places.
     */
    private void drawTiles(Graphics g)
    {
        int counter = 0;
        ArrayList<EditableTile> tiles = t.getTiles();

        for(int i = 0; i < tiles.size(); i++)
        {
            EditableTile tile = tiles.get(i);

            if(tile != null)
            {
                Image img = tile.getAnimation().getCurrentImage();

                int row = counter / widthInTiles;
                int col = counter % widthInTiles;

                g.drawImage(img, util.toPixelX(t, col), util.toPixelY(t, row), this);

                if(isFocusOwner())
                {
                    updatePoint(new Point(util.toPixelX(t, col), util.toPixelY(t, row)));
                }
            }

            counter++;
        }
    }

    /**
     * The cursor is a one-tile highlight at the model's tile coordinates. The mouse enter and exit
     * handlers turn its flag on and off.
     */
    private void drawCursor(Graphics g)
    {
        int x = paletteModel.getCursorX();
        int y = paletteModel.getCursorY();

        if(paletteModel.isDrawingCursor())
        {
            drawThickRectangle(g, Color.BLACK, Color.WHITE, x, y, 1, 1);
        }
    }

    private void drawSelection(Graphics g)
    {
        Rectangle r = paletteModel.getSelection();
        drawThickRectangle(g, Color.BLACK, Color.ORANGE, r.x, r.y, r.width, r.height);
    }

    /**
     * Takes tile coordinates and sizes and draws four nested rounded outlines, each inset one more
     * pixel: color1 on the outside and innermost, color2 for the middle two. The area inside the
     * last outline is then filled black at 25% opacity. For 2 tiles of 16 pixels, the outlines are
     * 32, 30, 28 and 26 pixels wide.
     */
    private void drawThickRectangle(Graphics g, Color color1, Color color2, int x, int y, int width, int height)
    {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        int tileWidth = t.getTileWidth();
        int tileHeight = t.getTileHeight();

        int tx = util.toPixelX(t, x);
        int ty = util.toPixelY(t, y);

        int c = 0;		// iteration

        int arc = 8;

        g.setColor(color1);
        g.drawRoundRect(tx + c, ty + c, tileWidth * width - c * 2, tileHeight * height - c * 2, arc, arc);
        c++;

        g.setColor(color2);
        g.drawRoundRect(tx + c, ty + c, tileWidth * width - c * 2, tileHeight * height - c * 2, arc, arc);
        c++;
        g.drawRoundRect(tx + c, ty + c, tileWidth * width - c * 2, tileHeight * height - c * 2, arc, arc);
        c++;

        g.setColor(color1);
        g.drawRoundRect(tx + c, ty + c, tileWidth * width - c * 2, tileHeight * height - c * 2, arc, arc);

        // The previous composite is saved and restored after the fill so later painting is not
        // left translucent.
        Composite composite = ((Graphics2D) g).getComposite();
        g.setColor(Color.black);
        ((Graphics2D) g).setComposite(alpha);
        g.fillRoundRect(tx + c, ty + c, tileWidth * width - c * 2, tileHeight * height - c * 2, arc, arc);
        ((Graphics2D) g).setComposite(composite);
    }

    protected boolean isValidIndex(int index)
    {
        return index < t.getNumTiles();
    }

    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        String msg = e.getActionCommand();
    }

    /**
     * Starts a zero-size drag rectangle at the press point. It must exist before mouseDragged
     * calls updateSize, which reads it without a null check.
     */
    public void mousePressed(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();

        paletteModel.setCurrentRectangle(new Rectangle(x, y, 0, 0));

        updateDrawableRect(getWidth(), getHeight());
        repaint();
    }

    /**
     * Turns the final pixel drag into a tile-coordinate selection with the same outward snapping
     * used for painting. It then clears the drag rectangle, which switches paintComponent back to
     * drawing the selection.
     */
    public void mouseReleased(MouseEvent e)
    {
        updateSize(e);

        if(paletteModel.getCurrentRectangle() != null)
        {
            Rectangle rectToDraw = paletteModel.getRectToDraw();
            int x1 = util.toTileX(t, rectToDraw.x);
            int y1 = util.toTileY(t, rectToDraw.y);
            int x2p = rectToDraw.x + rectToDraw.width;
            int y2p = rectToDraw.y + rectToDraw.height;
            int x2 = util.toTileXCeiling(t, x2p);
            int y2 = util.toTileYCeiling(t, y2p);
            Rectangle toCreate = new Rectangle(x1, y1, x2 - x1, y2 - y1);
            paletteModel.setSelectionRectangle(toCreate);
            paletteModel.setCurrentRectangle(null);
        }

        repaint();
    }

    /**
     * Moves the cursor with the drag, then grows the rubber band.
     */
    public void mouseDragged(MouseEvent e)
    {
        paletteModel.setCursorPos(util.toTileX(t, e.getX()), util.toTileY(t, e.getY()));
        updateSize(e);
        repaint();
    }

    /**
     * Requesting focus on every move keeps the Delete and Backspace handler active while the
     * pointer is over the grid.
     */
    public void mouseMoved(MouseEvent e)
    {
        requestFocusInWindow();
        paletteModel.setCursorPos(util.toTileX(t, e.getX()), util.toTileY(t, e.getY()));
    }

    public void mouseEntered(MouseEvent e)
    {
        requestFocusInWindow();
        paletteModel.setDrawCursor(true);
    }

    public void mouseExited(MouseEvent e)
    {
        requestFocusInWindow();
        paletteModel.setDrawCursor(false);
    }

    /**
     * Sets the drag rectangle's size from its anchor to the pointer; the size is negative when
     * dragging up or left. It then repaints the union of the new and previous drawn rectangles so
     * the old outline is erased.
     */
    private void updateSize(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();

        Rectangle currentRect = paletteModel.getCurrentRectangle();
        Rectangle rectToDraw = paletteModel.getRectToDraw();
        Rectangle previousRectDrawn = paletteModel.getPreviousRectDrawn();

        currentRect.setSize(x - currentRect.x,
                y - currentRect.y);

        updateDrawableRect(getWidth(), getHeight());

        Rectangle totalRepaint = rectToDraw.union(previousRectDrawn);
        repaint(totalRepaint.x, totalRepaint.y,
                totalRepaint.width, totalRepaint.height);
    }

    /**
     * Normalizes the drag rectangle to positive size and clips it to the component. For example, x
     * = 50 with width -20 becomes width 20 and x = 31; if x would go below 0, the width shrinks by
     * that overshoot and x is set to 0. The old bounds are copied into previousRectDrawn first, so
     * updateSize can repaint both areas.
     */
    private void updateDrawableRect(int compWidth, int compHeight)
    {
        Rectangle currentRect = paletteModel.getCurrentRectangle();
        Rectangle rectToDraw = paletteModel.getRectToDraw();
        Rectangle previousRectDrawn = paletteModel.getPreviousRectDrawn();

        int x = currentRect.x;
        int y = currentRect.y;
        int width = currentRect.width;
        int height = currentRect.height;

        //Make the width and height positive, if necessary.
        if (width < 0)
        {
            width = 0 - width;
            x = x - width + 1;
            if (x < 0)
            {
                width += x;
                x = 0;
            }
        }
        if (height < 0)
        {
            height = 0 - height;
            y = y - height + 1;
            if (y < 0)
            {
                height += y;
                y = 0;
            }
        }

        //The rectangle shouldn't extend past the drawing area.
        if ((x + width) > compWidth)
        {
            width = compWidth - x;
        }
        if ((y + height) > compHeight)
        {
            height = compHeight - y;
        }

        //Update rectToDraw after saving old value.
        if (rectToDraw != null)
        {
            previousRectDrawn.setBounds(
                    rectToDraw.x, rectToDraw.y,
                    rectToDraw.width, rectToDraw.height);
            rectToDraw.setBounds(x, y, width, height);
        }
        else
        {
            // On the first drag after a fresh model there is no drawable rectangle yet, so one is
            // created instead of updated.
            paletteModel.setRectToDraw(new Rectangle(x, y, width, height));
        }
    }

    public void mouseClicked(MouseEvent e)
    {

    }
}
