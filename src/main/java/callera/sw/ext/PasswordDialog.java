/*
 * Shows a dialog with a username field, a password field and a continue/cancel button pair. Both
 * fields report to verifyText, which marks each field and enables continue only while neither
 * field holds bad input. Continue checks both fields again and, if they pass, clears the canceled
 * flag and hides the dialog. Cancel and cancel() only hide it, so canceled stays true. Callers
 * read canceled(), getUsername() and getPassword() once the dialog is hidden; verify uses
 * okButton, so createButtonPanel must run before createContentPanel.
 */
package callera.sw.ext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.sw.SW;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.CalleraDialog;

public class PasswordDialog extends CalleraDialog implements FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	
	private AutoVerifyField nameField;
	private AutoVerifyField passwordField;
	private GroupButton okButton;
	/**
	 * True until the continue action succeeds; nothing shown sets it back to true afterwards.
	 */
	private boolean canceled;
	
	public PasswordDialog(String name)
	{
		super(SW.get(), name, 300, 200, Theme.BORDER_COLOR);
		
		// Starts canceled so that hiding the dialog by any path other than a successful continue
		// reports a cancel.
		canceled = true;
	}
	
	public String getUsername()
	{
		// Returned as typed, untrimmed, although verifyText trims the text to test for emptiness.
		return nameField.getText();
	}
	
	public String getPassword()
	{
		return passwordField.getText();
	}
	
	public boolean canceled()
	{
		return canceled;
	}
	
	public void cancel()
	{
		setVisible(false);
	}
	
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		
		nameField = new AutoVerifyField(16, this, "");
		nameField.disableErrorIcon();
		panel.addTextField("Username", nameField);
			
		passwordField = new AutoVerifyField(16, this, "", true);
		passwordField.disableErrorIcon();
		panel.addTextField("Password", passwordField);
				
		panel.finishBlock();	
		// Sets the continue button's enabled state and default-button role for the fields as first
		// created.
		verify();
		return panel;
	}
	
	public JPanel createButtonPanel() 
	{
		GroupButton yesButton = new GroupButton(0);
		GroupButton noButton  = new GroupButton(0);
		// Kept in a field because verify and verifyText both toggle its enabled state.
		okButton = yesButton;
		
		yesButton.setAction(new AbstractAction(lang.get("globals.continue"))
		{
			@Override 
			public void actionPerformed(ActionEvent evt) 
			{
				// Checks both fields again at click time; on failure the dialog stays open and
				// canceled stays true.
				if(verify())
				{
					canceled = false;
					setVisible(false);
				}
			}
		});
		
		noButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			@Override 
			public void actionPerformed(ActionEvent e) 
			{
				setVisible(false);
			}
		});
		
		// Cancel comes first on macOS and Linux and continue first elsewhere; the last argument is
		// the continue button's index in each array.
		if(Util.isMacOSX() || Util.isLinux())
		{
			JButton[] buttons = { noButton, yesButton };
			return ButtonBarFactory.createButtonBar(this, buttons, 1);
		}
		
		else
		{
			JButton[] buttons = { yesButton, noButton };
			return ButtonBarFactory.createButtonBar(this, buttons, 0);
		}
	}
	
	private boolean verify()
	{
		boolean ok = nameField.verify();
		// The password check sits before && so it runs even when the name check already failed,
		// letting both fields update their state.
		ok         = passwordField.verify() && ok;

		okButton.setEnabled(ok);
		getRootPane().setDefaultButton(okButton);
		
		return ok;
	}
	
	@Override
	public boolean verifyText(JTextField field, String text) 
	{
		// Returns false until passwordField exists, since the checks below read both fields and
		// okButton.
		if(passwordField == null)
			return false;
		
		// Trimming makes whitespace-only input count as empty, so "  " becomes "" and fails.
		if(text != null)
			text = text.trim();
		
		boolean nullText  = (text == null);
		boolean emptyText = (nullText || text.length() == 0);
		boolean result = true;
		
		if(field.equals(nameField.getTextField()))
		{
			result = (!nullText && !emptyText);
			nameField.setState(result);
		}
		
		if(field.equals(passwordField.getTextField()))
		{
			result = (!nullText && !emptyText);
			passwordField.setState(result);
		}
		
		// The returned result covers only the field being checked, while the button combines both
		// fields, so one valid field cannot enable continue while the other is bad.
		boolean ok = !nameField.isBadInput() && !passwordField.isBadInput();
		
		okButton.setEnabled(ok);
		
		return result;
	}
}
