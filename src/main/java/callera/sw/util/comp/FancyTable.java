/*
 * JTable that gives each row that is not selected a stripe colour based on whether its row index
 * is even or odd. createStripedJScrollPane continues the same pattern below the last row by
 * painting it in the viewport and making the table non-opaque so the stripes show through.
 * Together with setFillsViewportHeight, this stripes the whole visible area.
 */
package callera.sw.util.comp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table with alternating row stripes. Wrapped by createStripedJScrollPane, the stripes also
 * continue below the last row to the bottom of the view.
 */
@SuppressWarnings("serial")
public class FancyTable extends JTable
{
	private static final Color EVEN = new Color(0xf3, 0xf6, 0xfa);
	private static final Color ODD = Color.WHITE;
	
	public FancyTable(TableModel model)
	{
		super(model);
		setShowGrid(false);
		setFillsViewportHeight(true);
	}
	
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		// Selected rows keep the renderer's selection colours. Other rows get their stripe colour
		// and are made opaque so the colour actually shows.
		Component c = super.prepareRenderer(renderer, row, column);
		
		if(!isRowSelected(row))
		{
			c.setBackground(rowColor(row));
			
			if(c instanceof JComponent)
			{
				((JComponent) c).setOpaque(true);
			}
		}
		
		return c;
	}
	
	private static Color rowColor(int row)
	{
		// Row 0 and every other even row get the light tint, and odd rows are white. The row is
		// the one passed in by the caller.
		return (row % 2 == 0) ? EVEN : ODD;
	}
	
	/**
	 * Scroll pane whose viewport paints the stripes in the space below the table's rows.
	 */
	public static JScrollPane createStripedJScrollPane(final JTable table)
	{
		JScrollPane scroller = new JScrollPane();
		
		JViewport viewport = new JViewport()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				
				// The stripes assume every row has the same height. Math.max keeps the step at 1
				// or more, so the loop always moves forward.
				int rowHeight = Math.max(1, table.getRowHeight());
				// The stripes start right below the last row and keep alternating; 3 rows of 16 px
				// start at y = 48 with row 3, which is white.
				int y = table.getRowCount() * rowHeight;
				int row = table.getRowCount();
				
				while(y < getHeight())
				{
					g.setColor(rowColor(row));
					g.fillRect(0, y, getWidth(), rowHeight);
					y += rowHeight;
					row++;
				}
			}
		};
		
		viewport.setView(table);
		scroller.setViewport(viewport);
		// The table is made non-opaque, so it does not fill its background and the stripes painted
		// by the viewport stay visible.
		table.setOpaque(false);
		return scroller;
	}
}
