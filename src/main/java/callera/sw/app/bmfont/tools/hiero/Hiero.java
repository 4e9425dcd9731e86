/*
 * The constructor builds a whole bitmap font in one pass. It parses key=value settings into a
 * size, a style, an advance padding and a Look, then loads the TrueType file at that size. Each
 * character of the chosen set is drawn to its own image with drawText, the images are packed in
 * rows on one page, and the page is written as a PNG next to a text description with the same
 * coordinates. The page height is the smallest power of two, from 16 up, that fits.
 */
package callera.sw.app.bmfont.tools.hiero;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import callera.sw.data.EditableFont;

/**
 * Renders a TrueType font into a bitmap font with Java2D: outDir/out.png holds the glyphs and
 * outDir/out.fnt describes them in the AngelCode BMFont text format. The settings text gives
 * font.size, font.bold, font.italic, pad.advance.x, glyph.page.width and a list of effects, each
 * an effect.class line followed by its effect.* values (ColorEffect, GradientEffect,
 * OutlineEffect, ShadowEffect).
 */
public class Hiero
{
	/**
	 * How glyphs are drawn: fill colour or vertical gradient, outline and shadow.
	 */
	public static class Look
	{
		public Color color = Color.WHITE;
		public Color gradientColor;
		public int gradientOffset;
		public Color strokeColor;
		public int strokeSize;
		public Color shadowColor;
		public int shadowX;
		public int shadowY;
		public int shadowBlur;
		public boolean antialias = true;

		/**
		 * Space needed around a glyph for its outline and shadow.
		 */
		public int getPadding()
		{
			// An outline alone needs strokeSize pixels. With a shadow, the larger of its two
			// offsets plus the blur wins if bigger; e.g. stroke 2, shadow (3,-5) and blur 2 give
			// max(2, 5+2)=7.
			int pad = strokeSize;

			if(shadowColor != null)
			{
				pad = Math.max(pad, Math.max(Math.abs(shadowX), Math.abs(shadowY)) + shadowBlur);
			}

			return pad;
		}
	}

	public Hiero(int fontID, String settings, String ttfPath, String outDir, EditableFont.Charset set) throws Exception
	{
		// Defaults apply when the settings omit a key: 16 point plain, no extra advance and a
		// 1024-pixel page.
		int size = 16;
		int style = Font.PLAIN;
		int advanceX = 0;
		int pageWidth = 1024;
		Look look = new Look();
		// Holds the effect whose effect.* values are being read. Values that come before any
		// effect.class match no effect and are ignored.
		String effect = "";

		for(String line : settings.split("\n"))
		{
			int eq = line.indexOf('=');

			// Lines without '=' are skipped. A number that does not parse throws out of the
			// constructor.
			if(eq < 0)
			{
				continue;
			}

			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();

			if(key.equals("font.size"))
			{
				size = Integer.parseInt(value);
			}

			else if(key.equals("font.bold") && Boolean.parseBoolean(value))
			{
				// Style flags are ORed in, so both set to true gives BOLD|ITALIC, and a false
				// value leaves the style as it is.
				style |= Font.BOLD;
			}

			else if(key.equals("font.italic") && Boolean.parseBoolean(value))
			{
				style |= Font.ITALIC;
			}

			else if(key.equals("pad.advance.x"))
			{
				advanceX = Integer.parseInt(value);
			}

			else if(key.equals("glyph.page.width"))
			{
				pageWidth = Integer.parseInt(value);
			}

			else if(key.equals("effect.class"))
			{
				// Only the name after the last dot is kept, e.g. a.b.ShadowEffect gives
				// ShadowEffect. A later effect.class line switches which fields the following
				// values fill.
				effect = value.substring(value.lastIndexOf('.') + 1);
			}

			else if(key.startsWith("effect."))
			{
				readEffectValue(look, effect, key.substring("effect.".length()), value);
			}
		}

		Font font = Font.createFont(Font.TRUETYPE_FONT, new File(ttfPath)).deriveFont(style, (float) size);
		String chars = getCharacters(set);
		writeFont(fontID, font, chars, look, advanceX, pageWidth, outDir);
	}

	private static void readEffectValue(Look look, String effect, String name, String value)
	{
		// Each effect fills its own fields, except that ColorEffect's colour and GradientEffect's
		// top colour both set look.color, so whichever comes later wins. Unknown names are
		// ignored.
		if(effect.equals("ColorEffect") && name.equals("Color"))
		{
			look.color = toColor(value);
		}

		else if(effect.equals("GradientEffect"))
		{
			if(name.equals("Top color"))
			{
				look.color = toColor(value);
			}

			else if(name.equals("Bottom color"))
			{
				look.gradientColor = toColor(value);
			}

			else if(name.equals("Offset"))
			{
				look.gradientOffset = Integer.parseInt(value);
			}
		}

		else if(effect.equals("OutlineEffect"))
		{
			if(name.equals("Color"))
			{
				look.strokeColor = toColor(value);
			}

			else if(name.equals("Width"))
			{
				look.strokeSize = (int) Float.parseFloat(value);
			}
		}

		else if(effect.equals("ShadowEffect"))
		{
			if(name.equals("Color"))
			{
				look.shadowColor = toColor(value);
			}

			else if(name.equals("X distance"))
			{
				look.shadowX = (int) Float.parseFloat(value);
			}

			else if(name.equals("Y distance"))
			{
				look.shadowY = (int) Float.parseFloat(value);
			}

			else if(name.equals("Blur kernel size"))
			{
				look.shadowBlur = (int) Float.parseFloat(value);
			}
		}
	}

