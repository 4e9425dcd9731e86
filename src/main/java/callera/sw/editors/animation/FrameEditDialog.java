/*
 * Edits one animation frame in a reusable modal dialog. reset must run before each showing,
 * because it loads the frame (or none, when adding), its animation and the starting duration. The
 * change button stores a chosen image in newImage, and the paint button sends the existing frame
 * to an outside editor. ok passes the image and duration to the static applyFrame, which changes
 * the EditableAnimation. The static half and chooseImage helpers also serve the import dialog.
 */
package callera.sw.editors.animation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import callera.core.lib.G;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.data.EditableAnimation;
import callera.sw.data.Frame;
import callera.sw.editors.font.FontPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.OkCancelDialog;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;

/**
 * Modal dialog that adds one frame to an animation or edits one: its image and its duration in
 * milliseconds. In a mobile project the image given is the full (@2x) one and the standard frame
 * gets a half-size copy.
 */
@SuppressWarnings("serial")
public class FrameEditDialog extends OkCancelDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int PREVIEW_SIZE = 160;
	
	private CalleraDoc doc;
	
	/**
	 * Set only by reset, which ok and the paint button depend on; before the first reset they are
	 * 0 and null.
	 */
	private int index;
	private Frame frame;
	private EditableAnimation model;
	
	/** The image chosen in this dialog; null keeps the frame's own. */
	private BufferedImage newImage;
	
	private JLabel imageLabel;
	private JSpinner duration;
	private JButton paintButton;
	
	public FrameEditDialog(CalleraDoc doc, JFrame owner)
	{
		super(owner, lang.get("sprite.frame.title.edit"), 400, 330);
		this.doc = doc;
		
		add(createContentPanel(), BorderLayout.CENTER);
	}
	
	/**
	 * @param index the frame's index, or -1 to find the frame by identity.
	 * @param frame the frame to edit, or null (with -1) to add a new frame at the end.
	 */
	public void reset(int index, Frame frame, EditableAnimation model)
	{
		this.index = index;
		this.frame = frame;
		this.model = model;
		newImage = null;
		
		setTitle(lang.get(frame == null ? "sprite.frame.title.add" : "sprite.frame.title.edit"));
		
		// 100 ms is used only when adding to an animation with no frames.
		int d = 100;
		
		if(frame != null)
		{
			d = frame.getDuration();
		}
		
		else if(model.getNumFrames() > 0)
		{
			// A new frame takes the duration of the last one.
			d = model.getFrame(model.getNumFrames() - 1).getDuration();
		}
		
		// Clamped to 1, the spinner's lowest value, so a stored duration of 0 or less still gives
		// a valid value.
		duration.setValue(Math.max(1, d));
		// Painting needs an existing frame to send out, so the button is off while adding.
		paintButton.setEnabled(frame != null);
		showImage(frame == null ? null : frame.getImage());
	}
	
	private void showImage(Image img)
	{
		imageLabel.setIcon(new ImagePanelIcon(Color.LIGHT_GRAY, img, PREVIEW_SIZE, PREVIEW_SIZE));
		imageLabel.repaint();
	}
	
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.BG_COLOR);
		
		imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		imageLabel.setIcon(new ImagePanelIcon(Color.LIGHT_GRAY, null, PREVIEW_SIZE, PREVIEW_SIZE));
		panel.addGenericRow(lang.get("sprite.frame.image"), imageLabel);
		
		JPanel buttons = new JPanel();
		buttons.setOpaque(false);
		
		JButton change = new GroupButton(0);
		change.setAction(new AbstractAction(lang.get("sprite.frame.image.change"))
		{
			public void actionPerformed(ActionEvent e)
			{
				BufferedImage img = chooseImage(FrameEditDialog.this);
				
				if(img != null)
				{
					newImage = img;
					showImage(img);
				}
			}
		});
		buttons.add(change);
		
		paintButton = new GroupButton(0);
		paintButton.setAction(new AbstractAction(lang.get("sprite.menu.paintimage"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// The outside editor's saves come back into the frame and this preview.
				ExternalAppLauncher.sendToImageEditor(imageLabel, frame, null, doc);
			}
		});
		buttons.add(paintButton);
		
		panel.addGenericRow("", buttons);
		
		duration = FontPage.createSpinner(100000, 1);
		panel.addGenericRow(lang.get("sprite.frame.duration"), FontPage.wrapSpinner(duration, "ms"));
		
		panel.finishBlock();
		panel.addVerticalGlue();
		
		return panel;
	}
	
	@Override
	protected void ok()
	{
		// A new frame needs an image.
		if(frame == null && newImage == null)
		{
			// Returning leaves the dialog open, so the user can still pick an image or cancel.
			return;
		}
		
		// Whether the project is mobile is read from the current game when OK is pressed. The
		// spinner's Integer is unboxed.
		applyFrame(model, index, frame, newImage, (Integer) duration.getValue(), G.getGame().isMobileProject());
		
		if(doc != null)
		{
			doc.markAsDirty();
		}
		
		// The dialog is only hidden, so the same instance can be reset and shown again.
		setVisible(false);
	}
	
	/**
	 * Adds or edits a frame. frame == null adds img at the end; otherwise the frame at index
	 * (found by identity when index is -1) gets img, or keeps its image when img is null, and the
	 * duration. In a mobile project frame is the @2x frame and the standard frame at the same
	 * index gets a half-size copy.
	 */
	public static void applyFrame(EditableAnimation anim, int index, Frame frame, BufferedImage img, int duration, boolean mobile)
	{
		if(frame == null)
		{
			if(mobile)
			{
				// In a mobile project the full image goes to the @2x list (the true flag) and a
				// half-size copy goes to the standard list, so both lists grow together.
				anim.addFrame(new Frame(img, duration), true);
				anim.addFrame(new Frame(half(img), duration));
			}
			
			else
			{
				anim.addFrame(new Frame(img, duration));
			}
			
			return;
		}
		
		// With index -1 the frame is found by indexOf, and mobile says which list to search. A
		// frame that is not found leaves everything unchanged.
		int i = index >= 0 ? index : anim.indexOf(frame, mobile);
		
		if(i < 0)
		{
			return;
		}
		
		// The frames are changed in place: the editors' frame lists hold these same objects.
		if(mobile)
		{
			// The standard frame at i comes from getFrame without the @2x flag. When img is null
			// it keeps its own image and only its duration changes.
			Frame standard = anim.getFrame(i);
			standard.setImage(img != null ? half(img) : standard.getImage());
			standard.setDuration(duration);
		}
		
		frame.setImage(img != null ? img : frame.getImage());
		frame.setDuration(duration);
	}
	
	/**
	 * A half-size copy; odd sizes round down (but never below 1 pixel).
	 */
	public static BufferedImage half(Image img)
	{
		BufferedImage b = ImageUtil.getBufferedImage(img);
		// Integer division rounds down: a 33x20 image gives 16x10, and Math.max keeps a 1x1 image
		// at 1x1.
		return GraphicsUtilities.createThumbnail(b, Math.max(1, b.getWidth() / 2), Math.max(1, b.getHeight() / 2));
	}
	
	/**
	 * Asks for an image file; null when cancelled or unreadable.
	 */
	public static BufferedImage chooseImage(Component parent)
	{
		File f = chooseImageFile(parent);
		
		if(f == null)
		{
			return null;
		}
		
		try
		{
			// Any failure while reading is logged and becomes null, so callers need only a null
			// check.
			return FileUtil.readImage(f);
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			return null;
		}
	}
	
	public static File chooseImageFile(Component parent)
	{
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileNameExtensionFilter(lang.get("sprite.frame.filechooser.filter"), "png", "gif", "jpg", "jpeg", "bmp"));
		
		if(fc.showDialog(parent, lang.get("sprite.frame.filechooser.select")) == JFileChooser.APPROVE_OPTION)
		{
			return fc.getSelectedFile();
		}
		
		return null;
	}
}
