/*
 * Top-level snippet library page for one snippet type (actor, scene, code or all), which also
 * serves as the picker inside a snippet chooser dialog. switchTo swaps its content pane for a
 * SnippetListing of the chosen category. Its own list, preview bar and handlers cover selection,
 * creation, deletion and drag-and-drop import. Changes are announced through CreateEvent and
 * RemoveEvent broadcasts and followed by count and folder refreshes on the game center. In chooser
 * mode, editing an item confirms the mounted SnippetChooser instead of opening an editor, so
 * mountSnippetChooser must run before an item is picked.
 */
package callera.sw.app.center.snippet;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.PaintPanel;

import flex2.compiler.io.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.io.ResourceImporter;
import callera.sw.SW;
import callera.sw.app.center.AbstractPage;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.snippets.SnippetItemRenderer;
import callera.sw.app.lists.snippets.SnippetListModel;
import callera.sw.app.notice.CreateEvent;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.app.notice.RemoveEvent;
import callera.sw.editors.behavior.SnippetChooser;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.UI;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.TabGroupButton;
import callera.sw.util.debug.Debug;

public class SnippetPage extends AbstractPage
{		
	/**
	 * Which snippets the page covers; isActor, isScene, isCode and isAll compare against it, and
	 * the title, tab panel and source-list counts branch on it.
	 */
	public enum Type 
	{
		ACTOR, SCENE, CODE, ALL
	};
	
	  private static LanguagePack lang = LanguagePack.get();
	  
	  private int ITEM_WIDTH = 120;
	  private int ITEM_HEIGHT = 90;
	  private int PADDING = 0;
	
	  private Type type;
	  
    private TabGroupButton byCategory, byScene, byActor, byCode, all, popular, recent;
    
    private JPanel contentPane;
    
    private PreviewPanel preview;
    private SnippetListing currList;
    
    protected SnippetChooser snippetChooser;
	
	public SnippetPage(Type type)
	{
		this(type, false);
	}
	
	public SnippetPage(Type type, boolean isChooser)
	{
		this(type, isChooser, false);
	}
	
	public SnippetPage(Type type, boolean isChooser, boolean isNano)
	{
		// The actor and scene flags are computed from the type argument directly, because
		// this.type is only assigned after the super call.
		super(isChooser, false, false, true, isNano, type.equals(Type.ACTOR), type.equals(Type.SCENE));
		this.isNano = isNano;
		
		this.type = type;
		this.isChooser = isChooser;
		
		refreshCounterForAllItem();
		
		// The title shows the type's full library label; any type other than actor, scene or code,
		// that is ALL, gets the general snippets label.
		if(isActor())
		{
			titlePanel.setName(lang.get("library.asnippets.full"));
		}
		
		else if(isScene())
		{
			titlePanel.setName(lang.get("library.ssnippets.full"));
		}
		
		else if(isCode())
		{
			titlePanel.setName(lang.get("library.csnippets.full"));
		}
		
		else
		{
			titlePanel.setName(lang.get("library.snippets.full"));
		}
		
		titlePanel.refreshBreadcrumb();
		
		getListModel().refresh();
	}
	
	/**
	 * Returns the game's next resource ID whatever isLocal is.
	 */
	public int fetchNextID(boolean isLocal)
	{
  		Game game = G.getGame();
  		
  		return game.getNextResourceID();
	}

    public JPanel createTabPanel()
    {            
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(4, 0, 6, 0));
        
        // All tab buttons share one ButtonGroup, so selecting one deselects the rest.
        ButtonGroup group = new ButtonGroup();
        
        panel.add(byCategory = new TabGroupButton(1, lang.get("snip.tab.bycategory")));
        byCategory.switchToBlueTheme();
        
        // Besides the by-category tab, only the tab matching the page type is created and added.
        if(isScene())
        {
        	panel.add(byScene = new TabGroupButton(2, lang.get("snip.tab.byscene")));
            byScene.switchToBlueTheme();
        }
        
        if(isActor())
        {
            panel.add(byActor = new TabGroupButton(2, lang.get("snip.tab.byactor")));
            byActor.switchToBlueTheme();
        }
        
        if(isCode())
        {
            panel.add(byCode = new TabGroupButton(2, lang.get("snip.tab.bycode")));
            byCode.switchToBlueTheme();
        }
        
        all = new TabGroupButton(3, lang.get("snip.tab.all"));
        popular = new TabGroupButton(2, lang.get("snip.tab.popular"));
        recent = new TabGroupButton(3, lang.get("snip.tab.recent"));
        
        panel.add(all);
        
        all.switchToBlueTheme();
        popular.switchToBlueTheme();
        recent.switchToBlueTheme();
        
        group.add(byCategory);
        
        if(isScene())
        {
        	group.add(byScene);        
        }
        
        if(isActor())
        {
            group.add(byActor);
        }
        
