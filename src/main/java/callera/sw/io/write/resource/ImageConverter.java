/*
 * Loads an image file into a BufferedImage, rendering .svg and .svgz files with the kitfox SVGIcon
 * and reading every other format through FileUtil and ImageUtil.
 */
package callera.sw.io.write.resource;

import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;

import callera.sw.util.FileUtil;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.ImageUtil;

public class ImageConverter
{	
	/**
	 * The extension test ignores case; any failure is logged and returns null rather than
	 * throwing.
	 */
	public static BufferedImage read(File in) throws Exception
	{
		try
		{
			String filename = in.getName().toLowerCase();
			
			if(filename.endsWith(".svg") || filename.endsWith(".svgz"))
			{
				return loadSVG(in);
			}
			
			else
			{
				return ImageUtil.getBufferedImage(new ImageIcon(FileUtil.readImage(in)).getImage());
			}
		}
		
		catch(Exception ex)
		{
			Debug.error("Error converting image.");
			Debug.error(ex);
			return null;
		}			
	}	
	
	private static BufferedImage loadSVG(File file) 
	{
	   SVGIcon icon = new SVGIcon();
	   icon.setSvgURI(file.toURI());
	   icon.setAntiAlias(true);
	   icon.setInterpolation(SVGIcon.INTERP_BILINEAR);
	   // The canvas uses the icon's reported size and an alpha channel, so transparent SVG areas
	   // stay transparent.
	   BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);		  
	   Graphics2D g = image.createGraphics();
	   icon.paintIcon(null, g ,0,0);
	   g.dispose();		  		  
	   return image;
	}
}
