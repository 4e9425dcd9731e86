/*
 * Provides the scene editing surface: a Swing panel that draws an EditorSceneModel through a
 * SceneRenderer and a set of per-tool renderers, and routes mouse, key, menu and toolbar events to
 * the tool controllers built in the constructor. Each controller is registered as a listener on
 * this panel, and every one except the selection controller receives the same cursor Rectangle.
 * Positions live in two spaces: scene units, and zoomed panel pixels offset by the wrapper
 * rectangle; the mouse handlers and the repaint, scrollRectToVisible and setViewPosition overrides
 * convert between them. A working type mode and a layer mode decide what selection acts on, and
 * undo or redo runs through Undo and then restores the working layer. The constructor wires
 * everything in a fixed order, and dispose unregisters the listeners and drops the references.
 */
package callera.sw.editors.scene;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseActorType;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.actor.ActorInstance;
import callera.core.lib.background.Background;
import callera.core.lib.background.ColorBackground;
import callera.core.lib.joints.CalleraJointDef;
import callera.core.lib.scene.Region;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.scene.TerrainRegion;
import callera.core.lib.sprite.Animated;
import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.core.physics.dynamics.joints.PrismaticJointDef;
import callera.core.physics.dynamics.joints.RevoluteJointDef;
import callera.sw.actions.Actions;
import callera.sw.actions.AnimationManager;
import callera.sw.actions.SAction;
import callera.sw.actions.SListener;
import callera.sw.app.Menu;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.scene.joints.AddHingeJointController;
import callera.sw.editors.scene.joints.AddHingeJointRenderer;
import callera.sw.editors.scene.joints.AddSlidingJointController;
import callera.sw.editors.scene.joints.AddSlidingJointRenderer;
import callera.sw.editors.scene.joints.AddStickJointController;
import callera.sw.editors.scene.joints.AddStickJointRenderer;
import callera.sw.editors.scene.palette.ActorBrush;
import callera.sw.editors.scene.palette.Brush;
import callera.sw.editors.scene.palette.BrushListener;
import callera.sw.editors.scene.palette.Palette;
import callera.sw.editors.scene.palette.TileBrush;
import callera.sw.editors.scene.pencil.PencilController;
import callera.sw.editors.scene.pencil.PencilRenderer;
import callera.sw.editors.scene.regions.RegionController;
import callera.sw.editors.scene.regions.RegionRenderer;
import callera.sw.editors.scene.regions.RegionSelection;
import callera.sw.editors.scene.regions.TerrainRegionController;
import callera.sw.editors.scene.regions.TerrainRegionRenderer;
import callera.sw.editors.scene.regions.TerrainRegionSelection;
import callera.sw.editors.scene.resize.ResizeController;
import callera.sw.editors.scene.resize.ResizeRenderer;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.JointSelection;
import callera.sw.editors.scene.select.Selection;
import callera.sw.editors.scene.select.SelectionController;
import callera.sw.editors.scene.select.SelectionRenderer;
import callera.sw.editors.scene.undo.Undo;
import callera.sw.editors.scene.undo.UndoFactory;
import callera.sw.editors.scene.zoom.ZoomController;
import callera.sw.editors.scene.zoom.ZoomRenderer;
import callera.sw.loc.LanguagePack;
import callera.sw.util.MenuHelper;
import callera.sw.util.debug.Debug;

