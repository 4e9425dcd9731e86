/*
 * Renders list cells as an image above a bold, centered HTML caption, reusing one JLabel for every
 * cell. Subclasses supply the image through fetchIcon, and while it returns null the shared
 * spinner is shown instead. For AbstractList lists, rollover and delete-button state are copied
 * from the list into the AbstractListIcon before the image is set.
 */
package callera.sw.app.lists;

import java.awt.Component;
import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import callera.core.lib.Folder;
import callera.sw.lnf.Theme;
import callera.sw.util.Fonts;
import callera.sw.util.Loader;
import callera.sw.util.gfx.ImageUtil;

@SuppressWarnings("serial")
public abstract class AbstractItemRenderer extends JLabel implements ListCellRenderer
{
	public static final int DEFAULT_WIDTH = 92;
	public static final int DEFAULT_HEIGHT = 80;
	
	public static final int DEFAULT_ICON_WIDTH = 80;
	public static final int DEFAULT_ICON_HEIGHT = 80;
	
	private static ImageIcon img = Loader.loadIcon("res/global/spinner2.gif");
	
	protected AbstractListIcon icon;
	private Image cache;
	private int iconWidth;
	private int iconHeight;
	
	protected int fontSize = 3;
	
	public AbstractItemRenderer(int w, int h, int iconWidth, int iconHeight)
	{
		super();
		icon = new AbstractListIcon(w, h);
		
		// Passing -1 for either icon size selects the 80-pixel default.
		if(iconWidth == -1) iconWidth = DEFAULT_ICON_WIDTH;
		if(iconHeight == -1) iconHeight = DEFAULT_ICON_HEIGHT;
		
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;

		setOpaque(false);
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.TOP);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setForeground(Theme.TEXT_COLOR);
		setIconTextGap(3);
		setFont(Fonts.getNormalFont());
	}
	
	public Component getListCellRendererComponent
	(
		JList list, 
		Object value, 
		int index, 
		boolean isSelected, 
		boolean cellHasFocus
	) 
	{		
		// The same component is returned for every cell, so each call must set its icon and text
		// again from this value.
		cache = fetchIcon(value);
		
		if(cache != null)
		{		
			if(list instanceof AbstractList)
			{
				boolean enabled = ((AbstractList) list).enableCreateNew;
				boolean rollover = ((AbstractList) list).rolloverIndex == index;
				// Delete rollover and the delete button both need enableCreateNew; drawing the
				// button also needs a parentPage.
				boolean rolloverDelete = enabled && ((AbstractList) list).rolloverDelete;
				boolean drawDelete = enabled && ((AbstractList) list).parentPage != null;
				icon.setRollover(rollover, rolloverDelete, drawDelete);
			}
			
			icon.setSelected(isSelected);
			icon.setImage(cache, iconWidth, iconHeight);
			this.setIcon(icon);
		}
		
		else
		{
			setIcon(img);
		}
		
		if(value instanceof File)
		{
			// Only the part of the name before the first dot is shown: photo.v2.png becomes photo,
			// and .hidden becomes an empty caption.
			setText(formatText(((File) value).getName().split("\\.")[0]));
		}
		
		else
		{
			setText(formatText(value));
		}
		
		return this;
	}
	
	public Image getIcon(Object value)
	{
		cache = fetchIcon(value);	
		return cache;
	}
	
	public void refreshIcon()
	{
		cache = null;
	}
	
	public abstract Image fetchIcon(Object obj);
	
	public Object fetchText(Object obj)
	{
		return obj;
	}

	public String formatText(Object txt)
	{
		String s = fetchText(txt).toString();
		
		// The tooltip keeps the full text from before truncation.
		setToolTipText(s);
		
		// A 45-character name is cut to its first 39 characters plus three dots, 42 characters in
		// all.
		if(s.length() > 40)
		{
			s = s.substring(0, 39) + "...";
		}
		
		return "<html><center><b><font size=" + fontSize + ">" + s + "</font></b></center></html>";
	}

	/**
	 * Retrieves a list-friendly icon for the given folder.
	 * 
	 * Useful in some cases for list renderers.
	 */
	public Image fetchFolderIcon(Object obj)
	{
		Folder f = (Folder) obj;
		Image img = f.getIcon();

		// Folders without their own icon fall back to the bundled folder image; the cast above
		// fails for any value that isn't a Folder.
		if(f.getIcon() == null)
		{
			img = Loader.loadIcon("res/libraries/folder.png").getImage();
		}

		return icon.prerenderIcon(ImageUtil.getBufferedImage(img));
	}
}
