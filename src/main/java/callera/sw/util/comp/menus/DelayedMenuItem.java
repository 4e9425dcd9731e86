/*
 * Menu item that lives inside a DelayedPopupMenu and routes its own mouse events to the root popup
 * of that popup hierarchy. Entering, moving over and leaving the item mark it focused or unfocused
 * and report this to the parent popup. A press or click closes the whole popup hierarchy and fires
 * the item through doClick. The parent must be a DelayedPopupMenu, because every handler casts
 * getParent() to that type.
 */
package callera.sw.util.comp.menus;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JMenuItem;

public class DelayedMenuItem extends JMenuItem
{
	private static final long serialVersionUID = 1L;

	protected MouseListener mouseListener;
	protected MouseMotionListener mouseMotionListener;

	private boolean focused;

	public DelayedMenuItem()
	{
		this(null);
	}

	public DelayedMenuItem(String text)
	{
		super(text);

		// The listeners come from overridable factory methods, so a subclass can replace the
		// behaviour; they are kept in fields before being registered.
		mouseListener = createMouseListener();
		mouseMotionListener = createMouseMotionListener();

		setUI(new DelayedMenuItemUI());
		
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseMotionListener);
	}

	protected MouseListener createMouseListener()
	{
		return new MouseListener()
		{
			public void mouseReleased(MouseEvent e)
			{}

			public void mousePressed(MouseEvent e)
			{
				// The root popup is told of the press first, then the hierarchy is dismissed, and
				// only after that is the item's action fired.
				getDelayedPopupMenu().getRootPopup().onMousePressed(e, DelayedMenuItem.this);
				getDelayedPopupMenu().dismissHierarchy();
				doClick();
			}

			public void mouseExited(MouseEvent e)
			{
				setFocused(false);
				getDelayedPopupMenu().getRootPopup().onMouseExited(e, DelayedMenuItem.this);
			}

			public void mouseEntered(MouseEvent e)
			{
				setFocused(true);
				getDelayedPopupMenu().getRootPopup().onMouseEntered(e, DelayedMenuItem.this);
			}

			public void mouseClicked(MouseEvent e)
			{
				getDelayedPopupMenu().dismissHierarchy();
				doClick();
			}
		};
	}

	protected MouseMotionListener createMouseMotionListener()
	{
		return new MouseMotionListener()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				setFocused(true);
				getDelayedPopupMenu().getRootPopup().onMouseMoved(e, DelayedMenuItem.this);
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{}

		};
	}

	protected DelayedPopupMenu getDelayedPopupMenu()
	{
		return (DelayedPopupMenu) getParent();
	}

	public void setText(String text)
	{
		super.setText(text);
		setName(text);
	}
	
	protected boolean isFocused()
	{
		return focused;
	}

	protected void setFocused(boolean b)
	{
		this.focused = b;
		getParentPopup().onDelayMenuItemFocused(this);
	}
	
	/**
	 * Unlike setFocused, this does not notify the parent popup; it only updates the flag and
	 * repaints.
	 */
	protected void forceFocused(boolean b)
	{
		focused = b;
		repaint();
	}
	
	protected DelayedPopupMenu getParentPopup()
	{
		return (DelayedPopupMenu) getParent();
	}
}
