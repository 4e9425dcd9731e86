/*
 * Shows one background resource in an editor tab with a title bar, a Main/Properties switch and an
 * Attach button, and swaps the visible page inside a shared content panel. The constructor builds
 * both pages at once but defers adding the content panel and the TitlePanel to the Swing event
 * queue. Building TitlePanel calls createTabPanel, which creates the buttons and selects the main
 * page. Each page switch rebuilds the application's Edit and View menus, and the View items drive
 * the same switch through actionPerformed. The static attach path lets the user pick a scene,
 * opens it, and hands the background to that scene's background page once opening finishes.
 */
package callera.sw.editors.background;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import callera.core.lib.AbstractResource;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.App;
import callera.sw.app.Menu;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableBackground;
import callera.sw.editors.scene.SceneEditor;
import callera.sw.editors.scene.SceneTab;
import callera.sw.editors.snippet.vars.SceneChooser;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.comp.TabGroupButton2;

@SuppressWarnings("serial")
public class BackgroundTab extends JPanel implements AbstractEditorComponent, ActionListener
{
	private static LanguagePack lang = LanguagePack.get();
	
	private BackgroundEditor editor;
	private CalleraDoc doc;
	
	private TabGroupButton main;
	private TabGroupButton properties;
	private TabGroupButton2 attach;
	
	/**
	 * Set only when the deferred task in the constructor runs; until then this field and the three
	 * buttons are null.
	 */
	private TitlePanel titlePanel;
	/**
	 * Holds exactly one page at a time; switchToPage empties and refills it.
	 */
	private JPanel currView;
	private JPanel currPage;
	
	private BackgroundPage mainPage;
	private PropertyPage propertyPage;
	private EditableBackground model;
	
