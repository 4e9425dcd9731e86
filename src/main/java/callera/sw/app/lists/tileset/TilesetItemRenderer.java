/*
 * Builds tileset list icons and caches them through SW.get(). The first tile animation with a
 * current image, or a warning icon, is stored without an overlay in iconCache and prerendered in
 * renderedIconCache, both keyed by the tileset.
 */
package callera.sw.app.lists.tileset;

import java.awt.Image;

import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.sw.SW;
import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.util.Loader;
import callera.sw.util.gfx.ImageUtil;

@SuppressWarnings("all")
public class TilesetItemRenderer extends AbstractItemRenderer 
{
	private boolean isPackPage = false;
	
	public TilesetItemRenderer(int w, int h, int iconWidth, int iconHeight)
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
		if (value instanceof Folder)
		{
			return fetchFolderIcon(value);
		}
		
		//Type is the data model client property
		EditableTileset type = (EditableTileset) value;
	
		// A cached rendered icon is returned as is. Later changes to the tiles or the shared flag
		// are not reflected until its renderedIconCache entry is removed.
		Image frame = SW.get().renderedIconCache.get(type);
			
		if (frame == null)
		{
			// Null tiles, tiles without an animation and animations without a current image are
			// skipped; the first usable image wins.
			for(EditableTile tile : type.getTiles())
			{
				if(tile == null)
				{
					continue;
				}
				
				EditableAnimation anim = tile.getAnimation();
				
				if(anim == null)
				{
					continue;
				}
				
				Image img = anim.getCurrentImage();
				
				if(img == null)
				{
					continue;
				}
				
				frame = img;
				break;
			}
				
			if (frame == null)
			{
				frame = Loader.loadIcon("res/global/warning.png").getImage();
			}	
			
			int overlayID = 0;
			
			if(((AbstractResource) value).isShared())
			{
				overlayID = 3;
			}
			
			frame = ImageUtil.getBufferedImage(frame);
			SW.get().iconCache.put(type, frame);
			frame = icon.prerenderIcon(frame, overlayID);
			SW.get().renderedIconCache.put(type, frame);
		}
		
		return frame;
	}
}
