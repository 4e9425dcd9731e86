/*
 * Gives actor types and folders their list icons through the same flow as ActorItemRenderer, but
 * reads and writes the cache maps whose names end in 2. Because of this, its entries never mix
 * with those of ActorItemRenderer even for the same actor type. Folders use the inherited folder
 * icon. On a cache miss, the default animation's current frame is used, or a warning image if
 * there is none. It is converted to a buffered image, prerendered with the shared or default
 * overlay, and stored raw and rendered in the pack or non-pack pair.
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

public class TinyActorItemRenderer extends AbstractItemRenderer
{
	/**
	 * Only ever switched on, never back, so a renderer marked as a pack page uses the pack caches
	 * for all later lookups.
	 */
	private boolean isPackPage = false;
	
	public TinyActorItemRenderer(int w, int h, int iconWidth, int iconHeight)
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
			img = SW.get().packRenderedIconCache2.get(type);
		}
		
		else
		{
			img = SW.get().renderedIconCache2.get(type);
		}
		
		// Needed on cache hits as well, since setOverlay at the end is applied to whichever image
		// is returned.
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
				// Fallback for an actor type with no sprite or no default animation.
				img = Loader.loadIcon("res/global/warning.png").getImage();
			}
			
			img = ImageUtil.getBufferedImage(img);
			
			//////////////////////////////////////////////////////
			
			Image renderedImg = icon.prerenderIcon(img, overlayID);
			
			if(isPackPage)
			{
				SW.get().packIconCache2.put(type, img);
				SW.get().packRenderedIconCache2.put(type, renderedImg);
			}
			
			else
			{
				SW.get().iconCache2.put(type, img);
				SW.get().renderedIconCache2.put(type, renderedImg);
			}
			
			img = renderedImg;
		}
		
		// The overlay is set on the shared icon on every call, including when the cached image is
		// returned.
		icon.setOverlay(overlayID);
		return img;
	}
}
