/*
 * Builds the editing view for one actor type, switching among appearance, behavior, events,
 * collision, physics and properties pages inside a single container beneath a title bar of tab
 * buttons. Construction finds the actor's event snippet by its stored ID, or creates and registers
 * a new one, then hands it to a snippet designer that forms the events page. Each page switch also
 * rebuilds the application's Edit and View menus. The title bar, and with it every tab button, is
 * built only in a deferred Swing task, so button-dependent methods need that task to have run.
 * save pushes the designer and every page back into the model, then sizes the sprite.
 */
package callera.sw.editors.actor;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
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

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.App;
import callera.sw.app.Menu;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;
import callera.sw.editors.actor.appearance.AnimationListModel;
import callera.sw.editors.actor.appearance.AppearancePage;
import callera.sw.editors.actor.behavior.BehaviorPage;
import callera.sw.editors.actor.collision.CollisionPage;
import callera.sw.editors.actor.phys.PhysicsPage;
import callera.sw.editors.scene.SceneEditor;
import callera.sw.editors.scene.SceneTab;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.editors.snippet.vars.SceneChooser;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.comp.TabGroupButton2;
import callera.sw.util.debug.Debug;

@SuppressWarnings("serial")
public class ActorTab extends JPanel implements AbstractEditorComponent, ActionListener
{
	/**
	 * Shared by all instances; supplies the localized tab-button captions.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * These labels also serve as action commands: a JMenuItem built from one reports its text as
	 * its command, which actionPerformed matches against these same constants.
	 */
	private static final String SHOW_PROPERTIES_PAGE = "Show Properties Page";
	private static final String SHOW_PHYSICS_PAGE = "Show Physics Page";
	private static final String SHOW_COLLISION_PAGE = "Show Collision Page";
	private static final String SHOW_EVENTS_PAGE = "Show Events Page";
	private static final String SHOW_BEHAVIOR_PAGE = "Show Behavior Page";
	private static final String SHOW_APPEARANCE_PAGE = "Show Appearance Page";
   
    /**
     * createASEvent builds its short class name from an equal literal, so the constructor's
     * cleanup loop finds event snippets left by earlier runs.
     */
    public static final String ASEVENT_NAME = "ActorEvents_";
    /**
     * Prepended to the short class name. For actor 7 this gives scripts.ActorEvents_7.
     */
    private static final String PACKAGE_NAME = "scripts.";
    
    private ActorEditor editor;
    private CalleraDoc doc;
	
	private TabGroupButton appearance;
	private TabGroupButton behavior;
	private TabGroupButton logic;
	private TabGroupButton collision;
	private TabGroupButton physics;
	private TabGroupButton properties;
    private TabGroupButton2 attach;
	    
	private TitlePanel titlePanel;
	
	/**
	 * Holds the visible page as its only child, in the CENTER slot.
	 */
	private JPanel currView;
    /**
     * Identity of the shown page; mountMenu compares against it to choose which page's Edit items
     * to mount.
     */
    private JPanel currPage;
    
    private AppearancePage appearancePage;
    private BehaviorPage behaviorPage;
    private CollisionPage collisionPage;
    private PhysicsPage physicsPage;
    private PropertyPage propertyPage;
    
    /**
     * The constructor sets model and workingModel to the same object, and likewise spriteModel and
     * workingSpriteModel. Pages edit through the working references, while save resets the
     * workspace copy through model.
     */
    private IActorType model;
	private IActorType workingModel;
    private EditableSprite spriteModel;
	private EditableSprite workingSpriteModel;
	
    /**
     * Serves as the events page: the designer sits in CENTER and setLogicBottomBar may add a bar
     * in SOUTH.
     */
    private JPanel sdWrapper;
	private SnippetDesigner sd;
    private ISnippet eventSnippet;

