/*
 * Static Java2D helpers. The thumbnail methods all reduce to draw, which paints the source into a
 * new ARGB image of the target size under an interpolation hint; the smooth variants repeat that
 * in halving steps. print lays out word-wrapped text with LineBreakMeasurer and reports the height
 * it used. Sizes are clamped to at least 1, because an image cannot have a zero side.
 */
package callera.sw.util.gfx;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedString;

/**
 * Image helpers on plain Java2D: thumbnails, compatible images and wrapped text.
 */
public class GraphicsUtilities
{
	public static final int BILINEAR = 0;
	public static final int BICUBIC = 1;
	public static final int NEAREST_NEIGHBOR = 2;
	
	/**
	 * A translucent image in the screen's preferred layout, or plain ARGB when headless.
	 */
	public static BufferedImage createCompatibleTransparentImage(int width, int height)
	{
		// A zero or negative size would make image creation fail, so both sides are at least 1.
		width = Math.max(1, width);
		height = Math.max(1, height);
		
		if(GraphicsEnvironment.isHeadless())
		{
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
		
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		return gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT);
	}
	
	/**
	 * Scales so the longer side becomes newSize, keeping the aspect ratio (at least 1 pixel per
	 * side).
	 */
	public static BufferedImage createThumbnail(BufferedImage image, int newSize)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		
		if(w >= h)
		{
			// The longer side gets newSize and the other scales in proportion: 400 x 300 at 100
			// gives 100 x round(75.0) = 100 x 75.
			return createThumbnail(image, newSize, Math.max(1, Math.round(h * newSize / (float) w)));
		}
		
		return createThumbnail(image, Math.max(1, Math.round(w * newSize / (float) h)), newSize);
	}
	
	/**
	 * Bilinear scaling to exactly newWidth x newHeight, good quality for shrinking.
	 */
	public static BufferedImage createThumbnail(BufferedImage image, int newWidth, int newHeight)
	{
		return createThumbnail(image, newWidth, newHeight, BILINEAR);
	}
	
	/**
	 * Scales to exactly newWidth x newHeight with the given method (BILINEAR, BICUBIC or
	 * NEAREST_NEIGHBOR). Smooth methods shrink in halving steps so big reductions keep detail.
	 */
	public static BufferedImage createThumbnail(BufferedImage image, int newWidth, int newHeight, int mode)
	{
		newWidth = Math.max(1, newWidth);
		newHeight = Math.max(1, newHeight);
		
		if(mode == NEAREST_NEIGHBOR)
		{
			// Nearest neighbour scales in a single draw, without the halving steps.
			return draw(image, newWidth, newHeight, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		}
		
		Object hint = (mode == BICUBIC) ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_BILINEAR;
		BufferedImage result = image;
		int w = image.getWidth();
		int h = image.getHeight();
		
		do
		{
			// Each pass halves a side while half is still at least the target, and otherwise jumps
			// straight to the target. Shrinking 400 x 300 to 100 x 75 takes two passes, 200 x 150
			// then 100 x 75. Enlarging always takes one pass, since half is then below the target.
			w = (w / 2 >= newWidth) ? w / 2 : newWidth;
			h = (h / 2 >= newHeight) ? h / 2 : newHeight;
			result = draw(result, w, h, hint);
		}
		while(w != newWidth || h != newHeight);
		
		return result;
	}
	
	/**
	 * One-step bilinear scaling to exactly newWidth x newHeight; quicker but rougher than
	 * createThumbnail for large reductions.
	 */
	public static BufferedImage createThumbnailFast(BufferedImage image, int newWidth, int newHeight)
	{
		return draw(image, Math.max(1, newWidth), Math.max(1, newHeight), RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	}
	
	private static BufferedImage draw(BufferedImage source, int w, int h, Object interpolation)
	{
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
		g.drawImage(source, 0, 0, w, h, null);
		g.dispose();
		return result;
	}
	
	/**
	 * Draws text word-wrapped to width, its first line's top at (x, y), in the graphics' font and
	 * colour. Returns the height of the text drawn.
	 */
	public static int print(Graphics2D g, String text, int x, int y, int width)
	{
		if(text == null || text.length() == 0)
		{
			return 0;
		}
		
		AttributedString as = new AttributedString(text);
		as.addAttribute(TextAttribute.FONT, g.getFont());
		FontRenderContext frc = g.getFontRenderContext();
		LineBreakMeasurer measurer = new LineBreakMeasurer(as.getIterator(), frc);
		
		float drawY = y;
		
		while(measurer.getPosition() < text.length())
		{
			TextLayout layout = measurer.nextLayout(Math.max(1, width));
			// The baseline is the line's top plus its ascent. Descent and leading then move down
			// to the next line's top, so drawY ends at the bottom of the last line.
			drawY += layout.getAscent();
			layout.draw(g, x, drawY);
			drawY += layout.getDescent() + layout.getLeading();
		}
		
		// The distance from the starting y is the total height of all lines, rounded to whole
		// pixels.
		return Math.round(drawY - y);
	}
}
