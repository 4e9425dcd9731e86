/*
 * Overrides four colours of the dark scheme. Both backgrounds take the theme's light colour,
 * category headers a fixed light grey, and unselected items the theme's text colour. Every other
 * colour stays as the dark scheme sets it.
 */
package callera.sw.app.center.snippet;

import com.explodingpixels.macwidgets.SourceListDarkColorScheme;

import java.awt.Color;

import callera.sw.lnf.Theme;

/**
 * The dark source list scheme of the other side bars, lightened to sit on the light grey of the
 * chooser pages.
 */
public class SourceListLightColorScheme extends SourceListDarkColorScheme
{
	private static final Color CATEGORY_TEXT = new Color(200, 200, 200);
	
	@Override
	public Color getActiveBackgroundColor()
	{
		return Theme.LIGHT_BG_COLOR;
	}
	
	@Override
	public Color getInactiveBackgroundColor()
	{
		return Theme.LIGHT_BG_COLOR;
	}
	
	@Override
	public Color getCategoryTextColor()
	{
		return CATEGORY_TEXT;
	}
	
	@Override
	public Color getUnselectedItemTextColor()
	{
		return Theme.TEXT_COLOR;
	}
}
