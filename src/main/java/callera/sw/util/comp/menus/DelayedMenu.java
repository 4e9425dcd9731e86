package callera.sw.util.comp.menus;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * A JMenu whose popup is a lazily built DelayedPopupMenu. Every add, insert and remove goes to
 * that popup. The menu keeps its own focus flag, and forwards mouse activity to the root of its
 * popup hierarchy.
 */
public class DelayedMenu extends JMenu
{
	private static final long serialVersionUID = 1L;

	/**
	 * The menu's popup menu.
	 */
	private DelayedPopupMenu delayedPopupMenu = null;
	/**
	 * A custom location for the menu.
	 */
	private Point customMenuLocation = null;

	private boolean focused = false;

	public DelayedMenu()
	{
		this(null);
	}

	public DelayedMenu(String menuText)
	{
		super(menuText);

		setUI(new DelayedMenuUI());
		
		addMouseListener(new MouseListener()
		{
			public void mouseReleased(MouseEvent e)
			{}

			public void mousePressed(MouseEvent e)
			{
				// Events go to the root popup of this menu's own popup, with this menu as the
				// source. getOwnDelayedPopupMenu builds the popup on first use.
				getOwnDelayedPopupMenu().getRootPopup().onMousePressed(e, DelayedMenu.this);
			}

			public void mouseExited(MouseEvent e)
			{
				// The focus flag is updated and reported to the parent popup before the root popup
				// handles the event.
				setFocused(false);
				getOwnDelayedPopupMenu().getRootPopup().onMouseExited(e, DelayedMenu.this);
			}

			public void mouseEntered(MouseEvent e)
			{				
				setFocused(true);
				getOwnDelayedPopupMenu().getRootPopup().onMouseEntered(e, DelayedMenu.this);
			}

			public void mouseClicked(MouseEvent e)
			{}
		});
		
		addMouseMotionListener(new MouseMotionListener()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				setFocused(true);
				getOwnDelayedPopupMenu().getRootPopup().onMouseMoved(e, DelayedMenu.this);
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{}
		});
	}

	/**
	 * Adds a DelayedMenu to the menu's popup menu.
	 * 
	 * @param subMenu
	 *            The sub-menu item to add.
	 */
	public void add(DelayedMenu subMenu)
	{
		ensurePopupMenuCreated();
		getOwnDelayedPopupMenu().add(subMenu);
	}

	/**
	 * Adds a DelayedMenuItem to the menu's popup menu.
	 * 
	 * @param delayedMenuItem
	 *            The menu item to add.
	 */
	public void add(DelayedMenuItem delayedMenuItem)
	{
		ensurePopupMenuCreated();
		getOwnDelayedPopupMenu().add(delayedMenuItem);
	}

	public void setPopupBorder(Border border)
	{
		getPopupMenu().setBorder(border);
	}

	/**
	 * Sets the menu's text.
	 */
	public void setText(String text)
	{
		super.setText(text);
		// The component name always follows the text; the popup's name is derived from it.
		setName(text);
	}

	/**
	 * Adds empty space to the popup menu.
	 * 
	 * @param amount
	 *            The amount of space to add.
	 */
	public void addSpacing(int amount)
	{
		ensurePopupMenuCreated();
		getOwnDelayedPopupMenu().addSpacing(amount);
	}

	/**
	 * Reinstalls the delayed UIs on a look-and-feel change, so the look and feel's own menu UIs
	 * never stay on this menu or its popup.
	 */
	public void updateUI()
	{
		setUI(new DelayedMenuUI());
		if(getOwnDelayedPopupMenu() != null)
			getOwnDelayedPopupMenu().setUI(new DelayedPopupMenuUI());
	}

	public boolean isPopupMenuVisible()
	{
		// Asking for visibility also creates the popup as a side effect.
		ensurePopupMenuCreated();
		return getPopupMenu().isVisible();
	}

	public void setPopupMenuVisible(boolean visible)
	{
		boolean isVisible = isPopupMenuVisible();
		// Acts only on a real change. A disabled menu can still be hidden but is never shown.
		if (visible != isVisible && (isEnabled() || !visible))
		{
			ensurePopupMenuCreated();
			// A request to show while this menu is not on screen falls through to hiding.
			// getPopupMenuOrigin needs the menu's screen location.
			if (visible && isShowing())
			{
				// Set location of popupMenu
				Point pt = getCustomMenuLocation();
				if (pt == null)
					pt = getPopupMenuOrigin();
				getPopupMenu().show(this, pt.x, pt.y);
			}
			else
			{
				getPopupMenu().setVisible(false);
			}
		}
	}

	/**
	 * Ensures that the menu's popup menu has been created.
	 */
	private void ensurePopupMenuCreated()
	{
		if (delayedPopupMenu == null)
		{
			delayedPopupMenu = new DelayedPopupMenu();
			// For a menu named "File" this gives "File.popup".
			delayedPopupMenu.setName(getName() + ".popup");
			delayedPopupMenu.setInvoker(this);
			// Kept in JMenu's protected popupListener field, as JMenu does for its own popup.
			popupListener = createWinListener(delayedPopupMenu);
		}

		// Refreshed on every call, not only on creation, so a menu moved to another popup picks up
		// the new parent. The parent must be a DelayedPopupMenu or null, otherwise the cast fails.
		delayedPopupMenu.setParentPopup((DelayedPopupMenu) getParent());
	}

	/**
	 * Sets the location of the menu.
	 */
	public void setMenuLocation(int x, int y)
	{
		customMenuLocation = new Point(x, y);
		// getPopupMenu creates the popup if needed, so the location is applied at once.
		if (getPopupMenu() != null)
			getPopupMenu().setLocation(x, y);
	}

	private Point getCustomMenuLocation()
	{
		return customMenuLocation;
	}

	/**
	 * Adds a JMenuItem to the menu's popup menu.
	 * 
	 * @param menuItem
	 *            The menu item to add.
	 */
	public JMenuItem add(JMenuItem menuItem)
	{
		ensurePopupMenuCreated();
		return getPopupMenu().add(menuItem);
	}

	public Component add(Component component)
	{
		ensurePopupMenuCreated();
		getPopupMenu().add(component);
		return component;
	}

	public Component add(Component component, int index)
	{
		ensurePopupMenuCreated();
		getPopupMenu().add(component, index);
		return component;
	}

	public void addSeparator()
	{
		ensurePopupMenuCreated();
		getPopupMenu().addSeparator();
	}

	public void insert(String s, int pos)
	{
		// Negative positions are rejected before the popup is created.
		if (pos < 0)
			throw new IllegalArgumentException("Index is less than zero.");
		ensurePopupMenuCreated();
		getOwnDelayedPopupMenu().insert(new JMenuItem(s), pos);
	}

	public JMenuItem insert(JMenuItem mi, int pos)
	{
		if (pos < 0)
			throw new IllegalArgumentException("Index is less than zero.");
		ensurePopupMenuCreated();
		getOwnDelayedPopupMenu().insert(mi, pos);
		return mi;
	}

	public JMenuItem insert(Action a, int pos)
	{
		if (pos < 0)
			throw new IllegalArgumentException("Index is less than zero.");
		ensurePopupMenuCreated();
		JMenuItem mi = new JMenuItem(a);
		// Text sits after the icon and is vertically centred, matching a menu item built from an
		// Action.
		mi.setHorizontalTextPosition(SwingConstants.TRAILING);
		mi.setVerticalTextPosition(SwingConstants.CENTER);
		getPopupMenu().insert(mi, pos);
		return mi;
	}

	public void insertSeparator(int index)
	{
		if (index < 0)
			throw new IllegalArgumentException("index less than zero.");
		ensurePopupMenuCreated();
		getPopupMenu().insert(new JPopupMenu.Separator(), index);
	}

	public void remove(JMenuItem item)
	{
		if (getOwnDelayedPopupMenu() != null)
			getOwnDelayedPopupMenu().remove(item);
	}

	public void remove(int pos)
	{
		if (pos < 0)
			throw new IllegalArgumentException("index less than zero.");
		if (pos > getItemCount())
			throw new IllegalArgumentException("index greater than the number of items.");
		if (getOwnDelayedPopupMenu() != null)
			getOwnDelayedPopupMenu().remove(pos);
	}

	public void remove(Component c)
	{
		if (getOwnDelayedPopupMenu() != null)
			getOwnDelayedPopupMenu().remove(c);
	}

	public void removeAll()
	{
		if (getOwnDelayedPopupMenu() != null)
			getOwnDelayedPopupMenu().removeAll();
	}

	/**
	 * Counts every child of the popup, separators included.
	 */
	public int getMenuComponentCount()
	{
		int componentCount = 0;
		if (getPopupMenu() != null)
			componentCount = getPopupMenu().getComponentCount();
		return componentCount;
	}

	public Component getMenuComponent(int n)
	{
		if (getPopupMenu() != null)
			return getPopupMenu().getComponent(n);

		return null;
	}

	public Component[] getMenuComponents()
	{
		if (getPopupMenu() != null)
			return getPopupMenu().getComponents();
		return new Component[0];
	}

	public JPopupMenu getPopupMenu()
	{
		return getOwnDelayedPopupMenu();
	}

	public DelayedPopupMenu getOwnDelayedPopupMenu()
	{
		ensurePopupMenuCreated();
		return delayedPopupMenu;
	}

	public MenuElement[] getSubElements()
	{
		// The popup is this menu's only sub-element in a menu selection path.
		if (getPopupMenu() == null)
			return new MenuElement[0];
		else
		{
			MenuElement result[] = new MenuElement[1];
			result[0] = getPopupMenu();
			return result;
		}
	}

	public Component getComponent()
	{
		return this;
	}

	public void applyComponentOrientation(ComponentOrientation o)
	{
		super.applyComponentOrientation(o);

		if (getPopupMenu() != null)
		{
			// Children are reoriented first, then the popup itself.
			int ncomponents = getMenuComponentCount();
			for (int i = 0; i < ncomponents; ++i)
				getMenuComponent(i).applyComponentOrientation(o);
			getPopupMenu().setComponentOrientation(o);
		}

	}

	public void setComponentOrientation(ComponentOrientation o)
	{
		super.setComponentOrientation(o);

		if (getPopupMenu() != null)
		{
			getPopupMenu().setComponentOrientation(o);
		}
	}

	/**
	 * Returns the popup's top-left corner relative to this menu. Example on a 1920x1080 screen
	 * with no insets: the menu is at (1800, 1000) and 120x20, and the popup is 200x300. Then
	 * 1800+120+200 >= 1920 and 1920-120 < 3600, so x = -200 and the popup opens to the left. Also
	 * 1000+300 >= 1080 and 1080-20 < 2000, so y = 20-300 = -280, which puts the bottom edges
	 * level.
	 */
	protected Point getPopupMenuOrigin()
	{
		// The y co-ordinate of the menu's top edge.
		int topY;

		// The x co-ordinate of the menu's left edge and the width of that edge.
		int leftX, leftWidth;
		// Use the bounds of the screen to find out where the popup
		// should show up.
		GraphicsConfiguration gc = getGraphicsConfigurationFor(this);
		// Falls back to the default screen size when no graphics configuration is found.
		Rectangle scrBounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		Point pt = getLocationOnScreen();
		if (gc != null)
		{
			scrBounds = gc.getBounds();
			// Take insets into account for screen bounds
			Insets scrInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
			scrBounds.width -= Math.abs(scrInsets.left + scrInsets.right);
			scrBounds.height -= Math.abs(scrInsets.top + scrInsets.bottom);
			pt.x -= Math.abs(scrInsets.left);
			pt.y -= Math.abs(scrInsets.top);
		}

		Dimension s = getSize();
		// The preferred size is used, since a popup that has not been shown yet may report a zero
		// size.
		Dimension m2 = getPopupMenu().getSize();
		m2 = getPopupMenu().getPreferredSize();

		// By default the popup opens to the right of the menu.
		leftWidth = s.width;
		leftX = leftWidth;

		// If the popup would extend beyond the right edge of the screen and
		// there is more room on the left, show it on the left side instead.
		if ((pt.x + leftWidth + m2.width >= scrBounds.width + scrBounds.x)
				&& (scrBounds.width - leftWidth < 2 * (pt.x - scrBounds.x)))
		{
			leftX = 0 - m2.width;
		}

		topY = 0;

		// If the popup would extend beyond the bottom of the screen and there
		// is more room above, align its bottom edge with the menu's bottom edge.
		if ((pt.y + m2.height >= scrBounds.height + scrBounds.y) && (scrBounds.height - s.height < 2 * (pt.y - scrBounds.y)))
		{
			topY = s.height - m2.height;
		}

		return new Point(leftX, topY);
	}

	/**
	 * Returns the first raster screen whose default configuration contains the component's
	 * top-left corner. Otherwise it returns the component's own configuration, which may be null.
	 * The component must be showing, or getLocationOnScreen throws.
	 */
	private static GraphicsConfiguration getGraphicsConfigurationFor(Component c)
	{
		// Use the device bounds to find the screen containing the component.
		Point p = c.getLocationOnScreen();

		GraphicsDevice[] graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getScreenDevices();

		for (GraphicsDevice element : graphicsDevice)
		{
			if (element.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
			{
				GraphicsConfiguration gc = element.getDefaultConfiguration();
				if (gc.getBounds().contains(p))
				{
					return gc;
				}
			}
		}

		return c.getGraphicsConfiguration();
	}
	
	protected boolean isFocused()
	{
		return focused;
	}

	/**
	 * The parent must be a DelayedPopupMenu. The parent is notified on every change.
	 */
	protected void setFocused(boolean b)
	{
		this.focused = b;
		getParentPopup().onDelayMenuFocused(this);
	}
	
	/**
	 * Unlike setFocused, this does not notify the parent popup; it only repaints.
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
