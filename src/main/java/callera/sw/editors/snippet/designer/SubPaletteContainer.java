/*
 * Shows one category: a SubcategoryListing bar above the palette of the selected subcategory, with
 * the bar present only when there is more than one subcategory name. The listing fills the map
 * from button to Palette. refresh(button) puts that button's palette in a new scroll pane, and
 * refresh(name) finds the button by its name and goes through the listing. Block lookups scan the
 * palettes, and remake rebuilds the variable palettes.
 */
package callera.sw.editors.snippet.designer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.AdjustmentListener;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callera.sw.editors.scene.ScrollbarListener;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;

@SuppressWarnings("serial")
public class SubPaletteContainer extends JPanel	
{
	private int numCategories = 1;
	
	private SubcategoryListing categoryPanel;
	private Palette palettePanel;
	private HashMap<SubcategoryButton, Palette> map;
	
	public SubPaletteContainer(int snippetID, String[] subcategories, Palette palettePanel, DragAndDropAdapter parent, EditArea editArea)
	{
		map = new HashMap<SubcategoryButton, Palette>();
		
		setBackground(Theme.NEUTRAL_BG_COLOR);
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(1, 1));

		this.palettePanel = palettePanel;
		
		categoryPanel = new SubcategoryListing(snippetID, subcategories, map, parent, editArea, this);
		
		// For search results the single name "search" gives 1, so no bar is added.
		numCategories = subcategories.length;
		
		if(numCategories > 1)
		{
			add(categoryPanel, BorderLayout.NORTH);
		}
		
		// Until the first refresh the palette passed in is shown directly, without a scroll pane.
		add(palettePanel, BorderLayout.CENTER);
		
		categoryPanel.init();
	}
	
	public void remakeCustomPalette()
	{
		palettePanel.refreshCustom();
	}
	
	public void remake(int snippetID)
	{
		Palette p = null;
		
		for(SubcategoryButton b : map.keySet())
		{
			// Buttons are matched by their localized text; only the get and set variable palettes
			// are cleared and refilled for the snippet, and the others are left alone.
			if(b.getName().equals(LanguagePack.get().get("cat.variables.get")))
			{
				p = map.get(b);
				p.reset();
				p.createGetVariables(snippetID);
				p.revalidate();
				p.repaint();
			}
		
			else if(b.getName().equals(LanguagePack.get().get("cat.variables.set")))
			{
				p = map.get(b);
				p.reset();
				p.createSetVariables(snippetID);
				p.revalidate();
				p.repaint();
			}
		}
	}
	
	public void refresh(SubcategoryButton category)
	{
		removeAll();
		
		if(numCategories > 1)
		{
			add(categoryPanel, BorderLayout.NORTH);
		}
		
		palettePanel = map.get(category);		
		// Each refresh makes a new scroll pane with its own listeners, and the palette is handed
		// that scroll pane.
		JScrollPane scroller = UI.createScrollPane(palettePanel);
		
		//Remove extra non-necessary borders from Palette Scrolling Panel!
		scroller.setBorder(null);
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		// 20 pixels per scroll step in both directions.
		scroller.getHorizontalScrollBar().setUnitIncrement(20);
		scroller.getVerticalScrollBar().setUnitIncrement(20);
		
		@SuppressWarnings("rawtypes")
		AdjustmentListener scrollListener = new ScrollbarListener(this);
		scroller.getHorizontalScrollBar().addAdjustmentListener(scrollListener);
		scroller.getVerticalScrollBar().addAdjustmentListener(scrollListener);
				
		add(scroller, BorderLayout.CENTER);
		palettePanel.setScrollPane(scroller);
		
		revalidate();
	}

	public void refresh(String buttonName)
	{
		for(SubcategoryButton b : map.keySet())
		{
			// Every button with that name is selected in turn, so with duplicate names the last
			// one in map order wins.
			if(b.getName().equals(buttonName))
			{				
				categoryPanel.selectButton(b);
				categoryPanel.repaintButtons();
				categoryPanel.refreshParent(b);
			}
		}
	}
	
	public Block getBlock(String tag)
	{
		// Takes the first match in HashMap order and returns null when no palette has the tag.
		for(SubcategoryButton button : map.keySet())
		{
			Palette p = map.get(button);
			
			if(p.containsBlock(tag))
			{				
				return p.getBlock(tag);
			}
		}		
		
		return null;
	}
	
	public SubcategoryButton containsBlock(Block b)
	{
		for(SubcategoryButton button : map.keySet())
		{
			Palette p = map.get(button);
			
			if(p.containsBlock(b))
			{
				return button;
			}
		}	
		
		return null;
	}

	public SubcategoryButton containsBlock(String tag)
	{
		for(SubcategoryButton button : map.keySet())
		{					
			Palette p = map.get(button);
			
			if(p.containsBlock(tag))
			{
				return button;
			}
		}	
		
		return null;
	}	
	
	public void highlightInPalette(SubcategoryButton button, Block b)
	{
		categoryPanel.selectButton(button);
		
		Palette p = map.get(button);
		p.highlight(b);
	}
	
	/**
	 * After a refresh this is the map's palette for the chosen button; before that, it is the one
	 * passed to the constructor.
	 */
	public Palette getActivePalette()
	{
		return palettePanel;
	}
	
	public SubcategoryButton getActiveButton()
	{
		return categoryPanel.getActiveButton();
	}

	public void createSearchResults(String[] terms, PaletteContainer context) 
	{
		palettePanel.createSearchResults(terms, context);
	}
	
	@SuppressWarnings("unchecked")
	public void close()
	{
		for(Palette p : map.values())
		{
			p.close();
		}
		
		categoryPanel.close();		
		
		map = null;
		categoryPanel = null;
	}
}
