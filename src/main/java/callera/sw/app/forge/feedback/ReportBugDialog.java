/*
 * Builds a titled dialog for reporting a bug in an online resource, with a ReportBugSheet as
 * content and Submit and Cancel buttons below. The Submit button is created in createButtonPanel
 * and handed to the sheet, which keeps it enabled only while the form is filled in. Pressing it
 * makes the sheet post the report and then hides the dialog.
 */
package callera.sw.app.forge.feedback;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.sw.app.forge.OnlineResource;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
public final class ReportBugDialog extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 520;
	public static final int HEIGHT = 410;
		
	private AbstractButton okButton;
	private ReportBugSheet panel;
	private OnlineResource r;
	
	public ReportBugDialog(JFrame owner, OnlineResource r)
	{		
		super(owner, lang.get("forge.bug.title", new String[]{r.getName()}), WIDTH, HEIGHT, new Color(80, 80, 80), false);
		this.r = r;
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}
	
	// content panel
	
	@Override
	public JComponent createContentPanel()
	{
		// Expects okButton to exist already from createButtonPanel, because the sheet disables it
		// in its constructor; panel is kept so the Submit action can reach it.
		return panel = new ReportBugSheet(okButton, r);
	}

	// button panel
	
	@Override
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		JButton cancelButton = new GroupButton(0);
		
		okButton.setAction(new AbstractAction(lang.get("globals.submit"))
		{
			public void actionPerformed(ActionEvent e)
			{
				panel.submit();
				// Hiding happens after submit returns, whether the upload worked or failed, since
				// submit shows its own result message.
				setVisible(false);
			}
		});
		
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { okButton, cancelButton }, 0);
	}

	@Override
	public void cancel()
	{
		setVisible(false);
	}
}
