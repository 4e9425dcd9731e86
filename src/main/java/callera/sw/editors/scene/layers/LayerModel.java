/*
 * Keeps the layer rows in a JIDE TreeTableModel and reorders them one step at a time. Each move
 * finds the row by reference, takes it out, puts it back one place over and then tells the table
 * that all of its data changed.
 */
package callera.sw.editors.scene.layers;

import com.jidesoft.grid.TreeTableModel;

import java.awt.Color;
import java.util.List;

/**
 * Table model of the layer pane: one LayerRow per layer, top layer first. Columns are the name,
 * the ID label, the handle colour and the visibility; the ID label cannot be edited.
 */
@SuppressWarnings("serial")
public final class LayerModel extends TreeTableModel<LayerRow>
{
	public LayerModel(List<LayerRow> rows)
	{
		super(rows);
	}

	@Override
	public int getColumnCount()
	{
		return 4;
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		// JTable chooses renderers and editors by column class, so column 3 shows as a check box
		// and columns 0 and 1 show as text.
		switch(column)
		{
			case 2:		return Color.class;
			case 3:		return Boolean.class;
			default:	return String.class;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return column != 1;
	}

	/**
	 * Index of the row, or -1 when it is not in the table.
	 */
	public int indexOf(LayerRow row)
	{
		for(int i = 0; i < getRowCount(); i++)
		{
			// This compares references, so a row that is equal but is a different object is not
			// found.
			if(getRowAt(i) == row)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Swaps the row with the one above it; the top row stays where it is.
	 */
	public void moveUpRow(LayerRow row)
	{
		int i = indexOf(row);

		if(i > 0)
		{
			removeRow(i);
			// Removing first closes the gap: moving C in A, B, C leaves A, B, and inserting at 1
			// gives A, C, B.
			addRow(i - 1, row);
			fireTableDataChanged();
		}
	}

	/**
	 * Swaps the row with the one below it; the bottom row stays where it is.
	 */
	public void moveDownRow(LayerRow row)
	{
		int i = indexOf(row);

		// This also rules out -1, which the last-row check alone would let through.
		if(i != -1 && i < getRowCount() - 1)
		{
			removeRow(i);
			// Moving A in A, B, C leaves B, C, and inserting at 1 gives B, A, C.
			addRow(i + 1, row);
			fireTableDataChanged();
		}
	}
}
