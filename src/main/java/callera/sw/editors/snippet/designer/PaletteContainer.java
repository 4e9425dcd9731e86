/*
 * Builds the palette side panel: a search bar and a category listing stacked on top, with one
 * category's SubPaletteContainer or the search results below them. The category containers come
 * from a map keyed by CategoryButton, which the CategoryListing receives in the constructor and
 * fills. refresh swaps the lower panel, and switchToSearchPage points it at the search panel.
 * Block lookup and highlighting scan every category in the map. close releases the panels, and
 * after it the other methods cannot be used because the map and wrappers are null.
 */
package callera.sw.editors.snippet.designer;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.comp.RoundedPanel;

@SuppressWarnings("serial")
public class PaletteContainer extends JPanel
{
	private CategoryListing categoryPanel;
	private JPanel palettePanel;
	private JPanel bottomWrapper;
	private JPanel topWrapper;	
	private SearchBar searchBar;
	/**
	 * Created by the SearchBar constructor and compared by reference with palettePanel to tell
	 * whether the search page is shown.
	 */
	private SearchPalette searchPalette;
	
	private static LanguagePack lang = LanguagePack.get();
	
	private DragAndDropAdapter dnd;
	private EditArea edit;
	
	public static final int WIDTH = 400;	
	/**
	 * Filled by the CategoryListing, which is handed this map; each category button leads to the
	 * container of its subcategories.
	 */
	private HashMap<CategoryButton, SubPaletteContainer> map;
	
	public PaletteContainer(int snippetID, DragAndDropAdapter parent, EditArea editArea)
	{
		map = new HashMap<CategoryButton, SubPaletteContainer>();

		// dnd and edit must be set before the SearchBar is built, because its constructor passes
		// them to the new SearchPalette.
		dnd = parent;
		edit = editArea;
		
		setBackground(Theme.LIGHT_BG_COLOR);
		setBorder(BorderFactory.createEmptyBorder());
		setLayout(new BorderLayout());		
		setPreferredSize(new Dimension(WIDTH, 1));
		
		topWrapper = new JPanel();
		topWrapper.setLayout(new BorderLayout());
		
		searchBar = new SearchBar();		
		searchBar.setBackground(getBackground());		
		topWrapper.add(searchBar, BorderLayout.NORTH);
		
		categoryPanel = new CategoryListing(snippetID, map, parent, editArea, this);
		topWrapper.add(categoryPanel, BorderLayout.SOUTH);
		
		topWrapper.setBackground(getBackground());
		add(topWrapper, BorderLayout.NORTH);

		categoryPanel.init();
	}
	
	public void refreshVarsPalette(int snippetID)
	{
		// Rebuilds the get and set variable palettes of the listing's variables category for the
		// given snippet.
		map.get(categoryPanel.variables).remake(snippetID);
	}
	
	public void refreshCustomPalette()
	{
		map.get(categoryPanel.custom).remakeCustomPalette();
	}
	
	public CategoryListing getCategoryListing()
	{
		return categoryPanel;
	}

	public void refresh(CategoryButton category)
	{
		// removeAll also drops the top wrapper, so it is added back before the new lower panel.
		removeAll();
		
		if(bottomWrapper != null)
		{
			bottomWrapper.removeAll();
		}
		
		add(topWrapper, BorderLayout.NORTH);
		
		// With a null category the current palettePanel is kept, so a page chosen beforehand by
		// switchToSearchPage is the one shown.
		if(category != null)
		{
			palettePanel = map.get(category);
		}
		
		bottomWrapper = new JPanel();
		bottomWrapper.setLayout(new BorderLayout());
		bottomWrapper.add(palettePanel, BorderLayout.CENTER);		
		bottomWrapper.setBackground(getBackground());
		
		//Remove extra non-necessary borders from Palette
		bottomWrapper.setBorder(BorderFactory.createEmptyBorder());			
		add(bottomWrapper, BorderLayout.CENTER);		
		
		revalidate();
	}
	
	public Block getBlock(String tag)
	{
		// HashMap order is unspecified, so when a tag exists in several categories which one
		// answers is not fixed; null when none has it.
		for(CategoryButton button : map.keySet())
		{
			SubPaletteContainer c = map.get(button);
			SubcategoryButton subButton = c.containsBlock(tag);
			
			if(subButton != null)
			{				
				return c.getBlock(tag);
			}
		}
		
		return null;
	}

