/*
 * A Swing panel for editing the behavior snippets of one actor instance placed in a scene. The
 * constructor stores the actor, scene model and tab, and showWindow builds three parts: a toolbar,
 * a content area with the snippet list on the left and an editor area in the center, and a
 * "disabled" overlay that replaces the content while the actor is not customized. The toolbar
 * actions report to this panel, and actionPerformed picks a branch by comparing the command with
 * localized labels. Editor sheets are kept in the editors map keyed by snippet instance.
 * switchEditor swaps them into mainPanel, and save verifies and then saves each one.
 */
package callera.sw.editors.scene.select;

import com.explodingpixels.macwidgets.MacIcons;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.actor.ActorInstance;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.behavior.AbstractBehaviorPage;
import callera.sw.editors.behavior.SnippetChooser;
import callera.sw.editors.behavior.SnippetList;
import callera.sw.editors.behavior.SnippetSheet;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.editors.scene.SceneTab;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.Loader;
import callera.sw.util.MenuHelper;
import callera.sw.util.UI;
import callera.sw.util.comp.CreateNewPanel;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.listeners.CreateNewListener;

/**
 * Page for editing an particular actor's events & snippets
 */
public final class ActorInstanceBehaviorPage extends JPanel implements ActionListener, AbstractBehaviorPage, CreateNewListener
{	
	/**
	 * Shared by all pages. actionPerformed compares action commands with lang.get results, so each
	 * command must equal the localized label used for its button.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * These four actions come from Actions.getAction(...).getCopy() in createToolbar, with this
	 * page set as listener. They stay null until showWindow has run createToolbar.
	 */
	private SAction addSnippet;
	private SAction removeSnippet;	
	private SAction resetSnippet;
	private SAction toggleSnippet;
	/**
	 * The button's text also holds the toggle state: actionPerformed compares it with the "enable"
	 * label to decide which way to switch.
	 */
	private AbstractButton toggleButton;
	
	private SnippetList list;
	
	private JPanel mainPanel;
	
	/**
	 * dispose sets this to null, so the page cannot be used after dispose.
	 */
	private ActorInstance model;
	private EditorSceneModel sceneModel;
	
	/**
	 * getEditors returns this map itself, so callers that add or remove entries change what save,
	 * switchEditor, getCurrentEditor and onDeleteResource see.
	 */
	private HashMap<SnippetInstance, SnippetSheet> editors = new HashMap<SnippetInstance, SnippetSheet>();
	
	//Backref to parent doc
	private SceneTab tab;	
	
	/**
	 * viewport shows either editor or disabled. showInterface and hideInterface swap between them.
	 */
	private JPanel viewport;
	private JPanel editor;
	private JPanel disabled;
	
	//---------------------------------------------------------------------
	
	public ActorInstanceBehaviorPage(SceneTab tab, ActorInstance actor, EditorSceneModel sceneModel)
	{	
		this.sceneModel = sceneModel;
		this.model = actor;
		this.tab = tab;
		
		//----------------------------------------
		
		showWindow();
	}

	/**
	 * After this call, model, mainPanel and editors are null, so no other method of the page may
	 * be called.
	 */
	public void dispose()
	{
		removeSnippet.removeListener(this);
		resetSnippet.removeListener(this);
		toggleSnippet.removeListener(this);	
		
		mainPanel.removeAll();
		mainPanel = null;
		
		model = null;
		list.dispose();
		
		for(SnippetSheet s : editors.values())
		{
			s.dispose();
		}
		editors.clear();
		editors = null;
	}
	
	public void setDirty()
	{
		tab.getDocument().markAsDirty();
	}
	
	public CalleraDoc getDocument()
	{
		return tab.getDocument();
	}
	
