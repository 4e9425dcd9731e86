/*
 * File chooser accessory that listens to the chooser's property changes and shows a thumbnail of
 * the selected image. A change of selection or folder clears the thumbnail and marks it unloaded.
 * The file is then read at once if the preview is showing, otherwise on the next paint. Images
 * over 100 pixels on a side are shrunk to fit within 100.
 */
package callera.sw.util.filechooser;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import callera.sw.util.gfx.GraphicsUtilities;

/**
 * Chooser accessory showing a thumbnail of the selected image file, shrunk to fit its box.
 */
@SuppressWarnings("serial")
public class ImagePreview extends JComponent implements PropertyChangeListener
{
	private static final int SIZE = 100;
	private static final int PAD = 5;
	
	private BufferedImage thumbnail = null;
	private File file = null;
	private boolean loaded = false;
	
	public ImagePreview(JFileChooser fc)
	{
		// The preferred width is the 100-pixel box plus 5 pixels of padding on each side, 110 in
		// all.
		setPreferredSize(new Dimension(SIZE + 2 * PAD, 50));
		fc.addPropertyChangeListener(this);
	}
	
	private void loadImage()
	{
		thumbnail = null;
		loaded = true;
		
		// Folders, no selection and non-image names give an empty preview without the file being
		// read.
		if(file == null || !FilterUtils.isImageExtension(FilterUtils.getExtension(file)))
		{
			return;
		}
		
		try
		{
			BufferedImage img = ImageIO.read(file);
			
			if(img != null)
			{
				if(img.getWidth() > SIZE || img.getHeight() > SIZE)
				{
					img = GraphicsUtilities.createThumbnail(img, SIZE);
				}
				
				thumbnail = img;
			}
		}
		
		catch(Exception e)
		{
			thumbnail = null;
		}
	}
	
	public void propertyChange(PropertyChangeEvent e)
	{
		String prop = e.getPropertyName();
		boolean update = false;
		
		if(JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop))
		{
			file = null;
			update = true;
		}
		
		else if(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop))
		{
			file = (File) e.getNewValue();
			update = true;
		}
		
		if(update)
		{
			thumbnail = null;
			loaded = false;
			
			if(isShowing())
			{
				loadImage();
				repaint();
			}
		}
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		if(!loaded)
		{
			loadImage();
		}
		
		if(thumbnail != null)
		{
			// Centred, but never closer than PAD to the left edge: in a 110-wide box a 100-wide
			// thumbnail starts at x = 5.
			int x = Math.max(PAD, getWidth() / 2 - thumbnail.getWidth() / 2);
			int y = Math.max(0, getHeight() / 2 - thumbnail.getHeight() / 2);
			g.drawImage(thumbnail, x, y, null);
		}
	}
}
