/*
 * Supplies list icons for games: the cell value is taken as a game folder name, and the icon is
 * that folder's logo.png when it exists, otherwise a bundled default image, in either case passed
 * through the inherited icon's prerenderIcon.
 */
package callera.sw.app.lists.game;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.gfx.ImageUtil;

public class GameItemRenderer extends AbstractItemRenderer 
{	
	public GameItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);
	}
	
	@Override
	public Image fetchIcon(Object value) 
	{		
		String loc = Locations.getGameDirectory((String) value) + "/logo.png";
		
		File file = new File(loc);
		
		if (file.exists())
		{
			Image img = new ImageIcon(loc).getImage();			
			return icon.prerenderIcon(ImageUtil.getBufferedImage(img));
		}
		
		Image img = Loader.loadIcon("res/dialogs/game/icon_default.png").getImage();
		return icon.prerenderIcon(ImageUtil.getBufferedImage(img));
	} 
}
