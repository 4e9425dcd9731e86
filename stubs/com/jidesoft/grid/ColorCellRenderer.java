// Stand-in for JIDE's commercial com.jidesoft.grid.ColorCellRenderer: draws a Color cell as a
// ColorComboBox swatch.
package com.jidesoft.grid;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer implements TableCellRenderer
{
	private ColorComboBox comboBox;
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		if(comboBox == null)
		{
			comboBox = new ColorComboBox();
			comboBox.setBorder(null);
		}
		
		comboBox.setSelectedColor(value instanceof Color ? (Color) value : null);
		comboBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		comboBox.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		
		return comboBox;
	}
}
