package callera.sw.app.filewatcher;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JComponent;
import javax.swing.JLabel;

import callera.core.lib.G;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableSprite;
import callera.sw.data.Frame;
import callera.sw.editors.actor.appearance.AppearancePage;
import callera.sw.editors.animation.AnimationEditor;
import callera.sw.editors.animation.ImagePanelIcon;
import callera.sw.editors.background.BackgroundPage;
import callera.sw.util.FileUtil;
import callera.sw.util.debug.Debug;

/**
 * Reloads an image from disk into a Frame and refreshes whatever shows it.
 */
public class ImageSyncTask implements SyncTask
{
	private Frame frame;
	private JComponent c;
	private Object sprite;
	private Object page;
	
	/**
	 * @param sprite 'sprite' is the object that will be marked as must write, and may
	 * be of the following types: EditableSprite, EditableBackground or null if there 
	 * is no project object to mark.
	 *
	 * @param page 'page' is the appropriate page to update. May be one of the following
	 * types: CalleraDoc, BackgroundPage, AppearancePage or null if not needed.
	 */
	public ImageSyncTask(JComponent c, Frame img, Object sprite, Object page)
	{
		frame = img;
		this.c = c;
		this.sprite = sprite;
		this.page = page;
	}
	
	public void syncFile(int ID, File file)
	{
		try
		{
			BufferedImage img = FileUtil.readImage(new FileInputStream(file));
			// The frame is updated before any display code reads frame.getImage().
			frame.setImage(img);
			
			if(c instanceof JLabel)
			{
				JLabel imgLabel = (JLabel) c;
				// A new icon sized to the reloaded image. For example, a 32x48 file gives a 32x48
				// icon.
				imgLabel.setIcon
				(
					new ImagePanelIcon
					(
						Color.LIGHT_GRAY,
						frame.getImage(),
						frame.getImage().getWidth(null),
						frame.getImage().getHeight(null)
					)
				);
			}
				
			else if(c instanceof AnimationEditor)
			{
				// Mobile projects also refresh the retina version before the normal refresh.
				if(frame != null && G.getGame().isMobileProject())
	        	{
	        		((AnimationEditor)c).refreshPageForRetina(frame);
	        	}
				
				((AnimationEditor) c).refresh();
			}
			
			// A sprite and a background are checked separately, and any other type is ignored.
			if(sprite != null)
			{
				if(sprite instanceof EditableSprite)
				{
					((EditableSprite) sprite).markAsMustWrite();	
				}
				
				if(sprite instanceof EditableBackground)
				{
					((EditableBackground) sprite).markAsMustWrite();		
				}
			}
			
			if(page != null)
			{
				if(page instanceof CalleraDoc)
				{
					((CalleraDoc) page).markAsDirty();
				}
				
				if(page instanceof BackgroundPage)
				{
					((BackgroundPage) page).setDirty();	
				}
				
				if(page instanceof AppearancePage)
				{
					((AppearancePage) page).setDirty();	
				}
			}
			
			// c must not be null. Otherwise this throws after the marks above are already made,
			// and the error is only logged.
			c.revalidate();
			c.repaint();
			Debug.log("Synced image: " + file.getName());
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
	}
}
