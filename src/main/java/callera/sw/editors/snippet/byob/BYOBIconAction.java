/*
 * Lets the user pick an image file and shows it on a given label, shrunk to at most 32 pixels a
 * side. actionPerformed opens a Swing file chooser on platforms other than macOS and Windows, and
 * the native AWT file dialog on those two. It loads the chosen file into model and passes it to
 * refresh. Both refresh and getImage redraw the label, and a null model shows the warning icon.
 */
package callera.sw.editors.snippet.byob;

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

public class BYOBIconAction extends AbstractAction
{
	private JLabel imageLabel;
	/**
	 * The full-size loaded image; the label shows a scaled copy of it.
	 */
	public Image model = null;
	private int WIDTH = 32;
	private int HEIGHT = 32;
	
	public BYOBIconAction(JLabel imageLabel)
	{
		super(LanguagePack.get().get("sprite.frame.filechooser.select"));
		this.imageLabel = imageLabel;
	}

	public void dispose()
	{
		model = null;
		imageLabel = null;
	}
	
	@Override public void actionPerformed(ActionEvent e)
	{
		File file = null;

		if(!Util.isMacOSX() && !Util.isWindows())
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
		else
		{	
			FileDialog fc = new FileDialog(SW.get(), LanguagePack.get().get("sprite.frame.filechooser.select"));
			fc.setFilenameFilter(new NativeImageFilter());
			fc.setPreferredSize(new Dimension(800, 600));
			fc.show();
			
			if(fc.getFile() != null)
			{
				file = new File(fc.getDirectory(), fc.getFile());	
			}	
		}
		
		if(file != null)
		{
			// If reading fails, the error is logged and both model and the label keep their
			// previous values.
			try
			{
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

		Image img = model;
		
		// Width and height are checked separately, and scaling needs the image to be a
		// BufferedImage. A 64x16 image, for example, is shrunk only by the width check.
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

	/**
	 * Returns the image on display, which may be scaled, not the full-size model, and redraws the
	 * label.
	 */
	public Image getImage()
	{
		return refresh(model);
	}
}
