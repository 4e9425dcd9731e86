/*
 * Swing panel hosting the block editor for one snippet: a scrolling edit area per behavior event
 * (ID -1 is the base area) with docked palette, attributes, favorites and events frames around it.
 * The constructor wires undo/redo and command actions, registers getter and setter block
 * definitions for every snippet attribute and every game attribute, builds the edit areas, then
 * docks the frames and restores a saved layout. actionPerformed dispatches commands by comparing
 * the action command with localized strings, so every action's command must equal its localized
 * text. getText serializes the event areas to XML; getCode turns them into AS3, HAXE or OBJC
 * source; highlightDesignModeErrors maps reported error lines back onto blocks. close tears down
 * every part and nulls the fields, so nothing may be called on the designer afterwards.
 */
package callera.sw.editors.snippet.designer;

import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.snippet.BehaviorEvent;
import callera.core.engine.snippet.GameAttribute;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.G;
import callera.core.lib.Library;
import callera.core.lib.io.read.ActorTypeReader;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.chat.ChatClient;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.scene.SceneTab;
import callera.sw.editors.scene.ScrollbarListener;
import callera.sw.editors.snippet.SnippetDesignTab;
import callera.sw.editors.snippet.SnippetHolder;
import callera.sw.editors.snippet.SnippetPropertiesDialog;
import callera.sw.editors.snippet.designer.codemap.AttributeGetterCodeMap;
import callera.sw.editors.snippet.designer.codemap.AttributeSetterCodeMap;
import callera.sw.editors.snippet.designer.codemap.BYOBGetterCodeMap;
import callera.sw.editors.snippet.designer.codemap.GAttributeGetterCodeMap;
import callera.sw.editors.snippet.designer.codemap.GAttributeSetterCodeMap;
import callera.sw.editors.snippet.designer.dropdown.DropdownData;
import callera.sw.editors.snippet.designer.ghost.GhostComponentAdapter;
import callera.sw.editors.snippet.designer.ghost.GhostDropListener;
import callera.sw.editors.snippet.designer.ghost.GhostDropManagerDemo;
import callera.sw.editors.snippet.designer.ghost.GhostGlassPane;
import callera.sw.editors.snippet.designer.ghost.GhostMotionAdapter;
import callera.sw.editors.snippet.vars.AddVariableDialog;
import callera.sw.editors.snippet.vars.VariablePane;
import callera.sw.editors.snippet.vars.VariablesModel;
import callera.sw.io.write.resource.BehaviorWriter;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.EscapeChars;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.MenuHelper;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.HorizontalStrut;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.gfx.PunchIconFactory;

/**
 * Acts as drag-and-drop adapter for palette blocks, as snippet holder for the editor tabs and as
 * listener for every command action it owns.
 */
public class SnippetDesigner extends DockableHolderPanel implements DragAndDropAdapter, SnippetHolder, ActionListener
{
	/**
	 * Shared by all instances; every command match in actionPerformed and every frame title goes
	 * through this pack, so frame titles and action commands stay consistent only while they use
	 * the same keys.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * rightPaneView shows one of the three wrappers at a time; the mod.palette, mod.variables and
	 * sb.mode.favorites commands swap its content.
	 */
	private JPanel rightPaneView, varWrapper, paletteWrapper, favoriteWrapper;	
	private EventsPane eventsWrapper;
	
	/**
	 * Preferred width of the palette, attributes and favorites frames and of varWrapper.
	 */
	public static final int SIDE_WIDTH = 400;
	/**
	 * Base preferred frame height; the attributes, favorites and events frames add 120 to it.
	 */
	private static final int FRAME_HEIGHT = 100;
	
	private static final int TOP_RIGHT = 1;
	private static final int BOTTOM_RIGHT = 2;
	
	private DockingManager dm;
	
	/**
	 * The snippet being edited, cast from the BaseSnippet passed to the constructor.
	 */
	private ISnippet model;
	private PaletteContainer palette;
	private FavoritePalette favorites;
	
	/**
	 * The area currently in the viewport; switchToEditArea replaces it, and the trash can,
	 * attachDnD, arrange and clean all act on whichever area it holds.
	 */
	private EditArea editArea;
	public EditArea.TrashCan trashCan;
	private GhostGlassPane glassPane;
	/**
	 * Drop listener per event area; the base area (-1) never gets an entry, so a lookup for it
	 * yields null.
	 */
	private HashMap<EditArea, GhostDropListener> listeners = new HashMap<EditArea, GhostDropListener>();
	
	private AbstractEditorComponent tab;
	
	private Undo undoManager;
	
	private AbstractButton favbutton;
	
	private SAction props;
	private VariablePane variablePane;
	private JLabel label;
	
	/**
	 * Each action is a getCopy result with this panel as listener; close removes the panel from
	 * all of them.
	 */
	private SAction undoAction, redoAction, 
		newAction, deleteAction, editAction, upAction, downAction,
		newEventAction, nextEventAction, prevEventAction,
		toggleSidebarAction, arrangeAction, captureAction, captureAction2, cleanAction, resetAction,
		toggleEventsAction;
	private GroupButton togglePalette;
	private boolean showing = true;

	/**
	 * Kept so the toggle commands can show and hide them; eventsPane is only created when
	 * EventsPane.ENABLE_EVENTS is set.
	 */
	private DockableFrame palettePane, varPane, favoritePane, eventsPane;
	/**
	 * Keyed by event ID; -1 is the base area that always exists after construction.
	 */
	private HashMap<Integer, EditArea> editAreas = new HashMap<Integer, EditArea>();
	/**
	 * Areas of removed events, kept open in removal order so restoreEvent can put back the latest
	 * one and close can still close them.
	 */
	private ArrayList<EditArea> removedAreas = new ArrayList<EditArea>();
	private JScrollPane scroller;
	/**
	 * Every drag adapter made by attachDnD; switchToEditArea moves each of them onto the new
	 * area's drop listener.
	 */
	private ArrayList<GhostComponentAdapter> allComponentAdapters = new ArrayList<GhostComponentAdapter>();
	
