/*
 * Lets the user pick an image file, reads it with ImageConverter, keeps it in the public model
 * field and shows a shrunken preview in the given label. On Mac and Windows it opens a native AWT
 * FileDialog, and on other systems a Swing JFileChooser with an image filter, file view and
 * preview. After a successful load it refreshes the optional PreloaderPage so that page can pick
 * up the new logo.
 */
package callera.sw.editors.game.settings;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import callera.sw.SW;
import callera.sw.editors.game.preloader.PreloaderPage;
import callera.sw.io.write.resource.ImageConverter;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;
import callera.sw.util.filechooser.ImageFileView;
import callera.sw.util.filechooser.ImageFilter;
import callera.sw.util.filechooser.ImagePreview;
import callera.sw.util.filechooser.NativeImageFilter;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;

@SuppressWarnings("serial")
public class GameLogoAction extends AbstractAction
{       
	private JLabel imageLabel;

	public Image model = null;

	/**
	 * These are the default preview bounds in pixels. The three-argument constructor replaces
	 * them, and refresh shrinks any larger image to fit.
	 */
	private int WIDTH = 120;
	private int HEIGHT = 90;

	private PreloaderPage page;
	
    public GameLogoAction (JLabel imageLabel)
    {
    	super(LanguagePack.get().get("sprite.frame.filechooser.select"));
    	this.imageLabel = imageLabel;
    }

	public GameLogoAction(JLabel imageLabel, int w, int h) 
	{
		this(imageLabel);
		WIDTH = w;
		HEIGHT = h;
	}

	public GameLogoAction(JLabel imageLabel, PreloaderPage page) 
	{
		this(imageLabel);
		this.page = page;
	}
	
	/**
	 * After this runs, refresh would dereference a null label, so the action must not fire again.
	 */
	public void dispose()
	{
		model = null;
		imageLabel = null;
		page = null;
	}
	
	public void actionPerformed(ActionEvent e)
    {
		File file = null;

		//Native AWT dialog on Mac and Windows
        if(Util.isMacOSX() || Util.isWindows())
        {
        	FileDialog fc = new FileDialog(SW.get(), LanguagePack.get().get("sprite.frame.filechooser.select"));
        	fc.setFilenameFilter(new NativeImageFilter());
        	fc.setPreferredSize(new Dimension(800, 600));
        	fc.show();
    		
    		// getFile is null when the dialog is cancelled, so file stays null and nothing is
    		// loaded.
    		if(fc.getFile() != null)
    		{
    			file = new File(fc.getDirectory(), fc.getFile());
    		}
    	}
		
		//Swing
    	else
    	{
	        JFileChooser fc = new JFileChooser();
	        fc.addChoosableFileFilter(new ImageFilter());
	        fc.setAcceptAllFileFilterUsed(false);
	        fc.setFileView(new ImageFileView());
	        fc.setAccessory(new ImagePreview(fc));
	        int returnVal = fc.showDialog(SW.get(), LanguagePack.get().get("sprite.frame.filechooser.select"));
	        	
	        if(returnVal == JFileChooser.APPROVE_OPTION) 
	        {
	            file = fc.getSelectedFile();        
	        }
		}
        
        if(file != null)
        {
        	try
        	{
        		// If read throws, model keeps its previous image. The page is refreshed only after
        		// the label update succeeds.
        		model = ImageConverter.read(file);
            	refresh(model);
            	
            	if(page != null)
            	{
            		page.refresh();
            	}	
        	}
        
        	catch(Exception ex)
        	{
				Debug.error(ex);
			}
        }
    }
	
	/**
	 * A null image shows the warning icon. Width is tested before height, and the height test sees
	 * the result of any width shrink. For example, with a 300x200 image and 120x90 bounds, both
	 * calls to createThumbnail run.
	 */
	public void refresh(Image model)
	{
		this.model = model;
		
		if(model == null)
		{
			imageLabel.setIcon(Loader.getWarningIcon());
		}
		
		else
		{
			Image img = model;
			
			if(img.getWidth(null) > WIDTH)
			{
				img = GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), WIDTH);
			}
			
			if(img.getHeight(null) > HEIGHT)
			{
				img = GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), HEIGHT);
			}

			imageLabel.setIcon(new ImageIcon(img));
		}
	}
	
	/**
	 * This returns the stored reference itself, which is null until an image has been loaded or
	 * set.
	 */
	public Image getLogo()
	{
		return model;
	}
}
