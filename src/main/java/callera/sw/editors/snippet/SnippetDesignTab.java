/*
 * Provides the design-mode editor component for one snippet. It holds the designer page and up to
 * three preview pages, and shows one of them at a time in a central view under a title bar of page
 * tab buttons. Each page switch also rebuilds the application's Edit and View menus for this tab.
 * The constructor builds the pages at once but queues the title bar, and with it the tab buttons,
 * on the event thread, so the button fields stay null until that task runs. The tab can also
 * attach its snippet to an actor type or scene by opening that resource and adding the snippet to
 * its behavior page.
 */
package callera.sw.editors.snippet;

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

import callera.core.api.ActorType;
import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.AbstractResource;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.App;
import callera.sw.app.Menu;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.actor.ActorEditor;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.scene.SceneEditor;
import callera.sw.editors.scene.SceneTab;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.editors.snippet.vars.ActorChooser;
import callera.sw.editors.snippet.vars.SceneChooser;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.UI;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.comp.TabGroupButton2;
import callera.sw.util.debug.Debug;

public class SnippetDesignTab extends JPanel implements AbstractEditorComponent, ActionListener
{
	/**
	 * Shared by every instance to look up the localized labels for the tab buttons and prompts.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Assigned by createTabPanel, which runs inside the TitlePanel constructor in the queued task,
	 * so these are null until that task has run.
	 */
	private TabGroupButton main;
	private TabGroupButton errors; //Never assigned; no longer in UI
	private TabGroupButton preview;
	/**
	 * Created only when the matching session condition holds, so either can stay null; the menu
	 * items that select them are added under the same conditions.
	 */
	private TabGroupButton preview2;
	private TabGroupButton preview3;
	private TabGroupButton2 properties;
	
	/**
	 * Shares the button group with the page tabs, but is placed in the title bar only for snippets
	 * that are not scene-specific.
	 */
	private TabGroupButton2 attach;
	
	private TitlePanel titlePanel;
	
	/**
	 * Holds only the visible page; switchToPage replaces its single child.
	 */
	private JPanel currView;
	
	private SnippetDesignEditor editor;
	
	private CalleraDoc doc;
	
	private SnippetDesigner sd;
	
	private PreviewPage previewPage;
	private ObjectiveCPreviewPage previewPage2;
	private HXPreviewPage previewPage3;
	
	private ISnippet model;
		
	public SnippetDesignTab(CalleraDoc doc, final ISnippet snip)
	{				
		this.doc = doc;
		this.model = snip;		
		
		currView = new JPanel();
		currView.setLayout(new BorderLayout());
		currView.setOpaque(false);
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createMatteBorder(1,0,0,0, Theme.BORDER_COLOR));
		
		// The designer starts from the snippet's user data, and save writes the designer text back
		// into that same field.
		sd = new SnippetDesigner(this, snip, snip.getUserData());
		
		previewPage3 = new HXPreviewPage(this, snip);
		previewPage2 = new ObjectiveCPreviewPage(this, snip);
		previewPage = new PreviewPage(this, snip);
		
		// Runs after the constructor returns, so the title bar and the first page appear on a
		// later pass of the event thread.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
				
			add(titlePanel = new TitlePanel(snip.getName()), BorderLayout.NORTH);
			add(currView, BorderLayout.CENTER);
			
			switchToMain();
			
			// The flag is stored only for the Start answer and the don't-show-again answer, so
			// cancelling brings the prompt back next time.
			if(Session.instance().fetchBool("once.design"))
			{
				return;
			}
			
			int result = UI.showYesNoCancelPrompt
			(
				"Would you like to run through the Design Mode Crash Course?", 
				"A highly recommended read for new users!",
				"Start the Crash Course",
				lang.get("globals.noshowagain"),
				lang.get("signin.no")				
			);

			if(UI.choseYes(result))
			{
				Session.instance().put("once.design", true);

				App app = SW.get().getApp();
				// The flag is stored before the page opens, so the prompt does not appear again
				// whatever the page does.
				app.showWebpage("http://www.gamesite.example/help/view/crash-course-invaders-1/");
			}

