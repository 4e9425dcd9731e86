// Stand-in for JIDE's commercial com.jidesoft.grid.SortableTableModel: wraps the actual table
// model of a SortableTable and shows its rows in the order of one sorted column (or unsorted).
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class SortableTableModel extends AbstractTableModel implements TableModelListener
{
	private TableModel actualModel;
	private int sortColumn = -1;
	private boolean ascending = true;
	private int[] viewToActual;
	
	public SortableTableModel(TableModel actualModel)
	{
		this.actualModel = actualModel;
		actualModel.addTableModelListener(this);
		reindex();
	}
	
	public TableModel getActualModel()
	{
		return actualModel;
	}
	
	public int getActualRowAt(int row)
	{
		if(viewToActual == null || row < 0 || row >= viewToActual.length)
		{
			return row;
		}
		
		return viewToActual[row];
	}
	
	public int getSortedRowAt(int actualRow)
	{
		if(viewToActual == null)
		{
			return actualRow;
		}
		
		for(int i = 0; i < viewToActual.length; i++)
		{
			if(viewToActual[i] == actualRow)
			{
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Sorts by the column's values (Comparable values by their order, others by their text).
	 */
	public void sortColumn(int column, boolean ascending)
	{
		this.sortColumn = column;
		this.ascending = ascending;
		reindex();
		fireTableDataChanged();
	}
	
	public void unsort()
	{
		sortColumn = -1;
		reindex();
		fireTableDataChanged();
	}
	
	public int getSortColumn()
	{
		return sortColumn;
	}
	
	public boolean isAscending()
	{
		return ascending;
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void reindex()
	{
		if(sortColumn < 0 || sortColumn >= actualModel.getColumnCount())
		{
			sortColumn = -1;
			viewToActual = null;
			return;
		}
		
		List<Integer> order = new ArrayList<Integer>();
		
		for(int i = 0; i < actualModel.getRowCount(); i++)
		{
			order.add(i);
		}
		
		// Values are compared only as Comparable or as text, and null sorts first when ascending.
		// JIDE's SortableTableModel instead finds a comparator registered in its
		// ObjectComparatorManager for the column's class.
		Comparator<Integer> byValue = (a, b) ->
		{
			Object va = actualModel.getValueAt(a, sortColumn);
			Object vb = actualModel.getValueAt(b, sortColumn);
			
			if(va == null || vb == null)
			{
				return va == vb ? 0 : (va == null ? -1 : 1);
			}
			
			if(va instanceof Comparable && va.getClass().isInstance(vb))
			{
				return ((Comparable) va).compareTo(vb);
			}
			
			return va.toString().compareToIgnoreCase(vb.toString());
		};
		
		Collections.sort(order, ascending ? byValue : byValue.reversed());
		
		viewToActual = new int[order.size()];
		
		for(int i = 0; i < viewToActual.length; i++)
		{
			viewToActual[i] = order.get(i);
		}
	}
	
	public void tableChanged(TableModelEvent e)
	{
		if(viewToActual == null && e.getFirstRow() != TableModelEvent.HEADER_ROW)
		{
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
			return;
		}
		
		boolean structure = e.getFirstRow() == TableModelEvent.HEADER_ROW;
		reindex();
		
		if(structure)
		{
			fireTableStructureChanged();
		}
		
		else
		{
			fireTableDataChanged();
		}
	}
	
	public int getRowCount()
	{
		return actualModel.getRowCount();
	}
	
	public int getColumnCount()
	{
		return actualModel.getColumnCount();
	}
	
	@Override
	public String getColumnName(int column)
	{
		return actualModel.getColumnName(column);
	}
	
	@Override
	public Class<?> getColumnClass(int column)
	{
		return actualModel.getColumnClass(column);
	}
	
	public Object getValueAt(int row, int column)
	{
		return actualModel.getValueAt(getActualRowAt(row), column);
	}
	
	@Override
	public void setValueAt(Object value, int row, int column)
	{
		actualModel.setValueAt(value, getActualRowAt(row), column);
	}
	
	@Override
	public boolean isCellEditable(int row, int column)
	{
		return actualModel.isCellEditable(getActualRowAt(row), column);
	}
	
	void dispose()
	{
		actualModel.removeTableModelListener(this);
	}
}
