/*
 * Builds the code-editing view for one snippet. A title bar shows the snippet name and page
 * buttons, and a center area is swapped between pages. Switching pages also rebuilds the app's
 * Edit and View menus. The SnippetPanel holds the code and build output, and save copies its text
 * into the snippet's user data. Construction defers adding the title bar and the first page to the
 * Swing event queue. init must supply a SnippetCodeEditor before close or getEditor is used. close
 * tears everything down, after which the tab cannot be reused.
 */
package callera.sw.editors.snippet.code;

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

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

import callera.core.engine.snippet.ISnippet;
import callera.sw.SW;
import callera.sw.app.Menu;
import callera.sw.app.doc.AbstractEditor;
import callera.sw.app.doc.AbstractEditorComponent;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.snippet.SnippetDesignTab;
import callera.sw.editors.snippet.SnippetPropertiesDialog;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.comp.TabGroupButton2;

public class SnippetCodeTab extends JPanel implements AbstractEditorComponent, ActionListener
{
	static private LanguagePack lang = LanguagePack.get();

    private SnippetCodeEditor editor;

    private CalleraDoc doc;
    
    /**
     * Code and output panel, built eagerly in the constructor and seeded with the snippet's stored
     * user data.
     */
    private SnippetPanel sd;
    
	private ISnippet model;

    /**
     * Page buttons are assigned only when createTabPanel runs, which happens when the TitlePanel
     * is built inside the deferred runnable, so they are null until then.
     */
    private TabGroupButton main;    
    private TabGroupButton2 properties;
    private TabGroupButton2 attach;

    /**
     * Center container whose single child is the current page; switchToPage replaces it.
     */
    private JPanel currView;
    
	public SnippetCodeTab(CalleraDoc doc, final ISnippet snip)
	{
		this.doc = doc;
		this.model = snip;
		
        currView = new JPanel();
        currView.setLayout(new BorderLayout());
        currView.setOpaque(false);
        
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
                
        // The snippet's saved user data is passed as the initial text, so the panel starts from
        // the last saved state.
        sd = new SnippetPanel(this, snip, snip.getUserData());
        
		//TODO: Need a loading screen?
                
        SwingUtilities.invokeLater(new Runnable()
        {
            // Runs later on the event thread: it adds the title bar, which builds the page
            // buttons, then the page area, and only then mounts the main page and its menus.
            public void run()
            {
                add(new TitlePanel(snip.getName()), BorderLayout.NORTH);                
                add(currView, BorderLayout.CENTER);
                switchToMain();
            }
        });
	}
	
	/**
	 * The cast requires the editor to be a SnippetCodeEditor; any other AbstractEditor throws
	 * ClassCastException here.
	 */
	public void init(AbstractEditor editor)
	{
		this.editor = (SnippetCodeEditor) editor;
	}

    public RSyntaxTextArea getCodeEditor()
    {
        return sd.getCodeEditor();
    }

    public CalleraDoc getDocument()
    {
        return doc;
    }
    
    public AbstractEditor getEditor()
    {
        return editor;
    }
    
    @Override
    public void save(boolean saveToMemory)
    {
    	// Saving copies the editor text into the model's user data, the same data the constructor
    	// reads back. It then rebuilds the variables pane so it reflects the saved code. The
    	// saveToMemory flag is not consulted.
    	String text = sd.getText();
    	model.setUserData(text);
    	sd.refreshVariablesPane();
    }		
		
    @Override
    public String getSource()
    {
        return sd.getText();
    }

    public void mountMenu(JMenu editMenu)
    {
        sd.mountMenu(editMenu);
    }
    
