// Stand-in for JIDE's commercial com.jidesoft.grid.ColorCellEditor: edits a Color cell with a
// ColorComboBox; a click on the cell opens the colour chooser and the picked colour ends the
// edit.
package com.jidesoft.grid;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private ColorComboBox comboBox;
	private boolean openOnStart;
	
	protected ColorComboBox createColorComboBox()
	{
		return new ColorComboBox();
	}
	
	@Override
	public boolean isCellEditable(EventObject e)
	{
		openOnStart = e instanceof MouseEvent;
		return true;
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		if(comboBox == null)
		{
			comboBox = createColorComboBox();
			comboBox.addActionListener(e -> stopCellEditing());
		}
		
		comboBox.setSelectedColor(value instanceof Color ? (Color) value : null);
		
		if(openOnStart)
		{
			openOnStart = false;
			final ColorComboBox box = comboBox;
			SwingUtilities.invokeLater(() ->
			{
				if(box.isShowing())
				{
					box.showPopup();
				}
				
				// A closed chooser with no colour picked leaves the cell as it was.
				if(box.isShowing())
				{
					cancelCellEditing();
				}
			});
		}
		
		return comboBox;
	}
	
	public Object getCellEditorValue()
	{
		return comboBox == null ? null : comboBox.getSelectedColor();
	}
}
