/*
 * Uses one label for every cell and sets it up again on each call, so colours from one cell never
 * carry over to the next.
 */
package callera.sw.editors.scene.layers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import callera.sw.lnf.Theme;

/**
 * Draws a layer pane cell as plain text in the theme's colours, keeping the selection highlight.
 */
@SuppressWarnings("serial")
public final class LayerRowCellRenderer extends DefaultTableCellRenderer
{
	public LayerRowCellRenderer()
	{
		// Without this the label would not fill in its background colour.
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if(!isSelected)
		{
			setBackground(Theme.BG_COLOR);
			setForeground(Theme.TEXT_COLOR);
		}

		// The same component comes back for every cell, so the unselected branch must reset the
		// colours that a selected cell left behind.
		return this;
	}
}
