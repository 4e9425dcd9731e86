/*
 * Produces list icons for snippet entries. Folders use the folder icon, and File values load an
 * icon from the file's absolute path. Snippets combine their own icon with a design-mode or
 * code-mode badge. Shared snippets get overlay 3 and others get 0 when passed to
 * icon.prerenderIcon.
 */
package callera.sw.app.lists.snippets;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;

import callera.core.engine.base.BaseSnippet;
import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.util.Loader;
import callera.sw.util.gfx.ImageUtil;

@SuppressWarnings("all")
public class SnippetItemRenderer extends AbstractItemRenderer
{	
	public SnippetItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);
	}
	
	@Override
	public Image fetchIcon(Object value) 
	{
		if (value instanceof Folder)
		{
			return fetchFolderIcon(value);
		}
		
		if(value instanceof File)
		{
			// File values are passed to prerenderIcon without an overlay argument.
			return icon.prerenderIcon(ImageUtil.getBufferedImage(Loader.loadLocalIcon(((File) value).getAbsolutePath()).getImage()));
		}
		
		else
		{
			BaseSnippet snip = (BaseSnippet) value;
			
			Image img = snip.getIcon();
			Image modeImg;
			
			if(snip.isDesignMode())
			{
				modeImg = Loader.loadIcon("res/snippet/design-mode.png").getImage();
			}
			
			else
			{
				modeImg = Loader.loadIcon("res/snippet/code-mode.png").getImage();
			}
			
			int overlayID = 0;

			if(((AbstractResource) value).isShared())
			{
				overlayID = 3;
			}
			
			// A snippet without an icon of its own gets the mode badge alone as its list icon.
			if(img == null)
			{
				return icon.prerenderIcon(ImageUtil.getBufferedImage(modeImg), overlayID);
			}
			
			else
			{
				GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
				GraphicsDevice gd = ge.getDefaultScreenDevice();
				GraphicsConfiguration gc = gd.getDefaultConfiguration();
				
				// The snippet icon is centred on a 120x90 translucent canvas and the badge is
				// drawn at (98, 68). For example, a 64x48 icon lands at (60-32, 45-24) = (28, 21).
				BufferedImage tempImg = gc.createCompatibleImage(120, 90, Transparency.TRANSLUCENT);
			
				Graphics2D g2 = tempImg.createGraphics();
				g2.drawImage(img, 60 - img.getWidth(null) / 2, 45 - (img.getHeight(null) / 2), null);
				g2.drawImage(modeImg, 98, 68, null);
			
				return this.icon.prerenderIcon(tempImg, overlayID);
			}
		}
	}
}
