/*
 * Shows a tileset as a grid of tile images and lets the user pick a rectangular block of tiles
 * with the mouse or the arrow keys. All selection state lives in a TilesetPaletteModel that
 * refresh creates: a drag keeps a pixel rectangle anchored at the press point, and release snaps
 * it outward to whole tiles and stores it as the tile-unit selection. Util converts between tile
 * and pixel coordinates using the scene's tile size. Painting draws the tiles first, then either
 * the live drag outline or the committed selection plus the hover cursor.
 */
package callera.sw.editors.scene.palette;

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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import callera.core.lib.scene.SceneModel;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.lnf.Theme;
import callera.sw.util.debug.Debug;

/*
 * The panel that draws the tiles of the tileset together with the
 * selection and cursor rectangles.
 */

public final class TilesetPanel extends JPanel implements MouseListener, MouseMotionListener
{    
    /**
     * One composite shared by every instance, used for the 25% translucent black fill inside each
     * drawn outline.
     */
    private static AlphaComposite alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f);
    private Palette parent;
    private EditableTileset tileset;
    
	private TilesetPaletteModel paletteModel;
    
	private int widthInTiles;
	
    private Util util;

    private SceneModel scene;

    public TilesetPanel(Palette parent, EditableTileset tileset, SceneModel scene)
    {
    	this.parent = parent;
        this.scene = scene;
        
    	setBorder(BorderFactory.createEmptyBorder());        
    	setBackground(Theme.APP_COLOR);
    	
        // The tileset and scene must both be set before recalculateBounds, which reads the tile
        // count and the tile size.
        this.tileset = tileset;

        recalculateBounds();
        // The palette model has to exist before the listeners below can fire, because every
        // handler reads it without a null check.
        refresh();

        addMouseListener(this);
        addMouseMotionListener(this);        
        
    	addKeyListener(new KeyAdapter()
    	{
    		public void keyPressed(KeyEvent e)
    		{
    		    boolean updated = false;
    		    int x = 0;
    		    int y = 0;
    		    
    		    //Arrow keys move the selection; with Shift held they resize it.
    		    if(e.getKeyCode() == KeyEvent.VK_LEFT)
    		    {
                    x--;
    		        updated = true;
    		    } 
    		    
    		    else if(e.getKeyCode() == KeyEvent.VK_RIGHT)
                {
                    x++;
                    updated = true;
                }
    		    
                else if(e.getKeyCode() == KeyEvent.VK_UP)
                {
                    y--;
                    updated = true;
                }
                
                else if(e.getKeyCode() == KeyEvent.VK_DOWN)
                {
                    y++;
                    updated = true;
                }
    			
                // Moves and resizes work in tile units. They only act when a selection exists.
                if(updated && paletteModel.getSelection() != null)
                {
                    // A clone is edited so that a rejected step leaves the model's selection
                    // unchanged.
                    Rectangle rectToDraw = (Rectangle) paletteModel.getSelection().clone();
                    
                    if(e.isShiftDown())
                    {
                        // With Shift, the arrow changes width or height by one tile and the origin
                        // stays put. A width or height below zero cancels the key press.
                        rectToDraw.width += x;
                        rectToDraw.height += y;
                        
                        if(rectToDraw.width < 0 || rectToDraw.height < 0)
                        {
                            return;
                        }
                    }

                    else
                    {
                        rectToDraw.x += x;
                        rectToDraw.y += y;
                    }
                            
                    // In both modes, a move that would put the origin above or left of the first
                    // tile is ignored.
                    if(rectToDraw.x < 0 || rectToDraw.y < 0)
                    {
                        return;
                    }
                    
                    paletteModel.setSelectionRectangle(rectToDraw);
                            
                    // The selection is turned back into pixels with the tileset's own tile size so
                    // the scroll pane can bring it into view.
                    scrollRectToVisible(new Rectangle
                    (
                        rectToDraw.x * tileset.getTileWidth(),
                        rectToDraw.y * tileset.getTileHeight(), 
                        rectToDraw.width * tileset.getTileWidth(),
                        rectToDraw.height * tileset.getTileHeight()
                    ));
                            
                    repaint();
                }
                
    		}
    	});
        
        util = new Util(scene);
    }
    
    protected void refreshSelection()
    {
        paletteModel.refreshSelection();
    }
    
    protected int getWidthInTiles()
    {
        return widthInTiles;
    }

    protected void refresh()
    {
        // A new model replaces the old one, so any selection, cursor or drag held in the previous
        // model is dropped.
        paletteModel = new TilesetPaletteModel(tileset, this, parent);
    }

    private void recalculateBounds()
    {
    	try
    	{
    		widthInTiles = tileset.getFramesAcross();
		    int panelWidth = widthInTiles * scene.getTileWidth();
		    // Row count is rounded up so a partly filled last row still gets space. For example,
		    // 10 tiles at 4 across gives (10+3)/4 = 3 rows, and with 16x16 scene tiles the
		    // preferred size is 64x48.
		    int panelHeight = ((tileset.getNumTiles() + widthInTiles - 1) / widthInTiles) * scene.getTileHeight();
		    
		    setPreferredSize(new Dimension(panelWidth, panelHeight));
    	}
    	
    	catch(Exception e)
    	{
    		// If anything fails here, the error is logged and the preferred size is left as it
    		// was.
    		Debug.error(e);
    	}
    }


    protected void updatePoint(Point p)
    {
        // The tile's pixel area is repainted with 3 extra pixels on each side.
        int REPAINT_TOLERANCE = 3;
        this.repaint(util.toPixelX(tileset, p.x) - REPAINT_TOLERANCE, util.toPixelY(tileset, p.y) - REPAINT_TOLERANCE, scene.getTileWidth() + REPAINT_TOLERANCE * 2, scene.getTileHeight() + REPAINT_TOLERANCE * 2);
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        drawTiles(g);
        
        Rectangle currentRect = paletteModel.getCurrentRectangle();
        Rectangle rectToDraw = paletteModel.getRectToDraw();


        // While a drag is in progress, the pixel drag rectangle is snapped outward to tile edges,
        // the same way mouseReleased does it, so the outline matches what release will select.
        if(currentRect != null)
        {
            int x1 = util.toTileX(tileset, rectToDraw.x);
            int y1 = util.toTileY(tileset, rectToDraw.y);
            int x2p = rectToDraw.x + rectToDraw.width;
            int y2p = rectToDraw.y + rectToDraw.height;
            int x2 = util.toTileXCeiling(tileset, x2p);
            int y2 = util.toTileYCeiling(tileset, y2p);
            drawThickRectangle(g, Color.BLACK, Color.WHITE, x1, y1, x2 - x1, y2 - y1);
        }

        else
        {
            drawSelection(g);
            drawCursor(g);
        }
    }

    private void drawTiles(Graphics g)
    {
    	int counter = 0;
    	
    	// The tile count across is read again on every paint, so the layout follows the tileset's
    	// current value.
    	widthInTiles = tileset.getFramesAcross();
    	
        for (EditableTile tile : tileset.getTiles())
        {    		
        	if(tile != null)
            {
        		Image img = tile.getAnimation().getCurrentImage();
    			// Tiles are placed in row-major order by list index. For example, index 5 with 4
    			// across lands at row 1, column 1. A null entry leaves its cell empty but still
    			// advances the counter.
    			int row = counter / widthInTiles;
    			int col = counter % widthInTiles;
    			
    			g.drawImage(img, util.toPixelX(tileset, col), util.toPixelY(tileset, row), scene.getTileWidth(), scene.getTileHeight(), this);

                if(isFocusOwner())
                {
                    updatePoint(new Point(util.toPixelX(tileset, col), util.toPixelX(tileset, row)));
                }
            }
        	
        	counter++;
        }
    }

    private void drawCursor(Graphics g)
    {
        int x = paletteModel.getCursorX();
        int y = paletteModel.getCursorY();

        if (paletteModel.isDrawingCursor())
        {
            // The cursor is a one-tile outline at the tile-unit position stored by mouseMoved and
            // mouseDragged.
            drawThickRectangle(g, Color.BLACK, Color.WHITE, x, y, 1, 1);
        }
    }

    private void drawSelection(Graphics g)
    {
        Rectangle r = paletteModel.getSelection();
        drawThickRectangle(g, Color.BLACK, Color.ORANGE, r.x, r.y, r.width, r.height);
    }

    /**
     * x, y, width and height are in tiles. The method draws four rounded outlines inset by 0 to 3
     * pixels: color1 outermost, two rings of color2, then color1 again. It then fills the interior
     * in translucent black.
     */
    private void drawThickRectangle(Graphics g, Color color1, Color color2, int x, int y, int width, int height)
    {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int tileWidth = scene.getTileWidth();
        int tileHeight = scene.getTileHeight();

        int tx = util.toPixelX(tileset, x);
        int ty = util.toPixelY(tileset, y);

        int c = 0;

        int arc = 8;

        g.setColor(color1);
        g.drawRoundRect((tx + c), (ty + c), tileWidth * width - (c * 2), tileHeight * height - (c * 2), arc, arc);
        c++;

        g.setColor(color2);
        g.drawRoundRect((tx + c), (ty + c), tileWidth * width - (c * 2), tileHeight * height - (c * 2), arc, arc);
        c++;

        g.drawRoundRect((tx + c), (ty + c), tileWidth * width - (c * 2), tileHeight * height - (c * 2), arc, arc);
        c++;

        g.setColor(color1);
        g.drawRoundRect((tx + c), (ty + c), tileWidth * width - (c * 2), tileHeight * height - (c * 2), arc, arc);

        // The previous composite is saved and restored after the fill so that later painting on
        // the same Graphics is not drawn at 25% opacity.
        Composite composite = ((Graphics2D) g).getComposite();

        g.setColor(Color.black);
        ((Graphics2D) g).setComposite(alpha);
        g.fillRoundRect(tx + c, (ty + c), tileWidth * width - (c * 2), tileHeight * height - (c * 2), arc, arc);

        ((Graphics2D) g).setComposite(composite);
    }

    protected boolean isValidIndex(int index)
    {
        return (index < tileset.getNumTiles());
    }

    public void mousePressed(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        // Starts a zero-size drag anchored at the press pixel. updateDrawableRect then creates the
        // drawable rectangle, or resets it if one already exists.
        paletteModel.setCurrentRectangle(new Rectangle(x, y, 0, 0));
        updateDrawableRect(getWidth(), getHeight());
        repaint();
    }

    public void mouseReleased(MouseEvent e)
    {
        updateSize(e);

        if (paletteModel.getCurrentRectangle() != null)
        {
            Rectangle rectToDraw = paletteModel.getRectToDraw();
            int x1 = util.toTileX(tileset, rectToDraw.x);
            int y1 = util.toTileY(tileset, rectToDraw.y);
            int x2p = rectToDraw.x + rectToDraw.width;
            int y2p = rectToDraw.y + rectToDraw.height;
            int x2 = util.toTileXCeiling(tileset, x2p);
            int y2 = util.toTileYCeiling(tileset, y2p);
            // Pixel bounds are converted to tiles by flooring the start and taking the ceiling of
            // the end. For example, with 16px tiles, x=20 and width=30 give x1=1 and
            // x2=ceil(50/16)=4, so the selection is 3 tiles wide.
            Rectangle toCreate = new Rectangle(x1, y1, x2 - x1, y2 - y1);

            paletteModel.setSelectionRectangle(toCreate);

            // Clearing the current rectangle ends the drag, so paintComponent goes back to drawing
            // the selection and cursor.
            paletteModel.setCurrentRectangle(null);
        }

        repaint();
    }

    public void mouseDragged(MouseEvent e)
    {
        paletteModel.setCursorPos(util.toTileX(tileset, e.getX()), util.toTileY(tileset, e.getY()));
        updateSize(e);
        repaint();
    }

    public void mouseMoved(MouseEvent e)
    {
        // Only the cursor position is stored here. The repaint waits for another event.
        paletteModel.setCursorPos(util.toTileX(tileset, e.getX()), util.toTileY(tileset, e.getY()));
    }

    public void mouseClicked(MouseEvent e) {}

    public void mouseEntered(MouseEvent e)
    {
        // Entering and leaving the panel turn the cursor outline on and off.
        paletteModel.setDrawCursor(true);
    }

    public void mouseExited(MouseEvent e)
    {
        paletteModel.setDrawCursor(false);
    }

    private void updateSize(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();

        Rectangle currentRect = paletteModel.getCurrentRectangle();
        Rectangle rectToDraw = paletteModel.getRectToDraw();
        Rectangle previousRectDrawn = paletteModel.getPreviousRectDrawn();

        // The size is the offset from the anchor, so it goes negative when the drag moves left of
        // or above the press point.
        currentRect.setSize(x - currentRect.x,
            y - currentRect.y);

        updateDrawableRect(getWidth(), getHeight());

        // The union of the old and new drawn rectangles is repainted so that the area the outline
        // has left is cleared as well.
        Rectangle totalRepaint = rectToDraw.union(previousRectDrawn);
        repaint(totalRepaint.x, totalRepaint.y,
                totalRepaint.width, totalRepaint.height);
    }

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
            // Flips a leftward drag into a positive width. For example, a press at x=50 dragged to
            // x=30 gives width 20 and x=31. If x ends up below 0, the width is reduced by the
            // overshoot and x is clamped to 0.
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

        //The rectangle shouldn't stick out past the edges of the component.
        if (x + width > compWidth)
        {
            // Width and height are cut back so the rectangle ends at the component's edge.
            width = compWidth - x;
        }

        if (y + height > compHeight)
        {
            height = compHeight - y;
        }

        if (rectToDraw != null)
        {
            //Reuse the old rectangles if they exist.
            previousRectDrawn.setBounds(rectToDraw.x, rectToDraw.y, rectToDraw.width, rectToDraw.height);
            rectToDraw.setBounds(x, y, width, height);
        }

        //No rectangles exist yet, so create new ones.
        else
        {
            paletteModel.setRectToDraw(new Rectangle(x, y, width, height));
        }
    }
}
