/*
 * Action that picks an image file and shows it as a snippet icon. On platforms other than macOS
 * and Windows it uses a Swing file chooser, and on those two a native AWT FileDialog. Both start
 * in the behavior-icons folder. The file is read through ImageConverter into model, and refresh
 * shows a copy no larger than 64 pixels in the label. getImage runs refresh again, so reading the
 * image also resets the label and returns the displayed copy, or the warning icon's image when
 * there is no model.
 */
package callera.sw.editors.snippet;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import callera.core.engine.snippet.ISnippet;
import callera.sw.SW;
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

public class SnippetIconAction extends AbstractAction
{
	private JLabel imageLabel;
	
	/**
	 * Keeps the image at full size; the label shows a scaled copy.
	 */
	public Image model = null; 
	public ISnippet snippet;
	
	/**
	 * Width is checked against its bound before height, and each bound can shrink the image on its
	 * own.
	 */
	private int WIDTH = 64;
	private int HEIGHT = 64;
	
	public SnippetIconAction(ISnippet snippet, JLabel imageLabel)
	{
		super(LanguagePack.get().get("sprite.frame.filechooser.select"));
		this.imageLabel = imageLabel;
		this.snippet = snippet;
	}
	
	/**
	 * refresh and getImage use the label, so they should be called only before dispose.
	 */
	public void dispose() 
	{
		model = null;
		imageLabel = null;
	}

	public void actionPerformed(ActionEvent e)
	{
		File file = null;
		
		if(!Util.isMacOSX() && !Util.isWindows())
		{
			JFileChooser fc = new JFileChooser();
			fc.addChoosableFileFilter(new ImageFilter());
			fc.setAcceptAllFileFilterUsed(false);
			fc.setCurrentDirectory(new File("data/behavior-icons/"));
	
			fc.setFileView(new ImageFileView());
			fc.setAccessory(new ImagePreview(fc));
				
			// Only APPROVE_OPTION sets file, so a cancel ends the action with nothing changed.
			int returnVal = fc.showDialog(SW.get(), LanguagePack.get().get("sprite.frame.filechooser.select"));
			
			if(returnVal == JFileChooser.APPROVE_OPTION) 
			{
				file = fc.getSelectedFile();
			}
		}
		
		else
		{
			FileDialog fc = new FileDialog(SW.get(), LanguagePack.get().get("sprite.frame.filechooser.select"), FileDialog.LOAD);
			fc.setFilenameFilter(new NativeImageFilter());
			fc.setDirectory(new File("data/behavior-icons/").getAbsolutePath());
			fc.setPreferredSize(new Dimension(800, 600));
			fc.setVisible(true);
			
			// getFile is null when the dialog is closed without a choice.
			if(fc.getFile() != null)
			{
				file = new File(fc.getDirectory(), fc.getFile());
			}
		}
		
		if(file != null)
		{
			try
			{
				// If the read throws, the exception is logged and model keeps its earlier image.
				model = ImageConverter.read(file);
				refresh(model);
			}

			catch(Exception ex)
			{
				Debug.error(ex);
			}
		}
	}
		
	public Image refresh(Image model)
	{
		this.model = model;
		
		if(model == null)
		{
			imageLabel.setIcon(Loader.getWarningIcon());
			return Loader.getWarningIcon().getImage();
		}
		
		else
		{
			Image img = model;					
				
			// For example, a 200-pixel-wide image is first reduced with createThumbnail at 64, and
			// its height is then checked against 64 again; the cast requires a BufferedImage
			// whenever scaling happens.
			if(img.getWidth(null) > WIDTH)
			{
				img = GraphicsUtilities.createThumbnail((BufferedImage) img, WIDTH);
			}
				
			if(img.getHeight(null) > HEIGHT)
			{
				img = GraphicsUtilities.createThumbnail((BufferedImage) img, HEIGHT);
			}
	
			imageLabel.setIcon(new ImageIcon(img));	
			
			return img;
		}
	}
		
	/**
	 * Returns the displayed copy, possibly a thumbnail, rather than the full-size model.
	 */
	public Image getImage()
	{
		return refresh(model);
	}
}
