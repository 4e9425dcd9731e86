/*
 * Cell renderer that shows a BlanksRow as its block's name in the default label; any other value
 * renders as DefaultTableCellRenderer would.
 */
package callera.sw.editors.snippet.byob;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BlanksRowCellRenderer extends DefaultTableCellRenderer
{
    public BlanksRowCellRenderer()
    {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (value instanceof BlanksRow)
        {
        	BlanksRow r = (BlanksRow) value;

            JLabel label = (JLabel) super.getTableCellRendererComponent(table, r.getBlock().getName(), isSelected, hasFocus, row, column);

			// Clearing the border stops the focused cell from showing the default focus outline.
			label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			   	
			return label;
        }
        else
        {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
