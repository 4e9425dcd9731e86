/*
 * Stores two opaque colours for a gradient fill, with the null reference and empty name and
 * description. The per-component getters let writers emit the six numbers without handling Color
 * objects.
 */
package callera.core.lib.background;

import java.awt.Color;

import callera.core.api.Reference;
import callera.core.lib.AbstractResource;

/**
 * A scene filled with a vertical gradient from the first colour (top) to the second (bottom).
 */
public class GradientBackground extends Background
{
	private Color color1;
	private Color color2;

	public GradientBackground(Color color1, Color color2)
	{
		super(Reference.getNullReference(), "", "", "gradient");
		// Rebuilding from RGB drops the alpha of the given colours and keeps this object apart
		// from the caller's Color objects.
		this.color1 = new Color(color1.getRed(), color1.getGreen(), color1.getBlue());
		this.color2 = new Color(color2.getRed(), color2.getGreen(), color2.getBlue());
	}

	public Color getColor1()
	{
		return color1;
	}

	public Color getColor2()
	{
		return color2;
	}

	public int getR1()
	{
		return color1.getRed();
	}

	public int getG1()
	{
		return color1.getGreen();
	}

	public int getB1()
	{
		return color1.getBlue();
	}

	public int getR2()
	{
		return color2.getRed();
	}

	public int getG2()
	{
		return color2.getGreen();
	}

	public int getB2()
	{
		return color2.getBlue();
	}

	@Override
	public GradientBackground copy()
	{
		return new GradientBackground(color1, color2);
	}

	@Override
	public void setTo(AbstractResource r)
	{
		GradientBackground b = (GradientBackground) r;
		// java.awt.Color is immutable, so sharing the other background's Color objects is enough
		// to copy it.
		color1 = b.color1;
		color2 = b.color2;
	}
}
