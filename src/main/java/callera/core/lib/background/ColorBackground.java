/*
 * Stores a single opaque fill colour as red, green and blue components, with the null reference
 * and empty name and description.
 */
package callera.core.lib.background;

import java.awt.Color;

import callera.core.api.Reference;
import callera.core.lib.AbstractResource;

/**
 * A scene filled with one colour.
 */
public class ColorBackground extends Background
{
	private int red;
	private int green;
	private int blue;

	public ColorBackground(Color c)
	{
		super(Reference.getNullReference(), "", "", "color");
		// Only RGB is kept, so any alpha in c is dropped; toColor always returns an opaque colour.
		red = c.getRed();
		green = c.getGreen();
		blue = c.getBlue();
	}

	public int getRed()
	{
		return red;
	}

	public int getGreen()
	{
		return green;
	}

	public int getBlue()
	{
		return blue;
	}

	public Color toColor()
	{
		return new Color(red, green, blue);
	}

	@Override
	public ColorBackground copy()
	{
		return new ColorBackground(toColor());
	}

	@Override
	public void setTo(AbstractResource r)
	{
		// Throws ClassCastException when r is another kind of resource; only the colour is taken,
		// not the name or reference.
		ColorBackground b = (ColorBackground) r;
		red = b.red;
		green = b.green;
		blue = b.blue;
	}
}
