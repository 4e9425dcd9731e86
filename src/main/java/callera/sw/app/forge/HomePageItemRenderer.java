/*
 * Draws each home-page category as a list cell, taking the label from the shared
 * HomePageListModel.phrases map and the icon from a PNG named after the lowercased Type constant,
 * so HomePageListModel.refresh must have filled the map first.
 */
package callera.sw.app.forge;

import java.awt.Image;

import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.util.Loader;
import callera.sw.util.gfx.ImageUtil;

public class HomePageItemRenderer extends AbstractItemRenderer
{
	public HomePageItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);
		setIconTextGap(6);
	}
	
	@Override
	public Object fetchText(Object value)
	{
		// The value must be a HomePageListModel.Type; any other object fails the cast.
		return HomePageListModel.phrases.get((HomePageListModel.Type) value);
	}
	
	@Override
	public String formatText(Object value)
	{
		return "<html><center><b><font size=3>" + fetchText(value) + "</font></b></center></html>";
	}

	@Override
	public Image fetchIcon(Object value)
	{
		Image img = null;
		
		//pre-defined icon
		if(img == null)
		{
			String s = ((HomePageListModel.Type) value).toString();
			s = s.toLowerCase();
			
			// Example: Type.TILESET loads res/libraries/forge/tileset.png.
			img = Loader.loadIcon("res/libraries/forge/" + s + ".png").getImage();
		}
		
		return icon.prerenderIcon(ImageUtil.getBufferedImage(img));
	}
}
