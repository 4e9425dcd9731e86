package callera.sw.util.comp.menus;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.Timer;

/**
 * Popup menu whose submenus open and close only after the pointer has rested on a row for the
 * delay, so the pointer can cross other rows on its way into an open submenu. Moves faster than
 * the speed limit (pixels per second) restart the wait. All popups of one hierarchy report mouse
 * activity to the root popup, which owns the timer and the settings.
 */
public class DelayedPopupMenu extends JPopupMenu
{
	private static final long serialVersionUID = 1L;
	
	private static final int RIGHT_PADDING = 30;
	
	private DelayedPopupMenu parentPopup = null;
	
	private final double maxSpeed;
	private final int targetItemHeight;
	private int minimumWidth = 0;
	private final int textMargin = 28;
	private final Gradient selectionGradient = new Gradient(new Color(0x6d, 0x9c, 0xe0), new Color(0x35, 0x6a, 0xc0));
	
	private final Timer timer;
	private Component pending = null;
	private Point lastPoint = null;
	private long lastTime = 0;
	
	public DelayedPopupMenu()
	{
		this(100, 360d, 22d);
	}
	
	/**
	 * @param delay milliseconds the pointer must rest on a row before its submenu opens
	 * @param maxSpeed pointer speed in pixels per second above which the wait restarts
	 * @param itemHeight height of every item row in this hierarchy
	 */
	public DelayedPopupMenu(int delay, double maxSpeed, double itemHeight)
	{
		super();
		
		this.maxSpeed = maxSpeed;
		this.targetItemHeight = (int) Math.round(itemHeight);
		
		timer = new Timer(delay, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Component c = pending;
				pending = null;
				activate(c);
			}
		});
		
		timer.setRepeats(false);
	}
	
	/**
	 * The layout is set after the UI, since installing a UI replaces UIResource layouts.
	 */
	@Override
	public void updateUI()
	{
		setUI(new DelayedPopupMenuUI());
		setLayout(new DelayedMenuLayout(this));
	}
	
	public void setParentPopup(DelayedPopupMenu parent)
	{
		parentPopup = parent;
	}
	
	/**
	 * The popup holding the menu that opens this one, or null for the root.
	 */
	public DelayedPopupMenu getParentPopup()
	{
		if(parentPopup == null && getInvoker() instanceof DelayedMenu && getInvoker().getParent() instanceof DelayedPopupMenu)
		{
			parentPopup = (DelayedPopupMenu) getInvoker().getParent();
		}
		
		return parentPopup;
	}
	
	public DelayedPopupMenu getRootPopup()
	{
		DelayedPopupMenu p = this;
		
		while(p.getParentPopup() != null && p.getParentPopup() != p)
		{
			p = p.getParentPopup();
		}
		
		return p;
	}
	
	public int getTargetItemHeight()
	{
		return targetItemHeight;
	}
	
	public int getMinimumWidth()
	{
		return minimumWidth;
	}
	
	public void setMinimumWidth(int width)
	{
		minimumWidth = width;
	}
	
	/**
	 * Space left of the item text, where icons are centred.
	 */
	public int getTextMargin()
	{
		return textMargin;
	}
	
	public Gradient getSelectionGradient()
	{
		return selectionGradient;
	}
	
	/**
	 * Width of the widest item or menu text in the root font, plus the text margin and room for
	 * the submenu arrow. Other components count with their preferred width.
	 */
	public int getWidestItemWidth()
	{
		FontMetrics fm = getFontMetrics(getRootPopup().getFont());
		int widest = 0;
		
		for(Component c : getComponents())
		{
			if(c instanceof DelayedMenu || c instanceof DelayedMenuItem)
			{
				String text = ((JMenuItem) c).getText();
				int w = textMargin + (text == null ? 0 : fm.stringWidth(text)) + RIGHT_PADDING;
				widest = Math.max(widest, w);
			}
			
			else if(!(c instanceof DelayedSeparator))
			{
				widest = Math.max(widest, c.getPreferredSize().width);
			}
		}
		
		return widest;
	}
	
	@Override
	public void addSeparator()
	{
		add(new DelayedSeparator());
	}
	
	public void addSpacing(int amount)
	{
		add(Box.createVerticalStrut(amount));
	}
	
	/**
	 * Hiding a popup also hides every submenu opened from it.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		if(!visible)
		{
			timer.stop();
			pending = null;
			closeSubmenusExcept(null);
		}
		
		super.setVisible(visible);
	}
	
	/**
	 * Hides the whole hierarchy this popup belongs to.
	 */
	public void dismissHierarchy()
	{
		getRootPopup().setVisible(false);
		MenuSelectionManager.defaultManager().clearSelectedPath();
	}
	
	//--- Mouse activity, reported to the root popup by menus and items of the hierarchy.
	
	public void onMouseEntered(MouseEvent e, Component source)
	{
		track(e);
		schedule(source);
	}
	
	public void onMouseMoved(MouseEvent e, Component source)
	{
		double speed = track(e);
		
		// A fast pointer is passing through, so the wait starts again; a slow one waits on the row
		// it is over unless that row's submenu is already open.
		if(speed > maxSpeed || (source != pending && !isActive(source)))
		{
			schedule(source);
		}
	}
	
	public void onMouseExited(MouseEvent e, Component source)
	{
		track(e);
		
		if(pending == source)
		{
			timer.stop();
			pending = null;
		}
	}
	
	/**
	 * A press acts at once, without the delay.
	 */
	public void onMousePressed(MouseEvent e, Component source)
	{
		timer.stop();
		pending = null;
		activate(source);
	}
	
	//--- Focus of rows, reported to the popup that holds them: only one row looks focused.
	
	public void onDelayMenuFocused(DelayedMenu menu)
	{
		if(menu.isFocused())
		{
			unfocusOthers(menu);
		}
		
		repaint();
	}
	
	public void onDelayMenuItemFocused(DelayedMenuItem item)
	{
		if(item.isFocused())
		{
			unfocusOthers(item);
		}
		
		repaint();
	}
	
	private void unfocusOthers(Component keep)
	{
		for(Component c : getComponents())
		{
			if(c == keep)
			{
				continue;
			}
			
			if(c instanceof DelayedMenu && ((DelayedMenu) c).isFocused())
			{
				((DelayedMenu) c).forceFocused(false);
			}
			
			else if(c instanceof DelayedMenuItem && ((DelayedMenuItem) c).isFocused())
			{
				((DelayedMenuItem) c).forceFocused(false);
			}
		}
	}
	
	/**
	 * Records the pointer position and returns its speed since the last event, in pixels per
	 * second (0 for the first event or a pause longer than a second).
	 */
	private double track(MouseEvent e)
	{
		Point p = e.getLocationOnScreen();
		long now = e.getWhen();
		double speed = 0;
		
		if(lastPoint != null && now > lastTime && now - lastTime < 1000)
		{
			speed = p.distance(lastPoint) * 1000d / (now - lastTime);
		}
		
		lastPoint = p;
		lastTime = now;
		return speed;
	}
	
	private void schedule(Component source)
	{
		pending = source;
		timer.restart();
	}
	
	/**
	 * true when the row is a menu whose submenu is already open.
	 */
	private boolean isActive(Component c)
	{
		return c instanceof DelayedMenu && ((DelayedMenu) c).isSelected() && ((DelayedMenu) c).isPopupMenuVisible();
	}
	
	/**
	 * Closes the other submenus of the row's popup and opens the row's own submenu if it is a
	 * menu.
	 */
	private void activate(Component c)
	{
		if(c == null || !(c.getParent() instanceof DelayedPopupMenu))
		{
			return;
		}
		
		DelayedPopupMenu parent = (DelayedPopupMenu) c.getParent();
		
		if(!parent.isShowing())
		{
			return;
		}
		
		parent.closeSubmenusExcept(c);
		
		if(c instanceof DelayedMenu && c.isEnabled())
		{
			DelayedMenu menu = (DelayedMenu) c;
			menu.setSelected(true);
			
			if(menu.getMenuComponentCount() > 0)
			{
				menu.setPopupMenuVisible(true);
			}
		}
		
		parent.repaint();
	}
	
	private void closeSubmenusExcept(Component keep)
	{
		for(Component c : getComponents())
		{
			if(c != keep && c instanceof DelayedMenu)
			{
				DelayedMenu menu = (DelayedMenu) c;
				
				if(menu.isPopupMenuVisible())
				{
					menu.setPopupMenuVisible(false);
				}
				
				menu.setSelected(false);
			}
		}
	}
}
