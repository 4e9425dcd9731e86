/*
 * Shows the game's attribute categories and attributes as an alphabetically sorted source list
 * beside the attribute editor page, and keeps three maps in step: category ID to list category,
 * list row to attribute, and the page's attribute-to-sheet editors. refresh rebuilds everything
 * from the game data, adding categories first so that internalAdd can file each attribute under
 * its category row, falling back to category -1 when the attribute's ID has no game category. The
 * two static helpers reach into the list model's private lists by reflection to insert at a sorted
 * index, then fire the model's own add events so the view shows the new entry. Selection changes
 * are passed to the page to swap the visible sheet and enable or disable its delete button, and
 * context menus offer removing attributes and renaming or removing categories.
 */
package callera.sw.editors.game.attributes;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import callera.core.engine.snippet.GameAttribute;
import callera.core.lib.AttributeCategory;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;

/**
 * Registers itself as the list's selection listener and as the verifier of the new-category name
 * field.
 */
public class AttributeTree extends JPanel implements SourceListSelectionListener, FieldVerifier
{	
	private static LanguagePack lang = LanguagePack.get();

	private SourceListModel model;
	private SourceList sourceList;
	private SourceListItem selectedValue;
	
	/**
	 * Keyed by category ID; -1 is the fallback category that internalAdd uses, and the context
	 * menu never offers to rename or remove it.
	 */
	private HashMap<Integer, SourceListCategory> categories;
	/**
	 * Rows are the keys, so finding the attribute for a row is a direct lookup, while
	 * removeItem(GameAttribute) has to scan every entry.
	 */
	private HashMap<SourceListItem, GameAttribute> items;
	private AttributesPage parentEditor;

	private AutoVerifyField nameField;
	private GroupButton button;
	private SourceListContextMenuProvider menuProvider;
	
	/**
	 * Inserts the category before the first existing one whose text sorts after it, ignoring case,
	 * or appends it; e.g. with "Combat" and "Stats", adding "Items" lands at index 1. The list
	 * stays sorted only if it already was. Any reflection failure is logged and swallowed, so the
	 * caller gets no signal.
	 */
	public static void addCategoryToModelAndSort(SourceListModel model, SourceListCategory category)
	{
		try
		{
			//Get data that we need to sort properly
			Field categoriesField = SourceListModel.class.getDeclaredField("fCategories");
			categoriesField.setAccessible(true);
			// This is the model's live private list, so the insert below changes the model
			// directly and no event fires until the private method is invoked.
			List<SourceListCategory> categories = (List<SourceListCategory>)categoriesField.get(model);
			
			int index = 0;
			boolean added = false;
			
			for(; index < categories.size(); ++index)
			{
				if (category.getText().compareToIgnoreCase((categories.get(index)).getText()) < 0)
				{
					categories.add(index, category);
					added = true;
					break;
				}
			}
			
			//add in its normal position
			if (!added)
			{
				categories.add(category);
				// The fired event must carry the category's real position, which after an append
				// is the last index.
				index = categories.size() - 1;
			}
			
			Method fireCategoryAddedMethod = SourceListModel.class.getDeclaredMethod("fireCategoryAdded", SourceListCategory.class, int.class);
			fireCategoryAddedMethod.setAccessible(true);
			fireCategoryAddedMethod.invoke(model, category, index);
		}
		catch(SecurityException se)
		{
			Debug.error(se);
		}
		catch(NoSuchFieldException nsfe)
		{
			Debug.error(nsfe);
		}
		catch(IllegalArgumentException iae1)
		{
			Debug.error(iae1);
		}
		catch(IllegalAccessException iae2)
		{
			Debug.error(iae2);
		}
		catch(NoSuchMethodException nsme)
		{
			Debug.error(nsme);
		}
		catch(InvocationTargetException ite)
		{
			Debug.error(ite);
		}
	}
	
