/*
 * Shows a scene's attached snippets in a list on the left and the editor sheet for one snippet on
 * the right. The toolbar, the bottom-bar buttons and a gear popup all share three copied actions.
 * Action events come back to actionPerformed, which dispatches by comparing the command with
 * localized labels. Removing a scene-specific snippet only queues it in orphans; save() later
 * drops the queued ones from the game's snippet list, then verifies and saves every sheet in
 * editors.
 */
package callera.sw.editors.scene;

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
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.Menu;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.behavior.AbstractBehaviorPage;
import callera.sw.editors.behavior.SnippetChooser;
import callera.sw.editors.behavior.SnippetList;
import callera.sw.editors.behavior.SnippetSheet;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.MenuHelper;
import callera.sw.util.UI;
import callera.sw.util.comp.CreateNewPanel;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.listeners.CreateNewListener;

/**
 * A page that lists the behaviors attached to a scene and edits them.
 */
public final class SceneBehaviorPage extends JPanel implements ActionListener, AbstractBehaviorPage, CreateNewListener
{
    private static LanguagePack lang = LanguagePack.get();

	private static final String PACKAGE_NAME = "scripts.";
	
	/**
	 * Copies of shared actions with this page as listener; the same objects back the toolbar, the
	 * bottom buttons and the popup items, so enabling one enables all its buttons.
	 */
	private SAction editSnippet;
	private SAction removeSnippet;
	
	private SnippetList list;
	
	private JPanel mainPanel;
	
	private EditorSceneModel model;
	
	private CalleraDoc doc;

	/**
	 * Maps each snippet instance to its editor sheet; switchEditor displays entries from it, and
	 * save() verifies and saves every sheet in it.
	 */
	private HashMap<SnippetInstance, SnippetSheet> editors;
	
	private SAction importSnippet;
	
    /**
     * Scene-specific snippets removed from the list since the last save; save() drops them from
     * the game's snippet list by ID and then empties this list.
     */
    private ArrayList<ISnippet> orphans = new ArrayList<ISnippet>();

	/**
	 * createToolbar must run first because the bottom bar and the gear menu bind to the actions it
	 * creates. list.refresh runs last, once createContentPanel has built the list.
	 */
	public SceneBehaviorPage(EditorSceneModel data, CalleraDoc doc)
	{   
		setLayout(new BorderLayout());		
		editors = new HashMap<SnippetInstance, SnippetSheet>();

		model = data;
		this.doc = doc;
		
		createToolbar();
		
		add(createContentPanel(), BorderLayout.CENTER);
        add(createBottomBar(), BorderLayout.SOUTH);
			
		list.refresh();
	}
	
    public void setDirty()
    {
        doc.markAsDirty();
    }

    public CalleraDoc getDocument()
    {
        return doc;
    }
    