	/**
	 * Order matters here: the undo and redo actions must exist before Undo, attribute and game
	 * attribute blocks must be registered before the palette is built, the scroll pane must exist
	 * before any edit area, and createBottomBar must run after variablePane exists and before the
	 * attribute buttons, because it assigns newAction, deleteAction, upAction and downAction.
	 */
	public SnippetDesigner(AbstractEditorComponent tab, BaseSnippet s, String inMemoryCache)
	{
		super(SW.get());
		
		setLayout(new BorderLayout());
		
		undoAction = Actions.getAction("menu.edit.undo").getCopy();
		// The platform menu shortcut mask makes this Ctrl+Z on Windows and Linux and Command+Z on
		// macOS; the other accelerators below follow the same pattern.
		undoAction.putValue(SAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		undoAction.setListener(this);
		
		redoAction = Actions.getAction("menu.edit.redo").getCopy();
		redoAction.putValue(SAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		redoAction.setListener(this);
		
		// Undo takes both actions, so they must be fully set up before this line.
		undoManager = new Undo(undoAction, redoAction);
		
		model = (ISnippet) s;
		this.tab = tab;
		
		props = Actions.getAction("sb.mode.props").getCopy();
		props.setListener(this);

		setBackground(Theme.LIGHT_BG_COLOR);
		
		glassPane = new GhostGlassPane(SW.get());

		// Registers a getter and a setter block for each attribute so the palette built later can
		// list them.
		for(BaseVariable v : model.getVariables().values())
		{
			//the actor attribute of an actor snippet gets no getter/setter blocks
			if(v.getName().equals("actor") && model.isActor())
			{
				continue;
			}
			
			// The BaseSnippet is cast again here; it is the same object as model.
			createVarGetter((ISnippet) s, v);
			createVarSetter((ISnippet) s, v);
		}
		
		newEventAction = Actions.getAction("sb.design.events.show").getCopy();
		newEventAction.putValue(SAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		newEventAction.setListener(this);
		
		nextEventAction = Actions.getAction("sb.design.events.next").getCopy();
		nextEventAction.putValue(SAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_0, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		nextEventAction.setListener(this);
		
		prevEventAction = Actions.getAction("sb.design.events.prev").getCopy();
		prevEventAction.putValue(SAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_9, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		prevEventAction.setListener(this);
		
		arrangeAction = Actions.getAction("sb.design.arrange").getCopy();
		arrangeAction.putValue(SAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		arrangeAction.setListener(this);
		
		toggleEventsAction = Actions.getAction("sb.design.toggle.events").getCopy();
		toggleEventsAction.putValue(SAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		toggleEventsAction.setListener(this);
		
		captureAction = Actions.getAction("sb.design.capture").getCopy();
		captureAction.putValue(SAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		captureAction.setListener(this);
		
		captureAction2 = Actions.getAction("sb.design.capture2").getCopy();
		captureAction2.setListener(this);
		
		cleanAction = Actions.getAction("sb.design.clean").getCopy();
		cleanAction.putValue(SAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		cleanAction.setListener(this);
		
		resetAction = Actions.getAction("sb.design.reset").getCopy();
		resetAction.setListener(this);
		
		// Game attribute blocks are registered before the palette is created, for the same reason
		// as the snippet attributes.
		resetGameAttributes();

		// The scroll pane starts with a placeholder label because createEditArea hands the scroll
		// pane to each new area; the label is replaced two lines later.
		scroller = UI.createScrollPane(new JLabel());
		// The base area (-1) is the first one shown and the one the palette, favorites and scroll
		// listener are built against.
		editArea = createEditArea(-1, inMemoryCache, s);
		scroller.setViewportView(editArea);
		
		// The trash can is an inner instance of the base area but follows whichever area is
		// current through setEditArea.
		trashCan = editArea.new TrashCan();
		trashCan.setEditArea(editArea);
		
		// Any move of either scrollbar calls refreshBounds, so the trash can is repositioned
		// relative to the viewport on every scroll step.
		AdjustmentListener moveTrashCan = new AdjustmentListener()
		{
			public void adjustmentValueChanged(AdjustmentEvent e) 
			{
				trashCan.refreshBounds();
			}
		};
		
		scroller.getHorizontalScrollBar().addAdjustmentListener(moveTrashCan);
		scroller.getVerticalScrollBar().addAdjustmentListener(moveTrashCan);
		
		// One area per existing event, each registered in editAreas with its own drop listener;
		// none is shown until switchToEditArea picks it.
		if(EventsPane.ENABLE_EVENTS && tab != null)
		{
			for(BehaviorEvent e : model.getEvents().values())
			{
				createEditArea(e.getID(), inMemoryCache, s);
			}
		}
		
		scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroller.setBackground(Theme.NEUTRAL_BG_COLOR);
		scroller.setOpaque(true);
		scroller.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR.brighter()));
		// Each arrow or wheel step scrolls 20 pixels in either direction.
		scroller.getHorizontalScrollBar().setUnitIncrement(20);
		scroller.getVerticalScrollBar().setUnitIncrement(20);
		
		AdjustmentListener l = new ScrollbarListener(editArea);
		
		scroller.getHorizontalScrollBar().addAdjustmentListener(l);
		scroller.getVerticalScrollBar().addAdjustmentListener(l);
		
		paletteWrapper = new JPanel();
		paletteWrapper.setOpaque(false);
		paletteWrapper.setLayout(new BorderLayout());
		
		rightPaneView = new JPanel();
		rightPaneView.setLayout(new BorderLayout());
		
		// The palette and favorites are bound to the base area created above.
		palette = new PaletteContainer(model.getID(), this, editArea);
		rightPaneView.add(palette, BorderLayout.CENTER);
		paletteWrapper.add(rightPaneView, BorderLayout.CENTER);
		
		favorites = new FavoritePalette(model.getID(), editArea, this);		
		
		favoriteWrapper = new JPanel();
		setPreferredSize(new Dimension(SIDE_WIDTH, 1));
		favoriteWrapper.setLayout(new BorderLayout());
		favoriteWrapper.add(favorites, BorderLayout.CENTER);
		
		// variablePane must exist before createBottomBar, which takes the delete, rename, up and
		// down actions from it.
		variablePane = new VariablePane(tab.getDocument(), this);
		VariablesModel tableModel = VariablePane.createTableModel(variablePane, model);
		variablePane.switchTo(model, tableModel);
		
		// Where the bottom bar goes depends on the host tab type; besides building the bar, this
		// call assigns the variable actions and toggleSidebarAction used below and in close.
		if(tab instanceof SnippetDesignTab)
		{
			((SnippetDesignTab) tab).add(createBottomBar(), BorderLayout.SOUTH);
		}
		else if(tab instanceof SceneTab)
		{
			((SceneTab) tab).setLogicBottomBar(createBottomBar());
		}
		else if(tab instanceof ActorTab)
		{
			((ActorTab) tab).setLogicBottomBar(createBottomBar());
		}
		
		varWrapper = new JPanel();
		varWrapper.setOpaque(false);
		varWrapper.setPreferredSize(new Dimension(SIDE_WIDTH, 1));
		varWrapper.setLayout(new BorderLayout());
		varWrapper.add(variablePane, BorderLayout.CENTER);
		
		PaintPanel variableButtonBar = new PaintPanel();
		variableButtonBar.setVertical(true);
		variableButtonBar.setStartColor(Theme.BUTTON_BAR_START);
		variableButtonBar.setEndColor(Theme.BUTTON_BAR_END);
		variableButtonBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.TEXT_COLOR), BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR)));
					
		variableButtonBar.setPreferredSize(new Dimension(1, 20));
		variableButtonBar.setLayout(new BoxLayout(variableButtonBar, BoxLayout.X_AXIS));
		
		// Button margin is 3 pixels on Windows and 0 on every other platform.
		int leftRightMargin = 0;
		if(Util.isWindows())
		{
			leftRightMargin = 3;
		}
		else if(Util.isMacOSX())
		{
			leftRightMargin = 0;
		}
		else
		{
			leftRightMargin = 0;
		}
		
		// newAction was assigned inside createBottomBar above; the button text is then set by hand
		// over the action's own name.
		JButton addButton = new JButton(newAction);
		addButton.setAction(newAction);
		addButton.setText("Add Attribute");
		addButton.setContentAreaFilled(false);
		addButton.setBorderPainted(false);
		addButton.setMargin(new Insets(0, leftRightMargin, 0, leftRightMargin));
		
		JButton removeButton = new JButton(deleteAction);
		removeButton.setAction(deleteAction);
		
		removeButton.setText("");
		removeButton.setIcon(MacIcons.MINUS);
		removeButton.setContentAreaFilled(false);
		removeButton.setBorderPainted(false);
		removeButton.setMargin(new Insets(0, leftRightMargin, 0, leftRightMargin));
		
		JButton upButton = new JButton(upAction);
		upButton.setAction(upAction);
		
		upButton.setText("");
		upButton.setContentAreaFilled(false);
		upButton.setBorderPainted(false);
		upButton.setMargin(new Insets(0, leftRightMargin, 0, leftRightMargin));
		
		JButton downButton = new JButton(downAction);
		downButton.setAction(downAction);
		
		downButton.setText("");
		downButton.setContentAreaFilled(false);
		downButton.setBorderPainted(false);
		// The right margin of the last button is always 3 pixels, keeping it off the bar edge on
		// every platform.
		downButton.setMargin(new Insets(0, leftRightMargin, 0, 3));
		
		variableButtonBar.add(addButton);
		HorizontalStrut.addStrut(variableButtonBar);
		variableButtonBar.add(removeButton);
		HorizontalStrut.addStrut(variableButtonBar);
		// The glue pushes the up and down buttons to the right end of the bar.
		variableButtonBar.add(Box.createHorizontalGlue());
		HorizontalStrut.addStrut(variableButtonBar);
		variableButtonBar.add(upButton);
		HorizontalStrut.addStrut(variableButtonBar);
		variableButtonBar.add(downButton);
		
		varWrapper.add(variableButtonBar, BorderLayout.NORTH);
		
		SW.get().getApp().getTaskManager().hideProgress();
		// The glass pane installed on the main window is the one every drag adapter and drop
		// listener of this designer shares.
		SW.get().setGlassPane(glassPane);
		
		palette.refreshVarsPalette(model.getID());
		// The favorites list takes the palette's preferred size so both frames open at the same
		// size.
		favorites.setPreferredSize(palette.getPreferredSize());
		
		// Must exist before initModules, which docks it as the events frame.
		eventsWrapper = new EventsPane(this);
		
		dm = getDockingManager();		
		dm.setEasyTabDock(true);
		
		// UIManager.put is global, so these tab insets apply to every JideTabbedPane created
		// afterwards, not only the ones in this designer.
		UIManager.put("JideTabbedPane.tabInsets", new Insets(3, 10, 3, 10));
		UIManager.put("JideTabbedPane.tabAreaInsets", new Insets(0,0,0,0));
		UIManager.put("JideTabbedPane.showIconOnTab", true);
		
		// Applied to each tabbed pane the docking manager creates when frames share a side.
		dm.setTabbedPaneCustomizer(new DockingManager.TabbedPaneCustomizer()
		{
			public void customize(final JideTabbedPane tabbedPane)
			{
				tabbedPane.setOpaque(false);
				tabbedPane.setBoldActiveTab(true);
				tabbedPane.setShowTabButtons(false);	
				tabbedPane.setShowCloseButton(false);
				tabbedPane.setHideOneTab(true);
				tabbedPane.setUseDefaultShowCloseButtonOnTab(false);
			    tabbedPane.setShowCloseButtonOnTab(false);
			    tabbedPane.setShowCloseButtonOnSelectedTab(false);
			}
		});
		
		// Layouts are read from and written to the preferences directory under the profile key
		// designmode2, not the library's own preference store.
		dm.setUsePref(false);
		dm.setLayoutDirectory(Locations.getPrefsDirectory());
		dm.setProfileKey("designmode2");
		dm.setOutlineMode(3);
		// beginLoadLayoutData must precede adding the frames and loadLayoutDataFrom must follow
		// it; adding frames in between is what lets a saved layout be applied to them.
		dm.beginLoadLayoutData();
		
		dm.setInitSplitPriority(0);
		dm.setShowTitleBar(false);
		dm.setContinuousLayout(true);
		dm.setAutohidable(false);
		
		dm.setShowContextMenu(false);
		dm.setFloatable(false);
		dm.setFocusDuringLayout(false);		
		dm.setAutoActivateFocusOwner(false);
		dm.setProportionalSplits(false);
		
		// The workspace takes the scroll pane in its center; setAcceptDockableFrame(false) below
		// keeps frames from docking into it.
		dm.getWorkspace().setLayout(new BorderLayout());
		dm.getWorkspace().add(scroller, BorderLayout.CENTER);
		initModules();
	
		// Initial bounds use the panel's current location with a size of 1 by 2, before the saved
		// layout is applied.
		dm.setInitBounds(new Rectangle(getLocation().x, getLocation().y, 1, 2)); 
		dm.getWorkspace().setAcceptDockableFrame(false);
		// Restores the arrangement last saved under designmode2 onto the frames just added.
		dm.loadLayoutDataFrom("designmode2");
		dm.getWorkspace().setBackground(Theme.NEUTRAL_BG_COLOR);
		
		setBackground(Theme.NEUTRAL_BG_COLOR);
	}
	
	/**
	 * Persists the current frame arrangement under the same profile the constructor loads.
	 */
	public void save()
	{
		dm.saveLayoutDataAs("designmode2");
	}
	
	/**
	 * Loads the designmode-original profile and immediately saves it as designmode2, so the reset
	 * layout is also the one restored next time.
	 */
	public void resetLayout()
	{
		dm.loadLayoutDataFrom("designmode-original");
		dm.saveLayoutDataAs("designmode2");
	}
	
	/**
	 * Order of teardown: child components, drop managers, every current and removed area, the
	 * docking manager, the panels, then the action listeners; finally the fields are nulled, so
	 * any later call such as markDirty or getCode fails.
	 */
	public void close()
	{
		removeAll();
		
		// Only GhostDropManagerDemo listeners have a close method to call.
		for(GhostDropListener g : listeners.values())
		{
			if(g instanceof GhostDropManagerDemo)
			{
				((GhostDropManagerDemo) g).close();
			}
		}
		
		for(EditArea e : editAreas.values())
		{
			e.close();
		}
		
		for(EditArea e : removedAreas)
		{
			e.close();
		}
		
		dm.removeAllFrames();
		dm.dispose();
		
		editArea.close();		
		palette.close();
		favorites.close();	
		variablePane.close();
		glassPane.close();
		
		eventsWrapper.close();
		
		// Detaches this panel from every action it listens to, so the actions no longer call back
		// into a closed designer.
		newAction.removeListener(this);
		deleteAction.removeListener(this);
		editAction.removeListener(this);
		upAction.removeListener(this);
		downAction.removeListener(this);
		undoAction.removeListener(this);
		redoAction.removeListener(this);
		toggleSidebarAction.removeListener(this);
		newEventAction.removeListener(this);
		nextEventAction.removeListener(this);
		prevEventAction.removeListener(this);
		arrangeAction.removeListener(this);
		captureAction.removeListener(this);
		captureAction2.removeListener(this);
		cleanAction.removeListener(this);
		props.removeListener(this);
		toggleEventsAction.removeListener(this);
		
		paletteWrapper.removeAll();
		favoriteWrapper.removeAll();
		eventsWrapper.removeAll();
		varWrapper.removeAll();
		
		dm = null;
		rightPaneView = null;
		varWrapper = null;
		paletteWrapper = null;
		favoriteWrapper = null;
		eventsWrapper = null;
		listeners = null;
		variablePane = null;
		favorites = null;
		editAreas = null;
		model = null;
		palette = null;
		tab = null;
		editArea = null;
		glassPane = null;
	}
	
	/**
	 * Returns the live map, so callers see and affect later additions and removals.
	 */
	public HashMap<Integer, EditArea> getEditAreas()
	{
		return editAreas;
	}
	
	/**
	 * Adding an area with an ID already present replaces the previous entry in editAreas; only
	 * event areas (ID not -1) get a drop listener, bound to the shared glass pane.
	 */
	public EditArea createEditArea(int eventID, String inMemoryCache, BaseSnippet s)
	{
		EditArea area = new EditArea(eventID, tab, this, s, inMemoryCache, false);
		
		editAreas.put(eventID, area);		
		area.setScrollPane(scroller);
		
		if(eventID != -1)
		{
			listeners.put(area, new GhostDropManagerDemo(area, area, glassPane));
		}

		return area;
	}
	
	/**
	 * Does nothing when events are disabled. For a known ID, every recorded drag adapter is moved
	 * from the old area's drop listener to the new one, so drops land in the shown area. For an
	 * unknown ID the base area is shown instead and the adapters are left as they are; for example
	 * switchToEditArea(7) with no area 7 shows area -1 and disables arrange.
	 */
	public void switchToEditArea(int eventID)
	{
		if(!EventsPane.ENABLE_EVENTS)
		{
			return;
		}
		
		if(editAreas.containsKey(eventID))
		{
			GhostDropListener oldListener = listeners.get(editArea);
			
			editArea = editAreas.get(eventID);
			
			GhostDropListener areaListener = listeners.get(editArea);
			
			for(GhostComponentAdapter a : allComponentAdapters)
			{
				a.removeGhostDropListener(oldListener);
				a.addGhostDropListener(areaListener);
			}
		}
		
		else
		{
			editArea = editAreas.get(-1);
			eventID = -1;
		}
		
		// Arrange is only enabled while an event area, not the base area, is shown.
		arrangeAction.setEnabled(eventID != -1);
		
		// The trash can and viewport follow the new area; revalidate and repaint make the swap
		// visible at once.
		trashCan.setEditArea(editArea);
		scroller.setViewportView(editArea);
		scroller.revalidate();
		scroller.repaint();
	}
	
	/**
	 * The area leaves editAreas but is neither closed nor discarded, so restoreEvent can bring it
	 * back; an unknown ID removes nothing.
	 */
	public void removeEvent(BehaviorEvent event)
	{		
		EditArea area = editAreas.remove(event.getID());
		
		if(area != null)
		{
			removedAreas.add(area);
		}
	}
	
	/**
	 * The event argument is not read: the most recently removed area is put back under its own
	 * event ID. Removing events 3 then 5 and restoring once puts back area 5. With no removed
	 * areas this does nothing.
	 */
	public void restoreEvent(BehaviorEvent event)
	{		
		if(removedAreas.size() > 0)
		{
			EditArea area = removedAreas.remove(removedAreas.size() - 1);
			editAreas.put(area.getEventID(), area);
		}
	}
	
	/**
	 * Collects one image per group with ID 0 that has a first block, from every event area but the
	 * base one, stacks them vertically into one PNG, asks where to save it, reveals the file and,
	 * when sendToFriend is set, sends it over chat. Any failure while saving shows the capture
	 * error dialog and logs the exception.
	 */
	public void captureScreenshot(boolean sendToFriend)
	{
		ArrayList<BufferedImage> eventImages = new ArrayList<BufferedImage>();
		
		for(EditArea area : editAreas.values())
		{
			if(area.getEventID() == -1)
			{
				continue;
			}
			
			for(Group g : area.getAllGroups().values())
			{
				if(g.getID() == 0 && g.getFirst() != null)
				{
					eventImages.add(area.captureGroupImage(g));
				}
			}
		}
		
		// Nothing to capture when no event area holds a group yet.
		if(eventImages.isEmpty())
		{
			new MessageDialog(lang.get("globals.error"), lang.get("capture.error"), "");
			return;
		}
		
		// The canvas is as wide as the widest image and as tall as all of them together; images of
		// 300x100 and 500x40 give a 500x140 canvas with the second drawn at y = 100.
		int maxWidth = 0;
		int maxHeight = 0;
		int drawHeight = 0;
		
		for(BufferedImage img : eventImages)
		{
			maxWidth = Math.max(maxWidth, img.getWidth());
			maxHeight += img.getHeight();
		}

		// TYPE_INT_RGB has no alpha, so the canvas is first filled with the current area's
		// background; narrower images leave that color to their right.
		BufferedImage img = new BufferedImage(maxWidth, maxHeight, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		
		g.setColor(editArea.getBackground());
		g.fillRect(0, 0, maxWidth, maxHeight);
		
		for(BufferedImage eventImg : eventImages)
		{
			g.drawImage(eventImg, 0, drawHeight, null);
			drawHeight += eventImg.getHeight();
		}
		
		try
		{
			File dir = new File(System.getProperty("user.home") + File.separator + "Desktop");
		
			if(!dir.exists())
			{
				dir = new File(System.getProperty("user.home"));
			}

			String fName = model.getName();
			// The chooser proposes the snippet name plus .png; a null result means the user
			// cancelled, and the method returns without a message.
			File f = UI.showFileChooser(fName + ".png");
			
			if(f == null)
			{
				return;
			}
			
			fName = f.getName();
			dir = f.getParentFile();
			
			// A chosen name such as loop becomes loop.png; names already ending in .png are kept.
			if(!fName.endsWith(".png"))
			{
				fName += ".png";
			}
			
			File imageFile = new File(dir, fName);
			ImageIO.write(img, "png", imageFile);
			new MessageDialog(lang.get("capture.title"), String.format(lang.get("capture.body"), imageFile.getName()), "");
			FileUtil.revealInExplorer(imageFile);
			
			if(sendToFriend)
			{
				SW.get().getChatClient().sendFileToFriend(imageFile, ChatClient.TransferType.IMAGE);
			}
		}
		
		catch(Exception e)
		{
			new MessageDialog(lang.get("globals.error"), lang.get("capture.error"), "");
			Debug.error(e);
		}
	}
	
	/**
	 * Fills the whole panel with the neutral background after the default painting, with
	 * antialiasing turned off.
	 */
	protected void paintComponent(Graphics g)     
	{	
		super.paintComponent(g);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setColor(Theme.NEUTRAL_BG_COLOR);
		g.fillRect(0, 0, getSize().width, getSize().height);
	}
	
	/**
	 * Registers getter and setter blocks for every game attribute of the current game.
	 */
	public void resetGameAttributes()
	{
		for(GameAttribute a : G.getGame().getAttributes().getAll())
		{
			createGameVarGetter(a);
			createGameVarSetter(a);
		}
	}
	
	/**
	 * Maps the attribute's type string, compared case-sensitively, to the block's return type;
	 * unknown types become OBJECT, and every branch overwrites the initial ACTOR value. Only
	 * booleans use the vars.getvalue2 text key. The block has no input slots and is registered
	 * under the get-val tag for this snippet and attribute; for example a number attribute yields
	 * a NUMBER getter labelled with its display name.
	 */
	public static void createVarGetter(ISnippet model, BaseVariable v)
	{
		String tag = getVarGetterTag(model, v);
			
		Definition.Type[] types = new Definition.Type[0];	
		
		Definition.Type returnType = Definition.Type.ACTOR;	
		String langKey = "vars.getvalue";
		
		if(v.getType().equals("actor"))
		{
			returnType = Definition.Type.ACTOR;
		}	
		
		else if(v.getType().equals("actorgroup"))
		{
			returnType = Definition.Type.GROUP;
		}	
		
		else if(v.getType().equals("actortype"))
		{
			returnType = Definition.Type.ACTORTYPE;
		}	
		
		else if(v.getType().equals("animation"))
		{
			returnType = Definition.Type.ANIMATION;
		}	
		
		else if(v.getType().equals("boolean"))
		{
			returnType = Definition.Type.BOOLEAN;
			langKey = "vars.getvalue2";
		}
		
		else if(v.getType().equals("color"))
		{
			returnType = Definition.Type.COLOR;
		}	
		
		else if(v.getType().equals("control"))
		{
			returnType = Definition.Type.CONTROL;
		}	
				
		else if(v.getType().equals("filter"))
		{
			returnType = Definition.Type.FILTER;
		}	
		
		else if(v.getType().equals("font"))
		{
			returnType = Definition.Type.FONT;
		}	
		
		else if(v.getType().equals("game-attribute"))
		{
			returnType = Definition.Type.GAME_ATTRIBUTE;
		}	
				
		else if(v.getType().equals("joint"))
		{
			returnType = Definition.Type.JOINT;
		}	
		
		else if(v.getType().equals("list"))
		{
			returnType = Definition.Type.LIST;
		}	
		
		else if(v.getType().equals("number"))
		{
			returnType = Definition.Type.NUMBER;
		}	
		
		else if(v.getType().equals("region"))
		{
			returnType = Definition.Type.REGION;
		}	
		
		else if(v.getType().equals("scene"))
		{
			returnType = Definition.Type.SCENE;
		}	
		
		else if(v.getType().equals("sound"))
		{
			returnType = Definition.Type.SOUND;
		}	
		
		else if(v.getType().equals("text"))
		{
			returnType = Definition.Type.TEXT;
		}	
		
		else
		{
			returnType = Definition.Type.OBJECT;
		}
					
		// Registers the getter in the Definitions registry under ATTRIBUTES as a NORMAL block, so
		// it appears among the snippet's attribute blocks.
		Definitions.get().createGetVariableBlock(tag, Definition.Category.ATTRIBUTES, types, new AttributeGetterCodeMap(v),langKey, Block.BlockType.NORMAL, returnType, v.getDisplayName());
	}
	
	/**
	 * For snippet 12, custom block 4 and position 1 the tag is get-byobval-12-4-1.
	 */
	private static String getBYOBGetterTag(ISnippet model, int customBlockID, int position)
	{
		return "get-byobval-" + model.getID() + "-" + customBlockID + "-" + position; 
	}
	
	/**
	 * Same type mapping as createVarGetter, but matched ignoring case and with group (not
	 * actorgroup) giving GROUP. The Definition is built and returned without being registered in
	 * Definitions; it is flagged as an attribute block and its text is replaced by the parameter
	 * name.
	 */
	public static Definition createBYOBGetter(ISnippet model, String name, String type, int customBlockID, int position)
	{
		String tag = getBYOBGetterTag(model, customBlockID, position);
		
		Definition.Type[] types = new Definition.Type[0];	
		
		Definition.Type returnType = Definition.Type.ACTOR;	
		String langKey = "vars.getvalue";
		
		if(type.equalsIgnoreCase("actor"))
		{
			returnType = Definition.Type.ACTOR;
		}	
		
		else if(type.equalsIgnoreCase("group"))
		{
			returnType = Definition.Type.GROUP;
		}	
		
		else if(type.equalsIgnoreCase("actortype"))
		{
			returnType = Definition.Type.ACTORTYPE;
		}	
		
		else if(type.equalsIgnoreCase("animation"))
		{
			returnType = Definition.Type.ANIMATION;
		}	
		
		else if(type.equalsIgnoreCase("boolean"))
		{
			returnType = Definition.Type.BOOLEAN;
			langKey = "vars.getvalue2";
		}
		
		else if(type.equalsIgnoreCase("color"))
		{
			returnType = Definition.Type.COLOR;
		}	
		
		else if(type.equalsIgnoreCase("control"))
		{
			returnType = Definition.Type.CONTROL;
		}	
				
		else if(type.equalsIgnoreCase("filter"))
		{
			returnType = Definition.Type.FILTER;
		}	
		
		else if(type.equalsIgnoreCase("font"))
		{
			returnType = Definition.Type.FONT;
		}	
		
		else if(type.equalsIgnoreCase("game-attribute"))
		{
			returnType = Definition.Type.GAME_ATTRIBUTE;
		}	
				
		else if(type.equalsIgnoreCase("joint"))
		{
			returnType = Definition.Type.JOINT;
		}	
		
		else if(type.equalsIgnoreCase("list"))
		{
			returnType = Definition.Type.LIST;
		}	
		
		else if(type.equalsIgnoreCase("number"))
		{
			returnType = Definition.Type.NUMBER;
		}	
		
		else if(type.equalsIgnoreCase("region"))
		{
			returnType = Definition.Type.REGION;
		}	
		
		else if(type.equalsIgnoreCase("scene"))
		{
			returnType = Definition.Type.SCENE;
		}	
		
		else if(type.equalsIgnoreCase("sound"))
		{
			returnType = Definition.Type.SOUND;
		}	
		
		else if(type.equalsIgnoreCase("text"))
		{
			returnType = Definition.Type.TEXT;
		}	
		
		else
		{
			returnType = Definition.Type.OBJECT;
		}
		
		BYOBGetterCodeMap generator = new BYOBGetterCodeMap(name, type);
		Definition d = new Definition(Definition.Category.ATTRIBUTES, tag, types, generator, langKey, Block.BlockType.NORMAL, returnType);
		
		d.setAttributeBlock(true);

		d.resetText(new String[] { name });		

		return d;
	}
	
	/**
	 * Builds a one-slot ACTION block returning VOID. The slot type follows the attribute type;
	 * actortype, control, scene and sound become DROPDOWN slots with the matching dropdown data,
	 * game-attribute and unknown types take an OBJECT slot, and all other types keep the blank
	 * dropdown entry.
	 */
	public static void createVarSetter(ISnippet model, BaseVariable v)
	{ 
		String tag = getVarSetterTag(model, v);
		
		Definition.Type[] types = new Definition.Type[0];
		DropdownData[] dropdown = { Definitions.blank };
		
		if(v.getType().equals("actor"))
		{
			types = new Definition.Type[] { Definition.Type.ACTOR };
		}	
		
		else if(v.getType().equals("actorgroup"))
		{
			types = new Definition.Type[] { Definition.Type.GROUP };
		}	
		
		else if(v.getType().equals("actortype"))
		{
			types = new Definition.Type[] { Definition.Type.DROPDOWN };
			dropdown = new DropdownData[] { Definitions.getActorTypeDropdown() };
		}	
		
		else if(v.getType().equals("animation"))
		{
			types = new Definition.Type[] { Definition.Type.ANIMATION };
		}	
		
		else if(v.getType().equals("boolean"))
		{
			types = new Definition.Type[] { Definition.Type.BOOLEAN };
		}	
		
		else if(v.getType().equals("color"))
		{
			types = new Definition.Type[] { Definition.Type.COLOR };
		}	
		
		else if(v.getType().equals("control"))
		{
			types = new Definition.Type[] { Definition.Type.DROPDOWN };
			dropdown = new DropdownData[] { Definitions.getControlDropdown() };
		}	
				
		else if(v.getType().equals("filter"))
		{
			types = new Definition.Type[] { Definition.Type.FILTER };
		}	
		
		else if(v.getType().equals("font"))
		{
			types = new Definition.Type[] { Definition.Type.FONT };
		}	
		
		else if(v.getType().equals("game-attribute"))
		{
			types = new Definition.Type[] { Definition.Type.OBJECT };
		}	
		
		else if(v.getType().equals("joint"))
		{
			types = new Definition.Type[] { Definition.Type.JOINT };
		}	
		
		else if(v.getType().equals("list"))
		{
			types = new Definition.Type[] { Definition.Type.LIST };
		}	
		
		else if(v.getType().equals("number"))
		{
			types = new Definition.Type[] { Definition.Type.NUMBER };
		}	
		
		else if(v.getType().equals("region"))
		{
			types = new Definition.Type[] { Definition.Type.REGION };
		}	
		
		else if(v.getType().equals("scene"))
		{
			types = new Definition.Type[] { Definition.Type.DROPDOWN };
			dropdown = new DropdownData[] { Definitions.getSceneDropdown() };
		}	
		
		else if(v.getType().equals("sound"))
		{
			types = new Definition.Type[] { Definition.Type.DROPDOWN };
			dropdown = new DropdownData[] { Definitions.getSoundDropdown() };
		}	
		
		else if(v.getType().equals("text"))
		{
			types = new Definition.Type[] { Definition.Type.TEXT };
		}	
		
		else
		{
			types = new Definition.Type[] { Definition.Type.OBJECT };
		}
				
		Definitions.get().createSetVariableBlock(tag, Definition.Category.ATTRIBUTES, types, dropdown, new AttributeSetterCodeMap(v), "vars.setvalue", Block.BlockType.ACTION, Definition.Type.VOID, v.getDisplayName());
	}
	
	/**
	 * The tag is rebuilt from the snippet and attribute IDs, so it matches the one used at
	 * creation as long as neither ID has changed.
	 */
	public static void removeVarGetter(ISnippet model, BaseVariable v)
	{
		String tag = getVarGetterTag(model, v);
		Definitions.get().removeGetBlock(tag);
	}
	
	public static void removeVarSetter(ISnippet model, BaseVariable v)
	{
		String tag = getVarSetterTag(model, v);
		Definitions.get().removeSetBlock(tag);
	}
	
	/**
	 * For snippet 12 and attribute 3 the tags are get-val-12-3 and set-val-12-3; both depend only
	 * on IDs, not on names.
	 */
	public static String getVarGetterTag(ISnippet model, BaseVariable v)
	{
		return "get-val-" + model.getID() + "-" + v.getID();
	}
	
	public static String getVarSetterTag(ISnippet model, BaseVariable v)
	{
		return "set-val-" + model.getID() + "-" + v.getID();
	}
	
	/**
	 * Removes both blocks and recreates them from the attribute's current state, so a changed type
	 * or display name is picked up under the same ID-based tags.
	 */
	public static void refreshVariable(ISnippet model, BaseVariable v)
	{
		String tag = getVarGetterTag(model, v);		
		Definitions.get().remove(tag);
		
		tag = getVarSetterTag(model, v);
		Definitions.get().remove(tag);
		
		createVarGetter(model, v);
		createVarSetter(model, v);
	}
	
	/**
	 * Game attribute types are bool, list, number and text; bool (not boolean) maps to BOOLEAN
	 * with the vars.getvalue2 key, anything else becomes OBJECT. Registered under GATTRIBUTES and
	 * labelled with the attribute name.
	 */
	public static void createGameVarGetter(GameAttribute a)
	{
		String tag = getGameVarGetterTag(a);
		
		Definition.Type[] types = new Definition.Type[0];		
		
		Definition.Type returnType = Definition.Type.ACTOR;	
		String langKey = "vars.getvalue";
		
		if(a.getType().equals("bool"))
		{
			returnType = Definition.Type.BOOLEAN;
			langKey = "vars.getvalue2";
		}
		
		else if(a.getType().equals("list"))
		{
			returnType = Definition.Type.LIST;
		}	
		
		else if(a.getType().equals("number"))
		{
			returnType = Definition.Type.NUMBER;
		}	
		
		else if(a.getType().equals("text"))
		{
			returnType = Definition.Type.TEXT;
		}	
		
		else
		{
			returnType = Definition.Type.OBJECT;
		}
							
		Definitions.get().createGetGameVariableBlock(tag, Definition.Category.GATTRIBUTES, types, new GAttributeGetterCodeMap(a), langKey, Block.BlockType.NORMAL, returnType, a.getName());
	}
	
	/**
	 * Same type set as the getter; the type string is trimmed first, so a type written as number
	 * with surrounding spaces still gets a NUMBER slot.
	 */
	public static void createGameVarSetter(GameAttribute a)
	{ 
		String tag = getGameVarSetterTag(a);	
		
		Definition.Type[] types = new Definition.Type[0];		
		DropdownData[] dropdown = { Definitions.blank };
		
		String type = a.getType().trim();
		
		if(type.equals("bool"))
		{
			types = new Definition.Type[] { Definition.Type.BOOLEAN };
		}
		
		else if(type.equals("list"))
		{
			types = new Definition.Type[] { Definition.Type.LIST };
		}	
		
		else if(type.equals("number"))
		{
			types = new Definition.Type[] { Definition.Type.NUMBER };
		}	
		
		else if(type.equals("text"))
		{
			types = new Definition.Type[] { Definition.Type.TEXT };
		}	
		
		else
		{
			types = new Definition.Type[] { Definition.Type.OBJECT };
		}
			
		Definitions.get().createSetGameVariableBlock(tag, Definition.Category.GATTRIBUTES, types, dropdown, new GAttributeSetterCodeMap(a), "vars.setvalue", Block.BlockType.ACTION, Definition.Type.VOID, a.getName());
	}
	
	public static void removeLastRemovedGameVariable()
	{
	}
	
	public static void removeGameVarGetter(GameAttribute a)
	{
		String tag = getGameVarGetterTag(a);
		Definitions.get().removeGetGameBlock(tag);
	}
	
	public static void removeGameVarSetter(GameAttribute a)
	{
		String tag = getGameVarSetterTag(a);
		Definitions.get().removeSetGameBlock(tag);
	}
	
	/**
	 * Game attribute tags carry no snippet ID, so every snippet shares one getter and one setter
	 * per game attribute, for example get-game-val-5.
	 */
	private static String getGameVarGetterTag(GameAttribute a)
	{
		return "get-game-val-" + a.getID();
	}
	
	private static String getGameVarSetterTag(GameAttribute a)
	{
		return "set-game-val-" + a.getID();
	}
	
	/**
	 * Marks the host tab's document as changed.
	 */
	public void markDirty()
	{
		tab.getDocument().markAsDirty();
	}
	
	public EditArea getEditArea()
	{
		return editArea;
	}
	
	public BaseSnippet getModel()
	{
		return model;
	}
	
	/**
	 * Builds a DOM document with a groups root, lets each event area (not the base area) append
	 * its groups, and serializes it as UTF-8 with indentation of four spaces. On any exception the
	 * current area's own XML string is returned instead.
	 */
	public String getText()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
        	DocumentBuilder builder;
        	builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        	Document document = builder.newDocument();
        
        	Element groupRoot = document.createElement("groups");    
        	document.appendChild(groupRoot);
        	
        	for(EditArea area : editAreas.values())
			{	
				if(area.getEventID() != -1)
				{
					area.writeToXML(document, groupRoot);
				}
			}
         
        	Result result = new StreamResult(new OutputStreamWriter(out, "UTF-8"));

	        DOMSource source = new DOMSource(document);
        
	        // Create the pretty print transformation
	        TransformerFactory factory = TransformerFactory.newInstance();
	        
	        Transformer xformer = factory.newTransformer();
	        xformer.setOutputProperty(OutputKeys.INDENT, "yes");
	        // Sets the indentation width to four spaces; the standard INDENT property alone turns
	        // indentation on without fixing its width.
	        xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	        
	        // Write the XML to the in-memory stream
	        xformer.transform(source, result);
			
			out.close();

			return out.toString("UTF-8");
		}
		
		catch(Exception ex)
		{
			return editArea.writeXMLToString();
		}
	}
	
	//entry [3] maps attribute display names to attribute names
	public String[] getCode(String language)
	{
		try
		{	
			ArrayList<BehaviorEvent> sortedEvents = model.getSortedEvents();
			String initEvents = "";
			String fullInit = "";
			String toWrite = "";
			String justAttributes = "";
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			StringBuffer messageContents = new StringBuffer();			
			String nameMap = "";
			String importStatements = "";
			
			// Every attribute adds its declaration to justAttributes; for AS3 and HAXE it also
			// goes into the main code and adds a name map line, for example nameMap["Speed"] =
			// "speed"; in AS3 or nameMap.set("Speed", "speed"); in HAXE.
			for(Integer varID : model.getVariables().keySet())
			{
				BaseVariable v = model.getVariables().get(varID);
				String s = attributeToCode(model, v, language);
					
				if(language.equals("AS3"))
				{	
					toWrite += s;
						
					String display = "\"" + v.getDisplayName() + "\"";
					String internal = "\"" + v.getName() + "\"";
					
					String entry = "nameMap[" + display + "] = " + internal + ";\n";
					nameMap += entry;
				}
				
				else if(language.equals("HAXE"))
				{	
					toWrite += s;
						
					String display = "\"" + v.getDisplayName() + "\"";
					String internal = "\"" + v.getName() + "\"";
					
					String entry = "nameMap.set(" + display + ", " + internal + ");\n";
					nameMap += entry;
				}
				
				justAttributes += s;
			}
			
			// Events are visited in their sorted order, and each needs an area in editAreas;
			// disabled events and the base area contribute nothing.
			for(int r = 0; r < sortedEvents.size(); r++)
			{	
				EditArea area = editAreas.get(sortedEvents.get(r).getID());
				
				if(area.getEventID() != -1 && model.getEvents().get(area.getEventID()).isEnabled())
				{
					for(Group g : area.getAllGroups().values())
					{	
						Block firstBlock = g.getFirst();
						
						if(firstBlock != null)
						{
							// A group's first block chooses where its code goes: BYOB or
							// custom-event groups go to the imports (for the event-custom-import
							// tag) or the main code, init groups go to initEvents, and other
							// groups only when their first block has a non-empty child group.
							if(firstBlock.isBYOB() || firstBlock.isCustomEvent())
							{
								if(firstBlock.getDefinition().tag.equals("event-custom-import"))
								{
									int line = 1;
									int i = -1;
									
									while((i = importStatements.indexOf("\n", i + 1)) != -1)
									{
										line++;
									}
									
									String s = g.toJava(messageContents, language, line);
									importStatements += s;
								}
								
								else
								{
									int line = 1;
									int i = -1;
									
									while((i = toWrite.indexOf("\n", i + 1)) != -1)
									{
										line++;
									}
									
									String s = g.toJava(messageContents, language, line);
									toWrite += s;
								}
							}
							
							else if(firstBlock.getDefinition().tag.equals("init"))
							{
								int line = 1;
								int i = -1;
								
								while((i = initEvents.indexOf("\n", i + 1)) != -1)
								{
									line++;
								}
								
								String s = g.toJava(messageContents, language, line);
								initEvents += s;
							}
							
							else if( !(firstBlock.getChildGroup() == null) && (firstBlock.getChildGroup().getNumBlocks() > 0) )
							{
								int line = 1;
								int i = -1;
								
								while((i = fullInit.indexOf("\n", i + 1)) != -1)
								{
									line++;
								}
								
								String s = g.toJava(messageContents, language, line);
								fullInit += s;
							}
						}
					}
				}
			}
			
			// Init-event code is placed ahead of the other event code in the sixth entry.
			fullInit = initEvents + fullInit;
			
			for(Library lib : G.getGame().getLibraries().values())
			{
				// For AS3, each Flash library adds its import list to the imports.
				if(language.equals("AS3") && lib.getType().equals("Flash"))
				{
					importStatements += lib.getImportList();
				}
				
				else if(language.equals("OBJC") && lib.getType().equals("iOS"))
				{
				}
			}
			
			// Remembers packages already imported so each appears once; two Flash snippets in
			// package util give a single import util.*; line, and the scripts package is never
			// imported.
			ArrayList<String> impPacks = new ArrayList<String>();
			
			for(BaseSnippet snip : G.getGame().getArbitrarySnippets())
			{
				String packageName = snip.getPackageName();
				
				if(language.equals("AS3") && snip.getLanguage().equals("flash"))
				{
					if(!packageName.equals("scripts") && !impPacks.contains(packageName))
					{
						importStatements += "import " + packageName + ".*;\n";
						impPacks.add(packageName);
					}
				}
				
				else if(language.equals("OBJC") && snip.getLanguage().equals("ios"))
				{
					// For OBJC, each iOS snippet adds an #import of its class name with the .mm
					// suffix, one per snippet.
					importStatements += "#import \"" + snip.getClassname() + ".mm\"\n";
				}
			}
			
			// Only the main code goes through the UTF-8 stream and EscapeChars.fromDesignMode; the
			// other five entries are returned as built.
			out.write(toWrite.getBytes("UTF-8"));
			out.close();

			String toReturn = EscapeChars.fromDesignMode(out.toString("UTF-8"));
			return new String[] { toReturn, messageContents.toString(), justAttributes, nameMap, importStatements, fullInit };
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		return new String[6];
	}
	
	/**
	 * The actor attribute of an actor snippet yields an empty string. AS3 declarations carry a
	 * default value taken from the attribute's type, HAXE and OBJC declarations carry none, and
	 * any other language yields !ERROR!. An AS3 number attribute speed holding 5 becomes a line
	 * public var speed:<formal type> = 5; surrounded by newlines.
	 */
	public static String attributeToCode(BaseSnippet model, BaseVariable v, String language)
	{
		if(model.isActor() && v.getName().equals("actor"))
		{
			return "";
		}
		
		if(language.equals("AS3"))
		{	
			String defaultVal = "";
			
			if(v.getType().equals("number") || v.getType().equals("boolean"))
			{
				defaultVal = " = " + v.getRealValue();
			}	
			
			else if(v.getType().equals("text"))
			{
				// Text values are escaped for a string literal and quoted.
				defaultVal = " = \"" + EscapeChars.forString("" + v.getRealValue()) + "\"";
			}	
			
			else if(v.getType().equals("color"))
			{
				// A red color (255, 0, 0) becomes = Util.RGBToHex(255,0,0).
				Color c = (Color) v.getRealValue();
				String text = "Util.RGBToHex(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
				defaultVal = " = " + text;
			}
			
			else if(v.getType().equals("sound"))
			{
				// A sound attribute gets a default only when its stored value is non-empty.
				if(!v.getValue().equals(""))
				{
					defaultVal = " = getSound(" + v.getValue() + ")"; 
				}
			}
			
			else if(v.getType().equals("list"))
			{
				// Elements are comma-joined, with text-typed elements wrapped in quotes and others
				// written as their string form; a text a followed by a number 2 gives = new
				// Array("a",2).
				ArrayList<ActorTypeReader.ListElement> list = (ArrayList<ActorTypeReader.ListElement>) v.getRealValue();
				
				String contents = "";
				
				int counter = 0;
				
				for(Object o : list)
				{	
					if(counter > 0)
					{
						contents += ",";
					}
					
					if(((ActorTypeReader.ListElement) o).type.equals("text"))
					{
						contents += "\"" + o.toString() + "\"";	
					}
					
					else
					{
						contents += o.toString();	
					}
					
					++counter;
				}
				
				defaultVal = " = new Array(" + contents + ")";
			}
								
			return "\npublic var " + v.getName() + ":" + v.getFormalType(false, "AS3") + defaultVal + ";\n";
		}
		
		else if(language.equals("HAXE"))
		{	
			String defaultVal = "";
	
			return "\npublic var " + v.getName() + ":" + v.getFormalType(false, "HAXE") + defaultVal + ";\n";
		}
		
		else if(language.equals("OBJC"))
		{	
			String defaultVal = "";
	
			return "\n" + v.getFormalType(false, "OBJC") + " " + v.getName() + defaultVal + ";\n";
		}
		
		return "!ERROR!";
	}
	
	/**
	 * Connects a palette block to drag and drop: the click adapter drops into the current area's
	 * listener and is recorded so switchToEditArea can rewire it later, while the motion adapter
	 * tracks dragging on the shared glass pane. While the base area is current, the drop listener
	 * added is null.
	 */
	public void attachDnD(EditArea ea, Block c, Definition def)
	{
		GhostComponentAdapter componentAdapter = 
			new GhostComponentAdapter(glassPane, def);
		
		c.addMouseListener(componentAdapter);
		componentAdapter.addGhostDropListener(listeners.get(editArea));

		allComponentAdapters.add(componentAdapter);
		
		GhostMotionAdapter motionAdapter = new GhostMotionAdapter(this, c, glassPane);
		c.addMouseMotionListener(motionAdapter);
		
		c.mountGhostComponentAdapter(componentAdapter, motionAdapter);
	}

	/**
	 * Builds the 35-pixel bar with a status label, the capture button and a gear button whose
	 * popup holds the full command menu; dragging the bar moves the main window. It also assigns
	 * newAction, the four variable actions and toggleSidebarAction, which the constructor and
	 * close rely on.
	 */
	public JComponent createBottomBar()
	{
		PaintPanel bottomBar = new PaintPanel();
		
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setBorder
		(
			BorderFactory.createCompoundBorder
			(
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)
			)
		);
		
		bottomBar.setPreferredSize(new Dimension(1, 35));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));			
		
		WindowDragger dragger = new WindowDragger(SW.get(), bottomBar);
		
		// Every square button in the bar is fixed at 30 by 23 pixels through minimum, preferred
		// and maximum size.
		Dimension d = new Dimension(30, 23);
		
		bottomBar.add(Box.createHorizontalStrut(10));
		
		newAction = Actions.getAction("sb.var.add").getCopy();
		newAction.putValue(SAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		// These four are the variable pane's own actions, so this panel joins them with
		// addListener, while newAction is a copy given this panel through setListener.
		deleteAction = variablePane.getDeleteAction();
		editAction = variablePane.getRenameAction();
		upAction = variablePane.getUpAction();
		downAction = variablePane.getDownAction();
		
		newAction.setListener(this);
		deleteAction.addListener(this);
		editAction.addListener(this);
		upAction.addListener(this);
		downAction.addListener(this);
		
		variablePane.refreshActions();
			
		// Status text is later set through setLabelText.
		label = new JLabel();
				
		bottomBar.add(label);
		
		bottomBar.add(Box.createHorizontalGlue());
		
		GroupButton cp = new GroupButton(0);
		cp.setAction(captureAction);
		cp.setText("");
		cp.setIcon(captureAction.getIcon());
		cp.setTargetHeight(23);
		cp.setMargin(new Insets(0, 0, 0, 0));
		cp.setMinimumSize(d);
		cp.setPreferredSize(d);
		cp.setMaximumSize(d);
		
		final JPopupMenu copy = new JPopupMenu();
			
		bottomBar.add(cp);
		bottomBar.add(Box.createHorizontalStrut(10));
		
		GroupButton act = new GroupButton(0);
		act.setIcon(MacIcons.GEAR);
			
		act.setTargetHeight(23);
		act.setMargin(new Insets(0, 0, 0, 0));	
	
		act.setMinimumSize(d);
		act.setPreferredSize(d);
		act.setMaximumSize(d);
		
		final JPopupMenu popup = new JPopupMenu();	
	
		// Any mouse press on the gear button shows the popup directly below it; the popup trigger
		// is not checked, so every button and every platform behaves alike.
		class PopupListener extends MouseAdapter
		{
			public void mousePressed(MouseEvent e)
			{
				maybeShowPopup(e);
			}
	
			private void maybeShowPopup(MouseEvent e)
			{
				popup.show(e.getComponent(), 0, act.getSize().height);
			}
		}
		
		act.addMouseListener(new PopupListener());
			
		bottomBar.add(act);
		
		toggleSidebarAction = Actions.getAction("sb.design.toggle.palette").getCopy();
		
		togglePalette = new GroupButton(0);
		togglePalette.setAction(toggleSidebarAction);	
		
		togglePalette.setText("");
		togglePalette.setIcon(PunchIconFactory.createPunchedIcon(Loader.loadIcon("res/common/right.png").getImage(), 2));
		togglePalette.setTargetHeight(23);
		togglePalette.setMargin(new Insets(0, 0, 0, 0));		
		
		togglePalette.setMinimumSize(d);
		togglePalette.setPreferredSize(d);
		togglePalette.setMaximumSize(d);
		
		// The toggle shortcut is D with the platform menu modifier.
		toggleSidebarAction.putValue(SAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		
		toggleSidebarAction.setListener(this);
				
		bottomBar.add(Box.createHorizontalStrut(20));
		
		// Fills the gear popup with the command menu; the actions it uses are all assigned by this
		// point.
		mountMenu(popup);
		
		return bottomBar;
	}
	
	/**
	 * Works for a JMenu or a JPopupMenu. The properties item and its separator are left out when
	 * the snippet is an attached event.
	 */
	public void mountMenu(JComponent menu)
	{
		menu.add(MenuHelper.createMenuItem(undoAction));
		menu.add(MenuHelper.createMenuItem(redoAction));
	
		addSeparator(menu);
		
		if(!model.isAttachedEvent())
		{
			menu.add(MenuHelper.createMenuItem(props));
			addSeparator(menu);
		}
	
		menu.add(MenuHelper.createMenuItem(newAction));
		menu.add(MenuHelper.createMenuItem(editAction));
		menu.add(MenuHelper.createMenuItem(deleteAction));
		
		addSeparator(menu);
		menu.add(MenuHelper.createMenuItem(captureAction));
		addSeparator(menu);

		menu.add(MenuHelper.createMenuItem(newEventAction));
		menu.add(MenuHelper.createMenuItem(nextEventAction));
		menu.add(MenuHelper.createMenuItem(prevEventAction));	
		
		addSeparator(menu);
		menu.add(MenuHelper.createMenuItem(toggleSidebarAction));
		menu.add(MenuHelper.createMenuItem(toggleEventsAction));
		
		addSeparator(menu);
		
		menu.add(MenuHelper.createMenuItem(arrangeAction));
		menu.add(MenuHelper.createMenuItem(cleanAction));	
		
		addSeparator(menu);
		menu.add(MenuHelper.createMenuItem(resetAction));
	}
	
	/**
	 * Other component types get no separator, since only these two classes offer addSeparator.
	 */
	private void addSeparator(JComponent menu)
	{
		if(menu instanceof JMenu)
		{
			JMenu jmenu = (JMenu) menu;
			jmenu.addSeparator();
		}
		
		else if(menu instanceof JPopupMenu)
		{
			JPopupMenu jmenu = (JPopupMenu) menu;
			jmenu.addSeparator();
		}
	}
	
	public void addVar()
	{
		addVar(null);
	}
	
	/**
	 * The pane runs the add-attribute flow and the new attribute is read back from the dialog's
	 * static last-created variable; only when one is returned is the document marked dirty, its
	 * blocks registered and the palette refreshed. A null type is passed on by addVar().
	 */
	public void addVar(String type)
	{
		variablePane.addVar(type);
		
		BaseVariable v = AddVariableDialog.getLastCreatedVariable();
		
		if(v != null)
		{
			markDirty();
			createVarGetter(model, v);
			createVarSetter(model, v);
			palette.refreshVarsPalette(model.getID());
		}
	}
	
	/**
	 * Adds the given attribute straight into the table without a dialog, then does the same dirty
	 * marking, block registration and palette refresh as addVar; null does nothing.
	 */
	public void addCopiedVar(BaseVariable v)
	{	
		if(v != null)
		{
			variablePane.addVarRow(v);			
			
			markDirty();
			createVarGetter(model, v);
			createVarSetter(model, v);
			palette.refreshVarsPalette(model.getID());
		}
	}
	
	/**
	 * Undo and redo are tested by separate ifs; from the properties command on, the tests form one
	 * else-if chain, so at most one of those later commands runs per event.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String a = e.getActionCommand();
		
		if(a.equals(lang.get("menu.edit.undo")))
		{
			undoManager.undo();
		}
		
		if(a.equals(lang.get("menu.edit.redo")))
		{
			undoManager.redo();
		}
		
		if(a.equals(lang.get("sb.mode.props")))
		{
			editProperties();
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.design.toggle.events")))
		{
			// createModule makes every frame non-hidable, so hidability is switched on right
			// before hiding or showing the events frame.
			eventsPane.setHidable(true);
			
			if(eventsPane.isHidden())
			{
				dm.showFrame("Events");
			}
			
			else
			{
				dm.hideFrame("Events");
			}
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.design.capture")))
		{
			captureScreenshot(false);
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.design.capture2")))
		{
			captureScreenshot(true);
		}
						
		else if(e.getActionCommand().equals(lang.get("sb.var.add")))
		{
			addVar();
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.var.default")))
		{
			markDirty();
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.var.up")))
		{
			markDirty();
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.var.down")))
		{
			markDirty();
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.var.remove")))
		{
			// The variable pane stores the removed attribute in a static field; when set, its
			// getter and setter definitions are dropped, the palette refreshed and every block
			// using either tag removed from each area in editAreas.
			if(VariablePane.lastRemovedVariable != null)
			{
				markDirty();
				removeVarGetter(model, VariablePane.lastRemovedVariable);
				removeVarSetter(model, VariablePane.lastRemovedVariable); 
				palette.refreshVarsPalette(model.getID());
				
				String getterTag = getVarGetterTag(model, VariablePane.lastRemovedVariable);				
				String setterTag = getVarSetterTag(model, VariablePane.lastRemovedVariable);
				
				for(EditArea area : editAreas.values())
				{
					area.removeAllBlocksOfType(getterTag);
					area.removeAllBlocksOfType(setterTag);
				}
			}
		}
				
		else if(e.getActionCommand().equals(lang.get("mod.palette")))
		{
			// The right pane shows one wrapper at a time; revalidate and repaint make the swap
			// visible immediately.
			rightPaneView.removeAll();
			rightPaneView.add(palette, BorderLayout.CENTER);
			rightPaneView.revalidate();
			rightPaneView.repaint();
		}
		
		else if(e.getActionCommand().equals(lang.get("mod.variables")))
		{
			rightPaneView.removeAll();
			rightPaneView.add(varWrapper, BorderLayout.CENTER);
			rightPaneView.revalidate();
			rightPaneView.repaint();
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.mode.favorites")))
		{
			rightPaneView.removeAll();
			rightPaneView.add(favoriteWrapper, BorderLayout.CENTER);
			rightPaneView.revalidate();
			rightPaneView.repaint();
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.design.toggle.palette")))
		{			
			// The palette frame's state decides the action: the palette, attributes and favorites
			// frames are shown or hidden together, and the palette is activated when they
			// reappear.
			palettePane.setHidable(true);
			varPane.setHidable(true);
			favoritePane.setHidable(true);
			
			if(palettePane.isHidden())
			{
				dm.showFrame(lang.get("mod.palette"));
				dm.showFrame(lang.get("mod.variables"));
				dm.showFrame(lang.get("sb.mode.favorites"));
				
				dm.activateFrame(lang.get("mod.palette"));
			}
			
			else
			{
				dm.hideFrame(lang.get("mod.palette"));
				dm.hideFrame(lang.get("mod.variables"));
				dm.hideFrame(lang.get("sb.mode.favorites"));
			}
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.design.arrange")))
		{			
			// Arrange and clean act only on the area currently shown and mark it dirty first.
			editArea.markDirty();
			editArea.refreshAllGroups(true);
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.design.events.show")))
		{			
			eventsWrapper.showAddEventPopup();
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.design.events.next")))
		{
			eventsWrapper.selectNextEvent();
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.design.events.prev")))
		{
			eventsWrapper.selectPrevEvent();
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.design.clean")))
		{			
			editArea.markDirty();
			editArea.removeFreestandingBlocks();
		}
		
		else if(e.getActionCommand().equals(lang.get("sb.design.reset")))
		{
			resetLayout();
		}
	}
	
	/**
	 * Wraps the modal properties dialog in the task manager's pre and post dialog calls. On OK the
	 * host tab is renamed, which requires it to be a SnippetDesignTab, the current tab is
	 * refreshed and the document marked dirty; the dialog is disposed whatever the result.
	 */
	public void editProperties()
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		SnippetPropertiesDialog dg = new SnippetPropertiesDialog(SW.get(), model);
		
		int result = dg.getResult();
		
		if (result == JOptionPane.OK_OPTION)
		{
			((SnippetDesignTab) tab).rename(dg.getNameField());
			SW.get().getWorkspace().refreshCurrentTab();
			markDirty();
		}
		
	    dg.dispose();
	    
	    SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	public void setLabelText(String text)
	{
		label.setText(text);
	}
	
	public Block getBlock(String tag)
	{
		return palette.getBlock(tag);
	}
	
	public void highlightInPalette(Block b)
	{
		palette.highlightInPalette(b);
	}
	
	public void refreshCustomPalette()
	{
		palette.refreshCustomPalette();
	}
	
	/**
	 * Rebuilds the favorites and makes this designer's palette the active one.
	 */
	public void updateFavorites()
	{
		favorites.recreateFavorites();
		FavoritePalette.setActivePalette(favorites);
	}
	
	/**
	 * Clicking favbutton shows and activates the favorites frame before it is refilled with the
	 * global favorites.
	 */
	public void showGlobalFavorites()
	{
		favbutton.doClick();
		favorites.refresh(lang.get("cat.globalfav"));
	}
	
	public void showGameFavorites()
	{
		favbutton.doClick();
		favorites.refresh(lang.get("cat.gamefav"));
	}
	
	public SAction getArrangeAction()
	{
		return arrangeAction;
	}
	
	public void refreshVarsPalette()
	{
		palette.refreshVarsPalette(model.getID());
	}
	
	/**
	 * Next and previous event are enabled only while an event is selected (selection not -1).
	 */
	public void refreshEventActions(int selection)
	{
		nextEventAction.setEnabled(selection != -1);
		prevEventAction.setEnabled(selection != -1);
	}
	
	public void switchedToDrawingEvent()
	{
		palette.getCategoryListing().switchedToDrawing();
	}
	
	public void switchedToCollisionEvent()
	{
		palette.getCategoryListing().switchedToCollision();
	}
	
	public void switchedToNormalEvent()
	{
		palette.getCategoryListing().switchedToNormal();
	}
	
	public Undo getUndoManager()
	{
		return undoManager;
	}
	
	public EventsPane getEventsPane()
	{
		return eventsWrapper;
	}
	
	//class name without its "scripts." or "code." package prefix
	public String getSnippetClassname()
	{
		// scripts.MyBehavior becomes MyBehavior and code.Foo becomes Foo; any name not starting
		// with code. loses its first eight characters.
		String name = model.getClassname();	
		
		int prefixLength = "scripts.".length();
		
		if(name.startsWith("code."))
		{
			prefixLength = "code.".length();
		}
		
		name = name.substring(prefixLength);
		
		return name;
	}
	
	/**
	 * Clears the set of events flagged with errors and removes the error marks from every current
	 * area.
	 */
	public void clearDesignModeErrors()
	{
		eventsWrapper.getEventsWithErrors().clear();
		eventsWrapper.repaintTable();
		
		for(EditArea area : editAreas.values())
		{
			area.removeAllErrorHighlights();
		}
	}
	
	/**
	 * Regenerates the AS3 template from getCode, then, if the behavior writer reports errors for
	 * this snippet, highlights errors area by area. Events whose first group is BYOB or custom are
	 * highlighted at once from offset -1; init events and the remaining events are then
	 * highlighted with line offsets worked out from the snippet's starting lines. Events that have
	 * errors are added to the events pane's set.
	 */
	public void highlightDesignModeErrors()
	{
		eventsWrapper.getEventsWithErrors().clear();
		
		if(model.isActor())
		{
			SnippetsWriter.createActorTemplateFromDesign(model.getClassname(), "AS3", getCode("AS3"));
		}
		
		else
		{
			SnippetsWriter.createSceneTemplateFromDesign(model.getClassname(), "AS3", getCode("AS3"));
		}
		
		String snipName = getSnippetClassname();
		
		BehaviorWriter bw = BehaviorWriter.getSoftly();
		
		if(bw == null || !bw.snippetShouldReportErrors(snipName))
		{
			return;
		}
		
		ArrayList<BehaviorEvent> sortedEvents = model.getSortedEvents(); 
		ArrayList<BehaviorEvent> sortedAdvanced = new ArrayList<BehaviorEvent>();
		ArrayList<BehaviorEvent> sortedInit = new ArrayList<BehaviorEvent>();
			
		// The Point is a mutable line counter: highlightErrors receives it and the code reads
		// offset.x back afterwards, so the x value carries the line position between calls.
		Point offset = new Point(-1, 0);
		
		for(BehaviorEvent e : sortedEvents)
	 	{
	 		EditArea area = editAreas.get(e.getID());
	 		
			for(Group g : area.getAllGroups().values())
			{
				// Only the first group matching either test counts for an event, thanks to the
				// break; an event thus lands in at most one of the two lists.
				if(g.getFirst() != null && (g.getFirst().isBYOB() || g.getFirst().isCustomEvent()))
				{
					sortedAdvanced.add(e);
					
					if(area.getEventID() != -1)
					{
						if(area.highlightErrors(offset))
						{
							eventsWrapper.getEventsWithErrors().add(e);
						}
					}
					
					offset.x = -1;
					
					break;
				}
					
				else if(g.getFirst() != null && g.getFirst().getDefinition().tag.equals("init"))
				{
					sortedInit.add(e);
					break;
				}
			}
	 	}
	 		
	 	// What remains in sortedEvents are events whose groups are neither BYOB, custom nor init.
	 	sortedEvents.removeAll(sortedAdvanced);
	 	sortedEvents.removeAll(sortedInit);
			
		// EditArea.startingLine must hold an entry for this class name; the offset base is the gap
		// between its first two starting lines minus one.
		int[] startLines = EditArea.startingLine.get(snipName);
		int trueOffset = startLines[1] - startLines[0] - 1;
		
		offset.x = startLines[1] - startLines[0] - 1;
		
		// With starting lines {10, 20} the base is 9; if an init area moves offset.x to 15,
		// trueOffset becomes 6 and offset.x resets to 9. After the loop one init event adds 9 + 1,
		// giving 16, the offset every remaining event starts from.
		for(BehaviorEvent e : sortedInit)
		{		
			EditArea area = editAreas.get(e.getID());
			
			if(area.getEventID() != -1)
			{			
				if(area.highlightErrors(offset))
				{
					eventsWrapper.getEventsWithErrors().add(e);
				}
			}
			
			trueOffset = offset.x - (startLines[1] - startLines[0] - 1);
			offset.x = startLines[1] - startLines[0] - 1;
		}
			
		if(sortedInit.size() > 0)
		{
			trueOffset += offset.x + sortedInit.size();
		}
		
		for(BehaviorEvent e : sortedEvents)
		{	
			EditArea area = editAreas.get(e.getID());
			offset.x = trueOffset;
				
			if(area.getEventID() != -1)
			{
				if(area.highlightErrors(offset))
				{
					eventsWrapper.getEventsWithErrors().add(e);
				}
			}
		} 
		
		//mark this snippet's errors as reported
		if(bw.snippetShouldReportErrors(snipName))
		{
			bw.snippetReportedErrors(snipName);
		}
		
		eventsWrapper.repaintTable();
	}
	
	/**
	 * Docks the palette, attributes and favorites frames with the same side value, and the
	 * 170-pixel events frame on another when events are enabled. favbutton is never placed in a
	 * container; it is only clicked through doClick.
	 */
	private void initModules()
	{
		dm.addFrame
		(
			palettePane = createModule
			(
				lang.get("mod.palette"),
				"res/sb/palette.png",
				SIDE_WIDTH, FRAME_HEIGHT,
				4,
				1,
				false,
				paletteWrapper,
				false
			)
		);

		dm.addFrame
		(
			varPane = createModule
			(
				lang.get("mod.variables"),
				"res/sb/attribute.png",
				SIDE_WIDTH, FRAME_HEIGHT + 120,
				4,
				1,
				false,
				varWrapper,
				false
			)
		); 
		
		dm.addFrame
		(
			favoritePane = createModule
			(
				lang.get("sb.mode.favorites"),
				"res/sb/favorite.png",
				SIDE_WIDTH, FRAME_HEIGHT + 120, 
				4,
				1,
				false,
				favoriteWrapper,
				false
			)
		);
		
		// Clicked to bring the favorites frame forward before a favorites list is shown.
		favbutton = new JButton(new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				dm.showFrame(lang.get("sb.mode.favorites"));
				dm.activateFrame(lang.get("sb.mode.favorites"));
			}
		});
		
		if(EventsPane.ENABLE_EVENTS)
		{
			dm.addFrame
			(
				eventsPane = createModule
				(
					"Events",
					"res/designer/clock.png",
					170, FRAME_HEIGHT + 120, 
					8,
					1,
					false,
					eventsWrapper,
					false
				)
			);
		}
	}
	
