// Stand-in for JIDE's commercial com.jidesoft.grid.TreeTableModel: a table model over a list of
// Rows; the children of expanded AbstractExpandableRows are listed right below their parent.
// Cell values, edits and editability come from the rows; subclasses give the columns.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class TreeTableModel<T extends Row> extends AbstractTableModel
{
	private List<T> rows = new ArrayList<T>();
	private List<Row> visible = new ArrayList<Row>();
	
	@SuppressWarnings("unchecked")
	public TreeTableModel(List<? extends Row> rows)
	{
		if(rows != null)
		{
			for(Row row : rows)
			{
				this.rows.add((T) row);
				adopt(row);
			}
		}
		
		flatten();
	}
	
	/**
	 * The top-level rows.
	 */
	public List<T> getRows()
	{
		return rows;
	}
	
	public int getRowCount()
	{
		return visible.size();
	}
	
	@SuppressWarnings("unchecked")
	public T getRowAt(int rowIndex)
	{
		if(rowIndex < 0 || rowIndex >= visible.size())
		{
			return null;
		}
		
		return (T) visible.get(rowIndex);
	}
	
	public int getRowIndex(Row row)
	{
		return visible.indexOf(row);
	}
	
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Row row = getRowAt(rowIndex);
		return row == null ? null : row.getValueAt(columnIndex);
	}
	
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		Row row = getRowAt(rowIndex);
		
		if(row != null)
		{
			row.setValueAt(value, columnIndex);
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		Row row = getRowAt(rowIndex);
		return row != null && row.isCellEditable(columnIndex);
	}
	
	/**
	 * Replaces all rows with the given top-level rows.
	 */
	@SuppressWarnings("unchecked")
	public void setOriginalRows(List<? extends Row> newRows)
	{
		for(T row : rows)
		{
			if(row instanceof AbstractRow)
			{
				((AbstractRow) row).treeTableModel = null;
			}
		}
		
		rows = new ArrayList<T>();
		
		if(newRows != null)
		{
			for(Row row : newRows)
			{
				rows.add((T) row);
				adopt(row);
			}
		}
		
		relist();
	}
	
	/**
	 * Adds a top-level row at the end.
	 */
	public void addRow(Row row)
	{
		addRow(rows.size(), row);
	}
	
	/**
	 * Adds a top-level row at that place among the top-level rows.
	 */
	@SuppressWarnings("unchecked")
	public void addRow(int index, Row row)
	{
		rows.add(Math.max(0, Math.min(index, rows.size())), (T) row);
		adopt(row);
		relist();
	}
	
	/**
	 * Removes the row shown at that index, with its children.
	 */
	public void removeRow(int rowIndex)
	{
		Row row = getRowAt(rowIndex);
		
		if(row == null)
		{
			return;
		}
		
		if(!rows.remove(row) && row.getParent() instanceof AbstractExpandableRow)
		{
			List<?> siblings = ((AbstractExpandableRow) row.getParent()).getChildren();
			
			if(siblings != null)
			{
				siblings.remove(row);
			}
		}
		
		if(row instanceof AbstractRow)
		{
			((AbstractRow) row).treeTableModel = null;
		}
		
		relist();
	}
	
	/**
	 * Swaps a top-level row with the one above it.
	 */
	public void moveUpRow(Row row)
	{
		int index = rows.indexOf(row);
		
		if(index > 0)
		{
			Collections.swap(rows, index, index - 1);
			relist();
		}
	}
	
	/**
	 * Swaps a top-level row with the one below it.
	 */
	public void moveDownRow(Row row)
	{
		int index = rows.indexOf(row);
		
		if(index != -1 && index < rows.size() - 1)
		{
			Collections.swap(rows, index, index + 1);
			relist();
		}
	}
	
	/**
	 * Relists the rows after a change of the rows or of an expanded state.
	 */
	void relist()
	{
		flatten();
		fireTableDataChanged();
	}
	
	private void adopt(Row row)
	{
		if(row instanceof AbstractRow)
		{
			((AbstractRow) row).treeTableModel = this;
		}
	}
	
	private void flatten()
	{
		visible = new ArrayList<Row>();
		
		for(Row row : rows)
		{
			addVisible(row);
		}
	}
	
	private void addVisible(Row row)
	{
		visible.add(row);
		
		if(row instanceof AbstractExpandableRow)
		{
			AbstractExpandableRow expandable = (AbstractExpandableRow) row;
			
			if(expandable.isExpanded() && expandable.hasChildren())
			{
				for(Object child : expandable.getChildren())
				{
					if(child instanceof Row)
					{
						addVisible((Row) child);
					}
				}
			}
		}
	}
}
