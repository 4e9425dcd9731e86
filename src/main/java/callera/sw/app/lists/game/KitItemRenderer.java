/*
 * Renders game-kit list cells as a logo beside an HTML block: the kit name in bold over a smaller
 * description. The description comes from the desc attribute of the kit's game.xml, or from a
 * localized text for the blank-kit entry. The name is also set as the tooltip.
 */
package callera.sw.app.lists.game;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.w3c.dom.Element;

import callera.core.lib.io.IO;
import callera.sw.app.lists.AbstractItemRenderer;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;
import callera.sw.util.gfx.ImageUtil;

public class KitItemRenderer extends AbstractItemRenderer 
{		
	public KitItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super(w, h, iconWidth, iconHeight);	
		
		setHorizontalAlignment(JLabel.LEFT);
		setVerticalAlignment(JLabel.TOP);
		setHorizontalTextPosition(JLabel.RIGHT);
		setVerticalTextPosition(JLabel.TOP);
		// Icon on the left with text to its right, both top-aligned, so the two-line HTML sits
		// beside the logo; fontSize 4 sets the name size and fontSize - 2 the description size.
		setIconTextGap(10);
		
		fontSize = 4;
		
		setFont(Fonts.getPlainFont());
	}
	
	@Override
	public Image fetchIcon(Object value) 
	{
		String loc = Locations.getGameDirectory((String) value) + "/logo.png";
		
		File file = new File(loc);
		
		// Without a logo.png the bundled default icon is used, and the blank-kit entry gets that
		// same icon.
		if (file.exists())
		{
			Image img = new ImageIcon(loc).getImage();			
			return icon.prerenderIcon(ImageUtil.getBufferedImage(img));
		}
		
		if(value != null && value.equals(LanguagePack.get().get("dg.game.kits.blank")))
		{
			Image img = Loader.loadIcon("res/dialogs/game/icon_default.png").getImage();
			return icon.prerenderIcon(ImageUtil.getBufferedImage(img));
		}
		
		//Default icon
		Image img = Loader.loadIcon("res/dialogs/game/icon_default.png").getImage();
		return icon.prerenderIcon(ImageUtil.getBufferedImage(img));
	} 
	
	@Override
	public String formatText(Object value)
	{
		String s = fetchText(value).toString();		
		setToolTipText(s);
		String desc = "";
		
		String gameName = s;
		
		if(gameName != null && gameName.equals(LanguagePack.get().get("dg.game.kits.blank")))
		{
			desc = LanguagePack.get().get("dg.game.kits.blank.desc");
		}
		else
		{
			try
			{
				String url = Locations.getGameDirectory(gameName);
				
				String str = new String(FileUtil.readFile(new File(url + "/game.xml")));
				
				Element root = IO.readXMLFromString(str);
				desc = root.getAttribute("desc");
				
				// Long descriptions are cut to their first 79 characters plus ..., so a
				// 100-character desc shows as 82 characters; an empty one becomes No description.
				// Any read or parse failure is logged and leaves desc empty.
				if(desc.length() > 80)
				{
					desc = desc.substring(0, 79) + "...";
				}
				
				else if(desc.length() == 0)
				{
					desc = "No description.";
				}
			}
			
			catch(Exception ex)
			{
				Debug.error(ex);
			}
		}
		
		return "<html><b><font size=" + fontSize + ">" + 	
			s + "</font></b><br>" + 	
			"<font size=" + (fontSize - 2) + ">" + desc + "</font></html>";
	}
}
