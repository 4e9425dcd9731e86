/*
 * A panel that shows the global and game favorites as two subcategories of a SubPaletteContainer,
 * and builds the menus for adding, moving, removing and getting help on favorite blocks. One
 * palette at a time is registered as active through a static field. FavoriteManager calls
 * recreateFavorites on it after changes, which rebuilds the whole container and then restores the
 * selected subcategory and scroll offset. Menu actions pick a FavoriteManager by comparing the
 * active button's name with the localized category labels, then act on the block's index in that
 * list.
 */
package callera.sw.editors.snippet.designer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;

public class FavoritePalette extends JPanel implements MouseListener
{	
	/**
	 * Set by setActivePalette, and cleared by close only while it still points at the closing
	 * palette.
	 */
	private static FavoritePalette current;
	private static LanguagePack lang = LanguagePack.get();
	
	private SubPaletteContainer favorites;
	private JPanel wrapper;
		
	/**
	 * ID is passed to the SubPaletteContainer; scrollPosition only carries the viewport offset
	 * across a rebuild.
	 */
	private int ID, scrollPosition;
	private EditArea edit;
	private DragAndDropAdapter dnd;

	public FavoritePalette(int snippetID, EditArea editArea, DragAndDropAdapter parent)
	{
		ID = snippetID;
		edit = editArea;
		dnd = parent;
		
		createFavorites();
	}
	
	public static void setActivePalette(FavoritePalette f)
	{
		current = f;
	}
	
	public static FavoritePalette getActivePalette()
	{
		return current;
	}
	
	public void createFavorites()
	{		
		setBackground(Theme.LIGHT_BG_COLOR);
		setBorder(BorderFactory.createEmptyBorder());
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(400, 1));
		
		//Item for favorites.
		String[] subcategories = {lang.get("cat.globalfav"), lang.get("cat.gamefav")};	
		Palette palette = new Palette(edit, dnd);
		favorites = new SubPaletteContainer(ID, subcategories, palette, dnd, edit);
		
		wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.add(favorites, BorderLayout.CENTER);
		wrapper.setBackground(this.getBackground());
		wrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		add(wrapper, BorderLayout.CENTER);	
		
