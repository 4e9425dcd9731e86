/*
 * Serves as the ComboBoxModel for one block dropdown, holding a snapshot array of items and the
 * selected object. initList refills the snapshot from the fixed array or from the converter.
 * getIDAt and getIndexForID translate between list positions and saved IDs. setSnippet hands the
 * snippet on only when the source is a VarDropdownConverter.
 */
package callera.sw.editors.snippet.designer.dropdown;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import callera.core.engine.base.BaseSnippet;

/**
 * Items and code converter of one block dropdown. The items are either a fixed list or come from
 * a DropdownConverter (resources, attributes), which is asked again on each initList. Definitions
 * hold one instance; every block gets its own clone.
 */
@SuppressWarnings({"serial", "rawtypes"})
public class DropdownData extends AbstractListModel implements ComboBoxModel
{
	/**
	 * A live source of items. getIDForItem gives the ID saved for an item, so a selection
	 * survives the list being rebuilt or reordered.
	 */
	public static interface DropdownConverter
	{
		public int getIDForItem(Object item);
		public Object[] getItems();
	}
	
	// Read only when source is null.
	private Object[] fixedItems;
	private DropdownConverter source;
	private JavaConverter converter;
	
	// Starts empty; getItems fills it on first use.
	private Object[] items = new Object[0];
	private Object selected;
	
	public DropdownData(Object[] items, JavaConverter converter)
	{
		this.fixedItems = items;
		this.converter = converter;
	}
	
	public DropdownData(DropdownConverter source, JavaConverter converter)
	{
		this.source = source;
		this.converter = converter;
	}
	
	public DropdownData clone()
	{
		// The item source is shared; each block reads its own snapshot of the items in initList.
		return source != null ? new DropdownData(source, converter) : new DropdownData(fixedItems, converter);
	}
	
	public boolean containsVariable()
	{
		return source instanceof VarDropdownConverter;
	}
	
	public void setSnippet(BaseSnippet snippet)
	{
		if(source instanceof VarDropdownConverter)
		{
			((VarDropdownConverter) source).setSnippet(snippet);
		}
	}
	
	/**
	 * Reads the items again. The selection is kept when the same item is still listed, otherwise
	 * the first item is selected.
	 */
	public void initList()
	{
		Object[] list = source != null ? source.getItems() : fixedItems;
		// The array is cloned, so later changes to the source's array do not show here.
		items = list == null ? new Object[0] : list.clone();
		
		// The selection is matched by equals, so an equal item in the new list stays selected.
		int index = indexOf(selected);
		selected = index != -1 ? items[index] : (items.length > 0 ? items[0] : null);
		
		// The -1, -1 range tells listeners the whole list changed.
		fireContentsChanged(this, -1, -1);
	}
	
	public Object[] getItems()
	{
		// An empty list is read again on every call, since an empty snapshot looks the same as one
		// never read.
		if(items.length == 0)
		{
			initList();
		}
		
		return items;
	}
	
	public JavaConverter getConverter()
	{
		return converter;
	}
	
	public boolean isLive()
	{
		return source != null;
	}
	
	/**
	 * The ID saved for the item at index: the resource or attribute ID for live lists, the index
	 * itself for fixed ones.
	 */
	public int getIDAt(int index)
	{
		if(index < 0 || index >= items.length)
		{
			// An out-of-range index comes back unchanged; for example, -1 stays -1.
			return index;
		}
		
		return source != null ? source.getIDForItem(items[index]) : index;
	}
	
	public int getIndexForID(int ID)
	{
		if(source == null)
		{
			// For fixed lists the index is the ID, so the ID is returned even when out of range;
			// callers check the range.
			return ID;
		}
		
		for(int i = 0; i < items.length; i++)
		{
			// Linear search in which the first item with a matching ID wins.
			if(source.getIDForItem(items[i]) == ID)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public int indexOf(Object o)
	{
		if(o == null)
		{
			return -1;
		}
		
		for(int i = 0; i < items.length; i++)
		{
			if(o.equals(items[i]))
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public int getSize()
	{
		return items.length;
	}
	
	public Object getElementAt(int index)
	{
		return index >= 0 && index < items.length ? items[index] : null;
	}
	
	public void setSelectedItem(Object item)
	{
		// The item is stored as given, without checking that it is listed.
		selected = item;
		fireContentsChanged(this, -1, -1);
	}
	
	public Object getSelectedItem()
	{
		return selected;
	}
}