	private static Color toColor(String hex)
	{
		// Color(int) reads the lower 24 bits as RGB and makes the colour fully opaque, e.g.
		// "ff8000" gives opaque orange.
		return new Color(Integer.parseInt(hex, 16));
	}

	/**
	 * ALL is printable ASCII (32-126), CHARS the letters A-z, DIGITS 0-9.
	 */
	public static String getCharacters(EditableFont.Charset set)
	{
		char first = ' ';
		char last = '~';

		if(set == EditableFont.Charset.CHARS)
		{
			first = 'A';
			last = 'z';
		}

		else if(set == EditableFont.Charset.DIGITS)
		{
			first = '0';
			last = '9';
		}

		StringBuilder s = new StringBuilder();

		// The range is inclusive, e.g. DIGITS yields the ten characters 0 to 9. Any other set,
		// null included, gives the 95 characters from space to tilde.
		for(char c = first; c <= last; c++)
		{
			s.append(c);
		}

		return s.toString();
	}

	private static void writeFont(int fontID, Font font, String chars, Look look, int advanceX, int pageWidth, String outDir) throws Exception
	{
		FontRenderContext frc = new FontRenderContext(null, look.antialias, true);
		LineMetrics lm = font.getLineMetrics(chars, frc);
		int pad = look.getPadding();
		// The line metrics of the whole character string give one line height and one baseline
		// shared by every glyph, both rounded up.
		int lineHeight = (int) Math.ceil(lm.getAscent() + lm.getDescent());
		int base = (int) Math.ceil(lm.getAscent());

		ArrayList<BufferedImage> images = new ArrayList<BufferedImage>();
		int[] xs = new int[chars.length()];
		int[] ys = new int[chars.length()];
		int x = 0;
		int y = 0;
		int rowHeight = 0;

		// Glyphs are laid out in rows across the page, one pixel apart.
		for(int i = 0; i < chars.length(); i++)
		{
			BufferedImage img = drawText(String.valueOf(chars.charAt(i)), font, look, 0);

			// A row wraps only when it already holds a glyph, so a glyph wider than the page is
			// still placed at the start of a row.
			if(x > 0 && x + img.getWidth() > pageWidth)
			{
				x = 0;
				y += rowHeight + 1;
				rowHeight = 0;
			}

			xs[i] = x;
			ys[i] = y;
			images.add(img);
			x += img.getWidth() + 1;
			rowHeight = Math.max(rowHeight, img.getHeight());
		}

		// Doubles from 16 until the rows fit; e.g. content 70 pixels tall goes 16, 32, 64 and
		// stops at 128.
		int pageHeight = 16;

		while(pageHeight < y + rowHeight)
		{
			pageHeight *= 2;
		}

		BufferedImage page = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = page.createGraphics();

		for(int i = 0; i < images.size(); i++)
		{
			g.drawImage(images.get(i), xs[i], ys[i], null);
		}

		g.dispose();
		ImageIO.write(page, "png", new File(outDir, "out.png"));

		try(PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(outDir, "out.fnt")), "UTF-8")))
		{
			// The padding written here is the padding drawText added on every side. spacing=1,1
			// matches the one-pixel gaps of the layout.
			out.println("info face=\"" + font.getFontName() + "\" size=" + font.getSize() + " bold=" + (font.isBold() ? 1 : 0) + " italic=" + (font.isItalic() ? 1 : 0)
				+ " charset=\"\" unicode=0 stretchH=100 smooth=" + (look.antialias ? 1 : 0) + " aa=1 padding=" + pad + "," + pad + "," + pad + "," + pad + " spacing=1,1");
			out.println("common lineHeight=" + lineHeight + " base=" + base + " scaleW=" + pageWidth + " scaleH=" + pageHeight + " pages=1 packed=0");
			out.println("page id=0 file=\"font" + fontID + ".png\"");
			out.println("chars count=" + chars.length());

			for(int i = 0; i < chars.length(); i++)
			{
				// The advance comes from the font's own glyph metrics, rounded, plus
				// pad.advance.x, e.g. 9.6 and 1 give 11. The image padding plays no part in it.
				int advance = Math.round(font.createGlyphVector(frc, String.valueOf(chars.charAt(i))).getGlyphMetrics(0).getAdvance()) + advanceX;

				// Offsets of minus the padding line the glyph inside its padded image up with the
				// pen position.
				out.println("char id=" + (int) chars.charAt(i) + " x=" + xs[i] + " y=" + ys[i] + " width=" + images.get(i).getWidth() + " height=" + images.get(i).getHeight()
					+ " xoffset=" + (-pad) + " yoffset=" + (-pad) + " xadvance=" + advance + " page=0 chnl=15");
			}

			out.println("kernings count=0");
		}
	}

	/**
	 * Draws text on a transparent image: the line's full height plus padding for the outline and
	 * shadow on each side, and tracking pixels after each character.
	 */
	public static BufferedImage drawText(String text, Font font, Look look, int tracking)
	{
		FontRenderContext frc = new FontRenderContext(null, look.antialias, true);
		// Empty text is measured as a space so that a line height exists. The glyph vector stays
		// empty, and the width falls back to the padding.
		LineMetrics lm = font.getLineMetrics(text.length() == 0 ? " " : text, frc);
		GlyphVector gv = font.createGlyphVector(frc, text);

		// Glyph i moves right by i*tracking, e.g. tracking 2 moves the third glyph 4 pixels.
		for(int i = 0; i < gv.getNumGlyphs(); i++)
		{
			java.awt.geom.Point2D p = gv.getGlyphPosition(i);
			p.setLocation(p.getX() + i * tracking, p.getY());
			gv.setGlyphPosition(i, p);
		}

		int pad = look.getPadding();
		int ascent = (int) Math.ceil(lm.getAscent());
		// Tracking is added once per character, the last one included. Both sizes are at least one
		// pixel because BufferedImage rejects zero.
		int width = Math.max(1, (int) Math.ceil(gv.getLogicalBounds().getWidth()) + text.length() * tracking + pad * 2);
		int height = Math.max(1, ascent + (int) Math.ceil(lm.getDescent()) + pad * 2);

		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// Glyphs start pad pixels in from the left, with their baseline pad+ascent pixels from the
		// top.
		Shape outline = gv.getOutline(pad, pad + ascent);

		// The shadow is filled on its own image at its offset, blurred there, and then copied in
		// before the glyph is drawn on top.
		if(look.shadowColor != null)
		{
			BufferedImage shadow = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D sg = prepare(shadow, look);
			sg.translate(look.shadowX, look.shadowY);
			sg.setColor(look.shadowColor);
			sg.fill(outline);
			sg.dispose();

			Graphics2D g = img.createGraphics();
			g.drawImage(blur(shadow, look.shadowBlur), 0, 0, null);
			g.dispose();
		}

		Graphics2D g = prepare(img, look);

		if(look.strokeColor != null && look.strokeSize > 0)
		{
			// The stroke is centred on the outline, so twice the width leaves the given width
			// outside the glyph once it is filled.
			g.setColor(look.strokeColor);
			g.setStroke(new BasicStroke(look.strokeSize * 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(outline);
		}

		if(look.gradientColor != null)
		{
			// The gradient runs downward, from the Look colour at gradientOffset pixels below the
			// top padding to the bottom colour at the bottom padding line.
			g.setPaint(new GradientPaint(0, pad + look.gradientOffset, look.color, 0, height - pad, look.gradientColor));
		}

		else
		{
			g.setColor(look.color);
		}

		// Src replaces the pixels under the glyph, outline and shadow included, with the fill, so
		// the outline shows only outside the glyph.
		g.setComposite(AlphaComposite.Src);
		g.fill(outline);
		g.dispose();

		return img;
	}

	private static Graphics2D prepare(BufferedImage img, Look look)
	{
		Graphics2D g = img.createGraphics();
		Object aa = look.antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, look.antialias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		return g;
	}

	/**
	 * Box blur of the given radius, averaging each pixel with its neighbours.
	 */
	private static BufferedImage blur(BufferedImage src, int radius)
	{
		if(radius <= 0)
		{
			return src;
		}

		int w = src.getWidth();
		int h = src.getHeight();
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				int a = 0, r = 0, gr = 0, b = 0, n = 0;

				for(int dy = -radius; dy <= radius; dy++)
				{
					for(int dx = -radius; dx <= radius; dx++)
					{
						int sx = x + dx;
						int sy = y + dy;

						if(sx >= 0 && sy >= 0 && sx < w && sy < h)
						{
							int p = src.getRGB(sx, sy);
							a += p >>> 24;
							r += (p >> 16) & 0xff;
							gr += (p >> 8) & 0xff;
							b += p & 0xff;
						}

						// n counts every cell of the kernel, including cells off the image. A
						// radius of 2 therefore always divides by 25, and pixels near the edges
						// fade toward transparent.
						n++;
					}
				}

				// Each channel is the truncated integer average, e.g. an alpha sum of 1000 over 25
				// cells gives 40.
				dst.setRGB(x, y, ((a / n) << 24) | ((r / n) << 16) | ((gr / n) << 8) | (b / n));
			}
		}

		return dst;
	}
}