			else if(UI.choseNo(result))
			{
				Session.instance().put("once.design", true); 
			}
			
		}});
	}
	
	public void init(AbstractEditor editor)
	{
		// Any editor other than a SnippetDesignEditor fails this cast, and close later needs this
		// field to be set.
		this.editor = (SnippetDesignEditor) editor;	
	}
	
	public SnippetDesigner getSnippetDesigner()
	{
		return sd;
	}
	
	public CalleraDoc getDocument()
	{
		return doc;
	}
	
	public AbstractEditor getEditor()
	{
		return editor;
	}
				
	//In the editor, this is where the document is resynced to the model.
	public void save(boolean saveToMemory)
	{
		// Any exception is logged through Debug and not rethrown, so callers cannot tell whether
		// the sync worked.
		try
		{
			// After close has set sd to null, a save does nothing.
			if(sd != null)
			{
				String s = sd.getText();
				model.setUserData(s);
				
				CalleraDoc doc = this.getDocument();
				// Reloads the preview so it matches the user data just written, then hands the
				// snippet to the workspace.
				previewPage.load();
				SW.get().getWorkspace().preloadSnippet(doc, model);
			}
		}
	
		catch(Exception e)
		{
			Debug.error(e);
		}
	}
	
	public String getSource() 
	{
		return sd.getText();
	}
	
	/**
	 * Lets the designer populate the Edit menu.
	 */
	public void mountMenu(JMenu editMenu)
	{
		sd.mountMenu(editMenu);
	}

	/**
	 * Each item's label is also its action command in actionPerformed, so a label must be changed
	 * in both places; the 3 and 4 accelerators exist only when their conditional items are added.
	 */
	public void mountViewMenu(JMenu editMenu)
	{
		editMenu.addSeparator();
		
		createMenuItem("Show Main Page", 				KeyEvent.VK_1, editMenu);		
		createMenuItem("Show Preview Code Page", 	    KeyEvent.VK_2, editMenu);
		if(Session.instance().isICalleraInstalled())
		{
			createMenuItem("Show Preview Code (iOS) Page",  KeyEvent.VK_3, editMenu);
		}
		
		if(Session.NEW_ENGINE)
		{
			createMenuItem("Show Preview Code (HaXe) Page", KeyEvent.VK_4, editMenu);		
		}
		
		createMenuItem("Show Properties Page", 			KeyEvent.VK_5, editMenu);
	}
	
	private void createMenuItem(String text, int code, JMenu editMenu)
	{
		JMenuItem m = new JMenuItem(text);
		Menu.setAccelerator(m, code, false);
		// This tab listens to every item it adds, so all the items route through actionPerformed.
		m.addActionListener(this);
		editMenu.add(m);
	}

	/**
	 * Each page command first selects the matching tab button so the bar shows the page that is
	 * about to appear; Properties opens the designer's dialog and leaves the current page in
	 * place.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String s = e.getActionCommand();
	
		if(s.equals("Show Main Page"))
		{			
			main.setSelected(true);  
			switchToMain();
			
		}	
		else if(s.equals("Show Preview Code Page"))
		{			
			preview.setSelected(true);
			switchToPreview();
			
		}	
		else if(s.equals("Show Preview Code (iOS) Page"))
		{			
			preview2.setSelected(true);
			switchToPreview2();
			
		}	
		else if(s.equals("Show Preview Code (HaXe) Page"))
		{			
			preview3.setSelected(true);
			switchToPreview3();
			
		}	
		else if(s.equals("Show Properties Page"))
		{			
			sd.editProperties();
			return;
		}
	}
	
	/**
	 * Inner class, so the createTabPanel call in its constructor fills the outer tab's button
	 * fields.
	 */
	class TitlePanel extends PaintPanel
	{
		public JLabel nameLabel;
		
		public TitlePanel(String name)
		{
			super();
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END.brighter());			
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			// Under BorderLayout.NORTH the width is stretched, so only the 35-pixel height
			// matters.
			setPreferredSize(new Dimension(1, 35));
			
			// The empty 2-pixel top gap sits outside the 1-pixel bottom line that separates the
			// bar from the page.
			setBorder(BorderFactory.createCompoundBorder
			(
				BorderFactory.createEmptyBorder(2, 0, 0, 0),
				BorderFactory.createMatteBorder(0,0,1,0, Theme.BORDER_COLOR)
			));
			
			nameLabel = HudWidgetFactory.createHudLabel(name);
			nameLabel.setForeground(Theme.TEXT_COLOR);
			nameLabel.setFont(Fonts.getTitleBoldFont());
						
			add(Box.createHorizontalStrut(6));
			add(nameLabel);
			add(Box.createHorizontalGlue());
			
			JPanel tabPanel = createTabPanel();
			add(tabPanel);
		}
	}
	
	public JPanel createTabPanel()
	{
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(4, 0, 6, 0));
		
		ButtonGroup group = new ButtonGroup();
		
		// addButton has already added the button to panel; adding it again only moves the last
		// child to the end, so the order stays the same.
		panel.add(main = addButton(1, lang.get("snip.page.main"), panel, group));
		panel.add(preview = addButton(2, lang.get("snip.page.previewcode"), panel, group));		
		
		if(Session.instance().isICalleraInstalled())
		{
			preview2 = addButton(2, "Preview Code (iOS)", panel, group);
			panel.add(preview2);
		}
		
		if(Session.NEW_ENGINE)
		{
			preview3 = addButton(2, "Preview Code (HaXe)", panel, group);
			panel.add(preview3);
		}
		
		// Properties belongs to the same group, so clicking it deselects the page tab while the
		// view stays unchanged, and exportState then returns an empty string.
		panel.add(properties = addButton2(3, lang.get("snip.page.properties"), panel, group));
		
		panel.add(Box.createHorizontalGlue());
		
		// The placeholder gets the actor word or the scene word. The button goes into a detached
		// panel so addButton2 does not put it in the bar; the check below decides that.
		attach = addButton2(0, lang.get("snip.page.attach", new String[]{model.isActor() ? lang.get("library.actor") : lang.get("library.scene")}), new JPanel(), group);
		attach.switchToGreenTheme();
		
		if(!model.isSceneSpecific())
		{
			panel.add(attach);
		}
		
		panel.add(Box.createHorizontalStrut(8));
		
		main.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) 
		{
			switchToMain();
		}});
		
		preview.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) 
		{
			switchToPreview();
		}});
		
		if(Session.instance().isICalleraInstalled())
		{
			preview2.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) 
			{
				switchToPreview2();
			}});
		}
		
		if(Session.NEW_ENGINE)
		{
			preview3.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) 
			{
				switchToPreview3();
			}});
		}
		
		properties.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) 
		{
			sd.editProperties();
		}});
		
		attach.addActionListener(new ActionListener(){ public void actionPerformed(ActionEvent e) 
		{
			attach(model);
		}});

		// Selects Main to match the switchToMain call that the constructor's queued task makes
		// right after this.
		main.setSelected(true); 
		return panel;
	}
	
	/**
	 * Static, so attaching does not need an open tab. The chooser dialogs are wrapped between the
	 * task manager's pre- and post-show calls, and a null choice opens nothing.
	 */
	public static void attach(ISnippet model)
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		if(model.isActor())
		{
			ActorType type = chooseType();
			
			if(type != null)
			{
				// The chosen actor is passed both as the resource to open and as the target that
				// AttachCallback casts back to IActorType.
				SW.get().getWorkspace().openResource((IActorType) type, false, new AttachCallback(model, (IActorType) type, SW.get().getApp()));
			}
		}
		
		else
		{
			SceneModel scene = chooseScene();
			
			if(scene != null)
			{
				SW.get().getWorkspace().openResource(scene, false, new AttachCallback(model, scene, SW.get().getApp()));
			}
		}
		
		SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	/**
	 * r must be an IActorType when the snippet is an actor snippet, and a SceneModel otherwise,
	 * because attach() casts it based on that test.
	 */
	public static class AttachCallback extends AppCallback
	{
		private AbstractResource r;
		private ISnippet model;
		
		public AttachCallback(ISnippet model, AbstractResource r, App app)
		{
			super(app);
			this.r = r;
			this.model = model;
		}

		/**
		 * status is not checked. The document lookup decides instead, and nothing happens if the
		 * resource has no open document. The editor just opened builds its page buttons in a task
		 * it queued on the event thread, so the attaching is queued behind that task.
		 */
		public void callWhenDone(boolean status)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					attach();
				}
			});
		}
		
		private void attach()
		{
			//If the document opened, we'll display it and add to the behavior
			if(model.isActor())
			{
				IActorType type = (IActorType) r;
				CalleraDoc doc = SW.get().getWorkspace().getDocumentForResource(type);
	
				if(doc != null)
				{			
					ActorEditor editor = (ActorEditor) doc.getResourceEditor();
					ActorTab tab = (ActorTab) editor.getEditorComponent();
					// Switches the opened editor to its behavior page before the snippet is added
					// there.
					tab.switchToBehavior(true);
					tab.getBehaviorPage().addSnippet(model);
				}
			}
			
			else
			{
				SceneModel scene = (SceneModel) r;
				CalleraDoc doc = SW.get().getWorkspace().getDocumentForResource(scene);
				
				if(doc != null)
				{			
					SceneEditor editor = (SceneEditor) doc.getResourceEditor();
					SceneTab tab = (SceneTab) editor.getEditorComponent();
					tab.switchToBehavior(true);
					tab.getBehaviorPage().addSnippet(model);
				}
			}						
		}
	}
	
	/**
	 * The chooser is disposed once its result has been read; attach treats a null result as
	 * nothing to open.
	 */
	private static ActorType chooseType()
	{		
		ActorChooser chooser = new ActorChooser(null);
		ActorType result = chooser.getChosenActor();
		chooser.dispose();
		return result;
	}
	
	private static SceneModel chooseScene()
	{
		SceneChooser chooser = new SceneChooser(null);
		SceneModel result = chooser.getChosenScene();
		chooser.dispose();
		return result;		
	}
	
	/**
	 * Revalidate and repaint are needed because the child changes after layout. The Edit menu
	 * always gets the designer's items, even when a preview page is showing. The View menu is
	 * first filled by the app, and then this tab's items are appended.
	 */
	public void switchToPage(JPanel page)
	{	
		currView.removeAll();
		currView.add(page, BorderLayout.CENTER);
		currView.revalidate();
		currView.repaint();
		
		SW.get().getApp().unmountEditMenu();
		mountMenu(SW.get().getApp().getEditMenu());
		
		SW.get().getApp().unmountViewMenu();
		SW.get().getApp().populateViewMenu(SW.get().getApp().getViewMenu());
		mountViewMenu(SW.get().getApp().getViewMenu());
	}
	
	public void switchToMain()
	{	
		switchToPage(sd);
	}
	

	
	/**
	 * Each preview page is loaded again on every switch to it, before it is shown.
	 */
	public void switchToPreview()
	{
		previewPage.load();
		switchToPage(previewPage);
	}	
	
	public void switchToPreview2()
	{
		previewPage2.load();
		switchToPage(previewPage2);
	}	
	
	public void switchToPreview3()
	{
		previewPage3.load();
		switchToPage(previewPage3);
	}
		
	private TabGroupButton addButton(int style, String s, JPanel panel, ButtonGroup group)
	{
		TabGroupButton b = new TabGroupButton(style, s);
		panel.add(b);	
		group.add(b);		
		b.switchToBlueTheme();
		return b;
	}
	
	/**
	 * A null group leaves the button out of any mutual exclusion; every call here passes a group.
	 */
	private TabGroupButton2 addButton2(int style, String s, JPanel panel, ButtonGroup group)
	{
		TabGroupButton2 b = new TabGroupButton2(style, s);
		panel.add(b);
		
		if(group != null)
		{
			group.add(b);
		}
		
		b.switchToBlueTheme();
		
		return b;
	}	
		
	/**
	 * Updates the model, the workspace tab, the document's dirty state and the title label, and
	 * the title label exists only after the queued constructor task has run.
	 */
	public void rename(String newName)
	{
		model.setName(newName);
		SW.get().getWorkspace().refreshCurrentTab();
		getDocument().markAsDirty();
		titlePanel.nameLabel.setText(newName);
	}
	
	public void close()
	{
		// The designer saves before anything is torn down, so its text is stored first; editor
		// must be set by init by this point.
		sd.save();
		
		editor.dispose();
		previewPage.close();
		sd.close();
		
		main.removeActionListener(main.getActionListeners()[0]);
		preview.removeActionListener(preview.getActionListeners()[0]);
		properties.removeActionListener(properties.getActionListeners()[0]);
		attach.removeActionListener(attach.getActionListeners()[0]);
		removeAll();

		titlePanel.removeAll();
		currView.removeAll();
		
		// Clearing sd makes any later save a no-op.
		editor = null;
		doc = null;
		sd = null;
	}

	/**
	 * Selects the tab button as well as the page, so importState leaves the bar and the view in
	 * agreement.
	 */
	public void flipToMain()
	{
		main.setSelected(true);
		switchToMain();
		return;
	}

	public void flipToPreview()
	{
		preview.setSelected(true);
		switchToPreview();
	}
	
	/**
	 * Only Main and Preview produce a named state; the other previews and Properties give an empty
	 * string.
	 */
	public String exportState()
	{
		if(main.isSelected())
		{
			return "main";
		}
		
		else if(preview.isSelected())
		{
			return "preview";
		}
		
		else if(errors != null && errors.isSelected())
		{
			return "errors";
		}
		
		else
		{
			return "";
		}
	}
	
	/**
	 * Any state other than main or preview, including the empty string, leaves the current page as
	 * it is.
	 */
	public void importState(String state)
	{
		if(state.equals("main"))
		{
			flipToMain();	
		}
		
		else if(state.equals("preview"))
		{
			flipToPreview();
		}			
	}
	
	public void updateFavorites()
	{
		sd.updateFavorites();
	}
	
	public void highlightDesignModeErrors()
	{
		sd.highlightDesignModeErrors();
	}
}
