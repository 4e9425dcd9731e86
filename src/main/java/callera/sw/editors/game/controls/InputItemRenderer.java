/*
 * List cell renderer that reuses one label and one InputIcon for every row. Each call casts the
 * value to a ControlsPage.InputEntry, points the icon at the entry's default key, and shows the
 * entry's key in bold under the icon.
 */
package callera.sw.editors.game.controls;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import callera.sw.lnf.Theme;

@SuppressWarnings({ "rawtypes", "serial" })
class InputItemRenderer extends JLabel implements ListCellRenderer
{
	private InputIcon icon;

	public InputItemRenderer()
	{
		icon = new InputIcon("");
		setOpaque(false);
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setForeground(Theme.TEXT_COLOR);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		ControlsPage.InputEntry type = (ControlsPage.InputEntry) value;

		// The shared icon's fields are overwritten for each cell, because the list paints one cell
		// at a time with the component returned here.
		this.icon.selected = isSelected;
		this.icon.key = KeyEvent.getKeyText(type.defaultKey);
		this.icon.vk = type.defaultKey;

		this.setIcon(icon);

		setText("<html><b>" + type.key + "</b></html>");
		return this;
	}
}
