// Stand-in for JIDE's commercial com.jidesoft.grid.AbstractRow: base of a Row; cells are
// editable unless a subclass says otherwise, and notifyCellUpdated repaints a cell through the
// TreeTableModel that holds the row.
package com.jidesoft.grid;

public abstract class AbstractRow implements Row
{
	private Row parent;
	TreeTableModel<?> treeTableModel;
	
	public abstract Object getValueAt(int columnIndex);
	
	public void setValueAt(Object value, int columnIndex)
	{
	}
	
	public boolean isCellEditable(int columnIndex)
	{
		return true;
	}
	
	public Row getParent()
	{
		return parent;
	}
	
	public void setParent(Row parent)
	{
		this.parent = parent;
	}
	
	/**
	 * Tells the table model holding this row (or its top ancestor) that a cell changed.
	 */
	public void notifyCellUpdated(Object value, int columnIndex)
	{
		TreeTableModel<?> model = findModel();
		
		if(model != null)
		{
			int index = model.getRowIndex(this);
			
			if(index != -1)
			{
				model.fireTableCellUpdated(index, columnIndex);
			}
		}
	}
	
	TreeTableModel<?> findModel()
	{
		if(treeTableModel != null)
		{
			return treeTableModel;
		}
		
		return parent instanceof AbstractRow ? ((AbstractRow) parent).findModel() : null;
	}
}
