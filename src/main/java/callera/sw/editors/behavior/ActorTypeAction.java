/*
 * Fills a behavior-sheet attribute with an actor type. A click brackets a modal ActorChooser
 * between the task manager's preShowDialog and postShowDialog calls. The chooser opens on the
 * current choice, and a non-null result is passed to refresh, which stores it and puts the type's
 * name on the label.
 */
package callera.sw.editors.behavior;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;

import callera.core.engine.actor.IActorType;
import callera.sw.SW;
import callera.sw.editors.snippet.vars.ActorChooser;

/**
 * Lets the user pick an actor type for an attribute of a behavior sheet.
 */
@SuppressWarnings("serial")
public class ActorTypeAction extends AbstractAction implements MyAbstractAction
{
	private JLabel imageLabel;
	public IActorType model = null;
	

	public ActorTypeAction(SnippetSheet sheet, JLabel imageLabel, int w, int h, int p, boolean compact)
	{
		// Compact mode gives the button no text.
		super(compact ? "" : sheet.lang.get("actortype.chooser.title"));
		this.imageLabel = imageLabel;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		Object chosen = choose();
		
		// A null result means nothing was chosen, so the previous choice stays.
		if(chosen != null)
		{
			refresh(chosen);
		}
		
		// Called after the dialog closes, pairing the preShowDialog call above.
		SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	public Object choose()
	{
		// The chooser opens on the current choice and is disposed once its result has been read.
		ActorChooser chooser = new ActorChooser(model);
		IActorType result = chooser.getChosenActor();
		chooser.dispose();
		return result;
	}
	
	/**
	 * Null clears the choice.
	 */
	public void refresh(Object model)
	{
		// The cast accepts only an IActorType or null; any other object throws ClassCastException.
		this.model = (IActorType) model;
		
		if(imageLabel == null)
		{
			return;
		}
		
		// Clearing also removes the label's icon.
		if(this.model == null)
		{
			imageLabel.setText("");
			imageLabel.setIcon(null);
			return;
		}
		
		imageLabel.setText(this.model.getName());
		imageLabel.setToolTipText(this.model.getName());
	}
	
	public Icon getImageIcon()
	{
		return imageLabel == null ? null : imageLabel.getIcon();
	}
	
	public void setImageLabel(JLabel imageLabel)
	{
		this.imageLabel = imageLabel;
		refresh(model);
	}
	
	public void dispose()
	{
		model = null;
		imageLabel = null;
	}
}
