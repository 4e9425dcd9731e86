/*
 * Builds the scene designer's main panel. The constructor stores its collaborators and builds the
 * palette, then initDesigner creates the Designer canvas, its scroll pane and the layer, inventory
 * and inspector panes, and init lays the scroll pane, tool bar and top bar into the docking
 * workspace and wraps the four panes in dockable frames on the east side. The call order matters:
 * init and initModules read scrollPane and the panes, which are still null until initDesigner has
 * run. A Windows submenu shows each frame again through actionPerformed, and dispose tears the
 * panel down so that it is not used again.
 */
package callera.sw.editors.scene;

import com.jidesoft.docking.DockContext;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.ApplicationToolbar;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.scene.inspector.InspectorPane;
import callera.sw.editors.scene.inventory.InventoryPane;
import callera.sw.editors.scene.layers.LayerPane;
import callera.sw.editors.scene.palette.Palette;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;

@SuppressWarnings("serial")
public final class SceneMainPage extends DockableHolderPanel implements ActionListener
{
	/**
	 * Shared by all instances; createModule passes each title key through it to get the displayed
	 * frame titles.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	//Main UI components

	private Designer canvas;
	private SceneModel model;
	private JScrollPane scrollPane;

	//Fixed constants
	
	public static final int SIDE_WIDTH = 241;
	/**
	 * Base frame height in pixels: the palette frame adds 120 to it, giving 220, and the inspector
	 * frame is 50 + 241 = 291 wide.
	 */
	private static final int FRAME_HEIGHT = 100;
	
	/**
	 * Passed to the docking context as the initial index of a frame; the palette and inspector use
	 * 1, the layers and inventory use 2.
	 */
	private static final int TOP_RIGHT = 1;
	private static final int BOTTOM_RIGHT = 2;
	
	//For handling docked frames
	
	private DockingManager dm;
	
	//Docking bars	

	private Tools toolbar = new Tools();
	private TopSceneBar topbar = new TopSceneBar();
	/**
	 * Supplied by the caller, unlike the tool bar and top bar, which this panel creates itself.
	 */
	private BottomSceneBar bottombar;
	
	//Dockable windows
	
	private DockableFrame paletteFrame;
	private DockableFrame layerFrame;
    private DockableFrame inventoryFrame;
    private DockableFrame inspectorFrame;
    
    private Palette palette;
    private LayerPane layerPane;
    private InventoryPane inventoryPane;
    private InspectorPane inspectorPane;
    
    //Windows menu
    
    private JMenuItem showPaletteM;
    private JMenuItem showLayerM;
    private JMenuItem showInventoryM;
    private JMenuItem showInspectorM;
    
    //Content holder
    
    private SceneEditor editor;
	private CalleraDoc doc;
	private SceneTab tab;
			
	/**
	 * The palette is built first because initDesigner hands it to the Designer, and init must come
	 * last because it docks components that initDesigner creates.
	 */
	public SceneMainPage(SceneTab tab, BottomSceneBar bottombar, 
		CalleraDoc doc, SW parent, SceneModel model)
	{
		super(parent);
		
		this.tab = tab;
		
		this.bottombar = bottombar;
		this.doc = doc;
		this.model = model;
		
		palette = new Palette(this, model);
		
		initDesigner(parent.getToolbar());		
		init();
	}
	
	/**
	 * Casts to SceneEditor, so any other editor type throws ClassCastException; the editor is only
	 * stored here and read back by getEditor.
	 */
	public void init(AbstractEditor editor)
	{
		this.editor = (SceneEditor) editor;
	}
	
