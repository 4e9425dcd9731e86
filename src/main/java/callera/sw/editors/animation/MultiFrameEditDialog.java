/*
 * Edits the duration of several animation frames at once. The constructor builds the spinner and
 * seeds it from the first selected frame. ok() writes that one value into every selected frame
 * through setDurations, marks the document dirty and hides the dialog. setDurations is static, so
 * it can run without the dialog.
 */
package callera.sw.editors.animation;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSpinner;

import callera.core.lib.G;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableAnimation;
import callera.sw.editors.font.FontPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.OkCancelDialog;

/**
 * Modal dialog that gives several frames of an animation one duration.
 */
@SuppressWarnings("serial")
public class MultiFrameEditDialog extends OkCancelDialog
{
	/**
	 * Shared by all instances and looked up once, when the class loads.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	private CalleraDoc doc;
	private EditableAnimation model;
	private int[] indices;
	private JSpinner duration;
	
	public MultiFrameEditDialog(CalleraDoc doc, JFrame owner, EditableAnimation model, int[] indices)
	{
		// The title comes from the language pack, and the dialog is sized 340x170.
		super(owner, lang.get("sprite.frames.title.edit"), 340, 170);
		
		this.doc = doc;
		this.model = model;
		this.indices = indices;
		
		// This must run before the seeding below, because createContentPanel is what creates the
		// duration spinner.
		add(createContentPanel(), BorderLayout.CENTER);
		
		// Starts at the first selected frame's duration.
		if(indices.length > 0 && indices[0] < model.getNumFrames())
		{
			// Math.max keeps the value at least 1, the spinner's minimum; a frame stored with 0
			// shows as 1.
			duration.setValue(Math.max(1, model.getFrame(indices[0]).getDuration()));
		}
	}
	
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.BG_COLOR);
		
		// The range is 1 to 100000 ms; 100 stays as the value when no valid frame is selected.
		duration = FontPage.createSpinner(100000, 1);
		duration.setValue(100);
		panel.addGenericRow(lang.get("sprite.frame.duration"), FontPage.wrapSpinner(duration, "ms"));
		panel.finishBlock();
		panel.addVerticalGlue();
		
		return panel;
	}
	
	@Override
	protected void ok()
	{
		// The cast holds because the spinner model is built from Integers. The mobile flag comes
		// from the current game, so @2x frames follow along in mobile projects.
		setDurations(model, indices, (Integer) duration.getValue(), G.getGame().isMobileProject());
		
		if(doc != null)
		{
			doc.markAsDirty();
		}
		
		setVisible(false);
	}
	
	/**
	 * Sets the duration of the frames at the given indices (and of their @2x frames in a mobile
	 * project), keeping their images. Indices outside the animation are skipped.
	 */
	public static void setDurations(EditableAnimation anim, int[] indices, int duration, boolean mobile)
	{
		for(int i : indices)
		{
			if(i < 0 || i >= anim.getNumFrames())
			{
				continue;
			}
			
			// The frame's current image, read with the same mobile flag, is passed straight back,
			// so only the duration given here changes.
			FrameEditDialog.applyFrame(anim, i, anim.getFrame(i, mobile), null, duration, mobile);
		}
	}
}
