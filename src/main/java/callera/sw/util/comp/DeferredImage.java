/*
 * Loads an image from a URL on a SwingWorker's background thread and scales it there. The worker
 * then sets the result as the label's icon in done, which runs on the event thread. The unscaled
 * image is kept in a volatile field for getFullImage. The constructor starts the work at once, so
 * no other call is needed.
 */
package callera.sw.util.comp;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.GraphicsUtilities;

/**
 * Downloads an image in the background and, once it has arrived, shows it as the label's icon.
 * With a positive width and height the icon is scaled to fit inside them, keeping its
 * proportions; otherwise it keeps its own size. The label keeps its old icon if loading fails.
 */
public class DeferredImage
{
	private final String url;
	private final JLabel label;
	private final int width;
	private final int height;
	/**
	 * volatile because the worker thread writes it and getFullImage may read it from any thread.
	 */
	private volatile BufferedImage fullImage = null;
	
	public DeferredImage(String url, JLabel label, int width, int height)
	{
		this.url = url;
		this.label = label;
		this.width = width;
		this.height = height;
		
		new SwingWorker<Image, Object>()
		{
			@Override
			protected Image doInBackground() throws Exception
			{
				// ImageIO.read returns null when no reader recognises the data. A failed
				// connection throws an exception instead.
				fullImage = ImageIO.read(new URL(DeferredImage.this.url));
				
				if(fullImage == null)
				{
					return null;
				}
				
				return fit(fullImage);
			}
			
			@Override
			protected void done()
			{
				try
				{
					// get rethrows any exception from doInBackground, so failures land in the
					// catch below.
					Image img = get();
					
					if(img != null)
					{
						DeferredImage.this.label.setIcon(new ImageIcon(img));
						DeferredImage.this.label.repaint();
					}
				}
				
				catch(Exception e)
				{
					Debug.error("Could not load image " + DeferredImage.this.url);
				}
			}
		}.execute();
	}
	
	private Image fit(BufferedImage img)
	{
		if(width <= 0 || height <= 0)
		{
			return img;
		}
		
		// The smaller of the two ratios keeps the proportions: 400x200 fitted into 100x100 gives a
		// scale of min(0.25, 0.5) = 0.25, so 100x50. Math.max stops a side from rounding down to
		// 0; 1000x1 becomes 100x1.
		double scale = Math.min(width / (double) img.getWidth(), height / (double) img.getHeight());
		int w = Math.max(1, (int) Math.round(img.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(img.getHeight() * scale));
		
		return GraphicsUtilities.createThumbnail(img, w, h);
	}
	
	/**
	 * The image at its own size, or null until it has loaded.
	 */
	public Image getFullImage()
	{
		return fullImage;
	}
}
