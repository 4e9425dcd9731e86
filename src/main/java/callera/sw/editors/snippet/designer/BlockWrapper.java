/*
 * Lays out one Block in a vertical stack, together with its brace and bottom cap when the block is
 * a wrapper. The custom layout sets the block's width from its children's preferred widths. It
 * stacks the brace directly below the block and the cap directly below the brace. The constructor
 * adds the brace and cap only in the same isWrapper case in which the layout positions them.
 */
package callera.sw.editors.snippet.designer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class BlockWrapper extends JComponent
{
	private static final long serialVersionUID = 1L;

	/**
	 * A BoxLayout that keeps its parent's preferred width but recomputes height and places every
	 * child by hand.
	 */
	private static class BlockLayout extends BoxLayout
	{
		private static final long serialVersionUID = 1L;
		
		private BlockWrapper	wrapper;
		
		public BlockLayout(BlockWrapper wrapper)
		{
			super(wrapper, BoxLayout.Y_AXIS);
			this.wrapper = wrapper;
		}
		
		@Override
		public Dimension preferredLayoutSize(Container container)
		{
			// The layout is bound to one wrapper and rejects any other container.
			if (container != this.wrapper)
			{
				throw new IllegalArgumentException();
			}
			
			Dimension	size;
			Insets		insets;
			
			// Account for insets
			
			size = super.preferredLayoutSize(container);
			insets = this.wrapper.getInsets();
			
			// Discards BoxLayout's height and uses only insets, block height and a 4-pixel margin;
			// with insets of 2 and 2 and a 30-pixel block, the height is 36.
			size.height = 0;
			size.height += insets.top;
			size.height += insets.bottom;
			
			// Respect block height, plus a small margin.
			
			size.height += this.wrapper.getBlock().getPreferredHeight();
			size.height += 4;
		
			return size;
		}

		@Override
		public void layoutContainer(Container container)
		{
			if (container != this.wrapper)
			{
				throw new IllegalArgumentException();
			}
			
			Insets 		insets;
			Rectangle	bounds;
			
			// Account for insets
			
			insets = this.wrapper.getInsets();
			bounds = new Rectangle();
			
			bounds.x = insets.left;
			bounds.y = insets.top;
			
			// Squeeze out block width.
			
			{
				Component[]	children;
				
				children = this.wrapper.getBlock().getComponents();
				// Block width is its left and right insets plus the preferred widths of its
				// children; insets of 3 and 3 with children of 40 and 25 give 71.
				bounds.width = this.wrapper.getBlock().getInsets().left + this.wrapper.getBlock().getInsets().right;
		
				for (Component child : children)
				{
					bounds.width += child.getPreferredSize().width;
				}
			}
			
			// Respect block height

			bounds.height = this.wrapper.getBlock().getPreferredSize().height;
			
			this.wrapper.getBlock().setBounds(bounds);
			// Stores the computed size as the block's preferred size, so later size queries see
			// the squeezed width.
			this.wrapper.getBlock().setPreferredSize(new Dimension(bounds.width, bounds.height));
			
			if (this.wrapper.getBlock().isWrapper())
			{		
				// Account for brace
				
				bounds.x = insets.left;
				// The brace starts where the block ends.
				bounds.y = insets.top + this.wrapper.getBlock().getBounds().height;
				
				bounds.width = this.wrapper.getBlock().getBrace().getPreferredSize().width;
				bounds.height = this.wrapper.getBlock().getBrace().getPreferredSize().height;
				
				this.wrapper.getBlock().getBrace().setBounds(bounds);
				
				// Account for bottom cap
				
				bounds.x = insets.left;
				// The cap starts one pixel above the brace's bottom edge, so the two overlap by
				// one row.
				bounds.y = insets.top + this.wrapper.getBlock().getBounds().height + this.wrapper.getBlock().getBrace().getBounds().height - 1;
				
				bounds.width = this.wrapper.getBlock().getBottomCap().getPreferredSize().width;
				bounds.height = this.wrapper.getBlock().getBottomCap().getPreferredSize().height;
				
				this.wrapper.getBlock().getBottomCap().setBounds(bounds);
			}
		}		
	};
	
	private final Block	block;
	
	/**
	 * The block is added first, ahead of any brace and cap.
	 */
	public BlockWrapper(Block block)
	{
		this.block = block;
		
		super.setLayout(new BlockLayout(this));
		super.setBorder(null);
		super.setOpaque(false);
		
		super.add(block);
		
		if (block.isWrapper())
		{
			super.add(block.getBrace());
			super.add(block.getBottomCap());
		}
	}
	
	// Getters
	
	public Block getBlock()
	{
		return this.block;
	}
}
