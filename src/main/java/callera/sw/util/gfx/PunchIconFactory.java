/*
 * Gives an image a punched look. silhouette fills the image's alpha mask with one colour, and it
 * does this twice: once in translucent white and once in near black. createPunchedIcon then stacks
 * the two copies on a canvas that is depth pixels taller. The light copy is shifted down by depth
 * and the dark copy is drawn over it at the top.
 */
package callera.sw.util.gfx;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Makes "punched" icons: the icon's shape cut into the surface, drawn as a dark silhouette with
 * a light edge below it, as on embossed toolbar buttons.
 */
public class PunchIconFactory
{
	private static final Color SHAPE = new Color(40, 40, 40);
	private static final Color HIGHLIGHT = new Color(255, 255, 255, 110);
	
	/**
	 * depth is how many pixels the light edge shows below the shape; the icon grows by as much.
	 */
	public static ImageIcon createPunchedIcon(Image image, int depth)
	{
		BufferedImage source = ImageUtil.getBufferedImage(image);
		int w = source.getWidth();
		int h = source.getHeight();
		// A negative depth would make the canvas shorter than the image, so it is clamped to 0;
		// depth 0 gives a plain dark silhouette.
		depth = Math.max(0, depth);
		
		BufferedImage highlight = silhouette(source, HIGHLIGHT);
		BufferedImage shape = silhouette(source, SHAPE);
		
		BufferedImage result = new BufferedImage(w, h + depth, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		// The highlight must go first so the dark shape covers it and only its lower rim shows;
		// e.g. depth 2 on a 16x16 image gives a 16x18 icon with a 2-pixel light edge under the
		// outline.
		g.drawImage(highlight, 0, depth, null);
		g.drawImage(shape, 0, 0, null);
		g.dispose();
		
		return new ImageIcon(result);
	}
	
	/**
	 * The image's alpha mask filled with one colour.
	 */
	private static BufferedImage silhouette(BufferedImage source, Color color)
	{
		BufferedImage result = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(source, 0, 0, null);
		// SrcIn keeps the drawn image's alpha but takes the fill's colour, so the colour lands
		// only where the source had pixels; HIGHLIGHT's alpha of 110 is multiplied in on top of
		// that.
		g.setComposite(AlphaComposite.SrcIn);
		g.setColor(color);
		g.fillRect(0, 0, source.getWidth(), source.getHeight());
		g.dispose();
		return result;
	}
}
