/*
 * Fills a behavior-sheet attribute with a scene. A click brackets a modal SceneChooser between the
 * task manager's preShowDialog and postShowDialog calls. The chooser opens on the current choice,
 * and a non-null result goes through refresh, which stores it and shows the scene's name on the
 * label.
 */
package callera.sw.editors.behavior;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;

import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.editors.snippet.vars.SceneChooser;

/**
 * Lets the user pick a scene for an attribute of a behavior sheet.
 */
@SuppressWarnings("serial")
public class SceneAction extends AbstractAction implements MyAbstractAction
{
	private JLabel imageLabel;
	private SceneModel model = null;
	private boolean compact;
	
	public SceneAction(SnippetSheet sheet, JLabel imageLabel, int w, int h, int p, boolean compact)
	{
		// Compact mode gives the button no text.
		super(compact ? "" : sheet.lang.get("scene.chooser.title"));
		this.imageLabel = imageLabel;
		this.compact = compact;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		SW.get().getApp().getTaskManager().preShowDialog(false);
		
		Object chosen = choose();
		
		// A null result means nothing was chosen, so the previous scene stays.
		if(chosen != null)
		{
			refresh(chosen);
		}
		
		SW.get().getApp().getTaskManager().postShowDialog(false);
	}
	
	public Object choose()
	{
		// The chooser opens on the current choice and is disposed once its result has been read.
		SceneChooser chooser = new SceneChooser(model);
		SceneModel result = chooser.getChosenScene();
		chooser.dispose();
		return result;
	}
	
	public void refresh(Object model)
	{
		// Only a SceneModel or null is accepted; any other type throws ClassCastException.
		this.model = (SceneModel) model;
		
		if(imageLabel != null)
		{
			imageLabel.setText(this.model == null ? "" : this.model.getName());
			// Clearing empties the text and removes the tooltip.
			imageLabel.setToolTipText(this.model == null ? null : this.model.getName());
		}
	}
	
	public SceneModel getChosenScene()
	{
		return model;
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
