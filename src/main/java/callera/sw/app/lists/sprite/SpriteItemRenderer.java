/*
 * Uses the first frame of a sprite's default animation as its list icon. The image is returned as
 * a buffered image without going through prerenderIcon, so there is no overlay and no folder
 * handling.
 */
package callera.sw.app.lists.sprite;

import java.awt.Image;

import callera.core.lib.sprite.Animation;
import callera.core.lib.sprite.Sprite;
import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.util.Loader;
import callera.sw.util.gfx.ImageUtil;

@SuppressWarnings("all")
public class SpriteItemRenderer extends AbstractItemRenderer 
{
	public SpriteItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);
	}
	
	@Override
	public Image fetchIcon(Object value) 
	{
		Sprite sprite = (Sprite) value;
		Animation anim = sprite.getAnimation(sprite.getDefaultAnimation());
		Image img;
			
		if(anim != null && anim.getImage(0) != null)
		{
			img = anim.getImage(0);
		}
		
		else
		{
			img = Loader.getWarningIcon().getImage();
		}
		
		// Second fallback, used when the icon from Loader.getWarningIcon has no image.
		if(img == null)
		{
			img = Loader.loadIcon("res/global/warning.png").getImage();
		}
				
		return ImageUtil.getBufferedImage(img);
	}
}
