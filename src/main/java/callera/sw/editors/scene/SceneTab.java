/*
 * Builds a scene editor tab that hosts several pages (the scene canvas, GUI, behaviors, a
 * per-scene event designer, physics and backgrounds) and swaps one at a time into a central view.
 * Construction creates the pages and finds or creates the scene's event snippet, and
 * init(AbstractEditor) must then be called to attach the owning editor. The title bar holding the
 * page buttons is built later on the event thread, and each page switch rebuilds the app's Edit
 * and View menus for the page now shown. save pushes every page's state into the model before
 * writing the scene, and close disposes everything and drops all references.
 */
package callera.sw.editors.scene;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.Menu;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.scene.dialogs.SceneProperties;
import callera.sw.editors.scene.gui.GUIPage;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.io.write.resource.SceneWriter;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.comp.TabGroupButton2;
import callera.sw.util.debug.Debug;

public final class SceneTab extends DockableHolderPanel implements AbstractEditorComponent, ActionListener
{	
	/**
	 * One language pack shared by all tabs supplies the localized button labels.
	 */
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * The scene ID is appended to form the event snippet's short class name, which is also the
	 * name searched for stale copies; for scene 7 it gives "SceneEvents_7".
	 */
	public static final String SSEVENT_NAME = "SceneEvents_";
	
	/**
	 * This prefix is joined to the short name for the full class name, so scene 7 gives
	 * "scripts.SceneEvents_7".
	 */
	private static final String PACKAGE_NAME = "scripts.";

	//Radio buttons to mark the active page
	private TabGroupButton main, gui, behavior, logic;
	/**
	 * The properties and test buttons are added without the ButtonGroup, so pressing them runs an
	 * action without changing which page button stays selected.
	 */
	private TabGroupButton2 properties;
	private TabGroupButton background;
	private TabGroupButton physics;
	private TabGroupButton2 testScene;
	
	/**
	 * This field is set only once the deferred runnable in init has run, and rename reads its
	 * label.
	 */
	private TitlePanel titlePanel;
	
	//Pages
	private JPanel currPage;
	/**
	 * This panel holds exactly one page at a time, and currPage records which one so that
	 * mountMenu and mountViewMenu can pick the matching menu entries.
	 */
	private JPanel currView;
	private SceneMainPage mainPage;
	private SceneBehaviorPage behaviorPage;
	private SceneMainPage propertyPage;
	private BackgroundPage backgroundPage;
	private PhysicsPage physicsPage;
	private GUIPage guiPage;
	private BottomSceneBar bottomBar;
	
	/**
	 * The editor is null until init(AbstractEditor) is called, and it is null again after close.
	 */
	private SceneEditor editor;
	
	/**
	 * The Events page wraps the snippet designer in its centre and, through setLogicBottomBar, an
	 * optional bar in its south.
	 */
	private JPanel sdWrapper;
	private SnippetDesigner sd;
	
	private CalleraDoc doc;
	private EditorSceneModel editorModel;
	/**
	 * This is the scene's own event snippet, found by the model's stored snippet ID or created in
	 * init when missing.
	 */
	private ISnippet eventSnippet;
		
	/**
	 * The bottom bar must exist before init, because the main page receives it.
	 */
	public SceneTab(CalleraDoc doc, SW parent, SceneModel model)
	{
		super(parent);
		this.doc = doc;
		bottomBar = new BottomSceneBar();
		init(parent, model);
	}
	
	/**
	 * This is the second stage of setup, and its cast means any editor other than a SceneEditor
	 * throws ClassCastException.
	 */
	public void init(AbstractEditor editor)
	{
		this.editor = (SceneEditor) editor;
		mainPage.init(editor);
	}

