/*
 * Lists every actor group in a dark SourceList side panel and keeps the parent CGroupsPage in step
 * with it. Each refresh rebuilds the list, and also the page's editor map, from the game's groups,
 * creating one CGroupSheet per group. It then asks the page to show the editor for the selected
 * item. Selecting an item updates the page's button state and editor. The item context menu offers
 * removal, which the page carries out, and is disabled for groups with ID 3 or lower.
 */
package callera.sw.editors.game.cgroups;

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

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import callera.core.engine.actor.IGroup;
import callera.core.lib.G;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.debug.Debug;

public class CGroupTree extends JPanel implements SourceListSelectionListener, FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
		
	private SourceListModel model;
	private SourceList sourceList;
	private SourceListItem selectedValue;
	private SourceListCategory mainCategory;
	
	private HashMap<SourceListItem,IGroup> items;
	
	private CGroupsPage parentEditor;
	
	private AutoVerifyField nameField;
	private GroupButton button;
	
	private SourceListContextMenuProvider menuProvider;
	
	public CGroupTree(final CGroupsPage parentEditor)
	{			
		this.parentEditor = parentEditor;
		
		items = new HashMap<SourceListItem,IGroup>();
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));
		
		setPreferredSize(new Dimension(200, 1));
		
		menuProvider = new SourceListContextMenuProvider()
		{			
			@Override
			public JPopupMenu createContextMenu()
			{
				// Clicks on empty space and on the category get no menu; only group items do.
				return null;
			}			
			
			@Override
			public JPopupMenu createContextMenu(final SourceListItem item)
			{
				if(items.containsKey(item))
				{
					JPopupMenu m = new JPopupMenu();

					JMenuItem menuItem = new JMenuItem();
					menuItem.setText(lang.get("globals.remove.item", new String[] {item.getText()}));
					m.add(menuItem);
					
					final IGroup g = items.get(item);
					// Default groups, with IDs 0 to 3, cannot be removed, so their menu entry is
					// greyed out.
					menuItem.setEnabled(g.getID() > 3);
					
					menuItem.addActionListener(new ActionListener()
					{				
						@Override
						public void actionPerformed(ActionEvent e)
						{
							parentEditor.delete(g);
						}
					});
					
					return m;
				}
				
				return null;
			}			
			
			@Override
			public JPopupMenu createContextMenu(SourceListCategory category)
			{
				return null;
			}
		};
		
		refresh();
	}	
	
	public void refresh()
	{
		// A new model and list are created on every refresh, and the items and editor maps are
		// cleared, so no entries from the previous list remain.
		removeAll();
		
		model = new SourceListModel();
		sourceList = new SourceList(model);
		sourceList.useIAppStyleScrollBars();
		sourceList.setColorScheme(new SourceListDarkColorScheme());
		
		sourceList.addSourceListSelectionListener(this);
		
		mainCategory = new SourceListCategory(lang.get("library.groups"));
		model.addCategory(mainCategory);
		
		add(sourceList.getComponent(), BorderLayout.CENTER);
				
		items.clear();
		parentEditor.getEditors().clear();
						
		for(IGroup group : G.getGame().getActorGroups().values())
		{
			internalAdd(group);
		}
		
		refreshButtonStates();
		// If selectedValue is not one of the newly created items, the lookup yields null and the
		// page is given no editor.
		parentEditor.switchEditor(items.get(selectedValue));
		sourceList.setSourceListContextMenuProvider(menuProvider);
		
		revalidate();
		repaint();
	}	
	
	protected SourceListItem internalAdd(IGroup group)
	{
		if(group == null) { return null; }
		
		Debug.log("Loading attribute into tree: " + group.getName());
		// Each group gets a sheet in existing-group mode with no button of its own, stored in the
		// page's map under the group.
		parentEditor.getEditors().put(group, new CGroupSheet(parentEditor, false, group, null));
			
		// Default groups get the "lock" icon and others the "group" icon, loaded from
		// res/libraries/<name>.png.
		SourceListItem sourceListItem = createItem((group.getID() > 3) ? "group" : "lock", group.getName());
		items.put(sourceListItem, group);
			
		model.addItemToCategory(sourceListItem, mainCategory);
		// Every added item is selected in turn, so after the refresh loop the last group added is
		// the one selected.
		sourceList.setSelectedItem(sourceListItem);
		
		return sourceListItem;
    }
	
	public SourceListItem createItem(String url, String name)
	{
		Icon projectIcon = Loader.loadIcon("res/libraries/" + url + ".png");
		return new SourceListItem(name, projectIcon);
	}
	
	public void sourceListItemSelected(SourceListItem item)
	{
		this.selectedValue = item;
		
		refreshButtonStates();
		parentEditor.switchEditor(getSelectedValue());
	}	
	
	public void refreshButtonStates()
	{
		if(items.size() > 0 && sourceList.getSelectedItem() != null)
		{
			IGroup g = getSelectedValue();
			// Passing true tells the page that the selected group is not a default group.
			parentEditor.somethingSelected(g.getID() > 3);
		}
		
		else
		{
			parentEditor.nothingSelected();
		}
	}
	
	public IGroup getSelectedValue()
	{
		if(selectedValue == null){ return null; }
		return items.get(selectedValue);
	}	
	
	public void removeItem(SourceListItem item, IGroup group)
	{
		if(item == null){ return; }
		
		// The items map keeps this entry until the next refresh rebuilds it.
		model.removeItemFromCategory(item, mainCategory);
		parentEditor.switchEditor(null);
	}
	
	public void removeItem(IGroup group)
	{
		// This overload removes the item that shows the given group. Both overloads clear the
		// editor afterwards.
		SourceListItem item = null;
		for(SourceListItem i : items.keySet())
		{
			// Groups are matched by identity, not equality; if several items show the same group,
			// the last one found is removed.
			if(items.get(i) == group) { item = i; }
		}
		if(item == null){ return; }
		
		model.removeItemFromCategory(item, mainCategory);
		parentEditor.switchEditor(null);
	}
	
	protected boolean verify()
	{
		if(!nameField.verify())
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public boolean verifyText(JTextField field, String text)
	{
		text = text.trim();
		boolean result = text != null && text.length() > 0;
		
		// The null check lets verification run while no button is set; the result is then only
		// returned.
		if(button != null)
		{
			button.setEnabled(result);
		}
		
		return result;
	}
}
