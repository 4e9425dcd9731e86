/*
 * Lays out a DelayedPopupMenu's children in one vertical column. Menus and items get the root
 * popup's target item height, separators get their own target height, and other children keep
 * their current height. preferredLayoutSize sums those heights plus the top and bottom insets. It
 * also raises the default width to at least the larger of the popup's minimum width and its widest
 * item plus side insets. layoutContainer runs the default layout first, then restacks the children
 * with those same heights. Both methods reject any container other than the popup passed to the
 * constructor.
 */
package callera.sw.util.comp.menus;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.DefaultMenuLayout;

public class DelayedMenuLayout extends DefaultMenuLayout
{
	private static final long serialVersionUID = 1L;
	
	private final DelayedPopupMenu popup;
	
	public DelayedMenuLayout(DelayedPopupMenu target)
	{
		super(target, DefaultMenuLayout.Y_AXIS);
		
		popup = target;
	}
	
	@Override
	public Dimension preferredLayoutSize(Container target)
	{
		if (target != popup)
		{
			throw new IllegalArgumentException();
		}
		
		// get the default layout size so it automatically accounts for borders and insets
		Dimension size = super.preferredLayoutSize(target);
		// For example, a widest item of 120 with left and right insets of 4 gives 128. With a
		// minimum width of 150, the 150 branch below wins.
		int widestItemWidth = popup.getWidestItemWidth();
		
		// add in pads
		Insets insets = popup.getInsets();
		widestItemWidth += insets.left + insets.right;
		
		// ensure the width is set correctly
		if (widestItemWidth < popup.getMinimumWidth())
		{
			enforceMinimumWidth(size, popup.getMinimumWidth());
		}
		else
		{
			enforceMinimumWidth(size, widestItemWidth);
		}
		
		Component[] children = popup.getComponents();
		Rectangle bounds = new Rectangle();
		int height = 0;
		
		// Read once from the root popup, so every menu and item row in nested popups shares one
		// height.
		int itemHeight = popup.getRootPopup().getTargetItemHeight();
		
		// compute new height based on component type
		for (Component child : children)
		{
			child.getBounds(bounds);
			
			if (child instanceof DelayedMenu || child instanceof DelayedMenuItem)
			{
				height += itemHeight;
			}
			else if (child instanceof DelayedSeparator)
			{
				height += ((DelayedSeparator) child).getTargetHeight();
			}
			else
			{
				height += bounds.height;
			}
		}
		
		// Replaces the default height outright. For example, two items of 24, a separator
		// targeting 6, and insets of 2 and 2 give 58.
		size.height = height + insets.bottom + insets.top;
		
		return size;
	}
	
	@Override
	public void layoutContainer(Container target)
	{
		if (target != popup)
		{
			throw new IllegalArgumentException();
		}
		
		// start with default
		super.layoutContainer(target);
		
		// fix children reported sizes
		Component[] children = popup.getComponents();
		Rectangle bounds = new Rectangle();
		// Children are placed back to back from the top inset, so getComponents order is the
		// stacking order. Keeping the default layout's x and width holds the columns aligned.
		int y = popup.getInsets().top;
		
		int itemHeight = popup.getRootPopup().getTargetItemHeight();
		
		for (Component child : children)
		{
			child.getBounds(bounds);
			
			if (child instanceof DelayedMenu || child instanceof DelayedMenuItem)
			{
				// prefer stored target height
				child.setBounds(bounds.x, y, bounds.width, itemHeight);
				y += itemHeight;
			}
			else if (child instanceof DelayedSeparator)
			{
				// prefer stored target height
				child.setBounds(bounds.x, y, bounds.width, ((DelayedSeparator) child).getTargetHeight());
				y += ((DelayedSeparator) child).getTargetHeight();
			}
			else
			{
				// keep current height
				child.setBounds(bounds.x, y, bounds.width, bounds.height);
				y += bounds.height;
			}
		}
	}
	
	private void enforceMinimumWidth(Dimension size, int width)
	{
		// Only ever raises the width, never shrinks what the default layout computed.
		size.width = size.width < width ? width : size.width;
	}
}
