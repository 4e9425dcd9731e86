/*
 * Supplies the column count, localized headers, cell classes and editability for a JIDE tree table
 * of VariableRow rows. The row values come from the rows passed to the superclass.
 */
package callera.sw.editors.snippet.vars;

import java.util.ArrayList;

import callera.core.engine.base.BaseVariable;
import callera.sw.loc.LanguagePack;

import com.jidesoft.grid.TreeTableModel;

/**
 * Table of a behavior's attributes: name, type and whether it is hidden.
 */
@SuppressWarnings({"serial", "rawtypes"})
public class VariablesModel extends TreeTableModel
{
	public VariablesModel(ArrayList<VariableRow> rows)
	{
		super(rows);
	}
	
	public int getColumnCount()
	{
		return 3;
	}
	
	public String getColumnName(int columnIndex)
	{
		// Headers are looked up on every call, so they follow the current language pack.
		// columnIndex must be 0 to 2.
		String[] keys = {"sb.var.header.name", "sb.var.header.type", "sb.var.hidden"};
		return LanguagePack.get().get(keys[columnIndex]);
	}
	
	public Class<?> getColumnClass(int columnIndex)
	{
		switch(columnIndex)
		{
			case 0: return BaseVariable.class;
			// Declaring Boolean lets a Swing table render and edit column 2 as a check box.
			case 2: return Boolean.class;
			default: return String.class;
		}
	}
	
	/**
	 * Only the hidden flag is edited in the table; names are edited through the attribute dialog.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return columnIndex == 2;
	}
}
