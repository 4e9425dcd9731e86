package callera.sw.editors.animation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import callera.core.lib.G;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableAnimation;
import callera.sw.data.Frame;
import callera.sw.editors.font.FontPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.dg.DialogPanel;

/**
 * Modal dialog that gives several frames of an animation one duration.
 */
@SuppressWarnings("serial")
public class MultiFrameEditDialog extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	private CalleraDoc doc;
	private EditableAnimation model;
	private int[] indices;
	private JSpinner duration;
	
	public MultiFrameEditDialog(CalleraDoc doc, JFrame owner, EditableAnimation model, int[] indices)
	{
		super(owner, lang.get("sprite.frames.title.edit"), 340, 170, new Color(80, 80, 80), false);
		
		this.doc = doc;
		this.model = model;
		this.indices = indices;
		
		add(createContentPanel(), BorderLayout.CENTER);
		
		// Starts at the first selected frame's duration.
		if(indices.length > 0 && indices[0] < model.getNumFrames())
		{
			duration.setValue(Math.max(1, model.getFrame(indices[0]).getDuration()));
		}
	}
	
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.BG_COLOR);
		
		duration = FontPage.createSpinner(100000, 1);
		duration.setValue(100);
		panel.addGenericRow(lang.get("sprite.frame.duration"), FontPage.wrapSpinner(duration, "ms"));
		panel.finishBlock();
		panel.addVerticalGlue();
		
		return panel;
	}
	
	public JPanel createButtonPanel()
	{
		JButton okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				setDurations(model, indices, (Integer) duration.getValue(), G.getGame().isMobileProject());
				
				if(doc != null)
				{
					doc.markAsDirty();
				}
				
				setVisible(false);
			}
		});
		
		JButton cancelButton = new GroupButton(0);
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[]{ okButton, cancelButton }, 0);
	}
	
	public void cancel()
	{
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
			
			FrameEditDialog.applyFrame(anim, i, anim.getFrame(i, mobile), null, duration, mobile);
		}
	}
}
