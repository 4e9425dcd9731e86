/*
 * Shows a DropdownData model as a compact combo box inside a block. Values travel by ID through
 * the model: getSelectedElement maps the selected index to an ID, and selectElement and refresh
 * map an ID back to an index, so a choice survives the list being rebuilt. Every new selection
 * marks the edit area dirty, and code comes from the model's JavaConverter.
 */
package callera.sw.editors.snippet.designer.dropdown;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import callera.sw.editors.snippet.designer.AbstractField;
import callera.sw.editors.snippet.designer.Block;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.editors.snippet.designer.EditArea;

/**
 * A DROPDOWN slot of a block. The saved value is the selected index for fixed lists and the
 * item's ID for lists of resources or attributes.
 */
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public class BlockDropdown extends JComboBox implements AbstractField
{
	private Block parentBlock;
	private DropdownData data;
	private EditArea editArea;
	
	public BlockDropdown(Block parentBlock, DropdownData data, EditArea editArea)
	{
		super(data);
		
		this.parentBlock = parentBlock;
		this.data = data;
		this.editArea = editArea;
		
		setFont(getFont().deriveFont(10f));
		setFocusable(false);
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY.brighter()));
		setBackground(Color.LIGHT_GRAY);
		setAlignmentY(0.5f);
		
		// When the model has no selection but does have items, the first item is selected so the
		// box is not blank.
		if(getSelectedItem() == null && data.getSize() > 0)
		{
			setSelectedIndex(0);
		}
		
		fitToItems();
		
		addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Only SELECTED events count, so a single change marks the area dirty once rather
				// than also on the DESELECTED event.
				if(e.getStateChange() == ItemEvent.SELECTED && BlockDropdown.this.editArea != null)
				{
					BlockDropdown.this.editArea.markDirty();
				}
			}
		});
	}
	
	/**
	 * The width fits the longest item, so the block keeps one size whatever is picked.
	 */
	private void fitToItems()
	{
		// Clearing the preferred size first makes the combo box measure its items again; the
		// height is then capped at 18.
		setPreferredSize(null);
		Dimension d = getPreferredSize();
		setPreferredSize(new Dimension(d.width, Math.min(d.height, 18)));
		setMaximumSize(getPreferredSize());
	}
	
	public int getSelectedElement()
	{
		// With no selection the index -1 passes through as the ID -1.
		return data.getIDAt(getSelectedIndex());
	}
	
	/**
	 * Selects by saved value; throws when no item matches, so callers can fall back.
	 */
	public void selectElement(int ID)
	{
		// For fixed lists the ID is the index itself, so only its range is checked. For live lists
		// -1 means no item has that ID.
		int index = data.getIndexForID(ID);
		
		if(index < 0 || index >= data.getSize())
		{
			throw new IndexOutOfBoundsException("No dropdown item for " + ID);
		}
		
		setSelectedIndex(index);
	}
	
	/**
	 * Reads the item list again, keeping the selection when it is still listed.
	 */
	public void refresh()
	{
		// The ID is read before initList replaces the items.
		int ID = getSelectedElement();
		data.initList();
		
		int index = data.getIndexForID(ID);
		
		if(index >= 0 && index < data.getSize())
		{
			// When the saved item is gone, the first item is selected. With an empty list the
			// selection is left alone.
			setSelectedIndex(index);
		}
		
		else if(data.getSize() > 0)
		{
			setSelectedIndex(0);
		}
		
		repaint();
	}
	
	public void refreshColor(Color bg, Color border)
	{
		setBackground(bg);
		setBorder(BorderFactory.createLineBorder(border));
	}
	
	/**
	 * Null when nothing usable is selected.
	 */
	public String toJava(int fieldID, Block b, String language)
	{
		int index = getSelectedIndex();
		
		if(index < 0 || data.getConverter() == null)
		{
			return null;
		}
		
		// A Definition.ERROR result from the converter is treated the same as null.
		String code = data.getConverter().toJava(fieldID, b, index, getSelectedItem(), language);
		
		return code == null || code.equals(Definition.ERROR) ? null : code;
	}
	
	public void disableField()
	{
	}
	
	public void setTo(Block parent, AbstractField f)
	{
		if(f instanceof BlockDropdown)
		{
			try
			{
				// Copies by ID, not by index, so the copy lands on the same item even if its list
				// order differs.
				selectElement(((BlockDropdown) f).getSelectedElement());
			}
			
			catch(Exception e)
			{
				//item no longer listed: keep the default
			}
		}
	}
	
	public void setEditArea(EditArea area)
	{
		editArea = area;
	}
	
	public Block getParentBlock()
	{
		return parentBlock;
	}
}
