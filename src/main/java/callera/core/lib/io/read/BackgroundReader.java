/*
 * Maps the two colour tags to their background classes. grad-bg reads two RGB triples for the
 * gradient's two colours, and color-bg reads one triple for a solid colour.
 */
package callera.core.lib.io.read;

import java.awt.Color;
import java.util.HashMap;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Resource;
import callera.core.lib.background.ColorBackground;
import callera.core.lib.background.GradientBackground;
import callera.core.lib.io.AbstractReader;

/**
 * Reads a scene's plain colour (&lt;color-bg red green blue/&gt;) or gradient (&lt;grad-bg r1 g1
 * b1 r2 g2 b2/&gt;). Image backgrounds are read by callera.sw.io.read.BackgroundReader.
 */
public final class BackgroundReader extends AbstractReader
{
	@Override
	public boolean accepts(String type)
	{
		return type.equals("color-bg") || type.equals("grad-bg");
	}

	@Override
	public Resource read(Reference r, String type, String name, Element e, HashMap<Integer, Integer> map)
	{
		// Any type other than grad-bg is read as color-bg; accepts limits which types reach here.
		if(type.equals("grad-bg"))
		{
			Color c1 = new Color(readInt(e, "r1"), readInt(e, "g1"), readInt(e, "b1"));
			Color c2 = new Color(readInt(e, "r2"), readInt(e, "g2"), readInt(e, "b2"));
			return new GradientBackground(c1, c2);
		}

		// Each component must be within 0 to 255, or the Color constructor throws
		// IllegalArgumentException.
		return new ColorBackground(new Color(readInt(e, "red"), readInt(e, "green"), readInt(e, "blue")));
	}
}
