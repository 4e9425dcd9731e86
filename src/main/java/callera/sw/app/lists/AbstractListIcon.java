/*
 * An icon of fixed width and height that a renderer sets up again for each cell before painting
 * it. prerenderIcon builds a frame-sized ARGB image with the item's picture scaled down, centred,
 * and any overlay drawn into it. setImage, setSelected and setRollover set the state that
 * paintIcon draws in order: the backdrop, then the image fitted inside the frame, then the delete
 * badge. The instance keeps this state between paints, so a setter that is not called leaves the
 * previous item's value in place.
 */
package callera.sw.app.lists;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * The framed picture of one item of an AbstractList. prerenderIcon scales an item's image to fit
 * the frame once (renderers cache the result); the icon then paints it with the selection and
 * rollover marks, and the delete badge in the top right corner when the list allows deleting.
 */
public class AbstractListIcon implements Icon
{
	/** The overlay of resources shared online. */
	public static final int OVERLAY_SHARED = 3;
	
	public static final int BADGE_SIZE = 16;
	
	/**
	 * Both backdrops are translucent, so the list background shows through them.
	 */
	private static final Color SELECTED = new Color(90, 130, 190, 170);
	private static final Color ROLLOVER = new Color(255, 255, 255, 40);
	
	/** Space kept free above the picture in the frame. */
	public int TOP_PADDING = 4;
	
	private final int width;
	private final int height;
	
	/** Roundness of the selection and rollover marks. */
	private int arcSize = 10;
	
	private Image image;
	private int imageWidth;
	private int imageHeight;
	
	private boolean selected;
	private boolean rollover;
	private boolean rolloverDelete;
	private boolean drawDelete;
	private int overlay;
	
	public AbstractListIcon(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	public Image prerenderIcon(Image img)
	{
		return prerenderIcon(img, 0);
	}
	
	/**
	 * The image scaled down (never up) to fit the frame, centred on a transparent image of the
	 * frame's size, with the given overlay drawn on it.
	 */
	public Image prerenderIcon(Image img, int overlayID)
	{
		// Never smaller than 1x1, since BufferedImage rejects a zero or negative size. A null
		// image gives back this empty, transparent frame.
		BufferedImage out = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		
		if(img == null)
		{
			return out;
		}
		
		// getWidth(null) is -1 for an image that is not loaded yet; clamping to 1 keeps the
		// division below positive and non-zero.
		int w = Math.max(1, img.getWidth(null));
		int h = Math.max(1, img.getHeight(null));
		int pad = 4;
		// Fits the image inside the frame minus 4 pixels on each side and TOP_PADDING above, and
		// the min with 1.0 means it is never enlarged. For example, a 200x100 image in an 80x80
		// frame gets min(72/200, 72/100) = 0.36, giving 72x36.
		double scale = Math.min(1.0, Math.min((width - 2.0 * pad) / w, (height - pad - TOP_PADDING) / (double) h));
		
		// A frame too small for its padding gives a scale of zero or less; the image is then drawn
		// at full size.
		if(scale <= 0)
		{
			scale = 1.0;
		}
		
		int sw = Math.max(1, (int) Math.round(w * scale));
		int sh = Math.max(1, (int) Math.round(h * scale));
		
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Centred across, and centred vertically in the space below TOP_PADDING: 72x36 in 80x80 is
		// drawn at (4, 4 + 20) = (4, 24).
		g.drawImage(img, (width - sw) / 2, TOP_PADDING + (height - TOP_PADDING - sh) / 2, sw, sh, null);
		
		// The shared overlay is a 14-pixel circle with a plus in it, set 3 pixels in from the
		// bottom right corner.
		if(overlayID == OVERLAY_SHARED)
		{
			int d = 14;
			int x = width - d - 3;
			int y = height - d - 3;
			g.setColor(new Color(60, 140, 220));
			g.fillOval(x, y, d, d);
			g.setColor(Color.WHITE);
			g.setStroke(new BasicStroke(1.5f));
			g.drawOval(x, y, d, d);
			g.drawLine(x + 3, y + d / 2, x + d - 3, y + d / 2);
			g.drawLine(x + d / 2, y + 3, x + d / 2, y + d - 3);
		}
		
		g.dispose();
		
		return out;
	}
	
	/**
	 * Overlays are drawn into the image by prerenderIcon, so a cached image keeps its overlay; this
	 * records the overlay of the item being painted.
	 */
	public void setOverlay(int overlayID)
	{
		this.overlay = overlayID;
	}
	
	public void setArcSize(int arcSize)
	{
		this.arcSize = arcSize;
	}
	
	public void setImage(Image image, int imageWidth, int imageHeight)
	{
		this.image = image;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public void setRollover(boolean rollover, boolean rolloverDelete, boolean drawDelete)
	{
		this.rollover = rollover;
		this.rolloverDelete = rolloverDelete;
		this.drawDelete = drawDelete;
	}
	
	public int getIconWidth()
	{
		return width;
	}
	
	public int getIconHeight()
	{
		return height;
	}
	
	public void paintIcon(Component c, Graphics g1, int x, int y)
	{
		Graphics2D g = (Graphics2D) g1.create();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Selection wins over rollover, so a selected item under the pointer shows only the
		// selection backdrop.
		if(selected)
		{
			g.setColor(SELECTED);
			g.fillRoundRect(x, y, width, height, arcSize, arcSize);
		}
		
		else if(rollover)
		{
			g.setColor(ROLLOVER);
			g.fillRoundRect(x, y, width, height, arcSize, arcSize);
		}
		
		if(image != null)
		{
			// Bounds the picture by both the size passed to setImage and the frame, scales it down
			// only (keeping its aspect ratio) and centres it. An image whose width or height is
			// not positive is skipped.
			int w = Math.min(imageWidth, width);
			int h = Math.min(imageHeight, height);
			int iw = image.getWidth(null);
			int ih = image.getHeight(null);
			
			if(iw > 0 && ih > 0)
			{
				double scale = Math.min(1.0, Math.min((double) w / iw, (double) h / ih));
				int sw = (int) (iw * scale);
				int sh = (int) (ih * scale);
				g.drawImage(image, x + (width - sw) / 2, y + (height - sh) / 2, sw, sh, null);
			}
		}
		
		// The badge shows only on the rollover item, only when the caller allows deleting, and
		// turns red while the pointer is on it. It sits 2 pixels in from the top right, the same
		// offsets AbstractList.isOnDeleteBadge tests.
		if(rollover && drawDelete)
		{
			int bx = x + width - BADGE_SIZE - 2;
			int by = y + 2;
			g.setColor(rolloverDelete ? new Color(210, 60, 60) : new Color(70, 70, 70, 220));
			g.fillOval(bx, by, BADGE_SIZE, BADGE_SIZE);
			g.setColor(Color.WHITE);
			g.setStroke(new BasicStroke(2f));
			// The two lines draw an X inset 5 pixels inside the circle.
			g.drawLine(bx + 5, by + 5, bx + BADGE_SIZE - 5, by + BADGE_SIZE - 5);
			g.drawLine(bx + BADGE_SIZE - 5, by + 5, bx + 5, by + BADGE_SIZE - 5);
		}
		
		g.dispose();
	}
}