		revalidate();
	}
	
	public void recreateFavorites()
	{
		// The category name and offset are read before removeAll and createFavorites replace the
		// container, then applied to the new container.
		String category = favorites.getActiveButton().getName();
		scrollPosition = favorites.getActivePalette().getScrollPane().getViewport().getY();
		removeAll();
		createFavorites();		
		favorites.refresh(category);
		favorites.getActivePalette().getScrollPane().getViewport().setLocation(0, scrollPosition);
	}
	
	public void refresh(String buttonName)
	{
		favorites.refresh(buttonName);
	}
	
	public void close()
	{
		removeAll();	
			
		// Closing a palette that is not the active one leaves the active reference in place.
		if(current == this)
		{
			current = null;
		}
		
		favorites.close();
		favorites = null;
		dnd = null;
		edit = null;
	}
		
	/**
	 * All five MouseListener methods in this class have empty bodies.
	 */
	public void mousePressed(MouseEvent e)
	{
		
	}
	
	public void rightClickMenu(Block b, Palette p, MouseEvent e)
	{	
		int xLocation = e.getX(); 	
		int yLocation = e.getY(); 	
		int size = p.getNumberOfBlocks();
	
		FavoriteManager fm;
		
		// Button names must equal the localized labels given to the container in createFavorites;
		// any other active button produces no menu.
		if(favorites.getActiveButton().getName().equals(lang.get("cat.globalfav")))
		{
			fm = FavoriteManager.getGlobalFavorites();
		}
		else if(favorites.getActiveButton().getName().equals(lang.get("cat.gamefav")))
		{
			fm = FavoriteManager.getGameFavorites();
		}	
		else
		{	
			return;
		}
		
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem delete = new JMenuItem(lang.get("block.act.remove"));
		JMenuItem up = new JMenuItem(lang.get("block.act.favup"));
		JMenuItem down = new JMenuItem(lang.get("block.act.favdown"));
		JMenuItem help = new JMenuItem(lang.get("block.act.help"));
		help.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				b.getDefinition().showHelp();
			}		
		});	
				
		//Index of the block within the palette, taken from its tag.
		int index = Integer.parseInt(p.getTag(b));
		
		// Moves are offered only when there are two or more blocks. Index 0 gets no up item and
		// index size - 1 gets no down item, so with 3 blocks only the middle one gets both.
		if(size > 1)
		{
			if(index != 0)
			{
				up.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{				
						fm.moveBlockUp(index);
					}		
				});
				
				popupMenu.add(up);
			}
	
			if(index < (size - 1))
			{
				down.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{				
						fm.moveBlockDown(index);	
					}		
				});
	
				popupMenu.add(down);
			}
				
			popupMenu.addSeparator();
		}
		
		delete.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fm.removeBlock(index);							
			}		
		});
		
		popupMenu.add(delete);
		
		popupMenu.addSeparator();
		
		popupMenu.add(help);		
		
		popupMenu.show(b, xLocation, yLocation);
		
		// Consumes the event so that later listeners see it as already handled.
		e.consume();
	}
		
	public static SnippetDesigner parentSnippetDesigner(Block b)
	{	
		// Walks up the Swing parent chain from the block and returns the first SnippetDesigner, or
		// null if there is none.
		Component c = b.getParent();
		
		while(c != null)
		{
			if(c instanceof SnippetDesigner)
			{
				return (SnippetDesigner) c;
			}
			
			c = c.getParent();
		}
		
		return null;		
	}
	
	public static JMenu getAddMenu(Block thisBlock, boolean gotoPalette)
	{
		// Excluded blocks get null rather than an empty menu, so callers must check the result
		// before adding it.
		JMenu addFavorites = null;
		JMenuItem addGlobalFav = new JMenuItem(lang.get("cat.globalfav"));
		JMenuItem addGameFav = new JMenuItem(lang.get("cat.gamefav"));
		
		//Attribute blocks, special events and BYOB blocks can't be added to favorites.
		if(thisBlock.isAttributeBlock() || thisBlock.isSpecialEvent() || thisBlock.isBYOB() || thisBlock.isBYOBParameter())
		{
			return null;
		}
		
		addFavorites = new JMenu(lang.get("block.act.addfav"));
		
		addGameFav.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FavoriteManager fm = FavoriteManager.getGameFavorites();
				
				fm.addBlock(thisBlock);
				
				if(gotoPalette)
				{
					// With gotoPalette true, the block must sit inside a SnippetDesigner, because
					// the lookup result is dereferenced directly.
					parentSnippetDesigner(thisBlock).showGameFavorites();
				}
			}								
		});
		
		addFavorites.add(addGameFav);
		
		// Custom and game attribute blocks can only be added to game favorites.
		if(!(thisBlock.isCustom() || thisBlock.isBYOB() || thisBlock.isGameAttributeBlock()))
		{		
			addGlobalFav.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{				
					FavoriteManager fm = FavoriteManager.getGlobalFavorites();
					
					fm.addBlock(thisBlock);
					
					if(gotoPalette)
					{
						parentSnippetDesigner(thisBlock).showGlobalFavorites();
					}
				}		
			});
			
			addFavorites.add(addGlobalFav);
		}	

		return addFavorites;
	}
	
	public static FavoritePalette parentFavoritePalette(Block b)
	{
		// Reaching a PaletteContainer before a FavoritePalette ends the search with null, so
		// blocks in an ordinary palette are not treated as favorites.
		Component c = b.getParent();
		
		while(c != null)
		{
		   if(c instanceof PaletteContainer)
			{				
				break;
			}
		
			if(c instanceof FavoritePalette)
			{
				return (FavoritePalette) c;
			}
			
			c = c.getParent();
		}
		
		return null;
	}
	
	public void mouseReleased(MouseEvent e)
	{

	}
	
	public void mouseClicked(MouseEvent e)
	{

	}
	
	public void mouseEntered(MouseEvent e)
	{

	}
	
	public void mouseExited(MouseEvent e)
	{

	}	
}