public final class Designer extends JPanel implements SListener, ChangeListener,
                                    ComponentListener, KeyListener, MouseListener, MouseMotionListener,
                                    BrushListener, Animated, ActionListener 
{    
	/**
	 * Shared by all designers; every status-bar message is looked up here by key, with positional
	 * arguments passed as a String array.
	 */
	private static LanguagePack lang = LanguagePack.get();
	    
    //Reference to the game
    private Game game;

    private Palette palette;
    /**
     * Set only by brushChanged; whether it is a TileBrush or an ActorBrush decides how the shared
     * cursor is sized and how repaintCursor snaps it.
     */
    private Brush brush;
    /**
     * Source of truth for the active tool; nearly every usingX query delegates to it.
     */
    private Tools toolbar;
    private TopSceneBar topBar;
    private BottomSceneBar bottomBar;
    /**
     * Owning page, which supplies the document, the tab and the palette flip used when a painting
     * tool is chosen.
     */
    private SceneMainPage parentComp;
    
    /**
     * Cleared by mouseExited and set again by mouseEntered, so paintCursor draws nothing while the
     * pointer is outside the panel.
     */
    private boolean drawCursor = true;
    /**
     * Only changed by key events that arrive while the pencil, select or fill tool is active.
     */
    private boolean shiftIsDown = false;

    /**
     * Gates the per-tick repaint in refreshAnimation; ticks still arrive while it is false.
     */
    private boolean animationsEnabled = false;

    //General information about grid
    private int gridWidth = 0;
    /**
     * Initialised from the model's tile size in the constructor; afterwards only the setters
     * change it.
     */
    private int gridHeight = 0;
    
    /**
     * Holds a layer ID, not a position; selectNextLayer and selectPreviousLayer match it against
     * Layer.getID.
     */
    private int currLayer = 0;
    private boolean snapToGrid = false;

    //Information about what is displayed
    private EditorSceneModel model;
    private SelectionRenderer selectRenderer;
    private PencilRenderer pencilRenderer;
    private ResizeRenderer resizeRenderer;
    private AddStickJointRenderer asjRenderer;
    private AddHingeJointRenderer ahjRenderer;
    private AddSlidingJointRenderer asljRenderer;
    private RegionRenderer regionRenderer;
    private TerrainRegionRenderer terrainRegionRenderer;
    private ZoomRenderer zoomRenderer;
    /**
     * Draws the scene, grid and bounds, and keeps its own copy of the zoom scale, which
     * getZoomScale reads back.
     */
    private SceneRenderer renderer;
    
    //Scrolling
    private JScrollPane scroller;
    /**
     * Null until setViewport runs; refreshWrapper returns early while it is null, and getViewX,
     * getViewY, getViewWidth, getViewHeight and setViewPosition need it set.
     */
    private JViewport viewport;
    
    /**
     * Scene bounds in scene units; the initial 1x1 value is replaced by refreshCanvas as soon as
     * the model's bounds differ from it.
     */
    private Rectangle canvas = new Rectangle(0, 0, 1, 1);
    /**
     * Union of the extended canvas and a viewport-sized rectangle centred on it, in scene units;
     * its x and y are the origin subtracted or added in every coordinate conversion.
     */
    private Rectangle wrapper = new Rectangle(0, 0, 1, 1);
    /**
     * Extended scene bounds from the model, in scene units; changes here trigger a wrapper refresh
     * and a resize-controller update.
     */
    private Rectangle extendedCanvas = new Rectangle(0, 0, 1, 1);
    
    /**
     * Zoomed copies of the three rectangles above, each rebuilt by scaleRect when its source is
     * refreshed.
     */
    private Rectangle scaledCanvas = new Rectangle(0, 0, 1, 1);
    private Rectangle scaledWrapper = new Rectangle(0, 0, 1, 1);
    private Rectangle scaledExtendedCanvas = new Rectangle(0, 0, 1, 1);
    
    /**
     * Panel pixels per scene unit; at 2.0 a 32-unit tile covers 64 pixels. Mouse handlers and
     * unscaleRect divide by it.
     */
    private float zoomScale;
    
    //Actions
    private SAction undoAction;
    private SAction redoAction;
    private SAction deleteAction;
    private SAction sendBack;
    private SAction sendToBack;
    private SAction bringForward;
    private SAction bringToFront;
    private SAction editActor;
    
    /**
     * The only controller the designer calls directly for edit commands and mode changes; the
     * others are driven purely by the listener registrations made in the constructor.
     */
    private SelectionController selectController;
    private PencilController pencilController;
    private ResizeController resizeController;
    private AddStickJointController asjController;
    private AddHingeJointController ahjController;
    private AddSlidingJointController asljController;
    private RegionController regionController;
    private TerrainRegionController terrainRegionController;
    private ZoomController zoomController;
    
    /**
     * Cursor rectangle in scene units; the same instance is handed to most controllers,
     * brushChanged sets its size, and repaintCursor repaints its area.
     */
    private Rectangle cursor = new Rectangle(0, 0, 1, 1);
    /**
     * Last mouse position in scene units; the getMousePosition override returns this object
     * itself, so callers that change it change the designer's state.
     */
    private Point mousePos = new Point(0, 0);
    
    /**
     * Layer modes kept in workingLayerMode.
     */
    private final int CURR_LAYER = 0;
    private final int ALL_LAYERS = 1;

    /**
     * Type modes kept in workingTypeMode; restoreMode maps each value back to its workWithX
     * method.
     */
    private final int ACTORS_AND_TILES = 0;
    private final int ACTORS = 1;
    private final int TILES = 2;
    private final int JOINTS = 3;
    private final int REGIONS = 4;
    private final int TERRAIN_REGIONS = 5;

    /**
     * Starts on all layers with actors and tiles, which gives reselect the flags (false, false,
     * false).
     */
    private int workingLayerMode = ALL_LAYERS;
    private int workingTypeMode = ACTORS_AND_TILES;

    /**
     * LIFO history of type modes only; the layer mode is not cached.
     */
    private Stack<Integer> modeCache = new Stack<Integer>();
    
    /**
     * Pushes the current type mode; each push should be matched by one restoreMode call.
     */
    public void cacheMode()
    {
        modeCache.push(Integer.valueOf(workingTypeMode));
    }

    /**
     * Popping an empty Stack throws EmptyStackException, so cacheMode must have run first. The
     * mode is reapplied through its workWithX method, so deselection, reselection and repaint
     * happen exactly as for a user switch.
     */
    public void restoreMode()
    {
        int mode = modeCache.pop().intValue();

        // A value matching none of the constants is popped and otherwise ignored.
        if(mode == ACTORS_AND_TILES)
            workWithActorsAndTiles();

        else if(mode == ACTORS)
            workWithActors();

        else if(mode == TILES)
            workWithTiles();

        else if(mode == JOINTS)
            workWithJoints();

        else if(mode == REGIONS)
            workWithRegions();

        else if(mode == TERRAIN_REGIONS)
            workWithTerrainRegions();
    }

    /**
     * The first two reselect flags come from the type mode: ACTORS gives (false, true), TILES
     * gives (true, false), ACTORS_AND_TILES gives (false, false), and any other mode gives (true,
     * true); the third flag is false here.
     */
    public void workOnAllLayers()
    {
        workingLayerMode = ALL_LAYERS;
        selectController.reselect(!isWorkingWithActors() && !isWorkingWithActorsAndTiles(), 
                                  !isWorkingWithTiles() && !isWorkingWithActorsAndTiles(),
                                  false);
    }

    /**
     * Same flag rule as workOnAllLayers, with the third flag true; in TILES mode this passes
     * (true, false, true).
     */
    public void workOnCurrentLayer()
    {
        workingLayerMode = CURR_LAYER;
        selectController.reselect(!isWorkingWithActors() && !isWorkingWithActorsAndTiles(), 
                                  !isWorkingWithTiles() && !isWorkingWithActorsAndTiles(), 
                                  true);
    }
    
    public boolean isWorkingOnAllLayers()
    {
        return workingLayerMode == ALL_LAYERS;
    }

    public boolean isWorkingOnCurrentLayer()
    {
        return workingLayerMode == CURR_LAYER;
    }
    
    /**
     * Leaving joint mode drops the selection outright, after which reselect filters whatever
     * remains using the flags for this mode.
     */
    public void workWithActorsAndTiles()
    {
        if(workingTypeMode == JOINTS)
            selectController.deselect();
        
        workingTypeMode = ACTORS_AND_TILES;
        selectController.reselect(false, false, isWorkingOnCurrentLayer());
        repaint();
    }

    /**
     * Same pattern as workWithActorsAndTiles, with the flags (false, true) that cleanSelection
     * also derives in ACTORS mode.
     */
    public void workWithActors()
    {
        if(workingTypeMode == JOINTS)
            selectController.deselect();
        
        workingTypeMode = ACTORS;
        selectController.reselect(false, true, isWorkingOnCurrentLayer());
        repaint();
    }

    /**
     * Same pattern with the flags (true, false) that TILES mode yields in cleanSelection.
     */
    public void workWithTiles()
    {
        if(workingTypeMode == JOINTS)
            selectController.deselect();
        
        workingTypeMode = TILES;
        selectController.reselect(true, false, isWorkingOnCurrentLayer());
        repaint();
    }

    /**
     * Unlike the actor and tile modes, no reselect follows, so nothing stays selected after the
     * switch; the region and terrain-region modes below behave the same way.
     */
    public void workWithJoints()
    {
        workingTypeMode = JOINTS;
        selectController.deselect();
        repaint();
    }

    public void workWithRegions()
    {
        workingTypeMode = REGIONS;
        selectController.deselect();
        repaint();
    }

    public void workWithTerrainRegions()
    {
        workingTypeMode = TERRAIN_REGIONS;
        selectController.deselect();
        repaint();
    }

    public boolean isWorkingWithActorsAndTiles()
    {
        return workingTypeMode == ACTORS_AND_TILES;
    }

    public boolean isWorkingWithActors()
    {
        return workingTypeMode == ACTORS;
    }

    public boolean isWorkingWithTiles()
    {
        return workingTypeMode == TILES;
    }

    public boolean isWorkingWithJoints()
    {
        return workingTypeMode == JOINTS;
    }

    public boolean isWorkingWithRegions()
    {
        return workingTypeMode == REGIONS;
    }

    public boolean isWorkingWithTerrainRegions()
    {
        return workingTypeMode == TERRAIN_REGIONS;
    }

    /**
     * Reapplies the current filters to the selection using both modes; for example
     * ACTORS_AND_TILES on the current layer passes (false, false, true). Undo and redo call it
     * after rebuilding the model.
     */
    public void cleanSelection()
    {
        selectController.reselect(!isWorkingWithActors() && !isWorkingWithActorsAndTiles(), 
                                  !isWorkingWithTiles() && !isWorkingWithActorsAndTiles(), 
                                  isWorkingOnCurrentLayer());        
    }

    //Other stuff
    private Undo undo;
    private UndoFactory undoFactory;
    
    public Undo getUndoManager()
    {
        return undo;
    }
    
    public UndoFactory getUndoFactory()
    {
        return undoFactory;
    }
    
    /**
     * Only an SAction whose type is exactly "menu.edit" is accepted; any other source, such as a
     * plain Swing button, gives false.
     */
    public boolean accepts(ActionEvent e)
    {
        if(e.getSource() instanceof SAction)
        {
            String type = ((SAction) e.getSource()).getType();
            
            return type.equals("menu.edit");
        }
        
        return false;
    }
    
    public void refreshUndoRedo()
    {
        undo.refreshUndoRedo();
    }
    
    public void clearUndo()
    {
        undo.discardAllEdits();
    }
    
    /**
     * True when the undo history holds any edit or the document is not new; a new document with
     * zero edits is the only clean case.
     */
    public boolean isDirty()
    {
        return undo.getSize() > 0 || !isNew();
    }
    
    public boolean isNew()
    {
        return parentComp.getDocument().isNew();
    }
    
    public SceneTab getTab()
    {
        return parentComp.getTab();
    }
    
    public SceneMainPage getMainPage()
    {
        return parentComp;
    }
    
    public void markAsDirty()
    {
        parentComp.getDocument().markAsDirty();
    }
    
    public void captureThumbnail(String sceneURL)
    {
        renderer.captureThumbnail(sceneURL);
    }
          
    /**
     * Construction order matters: model and renderer must exist before setZoomScale, controllers
     * need undoFactory, and several refresh methods tolerate fields that are still null at this
     * stage.
     */
    public Designer(SceneMainPage parent, SceneModel scene, Palette palette, 
                      Tools toolbar, TopSceneBar topbar, BottomSceneBar bottombar)
    {
        //Actions
        undoAction = Actions.getAction("menu.edit.undo").getCopy();
        redoAction = Actions.getAction("menu.edit.redo").getCopy();
        deleteAction = Actions.getAction("menu.edit.delete").getCopy();
        sendBack = Actions.getAction("menu.edit.sendback").getCopy();
        sendToBack = Actions.getAction("menu.edit.sendtoback").getCopy();
        bringForward = Actions.getAction("menu.edit.sendforward").getCopy();
        bringToFront = Actions.getAction("menu.edit.sendtofront").getCopy();
        editActor = Actions.getAction("menu.edit.actortype").getCopy();
        
        // Each designer listens on its own copies of the shared actions, so dispose can detach it
        // without affecting other designers.
        undoAction.setListener(this);
        redoAction.setListener(this);
        deleteAction.setListener(this);
        sendBack.setListener(this);
        sendToBack.setListener(this);
        bringForward.setListener(this);
        bringToFront.setListener(this);
        editActor.setListener(this);
        
        //Passed in components
        this.parentComp = parent;
        this.palette = palette;
        this.toolbar = toolbar;
        this.bottomBar = bottombar;
        this.topBar = topbar;
        
        //Renderers
        model = new EditorSceneModel(this, scene);
        renderer = new SceneRenderer(this, model);
        
        // Needs renderer and bottomBar already assigned; refreshWrapper inside returns early
        // because no viewport is set yet, so the preferred size stays at the initial 1x1 scaled
        // wrapper.
        setZoomScale((float) G.getGame().getScale());
        
        // resizeController is still null here, which is why refreshExtendedCanvas guards its call
        // to it.
        refreshCanvas();

        gridWidth = model.getTileWidth();
        gridHeight = model.getTileHeight();
        
        // The status bar shows the same tile size that sets the grid.
        bottomBar.setTileDimensions(model.getTileWidth(), model.getTileHeight());
        
        //game
        game = G.getGame();
        
        //Setup Bindings
        brushChanged(palette.getBrush());
        
        // Undo drives the undo and redo action copies and the toolbar state; refreshUndoRedo after
        // wiring brings them in line with the empty history.
        undo = new Undo(toolbar, this, undoAction, redoAction);
        undoFactory = new UndoFactory(model, this);
        
        this.addKeyListener(this);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);

        // Subscribes to animation ticks; endAnimation and dispose both unsubscribe.
        AnimationManager.instance().addListener(this);

        palette.register(this);
        toolbar.addListener(this);
        topBar.addListener(this);
        
        //Selection Controller
        selectController = new SelectionController(undoFactory, this, model, sendBack, sendToBack, 
                                                   bringForward, bringToFront, editActor, deleteAction);
        // The selection renderer reads the controller's state, so the controller is built first.
        selectRenderer = new SelectionRenderer(this, model, selectController);
        this.addMouseListener(selectController);
        this.addMouseMotionListener(selectController);
        this.addKeyListener(selectController);
        
        // Runs once at startup, before anything can be selected.
        selectController.deselectMenuItems();
        
        // The pencil and resize renderers receive the raw SceneModel, while the other renderers
        // receive the editor model wrapper.
        pencilRenderer = new PencilRenderer(this, scene);
        pencilController = new PencilController(undoFactory, this, model, cursor);
        this.addMouseListener(pencilController);
        this.addMouseMotionListener(pencilController);
        this.addKeyListener(pencilController);
        
        // Once this is assigned, refreshExtendedCanvas starts calling updateBounds on it.
        resizeRenderer = new ResizeRenderer(this, scene);
        resizeController = new ResizeController(undoFactory, this, model, cursor);
        this.addMouseListener(resizeController);
        this.addMouseMotionListener(resizeController);
        
        asjController = new AddStickJointController(undoFactory, this, model, cursor);
        asjRenderer = new AddStickJointRenderer(asjController, this, model);
        this.addMouseListener(asjController);
        this.addMouseMotionListener(asjController);
        this.addKeyListener(asjController);
        
        ahjController = new AddHingeJointController(undoFactory, this, model, cursor);
        ahjRenderer = new AddHingeJointRenderer(ahjController, this, model);
        this.addMouseListener(ahjController);
        this.addMouseMotionListener(ahjController);
        this.addKeyListener(ahjController);
        
        asljController = new AddSlidingJointController(undoFactory, this, model, cursor);
        asljRenderer = new AddSlidingJointRenderer(asljController, this, model);
        this.addMouseListener(asljController);
        this.addMouseMotionListener(asljController);
        this.addKeyListener(asljController);
        
        regionController = new RegionController(undoFactory, this, model, cursor);
        regionRenderer = new RegionRenderer(this, model, regionController);
        this.addMouseListener(regionController);
        this.addMouseMotionListener(regionController);
        this.addKeyListener(regionController);
        
        terrainRegionController = new TerrainRegionController(undoFactory, this, model, cursor);
        terrainRegionRenderer = new TerrainRegionRenderer(this, model, terrainRegionController);
        this.addMouseListener(terrainRegionController);
        this.addMouseMotionListener(terrainRegionController);
        this.addKeyListener(terrainRegionController);
        
        // Starts from the same game scale that setZoomScale applied above.
        zoomController = new ZoomController(this, cursor, (float) G.getGame().getScale());
        zoomRenderer = new ZoomRenderer(this, zoomController);
        this.addMouseListener(zoomController);
        this.addMouseMotionListener(zoomController);
        // Only the zoom controller receives mouse wheel events.
        this.addMouseWheelListener(zoomController);
                
        //Refresh
        undo.refreshUndoRedo();
        
        // Registered last; the component events only request focus.
        this.addComponentListener(this);
        
        // Only a ColorBackground changes the panel colour; null or any other Background leaves the
        // default, since instanceof is false for null.
        Background b = model.getModel().getColorBackground();
        
        if(b != null && b instanceof ColorBackground)
        {
        	ColorBackground cb = (ColorBackground) b;
        	setBackground(new Color(cb.getRed(), cb.getGreen(), cb.getBlue()));
        }
    }
    
    //Tab Stuff
    
    public void mountMenu(JMenu menu)
    {
        JMenuItem item;
        
        //Add Menu Items - Edit menu        
        menu.add(item = MenuHelper.createMenuItem(undoAction));
        // The K and L pairs share keys, with the third argument true for the move to the very back
        // or front and false for the single step.
        Menu.setAccelerator(item, KeyEvent.VK_Z, false);
        
        menu.add(item = MenuHelper.createMenuItem(redoAction));
        Menu.setAccelerator(item, KeyEvent.VK_Y, false);
        
        menu.addSeparator();
        
        menu.add(item = MenuHelper.createMenuItem(deleteAction));
        // Delete is bound to Backspace with no modifier directly, rather than through
        // Menu.setAccelerator.
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
        
        menu.addSeparator();
        
        menu.add(item = MenuHelper.createMenuItem(sendToBack));
        Menu.setAccelerator(item, KeyEvent.VK_K, true);
        
        menu.add(item = MenuHelper.createMenuItem(bringToFront));
        Menu.setAccelerator(item, KeyEvent.VK_L, true);
        
        menu.add(item = MenuHelper.createMenuItem(sendBack));
        Menu.setAccelerator(item, KeyEvent.VK_K, false);
        
        menu.add(item = MenuHelper.createMenuItem(bringForward));
        Menu.setAccelerator(item, KeyEvent.VK_L, false);
        
        menu.addSeparator();
        
        menu.add(item = MenuHelper.createMenuItem(editActor));
        Menu.setAccelerator(item, KeyEvent.VK_E, false);
        
        topBar.mountMenu(menu);
        // Runs after every item is in the menu.
        MenuAcceleratorBypass.enable(this);
        GlobalKeyDispatcher.enable(this);
    }

    public void mountViewMenu(JMenu menu)
    {
        topBar.mountViewMenu(menu);
    }
    
    public JViewport getViewport()
    {
        return viewport;
    }
    
    /**
     * Propagates the viewport to the renderer, selection renderer and selection controller, then
     * listens for viewport changes so stateChanged can recompute the wrapper as the user scrolls
     * or resizes.
     */
    public void setViewport(JViewport vp)
    {
        this.viewport = vp;
        renderer.setViewport(vp);
        selectRenderer.setViewport(vp);
        selectController.setViewport(vp);
        
        // Only cascades when the scene bounds differ from the cached canvas; otherwise the wrapper
        // waits for the next viewport change event.
        refreshCanvas();
        
        vp.addChangeListener(this);
    }
    
    public JScrollPane getScrollPane()
    {
        return scroller;
    }
    
    public void setScrollPane(JScrollPane scroller)
    {
        this.scroller = scroller;
    }
    
    /**
     * Refresh chain is canvas, then extended canvas, then wrapper; each step stops when its bounds
     * are unchanged, which avoids needless revalidation.
     */
    public void refreshCanvas()
    {
        if(!canvas.equals(model.getSceneBounds()))
        {
            canvas.setBounds(model.getSceneBounds());
            scaledCanvas = scaleRect(canvas);
            refreshExtendedCanvas();
        }
    }
    
    public Rectangle getCanvas()
    {
        return canvas;
    }
    
    public Rectangle getScaledCanvas()
    {
        return scaledCanvas;
    }
    
    /**
     * Besides the wrapper, the resize controller is told about new bounds once it exists.
     */
    public void refreshExtendedCanvas()
    {
        if(!extendedCanvas.equals(model.getExtendedSceneBounds()))
        {
            extendedCanvas.setBounds(model.getExtendedSceneBounds());
            scaledExtendedCanvas = scaleRect(extendedCanvas);
            refreshWrapper();
            
            if(resizeController != null)
                resizeController.updateBounds();
        }
    }
    
    public Rectangle getExtendedCanvas()
    {
        return extendedCanvas;
    }
    
    public Rectangle getScaledExtendedCanvas()
    {
        return scaledExtendedCanvas;
    }
    
    /**
     * getBounds makes a copy, so the stored wrapper is never shared with the caller. The preferred
     * size is the zoomed wrapper, and revalidate lets the scroll pane pick it up.
     */
    private void setWrapper(Rectangle r)
    {
        wrapper = r.getBounds();
        scaledWrapper = scaleRect(wrapper);
        setPreferredSize(new Dimension(scaledWrapper.width, scaledWrapper.height));
        revalidate();
    }
    
    public Rectangle getWrapper()
    {
        return wrapper;
    }
    
    public Rectangle getScaledWrapper()
    {
        return scaledWrapper;
    }
    
    //Based on viewport (which depends on view size) and canvas
    public void refreshWrapper()
    {
        if(viewport == null)
        {
            return;
        }
        
        // Viewport pixels are turned into scene units so they can be unioned with scene
        // rectangles; the x and y taken from the bounds are overwritten next.
        Rectangle r = unscaleRect(viewport.getBounds());
        Rectangle r2 = extendedCanvas.getBounds();
        
        //is centered
        r.x = r2.x + ((r2.width / 2) - (r.width / 2));
        r.y = r2.y + ((r2.height / 2) - (r.height / 2));
        
        // The union is never smaller than the extended canvas and is at least viewport-sized, so a
        // small scene can sit in the middle of the view.
        setWrapper(extendedCanvas.getBounds().union(r));
    }
    
    public SelectionController getSelectionController()
    {
        return selectController;
    }
    
    public EditorSceneModel getModel()
    {
        return model;
    }
    
    public CalleraDoc getDocument()
    {
        return parentComp.getDocument();
    }
    
    public void refreshPalette() 
    {
        palette.reload();
    }
    
    public void forwardEventToPalette(AWTEvent e) 
    {
        palette.forwardEvent(e);
    }
    
    public void switchToActorPalette() 
    {
        palette.switchToActorPalette();
    }
    
    public void selectActorInPalette(IActorType type) 
    {
        palette.selectActor(type);
    }
    
    /**
     * Stores the ID only; the layer table is updated separately by the callers that need it.
     */
    public void setWorkingLayer(int layer)
    {
        currLayer = layer;
    }    
    
    /**
     * Toolbar buttons arrive here as well as the edit actions; a button whose parent is the top
     * bar only changes display options, so a repaint is enough, while any other button counts as a
     * tool change.
     */
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        if(e.getSource() instanceof JToggleButton)
        {
            JToggleButton button = (JToggleButton) e.getSource();
            
            if(button.getParent().equals(topBar))
            {
                repaint();
            }
            
            else
            {
                switchedTool();
            }
        }
        
        else if(e.getSource() instanceof JButton)
        {
            JButton button = (JButton) e.getSource();
            
            if(button.getParent().equals(topBar))
            {
                repaint();
            }
            
            else
            {
                switchedTool();
            }
        }
        
        //Edits
        
        else if(e.getSource().equals(undoAction))
        {
            // The working layer is recorded before the edit so switchLayer can return to it once
            // the model has been rebuilt; the selection is dropped before the edit and refiltered
            // by cleanSelection afterwards.
            int oldLayer = getWorkingLayer();

            selectController.deselect();
            undo.undo();
            cleanSelection();
            undo.refreshUndoRedo();
            
            model.switchLayer(oldLayer);
        }
        
        else if(e.getSource().equals(redoAction))
        {
            int oldLayer = getWorkingLayer();

            selectController.deselect();
            undo.redo();
            cleanSelection();
            undo.refreshUndoRedo();
            
            model.switchLayer(oldLayer);
        }
        
        else if(e.getSource().equals(sendBack))
        {
            selectController.sendBack();
        }
        
        else if(e.getSource().equals(sendToBack))
        {
            selectController.sendToBack();
        }        
        
        else if(e.getSource().equals(bringForward))
        {
            selectController.sendForward();
        }
        
        else if(e.getSource().equals(bringToFront))
        {
            selectController.sendToFront();
        }
        
        else if(e.getSource().equals(editActor))
        {
            selectController.editType();
        }
        
        else if(e.getSource().equals(deleteAction))
        {
            selectController.deleteSelection();
        }
    }
    
    /**
     * Several tool groups set the top bar in turn; later blocks override earlier ones, while the
     * status message takes the first matching tool. Any exception is logged through Debug.error
     * and not rethrown, so the remaining steps are skipped.
     */
    private void switchedTool()
    {
        try
        {
            if(selectController != null && !usingZoom() && !usingSelect())
            {
                //clean up SelectionController
                selectController.deselect();
                
                // This getMousePosition is the override returning the last scene-space position,
                // so the newly active controller receives where the cursor already is.
                if(this.getMousePosition() != null)
                    setCursorPos(this.getMousePosition().x, this.getMousePosition().y);
            }
            
            if(usingSelect())
            {
                topBar.enableNormal();
                topBar.enableJoints();
                topBar.enableRegions();
                topBar.enableTerrainRegions();
            }
            
            if(usingPencil() || usingFill())
            {
                // Painting tools switch to the palette page and force a mode that painting
                // supports.
                parentComp.flipToPalette();
                
                if(isWorkingWithJoints() || isWorkingWithRegions() || isWorkingWithTerrainRegions())
                    topBar.switchToActorsAndTiles();
                
                topBar.enableNormal();
                topBar.disableJoints();
                topBar.disableRegions();
                topBar.disableTerrainRegions();
                
                // Reapplies the current brush so the shared cursor takes the brush's size before
                // the pencil draws it.
                brushChanged(brush);
            }
            
            if(usingResize())
            {
                if(isWorkingWithJoints() || isWorkingWithRegions() || isWorkingWithTerrainRegions())
                    topBar.switchToActorsAndTiles();
                
                topBar.enableNormal();
                topBar.disableJoints();
                topBar.disableRegions();
                topBar.disableTerrainRegions();
                
                resizeController.updateBrush(Integer.MIN_VALUE, Integer.MIN_VALUE);
            }
            
            // Adding a region, terrain region or joint locks the top bar onto that single object
            // kind and switches to it.
            if(toolbar.usingAddRegion())
            {
                topBar.disableNormal();
                topBar.disableJoints();
                topBar.enableRegions();
                topBar.switchToRegions();
            }
            
            if(toolbar.usingAddTerrainRegion())
            {
                topBar.disableNormal();
                topBar.disableJoints();
                topBar.enableTerrainRegions();
                topBar.switchToTerrainRegions();
            }
            
            if(toolbar.usingAddJoint())
            {
                topBar.disableNormal();
                topBar.disableRegions();
                topBar.disableTerrainRegions();
                topBar.enableJoints();
                topBar.switchToJoints();
            }
                        
            // Tools with no entry here, such as select, pencil or the resize tools, clear the
            // status text.
            if(toolbar.usingFill())
            {
            	bottomBar.updateStatus(lang.get("tools.fill.info"));
            }
            
            else if(toolbar.usingAddBoxRegion())
            {
            	bottomBar.updateStatus(lang.get("tools.region.box.info"));
            }
            
            else if(toolbar.usingAddCircleRegion())
            {
            	bottomBar.updateStatus(lang.get("tools.region.circle.info"));
            }
            
            else if(toolbar.usingAddPolyRegion())
            {
            	bottomBar.updateStatus(lang.get("tools.region.poly.info"));
            }
            
            else if(toolbar.usingAddBoxTerrainRegion())
            {
            	bottomBar.updateStatus(lang.get("tools.terrain.region.box.info"));
            }
            
            else if(toolbar.usingAddCircleTerrainRegion())
            {
            	bottomBar.updateStatus(lang.get("tools.terrain.region.circle.info"));
            }
            
            else if(toolbar.usingAddPolyTerrainRegion())
            {
            	bottomBar.updateStatus(lang.get("tools.terrain.region.poly.info"));
            }
            
            else if(toolbar.usingAddStickJoint())
            {
            	bottomBar.updateStatus(lang.get("tools.stick.info"));
            }
            
            else if(toolbar.usingAddHingeJoint())
            {
            	bottomBar.updateStatus(lang.get("tools.hinge.info"));
            }
            
            else if(toolbar.usingAddSlidingJoint())
            {
            	bottomBar.updateStatus(lang.get("tools.sliding.info"));
            }
            
            else
            {
            	bottomBar.updateStatus("");
            }
            
            repaint();
        }
        
        catch(Exception e)
        {
            Debug.error(e);
        }
    }
    
    public Game getGame()
    {
        return game;
    }
    
    public Rectangle getCursorBounds()
    {
        return cursor;
    }
    
    @Override
    public Point getMousePosition()
    {
        return mousePos;
    }
    
    public Brush getBrush()
    {
        return brush;
    }
    
    public TopSceneBar getTopBar()
    {
        return topBar;
    }
    
    public int getWorkingLayer()
    {
        return currLayer;
    }

    public boolean snapToGrid()
    {
        return snapToGrid;
    }
    
    public void setSnapToGrid(boolean snapToGrid)
    {
        this.snapToGrid = snapToGrid;
    }
    
    public boolean paintingTiles()
    {
        return brush instanceof TileBrush;
    }
    
    public boolean paintingActors()
    {
        return brush instanceof ActorBrush;
    }

    /**
     * super.getMousePosition is Swing's own query, which is null when the pointer is not over the
     * panel; the cursor is only repositioned when it is over the panel, using the stored
     * scene-space point.
     */
    public void swapTools()
    {
        toolbar.swapCurrentTool();
        switchedTool();
        
        if(super.getMousePosition() != null)
            setCursorPos(mousePos.x, mousePos.y);
    }
    
    /**
     * Calls switchedTool directly so the top bar and status follow the new tool.
     */
    public void useSelect()
    {
        toolbar.switchToSelect();
        switchedTool();
    }
    
    public void usePencil()
    {
        toolbar.switchToPencil();
        switchedTool();
    }
    
    public boolean usingSelect()
    {
        return toolbar.usingSelect();
    }
    
    public boolean usingPencil()
    {
        return toolbar.usingPencil();
    }

    public boolean usingFill()
    {
        return toolbar.usingFill();
    }
    
    public boolean usingEraser()
    {
        return toolbar.usingEraser();
    }

    public boolean usingInsertColumn()
    {
        return toolbar.usingInsertColumn();
    }

    public boolean usingInsertRow()
    {
        return toolbar.usingInsertRow();
    }

    public boolean usingDeleteColumn()
    {
        return toolbar.usingDeleteColumn();
    }

    public boolean usingDeleteRow()
    {
        return toolbar.usingDeleteRow();
    }

    /**
     * True for any of the four insert or delete column and row tools, which all share the resize
     * controller and renderer.
     */
    public boolean usingResize()
    {
        return usingInsertColumn() || usingInsertRow()  || usingDeleteColumn() || usingDeleteRow();
    }
    
    public boolean usingAddStickJoint()
    {
        return toolbar.usingAddStickJoint();
    }
    
    public boolean usingAddHingeJoint()
    {
        return toolbar.usingAddHingeJoint();
    }
    
    public boolean usingAddSlidingJoint()
    {
        return toolbar.usingAddSlidingJoint();
    }
    
    public boolean usingAddJoint()
    {
        return toolbar.usingAddJoint();
    }
    
    public boolean usingAddBoxRegion()
    {
        return toolbar.usingAddBoxRegion();
    }
    
    public boolean usingAddCircleRegion()
    {
        return toolbar.usingAddCircleRegion();
    }
    
    public boolean usingAddPolyRegion()
    {
        return toolbar.usingAddPolyRegion();
    }
    
    public boolean usingAddRegion()
    {
        return toolbar.usingAddRegion();
    }
    
    public boolean usingAddBoxTerrainRegion()
    {
        return toolbar.usingAddBoxTerrainRegion();
    }
    
    public boolean usingAddCircleTerrainRegion()
    {
        return toolbar.usingAddCircleTerrainRegion();
    }
    
    public boolean usingAddPolyTerrainRegion()
    {
        return toolbar.usingAddPolyTerrainRegion();
    }
    
    public boolean usingAddTerrainRegion()
    {
        return toolbar.usingAddTerrainRegion();
    }
    
    public boolean usingZoomIn()
    {
        return toolbar.usingZoomIn();
    }

    public boolean usingZoomOut()
    {
        return toolbar.usingZoomOut();
    }

    public boolean usingZoom()
    {
        return toolbar.usingZoom();
    }

    public boolean showBackground()
    {
        return topBar.showBackground();
    }

    public boolean showForeground()
    {
        return topBar.showForeground();
    }
    
    public void clearStatus()
    {
    	bottomBar.updateStatus("");
    }
    
    /**
     * Status arguments are name, ID, x and y as strings; a null selection clears the status
     * instead.
     */
    public void actorSelected(ActorSelection s)
    {
    	if(s != null)
        {
    		ActorInstance ai = (ActorInstance) s.getActor();
    		bottomBar.updateStatus(lang.get("actor.rollover", 
    					new String[] {
    						ai.getName(),
    						"" + ai.getID(),
    						"" + ai.getX(),
    						"" + ai.getY(),
    					}
    				));
        }
        
        else
        {
        	clearStatus();
        }
    }
    
    /**
     * 0 shows the tool hint, 1 names the first actor's type, and any other count, including values
     * above 2, names the types of the first two entries. Entries used must be ActorSelections
     * holding ActorInstances, or the casts throw ClassCastException.
     */
    public void hingeJointRollover(int numActors, Selection[] s)
    {
    	if(numActors == 0)
        {
    		bottomBar.updateStatus(lang.get("tools.hinge.info"));
        }
        
        else if(numActors == 1)
        {
        	ActorSelection a = (ActorSelection) s[0];
    		ActorInstance ai = (ActorInstance) a.getActor();
    		bottomBar.updateStatus(lang.get("joint.edit.hinge1", 
					new String[] {
						ai.getActorType().getName(),
					}
				));
        }
        
        else
        {
        	ActorSelection a1 = (ActorSelection) s[0];
    		ActorSelection a2 = (ActorSelection) s[1];
    		
    		ActorInstance ai1 = (ActorInstance) a1.getActor();
    		ActorInstance ai2 = (ActorInstance) a2.getActor();
    		
    		bottomBar.updateStatus(lang.get("joint.edit.hinge2", 
					new String[] {
						ai1.getActorType().getName(),
						ai2.getActorType().getName()
					}
				));
        }
    }
    
    /**
     * Same count rules as hingeJointRollover, with the sliding-joint message keys.
     */
    public void slidingJointRollover(int numActors, Selection[] s)
    {
    	if(numActors == 0)
        {
    		bottomBar.updateStatus(lang.get("tools.sliding.info"));
        }
        
        else if(numActors == 1)
        {
        	ActorSelection a = (ActorSelection) s[0];
    		ActorInstance ai = (ActorInstance) a.getActor();
    		bottomBar.updateStatus(lang.get("joint.edit.slide1", 
					new String[] {
						ai.getActorType().getName(),
					}
				));
        }
        
        else
        {
        	ActorSelection a1 = (ActorSelection) s[0];
    		ActorSelection a2 = (ActorSelection) s[1];
    		
    		ActorInstance ai1 = (ActorInstance) a1.getActor();
    		ActorInstance ai2 = (ActorInstance) a2.getActor();
    		
    		bottomBar.updateStatus(lang.get("joint.edit.slide2", 
					new String[] {
						ai1.getActorType().getName(),
						ai2.getActorType().getName()
					}
				));
        }
    }

    /**
     * A null selection clears the status; otherwise it shows the joint's name and ID and repaints.
     */
    public void jointSelected(JointSelection js)
    {
    	if(js == null)
    	{
    		clearStatus();
    		return;
    	}
    	
    	CalleraJointDef j = js.getJoint();
    	bottomBar.updateStatus(lang.get("joints.info.selected", 
				new String[] {
					j.name,
					"" + j.ID,
				}
			));
    	
    	repaint();
    }
    
    /**
     * Shows name, ID and position of the region; null clears the status.
     */
    public void regionSelected(RegionSelection rs)
    {
    	if(rs == null)
    	{
    		clearStatus();
    		return;
    	}
    	
    	Region r = rs.getRegion();
    	bottomBar.updateStatus(lang.get("region.info.selected", 
				new String[] {
					r.getName(),
					"" + r.getID(),
					"" + r.getX(),
					"" + r.getY(),
				}
			));
    	
    	repaint();
    }
    
    public void terrainRegionSelected(TerrainRegionSelection rs)
    {
    	if(rs == null)
    	{
    		clearStatus();
    		return;
    	}
    	
    	TerrainRegion r = rs.getTerrainRegion();
    	bottomBar.updateStatus(lang.get("terrain.region.info.selected", 
				new String[] {
					r.getName(),
					"" + r.getID(),
					"" + r.getX(),
					"" + r.getY(),
				}
			));
    	
    	repaint();
    }
    
    public void displayGeneralInfo(int x, int y)
    {
    	bottomBar.updateStatus(lang.get("general.info", 
				new String[] {
					"" + x,
					"" + y,
				}
			));
    }
    
    /**
     * All four values are shown as given, in the units the caller uses.
     */
    public void displayRegionInfo(int x, int y, int w, int h)
    {
    	bottomBar.updateStatus(lang.get("region.info.dim", 
					new String[] {
						"" + x,
						"" + y,
						"" + w,
						"" + h,
					}
				));
    }
    
    public void displayTerrainRegionInfo(int x, int y, int w, int h)
    {
    	bottomBar.updateStatus(lang.get("terrain.region.info.dim", 
					new String[] {
						"" + x,
						"" + y,
						"" + w,
						"" + h,
					}
				));
    }

    /**
     * View values are in zoomed panel pixels offset by the wrapper, not scene units.
     */
    public int getViewX()
    {
        return viewport.getViewPosition().x;
    }
    
    public int getViewY()
    {
        return viewport.getViewPosition().y;
    }
    
    public int getViewHeight()
    {
        return viewport.getExtentSize().height;
    }
    
    public int getViewWidth()
    {
        return viewport.getExtentSize().width;
    }
    
    public void setGridWidth(int gridWidth)
    {
        this.gridWidth = gridWidth;
    }
    
    public void setGridHeight(int gridHeight)
    {
        this.gridHeight = gridHeight;
    }
    
    public int getGridWidth()
    {
        return this.gridWidth;
    }
    
    public int getGridHeight()
    {
        return this.gridHeight;
    }
    
    public boolean getAnimationState()
    {
        return animationsEnabled;
    }
    
    public void setAnimationState(boolean state)
    {
        animationsEnabled = state;
    }

    /**
     * The elapsed time is not used; each tick repaints the whole panel while animations are
     * enabled.
     */
    public void refreshAnimation(int timeElapsed)
    {
        if(animationsEnabled)
        {
            repaint();
        }
    }

    /**
     * Pausing keeps the subscription; only endAnimation and dispose remove it.
     */
    public void pauseAnimation()
    {
    }

    public void endAnimation()
    {
        AnimationManager.instance().removeListener(this);
    }
    
    public AddStickJointRenderer getStickJointRenderer()
    {
        return asjRenderer;
    }
    
    public void captureFullScene()
    {
        renderer.captureFullScene();
    }
    
    /**
     * The status bar gets a percentage, for example 1.5 shows as 150; refreshZoom then rescales
     * the canvas and wrapper.
     */
    public void setZoomScale(float zoomScale)
    {
        this.zoomScale = zoomScale;
        renderer.setZoomScale(zoomScale);
        
        bottomBar.updateZoom(zoomScale * 100);
        
        refreshZoom();
    }
    
    /**
     * setPreferredSize repeats what setWrapper does, so it still applies when refreshWrapper
     * returns early without a viewport.
     */
    public void refreshZoom()
    {
        scaledCanvas = scaleRect(canvas);
        refreshWrapper();
    
        setPreferredSize(new Dimension(scaledWrapper.width, scaledWrapper.height));

        revalidate();
        repaint();
    }
    
    /**
     * Reads the renderer's copy, which setZoomScale keeps equal to the zoomScale field.
     */
    public float getZoomScale()
    {
        return renderer.getZoomScale();
    }
    
    @Override
    protected void paintComponent(Graphics g)
    {
        //Shift the origin to the upper-left corner of the wrapper.
        
        g.translate(-scaledWrapper.x, -scaledWrapper.y);
        // The translation makes scene point (wrapper.x, wrapper.y) land on panel pixel (0, 0); for
        // example wrapper.x of -200 at zoom 1 draws scene x -200 at the left edge.
        super.paintComponent(g);
    
        //Draw the scene model

        renderer.drawScene(g, false, false);
        
        //Draw Grid
        if(topBar.showGrid())
        {
            renderer.drawGrid(g);
        }

        renderer.drawSceneBounds(g);
        
        if(topBar.showScreenBounds())
        {
            renderer.drawScreenBounds(g);
        }

        // Joints are drawn only while adding joints or in joint mode; definitions of other types
        // are skipped.
        if(toolbar.usingAddJoint() || isWorkingWithJoints())
        {
            for(CalleraJointDef j : model.getJoints())
            {
                if(j instanceof DistanceJointDef)
                    asjRenderer.paintStickJoint((DistanceJointDef) j, g, false);
                else if(j instanceof RevoluteJointDef)
                    ahjRenderer.paintHingeJoint((RevoluteJointDef) j, g);
                else if(j instanceof PrismaticJointDef)
                    asljRenderer.paintSlidingJoint((PrismaticJointDef) j, g);
            }
        }

        // Regions and terrain regions follow the same rule as joints: drawn only with their add
        // tool or in their mode.
        if(toolbar.usingAddRegion() || isWorkingWithRegions())
        {
            for(Region r : model.getRegions())
                regionRenderer.paintRegion(g, r);
        }

        if(toolbar.usingAddTerrainRegion() || isWorkingWithTerrainRegions())
        {
            for(TerrainRegion r : model.getTerrainRegions())
                terrainRegionRenderer.paintTerrainRegion(g, r);
        }
        
        // SceneRenderer paints the cursor of the other tools right after the working layer, but
        // not while working with joints, so the add-joint tools paint theirs here.
        if(toolbar.usingAddJoint())
        {
        	paintCursor(g);
        }
        
        // Paint order sets stacking: later layers such as selection and resize or zoom cursors
        // appear above the scene, grid and object overlays.
        if(toolbar.usingSelect())
        	selectRenderer.paintSelection(g);
        
        if(usingResize())
        {
        	// The resize brush is recomputed on every paint before drawing.
        	resizeController.updateBrush();
        	resizeRenderer.drawCursor(g);
        }
        
        // The selection stays visible while a zoom tool is active.
        if(usingZoom())
        {
            selectRenderer.paintSelection(g);
            zoomController.updateBrush();
        	zoomRenderer.drawCursor(g);
        }
    }

    /**
     * Only the first matching tool draws; nothing is drawn while drawCursor is false.
     */
    public void paintCursor(Graphics gg)
    {
        if(drawCursor)
        {        
            if(toolbar.usingPencil() || toolbar.usingFill())
                pencilRenderer.drawCursor(gg, toolbar.usingFill());

            else if(toolbar.usingAddStickJoint())
                asjRenderer.drawCursor(gg);

            else if(toolbar.usingAddHingeJoint())
                ahjRenderer.drawCursor(gg);

            else if(toolbar.usingAddSlidingJoint())
                asljRenderer.drawCursor(gg);

            else if(toolbar.usingAddRegion())
                regionRenderer.paintRubberband(gg);

            else if(toolbar.usingAddTerrainRegion())
                terrainRegionRenderer.paintRubberband(gg);
        }
    }

    /**
     * For tile brushes the repaint origin snaps down to the tile grid: with 32-unit tiles, x 70
     * becomes 64. Integer division truncates toward zero, so x -10 becomes 0, and tile sizes must
     * be non-zero.
     */
    public void repaintCursor()
    {   
        int tw = model.getModel().getTileWidth();
        int th = model.getModel().getTileHeight();
        int x = cursor.x;
        int y = cursor.y;
        int w = cursor.width;
        int h = cursor.height;
        
        if(toolbar.usingPencil() || toolbar.usingFill())
        {
            if(paintingTiles())
            {
                x = (cursor.x / tw) * tw;
                y = (cursor.y / th) * th;
                repaint(x, y, w, h);
            }

            else if(paintingActors())
            {
                repaint(cursor);
            }
        }
        
        else if(usingResize())
        {
            // Resize cursors get a 10-unit margin on every side.
            repaintWithTolerance(x, y, w, h);
        }
        
        else if(usingZoom())
        {
        	repaint(cursor);
        }
    }
    
    /**
     * Adds 5 units per side, then repaintWithTolerance adds 10 more: (100, 100, 50, 50) becomes
     * (85, 85, 80, 80).
     */
    public void repaintBounds(Rectangle r) 
    {
        repaintWithTolerance(r.x - 5, r.y - 5, r.width + 10, r.height + 10);
    }

    public void repaintWithTolerance(Rectangle r) 
    {
        repaintWithTolerance(r.x, r.y, r.width, r.height);
    }

    /**
     * Margins are in scene units and are scaled by the repaint override.
     */
    public void repaintWithTolerance(int x, int y, int width, int height)
    {
    	repaint(x - 10, y - 10, width + 20, height + 20);
    }
    
    /**
     * Converts scene units to panel pixels by subtracting the wrapper origin and multiplying by
     * zoom: x 10 with wrapper.x -50 at zoom 2 becomes 120. The clone leaves the caller's
     * rectangle, often the shared cursor, untouched.
     */
    @Override
    public void repaint(Rectangle r)
    {
    	r = (Rectangle) r.clone();
    	
        r.x = r.x - wrapper.x;
        r.y = r.y - wrapper.y;
        
        r.x = (int) (r.x * zoomScale);
        r.y = (int) (r.y * zoomScale);
        
        r.width = (int) (r.width * zoomScale);
        r.height = (int) (r.height * zoomScale);
        
        super.repaint(r);
    }
    
    /**
     * Same conversion as repaint(Rectangle), applied to plain ints.
     */
    @Override
    public void repaint(int x, int y, int w, int h)
    {
        x = x - wrapper.x;
        y = y - wrapper.y;
        
        x = (int) (x * zoomScale);
        y = (int) (y * zoomScale);
        
        w = (int) (w * zoomScale);
        h = (int) (h * zoomScale);
        
        super.repaint(x, y, w, h);
    }

    /**
     * Callers pass scene units; the clone is converted to panel pixels before Swing scrolls.
     */
    @Override
    public void scrollRectToVisible(Rectangle r)
    {
    	r = (Rectangle) r.clone();
    	
        r.x = r.x - wrapper.x;
        r.y = r.y - wrapper.y;
        
        r.x = (int) (r.x * zoomScale);
        r.y = (int) (r.y * zoomScale);
        
        r.width = (int) (r.width * zoomScale);
        r.height = (int) (r.height * zoomScale);
        
        super.scrollRectToVisible(r);
    }

    /**
     * The given Point is converted in place, so the caller's object ends up in panel pixels.
     */
    public void setViewPosition(Point p)
    {
        p.x = p.x - wrapper.x;
        p.y = p.y - wrapper.y;

        p.x = (int) (p.x * zoomScale);
        p.y = (int) (p.y * zoomScale);

        viewport.setViewPosition(p);
    }
    
    /**
     * Each value is truncated after multiplying: (3, 5, 7, 9) at 1.5 gives (4, 7, 10, 13).
     */
    public Rectangle scaleRect(Rectangle r)
    {
        return new Rectangle((int) (r.x * zoomScale), (int) (r.y * zoomScale),
                             (int) (r.width * zoomScale), (int) (r.height * zoomScale));
    }
    
    /**
     * Truncation makes this an inexact inverse of scaleRect: width 10 at 1.5 unscales to 6, which
     * scales back to 9.
     */
    public Rectangle unscaleRect(Rectangle r)
    {
        return new Rectangle((int) (r.x / zoomScale), (int) (r.y / zoomScale),
                             (int) (r.width / zoomScale), (int) (r.height / zoomScale));
    }

    /**
     * A tile brush sizes the cursor in tiles, for example 2x3 tiles of 32x32 gives 64x96. An actor
     * brush uses its image size, or 10x10 when no image is found. Any other brush, including null,
     * leaves the size as it was.
     */
    public void brushChanged(Brush b) 
    {
        Debug.log("Brush Changed");
        
        brush = b;
        
        if(paintingTiles())
        {
            TileBrush tbrush = (TileBrush) b;
            
            cursor.width = tbrush.getWidth() * model.getTileWidth();
            cursor.height = tbrush.getHeight() * model.getTileHeight();
        }

        else if(paintingActors())
        {
            ActorBrush abrush = (ActorBrush) b;
            BaseActorType type = abrush.getType();
            
            cursor.width = 10;
            cursor.height = 10;
            
            Image img = SceneRenderer.getImageForType(this, type);
            
            if(img != null)
            {
                cursor.width = img.getWidth(null);
                cursor.height = img.getHeight(null);
            }
        }
        
        // Repaints the cursor area at its new size.
        repaint(cursor);
    }
    
    /**
     * Always records the scene position; only the pencil, resize and zoom tools receive it, and
     * the other tools read it through getMousePosition.
     */
    public void setCursorPos(int x, int y)
    {
        mousePos.move(x, y);
        
        if(toolbar.usingPencil() || toolbar.usingFill())
        {
            pencilController.setCursorPos(x, y);
        }
        
        else if(toolbar.usingInsertColumn() || toolbar.usingInsertRow() || toolbar.usingDeleteRow() || toolbar.usingDeleteColumn())
        {
            resizeController.updateBrush(x, y);
        }
        
        else if(toolbar.usingZoomIn() || toolbar.usingZoomOut())
        {
            zoomController.updateBrush(x, y);
        }
    }
    
    public void enableCursor()
    {
    	drawCursor = true;
    	repaint();
    }
    
    public void disableCursor()
    {
    	drawCursor = false;
    	repaint();
    }
    
    public void updateAngle(float angle)
    {
    	bottomBar.updateAngle(angle);
    }
    
    //Mouse and key listener methods and more
    public void mousePressed(MouseEvent e) 
    {
        // Panel pixels to scene units, the inverse of the repaint conversion: pixel 120 at zoom 2
        // with wrapper.x -50 gives 60 - 50 = 10.
        int x = (int) (e.getX() / zoomScale);
        int y = (int) (e.getY() / zoomScale);
        
        x = x + wrapper.x;
        y = y + wrapper.y;
        
        mousePos.move(x, y);
        
        // The popup is placed at the raw panel pixel, not the converted scene position.
        if((e.getButton() == MouseEvent.BUTTON3) || e.isPopupTrigger())
        {
            JPopupMenu popupMenu = createEditPopupMenu();
            
            int locationX = e.getX();
            int locationY = e.getY();

            // Each press builds a new menu that is added to the panel; removeAll in dispose clears
            // these children.
            add(popupMenu);
            popupMenu.show(Designer.this, locationX, locationY);
        }
    }

    public void mouseReleased(MouseEvent e) 
    {  
    }

    public void mouseDragged(MouseEvent e) 
    {
        int x = (int) (e.getX() / zoomScale);
        int y = (int) (e.getY() / zoomScale);
        
        x = x + wrapper.x;
        y = y + wrapper.y;
        
        setCursorPos(x, y);
        // The status bar gets scene coordinates, with 0 as its third argument.
        bottomBar.update(x, y, 0);
    }

    public void mouseMoved(MouseEvent e) 
    {
        int x = (int) (e.getX() / zoomScale);
        int y = (int) (e.getY() / zoomScale);
        
        x = x + wrapper.x;
        y = y + wrapper.y;
        
        setCursorPos(x, y);
        bottomBar.update(x, y, 0);
        
        // Taking focus on movement lets the layer, shift and escape keys reach this panel's key
        // listeners.
        requestFocusInWindow();
    }

    public void mouseEntered(MouseEvent e)
    {
        enableCursor();
        requestFocusInWindow();
    }

    public void mouseExited(MouseEvent e)
    {
        disableCursor();
    }

    public void mouseClicked(MouseEvent e) 
    {
            
    }
    
    /**
     * Same items and accelerators as the edit section of mountMenu, without undo and redo, built
     * from the same action copies.
     */
    public JPopupMenu createEditPopupMenu()
    {
        JPopupMenu menu = new JPopupMenu();
        
        JMenuItem item;
        
        //Add Menu Items
        
        menu.add(item = MenuHelper.createMenuItem(deleteAction));
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
        
        menu.addSeparator();
        
        menu.add(item = MenuHelper.createMenuItem(sendToBack));
        Menu.setAccelerator(item, KeyEvent.VK_K, true);
        
        menu.add(item = MenuHelper.createMenuItem(bringToFront));
        Menu.setAccelerator(item, KeyEvent.VK_L, true);
        
        menu.add(item = MenuHelper.createMenuItem(sendBack));
        Menu.setAccelerator(item, KeyEvent.VK_K, false);
        
        menu.add(item = MenuHelper.createMenuItem(bringForward));
        Menu.setAccelerator(item, KeyEvent.VK_L, false);
        
        menu.addSeparator();
        
        menu.add(item = MenuHelper.createMenuItem(editActor));
        Menu.setAccelerator(item, KeyEvent.VK_E, false);
        
        return menu;
    }

    /**
     * Steps forward in sorted-layer order and wraps: for IDs sorted [3, 1, 7] with currLayer 7,
     * layer 3 becomes working. If currLayer is not in the list, nothing changes.
     */
    private void selectNextLayer()
    {
        Iterator<Layer> iter = model.getSortedLayers().iterator();
        Layer l, first = null;
                
        while(iter.hasNext())
        {
            l = iter.next();
            
            if(first == null)
                first = l;
                        
            if(l.getID() == currLayer)
            {
                if(iter.hasNext())
                    l = iter.next();
                
                else
                    l = first;

                setWorkingLayer(l.getID());
                // The layer table selection is updated alongside the working layer ID.
                model.getTable().selectLayer(l.getID());
                
                return;
            }
        }
    }
    
    /**
     * Steps back in sorted order; from the first layer it goes to the model's bottom layer rather
     * than wrapping. For [3, 1, 7], currLayer 1 gives 3.
     */
    private void selectPreviousLayer()
    {
        Iterator<Layer> iter = model.getSortedLayers().iterator();
        Layer l, prev = null;
        
        while(iter.hasNext())
        {
            l = iter.next();
            
            if(l.getID() == currLayer)
            {
                if(prev != null)
                    l = prev;
                
                else
                    l = model.getBottomLayer();
                
                setWorkingLayer(l.getID());
                model.getTable().selectLayer(l.getID());

                return;
            }

            prev = l;
        }
    }
    
    /**
     * Must be the last call on this designer: afterwards any method touching the nulled fields
     * throws NullPointerException.
     */
    public void dispose()
    {
        // Also removes popup menus added by mousePressed.
        this.removeAll();
        this.removeKeyListener(this);
        this.removeMouseListener(this);
        this.removeMouseMotionListener(this);
        
        undoAction.removeListener(this);
        redoAction.removeListener(this);
        deleteAction.removeListener(this);
        sendBack.removeListener(this);
        sendToBack.removeListener(this);
        bringForward.removeListener(this);
        bringToFront.removeListener(this);
        editActor.removeListener(this);

        palette.unregister(this);
        toolbar.removeListener(this);
        topBar.removeListener(this);
        
        AnimationManager.instance().removeListener(this);
        
        undo.dispose();
        undoFactory.dispose();
        
        game = null;
        model = null;
        renderer = null;
        parentComp = null;
        brush = null;
        palette = null;
        toolbar = null;
        bottomBar = null;
        topBar = null;
        undo = null;
        undoFactory = null;
        selectController = null;
        pencilController = null;
        resizeController = null;
        asjController = null;
        ahjController = null;
        asljController = null;
        regionController = null;
        terrainRegionController = null;
        zoomController = null;
        undoFactory = null;
        selectRenderer = null;
        pencilRenderer = null;
        resizeRenderer = null;
        asjRenderer = null;
        ahjRenderer = null;
        asljRenderer = null;
        regionRenderer = null;
        terrainRegionRenderer = null;
        zoomRenderer = null;
    }

    public void updateSnap(boolean state)
    {
        if(shiftIsDown)
            state = true;
    }
    
    /**
     * Reflects only shift presses seen while the pencil, select or fill tool was active.
     */
    public boolean isShiftDown()
    {
        return shiftIsDown;
    }

    /**
     * Equals or plus selects the previous layer in sorted order and minus the next; Escape returns
     * to the select tool, which also runs switchedTool.
     */
    public void keyPressed(KeyEvent e) 
    {
        if(e.getKeyCode() == KeyEvent.VK_EQUALS || e.getKeyCode() == KeyEvent.VK_PLUS)
        {
            selectPreviousLayer();
        }
        
        else if(e.getKeyCode() == KeyEvent.VK_MINUS)
        {
            selectNextLayer();
        }
        
        else
        {
            // Shift is tracked only for the pencil, select and fill tools, and a repaint follows.
            if((usingPencil() || usingSelect() || usingFill()) && e.getKeyCode() == KeyEvent.VK_SHIFT)
            {
                shiftIsDown = true;
                updateSnap(true);
                repaint();
            }
            
            if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
            {
                useSelect();
            }
        }
    }

    public void keyReleased(KeyEvent e) 
    {
        // Releases are handled only for pencil, select and fill. With any other tool, shiftIsDown
        // keeps its value.
        if(!usingPencil() && !usingSelect() && !usingFill())
        {
            return;
        }

        // The repaint on release only happens when a selection exists and holds no tiles;
        // shiftIsDown is cleared either way.
        if(e.getKeyCode() == KeyEvent.VK_SHIFT)
        {
            Selection curr = selectController.getCurrentSelection();
            shiftIsDown = false;
            
            if(curr != null && !curr.containsTiles())
            {
                updateSnap(false);
                repaint();
            }
        }
    }

    public void keyTyped(KeyEvent e) {}

    public void componentHidden(ComponentEvent e) {}

    /**
     * Moving, resizing and showing the panel all pull keyboard focus to it.
     */
    public void componentMoved(ComponentEvent e)
    {
        requestFocusInWindow();
    }

    public void componentResized(ComponentEvent e)
    {
        requestFocusInWindow();
    }
    
    public void componentShown(ComponentEvent e)
    {
        requestFocusInWindow();
    }
    
    /**
     * Viewport changes such as scrolling or resizing recompute the wrapper so the centred margin
     * follows the viewport size.
     */
    public void stateChanged(ChangeEvent e)
    {
        refreshWrapper();
    }
}