    /**
     * Item texts double as action commands and are matched literally in actionPerformed, so
     * renaming an item there requires the same change in actionPerformed.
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
        // Keys 1 and 2 become accelerators through Menu.setAccelerator, which also receives false
        // for its last argument.
        Menu.setAccelerator(item, code, false);
        item.addActionListener(this);
        editMenu.add(item);
    }

    public void actionPerformed(ActionEvent e) 
    {
        String s = e.getActionCommand();
        
        if(s.equals("Show Main Page")) 
        {
            // Picking the menu item bypasses the tab button, so the button is selected by hand to
            // keep the tab bar in step with the shown page.
            main.setSelected(true);
            switchToMain();            
        }
        
        else if(s.equals("Show Properties Page")) 
        {
            editProperties();            
        }
    }

    public void close()
    {
        removeAll();
        currView.removeAll();
        
        sd.close();
        
        // Disposes the editor obtained in init, so init must have run before close.
        editor.dispose();

        // Removes the first listener on each button and treats it as the one registered in
        // createTabPanel, which adds exactly one to each.
        main.removeActionListener(main.getActionListeners()[0]);
        properties.removeActionListener(properties.getActionListeners()[0]);
        
        // The attach button exists, and got a listener, only for non-arbitrary snippets, so only
        // then is its listener removed.
        if(model != null && !model.isArbitrary())
        {
            attach.removeActionListener(attach.getActionListeners()[0]);
        }
        
        // Clearing references lets the panel, document and model be collected. Any later call on
        // this tab will fail.
        sd = null;
        doc = null;
        model = null;
        editor = null;
        currView = null;
    }
        
	/**
	 * Gradient header with the snippet name at the left and the page buttons pushed to the right
	 * by glue. Building it also creates the page buttons through createTabPanel.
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
	        // Only the 35-pixel height matters here, since the north slot of a BorderLayout
	        // stretches the width.
	        setPreferredSize(new Dimension(1, 35));
	        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0), BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR)));
	        
	        nameLabel = HudWidgetFactory.createHudLabel(name);
	        nameLabel.setForeground(Theme.TEXT_COLOR);
	        nameLabel.setFont(Fonts.getTitleBoldFont());
	        
	        add(Box.createHorizontalStrut(6));
	        add(nameLabel);
	        add(Box.createHorizontalGlue());
	        
	        JPanel tabPanel = createTabPanel();
	        add(tabPanel);
	        add(Box.createHorizontalStrut(8));
		}
	}
	
    /**
     * Creates the main and properties buttons in one ButtonGroup so that only one appears
     * selected. main starts selected because the deferred runnable opens the main page first.
     */
    public JPanel createTabPanel()
    {   
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(4, 0, 6, 0));
        
        ButtonGroup group = new ButtonGroup();

        // addButton already places the button in the panel, and adding it again here only re-adds
        // the same component.
        panel.add(main = addButton(1, lang.get("snip.page.main"), panel, group));  
        panel.add(properties = addButton2(3, lang.get("snip.page.properties"), panel, group));
        panel.add(Box.createHorizontalGlue());
        
        if(!model.isArbitrary())
        {
            // The attach label fills the localized template with the actor or scene word,
            // depending on the snippet. The button is built into a throwaway panel so that the
            // next check alone decides whether it shows in the tab bar.
            attach = addButton2(0, lang.get("snip.page.attach", new String[]{(model.isActor() ? lang.get("library.actor") : lang.get("library.scene"))}), new JPanel(), group);  
            attach.switchToGreenTheme();
        }
                
        // Scene-specific snippets keep the attach button with its listener and group membership,
        // but it is never shown.
        if(!model.isSceneSpecific() && !model.isArbitrary())
        {
            panel.add(attach);    
        }
                                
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
                editProperties();
            }            
        });
                
        if(!model.isArbitrary())
        {
            attach.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    SnippetDesignTab.attach(model);
                }            
            });
        }
        
        main.setSelected(true);
        
        return panel;
    }    

    /**
     * The task manager's pre and post calls bracket the dialog. Only a result of 0 refreshes the
     * workspace tab and marks the document dirty, and in every case the dialog is disposed.
     */
    private void editProperties()
    {
        SW.get().getApp().getTaskManager().preShowDialog(false);
        
        SnippetPropertiesDialog dg = new SnippetPropertiesDialog(SW.get(), model);
        int result = dg.getResult();
        
        if(result == 0)
        {
            SW.get().getWorkspace().refreshCurrentTab();
            doc.markAsDirty();
        }
        
        dg.dispose();
        
        SW.get().getApp().getTaskManager().postShowDialog(false);
    }
    
    /**
     * After the page is swapped, the app's Edit menu is unmounted and refilled from the snippet
     * panel. The View menu is repopulated by the app, and the two page items are then appended, so
     * every page switch rebuilds both menus.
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
    
    private TabGroupButton addButton(int style, String s, JPanel panel, ButtonGroup group)
	{
		TabGroupButton button = new TabGroupButton(style, s);
		panel.add(button);
        group.add(button);
        button.switchToBlueTheme();
        return button;
	}
	
	/**
	 * A null group leaves the button ungrouped, though every caller here passes a group.
	 */
	private TabGroupButton2 addButton2(int style, String s, JPanel panel, ButtonGroup group)
	{
		TabGroupButton2 button = new TabGroupButton2(style, s);
		panel.add(button);
        
        if(group != null)
        {
            group.add(button);
        }
        
        button.switchToBlueTheme();
        return button;
	}

    /**
     * This view keeps no state to persist: export yields an empty string and import ignores its
     * input.
     */
    @Override
    public String exportState()
    {
        return "";
    }
    
    @Override
    public void importState(String state)
    {
    }
}
