/*
 * A three-column table model of a custom block's blanks, with localized headers and every cell
 * treated as text.
 */
package callera.sw.editors.snippet.byob;

import java.util.ArrayList;

import com.jidesoft.grid.TreeTableModel;

import callera.sw.loc.LanguagePack;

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
	
	/**
	 * The token column is headed by the block spec, where the token is written.
	 */
	public String getColumnName(int columnIndex)
	{
		// Index 0 to 2 picks the header key; any other index throws
		// ArrayIndexOutOfBoundsException.
		String[] keys = {"byob.dg.name", "byob.blank.type", "byob.dg.spec"};
		return LanguagePack.get().get(keys[columnIndex]);
	}
	
	public Class<?> getColumnClass(int columnIndex)
	{
		return String.class;
	}
}
