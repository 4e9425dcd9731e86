/*
 * Lists the game's libraries in a dark source list with a Flash and an iOS category. Each list
 * item maps back to its Library, and each library gets a LibrarySheet in the page's editors map.
 * The tree rebuilds its whole model and list on refresh. Selection changes, removals and the
 * context menu's remove entry call back into LibrariesPage, which swaps the visible sheet, toggles
 * the remove button and handles confirmed deletes.
 */
package callera.sw.editors.game.libraries;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListContextMenuProvider;
import com.explodingpixels.macwidgets.SourceListDarkColorScheme;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import callera.core.lib.G;
import callera.core.lib.Library;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;

public class LibraryTree extends JPanel implements SourceListSelectionListener, FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	
	private SourceListModel model;
	private SourceList sourceList;
	private SourceListItem selectedValue;
	
	private SourceListCategory flashCategory;
	private SourceListCategory iosCategory;
	
	/**
	 * Maps each visible list item to its Library. It is used for selection lookups, context menus
	 * and removal.
	 */
	private HashMap<SourceListItem,Library> items;
	
	private LibrariesPage parentEditor;
	
	private AutoVerifyField nameField;
	private GroupButton button;
	
	private SourceListContextMenuProvider menuProvider;
	
	public LibraryTree(LibrariesPage parentEditor)
	{
		this.parentEditor = parentEditor;
		items = new HashMap<SourceListItem,Library>();
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
	
		setPreferredSize(new Dimension(200, 1));
			
		menuProvider = new SourceListContextMenuProvider()
		{
			public JPopupMenu createContextMenu()
			{
				return null;
			}
			
			public JPopupMenu createContextMenu(final SourceListItem item)
			{	
				// Only items that map to a library get a menu. Its single remove entry captures
				// that library and hands it to the page's confirm-and-delete flow.
				if(items.containsKey(item))
				{
					JPopupMenu m = new JPopupMenu();					
					JMenuItem menuItem = new JMenuItem();
					menuItem.setText(lang.get("globals.remove.item", new String[]{ item.getText() }));
					m.add(menuItem);
					
					final Library lib = items.get(item);
					menuItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							parentEditor.delete(lib);
						}
					});
						
					return m;					
				}
				
				return null;
			}
			
			public JPopupMenu createContextMenu(SourceListCategory category)
			{
				return null;
			}
		};
		
		
		refresh();
	}
	
	/**
	 * Throws away the old model and list and builds new ones, then clears both the item map and
	 * the page's editors before re-adding every library in the game. Each re-add builds a fresh
	 * sheet.
	 */
	public void refresh()
	{
		removeAll();
		
		model = new SourceListModel();
		sourceList = new SourceList(model);
		
		sourceList.useIAppStyleScrollBars();
		sourceList.setColorScheme(new SourceListDarkColorScheme());
		
		sourceList.addSourceListSelectionListener(this);
		
		flashCategory = new SourceListCategory("Flash");
		iosCategory = new SourceListCategory("iOS");

		model.addCategory(flashCategory);
		model.addCategory(iosCategory);
		
		add(sourceList.getComponent(), BorderLayout.CENTER);
				
		items.clear();
		parentEditor.getEditors().clear();
		
		for(Library lib : G.getGame().getLibraries().values())
		{
			internalAdd(lib);
		}
		
		refreshButtonStates();
		// Shows the sheet for the library behind selectedValue, or the default panel when no
		// library maps to that item.
		parentEditor.switchEditor(items.get(selectedValue));
		sourceList.setSourceListContextMenuProvider(menuProvider);			
		revalidate(); repaint();	
	}
	
	/**
	 * Registers a non-new sheet for the library and files the item under its category. A type
	 * other than "Flash" or "iOS" is still mapped but appears in neither category. The new item is
	 * then selected.
	 */
	protected SourceListItem internalAdd(Library lib)
	{		
		if(lib == null)
		{
			return null;
		}		
		
		Debug.log("Loading library into tree: " + lib.getName());
		
		parentEditor.getEditors().put(lib, new LibrarySheet(parentEditor, false, lib, null));
		
		SourceListItem sourceListItem = createItem("library", lib.getName());		
		items.put(sourceListItem, lib);			
		
		if(lib.getType().equals("Flash"))
		{
			model.addItemToCategory(sourceListItem, flashCategory);			
		}
		else if(lib.getType().equals("iOS"))
		{
			model.addItemToCategory(sourceListItem, iosCategory);			
		}
		
		sourceList.setSelectedItem(sourceListItem);		
		return sourceListItem;
	}
	
	/**
	 * The icon path is built from the first argument. For example, "library" loads
	 * "res/libraries/library.png".
	 */
	public SourceListItem createItem(String url, String name)
	{
		Icon projectIcon;
		projectIcon = Loader.loadIcon("res/libraries/" + url + ".png");		
		return new SourceListItem(name, projectIcon);
	}
	
	public void sourceListItemSelected(SourceListItem item)
	{
		selectedValue = item;

		refreshButtonStates();
		parentEditor.switchEditor(getSelectedValue());
	}
	
	/**
	 * The remove button is enabled only when at least one library is mapped and the list has a
	 * selected item.
	 */
	public void refreshButtonStates()
	{
		if(items.size() > 0 && sourceList.getSelectedItem() != null)
		{
			getSelectedValue();
			parentEditor.somethingSelected();
		}
		
		else
		{
			parentEditor.nothingSelected();
		}
	}

	public Library getSelectedValue()
	{
		if(selectedValue == null)
		{
			return null;
		}
		
		return items.get(selectedValue);
	}
	
	public void removeItem(SourceListItem item, Library lib)
	{
		if(item == null)
		{
			return;
		}
		
		items.remove(item);
		model.removeItemFromCategory(item, iosCategory.containsItem(item) ? iosCategory : flashCategory);
		
		parentEditor.switchEditor(null);
	}
	
	/**
	 * Finds the item by scanning the map with equals, and the last match wins. The item is taken
	 * out of the iOS category if that category holds it, and otherwise out of the Flash category.
	 * The page is then switched to the default panel.
	 */
	public void removeItem(Library lib)
	{
		SourceListItem item = null;
		for(Map.Entry<SourceListItem,Library> e : items.entrySet())
		{
			if(e.getValue().equals(lib))
			{
				item = e.getKey();
			}
		}
		
		if(item == null)
		{
			return;
		}
		
		items.remove(item);
		model.removeItemFromCategory(item, iosCategory.containsItem(item) ? iosCategory : flashCategory);
		
		parentEditor.switchEditor(null);
	}

	protected boolean verify()
	{
		if(!nameField.verify())
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Accepts any non-empty trimmed text. The button is toggled only when one has been set.
	 */
	public boolean verifyText(JTextField field, String text)
	{	
		text = text.trim();
		
		boolean result = (text != null) && (text.length() > 0);
		
		if(button != null)
		{
			button.setEnabled(result);
		}
		
		return result;
	}
}
