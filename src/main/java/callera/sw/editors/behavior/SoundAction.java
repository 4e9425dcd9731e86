/*
 * Button action that opens a SoundChooser preset with the last picked clip, stores the user's
 * choice in model and shows the clip's name as imageLabel's text. actionPerformed wraps the
 * chooser in the task manager's preShowDialog and postShowDialog calls. choose() returns a pick
 * without touching the label, and refresh applies a value. A null pick clears the label text but
 * leaves model unchanged.
 */
package callera.sw.editors.behavior;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;

import callera.core.engine.sound.ISoundClip;
import callera.sw.SW;
import callera.sw.editors.snippet.vars.SoundChooser;

/**
 * An AbstractAction that lets a user pick a sound for the field that launched it.
 * */
@SuppressWarnings("serial")
public class SoundAction extends AbstractAction implements MyAbstractAction
{
	private JLabel imageLabel;
	/**
	 * The last clip that was applied, passed to the chooser as its starting selection.
	 */
	public ISoundClip model = null;
	
	/**
	 * The defaults 90, 60 and 0 never survive construction, because both constructors end up
	 * assigning w, h and p here.
	 */
	private int WIDTH = 90;
	private int HEIGHT = 60;
	private int PADDING = 0;

	public SoundAction(SnippetSheet snippetSheet, JLabel imageLabel, int w, int h, int p)
	{
		this(snippetSheet.lang.get("sound.choose"), imageLabel, w, h, p);
	}
	
	public SoundAction(String title, JLabel imageLabel, int w, int h, int p)
	{
		super(title);
		this.imageLabel = imageLabel;
		WIDTH = w;
		HEIGHT = h;
		PADDING = p;
	}
	
	public void dispose()
	{
		model = null;
		imageLabel = null;
	}

	public void actionPerformed(ActionEvent e) 
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		refresh(chooseType());
		
		SW.get().getApp().getTaskManager().postShowDialog(false);
	}

	private ISoundClip chooseType()
	{
		SoundChooser chooser = new SoundChooser(model);
		ISoundClip result = chooser.getChosenSound();		
		// The result is read before dispose is called.
		chooser.dispose();
		return result;
	}

	public Object choose()
	{
		return chooseType();
	}

	public void refresh(Object model)
	{
		// The parameter shadows the field, and a non-null value that is not an ISoundClip throws
		// ClassCastException here.
		ISoundClip clip = (ISoundClip)model;
		
		if(clip == null)
		{
			imageLabel.setText("");
			return;
		}
		
		this.model = clip;			
		imageLabel.setText(clip.getName());
	}

	public Icon getImageIcon()
	{
		// Returns whatever icon the label already has, since this class sets only the label's
		// text.
		return imageLabel.getIcon();
	}
	
	public void setImageLabel(JLabel imageLabel)
	{
		this.imageLabel = imageLabel;
	}
}
