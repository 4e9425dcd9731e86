package callera.sw.util.comp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table header cells in the light gradient style of music library tables: bold small text on a
 * grey gradient with a divider on the right.
 */
public class ITunesTableHeaderRenderer implements TableCellRenderer
{
	private static final Color HEADER_TOP = new Color(0xf4, 0xf4, 0xf4);
	private static final Color HEADER_BOTTOM = new Color(0xd2, 0xd2, 0xd2);
	private static final Color LINE = new Color(0xa5, 0xa5, 0xa5);
	private static final Color TEXT = new Color(0x22, 0x22, 0x22);
	
	private final HeaderLabel label = new HeaderLabel();
	
	public ITunesTableHeaderRenderer(JTable table)
	{
		label.setFont(table.getFont().deriveFont(Font.BOLD, 11f));
		label.setForeground(TEXT);
		label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		label.setText(value == null ? "" : value.toString());
		return label;
	}
	
	@SuppressWarnings("serial")
	private static class HeaderLabel extends JLabel
	{
		@Override
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setPaint(new GradientPaint(0, 0, HEADER_TOP, 0, getHeight(), HEADER_BOTTOM));
			g2d.fillRect(0, 0, getWidth(), getHeight());
			g2d.setColor(LINE);
			g2d.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
			g2d.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight());
			g2d.dispose();
			
			super.paintComponent(g);
		}
	}
}