	/**
	 * Finds the first row whose text sorts after the new item, ignoring case; equal text goes
	 * after existing rows because only a result below zero stops the scan. E.g. rows "Armor",
	 * "Speed" and new "Health" give index 1. The item is inserted through the category's private
	 * addItem, and the model's listener is attached so the model hears later property changes of
	 * the item. The same index is then passed to the fired event.
	 */
	public static void addItemToCategoryAndSort(SourceListModel model, SourceListCategory category, SourceListItem item)
	{		
		try
		{
			//Get data that we need to sort properly
			Field itemsField = SourceListCategory.class.getDeclaredField("fItems");
			itemsField.setAccessible(true);
			List<SourceListItem> items = (List<SourceListItem>)itemsField.get(category);
			
			//find place to put item
			int index = 0;
			for(; index < items.size(); ++index)
			{
				if (item.getText().compareToIgnoreCase(items.get(index).getText()) < 0)
				{
					break;
				}
			}
			
			Method addItemMethod = SourceListCategory.class.getDeclaredMethod("addItem", int.class, SourceListItem.class);
			addItemMethod.setAccessible(true);
			addItemMethod.invoke(category, index, item);
			
			//Prepare for adding item
			Field fPropertyChangeListenerField = SourceListModel.class.getDeclaredField("fPropertyChangeListener");
			fPropertyChangeListenerField.setAccessible(true);
			PropertyChangeListener listener = (PropertyChangeListener)fPropertyChangeListenerField.get(model);
			item.addPropertyChangeListener(listener);
			
			Method fireItemAddedToCategoryMethod = SourceListModel.class.getDeclaredMethod("fireItemAddedToCategory", SourceListItem.class, SourceListCategory.class, int.class);
			fireItemAddedToCategoryMethod.setAccessible(true);
			fireItemAddedToCategoryMethod.invoke(model, item, category, index);
		}
		catch(SecurityException se)
		{
			Debug.error(se);
		}
		catch(NoSuchFieldException nsfe)
		{
			Debug.error(nsfe);
		}
		catch(IllegalArgumentException iae1)
		{
			Debug.error(iae1);
		}
		catch(IllegalAccessException iae2)
		{
			Debug.error(iae2);
		}
		catch(NoSuchMethodException nsme)
		{
			Debug.error(nsme);
		}
		catch(InvocationTargetException ite)
		{
			Debug.error(ite);
		}
	}

