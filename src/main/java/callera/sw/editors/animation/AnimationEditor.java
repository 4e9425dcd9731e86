/*
 * Shows an animation's frames as a reorderable Swing list of rounded thumbnail cells, with a
 * dashed "empty" box after the last cell that imports a strip when pressed. refresh() snapshots
 * the EditableAnimation's frames into a CustomModel. Every reorder or removal is applied to that
 * list model and to the animation, and for mobile projects also to the frame set addressed with
 * the true flag; then the document is marked dirty. CustomRenderer fills one shared CustomIcon per
 * cell with image, index and duration, shrinking large images to fit. Key, mouse and selection
 * events go to the ButtonBarHandler.
 */
package callera.sw.editors.animation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.app.doc.FileDrop;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableTileset;
import callera.sw.data.Frame;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarHandler;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;
import callera.sw.util.list.ReorderableList;

public final class AnimationEditor extends ReorderableList implements ListSelectionListener
{
	/**
	 * Corner arc for every rounded rectangle here, and also the miter limit of the dashed stroke
	 * in paintComponent.
	 */
	private static final int ARC_SIZE = 15;
	
	private static LanguagePack lang = LanguagePack.get();
	
	private CustomModel listModel;
	private EditableAnimation model;
	private ButtonBarHandler handler;
	/**
	 * Overwritten in the constructor with the item size plus 7; the icon size, the text positions
	 * and refresh's height formula all use these two values.
	 */
	private int DEFAULT_WIDTH = 96;
	private int DEFAULT_HEIGHT = 88;
	private CalleraDoc doc;
	private boolean overCreateNew = false;
	
	/**
	 * Gaps used only by getCreateNewBounds to place and wrap the create-new box.
	 */
	private int border = 3;
	private int outerBorder = 5;
	private int innerBorder = 4;

	/**
	 * Set permanently by setTileset; it hides the create-new box and makes the renderer scale
	 * frames to the tile size first.
	 */
	private boolean isTileset = false;
	private EditableTileset tileset;

    public AnimationEditor(final CalleraDoc doc, final ButtonBarHandler handler, final EditableAnimation model)
    {
        this(doc, handler, model, 96, 88);
    }

    public AnimationEditor(final CalleraDoc doc, final ButtonBarHandler handler, final EditableAnimation model, int itemWidth, int itemHeight)
    {
        // Each cell is the item size plus 7 pixels of padding, so the default 96 by 88 items give
        // 103 by 95 cells.
        super(itemWidth + 7, itemHeight + 7, itemWidth, itemHeight);

        DEFAULT_WIDTH = itemWidth + 7;
        DEFAULT_HEIGHT = itemHeight + 7;
        this.doc = doc;
        this.model = model;
        // Builds listModel from the animation; dispose and removeImage dereference it, so it must
        // exist before any frame is removed.
        refresh();
            
        setCellRenderer(new CustomRenderer());
        
        setBorder(BorderFactory.createEmptyBorder(outerBorder, outerBorder, outerBorder, outerBorder));
        setBackground(Theme.EDITOR_BG_COLOR);
        
        setOpaque(true);
        addListSelectionListener(this);
        
    	// Files dropped on the editor go to SW.handleDrop with this editor as the target; dropped
    	// strings are ignored.
    	new FileDrop(this, getBorder(), true, new FileDrop.Listener()
        {   
            @Override
            public void filesDropped(java.io.File[] files)
            {              
            	SW.get().handleDrop(AnimationEditor.this, files);
            }
            
            @Override
            public void stringDropped(String s, String type)
            {
            	
            }
        });
    	
        this.handler = handler;
        // The handler also gets raw mouse events from the list. The key actions below capture the
        // final constructor parameter, not this field.
        this.addMouseListener(handler);
       
        // Delete and Backspace both remove frames, but only while the list itself has focus.
        registerKeyboardAction(
        	new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                	//This *should* only work when the editor is focused.
                    handler.removeFrames();
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), 
            JComponent.WHEN_FOCUSED);
        
