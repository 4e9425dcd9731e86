/*
 * Gives each sound entry the same big sound icon, and folders get the folder icon. Non-folder
 * values are cast to AbstractResource and get overlay 3 when shared, 0 otherwise.
 */
package callera.sw.app.lists.sounds;

import java.awt.Image;

import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.util.Loader;
import callera.sw.util.gfx.ImageUtil;

@SuppressWarnings("all")
public class SoundItemRenderer extends AbstractItemRenderer 
{
	public SoundItemRenderer(int w, int h, int iconWidth, int iconHeight)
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
		
		Image img = Loader.loadIcon("res/menu/file/new/sound-big.png").getImage();
		
		int overlayID = 0;
		
		if(((AbstractResource) value).isShared())
		{
			overlayID = 3;
		}
		
		return icon.prerenderIcon(ImageUtil.getBufferedImage(img), overlayID);
	}
}