    /**
     * Copies each of the three actions, registers this page as its listener so its events reach
     * actionPerformed, and lays the actions out as buttons separated by 16 pixel gaps.
     */
    public JPanel createToolbar()
    {
        PaintPanel buttonPanel = new PaintPanel();		
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0,1,1,1, Theme.BG_COLOR),
            BorderFactory.createEmptyBorder(6,6,6,6)
        ));
        buttonPanel.setVertical(true);
        buttonPanel.setStartColor(Theme.BUTTON_BAR_START);
        buttonPanel.setEndColor(Theme.BUTTON_BAR_END);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        
        buttonPanel.add(Box.createHorizontalStrut(16));
        
        importSnippet = Actions.getAction("actor.snippet.instance.add").getCopy();
        importSnippet.setListener(this);
        buttonPanel.add(UI.createMacButton(importSnippet, lang.get("actor.snippet.instance.add")));
        
        buttonPanel.add(Box.createHorizontalStrut(16));
        
        editSnippet = Actions.getAction("scene.snippet.instance.open").getCopy();
        editSnippet.setListener(this);
        buttonPanel.add(UI.createMacButton(editSnippet, lang.get("scene.snippet.instance.open")));

        buttonPanel.add(Box.createHorizontalStrut(16));
        
        removeSnippet = Actions.getAction("scene.snippet.instance.delete").getCopy();
        removeSnippet.setListener(this);
        buttonPanel.add(UI.createMacButton(removeSnippet, lang.get("scene.snippet.instance.delete")));
        
        return buttonPanel;
    }
    
	/**
	 * The snippet list sits at the leading edge and mainPanel fills the centre; mainPanel is the
	 * slot that switchEditor fills with a sheet or the default panel.
	 */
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
		// The list receives the model, the scene's snippets and this page as its
		// AbstractBehaviorPage, and sits in a scroll pane whose panel asks for 240 pixels of
		// width.
		list = new SnippetList(model, null, model.getModel().getSnippets(), this, true);
        list.setPreferredSize(new Dimension(1, 140));
		
		JPanel listPanel = new JPanel();
		listPanel.setBackground(Theme.BG_COLOR);
		listPanel.setLayout(new BorderLayout());
		listPanel.add(UI.createScrollPane(list), BorderLayout.CENTER);
		listPanel.setPreferredSize(new Dimension(240, 400));
		listPanel.setBorder(UI.createShadowBorder(false, false, false, true));
		
		return listPanel;
	}
	
	/**
	 * Holds add and remove buttons plus a gear button for the popup menu. The buttons reuse the
	 * toolbar's action objects, and setIcon after setAction replaces any icon the action supplied.
	 */
	public JComponent createBottomBar()
    {
        PaintPanel bottomBar = new PaintPanel();
        bottomBar.setVertical(true);
        bottomBar.setStartColor(Theme.BUTTON_BAR_START);
        bottomBar.setEndColor(Theme.BUTTON_BAR_END);

        bottomBar.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
            BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR))
        );

        bottomBar.setPreferredSize(new Dimension(1,35));
        bottomBar.setLayout(new BoxLayout(bottomBar, BoxLayout.X_AXIS));
        
        new WindowDragger(SW.get(), bottomBar);
        
        Dimension d = new Dimension(30, 23);
        
        GroupButton addButton = new GroupButton(1);
        addButton.setAction(importSnippet);
        addButton.setIcon(MacIcons.PLUS);
        addButton.setTargetHeight(23);
        addButton.setIconTextGap(8);
        addButton.setMargin(new Insets(3,8,3,8));        
        
        GroupButton removeButton = new GroupButton(3);
        removeButton.setAction(removeSnippet);
        removeButton.setIcon(MacIcons.MINUS);
        removeButton.setTargetHeight(23);
        removeButton.setIconTextGap(8);
        removeButton.setMargin(new Insets(3,8,3,8));        
        
        bottomBar.add(Box.createHorizontalStrut(10));
        bottomBar.add(addButton);
        bottomBar.add(removeButton);
        bottomBar.add(Box.createHorizontalStrut(10));
        bottomBar.add(Box.createHorizontalGlue());
        bottomBar.add(Box.createHorizontalGlue());
        
        final GroupButton act = new GroupButton(0);
        act.setIcon(MacIcons.GEAR);
        act.setTargetHeight(23);
        act.setMargin(new Insets(0, 0, 0, 0));
        // Equal minimum, preferred and maximum sizes pin the gear button at 30 by 23 inside the
        // BoxLayout.
        act.setMinimumSize(d); act.setPreferredSize(d); act.setMaximumSize(d);
        
        final JPopupMenu popup = new JPopupMenu();
        
        // The popup is filled once here, and its items share the same action objects as the
        // buttons.
        mountMenu(popup);
        
        class PopupListener extends MouseAdapter
        {
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e);
            }

            /**
             * Opens on every press, at x 0 and y equal to the gear's height, so the menu drops
             * just below the button.
             */
            private void maybeShowPopup(MouseEvent e)
            {
                //Note: Presently, dropdown always goes down and ignores location/
                //direction of expansion
                popup.show(e.getComponent(), 0, act.getSize().height);
            }
        }
        
        act.addMouseListener(new PopupListener());
        bottomBar.add(act);
        
        bottomBar.add(Box.createHorizontalStrut(20));

        return bottomBar;
    }
	
    /**
     * Adds items for the three actions to any container, here the gear popup, with P, E and DELETE
     * as their keys.
     */
    public void mountMenu(JComponent editMenu)
    {
        JMenuItem item;

        editMenu.add(item = MenuHelper.createMenuItem(importSnippet));
        Menu.setAccelerator(item, KeyEvent.VK_P, false);
        
        editMenu.add(item = MenuHelper.createMenuItem(editSnippet));
        Menu.setAccelerator(item, KeyEvent.VK_E, false);

        editMenu.add(item = MenuHelper.createMenuItem(removeSnippet));
        Menu.setDirectAccelerator(item, "DELETE");
    }
	
	/**
	 * Compares the command against the same language keys used for the button labels, so a command
	 * is dispatched only if it equals one of those texts. Delete does nothing when nothing is
	 * selected.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		String msg = e.getActionCommand();
		
		if(msg.equals(lang.get("scene.snippet.instance.open")))
		{
			list.openSelectedSnippet();
		}		
		
		if(msg.equals(lang.get("actor.snippet.instance.add")))
		{
			addAddon();
		}	
		
		if(msg.equals(lang.get("scene.snippet.instance.delete")))
		{
			SnippetInstance snip = list.getSelectedValue();
			
			if(snip != null)
			{
				remove(snip);
			}
		}
	}

    /**
     * After a yes at the confirmation, the snippet's type is removed from the list and the page is
     * marked dirty. A scene-specific snippet whose workspace document is still new is deleted from
     * the workspace at once. Every scene-specific snippet is also queued in orphans, so save() can
     * drop it from the game.
     */
    public void remove(SnippetInstance snip)
    {
        int result;

        result = UI.showYesNoPrompt(lang.get("globals.confirmdelete", new String []{""+snip.getSnippet().getName()}), "", lang.get("globals.remove"), lang.get("globals.noremove"));

        if(UI.choseYes(result)) 
        {   
            list.removeSnippetOfType(snip.getSnippet());
            
            //Delete
            ISnippet s = (ISnippet) snip.getSnippet();
            // This local doc is the snippet's own workspace document, not the page's doc field.
            CalleraDoc doc = SW.get().getWorkspace().getDocumentForResource(s);

            if(doc != null && doc.isNew())
            {
                if(s.isSceneSpecific())
                {
                    SW.get().getWorkspace().onDeleteResource(s);
                }
            }
            
            if(s.isSceneSpecific())
            {
                Debug.log("Adding Orphaned Scene-Specific Snippet: " + s + " : from " + model.getModel().getName());
                orphans.add(s);
            }

            setDirty();
        } 
    }
	
	public void refresh(BaseSnippet s)
	{
		list.removeSnippetOfType(s);
	}
	
	public HashMap<SnippetInstance, SnippetSheet> getEditors()
	{
		return editors;
	}
	
	/**
	 * Returns null when nothing is selected or the selection has no sheet, since HashMap.get
	 * returns null for an absent key.
	 */
	public SnippetSheet getCurrentEditor()
	{
		return editors.get(list.getSelectedValue());
	}
	
	public void removeEditor(SnippetInstance s)
	{
		editors.remove(s);
	}
	
	/**
	 * Keeps the old sheet and returns false when its verify fails, so a caller can keep the old
	 * selection; otherwise it shows the new sheet and returns true.
	 */
	public boolean switchEditor(SnippetInstance oldSnippet, SnippetInstance newSnippet)
	{
		SnippetSheet editor = editors.get(oldSnippet);

		if(editor.verify())
		{
			switchEditor(newSnippet); 
			return true;
		}
		
		return false;
	}
	
	/**
	 * mainPanel is emptied first. A null instance shows the create-new prompt; otherwise the
	 * mapped sheet is shown. revalidate and repaint are needed because the children changed after
	 * layout.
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
     * The prompt gets this page as its CreateNewListener and floats as an overlay over an empty
     * label on the editor background.
     */
    private void setDefaultPanel()
    {
        CreateNewPanel label = new CreateNewPanel(this, HTML.wrap(lang.get("actor.warning.nosnippets2")));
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
	 * The chooser runs between preShowDialog and postShowDialog on the task manager. A null
	 * result, as when the dialog is cancelled, adds nothing, and postShowDialog is reached either
	 * way.
	 */
	public void addAddon()
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		SnippetChooser chooser = new SnippetChooser(false);		
		BaseSnippet snippet = chooser.getResult();
		
		if(snippet != null)
		{
			addSnippet(snippet);    
		}
		
		SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	/**
	 * Adds the snippet to the list and marks the document dirty.
	 */
	public void addSnippet(BaseSnippet snip)
	{
		list.addSnippet(snip);
		setDirty();
	}
	
	/**
	 * Orphans are removed from the game and the queue is cleared before any sheet is checked, so
	 * that step takes effect even when a later sheet fails. Sheets are visited in HashMap order;
	 * the first one that fails verify or save stops the loop with false, and the sheets after it
	 * are not saved.
	 */
	public boolean save()
	{
	    //Remove orphaned scene-specific snippets from the game
        for(ISnippet s : orphans)
        {
            Debug.log("Removing Orphaned Scene-Specific Snippet: " + s + " : from " + model.getModel().getName());
            // The ID is passed boxed, so an overload taking an object is used rather than one
            // taking an int index.
            G.getGame().getSnippetList().remove(Integer.valueOf(s.getID()));
        }
        
        orphans.clear();
        
        //Save and verify snippets
		for(SnippetSheet s : editors.values())
		{
            if(!s.verify())
            {
                Debug.log("Bad Snippet Data: " + s);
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
	 * Enables the edit and remove actions, which updates every button and menu item built from
	 * them.
	 */
	public void somethingSelected()
    {
        editSnippet.setEnabled(true);
        removeSnippet.setEnabled(true);
     }

     /**
      * Disables edit and remove so they cannot act without a selection; add stays enabled.
      */
     public void nothingSelected()
     {
         editSnippet.setEnabled(false);
         removeSnippet.setEnabled(false);
     }

    /**
     * Forwards the deleted resource to every open sheet so each can react to it.
     */
    public void onDeleteResource(AbstractResource resource)
    {
        for(SnippetSheet s : editors.values())
        {
            s.onDeleteResource(resource);
        }
    }

    /**
     * Removes from the list a scene-specific snippet whose creation was cancelled.
     */
    public void onCancelNewSceneSpecificSnippet(ISnippet snip)
    {
        list.removeSnippetOfType(snip);
    }
	
	/**
	 * Detaches this page from the three action copies, empties both panels, and disposes the list
	 * and every sheet before clearing the map. Its fields are nulled, so the page cannot be used
	 * again.
	 */
	public void dispose()
	{
	    removeAll();
	    
	    removeSnippet.removeListener(this);
	    editSnippet.removeListener(this);
	    importSnippet.removeListener(this);
	    mainPanel.removeAll();
	    
	    mainPanel = null;
	    model = null;
	    doc = null;
	    orphans = null;

	    list.dispose();
	    
	    for(SnippetSheet s : editors.values())
        {
            s.dispose();
        }
	    
	    editors.clear();
	    editors = null;
	}
}
