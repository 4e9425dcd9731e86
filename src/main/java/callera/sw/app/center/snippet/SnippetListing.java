/*
 * Shows the snippets of one category as a grid page with a preview bar, and is built by
 * SnippetPage.switchTo for the category picked in the source list. The parent SnippetPage supplies
 * the chooser state, the list model and the chooser dialog, so isChooser and edit defer to it.
 * Creating or deleting a snippet asks the game center to refresh snippet counts. Deletion is
 * announced through a RemoveEvent broadcast rather than by changing the model here. The preview
 * bar's description label is written by somethingSelected and cleared by delete.
 */
package callera.sw.app.center.snippet;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jidesoft.list.QuickListFilterField;
import com.jidesoft.swing.PaintPanel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.SnippetCategory;
import callera.sw.SW;
import callera.sw.app.center.AbstractPage;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.snippets.SnippetItemRenderer;
import callera.sw.app.lists.snippets.SnippetListModel;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.app.notice.RemoveEvent;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.UI;
import callera.sw.util.comp.CapsuleButton;

public class SnippetListing extends AbstractPage
{		
	  private static LanguagePack lang = LanguagePack.get();
	  
	  /**
	   * Cell sizes for the renderer; createList overwrites them from isNano before building the
	   * list, so these starting values hold only until then.
	   */
	  private int ITEM_WIDTH = 120;
	  private int ITEM_HEIGHT = 90;
	  private int PADDING = 0;
	  
	  private SnippetCategory cat;
	  private SnippetPage parentList;
	  private PreviewPanel preview;
	
	/**
	 * isNano and cat must be assigned before init, because createList reads isNano to choose the
	 * cell size and the title panel reads cat through getPageName.
	 */
	public SnippetListing(SnippetPage parentList, int categoryID, boolean isChooser, boolean isNano)
	{
		super(false, true, true);
		
		this.isNano = isNano;
		this.parentList = parentList;
		cat = G.getGame().getCategory(categoryID);
		
		init(false, false, true, !isChooser, isNano);
		
		// In nano mode the list's create-new entry is turned off.
		if(isNano)
		{
			list.disableCreateNew();
		}
	}
	
	@Override
	public boolean isChooser()
	{
		return parentList.isChooser();
	}
	
	public void edit(Object value, boolean isNew)
	{
		// In chooser mode, opening an item confirms the parent's snippet chooser instead of
		// opening an editor; the parent's snippetChooser stays null until mountSnippetChooser has
		// run.
		if(parentList.isChooser())
		{
			parentList.snippetChooser.ok();		
		}
		
		else
		{		
			super.edit(value, isNew);
		}
	}
	
	public void create(Object result)
	{
		// result is an ISnippet or null; null leaves the page as it is, while a snippet refreshes
		// the category counts and opens in its editor as a new item.
		ISnippet snip = (ISnippet) result;
		
		if(snip != null)
		{
			SW.get().getApp().getGameCenter().refreshSnippetCounts();
			super.edit(snip, true);
		}
	}
	
    public void delete()
    {
    	// Nothing is removed unless the user confirms the prompt naming the resource; on yes the
    	// RemoveEvent broadcast carries the removal, counts are refreshed, and the preview text is
    	// cleared before the first remaining item is selected.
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
    
	protected AbstractList createList(QuickListFilterField field)
	{	
	  // Nano cells are 70 by 60 and normal cells 120 by 90; with PADDING 0 the renderer's inner
	  // size equals the cell size, e.g. 120 - 0 = 120 wide.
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
	  
	  // The list draws from the filter field's display model, so text typed into the filter
	  // narrows what the grid shows.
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
		// The model is built from the parent page, not from this listing.
		return new SnippetListModel(parentList);
	}
	
    public String getPageName()
    {
    	// Fills a localized template with the category's display text and the plural word for
    	// snippets; getPageNameSingular uses the same template with the singular word.
    	return LanguagePack.get().get("library.empty.snipname", new String[] {cat.getText(), LanguagePack.get().get("library.snippets")});
    }
    
    
    public String getPageNameSingular()
    {
    	return LanguagePack.get().get("library.empty.snipname", new String[] {cat.getText(), LanguagePack.get().get("library.snippet")});
    }
    
    public void somethingSelected()
    {
    	// The guard covers calls made before createPreviewPanel has run. Descriptions longer than
    	// 54 characters keep their first 53 and gain "...", so a 60-character text is shown as 56
    	// characters.
    	if(preview != null && preview.desc != null)
    	{
    		String s = ((BaseSnippet) getSelectedValue()).getDescription();
    		
    		if(s.length() > 54)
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
    
    protected JPanel createPreviewPanel()
    {
    	// The panel is kept in preview so that selection and delete can update its label.
    	return preview = new PreviewPanel(this);
    }
    
    /**
     * Gradient bar under the list holding the description label and, outside chooser mode, edit,
     * delete and share buttons.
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
    		
    		// The rigid area gives a 10px left inset and a 35px bar height; the glue pushes the
    		// buttons to the right edge.
    		add(Box.createRigidArea(new Dimension(10, 35)));
    		add(desc);
    		add(Box.createHorizontalGlue());
    		
    		if(!parentList.isChooser())
    		{
    			CapsuleButton b = new CapsuleButton();
    			// Each button takes a shared page action and registers the page as that action's
    			// listener.
    			b.setAction(edit);
    			edit.addListener(page);
    			add(b);
    			add(Box.createHorizontalStrut(8));
    			
    			Color RED_START = new Color(150, 70, 70);
    			// The delete button gets a reddish theme whose end colour is the start colour
    			// darkened twice.
    			Color RED_END = RED_START.darker().darker();
    			b = new CapsuleButton();
    			b.setAction(delete);
    			b.setTheme(RED_START, RED_END);
    			delete.addListener(page);
    			add(b);
    			add(Box.createHorizontalStrut(8));
    			
    			b = new CapsuleButton();
    			b.setAction(share);
    			share.addListener(page);
    			add(b);
    			add(Box.createHorizontalStrut(10));
    		}
    		
    		this.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
    	}
    }
}
