/*
 * Loads the settings, builds the font and a Hiero look from them, and draws every alphabet
 * character to its own image. A first pass over those images records each glyph's starting x in
 * offsets. A second pass draws them into one ARGB strip at the same positions and writes it as
 * PNG. Both passes must advance x the same way, or the offsets and the image drift apart.
 */
package callera.sw.io.write.resource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import callera.sw.app.bmfont.tools.hiero.Hiero;

/**
 * Renders the bitmap strip of a font from its settings file (N.fnt, key=value lines) into N.png:
 * the characters in one row. alphabet holds the characters, offsets the x position where each
 * begins followed by the strip's width, height the strip's height and rowHeight the height of a
 * line of text.
 */
public class FontHelper
{
	public int height;
	public int rowHeight;
	public String alphabet;
	public String offsets;

	public FontHelper(String fntPath, String pngPath) throws Exception
	{
		CoreProperties props = load(fntPath);
		Font font = createFont(props, fntPath);
		Hiero.Look look = createLook(props);
		int tracking = props.getIntProperty("tracking", 0);

		alphabet = getCharacters(props);

		BufferedImage[] glyphs = new BufferedImage[alphabet.length()];
		// The widest glyph, used as the common cell width in the monospace modes.
		int cell = 0;

		for(int i = 0; i < glyphs.length; i++)
		{
			glyphs[i] = Hiero.drawText(String.valueOf(alphabet.charAt(i)), font, look, tracking);
			cell = Math.max(cell, glyphs[i].getWidth());
		}

		boolean mono = props.getProperty("monospace", "false").equals("true");
		boolean monoDigits = props.getProperty("monospace.numerals", "false").equals("true");

		StringBuilder o = new StringBuilder();
		int x = 0;
		// The strip's height comes from drawing a space, not from the tallest glyph.
		height = Hiero.drawText(" ", font, look, 0).getHeight();

		for(int i = 0; i < glyphs.length; i++)
		{
			o.append(x).append(',');
			// Example: widths 5, 7 and 9 without monospace give offsets 0,5,12 and then 21 as the
			// strip's width. With monospace every cell is 9 wide; with monospace.numerals only the
			// digits are.
			x += mono || (monoDigits && Character.isDigit(alphabet.charAt(i))) ? cell : glyphs[i].getWidth();
		}

		o.append(x);
		offsets = o.toString();
		// The look's padding is taken off at the top and at the bottom.
		rowHeight = height - 2 * look.getPadding();

		// Width is at least 1, since an empty alphabet leaves x at 0 and an image cannot be zero
		// wide.
		BufferedImage strip = new BufferedImage(Math.max(1, x), height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = strip.createGraphics();
		x = 0;

		for(int i = 0; i < glyphs.length; i++)
		{
			g.drawImage(glyphs[i], x, 0, null);
			x += mono || (monoDigits && Character.isDigit(alphabet.charAt(i))) ? cell : glyphs[i].getWidth();
		}

		g.dispose();
		ImageIO.write(strip, "png", new File(pngPath));
	}

	static CoreProperties load(String fntPath) throws Exception
	{
		CoreProperties props = new CoreProperties();

		try(InputStream is = new FileInputStream(fntPath))
		{
			props.load(is);
		}

		return props;
	}

	/**
	 * The family is Serif, SansSerif, Monospaced, Dialog or a font file in the same folder as
	 * the settings file.
	 */
	static Font createFont(CoreProperties props, String fntPath) throws Exception
	{
		String family = props.getListProperty("family", "Dialog")[0];
		String style = props.getProperty("style", "plain").toLowerCase();
		// Matched anywhere in the text, so "BoldItalic" gives both flags; any other text gives
		// plain.
		int s = (style.contains("bold") ? Font.BOLD : 0) | (style.contains("italic") ? Font.ITALIC : 0);
		float size = props.getFloatProperty("size", 16f);

		if(family.equalsIgnoreCase("Serif") || family.equalsIgnoreCase("SansSerif") || family.equalsIgnoreCase("Monospaced") || family.equalsIgnoreCase("Dialog"))
		{
			// Logical families are built at size 1 and then resized to the float size.
			return new Font(family, s, 1).deriveFont(size);
		}

		File file = new File(new File(fntPath).getAbsoluteFile().getParentFile(), family);
		return Font.createFont(Font.TRUETYPE_FONT, file).deriveFont(s, size);
	}

	static Hiero.Look createLook(CoreProperties props)
	{
		Hiero.Look look = new Hiero.Look();
		look.color = props.getColorProperty("color", Color.BLACK);
		look.gradientColor = props.getColorProperty("gradient.color", null);
		look.gradientOffset = (int) props.getFloatProperty("gradient.offset", 0);
		look.strokeColor = props.getColorProperty("stroke.color", null);
		// A stroke size counts only when a stroke colour is given.
		look.strokeSize = look.strokeColor == null ? 0 : (int) props.getFloatProperty("stroke.size", 0);
		look.shadowX = (int) props.getFloatProperty("shadow.x", 0);
		look.shadowY = (int) props.getFloatProperty("shadow.y", 0);
		look.shadowBlur = props.getIntProperty("shadow.blur", 0);
		// The shadow colour defaults to black only when an offset or blur is set, and otherwise to
		// null.
		look.shadowColor = props.getColorProperty("shadow.color", look.shadowX != 0 || look.shadowY != 0 || look.shadowBlur > 0 ? Color.BLACK : null);
		look.antialias = props.getProperty("antialias", "true").equals("true");
		return look;
	}

	/**
	 * The chars list: single characters and ranges such as "A-Z"; an empty entry is a space.
	 * Without a list, printable ASCII (32-126).
	 */
	static String getCharacters(CoreProperties props)
	{
		String[] sets = props.getListProperty("chars");
		StringBuilder s = new StringBuilder();

		// A chars key with an empty value also counts as no list, so it gives the default instead
		// of a single space.
		if(sets == null || sets.length == 0 || (sets.length == 1 && sets[0].length() == 0))
		{
			sets = new String[] {" -~"};
		}

		for(String set : sets)
		{
			if(set.length() == 3 && set.charAt(1) == '-')
			{
				// Bounds are inclusive; a reversed range such as "Z-A" adds nothing.
				for(char c = set.charAt(0); c <= set.charAt(2); c++)
				{
					s.append(c);
				}
			}

			else if(set.length() <= 1)
			{
				s.append(set.length() == 0 ? ' ' : set.charAt(0));
			}
		}

		return s.toString();
	}
}
