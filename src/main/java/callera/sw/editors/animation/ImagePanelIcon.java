/*
 * Paints a fixed-size icon: it fills the whole area with the background color, then draws the
 * image centred inside it at no more than its own size, keeping its shape.
 */
package callera.sw.editors.animation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;

/**
 * An icon of a fixed size that fills its area with a background color and draws an image centred
 * on it, scaled down to fit when it is larger.
 */
public class ImagePanelIcon implements Icon
{
	private Color bg;
	private Image img;
	private int width;
	private int height;
	
	public ImagePanelIcon(Color bg, Image img, int width, int height)
	{
		this.bg = bg;
		this.img = img;
		this.width = width;
		this.height = height;
	}
	
	public int getIconWidth()
	{
		return width;
	}
	
	public int getIconHeight()
	{
		return height;
	}
	
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// A null background leaves the icon area unpainted, so whatever is behind it shows
		// through.
		if(bg != null)
		{
			g.setColor(bg);
			g.fillRect(x, y, width, height);
		}
		
		if(img == null)
		{
			return;
		}
		
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		
		// Image.getWidth and getHeight return -1 while the size is not yet known, so an image that
		// is still loading draws nothing rather than dividing by zero.
		if(w <= 0 || h <= 0)
		{
			return;
		}
		
		// A 64x32 image in a 32x32 icon is drawn at 32x16.
		float scale = Math.min(1f, Math.min((float) width / w, (float) height / h));
		int dw = Math.round(w * scale);
		int dh = Math.round(h * scale);
		
		// Centring trace: a 32x16 draw in a 32x32 icon gets offsets (32-32)/2 = 0 and (32-16)/2 =
		// 8.
		g.drawImage(img, x + (width - dw) / 2, y + (height - dh) / 2, dw, dh, null);
	}
}
