/*
 * Builds a Swing pane for editing either one tile or a group of tiles of a tileset. For a group it
 * shows only a collision-shape chooser; for one tile it also shows an animation editor and a
 * button bar. The constructors set the model or the tile list before calling createContentPanel,
 * which picks its layout from those fields and from multi. The bar's buttons call actionPerformed,
 * which opens frame dialogs, removes frames or reorders them, and then marks the owning page dirty
 * or the tileset for writing. Frame images move to and from the system clipboard through
 * ImageSelection.
 */
package callera.sw.editors.tileset;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;

import callera.core.api.Vec2;
import callera.core.lib.G;
import callera.core.physics.util.PolygonDef;
import callera.core.physics.util.ShapeDef;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.data.Frame;
import callera.sw.editors.animation.AnimationEditor;
import callera.sw.editors.animation.FrameEditDialog;
import callera.sw.editors.animation.FrameImportDialog;
import callera.sw.editors.animation.MultiFrameEditDialog;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.comp.ButtonBarHandler;
import callera.sw.util.comp.RoundedLabel;
import callera.sw.util.debug.Debug;

@SuppressWarnings("serial")
public final class TileEditPane
    extends JPanel
    implements ActionListener, ButtonBarHandler
{    
	/**
	 * Shared by all panes; actionPerformed matches action commands against strings looked up here,
	 * so a command must equal its localized text.
	 */
	private static LanguagePack lang = LanguagePack.get();

	private TilesetPage parentFrame;
	
	private EditableTileset tileset;
	/**
	 * Set only in single-tile mode and left null in multi mode, where tiles holds the selection
	 * instead.
	 */
	private EditableTile model;
	private ArrayList<EditableTile> tiles;
	
	/**
	 * Decides whether the animation editor and its button bar exist; in multi mode animPanel and
	 * the bar actions stay null.
	 */
	private boolean multi = false;
		
	/**
	 * Copies of shared actions made in createBar, so enabling or disabling them here does not
	 * touch the originals.
	 */
	private SAction editFrame;
	private SAction removeFrame;
	private SAction importFrames;
	
	private SAction back;
	private SAction forward;
	
	private AnimationEditor animPanel;
	
	/**
	 * Fields must be assigned before createContentPanel, because it chooses the chooser's
	 * constructor by whether model is null.
	 */
	public TileEditPane(TilesetPage parent, EditableTile model, EditableTileset tileset) 
	{
		super();
		parentFrame = parent;
		this.model = model;
		this.tileset = tileset;
		
		createContentPanel();
		reset(model);
		
		refreshButtonStates();
	}
	
	/**
	 * model stays null here, so reset does nothing; refreshButtonStates also does nothing because
	 * no animPanel is created in multi mode.
	 */
	public TileEditPane(TilesetPage parent, ArrayList<EditableTile> tiles, EditableTileset tileset) 
	{
		super();
		multi = true;
		
		parentFrame = parent;
		this.tiles = tiles;
		this.tileset = tileset;
		
		createContentPanel();
		reset(model);
		
		refreshButtonStates();
	}
	
	/**
	 * Drops every reference held by this pane and disposes the animation editor; the pane is then
	 * emptied and hidden, so it is not meant to be reused afterwards.
	 */
	public void dispose()
	{
		parentFrame = null;
		this.tileset = null;
		model = null;
		tiles = null;
		
		editFrame = null;
		removeFrame = null;
		importFrames = null;
		
		back = null;
		forward = null;
		
		if(animPanel != null)
		{
			animPanel.dispose();
		}
		
		animPanel = null;
		
		removeAll();
		setVisible(false);
	}
	
	/**
	 * Only re-verifies and repaints when a tile is given; a null model is ignored.
	 */
	private void reset(EditableTile model) 
	{
		if (model != null) 
		{
			verify();
			
			repaint();
		}
	}
	
	/**
	 * Verifies the model's data; currently always reports it as valid.
	 */
	protected boolean verify()
	{
		return true;
	}
	
	/**
	 * Saves the model data. For a single tile, its animation is set to loop.
	 */
	protected void save()
	{        
		// In multi mode nothing is saved here, since there is no single animation to update.
		if(!multi && verify())
		{
			model.getAnimation().setLooping(true);
		}
	}

	public EditableTileset getTileset()
	{
		return tileset;	
	}
	
	/**
	 * Lays the buttons out left to right: import, edit and remove are grouped at the start, and
	 * the horizontal glue pushes back and forward to the far end.
	 */
	private JPanel createBar()
	{
		PaintPanel panel = new PaintPanel();
		
		panel.setBorder
		(
			BorderFactory.createCompoundBorder
			(
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
				BorderFactory.createEmptyBorder(6, 6, 6, 6)
			)
		);
		
		panel.setStartColor(Theme.BUTTON_BAR_START);
		panel.setEndColor(Theme.BUTTON_BAR_START);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setVertical(true);
		
		// Every action gets this pane as its listener, so all clicks are handled by
		// actionPerformed.
		editFrame = Actions.getAction("tset.menu.editframe").getCopy();
		removeFrame = Actions.getAction("tset.menu.removeframe").getCopy();
		importFrames = Actions.getAction("tset.anim.add.import").getCopy();
		
		back = Actions.getAction("sprite.menu.back").getCopy();
		forward = Actions.getAction("sprite.menu.forward").getCopy();
		
		editFrame.setListener(this);
		removeFrame.setListener(this);
		importFrames.setListener(this);
		
		back.setListener(this);
		forward.setListener(this);
		
		panel.add(UI.createMacButton(importFrames));
		panel.add(Box.createRigidArea(new Dimension(15, 10)));
		panel.add(UI.createMacButton(editFrame));
		panel.add(Box.createRigidArea(new Dimension(15, 10)));
		panel.add(UI.createMacButton(removeFrame));
		panel.add(Box.createHorizontalGlue());
		panel.add(UI.createMacButton(back));
		panel.add(Box.createRigidArea(new Dimension(10, 10)));
		panel.add(UI.createMacButton(forward));
		
		return panel;
	}
	
	/**
	 * Creates and adds the panels that make up the content of the sheet
	 */
	public void createContentPanel()
	{
        setLayout(new GridBagLayout());
		setBackground(Theme.LIGHT_BG_COLOR);
		setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
	
		JPanel infoPanel = new JPanel();		
		infoPanel.setBackground(Theme.LIGHT_BG_COLOR);
				
		GridBagLayout layout = new GridBagLayout();
		
		infoPanel.setLayout(layout);
				
		ShapeChooserPanel collisionPanel;

		// A single tile gives the chooser its model; otherwise the chooser receives the whole tile
		// list.
		if(model != null)
		{
			collisionPanel = new ShapeChooserPanel(parentFrame, model);
		}
		else
		{
			collisionPanel = new ShapeChooserPanel(parentFrame, tiles);
		}
		
		JPanel imagePanel = new JPanel();
		
		// The animation editor and the button bar are built only for a single tile, which is also
		// why createBar and animPanel exist only in that mode.
		if(!multi)
		{
			imagePanel.setLayout(new BorderLayout());
		
			animPanel = new AnimationEditor(parentFrame.getDocument(), this, model.getAnimation());
			animPanel.setTileset(tileset);
			
			imagePanel.setBackground(Theme.EDITOR_BG_COLOR);
			imagePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
			imagePanel.add(UI.createScrollPane(animPanel), BorderLayout.CENTER);
			imagePanel.add(createBar(), BorderLayout.PAGE_END);
		}
		
		GridBagConstraints gbc = new GridBagConstraints();
		
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.insets = new Insets(0, 0, 5, 0);

        // Row 0 holds the collision heading and row 1 the chooser; rows 2 and 3 follow for the
        // animation section.
        add(new RoundedLabel("<html><b>" + lang.get("tset.anim.collision") + "</b></html>"), gbc);
     
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.insets = new Insets(5, 0, 15, 0);

        add(collisionPanel, gbc);   		
		
        if(!multi)
        {
	        gbc.fill = GridBagConstraints.HORIZONTAL;
	        gbc.weightx = 1;
	        gbc.weighty = 0;
	        gbc.gridx = 0;
	        gbc.gridy = 2;
	        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
	        gbc.insets = new Insets(0, 0, 5, 0);
	        add(new RoundedLabel("<html><b>" + lang.get("tset.anim.title2") + "</b></html>"), gbc);
        }
        else
        {
        	// In multi mode the image panel is still added, empty and transparent, so it takes up
        	// the remaining space below the chooser.
        	imagePanel.setOpaque(false);
        }
        
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = 0;
        gbc.gridy = 3;
        // A gridheight of 0 equals GridBagConstraints.REMAINDER, making the image panel the last
        // row, and weighty 1 gives it all spare height.
        gbc.gridheight = 0;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.insets = new Insets(5, 0, 0, 0);
        add(imagePanel, gbc);   

        verify();

		revalidate();
		repaint();
	}
    
    /**
     * A 48 by 48 icon that previews the model's first collision shape; it reads the enclosing
     * pane's model, so it needs single-tile mode.
     */
    class ShapeIcon implements Icon
    {
    	private static final int DEFAULT_WIDTH = 48;
        private static final int DEFAULT_HEIGHT = 48;

        public ShapeIcon() {}

		public int getIconHeight() 
		{
			return DEFAULT_HEIGHT;
		}

		public int getIconWidth() 
		{
			return DEFAULT_WIDTH;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) 
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			
	        g.translate(x, y);			
			
			// Without a first shape it draws a light gray box crossed corner to corner and
			// restores the origin before returning.
			if(model.getShape(0) == null || model.getShape(0).getShape() == null)
			{
				g.setColor(Color.LIGHT_GRAY);
				g.drawRect(0, 0, DEFAULT_WIDTH - 1, DEFAULT_HEIGHT - 1);
				g.drawLine(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
				g.drawLine(DEFAULT_WIDTH, 0, 0, DEFAULT_HEIGHT);
				
				g.translate(-x, -y);
				
				return;
			}
						
            // Polygon shapes are drawn offset by 10 pixels, with each vertex coordinate cast to
            // int and multiplied by 40; any other shape type draws nothing.
            g.translate(10, 10);
            
            ShapeDef bounds = model.getShape(0).getShape();
            
			g.setColor(Color.ORANGE);
			
			if (bounds instanceof PolygonDef) 
			{
				Vec2[] verts = ((PolygonDef) bounds).getVertexArray();
				int[] xp = new int[verts.length];
				int[] yp = new int[verts.length];
	
				for (int i = 0; i < verts.length; i++) 
				{
					xp[i] = (int)verts[i].x * 40;
					yp[i] = (int)verts[i].y * 40;
				}
				
				g.fillPolygon(xp, yp, verts.length);
			}
			
            // Undoes both translations in reverse order, so the caller's Graphics origin is left
            // as it was.
            g.translate(-10, -10);
			g.translate(-x, -y);
		}
		
		/**
		 * Stretches slices of the shadow image along the bottom and right edges: 5 by 5 corner
		 * pieces are copied as they are, and the one-pixel middle column or row is stretched to
		 * fill the rest of each edge.
		 */
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) 
		{
	    	Image shadow = Loader.loadIcon("res/global/shadow.png").getImage();
	    	
	    	g.drawImage(shadow, x + 5, y + height - 5, x + 10, y + height, 0, 6, 5, 11, null, c);
	    	g.drawImage(shadow, x + 10, y + height - 5, x + width - 5, y + height, 5, 6, 6, 11, null, c);

	    	g.drawImage(shadow, x + width - 5, y + 5, x + width, y + 10, 6, 0, 11, 5, null, c);
	    	g.drawImage(shadow, x + width - 5, y + 10, x + width, y + height - 5, 6, 5, 11, 6, null, c);
	    	g.drawImage(shadow, x + width - 5, y + height - 5, x + width, y + height, 6, 6, 11, 11, null, c);
		}	
    }
    
	public void actionPerformed(ActionEvent e) 
	{
        String msg = e.getActionCommand();

        // Edit and remove need a selected frame and are ignored when the selection index is -1;
        // add, import, back and forward are checked regardless.
        int index = animPanel.getSelectedIndex();
				
		if(index != -1)
		{
			if (msg.equals(lang.get("tset.menu.editframe")))
	        {
				// Opening a dialog is bracketed by preShowDialog and postShowDialog on the task
				// manager.
				SW.get().getApp().getTaskManager().preShowDialog(false);
		        
				int[] indices = animPanel.getSelectedIndices();
		        
		        // With several frames selected the multi-frame dialog edits them together;
		        // otherwise only the frame at the lead index is edited.
		        if(indices.length > 1)
		        {
		        	editFrames(indices);
		        }
		        else
		        {
		        	editFrame(index);
		        }
		        
				SW.get().getApp().getTaskManager().postShowDialog(false);
	        }
			else if (msg.equals(lang.get("tset.menu.removeframe")))
	        {
				removeFrames();
	        }
		}
		
        if(msg.equals(lang.get("tset.menu.addframe")))
        {
			SW.get().getApp().getTaskManager().preShowDialog(false);

	        newFrame();
	        
			SW.get().getApp().getTaskManager().postShowDialog(false);
        }
        
        if(msg.equals(lang.get("tset.anim.add.import")))
        {
        	importStrip();
        }
        
        // Moving a frame changes the animation's order, so the tileset is flagged for writing
        // after each move.
        if(msg.equals(lang.get("sprite.menu.back")))
        {
        	animPanel.moveBack();
			tileset.markAsMustWrite();
        }
        
        if(msg.equals(lang.get("sprite.menu.forward")))
        {
        	animPanel.moveForward();
			tileset.markAsMustWrite();
        }
	}
	
    /**
     * Asks for confirmation first; the single-frame prompt names the frame by its index, e.g.
     * selecting frame 3 puts "3" into the frame name.
     */
    public void removeFrames()
    {    	
    	int[] indices = animPanel.getSelectedIndices();
    	int result;
    	 
    	if(indices.length > 1)
    	{
    		result = UI.showYesNoPrompt
            (
    			lang.get("globals.confirmdelete2", new String[] {lang.get("sprite.frame.name.multi")}),
    			"",
    			lang.get("globals.remove"),
    			lang.get("globals.noremove")
            );
    	}
    	else
    	{
    		result = UI.showYesNoPrompt
            (
    			lang.get("globals.confirmdelete", new String[] {lang.get("sprite.frame.name", new String[] {"" + indices[0]})}),
    			"",
    			lang.get("globals.remove"),
    			lang.get("globals.noremove")
            );
    	}

    	// Frames are removed and the tileset flagged only if the user chose yes.
    	if(UI.choseYes(result))
    	{
    		animPanel.removeSelectedImages();
    		tileset.markAsMustWrite();    		
    	}
    }
    
	public void mouseClicked(MouseEvent e) 
	{
		
	}

	public void mouseEntered(MouseEvent e) 
	{
	}

	public void mouseExited(MouseEvent e) 
	{
	}

	/**
	 * A left-button press with a click count above 1 on a selected frame opens that frame's edit
	 * dialog.
	 */
	public void mousePressed(MouseEvent e) 
	{
		if(animPanel != null)
    	{
    		int clickCount = e.getClickCount();
	    	int index = animPanel.getSelectedIndex();

	    	if(index != -1)
		    {
		    	if (e.getButton() == MouseEvent.BUTTON1)
		    	{
		    		if(clickCount > 1)
		    		{
		    			editFrame(index);
		    		}
		    	}
		    }
    	}
	}

	public void mouseReleased(MouseEvent e) 
	{		
	}

	/**
	 * Enables buttons from the current selection: with a selected frame hasFrames decides them,
	 * and with none they are all disabled.
	 */
	public void refreshButtonStates() 
	{	
		if(animPanel != null)
   		{
			int i = animPanel.getSelectedIndex();

			if (i != -1)
			{
				hasFrames();
			}
			else 
			{	
				noFrames();
			}
		}
	}
	
	public void noFrames() 
	{
		editFrame.setEnabled(false);
		removeFrame.setEnabled(false);
		
		back.setEnabled(false);
		forward.setEnabled(false);
	}

	public void hasFrames() 
	{
		editFrame.setEnabled(true);
		removeFrame.setEnabled(true);
				
		// Back is off on the first frame and forward on the last; with 3 frames and index 2
		// selected, back is enabled and forward disabled because 2 equals 3 - 1.
		back.setEnabled(animPanel.getSelectedIndex() != 0);
		forward.setEnabled(animPanel.getSelectedIndex() != animPanel.getModel().getSize() - 1);
	}	
	
    public void newFrame()
    {
    	FrameEditDialog editor = new FrameEditDialog(parentFrame.getDocument(), SW.get());		
		// Index -1 and a null frame tell the dialog to create a frame in the tile's animation
		// rather than edit one.
		editor.reset(-1, null, model.getAnimation());
		editor.setVisible(true);
		editor.dispose();

	    parentFrame.setDirty();
	    animPanel.refresh();
    }
    
    private void editFrame(int index)
    {
    	FrameEditDialog editor = new FrameEditDialog(parentFrame.getDocument(), SW.get());		
		// The frame is looked up with the project's mobile flag, and after the dialog returns the
		// page and tileset are marked changed unconditionally.
		editor.reset(-1, model.getAnimation().getFrame(index, G.getGame().isMobileProject()), model.getAnimation());
		editor.setVisible(true);
		editor.dispose();
		parentFrame.setDirty();	
		
		tileset.markAsMustWrite();
    }
    
    /**
     * Unlike editFrame, this dialog receives the selected indices directly and is not disposed
     * here.
     */
    private void editFrames(int[] indices)
    {    	
    	MultiFrameEditDialog editor = new MultiFrameEditDialog(parentFrame.getDocument(), SW.get(), model.getAnimation(), indices);		
		editor.setVisible(true);
		parentFrame.setDirty();
		
		tileset.markAsMustWrite();
    }
    
    public void importStrip()
    {
		SW.get().getApp().getTaskManager().preShowDialog(false);
    	
    	// The final false is passed unchanged to the import dialog; after it closes the animation
    	// editor is refreshed to show imported frames.
    	FrameImportDialog editor = new FrameImportDialog(parentFrame.getDocument(), SW.get(), model.getAnimation(), false);		
		editor.setVisible(true);
		editor.dispose();

	    parentFrame.setDirty();
	    animPanel.refresh();
	    
		SW.get().getApp().getTaskManager().postShowDialog(false);
		
		tileset.markAsMustWrite();
    }
    
    public void copyImage()
    {
    	// Copies the image of the selected frame; the clipboard gets no owner, so this pane is not
    	// told when the contents are replaced.
    	ImageSelection imgSel = new ImageSelection(model.getAnimation().getImage(animPanel.getSelectedIndex()));
    	Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);	    	    	
    }
        
    /**
     * Carries a single image over the clipboard, offering only the image flavor and rejecting any
     * other flavor with UnsupportedFlavorException.
     */
    public static class ImageSelection implements Transferable 
    {
    	// the Image object which will be housed by the ImageSelection
    	private Image image;
    	 
    	// Constructor
    	public ImageSelection(Image image) 
    	{
    		this.image = image;
    	}
    	
    	// Returns supported flavors
    	public DataFlavor[] getTransferDataFlavors() 
    	{
    		return new DataFlavor[] {DataFlavor.imageFlavor};
    	}
    	
    	// Returns true if flavor is supported
    	public boolean isDataFlavorSupported(DataFlavor flavor) 
    	{
    		return DataFlavor.imageFlavor.equals(flavor);
    	}
    	
    	// Returns Image object housed by Transferable object
    	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException 
    	{
    		if (!DataFlavor.imageFlavor.equals(flavor)) 
    		{
    			throw new UnsupportedFlavorException(flavor);
    		}
    		// else return the payload
    		return image;
    	}     	
    }
    
    public void pasteImage()
    {
    	// Nothing happens when the clipboard holds no image, since getImageFromClipboard then
    	// returns null.
    	Image img = getImageFromClipboard();   
    	
    	if(img != null)
    	{
			SW.get().getApp().getTaskManager().preShowDialog(false);

    		// The pasted image becomes a new frame, created with a second argument of 100, and is
    		// appended to the end of the animation.
    		Frame newFrame = new Frame(img, 100);        
	    			
	        model.getAnimation().addFrame(newFrame);
	                
	        // autoselect the new image and display it in the ImagePanel.
	        animPanel.setSelectedIndex(animPanel.getModel().getSize() - 1);
	        parentFrame.setDirty();
	        animPanel.refresh();
	    	
			SW.get().getApp().getTaskManager().postShowDialog(false);
			
			tileset.markAsMustWrite();
    	}
    }
    
    /**
     * Returns the clipboard's image, or null after logging when the clipboard is empty, holds
     * another flavor, or the transfer fails.
     */
    public Image getImageFromClipboard() 
    {
    	Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
    	if (transferable != null && transferable.isDataFlavorSupported(DataFlavor.imageFlavor)) 
    	{
    		try 
    		{
    			return (Image) transferable.getTransferData(DataFlavor.imageFlavor);
    		}
    		catch (UnsupportedFlavorException e)
    		{   
    			Debug.error(e);
    			return null;
    		}
    		catch (IOException e) 
    		{
    			Debug.error(e);
    			return null;
    		} 
    	}
    	
		Debug.error("AnimationPane: getImageFromClipboard: That wasn't an image!");
    	return null;
    }  

	public Image getCurrentTileImage() 
	{
		// Reads the image of the current frame of the single tile's animation.
		return model.getAnimation().getCurrentImage();
	}
}
