// Stand-in for JIDE's commercial com.jidesoft.grid.Row: one row of a TreeTableModel, giving and
// taking the values of its cells by column index.
package com.jidesoft.grid;

public interface Row
{
	Object getValueAt(int columnIndex);
	
	void setValueAt(Object value, int columnIndex);
	
	boolean isCellEditable(int columnIndex);
	
	Row getParent();
	
	void setParent(Row parent);
}
