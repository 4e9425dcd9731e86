/*
 * Makes list icons for backgrounds and background folders without any caching, so each call
 * rebuilds the thumbnail from the animation's current frame. Folders go to the inherited folder
 * icon. An image wider than 120 or taller than 90 is shrunk by createThumbnail before prerendering
 * with the shared or default overlay. A smaller image is prerendered as it is.
 */
package callera.sw.app.lists.background;

import java.awt.Image;

import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.sprite.Animation;
import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.data.EditableBackground;
import callera.sw.util.Loader;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;

public class BackgroundItemRenderer extends AbstractItemRenderer
{
	public BackgroundItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);
	}

	@Override
	public Image fetchIcon(Object value)
	{
		//////////////////////////////////////////////////////

		if(value instanceof Folder)
		{
			return fetchFolderIcon(value);
		}

		//////////////////////////////////////////////////////
		
		EditableBackground type = (EditableBackground) value;
		Image img;
		Animation anim = type.getAnimation();
		img = anim.getCurrentImage();
		
		//////////////////////////////////////////////////////
		
		if(img == null)
		{
			img = Loader.loadIcon("res/global/warning.png").getImage();
		}
		
		// Passing null as the observer reads the sizes directly; the branches below compare them
		// against the 120x90 box.
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		
		int overlayID = 0;
		
		if(((AbstractResource) value).isShared())
		{
			//Shared overlay
			overlayID = 3;
		}
		
		// Both sides exceed the box, so the target is exactly 120x90: 240x180 becomes 120x90.
		if(w > 120 && h > 90)
		{
			return icon.prerenderIcon(GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), 120, 90), overlayID);
		}
		
		else if(w <= 120 && h > 90)
		{
			// Only too tall: height becomes 90 and width scales by the same factor, so 100x180
			// gives 50x90.
			return icon.prerenderIcon(GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), (int) (w * (90.0f/h)), 90), overlayID);
		}
		
		else if(w > 120 && h <= 90)
		{
			// Only too wide: width becomes 120 and height scales, so 240x60 gives 120x30.
			return icon.prerenderIcon(GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), 120, (int) (h * (120.0f/w))), overlayID);
		}
		
		else
		{
			// Fits inside 120x90; it is passed on without the buffered-image conversion the other
			// branches use.
			return icon.prerenderIcon(img, overlayID);
		}
	}
}