	private void init()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder
        (
			BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BG_COLOR),
			BorderFactory.createEmptyBorder(8, 8, 8, 8)
        ));
		
		// These are global UIManager defaults, so they affect every JideTabbedPane created
		// afterwards in the application, not just this panel.
		UIManager.put("JideTabbedPane.tabInsets", new Insets(2, 5, 2, 5));
		UIManager.put("JideTabbedPane.tabAreaInsets", new Insets(0, 0, 0, 0));
		UIManager.put("JideTabbedPane.showIconOnTab", false);
		
		dm = getDockingManager();
		dm.setEasyTabDock(true);
		
		// Runs on the tabbed panes the docking manager creates when frames are tabbed together,
		// hiding their buttons and icons.
		dm.setTabbedPaneCustomizer(new DockingManager.TabbedPaneCustomizer()
		{
			public void customize(JideTabbedPane tabbedPane)
			{
				tabbedPane.setOpaque(false);
				tabbedPane.setBoldActiveTab(false);
				
				tabbedPane.setShowTabButtons(false);
				tabbedPane.setShowCloseButton(false);
				tabbedPane.setHideOneTab(false);
				
				tabbedPane.setUseDefaultShowCloseButtonOnTab(false);
				tabbedPane.setShowCloseButtonOnTab(false);
				tabbedPane.setShowCloseButtonOnSelectedTab(false);
				
				tabbedPane.setTabPlacement(SwingConstants.TOP);
				tabbedPane.setShowIconsOnTab(false);
			}
		});
		
		dm.setUsePref(false);
		dm.setLayoutDirectory(Locations.getPrefsDirectory());
		dm.setProfileKey("scenedesigner");
		dm.setOutlineMode(3);
		// Starts a layout load that is finished by loadLayoutDataFrom below, after all frames have
		// been added, using the "scenedesigner" profile in the prefs directory.
		dm.beginLoadLayoutData();
		dm.setInitSplitPriority(0);
		dm.setContinuousLayout(true);
		dm.setShowContextMenu(false);
		dm.setShowTitleBar(false);
		
		dm.getWorkspace().setLayout(new BorderLayout());
		// scrollPane must already exist here, which is why the constructor runs initDesigner
		// before init.
		dm.getWorkspace().add(scrollPane, BorderLayout.CENTER);
		dm.getWorkspace().add(toolbar, BorderLayout.WEST);
		dm.getWorkspace().add(topbar, BorderLayout.NORTH);
		
		initModules();
		
		dm.setInitBounds(new Rectangle(getLocation().x, getLocation().y, 1, 2));
		// The workspace refuses docked frames, so the canvas area cannot be covered by a frame.
		dm.getWorkspace().setAcceptDockableFrame(false);
		dm.loadLayoutDataFrom("scenedesigner");
		dm.getWorkspace().setBackground(Theme.LIGHT_BG_COLOR);
		
		setBackground(Theme.LIGHT_BG_COLOR);
		
		// With no action command set, Swing uses the item text as the command, so actionPerformed
		// matches on these exact strings; changing a label means changing its comparison too.
		showPaletteM = new JMenuItem("Show Palette");
		showLayerM = new JMenuItem("Show Layers");
		showInventoryM = new JMenuItem("Show Inventory");
		showInspectorM = new JMenuItem("Show Inspector");
		
		showPaletteM.addActionListener(this);
		showLayerM.addActionListener(this);
		showInventoryM.addActionListener(this);
		showInspectorM.addActionListener(this);
	}
	
	/**
	 * After the default painting, the whole panel is filled with the light theme colour with
	 * antialiasing off.
	 */
	protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        Graphics2D g2d = (Graphics2D) g;
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);    
        
		g.setColor(Theme.LIGHT_BG_COLOR);
        g.fillRect
        (
			0,
			0,
			getSize().width, 
			getSize().height
        );
    }
	
	//Side 4 docks the frames on the east side.
	private void initModules()
	{
		// The layers and inventory frames share the lower east slot and the palette and inspector
		// the upper one; only the inspector keeps the matte module border, since it alone passes
		// false for noBorder.
		dm.addFrame(layerFrame = createModule
        (
			"mod.layers",
			"res/main/layers.png",
			SIDE_WIDTH,
			FRAME_HEIGHT,
			DockContext.DOCK_SIDE_EAST,
			BOTTOM_RIGHT,
			false,
			layerPane,
			true
        ));
		
		dm.addFrame(inventoryFrame = createModule
        (
			"mod.inventory",
			"res/main/inventory.png",
			SIDE_WIDTH,
			FRAME_HEIGHT,
			DockContext.DOCK_SIDE_EAST,
			BOTTOM_RIGHT,
			false,
			inventoryPane,
			true
        ));
		
		dm.addFrame(paletteFrame = createModule
        (
			"mod.palette",
			"res/main/palette.png",
			SIDE_WIDTH,
			FRAME_HEIGHT + 120,
			DockContext.DOCK_SIDE_EAST,
			TOP_RIGHT,
			false,
			palette,
			true
        ));

        dm.addFrame(inspectorFrame = createModule
        (
			"mod.inspector",
			"res/main/inspector.png",
			50 + SIDE_WIDTH,
			FRAME_HEIGHT,
			DockContext.DOCK_SIDE_EAST,
			TOP_RIGHT,
			false,
			inspectorPane,
			false
        ));
	}
	
	/**
	 * The layer pane works on the canvas itself, while the inventory and inspector panes get the
	 * canvas's model rather than the raw SceneModel.
	 */
	private void initDesigner(ApplicationToolbar appbar)
	{
		canvas = new Designer(this, model, palette, toolbar, topbar, bottombar);
		
		topbar.setCanvas(canvas);

		layerPane = new LayerPane(canvas);
		layerPane.revalidate();

		inventoryPane = new InventoryPane(canvas.getModel());
		inspectorPane = new InspectorPane(canvas.getModel());

		scrollPane = UI.createScrollPane(canvas);
		canvas.setScrollPane(scrollPane);
		canvas.setViewport(scrollPane.getViewport());
		scrollPane.setBorder(BorderFactory.createMatteBorder(1,1,1,1,Theme.BG_COLOR));
		
		// The grey scroll pane background is applied on every platform except Mac OS X.
		if (!Util.isMacOSX())
		{
			scrollPane.setBackground(new Color(200, 200,200));
		}
		
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Scroll steps match tile size, so with 32 by 32 tiles one arrow click moves the view 32
		// pixels.
		scrollPane.getHorizontalScrollBar().setUnitIncrement(model.getTileWidth());
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getVerticalScrollBar().setUnitIncrement(model.getTileHeight());

		// One listener instance is shared by both scroll bars and tells the canvas about either
		// adjustment.
		AdjustmentListener scrollListener = new ScrollbarListener(canvas);

		scrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollListener);
		scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollListener);
	}

	/**
	 * The title argument is a language key that is translated for the frame, tab and side titles;
	 * the flipTo methods show frames by the same key strings.
	 */
	private DockableFrame createModule(String title, String iconURL, int width, int height, int side, int index, boolean autohide, JComponent component, boolean noBorder)
	{
		DockableFrame frame = UI.createDockableFrame(title, Loader.getBlankIcon(), width, height);
		frame.setOpaque(false);
		frame.setBackground(Theme.LIGHT_BG_COLOR);
		frame.getContentPane().setBackground(Theme.LIGHT_BG_COLOR);
		
		frame.getContext().setInitSide(side);	
		frame.getContext().setInitIndex(index);
		
		frame.setTitle (lang.get(title));
		frame.setTabTitle (lang.get(title));
		frame.setSideTitle (lang.get(title));

		if(noBorder)
		{
			component.setBorder(BorderFactory.createEmptyBorder());
		}
		
		else
		{
			component.setBorder(getModuleBorder());
		}
		
		if(autohide)
		{
			// Initial mode 2 is requested for frames created with autohide set to true.
			frame.getContext().setInitMode(2);
		}
		
		// With no buttons and neither floating nor hiding allowed, the frames stay docked; the
		// Windows menu items call showFrame for them.
		frame.setAvailableButtons(0);
		frame.getContentPane().add(component);
		
		frame.setFloatable(false);
		frame.setHidable(false);
		frame.setShowTitleBar(false);
		
		// Minimum and preferred size are set equal, so the docking manager starts each frame at
		// its requested size and won't shrink it below that.
		frame.setMinimumSize(new Dimension(width, height));
		frame.setPreferredSize(new Dimension(width, height));
		
		return frame;
	}
	
	//Public API
			
	public void mountMenu(JMenu menu)
	{
		canvas.mountMenu(menu);
	}
		
	/**
	 * Appends a separator and the Windows submenu, then lets the canvas add its own items after
	 * it, and switches the accelerators back on.
	 */
	public void mountViewMenu(JMenu menu)
	{
		//Add the windows menu afterwards
		
		menu.addSeparator();
		
		JMenu windowsMenu = new JMenu("Windows");
		
		windowsMenu.add(showPaletteM);
		windowsMenu.add(showInspectorM);
		windowsMenu.add(showLayerM);
		windowsMenu.add(showInventoryM);
		
		menu.add(windowsMenu);
		
		canvas.mountViewMenu(menu);
		
		enableAccelerators();
	}
	
	public void enableAccelerators()
	{
		showPaletteM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));
		showInspectorM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, 0));
		showLayerM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, 0));
		showInventoryM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0));
	}
	
	public void disableAccelerators()
	{
		showPaletteM.setAccelerator(null);
		showInspectorM.setAccelerator(null);
		showLayerM.setAccelerator(null);
		showInventoryM.setAccelerator(null);
	}
	
	/**
	 * A command that matches none of the four labels does nothing.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String s = e.getActionCommand();
		
		if(s.equals("Show Palette"))
		{
			dm.showFrame(paletteFrame.getKey(), false);
		}
		
		else if(s.equals("Show Layers"))
		{
			dm.showFrame(layerFrame.getKey(), false);
		}
		
		else if(s.equals("Show Inspector"))
		{
			dm.showFrame(inspectorFrame.getKey(), false);
		}
		
		else if(s.equals("Show Inventory"))
		{
			dm.showFrame(inventoryFrame.getKey(), false);
		}
	}
	
	private Border getModuleBorder()
	{
		return BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR);
	}
	
	public void refreshTilePalette()
	{
		palette.refreshTiles();
	}
	
	public void refreshActorPalette()
	{
		palette.refreshActors();
	}
	
	public void repaintCurrentScene()
	{
		canvas.repaint();
	}
	
	public void flipToPalette()
	{		
		// Uses the same string that createModule received as the frame's title key.
		dm.showFrame("mod.palette");
	}
	
	public void flipToInspector()
	{				
		dm.showFrame("mod.inspector");
	}
	
	public void flipToLayer()
	{						
		dm.showFrame("mod.layers");
	}
				
	//Will not be used again
	public void dispose()
	{
		// Children are disposed before the references are nulled; afterwards any method using dm
		// or canvas, such as flipToPalette or repaintCurrentScene, throws NullPointerException.
		removeAll();
		
		dm.dispose();
		canvas.dispose();
		topbar.dispose();
		toolbar.dispose();

		inventoryPane.dispose();
		inspectorPane.dispose();
		
		editor = null;
		canvas = null;
		dm = null;
		tab = null;
		
		topbar = null;
		bottombar = null;
		toolbar = null;
			
		doc = null;
		model = null;
		palette = null;
		layerPane = null;
		layerFrame = null;
		paletteFrame = null;
	}
	
	//Getters
	
	public SceneTab getTab()
	{
		return tab;
	}
	
	public Designer getCanvas()
	{
		return canvas;
	}
	
	public CalleraDoc getDocument()
	{
		return doc;
	}
	
	public AbstractEditor getEditor()
	{
		// Null until init(AbstractEditor) has been called, and again after dispose.
		return editor;
	}
}