	/**
	 * The order matters. createToolbar runs first because it creates the actions that
	 * nothingSelected and createBottomBar use. createContentPanel creates list, which is refreshed
	 * below. The reset command calls this again after removeAll, which rebuilds every component.
	 */
	private void showWindow()
	{
		setLayout(new BorderLayout());
		
		JComponent toolbar = createToolbar();
		editor = createContentPanel();
		
		viewport = new JPanel();
		viewport.setLayout(new BorderLayout());
		viewport.setBackground(Theme.EDITOR_BG_COLOR);
		viewport.add(editor);
		
		add(toolbar, BorderLayout.NORTH);
		add(viewport, BorderLayout.CENTER);
		
		disabled = new JPanel();
		disabled.setLayout(new BorderLayout());
		disabled.setBackground(Theme.EDITOR_BG_COLOR);	
		
		//------------------------------------------
		
		CreateNewPanel label = new CreateNewPanel(new CreateNewListener()
		{
			// Clicking the prompt on the disabled screen turns customization on, the same way the
			// toggle's enable branch does. It also relabels the toggle button with the "disable"
			// text.
			public void addAddon() 
			{
				toggleButton.setText(lang.get("actor.snippet.instance.toggle.d"));
				model.setCustomized(true);
				showInterface();
			}
		}, HTML.wrap(lang.get("actor.snippet.instance.disabled")));
		
		label.setPreferredSize(new Dimension(500, 90));
		label.setLabelFont(Fonts.getTitleBoldFont());
		
		DefaultOverlayable overlay = new DefaultOverlayable(new JLabel());
		overlay.addOverlayComponent(label);
		overlay.setBackground(Theme.EDITOR_BG_COLOR);
		overlay.setBorder(BorderFactory.createEmptyBorder());
		disabled.add(overlay, BorderLayout.CENTER);

		list.refresh();
		
		//----------------------------------------------------------
		
		if(!model.isCustomized())
		{
			// viewport was filled with editor above, so an actor that is not customized is
			// switched to the disabled overlay at startup.
			hideInterface();
		}
	}