	/**
	 * Builds a frame with a fixed title, tab title and side title, fixed minimum width and
	 * preferred size, and no floating, hiding, docking, maximizing or rearranging. A frame titled
	 * Events gets the event border, noBorder gives an empty one, and autohide sets the initial
	 * mode to 2.
	 */
	private DockableFrame createModule(String title, String iconURL, int width, int height, int side, int index, boolean autohide, JComponent component, boolean noBorder)
	{
		DockableFrame frame = UI.createDockableFrame(title, Loader.loadIcon(iconURL), width, height);
		
		frame.setOpaque(false);
		frame.setBackground(Theme.LIGHT_BG_COLOR);
		frame.getContentPane().setBackground(Theme.LIGHT_BG_COLOR);
		
		frame.getContext().setInitSide(side);
		frame.getContext().setInitIndex(index);
		frame.setTitle(title);
		frame.setTabTitle(title);
		frame.setSideTitle(title);
		
		if(noBorder)
		{
			component.setBorder(BorderFactory.createEmptyBorder());
		}
		
		else if(title.equals("Events"))
		{
			component.setBorder(getEventModuleBorder());
		}
		
		else
		{
			component.setBorder(getModuleBorder());
		}
		
		if(autohide)
		{
			frame.getContext().setInitMode(2);
		}
		
		frame.setAvailableButtons(0);
		frame.getContentPane().add(component);
		frame.setFloatable(false);
		frame.setHidable(false);
		frame.setDockable(false);
		frame.setMaximizable(false);
		frame.setRearrangable(false);
		
		frame.setMinimumSize(new Dimension(width, 1));
		frame.setPreferredSize(new Dimension(width, height));
		
		return frame;
	}
	
	/**
	 * Both border helpers draw a 1-pixel line on the left, bottom and right in the theme
	 * background color, leaving the top open.
	 */
	private Border getEventModuleBorder()
	{
		return BorderFactory.createMatteBorder(0, 1, 1, 1, Theme.BG_COLOR);
	}
	
	private Border getModuleBorder()
	{
		return BorderFactory.createMatteBorder(0, 1, 1, 1, Theme.BG_COLOR);
	}
}