	public void highlightInPalette(Block b)
	{
		for(CategoryButton button : map.keySet())
		{
			SubPaletteContainer c = map.get(button);
			SubcategoryButton subButton = c.containsBlock(b);
			
			if(subButton != null)
			{
				// Presses the category button with no event, marks it selected, then lets its
				// container select the subcategory and highlight the block; only the first
				// category holding the block is used.
				button.mousePressed(null);
				categoryPanel.selectButton(button);
				c.highlightInPalette(subButton, b);
				return;
			}
		}
	}
	
	public boolean isOnSearchPage()
	{
		// Reference comparison: true only while the lower panel is the search palette itself.
		return searchPalette == palettePanel;
	}
	
	public void switchToSearchPage()
	{
		palettePanel = searchPalette;
		categoryPanel.selectButton(null);
	}
	
	@SuppressWarnings("unchecked")
	public void close()
	{
		removeAll();
		
		for(SubPaletteContainer s : map.values())
		{
			s.close();
		}
		
		// The search palette is not in the map, so it is closed separately.
		searchPalette.close();
		searchPalette = null;
		
		palettePanel = null;
		bottomWrapper = null;
		topWrapper = null;
		map = null;
		edit = null;
		dnd = null;
	}
	
	/**
	 * Search field in a white rounded box with a search icon, followed by a label that is shown
	 * while a search runs.
	 */
	public class SearchBar extends PaintPanel
	{
		private JTextField field;
		private JLabel searching = new JLabel(lang.get("block.search.searching"));
		
		public SearchBar()
		{
			searching.setForeground(Theme.TEXT_COLOR);
			
			field = new JTextField(5);
			
			field.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			field.setBackground(Theme.TEXT_COLOR);
			field.setOpaque(false);
			field.setForeground(Color.black);
			
			// Stores the new panel in the outer searchPalette, using the outer edit and dnd, which
			// must already be set.
			searchPalette = new SearchPalette(this, edit, dnd, PaletteContainer.this);
			
			// Enter anywhere in the focused window starts a search at once and then returns focus
			// to the field.
			field.registerKeyboardAction(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					searchPalette.search();
					field.requestFocus();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

			RoundedPanel roundedPanel = new RoundedPanel(0)
			{
				ImageIcon icon = Loader.loadIcon("res/common/search.png");
				
				public void paintComponent(Graphics g)
				{
					((Graphics2D) g).setRenderingHint
					(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);	
					((Graphics2D) g).setRenderingHint
					(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);				

					g.setColor(getBackground());
					// An arc of 25 on the 23-pixel-high box rounds the ends almost into half
					// circles.
					g.fillRoundRect(0, 0, getSize().width, getSize().height, 25, 25);		
					super.paintComponent(g);				
					// Drawn last at (6, 5), inside the 25-pixel left inset that keeps the text
					// field clear of the icon.
					g.drawImage(icon.getImage(), 6, 5, null);
				}
			};
			
			// With WIDTH 400 the rounded box is 380 by 23 pixels. The class is named, because inside
			// this panel a bare WIDTH is the inherited ImageObserver.WIDTH (1).
			roundedPanel.setMaximumSize(new Dimension(PaletteContainer.WIDTH - 20, 23));
			roundedPanel.setPreferredSize(new Dimension(PaletteContainer.WIDTH - 20, 23));
			roundedPanel.setBackground(Color.WHITE);
			roundedPanel.setLayout(new BorderLayout());
			roundedPanel.setBorder(BorderFactory.createEmptyBorder(0,25,0,12));
			roundedPanel.add(field, BorderLayout.CENTER);
			setLayout(new FlowLayout(FlowLayout.LEFT));
			setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
			
			roundedPanel.setAlignmentY(Component.TOP_ALIGNMENT);			
			add(roundedPanel);			
			add(Box.createHorizontalStrut(8));
			
			searching.setAlignmentY(Component.BOTTOM_ALIGNMENT);			
			add(searching);
		}
		
		public JTextField getField()
		{
			return field;
		}
		
		public void setSearching(boolean display)
		{
			searching.setVisible(display);
		}
	}
}
