/*
 * Extends the game logo action so that a folder's icon row can reuse its image picking. refresh
 * lets the parent show the chosen image first, and only when there is none does it put the
 * standard folder image on the label.
 */
package callera.sw.app.center.create;

import java.awt.Image;

import javax.swing.JLabel;

import callera.core.lib.Folder;
import callera.sw.editors.game.settings.GameLogoAction;
import callera.sw.util.Loader;

/**
 * The button action of a folder's icon row: picks an image file for the folder's icon and shows
 * it. A folder without an icon of its own shows the standard folder image.
 */
@SuppressWarnings("serial")
public class FolderIconAction extends GameLogoAction
{
	private final Folder folder;
	private final JLabel imageLabel;
	
	public FolderIconAction(Folder folder, JLabel imageLabel)
	{
		super(imageLabel);
		
		this.folder = folder;
		this.imageLabel = imageLabel;
	}
	
	@Override
	public void refresh(Image icon)
	{
		super.refresh(icon);
		
		// super.refresh has already run, so this icon and tooltip are the last ones set when icon
		// is null. A null folder leaves the label without a tooltip.
		if(icon == null)
		{
			imageLabel.setIcon(Loader.loadIcon("res/libraries/folder.png"));
			imageLabel.setToolTipText(folder == null ? null : folder.getName());
		}
	}
	
	/**
	 * The icon chosen for the folder, or null for the standard one.
	 */
	public Image getImage()
	{
		return getLogo();
	}
}
