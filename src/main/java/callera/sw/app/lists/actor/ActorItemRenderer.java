/*
 * Produces list icons for actor types and actor folders, and caches each actor's result so its
 * sprite is turned into an icon only once per cache. Folders get the inherited folder icon. For an
 * actor, the rendered cache is checked first. On a miss, the current frame of the default
 * animation is used, or a warning image when there is none. That image is converted, prerendered
 * with an overlay and stored in both a raw and a rendered cache. The pack-page flag chooses which
 * pair of shared caches is read and written.
 */
package callera.sw.app.lists.actor;

import java.awt.Image;

import callera.core.engine.actor.IActorType;
import callera.core.lib.Folder;
import callera.core.lib.sprite.Animation;
import callera.core.lib.sprite.Sprite;
import callera.sw.SW;
import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.util.Loader;
import callera.sw.util.gfx.ImageUtil;

public class ActorItemRenderer extends AbstractItemRenderer
{
	/**
	 * Once set it stays true for this renderer, so icons cached earlier remain in the non-pack
	 * caches and are not found through the pack caches afterwards.
	 */
	private boolean isPackPage = false;
	
	public ActorItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);
	}
	
	public void markAsPackPage()
	{
		isPackPage = true;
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
		
		IActorType type = (IActorType) value;
		Sprite sprite = type.getSprite();
		
		Image img;		
		
		if(isPackPage)
		{
			img = SW.get().packRenderedIconCache.get(type);
		}
		
		else
		{
			img = SW.get().renderedIconCache.get(type);
		}
		
		// Worked out on every call, cache hits included, because the setOverlay call at the end
		// needs it even when the cached image is returned.
		int overlayID = 0;
		
		if(type.isShared())
		{
			//Shared overlay
			overlayID = 3;
		}
		
		if(img == null)
		{
			//////////////////////////////////////////////////////
			
			if(sprite != null)
			{
				// The default animation index may have no animation behind it, so a null result
				// drops through to the warning image.
				int def = type.getSprite().getDefaultAnimation();
				Animation anim = type.getSprite().getAnimation(def);
				
				if(anim != null)
				{
					img = anim.getCurrentImage();
				}
			}
			
			//////////////////////////////////////////////////////
		
			if(img == null)
			{
				img = Loader.loadIcon("res/global/warning.png").getImage();
			}
			
			// Both the sprite frame and the warning image pass through this conversion, so the raw
			// cache always holds the converted image.
			img = ImageUtil.getBufferedImage(img);
			
			//////////////////////////////////////////////////////
			
			Image renderedImg = icon.prerenderIcon(img, overlayID);
			
			if(isPackPage)
			{
				SW.get().packIconCache.put(type, img);
				SW.get().packRenderedIconCache.put(type, renderedImg);
			}
			
			else
			{
				SW.get().iconCache.put(type, img);
				SW.get().renderedIconCache.put(type, renderedImg);
			}
			
			img = renderedImg;
		}
		
		icon.setOverlay(overlayID);
		return img;
	}
}