        registerKeyboardAction(
            	new AbstractAction()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                    	//This *should* only work when the editor is focused.
                        handler.removeFrames();
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), 
                JComponent.WHEN_FOCUSED);
        
        // Copy uses the platform menu shortcut key and works anywhere in the focused window, but
        // only when a cell is selected; paste below has no such check.
        registerKeyboardAction(
            	new AbstractAction()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                    	if(getSelectedIndex() != -1)
                    	{
                            handler.copyImage();
                    	}
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        registerKeyboardAction(
            	new AbstractAction()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                    	handler.pasteImage();
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), 
                JComponent.WHEN_IN_FOCUSED_WINDOW); 
        
        addMouseMotionListener(new MouseMotionAdapter()
        {
        	@Override
        	public void mouseMoved(MouseEvent e)
        	{
        		// Only the box area is repainted on each move, so hovering over frames costs
        		// little.
        		Rectangle r = getCreateNewBounds();
        		overCreateNew = r.contains(new Point(e.getX(), e.getY()));
        		repaint(r);
        	}
        });
        
        addMouseListener(new MouseAdapter()
        {
        	@Override
        	public void mouseExited(MouseEvent e)
        	{
        		// Cleared on exit so the box does not stay highlighted after the pointer leaves
        		// through its edge.
        		overCreateNew = false;
        		repaint();
        	}
        	
        	@Override
        	public void mousePressed(MouseEvent e)
        	{
        		// A press inside the box imports a strip. The handler's own listener still
        		// receives the same press.
        		Rectangle r = getCreateNewBounds();
        		if(r.contains(new Point(e.getX(), e.getY())))
        		{
        			handler.importStrip();
        		}
        	}
        });
    }
    
    @Override
    public void dispose()
    {
    	// Detaches the selection listener before handler is nulled, so valueChanged cannot run
    	// with a null handler. The editor is not meant to be reused afterwards, because the fields
    	// nulled here are read directly by refresh, moves and removals.
    	super.dispose();
    	removeListSelectionListener(this);
        listModel.clear();
        listModel = null;
        model = null;
        handler = null;
        doc = null;
        tileset = null;
        removeAll();
        setVisible(false);
    }
    
    public void setTileset(EditableTileset tileset)
    {
    	isTileset = true;	
    	this.tileset = tileset;
    }    
    
    private Rectangle getCreateNewBounds()
    {
    	// JList.indexToLocation returns null for an invalid index, which is the case for -1 when
    	// the list is empty.
    	Point p = indexToLocation(getModel().getSize() - 1);
    	
    	if(p == null || getModel().getSize() == 0)
    	{
    		p = new Point(0,0);
    	}
    	
    	// The additions below overflow from Integer.MAX_VALUE to large negative values. Even after
    	// the wrap step, y stays near Integer.MIN_VALUE, so for tilesets the box lands far outside
    	// the visible area.
    	if(isTileset)
    	{
    		p.x = Integer.MAX_VALUE;
    		p.y = Integer.MAX_VALUE;
    	}
    	
    	// The box is one cell minus a 3 pixel border on each side. With 103 by 95 cells it is 97
    	// by 89, and a last cell at (0,0) places it at x = 0+97+3+4 = 104, y = 3.
    	int w = getFixedCellWidth() - border * 2;
    	int h = getFixedCellHeight() - border * 2;
    	
    	int x = p.x + w + border + innerBorder;
    	int y = p.y + border;
    	
    	// With no frames the start moves back one cell, giving (1, -92). This fails the bounds
    	// test, and the wrap step then moves it to x = 5, y = -92 + 12 + 89 = 9, the first slot.
    	if(p == null || getModel().getSize() == 0)
    	{
    		x -= getFixedCellWidth();
    		y -= getFixedCellHeight();
    	}
    	
    	Rectangle r = new Rectangle(x, y, w, h);
    	
    	// When the box does not fit in the component's bounds, it wraps to a new row: x goes to
    	// the outer border and y drops by the box height plus three inner borders.
    	if(! getBounds().contains(r))
    	{
    		r.x = outerBorder;
    		r.y += 3*innerBorder + h;
    	}
    	
    	return r;
    }

    public void paintComponent(Graphics g)
    {
		super.paintComponent(g);
		
		Graphics2D g2d = (Graphics2D) g;
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
    	Rectangle r = getCreateNewBounds();
    	
		// A 2 pixel line with 7 on and 7 off dashes, starting 1.5 into the pattern.
		Stroke stroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, ARC_SIZE, new float[]{7,7}, 1.5f);
		g2d.setStroke(stroke);
		
		// The hover flag set by the mouse listeners picks the fill, giving the box a highlight.
		if(overCreateNew)
    	{
    		g2d.setColor(Theme.BG_COLOR);
    	}
    	
    	else
    	{
    		g2d.setColor(Theme.EDITOR_BG_COLOR);
    	}
		
		g2d.fillRoundRect(r.x, r.y, r.width, r.height, ARC_SIZE, ARC_SIZE);
    	g2d.setColor(Theme.LIGHT_BG_COLOR.brighter());
    	g2d.drawRoundRect(r.x, r.y, r.width, r.height, ARC_SIZE, ARC_SIZE);
		
		// The label is first printed into a throwaway image only to measure its height, so the
		// real print below can be vertically centred in the box.
		Graphics2D temp = (Graphics2D) createImage(r.width, r.height).getGraphics();
		
		int textHeight = GraphicsUtilities.print(temp, lang.get("sprite.anim.empty"), 10, 10, ICON_WIDTH);
		temp.dispose();
		
		// Moves the origin so the text starts 5 pixels in from the box's left edge and about half
		// its height above the box centre, raised by a further 6 pixels.
		g2d.translate(r.x + 5, r.y + r.height / 2 - textHeight/2 - 6);
		GraphicsUtilities.print(g2d, lang.get("sprite.anim.empty"), 10, 10, ICON_WIDTH);
    }
    
    @SuppressWarnings("serial")
	class CustomModel extends DefaultListModel
	{
		@SuppressWarnings("unchecked")
		public CustomModel(EditableAnimation model)
		{
			Iterator<Frame> iter = (Iterator<Frame>) model.getImages();
			
			while (iter.hasNext())
			{
				addElement(iter.next());
			}
		}
	}
    
    /**
     * The selection must not be the first cell, because index - 1 is read without a check.
     * Selecting index 2 swaps cells 1 and 2, selects 1 and calls finishMoveFrame(2).
     */
    public void moveBack()
    {    	   	
    	int pos = getSelectedIndex();
    	
    	if(pos != -1)
    	{
    	   CustomModel model = (CustomModel) getModel();
    	   
    	   Object before = model.getElementAt(getSelectedIndex() - 1);
    	   Object curr = model.getElementAt(getSelectedIndex());
    	   
    	   model.setElementAt(before, getSelectedIndex());
    	   model.setElementAt(curr, getSelectedIndex() - 1);
    	   
    	   setSelectedIndex(getSelectedIndex() - 1);
    	   
    	   finishMoveFrame(getSelectedIndex() + 1);
        }
    }
    
    /**
     * The selection must not be the last cell, because index + 1 is read without a check. The
     * animation is then updated through finishMoveFrame with the previous index.
     */
    public void moveForward()
    {        	   	
    	int pos = getSelectedIndex();
    	
    	if(pos != -1)
    	{
    	   CustomModel model = (CustomModel) getModel();
    	   
    	   Object after = model.getElementAt(getSelectedIndex() + 1);
    	   Object curr = model.getElementAt(getSelectedIndex());
    	   
    	   model.setElementAt(after, getSelectedIndex());
    	   model.setElementAt(curr, getSelectedIndex() + 1);
    	   
    	   setSelectedIndex(getSelectedIndex() + 1);
    	   
    	   finishMoveFrame(getSelectedIndex() - 1);
        }
    }
    
    /**
     * Runs after the list swap and the new selection. It repeats the swap in the animation by
     * removing the frame at the new index and re-adding it at the old index, and does the same for
     * the mobile frame set.
     */
    private void finishMoveFrame(int oldIndex)
    {
		Frame f = model.removeFrame(getSelectedIndex(), false);
		model.addFrame(f, oldIndex, false);
		
		if(G.getGame().isMobileProject())
		{
			f = model.removeFrame(getSelectedIndex(), true);
			model.addFrame(f, oldIndex, true);
		}
		
		doc.markAsDirty();
    }

    /**
     * Halves the frame's image size with integer division, so 65 by 48 becomes 32 by 24. The
     * result is stored on the frame with the same index in the other frame set.
     */
    public void refreshPageForRetina(Frame frame)
    {
    	BufferedImage half = ImageUtil.getBufferedImage(frame.getImage());
    	half = GraphicsUtilities.createThumbnail(half, (int) (half.getWidth()/2), (int) (half.getHeight()/2));
    	model.getFrame(model.indexOf(frame, true), false).setImage(half);
    }
    
    public void refresh()
    {
        // Replaces the whole model, so any previous selection is lost; the first frame is selected
        // again when there is one.
        setModel(listModel = new CustomModel(model));
        
        if(getModel().getSize() > 0)
        {
        	setSelectedIndex(0);
        }
        
        // The preferred height holds every frame plus one extra row and 50 pixels; four 95 pixel
        // cells give 4*95 + 95 + 50 = 525.
        setPreferredSize(new Dimension(getPreferredSize().width, getModel().getSize() * DEFAULT_HEIGHT + DEFAULT_HEIGHT + 50));
    }
    
    public void removeSelectedImages()
    {                
    	// Each frame's index is looked up at the time of its own removal, so indices shifted by
    	// earlier removals do not matter.
    	for(Object o : getSelectedValues())
    	{
    		removeImage((Frame) o);
    	}
    }

    private void removeImage(Frame f)
    {
        removeImage(model.indexOf(f));
    }

    private void removeImage(int index)
    {
        // -1 means the frame was not found, and nothing changes.
        if (index != -1)
        { 
        	doc.markAsDirty();

            listModel.remove(index);

            model.removeImage(index);
            
            if(G.getGame().isMobileProject())
            {
            	model.removeImage(index, true);
            }
            
            // The selection moves to the previous cell: removing index 3 selects 2, and removing
            // index 0 selects the new first cell if one remains.
            if (listModel.getSize() > 0)
            {
            	if(index > 0)
            	{            	
            		setSelectedIndex(index - 1);
            	}
            	
            	else
            	{
            		setSelectedIndex(0);
            	}
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        // Every selection change, including those made by moves and removals, refreshes the
        // handler's buttons.
        handler.refreshButtonStates();
    }

	@Override
	public void drop(DropTargetDropEvent e)
	{
		super.drop(e);
		
		// After the superclass handles the drop, the animation is reordered to match using the
		// inherited dragged and drop indices. The document is marked dirty only when the inherited
		// dropped flag is set.
		Frame f = model.removeFrame(draggedIndex, false);
		model.addFrame(f, dropIndex);
		
		if(G.getGame().isMobileProject())
		{
			f = model.removeFrame(draggedIndex, true);
			model.addFrame(f, dropIndex, true);
		}
		
		if(dropped)
		{
			doc.markAsDirty();
		}
	}
    
    public ButtonBarHandler getHandler()
    {
    	return handler;
    }
    
    @SuppressWarnings("serial")
	class CustomIcon implements Icon
	{
        private Image img;
        private int duration;
        private boolean selected;        
        private int width;
        private int height;
        private int index;
        
        private int BORDER_THICKNESS = 2;
        
        public CustomIcon()
        {
        	this(true, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
        
        public CustomIcon(boolean selected)
        {
        	this(selected, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
        
        public CustomIcon(boolean selected, int width, int height)
        {
        	this.selected = selected;
        	this.width = width;
        	this.height = height;
        }
                
		@Override
		public int getIconHeight() 
		{
			return height;
		}

		@Override
		public int getIconWidth() 
		{
			return width;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) 
		{

			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
						
            // Shadows the height field with DEFAULT_HEIGHT, which the default constructors also
            // pass, so the two normally match. The x and y arguments are not used; drawing is
            // relative to the graphics origin.
            int height = DEFAULT_HEIGHT;
                
            if(selected)
            {
            	g.setColor(new Color(220, 155, 55));
            	g.fillRoundRect(0, 0, width, height, ARC_SIZE, ARC_SIZE);
            }
        		
            g.setColor(new Color(50, 50, 50));
            // With a border thickness of 2, the dark shape sits at (3,3) and the gray one at
            // (4,4), 2 pixels smaller, leaving a 1 pixel dark rim inside the orange selection
            // fill.
            g.fillRoundRect(BORDER_THICKNESS + 1, BORDER_THICKNESS + 1, width - BORDER_THICKNESS * 2 - 2, height - BORDER_THICKNESS * 2 - 2, ARC_SIZE, ARC_SIZE);
            g.setColor(Color.GRAY);
            g.fillRoundRect(BORDER_THICKNESS + 2, BORDER_THICKNESS + 2, width - BORDER_THICKNESS * 2 - 4, height - BORDER_THICKNESS * 2 - 4, ARC_SIZE, ARC_SIZE);            	
		
            if(img != null)
            {
            	// Centred, then raised 6 pixels to leave room for the text row. The frame index
            	// goes bottom-left and the localized duration is right-aligned 7 pixels from the
            	// right edge.
            	g.drawImage(img, (width - img.getWidth(null)) / 2, -6 + (height - img.getHeight(null)) / 2, null); 
            	g.setColor(Theme.TEXT_COLOR);
            	g.drawString("" + index, 8, DEFAULT_HEIGHT - 7);	
            	
        		String dur = lang.get("sprite.anim.duration", new String[]{duration + ""});
        		int durSize = g.getFontMetrics().stringWidth(dur);
            	g.setColor(Theme.TEXT_COLOR);
            	g.drawString(dur, DEFAULT_WIDTH - 7 - durSize, DEFAULT_HEIGHT - 7);
            }
		}   
	}
	
	@SuppressWarnings("serial")
	class CustomRenderer extends ReorderableListCellRenderer
	{
		private CustomIcon icon;
				
		public CustomRenderer()
		{
			super();
			
			icon = new CustomIcon();
			
			setOpaque(false);
			setHorizontalAlignment(CENTER);
			setVerticalAlignment(CENTER);
			setHorizontalTextPosition(CENTER);
			setVerticalTextPosition(BOTTOM);	
			
			setForeground(Theme.TEXT_COLOR);
		}
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			if(index != -1)
			{
				Frame frame = (Frame) value;
				// The highlight comes from the inherited showSelected, not from isSelected.
				icon.selected = showSelected;
				
				icon.img = frame.getImage();
				icon.index = index;
				icon.duration = frame.getDuration();
				
				int imgWidth = icon.img.getWidth(null);
				int imgHeight = icon.img.getHeight(null);
				
				// Thumbnails may be at most 25 pixels smaller than the cell, but never below 25;
				// 103 by 95 cells allow 78 by 70.
				int thumbWidth = Math.max(25, icon.width - 25);
				int thumbHeight = Math.max(25, icon.height - 25);
				
		  		// For tilesets the frame is first drawn scaled into a transparent image the size
		  		// of one tile, so the thumbnail size depends on the tile, not on the source image.
		  		if(isTileset)
		  		{
		  			imgWidth = tileset.getTileWidth();
		  			imgHeight = tileset.getTileHeight();		
		  		
					BufferedImage image1 = GraphicsUtilities.createCompatibleTransparentImage(imgWidth, imgHeight);
					Graphics g = image1.createGraphics();
					g.drawImage(icon.img, 0, 0, imgWidth, imgHeight, null);
					g.dispose();
					icon.img = image1;	
					
					try
                    {
						if(imgWidth > thumbWidth)
						{
							icon.img = GraphicsUtilities.createThumbnail((BufferedImage) icon.img, thumbWidth);
						}
                    
						// This test uses the size before the width step, not the size of the first
						// thumbnail.
						if(imgHeight > thumbHeight)
						{
							icon.img = GraphicsUtilities.createThumbnail((BufferedImage) icon.img, thumbHeight);
						}
                    }
                    
                    catch(Exception e)
                    {
                    	// On failure the four sizes are logged, and the cell keeps the last image
                    	// assigned to the icon.
                    	Debug.log(imgWidth);
                    	Debug.log(imgHeight);
                    	Debug.log(thumbWidth);
                    	Debug.log(thumbHeight);
                    	
                    	Debug.error(e);   
                    }
		  		}
		  		
		  		else
                {
					// Any failure, including a frame image that is not a BufferedImage, is caught
					// and logged, and the cell then shows the unscaled image.
					try
                    {
						if(imgWidth > thumbWidth)
						{
							icon.img = GraphicsUtilities.createThumbnail((BufferedImage) icon.img, thumbWidth);
						}
                    
						if(imgHeight > thumbHeight)
						{
							icon.img = GraphicsUtilities.createThumbnail((BufferedImage) icon.img, thumbHeight);
						}
                    }
                    
                    catch(Exception e)
                    {
                    	Debug.log(imgWidth);
                    	Debug.log(imgHeight);
                    	Debug.log(thumbWidth);
                    	Debug.log(thumbHeight);
                    	
                    	Debug.error(e);   
                    }
                }
				
			    setIcon(icon);
        	}
			// Set again on every call so each returned cell stays transparent over the editor
			// background.
			setOpaque(false);
			return this;
		}
	}
}
