// Stand-in for JIDE's commercial com.jidesoft.grid.SortableTable: a JTable that wraps its model
// in a SortableTableModel; while sortable, a click on a column header sorts by that column
// (ascending, descending, then unsorted again).
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class SortableTable extends JTable
{
	private boolean sortable = true;
	
	public SortableTable()
	{
		super();
		
		getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(!sortable || !SwingUtilities.isLeftMouseButton(e) || !(getModel() instanceof SortableTableModel))
				{
					return;
				}
				
				int column = convertColumnIndexToModel(columnAtPoint(e.getPoint()));
				
				if(column != -1)
				{
					// Every click makes this the only sort column. JIDE's SortableTable can sort
					// by several columns at once.
					toggleSort((SortableTableModel) getModel(), column);
				}
			}
		});
	}
	
	private void toggleSort(SortableTableModel model, int column)
	{
		int selected = getSelectedRow() == -1 ? -1 : model.getActualRowAt(getSelectedRow());
		
		if(model.getSortColumn() != column)
		{
			model.sortColumn(column, true);
		}
		
		else if(model.isAscending())
		{
			model.sortColumn(column, false);
		}
		
		else
		{
			model.unsort();
		}
		
		if(selected != -1)
		{
			int row = model.getSortedRowAt(selected);
			setRowSelectionInterval(row, row);
		}
	}
	
	/**
	 * The model given is wrapped in a SortableTableModel, which getModel() then returns.
	 */
	@Override
	public void setModel(TableModel model)
	{
		TableModel old = getModel();
		
		if(old instanceof SortableTableModel && old != model)
		{
			((SortableTableModel) old).dispose();
		}
		
		if(model != null && !(model instanceof SortableTableModel))
		{
			model = new SortableTableModel(model);
		}
		
		super.setModel(model);
	}
	
	public void setSortable(boolean sortable)
	{
		this.sortable = sortable;
		
		if(!sortable && getModel() instanceof SortableTableModel && ((SortableTableModel) getModel()).getSortColumn() != -1)
		{
			((SortableTableModel) getModel()).unsort();
		}
	}
}