    public ActorTab(CalleraDoc doc, IActorType model)
    {
        this.model = model;
        this.workingModel = model;
        this.spriteModel = (EditableSprite) model.getSprite();
        this.workingSpriteModel = spriteModel;
        this.doc = doc;

        setLayout(new BorderLayout());

        currView = new JPanel();
        currView.setLayout(new BorderLayout());
        currView.setOpaque(false);

        // The appearance and collision pages share this list model so they see the same
        // animations. init runs only after both pages exist, because it takes both.
        AnimationListModel listModel =
            new AnimationListModel(workingSpriteModel);
        appearancePage = new AppearancePage(this, workingSpriteModel, listModel);
        
        behaviorPage = new BehaviorPage(this, workingModel, true);
        physicsPage = new PhysicsPage(this, workingModel.getBody(), workingModel);
        collisionPage = new CollisionPage(this, workingSpriteModel, listModel, true);
        propertyPage = new PropertyPage(this, workingModel);

        listModel.init(appearancePage, collisionPage);

        // Looks the snippet up by the ID stored on the actor; a null result means the actor has no
        // live event snippet.
        eventSnippet = (ISnippet) G.getGame().getSnippetList().get(model.getEventSnippetID());

        if(eventSnippet == null)
        {
            BaseSnippet oldCatch;
            // Each lookup returns one match, so the loop repeats until none is left. This deletes
            // every stale snippet carrying this actor's event name before a fresh one is made.
            while ((oldCatch = G.getGame().getSnippetWithName(ASEVENT_NAME + model.getID())) != null)
            {
                G.getGame().getSnippetList().remove(oldCatch.getID());
            }

            // doc must already be set above, because createASEvent marks it dirty.
            eventSnippet = createASEvent();
            // Storing the new ID lets the next open take the lookup path above instead of creating
            // another snippet.
            model.setEventSnippetID(eventSnippet.getID());
            SW.get().getApp().updatedBehaviors();
        }

        SW.get().getWorkspace().preloadSnippet(null, eventSnippet);

        sdWrapper = new JPanel();
        sdWrapper.setLayout(new BorderLayout());

        // The designer starts from the snippet's user data, which saveSnippet later overwrites
        // with the designer's text.
        sd = new SnippetDesigner(this, eventSnippet, eventSnippet.getUserData());
        sdWrapper.add(sd, BorderLayout.CENTER);

        // Generates the AS3 template from the design just loaded.
        loadSnippet();

        // Deferred to the Swing event queue. Building TitlePanel calls createTabPanel, which
        // creates every tab button and selects the appearance page. Until this runs, titlePanel
        // and the buttons are null.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                appearancePage.refreshList();
                collisionPage.refreshList();

                add(currView, BorderLayout.CENTER);
                add(titlePanel = new TitlePanel(model.getName()), BorderLayout.NORTH);
            }
        });
    }
	
	/**
	 * Buttons in the ButtonGroup allow one selected page at a time. attach stays outside the group
	 * because it starts an action rather than showing a page.
	 */
	public JPanel createTabPanel()
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(4, 0, 6, 0));
		ButtonGroup group = new ButtonGroup();
	
		panel.add(appearance = addButton(1, lang.get("actor.top.appearance"), panel, group));
		panel.add(behavior = addButton(2, lang.get("actor.top.behavior"), panel, group));
		panel.add(logic = addButton(2, "Events", panel, group));
		panel.add(collision = addButton(2, lang.get("actor.top.collision"), panel, group));
		panel.add(physics = addButton(2, lang.get("actor.top.physics"), panel, group));
		panel.add(properties = addButton(3, lang.get("actor.top.properties"), panel, group));
		// The glue pushes the attach button to the right edge.
		panel.add(Box.createHorizontalGlue());
		panel.add(attach = addButton2(0, lang.get("actor.top.attach"), panel));
		attach.switchToGreenTheme();
		
		appearance.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				switchToAppearance();	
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
		
		collision.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				switchToCollision();	
			}
		});
		
		properties.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				switchToProperty();
			}
		});
		
        attach.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                attach(workingModel);
            }
        });
		
		// The appearance button was assigned just above, so this selects it and shows the
		// appearance page as the initial view.
		flipToAppearance();
		
		return panel;
	}
	
	/**
	 * Static, so it can run without a tab. The task manager's pre and post calls surround the
	 * modal scene chooser. When the chooser yields no scene, nothing is opened.
	 */
	public static void attach(IActorType model)
	{
        SW.get().getApp().getTaskManager().preShowDialog(false);
	    
	    SceneModel scene = chooseScene();

        if (scene != null)
        {
            // Opens the scene without waiting on it. The callback does the palette setup once
            // opening finishes.
            SW.get().getWorkspace().openResource(scene, false, new AttachCallback(model, scene, SW.get().getApp()));
        }
        
        SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	public static class AttachCallback extends AppCallback
	{
	    private AbstractResource resource;
	    private IActorType model;
	    
        public AttachCallback(IActorType model, AbstractResource r, App app)
        {
            super(app);
            this.resource = r;
            this.model = model;
        }

        @Override
        public void callWhenDone(boolean status)
        {
            SceneModel scene = (SceneModel) resource;
            CalleraDoc doc = SW.get().getWorkspace().getDocumentForResource(scene);
            
            if(doc != null)
            {
                SceneEditor editor = (SceneEditor) doc.getResourceEditor();
                SceneTab tab = (SceneTab) editor.getEditorComponent();
                tab.switchToMain(true);
                tab.getCanvas().workWithActorsAndTiles();
                tab.getCanvas().usePencil();
                tab.getCanvas().switchToActorPalette();
                tab.getCanvas().selectActorInPalette(model);
            }
        }
	}
	
	/**
	 * The chosen scene is read before the chooser is disposed. attach treats a null result as a
	 * cancelled choice.
	 */
	private static SceneModel chooseScene()
	{
	    SceneChooser chooser = new SceneChooser(null);
	    
	    SceneModel result = chooser.getChosenScene();
	    chooser.dispose();

	    return result;
	}
	
	/**
	 * Placed under the designer on the events page.
	 */
	public void setLogicBottomBar(JComponent logicBottomBar)
	{
	    sdWrapper.add(logicBottomBar, BorderLayout.SOUTH);
	}
	
	public void switchToAppearance()
	{
		switchToPage(appearancePage);
	}
	
	/**
	 * Pass true when the call does not come from the button itself, so the button's selection
	 * follows the page. Button clicks pass false because the click already selected it.
	 */
	public void switchToBehavior(boolean switchButton)
	{
		switchToPage(behaviorPage);
			
		if(switchButton)
	    {
	        behavior.setSelected(true);
	    }
	}
	
    public void switchToLogic(boolean switchButton)
    {    	
    	switchToPage(sdWrapper);
    	
    	if(switchButton)
        {
        	logic.setSelected(true);
        }
    }
	
    public void switchToPhysics()
    {
        switchToPage(physicsPage);
    }
    
    public void switchToCollision()
    {
    	switchToPage(collisionPage);
    }
    
    public void switchToProperty()
    {
        switchToPage(propertyPage);
    }
	
    /**
     * Every page switch goes through here, so the menus always match the visible page.
     */
    public void switchToPage(JPanel page)
    {
        // Must be set before mountMenu below, which dispatches on this field.
        currPage = page;
    	
    	currView.removeAll();
        currView.add(page, BorderLayout.CENTER);
        
        currView.revalidate();
        currView.repaint();
        
        // The old page's Edit items are unmounted first so they do not pile up across switches.
        SW.get().getApp().unmountEditMenu();
        mountMenu(SW.get().getApp().getEditMenu());
        
        // The View menu is rebuilt from the application's base items, then this tab appends its
        // page shortcuts.
        SW.get().getApp().unmountViewMenu();
        SW.get().getApp().populateViewMenu(SW.get().getApp().getViewMenu());
        mountViewMenu(SW.get().getApp().getViewMenu());			
    }
	    
	/**
	 * Adds the button to both the panel and the group and applies the blue theme. The caller keeps
	 * the returned reference for selection and listeners.
	 */
	private TabGroupButton addButton(int style, String text, JPanel panel, ButtonGroup group)
	{
		TabGroupButton button = new TabGroupButton(style, text);
		panel.add(button);
		group.add(button);		
		button.switchToBlueTheme();		
		
		return button;
	}
    
    private TabGroupButton2 addButton2(int style, String text, JPanel panel)
    {
        TabGroupButton2 button = new TabGroupButton2(style, text);
        panel.add(button);
        
        return button;
    }
    
	/**
	 * Gradient title bar showing the actor name on the left and the tab buttons on the right.
	 */
	class TitlePanel extends PaintPanel
	{
		public JLabel nameLabel;
		
	    public TitlePanel(String name)
	    {
	        setVertical(true);
	        setStartColor(Theme.COMMAND_BAR_START);
	        setEndColor(Theme.COMMAND_BAR_END);
	        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	        // Width 1 is harmless: BorderLayout NORTH stretches the bar to full width, so only the
	        // 35-pixel height matters.
	        setPreferredSize(new Dimension(1, 35));       
	        // A 2-pixel empty gap on top and a 1-pixel line along the bottom edge.
	        setBorder(BorderFactory.createCompoundBorder(
	        		BorderFactory.createEmptyBorder(2, 0, 0, 0),
	        		BorderFactory.createMatteBorder(0,0,1,0, Theme.BORDER_COLOR)
	        ));

	        nameLabel = HudWidgetFactory.createHudLabel(name);
	        nameLabel.setForeground(Theme.TEXT_COLOR);
	        nameLabel.setFont(Fonts.getTitleBoldFont());
	        
	        add(Box.createHorizontalStrut(6));
	        add(nameLabel);
	        add(Box.createHorizontalGlue());
	        
	        // Building the title bar is what creates the tab buttons.
	        JPanel tabPanel = createTabPanel(); 
	        add(tabPanel);
	        add(Box.createHorizontalStrut(8));
	    }
	    
	    /**
	     * Clears the label and children and hides the bar; close calls this.
	     */
	    public void dispose()
	    {
	    	nameLabel = null;
	    	removeAll();
	    	setVisible(false);
	    }
	}
	
	/**
	 * The cast requires an ActorEditor; any other editor type throws ClassCastException.
	 */
	public void init(AbstractEditor editor)
	{
		this.editor = (ActorEditor) editor;	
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
	 * saveSnippet runs first, so the design text and template are stored before the pages save.
	 * The sprite is then sized and the workspace working copy reset.
	 */
	public void save(boolean saveToMemory)
	{
		saveSnippet();
		
		appearancePage.save();
	    behaviorPage.save();
	    physicsPage.save();
		collisionPage.save();
		propertyPage.save();
		
        // Size comes from frame 0 of the default animation. A 32x48 first frame gives 32x48. A
        // missing animation or frame leaves the 16x16 default.
        int defAnim = workingSpriteModel.getDefaultAnimation();
        EditableAnimation anim = (EditableAnimation) workingSpriteModel.getAnimation(defAnim);

        int width = 16;
        int height = 16;
        
        if(anim != null)
        {
            Image img = anim.getImage(0);
            
            if(img != null)
            {
                width = img.getWidth(null);
                height = img.getHeight(null);
            }
        }
	    
        workingSpriteModel.setWidth(width);
        workingSpriteModel.setHeight(height);
	    
	    // Runs last, after all page data and the sprite size are written.
	    SW.get().getWorkspace().resetWorkingCopy(model);
	}
	
	/**
	 * After the designer saves, its text becomes the snippet's user data, then the snippet is
	 * preloaded again and the template rebuilt. Any exception is only logged, so callers such as
	 * save continue.
	 */
	public void saveSnippet()
	{				
		sd.save();
		
		try
		{
			if(sd != null)
			{
				String text = sd.getText();
				eventSnippet.setUserData(text);
				SW.get().getWorkspace().preloadSnippet(null, eventSnippet);
				loadSnippet();		
			}
		}
		
		catch(Exception e)
		{	
			Debug.error(e);		
		}
	}
	
	/**
	 * isActor picks the actor or the scene template writer. Both always take the designer's AS3
	 * code under the snippet's class name.
	 */
	public void loadSnippet()
	{
		if (eventSnippet.isActor())
		{
			SnippetsWriter.createActorTemplateFromDesign(eventSnippet.getClassname(), "AS3", sd.getCode("AS3"));
		}
		else
		{
			SnippetsWriter.createSceneTemplateFromDesign(eventSnippet.getClassname(), "AS3", sd.getCode("AS3"));			
		}
	}
	
	/**
	 * Matches currPage by identity. A page not listed here mounts no Edit items.
	 */
	public void mountMenu(JMenu editMenu)
	{		
		if(currPage == appearancePage)
		{
			appearancePage.mountMenu(editMenu);
		}
		
		else if(currPage == behaviorPage)
		{
			behaviorPage.mountMenu(editMenu);
		}
		
		else if(currPage == physicsPage)
		{
		    physicsPage.mountMenu(editMenu);
		}
		
		else if(currPage == collisionPage)
		{
			collisionPage.mountMenu(editMenu);
		}
		
		else if(currPage == propertyPage)
		{
			propertyPage.mountMenu(editMenu);
		}
		
		else if(currPage == sdWrapper)
		{
			sd.mountMenu(editMenu);
		}
	}
    
    /**
     * switchToPage passes the View menu here, despite the parameter name. Keys 1 to 6 follow the
     * tab-button order.
     */
    public void mountViewMenu(JMenu editMenu)
    {
        editMenu.addSeparator();
        
        createMenuItem(SHOW_APPEARANCE_PAGE, KeyEvent.VK_1, editMenu);
        createMenuItem(SHOW_BEHAVIOR_PAGE, KeyEvent.VK_2, editMenu);
        createMenuItem(SHOW_EVENTS_PAGE, KeyEvent.VK_3, editMenu);
        createMenuItem(SHOW_COLLISION_PAGE, KeyEvent.VK_4, editMenu);
        createMenuItem(SHOW_PHYSICS_PAGE, KeyEvent.VK_5, editMenu);
        createMenuItem(SHOW_PROPERTIES_PAGE, KeyEvent.VK_6, editMenu);
    }
    
    /**
     * The text doubles as the action command, and this tab is the listener, so actionPerformed
     * receives the click.
     */
    private void createMenuItem(String text, int code, JMenu editMenu)
    {
        JMenuItem m = new JMenuItem(text);
        Menu.setAccelerator(m, code, false);
        m.addActionListener(this);
        editMenu.add(m);    
    }
	
	/**
	 * Uses the flipTo methods so the tab buttons follow menu shortcuts. Unknown commands are
	 * ignored.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		
        if (command.equals(SHOW_APPEARANCE_PAGE))
        {
            flipToAppearance();
        }
        else if (command.equals(SHOW_BEHAVIOR_PAGE))
        {
        	flipToBehavior();
        }
        else if (command.equals(SHOW_EVENTS_PAGE))
        {
        	flipToLogic();
        }
        else if (command.equals(SHOW_COLLISION_PAGE))
        {
        	flipToCollision();
        }
        else if (command.equals(SHOW_PHYSICS_PAGE))
        {
        	flipToPhysics();
        }
        else if (command.equals(SHOW_PROPERTIES_PAGE))
        {
        	flipToProps();
        }
	}
	
	public void onDeleteResource(AbstractResource resource)
	{
		behaviorPage.onDeleteResource(resource);
	}

	public void onModifyGroup()
	{
		propertyPage.refresh();
	}
	
    /**
     * The name goes onto model and the document is marked dirty. The title label update needs
     * titlePanel, so this works only after the deferred setup.
     */
    public void rename(String newName)
    {
        model.setName(newName);
        SW.get().getWorkspace().refreshCurrentTab();
        this.getDocument().markAsDirty();
        titlePanel.nameLabel.setText(newName);
    }
    
    public CollisionPage getCollisionPage()
    {
    	return collisionPage;
    }
    
    public AppearancePage getAppearancePage()
    {
        return appearancePage;
    }
    
    public BehaviorPage getBehaviorPage()
    {
    	return behaviorPage;
    }
    
    /**
     * The null check makes this a no-op before the buttons exist. The other flipTo methods lack
     * that check and need the buttons.
     */
    public void flipToAppearance()
    {
    	if(appearance != null)
    	{
    		appearance.setSelected(true);
    		switchToAppearance();
    	}
    }
    
    /**
     * The designer and title bar are closed while their references are still set, then the pages
     * are disposed and the fields cleared. The tab is not meant to be used afterward.
     */
    public void close()
    {
    	editor = null;
        doc = null;
    	
    	sd.close();    	
    	titlePanel.dispose();
    	
    	currView = null;
        currPage = null;
    	
    	appearancePage.dispose();
        behaviorPage.dispose();
        collisionPage.dispose();
        physicsPage.dispose();
        propertyPage.dispose();
        
        model = null;
        workingModel = null;
        spriteModel = null;
        workingSpriteModel = null;
    	
    	sd = null;
    	
    	removeAll();
    	setVisible(false);
    }
    
    public void flipToBehavior()
    {
    	behavior.setSelected(true);
    	switchToBehavior(false);
    }
    
    public void flipToLogic()
    {
        logic.setSelected(true);
        switchToLogic(false);
    }

    public void flipToCollision()
    {
    	collision.setSelected(true);
    	switchToCollision();
    }
    
    public void flipToPhysics()
    {
    	physics.setSelected(true);
    	switchToPhysics();
    }
    
    public void flipToProps()
    {
    	properties.setSelected(true);
    	switchToProperty();
    }
    
    /**
     * Yields a token that importState accepts, checked in a fixed order. It yields an empty string
     * when no page button is selected.
     */
    public String exportState()
    {
    	if(appearance.isSelected())
    	{
    		return "appearance";
    	}
    	
    	else if(behavior.isSelected())
    	{
    		return "behavior";
    	}
    	
    	else if(collision.isSelected())
    	{
    		return "collision";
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
    
    /**
     * Reverses exportState. state must be non-null, and any unknown token, including the empty
     * string, leaves the page unchanged.
     */
    public void importState(String state)
    {
    	if(state.equals("appearance"))
    	{
    		flipToAppearance();
    	}
    	
    	else if(state.equals("behavior"))
    	{
    		flipToBehavior();
    	}
    	
    	else if(state.equals("collision"))
    	{
    		flipToCollision();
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
    
    /**
     * Registers a new event snippet for this actor. It writes the default icon to snippets/ID.png
     * and copies the design template to snippets/ActorEvents_ACTORID.design, then adds the snippet
     * to the game's list and marks the document dirty. For snippet ID 12 and actor 7, the files
     * are snippets/12.png and snippets/ActorEvents_7.design.
     */
    private ISnippet createASEvent()
    {
        try
        {
            int ID = G.getGame().getNextSnippetID();
            int actorID = model.getID();
            String stype = "actor";
            String language = "";
            String template = "res/snippet/design-base";
            String shortClassName = "ActorEvents_" + actorID;
            String className = PACKAGE_NAME + shortClassName;
            String packageName = PACKAGE_NAME;
            
            ISnippet snippet = new ISnippet
            (
                ID,
                shortClassName,
                className,
                -1,
                "Actor Specific Events",
                false,
                -1,
                0,
                stype,
                false,
                -1,
                true,
                false,
                packageName,
                language
            );
            
            // Flags the snippet as an actor's attached event set.
            snippet.setAttachedEvent(true);
            
            String url = "snippets/" + ID + ".png";
            
            ImageIcon icon = Loader.loadIcon("res/snippet/icon.png");
            snippet.setIcon(icon.getImage());
            byte[] bytes = FileUtil.imageToByte(icon.getImage(), "png");
            FileUtil.writeToGameFile(G.getGame(), url, bytes);
            
            // The template is read as a class-path resource and stored as the snippet's design
            // file.
            InputStream is = Loader.getResourceAsStream(template);
            String design = new String(FileUtil.readFully(is));
            FileUtil.writeToGameFile(G.getGame(), "snippets/" + shortClassName + ".design", design.getBytes());
            
            // Registered only after both files are written, so a failure while writing leaves the
            // list unchanged.
            G.getGame().getSnippetList().put(ID, snippet);
            doc.markAsDirty();
            
            return snippet;
        }
        
        catch(Exception ex)
        {
            // On any failure the error is logged and null returned, so the caller receives no
            // snippet.
            Debug.error(ex);
            return null;
        }
    }
    
    /**
     * Shows the events page first, so the errors are visible when the designer marks them.
     */
    public void highlightDesignModeErrors() 
    {
        flipToLogic();
        sd.highlightDesignModeErrors();
    }
}