	/**
	 * The order of steps matters: getCanvas reads mainPage, createSSEvent reads editorModel's
	 * scene ID, and loadSnippet reads the designer's code, so each is built before the step that
	 * uses it.
	 */
	@SuppressWarnings(value = { "unchecked" })
	private void init(SW parent, final SceneModel model)
	{
		setLayout(new BorderLayout());
		
		currView = new JPanel();
		currView.setLayout(new BorderLayout());
		currView.setOpaque(false);

		mainPage = new SceneMainPage(this, bottomBar, doc, parent, model);
		guiPage = new GUIPage(this, doc, model); 
		
		editorModel = getCanvas().getModel();

		eventSnippet = (ISnippet) G.getGame().getSnippetList().get(model.getEventSnippetID());
		
		if(eventSnippet == null)
		{
			BaseSnippet oldCatch;
			// When the stored ID finds nothing, this loop removes every snippet still named
			// SceneEvents_<sceneID> until none is found, so the fresh snippet is the only one with
			// that name.
			while((oldCatch = G.getGame().getSnippetWithName(SSEVENT_NAME + model.getID())) != null)
			{
				G.getGame().getSnippetList().remove(oldCatch.getID());
			}

			eventSnippet = createSSEvent();
			
			// The new ID is stored in the model so the next open finds this snippet, and the app
			// is told that the behavior list changed.
			model.setEventSnippetID(eventSnippet.getID());			
			SW.get().getApp().updatedBehaviors();			
		}
		
		SW.get().getWorkspace().preloadSnippet(null, eventSnippet);

		sdWrapper = new JPanel();
		sdWrapper.setLayout(new BorderLayout());
		// The designer edits the snippet's user data, which saveSnippet later replaces with the
		// designer's text.
		sd = new SnippetDesigner(this, eventSnippet, eventSnippet.getUserData());
		sdWrapper.add(sd, BorderLayout.CENTER);
		
		loadSnippet();
		
		// The behavior page is always built on the event thread, and invokeAndWait blocks a caller
		// on another thread until it exists; a failure there is only logged.
		if(SwingUtilities.isEventDispatchThread())
		{
			behaviorPage = new SceneBehaviorPage(editorModel, doc);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						behaviorPage = new SceneBehaviorPage(editorModel, doc);
					}
				});
			}catch(Exception e)
			{
				Debug.error(e);
			}
		}		
				
		backgroundPage = new BackgroundPage(G.getGame(), model, doc);
		physicsPage = new PhysicsPage(this, getCanvas().getModel());
	
		// Adding the children is deferred to the event thread, and building TitlePanel calls
		// createTabPanel, so the page button fields stay null until this runs; only flipToMain
		// checks for that.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() 
            {
				add(currView, BorderLayout.CENTER);		
				add(titlePanel = new TitlePanel(model.getName()), BorderLayout.NORTH);		
				add(bottomBar, BorderLayout.SOUTH);   
            }
		});
	}
	
	public Designer getCanvas()
	{
		return mainPage.getCanvas();
	}
	
	public CalleraDoc getDocument()
	{
		return doc;
	}
	
	public AbstractEditor getEditor()
	{
		return editor;
	}
	
	public ISnippet getEventSnippet()
	{
		return eventSnippet;
	}
	
	public SnippetDesigner getSnippetDesigner()
	{
		return sd;
	}
	
	public String getSource()
	{
		return sd.getText();
	}
	
	/**
	 * Every page is saved into the scene model first, then the inspector's instance data, and the
	 * thumbnail and scene file are written last so they include all of those changes.
	 */
	public void save(boolean saveToMemory)
	{
		Designer d = getCanvas();
		
		saveSnippet();
		physicsPage.save();
		behaviorPage.save();	
		backgroundPage.save(d.getModel().getModel());
			
		d.getModel().getInspector().saveInstanceData();
		
		SceneWriter.saveThumbnailToDisk(G.getGame(), d);
		SceneWriter.write(d.getModel(), G.getGame());
	}
	
	// Saves the event design, regenerates its template and reloads the snippet.
	public void saveSnippet()
	{
		// Errors below are logged and not rethrown, so a caller cannot tell whether the reload
		// worked.
		sd.save();
		
		try
		{
			if (sd != null)
			{
				// The text is read before loadSnippet regenerates the template, then stored as
				// user data and preloaded again so the workspace sees the new design.
				String s = sd.getText();
				loadSnippet();
				eventSnippet.setUserData(s);
				SW.get().getWorkspace().preloadSnippet(null, eventSnippet);
			}

		}catch(Exception e)
		{
			Debug.error(e);
		}
	}
	
	public void loadSnippet()
	{
		// The actor or scene template is chosen by the snippet's kind, and the code is always
		// generated in AS3 from the designer.
		if(eventSnippet.isActor())
		{
			SnippetsWriter.createActorTemplateFromDesign(eventSnippet.getClassname(), "AS3", sd.getCode("AS3"));
		}
		else
		{
			SnippetsWriter.createSceneTemplateFromDesign(eventSnippet.getClassname(), "AS3", sd.getCode("AS3"));
		}
	}
	
	/**
	 * Only the main, behavior and Events pages add items to the Edit menu; the other pages leave
	 * it empty.
	 */
	public void mountMenu(JMenu menu)
	{
		//for edit menu
		if(currPage == mainPage)
		{
			mainPage.getCanvas().mountMenu(menu);
		}
		else if(currPage == behaviorPage)
		{								
			behaviorPage.mountMenu(menu);
		}
		else if(currPage == sdWrapper)
		{
			sd.mountMenu(menu);
		}
	}
	
	public void mountViewMenu(JMenu menu)
	{
		// The six items get keys 1 to 6 as accelerators, and each item's text is also its action
		// command, so actionPerformed must match these strings exactly.
		menu.addSeparator();
		
		createMenuItem("Show Main Page", KeyEvent.VK_1, menu);
		createMenuItem("Show Behaviors Page", KeyEvent.VK_2, menu);
		createMenuItem("Show Events Page", KeyEvent.VK_3, menu);
		createMenuItem("Show Physics Page", KeyEvent.VK_4, menu);
		createMenuItem("Show Backgrounds Page", KeyEvent.VK_5, menu);
		createMenuItem("Show Properties Page", KeyEvent.VK_6, menu);
		
		if(currPage == mainPage)
		{
			mainPage.mountViewMenu(menu);			
		}
	}
	
	private void createMenuItem(String text, int code, JMenu editMenu)
	{
		JMenuItem m;
		m = new JMenuItem(text);
		Menu.setAccelerator(m, code, false);
		m.addActionListener(this);
		editMenu.add(m);
	}
	
	/**
	 * A JMenuItem's action command defaults to its text, which is how these comparisons find the
	 * page chosen from the View menu.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String s;
		s = e.getActionCommand();
		
		if(s.equals("Show Main Page"))
		{
			flipToMain();
		}		
		else if(s.equals("Show Behaviors Page"))
		{
			flipToBehavior();
		}
		else if(s.equals("Show Events Page"))
		{
			flipToLogic();
		}			
		else if(s.equals("Show Physics Page"))
		{
			flipToPhysics();
		}
		else if(s.equals("Show Backgrounds Page"))
		{
			flipToBackground();
		}
		else if(s.equals("Show Properties Page"))
		{
			flipToProps();
		}
	}

	public JPanel createTabPanel()
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));		
		panel.setBorder(BorderFactory.createEmptyBorder(4, 0, 6, 0));
				
		// The page buttons share one group so that only one shows as selected, and flipToMain at
		// the end shows the main page now that the buttons exist.
		ButtonGroup group = new ButtonGroup();
		panel.add(main = addButton(1, lang.get("scene.top.main"), panel, group));
		gui = new TabGroupButton(1, lang.get("scene.top.gui"));
		panel.add(behavior = addButton(2, lang.get("scene.top.behavior"), panel, group));
		panel.add(logic = addButton(2, "Events", panel, group));
		panel.add(physics = addButton(2, lang.get("scene.top.physics"), panel, group));
		panel.add(background = addButton(2, lang.get("scene.top.background"), panel, group));
		panel.add(properties = addButton2(3, lang.get("scene.top.properties"), panel, null));
		panel.add(Box.createHorizontalGlue());
		panel.add(testScene = addButton2(0, lang.get("scene.top.test"), panel, null));	
		testScene.switchToGreenTheme();
		
		main.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				switchToMain(false);
			}			
		});
		
		gui.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				switchToGUI();
			}			
		});
		
		behavior.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				switchToBehavior(false);
			}			
		});

		logic.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				switchToLogic(false);
			}			
		});
		
		physics.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				switchToPhysics();
			}			
		});

		background.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				switchToBackground(false);
			}			
		});
		
		properties.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				SceneTab.this.showScenePropertiesDialog();
			}			
		});

		testScene.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				SceneTab.this.testScene();
			}			
		});
		
		flipToMain();
		
		return panel;
	}
	
	private void testScene()
	{
		SW.get().getApp().tryPreview
		(
			getCanvas().getModel().getModel().getID(), 
			false,
			false,
			false,
			-1,
			false
		);
	}

	/**
	 * The dialog is wrapped in the task manager's pre- and post-show calls; only a result of 0
	 * renames, refreshes and marks the document dirty. Trimmed names are compared, so "Level 1 "
	 * to "Level 1" counts as unchanged.
	 */
	private void showScenePropertiesDialog()
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		String oldName = getCanvas().getModel().getModel().getName().trim();
		int result = SceneProperties.showEditSceneDialog
		(
			G.getGame(), 
			getCanvas().getModel(), 
			SW.get()
		);
		
		if(result == 0)
		{
			String newName = getCanvas().getModel().getModel().getName().trim();
			
			if(!oldName.equals(newName))
			{
				rename(newName);
			}
			
			SW.get().getWorkspace().refreshCurrentTab();
			SW.get().getWorkspace().getCurrentDocument().markAsDirty();
		}
		
		SW.get().getApp().getTaskManager().postShowDialog(false);
	}

	/**
	 * Button listeners pass false because their button is already selected, while other callers
	 * pass true to sync the button; the bottom bar shows only on the main and GUI pages.
	 */
	public void switchToMain(boolean switchButton)
	{
		switchToPage(mainPage);
		bottomBar.setVisible(true);
		if(switchButton)
			main.setSelected(true);
	}
	
	public void switchToGUI()
	{
		switchToPage(guiPage);
		bottomBar.setVisible(true);
	}

	public void switchToBehavior(boolean switchButton)
	{
		switchToPage(behaviorPage);
		bottomBar.setVisible(false);
		if(switchButton)
			behavior.setSelected(true);
	}

	public void switchToLogic(boolean switchButton)
	{
		switchToPage(sdWrapper);
		bottomBar.setVisible(false);
		if(switchButton)
			logic.setSelected(true);
	}

	public void switchToProperty() 
	{
		showScenePropertiesDialog();
	}
	
	public void switchToBackground(boolean switchButton) 
	{
		switchToPage(backgroundPage);
		bottomBar.setVisible(false);
		if(switchButton)
			background.setSelected(true);
	}
	
	public void switchToPhysics()
	{
		switchToPage(physicsPage);
		bottomBar.setVisible(false);
	}

	public void switchToPage(JPanel page)
	{
		// currPage is set first because the menu methods below read it, and revalidate and repaint
		// are needed because removeAll and add do not lay out the view again.
		currPage = page;
		currView.removeAll();
		currView.add(page, BorderLayout.CENTER);
		currView.revalidate();
		currView.repaint();
		
		// Each menu is emptied and refilled: populateViewMenu restores the standard View items
		// before this tab appends its own.
		SW.get().getApp().unmountEditMenu();
		mountMenu(SW.get().getApp().getEditMenu());
		SW.get().getApp().unmountViewMenu();
		SW.get().getApp().populateViewMenu(SW.get().getApp().getViewMenu());
		mountViewMenu(SW.get().getApp().getViewMenu());
	}		
	
	/**
	 * A null group leaves the button outside any exclusive selection.
	 */
	private TabGroupButton addButton(int style, String s, JPanel panel, ButtonGroup group)
	{
		TabGroupButton b = new TabGroupButton(style, s);		
		panel.add(b);
		if(group != null)
			group.add(b);		
		b.switchToBlueTheme();
		return b;
	}
	
	private TabGroupButton2 addButton2(int style, String s, JPanel panel, ButtonGroup group)
	{
		TabGroupButton2 b = new TabGroupButton2(style, s);		
		panel.add(b);
		if(group != null)
			group.add(b);		
		b.switchToBlueTheme();
		return b;
	}
	
	//Header bar with the scene name and the page tabs
	class TitlePanel extends PaintPanel
	{
		/**
		 * The label is public so rename can update the shown scene name.
		 */
		public JLabel nameLabel;
		
		public TitlePanel(String name)
		{
			// The bar paints a vertical gradient at 35 pixels high; its preferred width of 1 lets
			// the layout stretch it.
			this.setVertical(true);
			this.setStartColor(Theme.COMMAND_BAR_START);
			this.setEndColor(Theme.COMMAND_BAR_END);		
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));		
			setPreferredSize(new Dimension(1, 35));
			
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0), BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR)));
		
			nameLabel = HudWidgetFactory.createHudLabel(name);
			nameLabel.setForeground(Theme.TEXT_COLOR);		
			nameLabel.setFont(Fonts.getTitleBoldFont());
			
			add(Box.createHorizontalStrut(6));
			add(nameLabel);
			add(Box.createHorizontalGlue());
			
			// Building the tab panel here assigns the outer class's button fields and shows the
			// main page.
			JPanel tabPanel = createTabPanel();
			add(tabPanel);
			add(Box.createHorizontalStrut(8));
		}
	}

	public void flipToMain()
	{
		// This returns early while the buttons do not exist yet, for example when importState runs
		// before the deferred title bar is built.
		if(main == null)
		{
			return;
		}
		
		main.setSelected(true);
		switchToMain(false);
	}

	public void rename(String newName)
	{
		getCanvas().getModel().getModel().setName(newName);
		SW.get().getWorkspace().refreshCurrentTab();
		getDocument().markAsDirty();
		titlePanel.nameLabel.setText(newName);
	}
		
	public void onDeleteResource(AbstractResource resource)
	{	
		behaviorPage.onDeleteResource(resource);
	}

	public void onCancelNewSceneSpecificSnippet(ISnippet snip)
	{	
		behaviorPage.onCancelNewSceneSpecificSnippet(snip);
	}
	
	public void close()
	{
		// After close every field below is null, so the tab cannot be used again.
		removeAll();
		
		mainPage.dispose();
		behaviorPage.dispose();
		backgroundPage.dispose();
		physicsPage.dispose();
		guiPage.dispose();
		
		editor.dispose();
		sd.close();
		
		bottomBar.removeAll();
		sdWrapper.removeAll();
		currView.removeAll();
		
		mainPage = null;
		behaviorPage = null;
		propertyPage = null;
		backgroundPage = null;
		physicsPage = null;
		guiPage = null;
		
		editor = null;
		
		doc = null;
		sd = null;
		eventSnippet = null;
		
		main = null;
		gui = null;
		behavior = null;
		properties = null;
		background = null;
		physics = null;
		testScene = null;
		
		bottomBar = null;
		currView = null;
		currPage = null;
		titlePanel = null;
	}
	
	public SceneBehaviorPage getBehaviorPage()
	{
		return behaviorPage;
	}
	
	public BackgroundPage getBackgroundPage()
	{
		return backgroundPage;
	}
	
	public void flipToBehavior()
	{
		// The button is selected directly, then the page is switched with false because the button
		// is already in sync.
		behavior.setSelected(true);
		switchToBehavior(false);
	}
	
	public void flipToLogic()
	{
		logic.setSelected(true);
		switchToLogic(false);
	}
	
	public void flipToBackground()
	{
		background.setSelected(true);
		switchToBackground(false);
	}
	
	public void flipToPhysics()
	{
		physics.setSelected(true);
		switchToPhysics();
	}
	
	public void flipToProps()
	{
		switchToProperty();
	}
	
	public String exportState()
	{
		// This gives the selected page as a key that importState accepts, or "" when no button is
		// selected.
		if(main.isSelected())
		{
			return "main";
		}
		else if(behavior.isSelected())
		{
			return "behavior";
		}
		else if(background.isSelected())
		{
			return "background";
		}
		else if(physics.isSelected())
		{
			return "physics";
		}
		else if(properties.isSelected())
		{
			return "props";
		}
		else if(logic.isSelected())
		{
			return "logic";
		}
		return "";
	}
	
	public void importState(String state)
	{
		// An unknown key, or "", leaves the current page as it is, and "props" opens the
		// properties dialog instead of a page.
		if(state.equals("main"))
		{
			flipToMain();
		}
		else if(state.equals("behavior"))
		{
			flipToBehavior();
		}
		else if(state.equals("background"))
		{
			flipToBackground();
		}
		else if(state.equals("physics"))
		{
			flipToPhysics();
		}
		else if(state.equals("props"))
		{
			flipToProps();
		}
		else if(state.equals("logic"))
		{
			flipToLogic();
		}
	}
	
	public void setLogicBottomBar(JComponent logicBottomBar)
	{
		sdWrapper.add(logicBottomBar, BorderLayout.SOUTH);
	}
	
	private ISnippet createSSEvent()
	{		
		// This allocates the next snippet ID, writes an icon to snippets/<ID>.png, copies the base
		// scene design to snippets/SceneEvents_<sceneID>.design, then registers the snippet and
		// marks the document dirty. For ID 12 and scene 7 that is snippets/12.png and
		// snippets/SceneEvents_7.design. Any exception is logged and null is returned.
		try
		{
			int ID = G.getGame().getNextSnippetID();
			int sceneID = editorModel.getModel().getID();
			String stype = "scene";
			String language = "";
			String template = "res/snippet/design-base-scene";
			
			String shortClassName = SSEVENT_NAME + sceneID;
			String className = PACKAGE_NAME + shortClassName;
			String packageName = PACKAGE_NAME;
			
			BaseSnippet s = new ISnippet(ID, shortClassName, className, -1, "Scene Specific Events", false, -1, 0, stype, true, sceneID, true, false, packageName, language);
			
			((ISnippet) s).setAttachedEvent(true);
			((ISnippet) s).setSceneID(editorModel.getModel().getID());
			
			String url = "snippets/" + ID + ".png";
			
			ImageIcon icon = Loader.loadIcon("res/snippet/icon.png");
			s.setIcon(icon.getImage());
			byte[] bytes = FileUtil.imageToByte(icon.getImage(), "png");

			FileUtil.writeToGameFile(G.getGame(), url, bytes);					
						
			InputStream is = Loader.getResourceAsStream(template);
			String design = new String(FileUtil.readFully(is));
			
			FileUtil.writeToGameFile(G.getGame(), "snippets/" + shortClassName + ".design", design.getBytes());
			G.getGame().getSnippetList().put(ID, s);
			doc.markAsDirty();
			return (ISnippet) s;
			
		}
		catch(Exception ex)
		{
			Debug.error(ex);
			return null;
		}
	}
	
	public void highlightDesignModeErrors()
	{
		// The view switches to the Events page first so the highlighted errors are visible.
		flipToLogic();
		sd.highlightDesignModeErrors();
	}	
}
