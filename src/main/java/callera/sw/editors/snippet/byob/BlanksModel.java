package callera.sw.editors.snippet.byob;

import java.util.ArrayList;

import com.jidesoft.grid.TreeTableModel;

/**
 * Table of a custom block's blanks: name, type and the %N token that places it in the text.
 */
@SuppressWarnings({"serial", "rawtypes"})
public class BlanksModel extends TreeTableModel
{
	public BlanksModel(ArrayList<BlanksRow> rows)
	{
		super(rows);
	}
	
	public int getColumnCount()
	{
		return 3;
	}
	
	public Class<?> getColumnClass(int columnIndex)
	{
		return String.class;
	}
}
