/*
 * A wrapping, single-selection JList whose mouse handling tracks the rollover cell and its delete
 * badge, and routes each click to delete, pick or create. Motion calls updateRollover, which
 * stores rolloverIndex and rolloverDelete for the renderer and repaints only when either one
 * changes. canDelete is the single gate for both the badge and creating: it requires
 * enableCreateNew, a page, and plain mode being off. Double clicks and Enter both end in pick,
 * which hands the selected value to the listener.
 */
package callera.sw.app.lists;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import callera.sw.SW;
import callera.sw.app.center.Page;
import callera.sw.app.doc.FileDrop;

/**
 * The grid of items shown on the game center's pages, the welcome center and the choosers. A
 * double click or Enter picks the selected item (ListListener.pickedItem). When the list belongs
 * to a page and creating is enabled, the item under the mouse shows a delete badge that deletes
 * it, and a double click on the empty part of the list creates a new item. Plain mode shows one
 * item a row with no rollover.
 */
@SuppressWarnings({ "serial", "rawtypes", "unchecked" })
public class AbstractList extends JList
{
	/** The page this list belongs to; null when the list has no page (no delete badge). */
	public Page parentPage;
	
	/** Whether the page's items may be created and deleted from the list. */
	public boolean enableCreateNew = true;
	
	/** The index of the item under the mouse, or -1. */
	public int rolloverIndex = -1;
	
	/** Whether the mouse is over the rollover item's delete badge. */
	public boolean rolloverDelete = false;
	
	// May be null, in which case pick does nothing.
	private final ListListener listener;
	// The width of an item's picture. Cells are 10 pixels wider than this, and the badge's
	// position is worked out from it.
	private final int itemWidth;
	private boolean plainMode = false;
	
	public AbstractList(Page page, ListCellRenderer renderer, ListListener listener, ListModel model, int itemWidth, int itemHeight)
	{
		this(page, false, renderer, listener, model, itemWidth, itemHeight);
	}
	
	public AbstractList(Page page, boolean isChooser, ListCellRenderer renderer, ListListener listener, ListModel model, int itemWidth, int itemHeight)
	{
		super(model);
		
		this.parentPage = page;
		this.listener = listener;
		this.itemWidth = itemWidth;
		
		// Choosers only pick: they neither create nor delete.
		enableCreateNew = !isChooser;
		
		setCellRenderer(renderer);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setLayoutOrientation(JList.HORIZONTAL_WRAP);
		// With HORIZONTAL_WRAP, -1 lets the list fit as many cells across as its width allows.
		setVisibleRowCount(-1);
		setFixedCellWidth(itemWidth + 10);
		setOpaque(true);
		
		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				updateRollover(e.getPoint());
			}
			
			@Override
			public void mouseDragged(MouseEvent e)
			{
				updateRollover(e.getPoint());
			}
			
			@Override
			public void mouseExited(MouseEvent e)
			{
				updateRollover(null);
			}
			
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(!SwingUtilities.isLeftMouseButton(e))
				{
					return;
				}
				
				int index = itemAt(e.getPoint());
				
				// The badge test comes first, so a click on the badge deletes instead of counting
				// toward a double click that picks.
				if(index != -1 && canDelete() && isOnDeleteBadge(index, e.getPoint()))
				{
					// Selecting first makes the clicked item the one the page deletes.
					setSelectedIndex(index);
					parentPage.delete();
					// Rechecks the rollover after the delete, since another item may now be under
					// the pointer.
					updateRollover(e.getPoint());
				}
				
				else if(e.getClickCount() == 2)
				{
					if(index != -1)
					{
						pick();
					}
					
					else if(canDelete())
					{
						// Reached only when the click missed every cell, because itemAt gives -1
						// for empty space.
						parentPage.create();
					}
				}
			}
		};
		
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		
		// A JList takes drops through its own transfer handler, so files dropped on the list are
		// handed to the program's drop handling here, with the list as their source (a zipped
		// game or kit dropped on the welcome center's lists is imported).
		new FileDrop(this, null, false, new FileDrop.Listener()
		{
			public void filesDropped(File[] files)
			{
				SW.get().handleDrop(AbstractList.this, files);
			}
			
			public void stringDropped(String s, String type)
			{
				SW.get().handleStringDrop(AbstractList.this, s, type);
			}
		});
		
		// Enter is bound only while the list has focus, and it picks the same selected item a
		// double click would.
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "pickItem");
		getActionMap().put("pickItem", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				pick();
			}
		});
	}
	
	private boolean canDelete()
	{
		return enableCreateNew && parentPage != null && !plainMode;
	}
	
	private void pick()
	{
		// Does nothing when there is no listener or no selection.
		if(listener != null && getSelectedIndex() != -1)
		{
			listener.pickedItem(getSelectedValue());
		}
	}
	
	/**
	 * The index of the item whose cell holds the point, or -1 (locationToIndex gives the nearest
	 * cell even for a point below the last one).
	 */
	public int itemAt(Point p)
	{
		int index = locationToIndex(p);
		
		if(index == -1)
		{
			return -1;
		}
		
		Rectangle r = getCellBounds(index, index);
		
		// Rejects the nearest cell when the point lies outside it, for example below the last row.
		return (r != null && r.contains(p)) ? index : -1;
	}
	
	/**
	 * The badge is at the top right of the item's picture, which is centred at the top of its
	 * cell.
	 */
	private boolean isOnDeleteBadge(int index, Point p)
	{
		Rectangle r = getCellBounds(index, index);
		
		if(r == null)
		{
			return false;
		}
		
		// With an itemWidth of 80 and a 90-wide cell at x 0, iconX is 5. The badge then spans x
		// 67..83 and y 2..18.
		int iconX = r.x + (r.width - itemWidth) / 2;
		Rectangle badge = new Rectangle(iconX + itemWidth - AbstractListIcon.BADGE_SIZE - 2, r.y + 2, AbstractListIcon.BADGE_SIZE, AbstractListIcon.BADGE_SIZE);
		
		return badge.contains(p);
	}
	
	private void updateRollover(Point p)
	{
		if(plainMode)
		{
			return;
		}
		
		int index = (p == null) ? -1 : itemAt(p);
		boolean onDelete = index != -1 && canDelete() && isOnDeleteBadge(index, p);
		
		// Repainting only on a change avoids redrawing the whole list on every mouse move.
		if(index != rolloverIndex || onDelete != rolloverDelete)
		{
			rolloverIndex = index;
			rolloverDelete = onDelete;
			repaint();
		}
	}
	
	public void disableCreateNew()
	{
		// Also clears rolloverDelete, so the badge stops showing at once.
		enableCreateNew = false;
		rolloverDelete = false;
		repaint();
	}
	
	/**
	 * One item a row, no rollover and no delete badge.
	 */
	public void enablePlainMode()
	{
		// Set first so that updateRollover ignores any later mouse motion.
		plainMode = true;
		rolloverIndex = -1;
		rolloverDelete = false;
		setLayoutOrientation(JList.VERTICAL);
		// In the VERTICAL layout, this makes the preferred height eight items tall.
		setVisibleRowCount(8);
		repaint();
	}
}
