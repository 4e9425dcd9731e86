/*
 * Static image helpers. getBufferedImage turns any AWT Image into a BufferedImage, and scale
 * resizes with nearest-neighbour sampling. The rotations and flips copy pixels one by one with
 * setRGB into a fresh ARGB image, so alpha is kept and no quality is lost.
 */
package callera.sw.util.gfx;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Conversions and lossless transforms of images. Every transform returns a new ARGB image and
 * leaves its argument untouched.
 */
public class ImageUtil
{
	/**
	 * Returns the image itself when it is already a BufferedImage, otherwise an ARGB copy; the
	 * image is fully loaded first. Null gives null.
	 */
	public static BufferedImage getBufferedImage(Image img)
	{
		if(img == null)
		{
			return null;
		}
		
		if(img instanceof BufferedImage)
		{
			// Returned as is, not copied, so changes to the result show in the caller's image.
			return (BufferedImage) img;
		}
		
		// ImageIcon waits for a toolkit image to finish loading, so its size is known.
		img = new ImageIcon(img).getImage();
		
		// A width or height of -1 (not yet known) or 0 becomes 1, so the image can still be
		// created.
		int w = Math.max(1, img.getWidth(null));
		int h = Math.max(1, img.getHeight(null));
		
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		
		return result;
	}
	
	/**
	 * Resizes to exactly width x height with nearest-neighbour sampling, so pixel art doubled in
	 * size stays sharp.
	 */
	public static BufferedImage scale(BufferedImage source, int width, int height)
	{
		BufferedImage result = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		
		return result;
	}
	
	/**
	 * Rotates a quarter turn clockwise; the result is height x width.
	 */
	public static BufferedImage rotate90(BufferedImage source)
	{
		int w = source.getWidth();
		int h = source.getHeight();
		BufferedImage result = new BufferedImage(h, w, BufferedImage.TYPE_INT_ARGB);
		
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				// Source (x, y) goes to (h - 1 - y, x). In a 3 x 2 image the top-left pixel lands
				// at (1, 0), the top-right corner of the 2 x 3 result.
				result.setRGB(h - 1 - y, x, source.getRGB(x, y));
			}
		}
		
		return result;
	}
	
	/**
	 * Rotates a quarter turn counter-clockwise; the result is height x width.
	 */
	public static BufferedImage crotate90(BufferedImage source)
	{
		int w = source.getWidth();
		int h = source.getHeight();
		BufferedImage result = new BufferedImage(h, w, BufferedImage.TYPE_INT_ARGB);
		
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				// Source (x, y) goes to (y, w - 1 - x). In a 3 x 2 image the top-left pixel lands
				// at (0, 2), the bottom-left corner of the 2 x 3 result.
				result.setRGB(y, w - 1 - x, source.getRGB(x, y));
			}
		}
		
		return result;
	}
	
	/**
	 * Mirrors left to right.
	 */
	public static BufferedImage horizontalflip(BufferedImage source)
	{
		int w = source.getWidth();
		int h = source.getHeight();
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				// Column x becomes column w - 1 - x, while rows keep their place.
				result.setRGB(w - 1 - x, y, source.getRGB(x, y));
			}
		}
		
		return result;
	}
	
	/**
	 * Mirrors top to bottom.
	 */
	public static BufferedImage verticalflip(BufferedImage source)
	{
		int w = source.getWidth();
		int h = source.getHeight();
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				// Row y becomes row h - 1 - y, while columns keep their place.
				result.setRGB(x, h - 1 - y, source.getRGB(x, y));
			}
		}
		
		return result;
	}
}
