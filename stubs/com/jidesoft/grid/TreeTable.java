// Stand-in for JIDE's commercial com.jidesoft.grid.TreeTable: a SortableTable over a
// TreeTableModel that selects and returns Rows by the index they are shown at. Tree lines and
// expand buttons are not drawn; rows expand through AbstractExpandableRow.setExpanded.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public class TreeTable extends SortableTable
{
	private boolean expandAllAllowed = true;
	private boolean showTreeLines = true;
	private boolean selectRowWhenToggling = true;
	
	public TreeTable()
	{
		super();
	}
	
	private TreeTableModel<?> getTreeTableModel()
	{
		TableModel model = getModel();
		
		if(model instanceof SortableTableModel)
		{
			model = ((SortableTableModel) model).getActualModel();
		}
		
		return model instanceof TreeTableModel ? (TreeTableModel<?>) model : null;
	}
	
	/**
	 * The row shown at that index, or null.
	 */
	public Row getRowAt(int rowIndex)
	{
		TreeTableModel<?> model = getTreeTableModel();
		
		if(model == null || rowIndex < 0 || rowIndex >= getRowCount())
		{
			return null;
		}
		
		TableModel shown = getModel();
		int actual = shown instanceof SortableTableModel ? ((SortableTableModel) shown).getActualRowAt(rowIndex) : rowIndex;
		
		return model.getRowAt(actual);
	}
	
	/**
	 * Selects the index the row is shown at; a row not shown leaves the selection as it is.
	 */
	public void setSelectedRow(Row row)
	{
		TreeTableModel<?> model = getTreeTableModel();
		
		if(model == null || row == null)
		{
			return;
		}
		
		int index = model.getRowIndex(row);
		TableModel shown = getModel();
		
		if(index != -1 && shown instanceof SortableTableModel)
		{
			index = ((SortableTableModel) shown).getSortedRowAt(index);
		}
		
		if(index != -1)
		{
			setRowSelectionInterval(index, index);
			scrollRectToVisible(getCellRect(index, 0, true));
		}
	}
	
	public void setExpandAllAllowed(boolean expandAllAllowed)
	{
		this.expandAllAllowed = expandAllAllowed;
	}
	
	public void setShowTreeLines(boolean showTreeLines)
	{
		this.showTreeLines = showTreeLines;
	}
	
	public void setSelectRowWhenToggling(boolean selectRowWhenToggling)
	{
		this.selectRowWhenToggling = selectRowWhenToggling;
	}
}
