/*
 * A Swing panel for editing an actor's snippets: a snippet list on the left and, beside it, either
 * the selected snippet's editor sheet or a placeholder prompt. Three copied actions (add, open,
 * remove) drive the toolbar, the bottom bar buttons and the gear popup. They all route back to
 * actionPerformed, which dispatches on the action command. The editors map links each snippet
 * instance to its editor sheet. save, onDeleteResource and dispose walk every sheet in that map.
 * Changes mark the owning tab's document dirty.
 */
package callera.sw.editors.actor.behavior;

import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.AbstractResource;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.Menu;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.actor.ActorTab;
import callera.sw.editors.behavior.AbstractBehaviorPage;
import callera.sw.editors.behavior.SnippetChooser;
import callera.sw.editors.behavior.SnippetList;
import callera.sw.editors.behavior.SnippetSheet;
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
This is a GUI for an Actor's behavior (available snippets).
*/

public final class BehaviorPage extends JPanel 
	implements 
	ActionListener, AbstractBehaviorPage, CreateNewListener
{
    private static LanguagePack lang = LanguagePack.get();
    
	private SAction removeSnippet;
	private SAction openSnippet;
	private SAction addSnippet;
    private SnippetList list;
    
    private JPanel mainPanel;
    
    private IActorType model;
    
    /**
     * Maps each snippet instance to its editor sheet. switchEditor shows sheets from this map, and
     * getEditors hands out the live map itself.
     */
    private HashMap<SnippetInstance, SnippetSheet> editors;
    
	private ActorTab tab;
	
	public BehaviorPage(ActorTab tab, IActorType actor, boolean isLocal)
	{	
		this.tab = tab;
		
		editors = new HashMap<SnippetInstance, SnippetSheet>();
		this.model = actor;

		// The fields above must be set first, because building the UI reads the model's snippets.
		showWindow();
	}
	
	public void dispose()
	{
		// Detaches this page from the three copied actions, then disposes the list and every
		// sheet. After this the fields are null, so further calls on the page would fail.
		removeSnippet.removeListener(this);
		openSnippet.removeListener(this);		
		addSnippet.removeListener(this);
				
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
		tab = null;
	}
    
	public void setDirty()
	{
		tab.getDocument().markAsDirty();
	}
	
	public CalleraDoc getDocument()
	{
		return tab.getDocument();
	}
	
	private void showWindow()
	{	
		setLayout(new BorderLayout());
		
		// Must run before createBottomBar, because it creates the three actions that the bottom
		// bar buttons and mountMenu use. Its returned panel is not added to the layout here.
		createToolbar();
		
		add(createContentPanel(), "Center");
		add(createBottomBar(), "South");
		// Runs after createContentPanel has created the list.
		list.refresh();
	}
	
	public JComponent createBottomBar()
	{
		PaintPanel bottomBar = new PaintPanel();
		bottomBar.setVertical(true);
		bottomBar.setStartColor(Theme.BUTTON_BAR_START);
		bottomBar.setEndColor(Theme.BUTTON_BAR_END);
		bottomBar.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
				BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)		
			)
		);
		

		// A width of 1 leaves the width to the BorderLayout, which stretches the south bar across
		// the panel; 35 fixes its height.
		bottomBar.setPreferredSize(new Dimension(1, 35));
		bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
		
		
		// Lets the user drag the main window by this bar.
		new WindowDragger(SW.get(), bottomBar);
		
		
		// Fixes the gear button at 30 by 23 pixels, and 23 matches the target height of the other
		// buttons.
		Dimension d = new Dimension(30, 23);
		
		
		GroupButton addButton = new GroupButton(1);
		addButton.setAction(addSnippet);
		addButton.setIcon(MacIcons.PLUS);
		addButton.setTargetHeight(23);
		addButton.setIconTextGap(8);
		addButton.setMargin(new Insets(3, 8, 3, 8));
		
		GroupButton removeButton = new GroupButton(3);
		removeButton.setAction(removeSnippet);
		removeButton.setIcon(MacIcons.MINUS);
		removeButton.setTargetHeight(23);
		removeButton.setIconTextGap(8);
		removeButton.setMargin(new Insets(3, 8, 3, 8));
		
		bottomBar.add(Box.createHorizontalStrut(10));
		bottomBar.add(addButton);
		bottomBar.add(removeButton);
		bottomBar.add(Box.createHorizontalGlue());
		bottomBar.add(Box.createHorizontalGlue());
		
		final GroupButton act = new GroupButton(0);
		act.setIcon(MacIcons.GEAR);
		act.setTargetHeight(23);
		act.setMargin(new Insets(0, 0, 0, 0));
		act.setMinimumSize(d);
		act.setPreferredSize(d);
		act.setMaximumSize(d);
		
		final JPopupMenu popup = new JPopupMenu();
		
		// The popup gets the same three actions as the toolbar, so enabling or disabling an action
		// affects every place it appears.
		mountMenu(popup);
		
		class PopupListener extends MouseAdapter 
		{
	        public void mousePressed(MouseEvent e) 
	        {
	            maybeShowPopup(e);
	        }
	        
	        private void maybeShowPopup(MouseEvent e) 
	        {
	        	// Any mouse press on the gear button, whatever the button, opens the popup just
	        	// below it; its y offset is the button's own height.
	        	popup.show(e.getComponent(), 0, act.getSize().height);
	        }
	    }
		
		act.addMouseListener(new PopupListener());
		
		bottomBar.add(act);
		bottomBar.add(Box.createHorizontalStrut(20));
		
		return bottomBar;
	}
	
	public void mountMenu(JComponent editMenu)
	{
		JMenuItem item;
		editMenu.add(item = MenuHelper.createMenuItem(addSnippet));
		// The keys are P for add, E for open and Delete for remove.
		Menu.setAccelerator(item, KeyEvent.VK_P, false);
		
		editMenu.add(item = MenuHelper.createMenuItem(openSnippet));
		Menu.setAccelerator(item, KeyEvent.VK_E, false);

		editMenu.add(item = MenuHelper.createMenuItem(removeSnippet));	
		Menu.setDirectAccelerator(item, "DELETE");
	}
	
	public JPanel createToolbar()
	{
		PaintPanel buttonPanel = new PaintPanel();
		buttonPanel.setBorder(
			BorderFactory.createCompoundBorder
			(
				BorderFactory.createMatteBorder(1, 0, 1, 0, Theme.BG_COLOR),
				BorderFactory.createEmptyBorder(8, 6, 6, 6)
			)
		);
		buttonPanel.setVertical(true);	
		buttonPanel.setStartColor(Theme.LIGHT_BUTTON_BAR_START);
		buttonPanel.setEndColor(Theme.LIGHT_BUTTON_BAR_END);
		
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		
		// Each action is a copy taken from the shared registry, then given its own icon and this
		// page as listener. Its localized name is the command that actionPerformed matches.
		addSnippet = Actions.getAction("actor.snippet.instance.add").getCopy();
		addSnippet.putValue
			(
				SAction.SMALL_ICON, 
				Loader.loadIcon("res/sprite/add.png")
			);
		addSnippet.setListener(this);
		buttonPanel.add(UI.createMacButton(addSnippet, lang.get("actor.snippet.instance.add")));
		buttonPanel.add(Box.createHorizontalStrut(8));
		
		openSnippet = Actions.getAction("actor.snippet.instance.open").getCopy();
		openSnippet.putValue
			(
				SAction.SMALL_ICON, 
				Loader.loadIcon("res/sprite/edit.png")
			);
		openSnippet.setListener(this);
		buttonPanel.add(UI.createMacButton(openSnippet, lang.get("actor.snippet.instance.open")));
		buttonPanel.add(Box.createHorizontalStrut(8));
		
		removeSnippet = Actions.getAction("actor.snippet.instance.delete").getCopy();
		removeSnippet.putValue
			(
				SAction.SMALL_ICON, 
				Loader.loadIcon("res/sprite/delete.png")
			);
		removeSnippet.setListener(this);
		buttonPanel.add(UI.createMacButton(removeSnippet, lang.get("actor.snippet.instance.delete")));
		
		return buttonPanel;
	}
	
    public JPanel createContentPanel() 
    {
    	mainPanel = new JPanel();
 	    mainPanel.setLayout(new BorderLayout());
 	    
 	    JPanel snippetContent = new JPanel();
 	    snippetContent.setLayout(new BorderLayout());
 	    snippetContent.setBackground(Theme.LIGHT_BG_COLOR);
 	    
 	    snippetContent.add(createSnippetList(), BorderLayout.BEFORE_LINE_BEGINS);
 	    snippetContent.add(mainPanel, BorderLayout.CENTER);
 	    
 	    JPanel mainPane = new JPanel();
 	    mainPane.setLayout(new BorderLayout());
 	    mainPane.add(snippetContent, BorderLayout.CENTER);
 	    
        return mainPane;
    }
    
    private JPanel createSnippetList()
    {
        // The list works on the model's own snippet collection and reports selection changes back
        // to this page.
        list = new SnippetList
        (
            null, null, model.getSnippets(), this, true
        );
        
        list.setPreferredSize(new Dimension(1, 140));
        
        JPanel listPanel = new JPanel();
        listPanel.setBackground(Theme.BG_COLOR);
        
        listPanel.setLayout(new BorderLayout());
        listPanel.add(list, BorderLayout.CENTER);
        listPanel.setPreferredSize(new Dimension(240, 400));
        
        return listPanel;
    }
	
	public void actionPerformed(ActionEvent e)
	{
		// The command is compared with the localized action names, so the check follows the
		// current language pack. The three checks are independent, and an unmatched command does
		// nothing.
		String msg = e.getActionCommand();
		
		if(msg.equals(lang.get("actor.snippet.instance.open")))
		{
			openSnippet();			
		}
		
		if(msg.equals(lang.get("actor.snippet.instance.add")))
		{
			addAddon();			
		}
		
		if(msg.equals(lang.get("actor.snippet.instance.delete")))
		{
			removeSnippet();
		}
	}
    
	public void openSnippet()
	{
        list.openSelectedSnippet();
	}
	
    public void removeSnippet()
    {		
        // Assumes a snippet is selected; nothingSelected disables this action when the selection
        // is empty, which keeps getSelectedValue from being null here.
        int result = UI.showYesNoPrompt
        (
            lang.get("globals.confirmdelete", new String[] {"" + list.getSelectedValue().getSnippet().getName()}), "", 
			lang.get("globals.remove"),
			lang.get("globals.noremove")
        );

        // The snippet is removed and the document marked dirty only if the user confirms.
        if(UI.choseYes(result))
        {
            list.removeSelectedSnippet();
            setDirty();
        }
    }
    
    public void somethingSelected()
    {
        // Open and remove stay enabled only while the list has a selection.
        openSnippet.setEnabled(true);
        removeSnippet.setEnabled(true);
    }
    
    public void nothingSelected()
    {
        openSnippet.setEnabled(false);
        removeSnippet.setEnabled(false);
    }
	
    /*---------------------------------------------------
     * Snippet Group Stuff
     *---------------------------------------------------*/ 
     
    public HashMap<SnippetInstance, SnippetSheet> getEditors()
    {
        return editors; 
    }
    
    public SnippetSheet getCurrentEditor()
    {
        // Null when nothing is selected or the selected snippet has no sheet in the map.
        return editors.get(list.getSelectedValue());
    }
    
    public void removeEditor(SnippetInstance s)
    {
        editors.remove(s);
    }
    
    public boolean switchEditor(SnippetInstance oldSnippet, SnippetInstance newSnippet) 
    {
        // The old snippet must have a sheet in the map. If that sheet fails verify, the view stays
        // as it is and false is returned, so the list can keep the old selection.
        SnippetSheet editor = editors.get(oldSnippet);

        if (editor.verify()) 
        {
            switchEditor(newSnippet);
            return true;
        } 
        
        else 
        {
            return false;
        }
    }

    public void switchEditor(SnippetInstance s) {
        // The current view is cleared first, so only one sheet or the placeholder is ever shown.
        mainPanel.removeAll();

        if (s == null) 
        {
            setDefaultPanel();
        } 
        
        else 
        {
            // Swing does not re-layout after a child changes, so revalidate and repaint are needed
            // here.
            mainPanel.add(editors.get(s), BorderLayout.CENTER);
            mainPanel.revalidate();
            mainPanel.repaint();
        }
    }
    
    private void setDefaultPanel()
    {
        // The placeholder is a create-new prompt that reports back to this page as a
        // CreateNewListener.
        CreateNewPanel label = 
            new CreateNewPanel(this, HTML.wrap(lang.get("actor.warning.nosnippets")));

        label.setPreferredSize(new Dimension(550,150));
        label.setLabelFont(Fonts.getTitleBoldFont());

        // The prompt is shown as an overlay on an empty label, so it floats over a plain editor
        // background.
        DefaultOverlayable overlay = new DefaultOverlayable(new JLabel());
        overlay.addOverlayComponent(label);
        overlay.setBackground(Theme.EDITOR_BG_COLOR);
        overlay.setBorder(BorderFactory.createEmptyBorder());
        
        mainPanel.add(overlay, BorderLayout.CENTER);
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    public void addAddon() 
    {
        // Opening the chooser is wrapped in the task manager's pre- and post-dialog calls. The
        // chooser is disposed only after its result has been read.
        SW.get().getApp().getTaskManager().preShowDialog(false);

        SnippetChooser chooser = new SnippetChooser(true);
        BaseSnippet snippet = chooser.getResult();

        // A null result, as when the chooser is cancelled, adds nothing and leaves the document
        // clean.
        if (snippet != null) {
            addSnippet(snippet);
        }

        chooser.dispose();
        SW.get().getApp().getTaskManager().postShowDialog(false);
    }

    public void addSnippet(BaseSnippet snip) 
    {
        this.list.addSnippet(snip);
        // Marks the document dirty after every snippet is added.
        setDirty();
    }
    
    /*----------------------------------------------
     * Data methods
     *----------------------------------------------*/   
     
    public boolean save() {
    	
        // Stops at the first sheet that fails verify or save and returns false; sheets earlier in
        // the map's iteration order have already saved. With no sheets open it returns true.
        for (SnippetSheet s : editors.values()) 
        {
            if (!s.verify()) 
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
    
    public void onDeleteResource(AbstractResource resource)
    {
        // Every open sheet is told about the deleted resource, whether or not it uses it.
        for(SnippetSheet s : editors.values())
        {
        	s.onDeleteResource(resource);
        }
    }
}
