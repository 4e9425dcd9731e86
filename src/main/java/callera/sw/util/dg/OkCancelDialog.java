/*
 * Base for dialogs with OK and Cancel buttons. Both actions hide the dialog without disposing it
 * and set ok, so the caller can read ok and the subclass's fields after the dialog closes.
 * Subclasses may override ok() to check or collect input, calling super to record the choice.
 */
package callera.sw.util.dg;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;

/**
 * A dialog with an OK and a Cancel button on a curved bar. Both hide it; ok tells which one did.
 * The content is added by the subclass.
 */
@SuppressWarnings("serial")
public abstract class OkCancelDialog extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * false until OK is pressed. cancel resets it, so reopening the dialog and cancelling reports
	 * false again.
	 */
	protected boolean ok = false;
	
	public OkCancelDialog(JFrame owner, String title, int width, int height)
	{
		super(owner, title, width, height, new Color(80, 80, 80), false);
	}
	
	/**
	 * Runs when OK is pressed.
	 */
	protected void ok()
	{
		ok = true;
		setVisible(false);
	}
	
	public JPanel createButtonPanel()
	{
		JButton okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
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
		ok = false;
		setVisible(false);
	}
}
