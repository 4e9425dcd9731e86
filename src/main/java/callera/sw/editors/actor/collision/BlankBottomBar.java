/*
 * Draws a gradient bar with no content, sized to line up with the shape status bar.
 */
package callera.sw.editors.actor.collision;

import com.jidesoft.swing.PaintPanel;

import java.awt.Dimension;

import javax.swing.BorderFactory;

import callera.sw.lnf.Theme;

/**
 * An empty bar the height of BottomShapeBar, put under the shape editor column so both columns
 * end on the same line.
 */
@SuppressWarnings("serial")
public final class BlankBottomBar extends PaintPanel
{
	public BlankBottomBar()
	{
		super();
		setVertical(true);
		setStartColor(Theme.BUTTON_BAR_START);
		setEndColor(Theme.BUTTON_BAR_END);
		
		// Unlike BottomShapeBar, it has side borders as well as a top border.
		setBorder(BorderFactory.createCompoundBorder(
				  BorderFactory.createMatteBorder(1, 1, 0, 1, Theme.BORDER_COLOR),
				  BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.TEXT_COLOR)));
		
		// The height of 35 matches BottomShapeBar; the layout sets the width.
		setPreferredSize(new Dimension(1, 35));
	}
}