        if(isCode())
        {
            group.add(byCode);
        }
        
        group.add(all);
        group.add(popular);
        group.add(recent);
        
        // Every branch selects the by-category tab.
        if(isScene())
        {
        	byCategory.setSelected(true);        	
        }
        
        else if(isActor())
        {
            byCategory.setSelected(true);
        }
        
        else
        {
        	byCategory.setSelected(true);
        }
        
        // The panel is built and returned hidden.
        panel.setVisible(false);
                
        return panel;
    }
    
    public void switchTo(int categoryID)
    {
    	// Each category switch builds a fresh SnippetListing with this page's chooser and nano
    	// state and replaces whatever the content pane held. revalidate and repaint make Swing lay
    	// out and draw the new child, and focus then moves to the listing's list.
    	currList = new SnippetListing(this, categoryID, isChooser(), isNano);
    	
    	contentPane.removeAll();
    	contentPane.add(currList, BorderLayout.CENTER);
    	contentPane.revalidate();
    	contentPane.repaint();    	
    
    	currList.getList().requestFocus();
    	currList.getList().requestFocusInWindow();
    }
    
	protected AbstractList createList(QuickListFilterField field)
	{	
	  // Same sizing as in SnippetListing: 70 by 60 cells in nano mode, 120 by 90 otherwise, with
	  // no padding.
	  if(isNano)
	  {
		ITEM_WIDTH = 70;
		ITEM_HEIGHT = 60;
		PADDING = 0;
	  }
	  
	  else
	  {
		ITEM_WIDTH = 120;
		ITEM_HEIGHT = 90;
		PADDING = 0;
	  }
	  
	  AbstractList list =  
		new AbstractList
		(
			this, 
			isChooser(), 
			new SnippetItemRenderer(ITEM_WIDTH, ITEM_HEIGHT, ITEM_WIDTH - PADDING, ITEM_HEIGHT - PADDING), 
			this, 
			field.getDisplayListModel(),
			ITEM_WIDTH, 
			ITEM_HEIGHT
		);
	
	  return list;
	}
	
	protected DefaultListModel getModel()
	{
		return new SnippetListModel(this);
	}
	
    @Override
    protected JPanel createPreviewPanel()
    {
    	return preview = new PreviewPanel(this);
    }
    
    public void somethingSelected()
    {
    	// When the chooser's selected entry yields no resource, the raw list value's text is
    	// treated as a file path. Its last three characters are swapped for "txt" and that file's
    	// contents are shown, e.g. "a/b.png" becomes "a/b.txt".
    	if(isChooser && (getSelectedValue() == null))
    	{
    		String path = getList().getSelectedValue().toString();
    		String s = path.substring(0, path.length() - 3);
    		s = s + "txt";
    		s = FileUtil.readFile(new File(s));
    		preview.desc.setText(s);
    	}
    	
    	// Snippet descriptions are cut only outside chooser mode: more than 54 characters become
    	// the first 53 plus "...". Chooser mode shows the full text.
    	if(preview != null && getSelectedValue() instanceof BaseSnippet)
    	{
    		String s = ((BaseSnippet) getSelectedValue()).getDescription();
    		
    		if(!isChooser && s.length() > 54)
    		{
    			s = s.substring(0, 53) + "...";
    		}
    		
    		preview.desc.setText(s);
    	}
    	
    	super.somethingSelected();
    }
    
    public void nothingSelected()
    {
    	super.nothingSelected();
    }
    
	public void dropImage(BufferedImage img, Element root, boolean openAfterwards)   
	{
		// Only drops whose root element has type "snippet" are imported, after which the snippet
		// pages are refreshed; anything else is only logged.
		Debug.log("Dropping into Snippet Page");
		
		if(root.getAttribute("type").equals("snippet"))
		{
			ResourceImporter.importResource(img, root, openAfterwards);
    	
			SW.get().getApp().getGameCenter().refreshSnippetPages();
		}
		
		else
		{
			Debug.log("Dropped resource is not a snippet");
		}
	}
	
    //Reserve 36px...
    class FakePanel extends PaintPanel
    {
    	public FakePanel()
    	{
    		this.setVertical(true);
    		this.setStartColor(Theme.COMMAND_BAR_START);
    		this.setEndColor(Theme.COMMAND_BAR_END);
    		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    		// A preferred width of 1 leaves the width to the layout while fixing the height at 36.
    		this.setPreferredSize(new Dimension(1, 36));
    		this.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Theme.BORDER_COLOR));
    	}
    }
    
    /**
     * Same bar as in SnippetListing, except that the third button is export and the button row
     * depends on this page's own isChooser flag.
     */
    class PreviewPanel extends PaintPanel
    {
    	JLabel desc;
    	
    	public PreviewPanel(AbstractPage page)
    	{
    		this.setVertical(true);
    		this.setStartColor(Theme.COMMAND_BAR_START);
    		this.setEndColor(Theme.COMMAND_BAR_END);
    		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    		
    		desc = HudWidgetFactory.createHudLabel("");
    		desc.setForeground(Theme.TEXT_COLOR.darker());
    		desc.setFont(Fonts.getBoldFont());
    		
    		add(Box.createRigidArea(new Dimension(10, 35)));
    		add(desc);
    		add(Box.createHorizontalGlue());
    		
    		if(!isChooser)
    		{
    			CapsuleButton b = new CapsuleButton();
    			b.setAction(edit);
    			edit.addListener(page);
    			add(b);
    			add(Box.createHorizontalStrut(8));
    			
    			Color RED_START = new Color(150, 70, 70);
    			Color RED_END = RED_START.darker().darker();
    			b = new CapsuleButton();
    			b.setAction(delete);
    			b.setTheme(RED_START, RED_END);
    			delete.addListener(page);
    			add(b);
    			add(Box.createHorizontalStrut(8));
    			
    			b = new CapsuleButton();
    			b.setAction(export);
    			export.addListener(page);
    			add(b);
    			add(Box.createHorizontalStrut(10));
    		}
    		
    		this.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
    	}
    }

    public void create(Object result)
    {  
    	// A null result means nothing was created and nothing happens. A new snippet is moved into
    	// the folder currently shown, counts are refreshed, a CreateEvent is broadcast, and the
    	// editor opens with isNew true.
    	ISnippet snip = (ISnippet) result;

		if(snip != null)
		{
	    	if (getCurrentFolder() != null)
	    	{
	    		//If created while we're in a folder, move accordingly.
	    		moveResource(snip, getCurrentFolder());
	    	}
	    	
		    SW.get().getApp().getGameCenter().refreshSnippetCounts();
		    
			CreateEvent evt = EventFactory.createCreateEvent(snip);
			EventManager.get().broadcastEvent(evt);
			
			super.edit(snip, true);
		}
    }
    
    public void delete()
    {
    	// Folders take the base page's delete path, after which snippet counts, the snippet folder
    	// lists and the library's folder list are refreshed; the return keeps the snippet prompt
    	// below from running for a folder.
    	if (getSelectedValue() instanceof Folder)
    	{
    		//A folder has been selected.
			super.delete();
			SW.get().getApp().getGameCenter().refreshSnippetCounts();
			SW.get().getApp().getGameCenter().refreshSnippetFolders();
			SW.get().getApp().getGameCenter().getLibrary().refreshFolders();
		
			return;
    	}
    	
    	// For a snippet nothing is removed unless the user confirms; on yes the RemoveEvent
    	// broadcast carries the removal, and the preview is cleared before the first item is
    	// selected again.
    	AbstractResource r = getSelectedValue();
    
    	int result = UI.showYesNoPrompt
    	(
    		lang.get("globals.confirmdelete", new String[] {r.getName()}),
    		"",
    		lang.get("globals.remove"),
    		lang.get("globals.noremove")
    	);
    	
    	if(UI.choseYes(result))
    	{
    		RemoveEvent evt = EventFactory.createRemoveEvent(r);
    		EventManager.get().broadcastEvent(evt);
    		
    		SW.get().getApp().getGameCenter().refreshSnippetCounts();
    		
			preview.desc.setText("");
			selectFirst();
    	}
    }   
    
    public void pickedItem(Object value)
    {
    	// In chooser mode picking a snippet confirms the chooser through edit, while picking a
    	// folder still goes to the base behaviour.
    	if(isChooser && !(value instanceof Folder))
    	{
    		edit(value, false);
    	}
    	
    	else
    	{
    		super.pickedItem(value);
    	}
    }
    
    public void edit(Object value, boolean isNew)
    {
    	// snippetChooser is null until mountSnippetChooser runs, so chooser-mode edits rely on
    	// that call having been made.
    	if(isChooser)
    	{
    		snippetChooser.ok();		
    	}
    	
    	else		
    	{
    		super.edit(value, isNew);
    	}
    }
    
    public String getPageName()
    {
    	return LanguagePack.get().get("library.snippets");
    }
    
    public String getPageNameSingular()
    {
    	return LanguagePack.get().get("library.snippet");
    }
    
    public boolean isActor()
    {
    	return type == Type.ACTOR;
    }
    
    public boolean isScene()
    {
    	return type == Type.SCENE;
    }
    
    public boolean isCode()
    {
    	return type == Type.CODE;
    }
    
    public boolean isAll()
    {
    	return type == Type.ALL;
    }
    
    public void mountSnippetChooser(SnippetChooser chooser)
    {
    	snippetChooser = chooser;
    }
    
    public void dispose()
    {
  	  // Removes every child component and drops the references to the current listing, the preview
  	  // bar and the chooser.
  	  removeAll();
  	  
  	  currList = null;
  	  preview = null;      
  	  snippetChooser = null;
    }
}
