/*
 * Shows a strip of the current game's tilesets under the tile grid of whichever tileset is
 * selected, and sends palette input to that grid. reload reads the game from G, builds one
 * TilesetPanel per tileset into a map, then builds the list strip and its title bar. Picking a
 * list entry calls switchEditor, which looks up that tileset's panel, puts it in the centre in a
 * scroll pane and adds the strip back at the bottom. currEditor is the panel that forwarded events
 * and selection refreshes go to.
 */
package callera.sw.editors.scene.palette;

import com.explodingpixels.macwidgets.MacIcons;
import com.jidesoft.swing.PaintPanel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.HorizontalStrut;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;

/**
 * The panel in the palette that shows the currently-loaded tile library.
 */
public final class TilesetPalette extends JPanel
{
	private static LanguagePack lang = LanguagePack.get();				//For localization. Retrieves localized strings.
	
	private Game game;													//The game whose resources are showing in this tileset palette
	/**
	 * Keys are the tilesets returned by the game. switchEditor ignores a tileset with no entry
	 * here.
	 */
	private HashMap<EditableTileset, TilesetPanel> palettes;			//List of all TilesetPanels available -- switching tilesets shows different panels
	private Palette parent;
	private JPanel component;
	private TilesetList list;
	/**
	 * Stays null until switchEditor finds a panel. forwardEvent and refreshSelection do nothing
	 * while it is null.
	 */
	private TilesetPanel currEditor;
	private SceneModel scene;
	
	/**
	 * Only the height counts: the strip sits in BorderLayout.SOUTH, which stretches its width to
	 * fill the panel.
	 */
	private final int HEIGHT = 80;	//Size of the tileset list

	public TilesetPalette(Palette parent, SceneModel scene)
	{
		super();
		
		this.parent = parent;
		this.scene = scene;
		
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		
		reload();
	}

	/**
	 * Passes any produced event to the currently-active TilesetPanel instance.
	 * This is so the palette knows about mouse clicks and such.
	 */
	public void forwardEvent(AWTEvent e)
	{
		if(currEditor != null)
		{
			// The event goes straight to the panel's own listeners, so clicks made elsewhere act
			// as if they were made on the visible grid.
			currEditor.dispatchEvent(e);
		}
	}