	/**
	 * The add and remove buttons are bound to the same actions as the toolbar buttons, so they
	 * follow the same enabled state. This must run after createToolbar, or the actions are still
	 * null.
	 */
	public JComponent createBottomBar()
	{			
		PaintPanel bottomBar = new PaintPanel();			
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1,0,0,0,Theme.BORDER_COLOR),
				BorderFactory.createMatteBorder(1,0,0,0,Theme.TEXT_COLOR)
			)
		);		
		bottomBar.setPreferredSize(new Dimension(1, 35));		
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
		
		//----------------------------------------------------------
		
		GroupButton addButton = new GroupButton(1);
	    addButton.setAction(addSnippet);
	    addButton.setIcon(MacIcons.PLUS);
	    addButton.setTargetHeight(23);
	    addButton.setIconTextGap(8);
	    addButton.setMargin(new Insets(3,8,3,8));		
		
		//----------------------------------------------------------
	    
		GroupButton removeButton = new GroupButton(3);
	    removeButton.setAction(removeSnippet);
	    removeButton.setIcon(MacIcons.MINUS);
	    removeButton.setTargetHeight(23);
	    removeButton.setIconTextGap(8);
	    removeButton.setMargin(new Insets(3,8,3,8));	
		
		//----------------------------------------------------------
	    	    
		bottomBar.add(Box.createHorizontalStrut(10));
		bottomBar.add(addButton);
		bottomBar.add(removeButton);
		bottomBar.add(Box.createHorizontalGlue());
		bottomBar.add(Box.createHorizontalGlue());
		
		return bottomBar;
	}
	
	/**
	 * item is only assigned and never read, which is why the warning is suppressed.
	 */
	@SuppressWarnings("unused")
	public void mountMenu(JComponent editMenu)
	{
		JMenuItem item;
		
		editMenu.add(item = MenuHelper.createMenuItem(toggleSnippet));
		editMenu.add(item = MenuHelper.createMenuItem(resetSnippet));
		editMenu.add(item = MenuHelper.createMenuItem(removeSnippet));
	}

	/**
	 * The toggle button starts with the "enable" label and is relabeled when the actor is already
	 * customized. The final nothingSelected call leaves add and remove disabled until something is
	 * selected.
	 */
	public JPanel createToolbar()
	{
		PaintPanel buttonPanel = new PaintPanel();
		buttonPanel.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1,0,1,0,Theme.BG_COLOR),
				BorderFactory.createEmptyBorder(8,6,6,6)
			));
		
		buttonPanel.setVertical(true);
		buttonPanel.setStartColor(Theme.LIGHT_BUTTON_BAR_START);
		buttonPanel.setEndColor(Theme.LIGHT_BUTTON_BAR_END);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		//----------------------------------------------------------
		
		toggleSnippet = Actions.getAction("actor.snippet.instance.toggle.e").getCopy();
		toggleSnippet.setListener(this);
		buttonPanel.add(toggleButton = UI.createMacButton(toggleSnippet, lang.get("actor.snippet.instance.toggle.e")));
		buttonPanel.add(Box.createHorizontalStrut(10));
		
		if(model.isCustomized())
		{
			toggleButton.setText(lang.get("actor.snippet.instance.toggle.d"));
		}	
				
		//----------------------------------------------------------
		
		resetSnippet = Actions.getAction("actor.snippet.instance.reset").getCopy();
		resetSnippet.setListener(this);
		buttonPanel.add(UI.createMacButton(resetSnippet, lang.get("actor.snippet.instance.reset")));
		
		//------------------------------------------------------------
		
		buttonPanel.add(Box.createHorizontalGlue());
		
		//----------------------------------------------------------
		
		addSnippet = Actions.getAction("actor.snippet.instance.add").getCopy();
		// "SmallIcon" is the same key as Action.SMALL_ICON, so buttons built from this action show
		// this icon.
		addSnippet.putValue("SmallIcon", Loader.loadIcon("res/sprite/add.png"));
		addSnippet.setListener(this);		
		buttonPanel.add(UI.createMacButton(addSnippet, lang.get("actor.snippet.instance.add")));
		buttonPanel.add(Box.createHorizontalStrut(10));
		
		//----------------------------------------------------------
		
		removeSnippet = Actions.getAction("actor.snippet.instance.delete").getCopy();
		removeSnippet.putValue("SmallIcon", Loader.loadIcon("res/sprite/delete.png"));
		removeSnippet.setListener(this);	
		buttonPanel.add(UI.createMacButton(removeSnippet, lang.get("actor.snippet.instance.delete")));
		
		//----------------------------------------------------------
		
		nothingSelected();	
		
		return buttonPanel;
	}	
	
	/**
	 * mainPanel is the center area that switchEditor and setDefaultPanel fill later. The snippet
	 * list sits on the LINE_START edge.
	 */
	public JPanel createContentPanel()
	{
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		
		JPanel snippetContent = new JPanel();
		snippetContent.setLayout(new BorderLayout());
		snippetContent.setBackground(Theme.LIGHT_BG_COLOR);
		
		snippetContent.add(createSnippetList(), BorderLayout.LINE_START);
		snippetContent.add(mainPanel, BorderLayout.CENTER);
		
		//----------------------------------------------------------
		
		JPanel mainPane = new JPanel();
		mainPane.setLayout(new BorderLayout());
		mainPane.add(snippetContent, BorderLayout.CENTER);
		
		return mainPane;
	}
	
	public void showInterface()
	{
		viewport.removeAll();
		viewport.add(editor);
		viewport.revalidate();
		viewport.repaint();
	}
	
	public void hideInterface()
	{
		viewport.removeAll();
		viewport.add(disabled);
		viewport.revalidate();
		viewport.repaint();
	}
	
	/**
	 * Looks up the event snippet ID of the actor's type, wraps that snippet in a new
	 * SnippetInstance and stores it in the actor's snippets under that ID. The list is then built
	 * from those snippets with the event snippet present. This runs every time showWindow builds
	 * the page, including after a reset.
	 */
	private JPanel createSnippetList()
	{
		int sid = model.getActorType().getEventSnippetID();
		ISnippet events = (ISnippet) G.getGame().getSnippetList().get(sid);
		SnippetInstance si = new SnippetInstance(events); 		
		model.getSnippets().put(sid,si);
		
		//-------------------------------------------------
		
		list = new SnippetList(sceneModel, model.getActorType(), model.getSnippets(), this, false);			
		list.setPreferredSize(new Dimension(1, 140));
		
		JPanel listPanel = new JPanel();
		listPanel.setBackground(Theme.BG_COLOR);
		listPanel.setLayout(new BorderLayout());
		listPanel.add(list, BorderLayout.CENTER);	
		listPanel.setPreferredSize(new Dimension(240, 400));
		
		//-------------------------------------------------
		
		return listPanel;
	}
	 
	/**
	 * Each branch is a separate if and not an else-if, so a command runs every branch whose
	 * localized label it equals.
	 */
	public void actionPerformed(ActionEvent e) 
	{      
		String msg = e.getActionCommand();
		
		if(msg.equals(lang.get("actor.snippet.instance.toggle.e")))
		{
			if(toggleButton.getText().equals(lang.get("actor.snippet.instance.toggle.e")))
			{
				toggleButton.setText(lang.get("actor.snippet.instance.toggle.d"));
				model.setCustomized(true);
				somethingSelected();	
				// somethingSelected enables remove unconditionally. This line narrows that, so
				// remove is enabled only when the list has a selection.
				removeSnippet.setEnabled(list.getSelectedValue() != null);
				showInterface();
			}
			
			else
			{
				toggleButton.setText(lang.get("actor.snippet.instance.toggle.e"));
				model.setCustomized(false);		
				nothingSelected();
				hideInterface();
			}			
		}
		
		if(msg.equals(lang.get("actor.snippet.instance.reset")))
		{
			// The reset throws away the list and every sheet, then removeAll plus showWindow
			// rebuilds the whole page. That run also fetches new action objects from getCopy and
			// re-registers this page as their listener.
			model.resetSnippetValues();
			list.dispose();
			for(SnippetSheet s : editors.values())
			{
				s.dispose();
			}
			editors.clear();
			this.removeAll();
			showWindow();
		}
		
		if(msg.equals(lang.get("actor.snippet.instance.open")))
		{
			list.openSelectedSnippet();
		}
		
		if(msg.equals(lang.get("actor.snippet.instance.add")))
        {
			addAddon();
        }
		
		if(msg.equals(lang.get("actor.snippet.instance.delete")))
        {
			// The prompt reads the selected snippet's name, so this branch relies on a selection
			// being present. The remove action is only enabled when there is one.
			int result = UI.showYesNoPrompt(
				lang.get("globals.confirmdelete",
					new String[] {"" + list.getSelectedValue().getSnippet().getName()}),
				"", 
				lang.get("globals.remove"), 
				lang.get("globals.noremove"));
            
            if(UI.choseYes(result))
            {
				list.removeSelectedSnippet();
				setDirty();
            }
        }
	}
	
	/**
	 * Does nothing when the actor is not customized, so a selection in that state leaves add and
	 * remove disabled.
	 */
	public void somethingSelected()
	{
		if(model.isCustomized()) 
		{
			addSnippet.setEnabled(true);
			removeSnippet.setEnabled(true);
		}
	}	
	
	public void nothingSelected()
	{
		addSnippet.setEnabled(false);
		removeSnippet.setEnabled(false);
	}
	
	//----------------------------------------------------------

	public HashMap<SnippetInstance, SnippetSheet> getEditors() 
	{
		return editors;
	}

	/**
	 * Returns null when the selection has no sheet in the map.
	 */
	public SnippetSheet getCurrentEditor() 
	{
		return editors.get(list.getSelectedValue());
	}
	
	public void removeEditor(SnippetInstance s)
	{
		editors.remove(s);
	}

	//----------------------------------------------------------

	/**
	 * Switching snippet tabs will re-paint the panel, so we need to verify the data first
	 */
	public boolean switchEditor(SnippetInstance oldSnippet, SnippetInstance newSnippet)
	{
		// The current sheet must verify before the view changes. If it fails, nothing is switched
		// and false is returned, so the caller can keep the old selection. oldSnippet must have a
		// sheet in the map.
		SnippetSheet editor = editors.get(oldSnippet);
		
		if(editor.verify())
		{
			switchEditor(newSnippet);
			return true;
		}
		
		return false;
	}

	/**
	 * A null snippet shows the "no snippets" prompt. Any other snippet shows its sheet from the
	 * map.
	 */
	public void switchEditor(SnippetInstance s)
	{
		mainPanel.removeAll();
		
		if(s == null)
		{
			setDefaultPanel();
		}
		
		else
		{		
			mainPanel.add(editors.get(s), BorderLayout.CENTER);
		
			mainPanel.revalidate();
			mainPanel.repaint();
		}
	}
	
	/**
	 * Add the "No addons activated" screen when no addons are selected
	 */
	private void setDefaultPanel()
	{
		// This page is the listener, so clicking the prompt calls addAddon.
		CreateNewPanel label = new CreateNewPanel(this, HTML.wrap(lang.get("actor.warning.nosnippets")));
		label.setPreferredSize(new Dimension(550, 150));
		label.setLabelFont(Fonts.getTitleBoldFont());
		
		DefaultOverlayable overlay = new DefaultOverlayable(new JLabel());
		overlay.addOverlayComponent(label);
		overlay.setBackground(Theme.EDITOR_BG_COLOR);
		overlay.setBorder(BorderFactory.createEmptyBorder());
		mainPanel.add(overlay, BorderLayout.CENTER);
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	/**
	 * The snippet is added and the document marked dirty only when the chooser returns a non-null
	 * result. The chooser is disposed in both cases.
	 */
	public void addAddon()
	{
		SnippetChooser chooser = new SnippetChooser(true);
		BaseSnippet snippet = chooser.getResult();
		
		if(snippet != null)
		{
			list.addSnippet(snippet);
			setDirty();
		}
		
		chooser.dispose();
	}

	//----------------------------------------------------------
	
	/**
	 * Return true iff the save succeeded.
	 * It may fail if the user input is bad.
	 */
	public boolean save()
	{
		// Stops at the first sheet that fails verify or save and returns false. Sheets saved
		// before that point stay saved. HashMap iteration order is not defined, so which sheets
		// those are is not fixed.
		for(SnippetSheet s : editors.values())
		{
			if(!s.verify())
			{
				Debug.log("Behavior Page has Bad Data. Snippet: " + s.getSnippet().getName());
				return false;
			}
			
			if(!s.save())
			{
				Debug.log("Cannot Save Snippet Data: " + s);
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Passes the deleted resource to every open sheet so each can update its own references.
	 */
	public void onDeleteResource(AbstractResource resource) 
	{
		for(SnippetSheet s : editors.values())
		{
			s.onDeleteResource(resource);
		}
	}
}