	/**
	 * The page's editors map must already exist, because the closing refresh clears and fills it.
	 */
	public AttributeTree(AttributesPage parentEditor) 
	{
		this.parentEditor = parentEditor;
		categories = new HashMap<Integer, SourceListCategory>();
		items = new HashMap<SourceListItem, GameAttribute>();
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));		
		// Fixes the width at 280; a height of 1 leaves the height to the parent's BorderLayout.
		setPreferredSize(new Dimension(280, 1));
		
		// Built once and reattached to every new SourceList that refresh creates.
		menuProvider = new SourceListContextMenuProvider()
		{
			public JPopupMenu createContextMenu()
			{
				return null;
			}
			
			public JPopupMenu createContextMenu(final SourceListItem item)
			{
				// Only rows that show an attribute get a menu; removal goes to the page, which
				// asks for confirmation before deleting.
				if(items.containsKey(item))
				{
					JPopupMenu m = new JPopupMenu();
					JMenuItem menuItem = new JMenuItem();
					menuItem.setText(lang.get("globals.remove.item", new String[] { item.getText() }));
					m.add(menuItem);
					
					menuItem.addActionListener(new ActionListener()
					{	
						public void actionPerformed(ActionEvent e) 
						{
							removeItem(item, items.get(item));
						}				
					});
					
					return m;
				}
				
				return null;
			}
			
			public JPopupMenu createContextMenu(final SourceListCategory category)
			{
				final AttributeCategory cat = getCategoryForText(category.getText());
				
				// Offered only for categories that match a game category by name, are still mapped
				// in this tree, and are not the fallback -1.
				if(cat != null && categories.containsValue(category) && cat.getID() != -1)
				{
					JPopupMenu m = new JPopupMenu();
					JMenuItem menuItem = new JMenuItem();					
					menuItem.setText(lang.get("globals.rename.item", new String[] { category.getText() }));
					
					m.add(menuItem);
					
					menuItem.addActionListener(new ActionListener()
					{	
						public void actionPerformed(ActionEvent e) 
						{
							SW.get().getApp().getTaskManager().preShowDialog(false);
							new CategoryDialog(SW.get(), cat);
							SW.get().getApp().getTaskManager().postShowDialog(false);
							
	         				// The row text is re-read from cat after the dialog closes, then every
	         				// sheet is refreshed.
	         				category.setText(cat.getName());
	         				parentEditor.refreshAll();
						}				
					});
					
					m.addSeparator();
					
					menuItem = new JMenuItem();
					menuItem.setText(lang.get("globals.remove.item", new String[] { category.getText() }));
					m.add(menuItem);
					
					menuItem.addActionListener(new ActionListener()
					{	
						public void actionPerformed(ActionEvent e) 
						{
							// Attributes of the removed category are moved to -1 in the data only;
							// the refresh below rebuilds the list so they show under the fallback
							// category.
							categories.remove(cat.getID());
							
							for(SourceListItem item : category.getItems())
							{
								items.get(item).setCategoryID(-1);
							}
							
							model.removeCategory(category);
							G.getGame().getAttributeCategories().remove(cat.getID());
							refresh();
							parentEditor.refreshAll();
						}				
					});

					return m;
				}
				
				return null;
			}				
		};
		
		refresh();
	}
	
	/**
	 * Linear scan by exact name; the first match in the map's iteration order wins, and null is
	 * returned when none matches.
	 */
	private AttributeCategory getCategoryForText(String name)
	{
		for(AttributeCategory c : G.getGame().getAttributeCategories().values())
		{
			if(name.equals(c.getName()))
			{
				return c;
			}
		}
		
		return null;
	}
	
	/**
	 * Moves the row of an attribute whose category changed from oldCat to its current one,
	 * creating the new category row if needed. The row is found by text equal to the attribute's
	 * name, so nothing moves when no row in the old category has that name. The moved row is then
	 * selected.
	 */
	public void refreshItem(int oldCat, GameAttribute item)
	{
		SourceListCategory oldCategory = categories.get(oldCat);
		SourceListCategory newCategory = categories.get(item.getCategoryID());
		
		//sort and add
		if(newCategory == null)
		{
			newCategory = addCategory(item.getCategoryID());
		}
		
		for(SourceListItem i : oldCategory.getItems())
		{
			if(i.getText().equals(item.getName()))
			{
				model.removeItemFromCategory(i, oldCategory);
				addItemToCategoryAndSort(model, newCategory, i);
				sourceList.setSelectedItem(i);
				break;
			}
		}
	}
	
	/**
	 * Discards the old model and list and rebuilds both from the game data. The page's editors are
	 * cleared as well, so internalAdd creates a fresh sheet for every attribute.
	 */
	public void refresh()
	{
		removeAll();
		model = new SourceListModel();
		sourceList = new SourceList(model);
		sourceList.useIAppStyleScrollBars();
		sourceList.setColorScheme(new SourceListDarkColorScheme());
		sourceList.addSourceListSelectionListener(this);
		
		this.add(sourceList.getComponent(), BorderLayout.CENTER);
		
		items.clear();
		categories.clear();
		parentEditor.getEditors().clear();
		
		for(AttributeCategory a : G.getGame().getAttributeCategories().values())
		{
			//preload all categories
			addCategory(a.getID());
		}

		for(GameAttribute a : G.getGame().getAttributes().getAll())
		{
			internalAdd(a);
		}
		
		refreshButtonStates();
		// When selectedValue is not a key of the rebuilt map, this passes null and the page shows
		// its placeholder panel.
		parentEditor.switchEditor(items.get(selectedValue));
		
		sourceList.setSourceListContextMenuProvider(menuProvider);
		
		revalidate();
		repaint();
	}	
	
	/**
	 * Builds the new-category row. The placeholder text is cleared on the first mouse press. The
	 * button gives the new category an ID one above the highest existing one: IDs -1, 0 and 3 give
	 * 4, and a map holding only -1 gives 0.
	 */
	private JPanel createNewCategoryPane()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBackground(Theme.LIGHT_BG_COLOR.brighter());
		
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
				
		nameField = new AutoVerifyField(this, "");
		nameField.setMaximumSize(new Dimension(180, 22));
		nameField.getTextField().setMaximumSize(new Dimension(180, 22));
		nameField.setText(lang.get("att.cat.new.placeholder"));
		nameField.getTextField().setForeground(Theme.LIGHT_BG_COLOR.brighter());
		nameField.setBackground(null);
		nameField.setOpaque(false);
		nameField.disableErrorIcon();
		
		nameField.getTextField().addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if(nameField.getText().equals(lang.get("att.cat.new.placeholder")))
				{
					nameField.setText("");
					nameField.getTextField().setForeground(Theme.BORDER_COLOR);
				}
			}
		});
		
		panel.add(nameField);
		
		button = new GroupButton(0);
		button.setText(lang.get("att.cat.new"));
		button.disableEtching();
		button.addActionListener(new ActionListener()
		{		
			public void actionPerformed(ActionEvent e) 
			{
				int nextID = -1;
				
				for(AttributeCategory a : G.getGame().getAttributeCategories().values())
				{
					nextID = Math.max(a.getID(), nextID);
				}
				
				++nextID;
				
				AttributeCategory newCat = new AttributeCategory(nextID, nameField.getText());
				
				G.getGame().getAttributeCategories().put(nextID, newCat);
				
				addCategory(nextID);
				nameField.setText("");
			}	
		});
		
		// Runs after the button exists, so verifyText can set its enabled state from the current
		// field text.
		verify();
		panel.add(Box.createHorizontalStrut(5));
		panel.add(button);		
		
		return panel;
	}
	
	/**
	 * Ignores null. Registers a new sheet for the attribute, then picks its row: the mapped
	 * category, a new row for a known ID, or otherwise category -1, with the attribute's ID
	 * rewritten to -1. The fallback needs the game to hold category -1, because addCategory reads
	 * its name. The new row is selected.
	 */
	protected SourceListItem internalAdd(GameAttribute a)
	{
		if(a == null)
		{
			return null;
		}		
		
		Debug.log("Loading attribute into tree: " + a.getName());
				
		parentEditor.getEditors().put(a, new AttributeSheet(parentEditor, false, a,null));				

		int cid = a.getCategoryID();
		SourceListCategory category = categories.get(cid);
		
		if(category == null)
		{
			AttributeCategory cat = G.getGame().getAttributeCategories().get(cid);
			
			if(cat == null)
			{
				cat = G.getGame().getAttributeCategories().get(-1);
				a.setCategoryID(-1);
				cid = -1;
				category = categories.get(cid);
			}
			
			if(category == null)
			{
				category = addCategory(cid);
			}
		}
		
		SourceListItem sourceListItem = createItem("attribute",a.getName());
		items.put(sourceListItem, a);
		
		//add all items to whatever category they are in.
		addItemToCategoryAndSort(model, category, sourceListItem);
		
		sourceList.setSelectedItem(sourceListItem);
		
		return sourceListItem;
	}
	
	/**
	 * The ID must exist in the game's categories, since its name is read without a null check.
	 * Every sheet is refreshed after the row is added.
	 */
	public SourceListCategory addCategory(int categoryID)
	{
		SourceListCategory category = new SourceListCategory(G.getGame().getAttributeCategories().get(categoryID).getName());
		categories.put(categoryID, category);
		
		addCategoryToModelAndSort(model, category);
		parentEditor.refreshAll();
		return category;
	}
	
	/**
	 * Loads the icon from res/libraries/<url>.png; internalAdd passes "attribute".
	 */
	public SourceListItem createItem(String url, String name)
	{
		Icon projectIcon = Loader.loadIcon("res/libraries/"+url+".png");
		return new SourceListItem(name, projectIcon);
		
	}
	
	/**
	 * Stores the row, updates the delete button, then shows the matching sheet, or the placeholder
	 * when the row maps to no attribute.
	 */
	@Override
	public void sourceListItemSelected(SourceListItem item) 
	{
		selectedValue = item;
		refreshButtonStates();
		parentEditor.switchEditor(getSelectedValue());
	}	
	
	/**
	 * Delete is enabled only while attributes exist and the list reports a selected row.
	 */
	public void refreshButtonStates()
	{
		if(items.size() > 0 && sourceList.getSelectedItem() != null)
		{
			parentEditor.somethingSelected();
		}
		
		else
		{
			parentEditor.nothingSelected();
		}
	}	
	
	/**
	 * Null when nothing has been selected or when the row maps to no attribute.
	 */
	public GameAttribute getSelectedValue()
	{
		if(selectedValue == null)
		{
			return null;
		}
		
		return items.get(selectedValue);
	}
	
	/**
	 * Hands the mapped attribute to the page, which confirms and then calls
	 * removeItem(GameAttribute).
	 */
	public void removeItem(SourceListItem item, GameAttribute a)
	{
		if(item == null)
		{
			return;
		}
		
		parentEditor.delete(items.get(item));
	}
	
	//Removes the item that shows the given attribute from that attribute's category.
	public void removeItem(GameAttribute a)
	{
		SourceListItem item = null;
		// Compares by identity; when several rows map to the same attribute, the last one found
		// wins.
		for(SourceListItem i : items.keySet())
		{
			if(items.get(i) == a) { item = i; }
		}
		if(item == null)
		{
			return;
		}
		
		// The category is looked up from the attribute's current ID, so this must run before that
		// ID changes.
		model.removeItemFromCategory(item, categories.get(a.getCategoryID()));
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
	 * Trims the text, accepts it only if something remains, and sets the create button to match.
	 * The button is null while the field is built, so it is skipped then.
	 */
	@Override
	public boolean verifyText(JTextField field, String text) 
	{
		text = text.trim();
		boolean result = (text != null && text.length() > 0);
		
		if(button != null)
		{
			button.setEnabled(result);
		}
		
		return result;
	}	
}
