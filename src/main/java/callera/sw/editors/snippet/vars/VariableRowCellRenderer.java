/*
 * Draws column 0 cells: a VariableRow value is shown as its variable's name in the default label
 * with an empty border, and any other value gets the default rendering.
 */
package callera.sw.editors.snippet.vars;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class VariableRowCellRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		if (value instanceof VariableRow) {
			VariableRow r = (VariableRow) value;


			// The variable's name replaces the row object as the text handed to the default
			// renderer.
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, r.getVariable().getName(), isSelected, hasFocus, row, column);
			label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

			return label;
		}

		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

}
