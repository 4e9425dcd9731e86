package callera.sw.util.comp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * FlowLayout whose preferred size wraps rows to the container's current width, so a panel in a
 * scroll pane grows downwards instead of sideways.
 */
@SuppressWarnings("serial")
public class ModifiedFlowLayout extends FlowLayout
{
	public ModifiedFlowLayout(int align, int hgap, int vgap)
	{
		super(align, hgap, vgap);
	}
	
	@Override
	public Dimension preferredLayoutSize(Container target)
	{
		return computeSize(target, true);
	}
	
	@Override
	public Dimension minimumLayoutSize(Container target)
	{
		return computeSize(target, false);
	}
	
	private Dimension computeSize(Container target, boolean preferred)
	{
		synchronized(target.getTreeLock())
		{
			int hgap = getHgap();
			int vgap = getVgap();
			int width = target.getWidth();
			
			// Before the first layout the width is 0; then everything goes on one row.
			if(width == 0)
			{
				width = Integer.MAX_VALUE;
			}
			
			Insets insets = target.getInsets();
			int maxWidth = width - (insets.left + insets.right + hgap * 2);
			
			int rowWidth = 0;
			int rowHeight = 0;
			int totalWidth = 0;
			int totalHeight = insets.top + insets.bottom + vgap * 2;
			
			for(Component c : target.getComponents())
			{
				if(!c.isVisible())
				{
					continue;
				}
				
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				
				if(rowWidth > 0 && rowWidth + hgap + d.width > maxWidth)
				{
					totalWidth = Math.max(totalWidth, rowWidth);
					totalHeight += rowHeight + vgap;
					rowWidth = 0;
					rowHeight = 0;
				}
				
				rowWidth += (rowWidth > 0 ? hgap : 0) + d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			
			totalWidth = Math.max(totalWidth, rowWidth);
			totalHeight += rowHeight;
			
			return new Dimension(totalWidth + insets.left + insets.right + hgap * 2, totalHeight);
		}
	}
}
