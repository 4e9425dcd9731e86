/*
 * Side list of snippet categories for a SnippetPage. It builds one item per category from the
 * game, sorted, labelled with localized text and given an icon loaded from a local file named by
 * the category ID. Two maps tie each category ID to its item and back, so a selected item can be
 * turned into an ID and counts can be set per item. Selecting an item switches the page to that
 * category's listing and records the ID that getSelectedCategory returns. refreshCounts sets each
 * item's counter from the snippets of the page's type in that category.
 */
package callera.sw.app.center.snippet;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListClickListener;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

import callera.core.engine.base.BaseSnippet;
import callera.core.lib.G;
import callera.core.lib.SnippetCategory;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;

public final class SnippetSourceList extends JPanel implements SourceListSelectionListener, SourceListClickListener 
{	
	/**
	 * Preferred width in pixels; the height of 1 leaves the vertical size to the layout.
	 */
	private static final int LIBRARY_WIDTH = 198;
	private LanguagePack lang = LanguagePack.get();
	
	private SourceListModel model;
	private SourceList sourceList;
	private SourceListCategory top;
	
	/**
	 * items maps category ID to item and reverseItems maps item to ID; createItem fills both and
	 * refresh clears both, which keeps them in step.
	 */
	private HashMap<Integer,SourceListItem> items; 
	private HashMap<SourceListItem,Integer> reverseItems;
	/**
	 * ID of the last selected category; it is 0 until a selection arrives.
	 */
	private int selectedItem;
		
	private SnippetPage page;
		
	public SnippetSourceList(SnippetPage page)
	{                      
		this.page = page;
		
		items = new HashMap<Integer,SourceListItem>();
		reverseItems = new HashMap<SourceListItem, Integer>();
                 
		init();        

		setLayout(new BorderLayout());
		add(sourceList.getComponent(), BorderLayout.CENTER);
		setOpaque(false);
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
		setPreferredSize(new Dimension(LIBRARY_WIDTH, 1));
		
		// Runs after init has registered this panel as selection listener, so picking the first
		// category can switch the page at once.
		sourceList.setSelectedItem(top.getItems().get(0));
	}
	
	public void init()
	{	    
	    // refresh runs before the SourceList is built, so the first set of items is already in the
	    // model when the list is created.
	    model = new SourceListModel();
        top = new SourceListCategory(lang.get("snip.tab.categories"));
        model.addCategory(top);
        refresh();	
	
		sourceList = new SourceList(model);
		sourceList.useIAppStyleScrollBars();
		sourceList.setColorScheme(new SourceListLightColorScheme());
		
		sourceList.addSourceListSelectionListener(this);
		sourceList.addSourceListClickListener(this);
	}
	
	public void refresh()
	{		
		// Old items are removed from the category before the maps are cleared, since the maps are
		// the only record of what was added.
		for(SourceListItem old : items.values())
		{
			model.removeItemFromCategory(old, top);
		}
		
		items.clear();
		reverseItems.clear();
		
		Collection<SnippetCategory> categories = G.getGame().getCategories();
		
		for(SnippetCategory cat : categories)		
		{
			// Each category's display text is rebuilt from its localisation key on every refresh.
			cat.setText(lang.get(cat.getKey()));
		}
				
		categories = sortList(categories);
	
	    for(SnippetCategory cat : categories)		
        {
        	// Categories with ID -1 get no item.
        	if(cat.getID() != -1)
        	{
            	model.addItemToCategory(createItem(cat, cat.getText()), top);
        	}
        }
	}
	
	public Collection<SnippetCategory> sortList(Collection l)
	{
		ArrayList toReturn = new ArrayList();
	
		for(Object r : l)
		{
			toReturn.add(r);
		}
	
		// The copy is sorted by the categories' natural order and then reversed, so items appear
		// in descending order.
		Collections.sort(toReturn);
		Collections.reverse(toReturn);
	
		return toReturn;
	}

	public SourceListItem createItem(SnippetCategory cat, String name)
    {
    	// The icon path is built from the ID, e.g. ID 3 loads data/snippet-categories/3.png.
    	Icon projectIcon = Loader.loadLocalIcon("data/snippet-categories/" + cat.getID() + ".png");
    	SourceListItem item = new SourceListItem(name, projectIcon);
    	
    	items.put(cat.getID(), item);
    	reverseItems.put(item, cat.getID());
    	
    	return item;
    }
	
    public void selectItem(SourceListItem item)
    {
    	if(item != null)
    	{
    		// The reverse map turns the item back into its category ID for the page.
    		page.switchTo(reverseItems.get(item));
    	}
    }
    
	public void sourceListItemSelected(SourceListItem item) 
	{
		if(item != null)
		{	
	    	selectItem(item);
	    	selectedItem = reverseItems.get(item);
		}
	}
	
	public void sourceListItemClicked(SourceListItem item, Button button, int clickCount)
	{
	}
	
	public void sourceListCategoryClicked(SourceListCategory category, Button button, int clickCount)
	{		
	}
    	
	public void refreshCounts()
	{
		// Each count comes from a scan of the game's snippets matching the page type: actor, scene
		// and code pages scan their own collections, and any other page scans the full snippet
		// list.
		for(SourceListItem item : items.values())
		{
			int count;
			
			if(page.isActor())
			{
				count = getActorSnippetsInCategory(reverseItems.get(item)).size();
			}
			
			else if(page.isScene())
			{
				count = getSceneSnippetsInCategory(reverseItems.get(item)).size();
			}
			
			else if(page.isCode())
			{
				count = getCodeSnippetsInCategory(reverseItems.get(item)).size();
			}
			
			else
			{
				count = getSnippetsInCategory(reverseItems.get(item)).size();
			}
			
			item.setCounterValue(count);
		}
	}
	
	public int getSelectedCategory()
	{
		return selectedItem;
	}
	
	private Collection<BaseSnippet> getSnippetsInCategory(int ID)
	{
		ArrayList<BaseSnippet> list = new ArrayList<BaseSnippet>();
		
		for(BaseSnippet s : G.getGame().getSnippets())
		{
			if(s.getCategory() == ID)
			{
				list.add(s);
			}
		}
		
		return list;
	}
	
	private Collection<BaseSnippet> getActorSnippetsInCategory(int ID)
	{
		ArrayList<BaseSnippet> list = new ArrayList<BaseSnippet>();
		
		for(BaseSnippet s : G.getGame().getActorSnippets())
		{
			if(s.getCategory() == ID)
			{
				list.add(s);
			}
		}
		
		return list;
	}
	
	private Collection<BaseSnippet> getSceneSnippetsInCategory(int ID)
	{
		ArrayList<BaseSnippet> list = new ArrayList<BaseSnippet>();
		
		for(BaseSnippet s : G.getGame().getSceneSnippets())
		{
			if(s.getCategory() == ID)
			{
				list.add(s);
			}
		}
		
		return list;
	}
	
	private Collection<BaseSnippet> getCodeSnippetsInCategory(int ID)
	{
		ArrayList<BaseSnippet> list = new ArrayList<BaseSnippet>();
		
		for(BaseSnippet s : G.getGame().getArbitrarySnippets())
		{
			if(s.getCategory() == ID)
			{
				list.add(s);
			}
		}
		
		return list;
	}
}