	public void reload()
	{
		// Every reload starts from an empty panel and a new map, so panels from an earlier reload
		// are dropped. If there is no game, the panel stays empty.
		removeAll();

		palettes = new HashMap<EditableTileset, TilesetPanel>();
		game = G.getGame();
		
		if(game != null)
		{
			for(Object t : game.getResourcesOfType(EditableTileset.class))
			{
				addTileset((EditableTileset) t);
			}
			
			// The list's constructor selects index 0. That fires valueChanged, which may call
			// switchEditor before the strip below is built.
			list = new TilesetList();
			
			// Shows the first panel the HashMap yields, which is in no set order.
			// selectFirstTileset replaces it further down.
			createTilesetPanels();

			component = new JPanel();
			component.setLayout(new BorderLayout());
			component.setBackground(Theme.EDITOR_BG_COLOR);
			
			JScrollPane scroller = UI.createScrollPane(list);
			scroller.setMinimumSize   (new Dimension(1, HEIGHT));
			scroller.setMaximumSize   (new Dimension(1, HEIGHT));
			scroller.setPreferredSize (new Dimension(1, HEIGHT));
			
			JButton addButton = new JButton();
			addButton.setContentAreaFilled(false);
			addButton.setBorderPainted(false);
			addButton.setMargin(new Insets(0, 0, 0, 0));
			addButton.setToolTipText(lang.get("palette.tilesets.create"));
			addButton.setIcon(MacIcons.PLUS);
			addButton.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Asks the application to create a new tileset through its tileset page,
						// then has the parent palette refresh its tiles.
						SW.get().getApp().createNew(SW.get().getApp().getGameCenter().getTilesetPage());
						
						parent.refreshTiles();
					}
				}
			);
			
			PaintPanel title = new PaintPanel();
			title.setVertical(true);
			title.setPreferredSize(new Dimension(1, 20));
			title.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			title.setStartColor(Theme.BUTTON_BAR_START);
			title.setEndColor(Theme.BUTTON_BAR_END);
			title.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Theme.BORDER_COLOR));
			title.setLayout(new BoxLayout(title, BoxLayout.X_AXIS));
			title.add(Box.createRigidArea(new Dimension(5, 20)));

			JLabel label = StyledLabelBuilder.createStyledLabel("{" + lang.get("palette.tilesets") + ":f:black,bold}");
			label.setForeground(Theme.TEXT_COLOR);
			label.setFont(Fonts.getSmallBoldFont());
			title.add(label);
			
			title.add(Box.createHorizontalGlue());
			
			HorizontalStrut.addStrutNoBorder(title);
			title.add(addButton);
			
			list.revalidate();
			component.revalidate();
			
			if(currEditor != null)
			{
				currEditor.revalidate();
			}
			
			component.add(scroller, BorderLayout.CENTER);
			component.add(title, BorderLayout.PAGE_START);			
			add(component, BorderLayout.SOUTH);		

			// Runs after component exists, so switchEditor gets past its null check and lays out
			// both the grid and the strip.
			selectFirstTileset();
		}	
	}
	
	private void createTilesetPanels()
	{
		for(TilesetPanel panel : palettes.values())
		{
			if(panel == null)
			{
				continue;
			}
			
			// Clears the panel, so only this panel's scroll pane is left until the strip is added
			// back.
			removeAll();
		
			JScrollPane scroller = UI.createScrollPane(panel);	
			add(scroller, BorderLayout.CENTER);
			panel.refreshSelection();
			
			// Stops after the first non-null panel; at most one is ever added.
			break;
		}
	}
	
	private void selectFirstTileset()
	{
		for(Object t : game.getResourcesOfType(EditableTileset.class))
		{
			if(t != null)
			{
				switchEditor((EditableTileset) t);
				break;
			}
		}		
	}

	private void switchEditor(EditableTileset t)
	{
		TilesetPanel p = palettes.get(t);
		
		if(p == null)
		{
			// Unknown tilesets, such as ones dropped by removeTileset, leave the current editor as
			// it was.
			return;
		}
		
		currEditor = p;
		
		if(component == null)
		{
			// Before the strip exists, this only records the editor, which happens during the
			// list's first selection.
			return;
		}
		
		removeAll();
	
		JScrollPane scroller = UI.createScrollPane(p);
		// One arrow click on the scroll bar moves the grid by one tile row of the scene.
		scroller.getVerticalScrollBar().setUnitIncrement(scene.getTileHeight());
		add(scroller, BorderLayout.CENTER);
		add(component, BorderLayout.SOUTH);		
		// Reapplies the panel's stored selection, so switching back to a tileset brings back its
		// brush.
		p.refreshSelection();
	}

	public void addTileset(EditableTileset t)
	{
		EditableTileset tset = t;
		TilesetPanel editor = new TilesetPanel(parent, tset, scene);
		// Calling this again for the same key replaces its panel with a new one.
		palettes.put(tset, editor);
	}

	public void removeTileset(EditableTileset t)
	{					
		// Only the map entry is removed; the list and the grid on show are left as they are.
		palettes.remove(t);
	}

	public void refreshTileset(EditableTileset t)
	{
		TilesetPanel editor = palettes.get(t);
		
		if(editor != null)
		{
			editor.refresh();
		}
	}
	
	protected void refreshSelection()
	{
		if(currEditor != null)
		{
			currEditor.refreshSelection();
		}
	}
	
	/**
	 * Takes a snapshot of the game's tilesets when it is created; tilesets added later show up
	 * only after a reload.
	 */
	class TilesetListModel extends DefaultListModel
	{
		public TilesetListModel()
		{
			super();
			
			for(Object t : game.getResourcesOfType(EditableTileset.class))
			{
				addElement((EditableTileset) t);
			}
		}
	}
	
	/**
	 * The list of all tilesets, shown at the bottom of the TilesetPalette.
	 * Clicking a list item switches to its tiles.
	 */
	class TilesetList extends JList implements ListSelectionListener, MouseListener
	{
		private static final int WIDTH  = 60; //Width of each item
		private static final int HEIGHT = 20; //Height of each item
		
		public TilesetList()
		{
			super(new TilesetListModel());
			
			setCellRenderer(new TilesetListRenderer());
			
			setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			setBackground(Theme.EDITOR_BG_COLOR);
			setForeground(Theme.TEXT_COLOR);
			setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			// HORIZONTAL_WRAP with a visible row count of -1 lets the 60x20 cells fill each row
			// across the strip's width and wrap onto new rows.
			setLayoutOrientation(JList.HORIZONTAL_WRAP);
			setFixedCellWidth(WIDTH);
			setFixedCellHeight(HEIGHT);
			setVisibleRowCount(-1);
			
			addMouseListener(this);
	        addListSelectionListener(this);
	        
			// JList ignores this index when the model is empty, so an empty game selects nothing.
			setSelectedIndex(0);			
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			
			Graphics2D g2d = (Graphics2D) g;
			
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			
			// With no tilesets, draws a centred message instead. For a 200-pixel-wide list and a
			// 120-pixel string, x = 100 - 60 = 40, and the rounded box runs from 24 to 176.
			if(getModel() != null && getModel().getSize() == 0)
			{
				String s = lang.get("library.empty.palette", new String[] {lang.get("library.tsets")});
				
				int w = g.getFontMetrics().stringWidth(s);
				int h = 32;
				int x = getBounds().width  / 2 - w / 2;
				int y = getBounds().height / 2 - h / 2;
				
				g2d.setColor(Theme.EDITOR_BG_COLOR);
				g2d.fillRoundRect(x - 16, y - 16, w + 32, h + 32, 16, 16);	
				
				g2d.setColor(Theme.TEXT_COLOR.darker());
				g2d.drawString(s, x, y + h / 2 + 4);
			}
		}
		
		class TilesetListRenderer extends JLabel implements ListCellRenderer
		{
		    public TilesetListRenderer()
		    {
		        setOpaque(true);
		        setHorizontalAlignment(LEFT);
		        setVerticalAlignment(CENTER);
		        setHorizontalTextPosition(JLabel.RIGHT);
		        setVerticalTextPosition(JLabel.CENTER);
		        setIconTextGap(5);
		    }

		    public Component getListCellRendererComponent
		    (
		    	JList list,
		    	Object value,
		        int index,
		        boolean isSelected,
		        boolean cellHasFocus
		    )
		    {
		    	EditableTileset type = (EditableTileset) value;
		    	
		    	if(isSelected)
				{
					setBackground(Color.GRAY);
				}
		    	
		    	else
		    	{
		    		setBackground(Theme.EDITOR_BG_COLOR);
		    	}
		    	
				setForeground(list.getForeground());
				
				Image frame = null;
				
				// The icon is the current frame of the first tile whose animation has an image.
				// Null tiles and tiles without an animation are skipped.
				for(EditableTile tile : type.getTiles())
				{
					if(tile == null)
					{
						continue;				
					}
					
					EditableAnimation anim = tile.getAnimation();
					
					if(anim == null)
					{
						continue;
					}
					
					Image img = anim.getCurrentImage();
					
					if(img != null)
					{
						frame = img;
						break;
					}					
				}
				
				if(frame == null)
				{
					frame = Loader.getWarningIcon().getImage();
				}
				
				
				// Frames wider than 20 pixels are made into 20-pixel thumbnails to fit the
				// 20-pixel cell height. A 32-pixel frame is scaled down, and a 16-pixel frame is
				// used as it is.
				if(frame.getWidth(null) > 20)
				{
					if(!(frame instanceof BufferedImage))
					{
						// createThumbnail takes a BufferedImage, so any other image type is
						// converted first.
						frame = ImageUtil.getBufferedImage(frame);
					}

					frame = GraphicsUtilities.createThumbnail(((BufferedImage) frame), 20);
				}

				setIcon(new ImageIcon(frame));	    	
				setFont(Fonts.getSmallBoldFont());
				setText(type.getName());
				setToolTipText(type.getName());
				
				return this;
		    }
		}
		
		public void popupMenu(int x, int y)
		{	
			JPopupMenu popup = new JPopupMenu();
	
			JMenuItem menuItem = new JMenuItem(LanguagePack.get().get("library.menu.edit"));
			menuItem.addActionListener
			(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{		
						// Reads the selection when the item is chosen, which is the entry selected
						// when the menu opened.
						SW.get().getWorkspace().openResource((EditableTileset) getSelectedValue(), false);
					}
				}
			);
			
			popup.add(menuItem);
					
			popup.show(this, x, y);	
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
		
		@Override
		public void mousePressed(MouseEvent e)
		{
			int clickCount = e.getClickCount();	       
			int index = getSelectedIndex();
	
			// On macOS, the item under the pointer is selected on press, so the popup and its edit
			// action refer to that tileset.
			if(Util.isMacOSX())
			{
				if(e.isPopupTrigger() && clickCount == 1)
				{				
					Point p = new Point(e.getX(), e.getY());
					index = locationToIndex(p);
					setSelectedIndex(index);
				}
			}
	
			else if(SwingUtilities.isRightMouseButton(e))
			{
				//Simulate a left click so the item under the cursor gets selected
				try
				{			
					// Sends a real left press and release at the pointer, so the item under it
					// becomes selected. index still holds the earlier selection, because those
					// events come later.
					Robot robot = new Robot();
					robot.mousePress(InputEvent.BUTTON1_MASK);
					robot.mouseRelease(InputEvent.BUTTON1_MASK);
				}
	
				catch(AWTException ae)
				{
					Debug.log(ae);
				}
			}
			
			// -1 means nothing is selected: an empty list, or a macOS popup press outside every
			// cell.
			if (index != -1)
			{
				// A second or later left click in a row opens the selected tileset.
				if (e.getButton() == MouseEvent.BUTTON1 && clickCount > 1)
				{
					doubleClicked();
				}
				
				// Covers platforms where the popup trigger comes with the press; mouseReleased
				// covers those where it comes with the release.
				if(e.isPopupTrigger() && clickCount == 1)
				{
					popupMenu(e.getX(), e.getY());
				}
			}
		}
		
		/**
		 * Opens the selected tileset in the workspace's tileset editor.
		 */
		public void doubleClicked()
		{	
			//Bring up the tileset editor
			SW.get().getWorkspace().openResource((EditableTileset) getSelectedValue(), false);
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			int clickCount = e.getClickCount();	 
	
			// Unlike mousePressed, this does not check for an empty selection.
			if(e.isPopupTrigger() && clickCount == 1)
			{
				popupMenu(e.getX(), e.getY());
			}
		}

		@Override
		public void valueChanged(ListSelectionEvent e)
		{
      		// Skips events sent while a drag is still changing the selection, and events that
      		// clear it, so switchEditor always gets a tileset.
      		if(!e.getValueIsAdjusting() && getSelectedIndex() != -1)
      		{
      			switchEditor((EditableTileset) getSelectedValue());
      		}
		}
	}
}