	public BackgroundTab(CalleraDoc doc, EditableBackground background)
	{
		super();
		
		model = background;
		
		this.doc = doc;
				
		// Non-opaque, so whatever lies behind the page shows through its uncovered areas.
		currView = new JPanel();
		currView.setLayout(new BorderLayout());
		currView.setOpaque(false);
		
		setLayout(new BorderLayout());
		
		// Both pages are built up front, so switching only swaps components and each page keeps
		// its edits until save.
		propertyPage = new PropertyPage(this, background); 
		mainPage = new BackgroundPage(this, background, true);

		// Deferred to the event queue; TitlePanel's constructor calls createTabPanel, which calls
		// flipToMain, so the main page becomes visible only when this runs.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				add(currView, BorderLayout.CENTER);
				add(titlePanel = new TitlePanel(background.getName()), BorderLayout.NORTH);
			}
		});
	}
	
	public void init(AbstractEditor editor)
	{
		// The cast throws ClassCastException for any editor that is not a BackgroundEditor.
		this.editor = (BackgroundEditor) editor;
	}
	
	public JPanel createTabPanel()
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(4, 0, 6, 0));

		// Main and Properties share this group, so selecting one deselects the other; Attach stays
		// outside it because it performs an action instead of showing a page.
		ButtonGroup group = new ButtonGroup();

		panel.add(main = addButton(1, lang.get("bg.top.main"), panel, group));
		panel.add(properties = addButton(3, lang.get("bg.top.properties"), panel, group));
		
		// Glue pushes Attach to the right end, away from the two page buttons.
		panel.add(Box.createHorizontalGlue());
		
		panel.add(attach = addButton2(0, lang.get("bg.top.attach"), panel));
		attach.switchToGreenTheme();	
	
		main.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				switchToMain();				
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
				attach(model);
			}
		});

		// Must come after the buttons are created, since flipToMain sets main's selection.
		flipToMain();
				
		return panel;	
	}	
	
	/**
	 * The modal scene chooser is bracketed by the task manager's pre and post dialog calls, and
	 * postShowDialog runs whether or not a scene was picked; a null choice opens nothing.
	 */
	public static void attach(EditableBackground background)
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		SceneModel scene = chooseScene();
		if(scene != null)
		{
			// The callback, not this method, adds the background, so the scene's editor exists
			// before it is touched.
			SW.get().getWorkspace().openResource(scene, false, new AttachCallback(background, scene, SW.get().getApp()));
		}
		SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	/**
	 * Carries the background and the chosen scene from attach to the point where the workspace has
	 * finished opening the scene.
	 */
	public static class AttachCallback extends AppCallback
	{
		private AbstractResource resource;
		private EditableBackground model;
		
		public AttachCallback(EditableBackground model, AbstractResource resource, App app)
		{
			super(app);
			this.resource = resource;
			this.model = model;
		}
		
		/**
		 * Regardless of status, nothing happens if the workspace has no document for the scene;
		 * otherwise the scene tab switches to its background page before the background is added
		 * there.
		 */
		public void callWhenDone(boolean status) 
		{	
			SceneModel scene = (SceneModel) resource;
			CalleraDoc doc = SW.get().getWorkspace().getDocumentForResource(scene);
			
			if(doc != null)
			{
				SceneEditor editor = (SceneEditor) doc.getResourceEditor();
				SceneTab tab = (SceneTab) editor.getEditorComponent();
				tab.switchToBackground(true);
				tab.getBackgroundPage().addBackground(model);
			}
		}			
	};
	
	private static SceneModel chooseScene()
	{	
		// Created with a null parent; attach treats a null result as no choice, and the chooser is
		// disposed in every case.
		SceneChooser chooser = new SceneChooser(null);
		SceneModel result = chooser.getChosenScene();
		chooser.dispose();				
		return result;	
	}

	public void switchToMain()
	{
		switchToPage(mainPage);
	}
	
	public void switchToProperty()
	{
		switchToPage(propertyPage);
	}
	
	/**
	 * removeAll followed by add changes the component tree, so revalidate and repaint are needed
	 * for the new page to be laid out and drawn.
	 */
	public void switchToPage(JPanel page)
	{
		currPage = page;
		currView.removeAll();
		currView.add(page, BorderLayout.CENTER);

		currView.revalidate();
		currView.repaint();
		
		// Edit and View menus are rebuilt on every switch; the Edit items always come from the
		// main page, whichever page is shown.
		SW.get().getApp().unmountEditMenu();
		mountMenu(SW.get().getApp().getEditMenu());
		
		// The View menu is refilled with the application's entries first, so this tab's separator
		// and two items follow them.
		SW.get().getApp().unmountViewMenu();
		SW.get().getApp().populateViewMenu(SW.get().getApp().getViewMenu());
		mountViewMenu(SW.get().getApp().getViewMenu());
	}
	
	/**
	 * Adding the button to the group makes its selection exclusive, and the blue theme marks it as
	 * a page button.
	 */
	private TabGroupButton addButton(int style, String text, JPanel panel, ButtonGroup group)
	{
		TabGroupButton button;
		panel.add(button = new TabGroupButton(style, text));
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
	 * Vertical gradient bar with a 35-pixel preferred height; the preferred width of 1 lets the
	 * NORTH slot stretch it across the tab. The name sits at the left and the glue pushes the tab
	 * buttons to the right.
	 */
	class TitlePanel extends PaintPanel
	{			
		public JLabel nameLabel;
		
		public TitlePanel(String name)
		{
			this.setVertical(true);			
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);			
			
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));		
			setBorder
			(
				BorderFactory.createCompoundBorder
				(
					BorderFactory.createEmptyBorder(2, 0, 0, 0),
					BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR)
				)
			);
			
			nameLabel = HudWidgetFactory.createHudLabel(name);
			nameLabel.setForeground(Theme.TEXT_COLOR);			
			nameLabel.setFont(Fonts.getTitleBoldFont());

			add(Box.createHorizontalStrut(6));
			add(nameLabel);			
			add(Box.createHorizontalGlue());
			// Building this panel creates main, properties and attach and selects the main page.
			JPanel tabPanel = createTabPanel();
			add(tabPanel);
			add(Box.createHorizontalStrut(8));
		}	
	}
	
	//Implement AbstractEditorComponent
	
	public CalleraDoc getDocument()
	{
		return doc;
	}
	
	public AbstractEditor getEditor()
	{
		return editor;
	}
	
	/**
	 * Each page writes its own part of the model; the property page writes only the description.
	 */
	public void save(boolean saveToMemory)
	{
		mainPage.save();
		propertyPage.save();
	}
	
	public void mountMenu(JMenu editMenu)
	{
		mainPage.mountMenu(editMenu);
	}	
	
	/**
	 * Appends a separator and two items with accelerators for keys 1 and 2. Their text doubles as
	 * the action command that actionPerformed matches, so the strings must stay identical in both
	 * places.
	 */
	public void mountViewMenu(JMenu editMenu)
	{
		editMenu.addSeparator();
		
		createMenuItem("Show Main Page", KeyEvent.VK_1, editMenu);
		createMenuItem("Show Properties Page", KeyEvent.VK_2, editMenu);
	}
	
	private void createMenuItem(String text, int code, JMenu editMenu)
	{
		JMenuItem item = new JMenuItem(text);
		Menu.setAccelerator(item, code, false);
		item.addActionListener(this);
		editMenu.add(item);				
	}
	
	//Press the Main or Properties button from here
	public void actionPerformed(ActionEvent e)
	{
		// A JMenuItem with no explicit action command reports its text, which these comparisons
		// rely on; any other command is ignored.
		String s = e.getActionCommand();
		
		if(s.equals("Show Main Page"))
		{
			// Selecting the button first keeps the tab buttons in step with the menu choice.
			main.setSelected(true);
			switchToMain();
		}
		
		else if(s.equals("Show Properties Page"))
		{
			properties.setSelected(true);
			flipToProps();
		}
	}
	
	//Called to rename this background from Property Page	
	public void rename(String newName) 
	{
		// Model, workspace tab, dirty flag and title label are updated in that order; titlePanel
		// must already exist when this is called.
		model.setName(newName);    	   	
    	SW.get().getWorkspace().refreshCurrentTab();
    	getDocument().markAsDirty();
    	
    	titlePanel.nameLabel.setText(newName);   
	}
	
	//Selects the main page, if it has been built
	public void flipToMain()
	{
		// mainPage is null after close, so this is then a no-op.
		if(mainPage != null)
		{
			main.setSelected(true);
			switchToMain();		
		}
	}
	
	public void close() 
	{
		// Once the pages are disposed and cleared, flipToMain does nothing.
		removeAll();
		mainPage.dispose();
		propertyPage.dispose();
		model = null;
		mainPage = null;
		propertyPage = null;
	}
				
	public void flipToProps()
	{
		properties.setSelected(true);
		switchToProperty();
	}
	
	public String exportState()
	{
		// Only two states exist: whenever main is not selected, the tab exports as props.
		return main.isSelected() ? "main" : "props";		
	}
	
	public void importState(String state)
	{
		// Any string other than main, including unknown ones, selects the properties page; a null
		// state throws NullPointerException.
		if(state.equals("main"))
		{
			flipToMain();
		}
		
		else
		{
			flipToProps();
		}
	}
}
