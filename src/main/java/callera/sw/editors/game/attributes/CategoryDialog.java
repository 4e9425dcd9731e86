/*
 * Shows a small dialog for renaming an AttributeCategory through a single name field that starts
 * with the category's current name. The field is built with this dialog as its FieldVerifier, so
 * verifyText decides whether a name is acceptable and enables or disables the save button to
 * match. Saving writes the name back only when the field verifies. Cancelling drops the model
 * reference and hides the dialog without touching the category.
 */
package callera.sw.editors.game.attributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.core.lib.AttributeCategory;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
public final class CategoryDialog extends CalleraDialog implements FieldVerifier
{
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 250;
	public static final int HEIGHT = 125;
	
	private AbstractButton okButton;
	
	private AttributeCategory model;
	private AutoVerifyField nameField;
	
	public CategoryDialog(JFrame owner, AttributeCategory model)
	{
		super(owner, lang.get("att.cat.rename"), WIDTH, HEIGHT, new Color(80, 80, 80), false);
		
		// The model must be set before createContentPanel runs, because building the name field
		// reads model.getName().
		this.model = model;
		add(createContentPanel(), BorderLayout.CENTER);
		// The dialog is shown only after its content panel has been added.
		setVisible(true);
	}
	
	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.EDITOR_BG_COLOR);
						
		// Passing this dialog as the verifier routes every check of the field through verifyText
		// below.
		nameField = new AutoVerifyField(this, "");
		nameField.setText(model.getName());
		panel.addTextField(lang.get("att.name"), nameField);
		
		panel.finishBlock();
		panel.addVerticalGlue();

		return panel;
	}
	
	@Override
	public JPanel createButtonPanel()
    {	
		okButton = new GroupButton(0);
		JButton cancelButton = new GroupButton(0);
		
		okButton.setAction(new AbstractAction(lang.get("globals.savechanges"))
		{			
			public void actionPerformed(ActionEvent e)
			{
				// If the name fails verification, nothing is written and the dialog stays open.
				if(verify())
				{
					model.setName(nameField.getText());
					setVisible(false);
				}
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
		// Nothing was written to the category before this point, so it keeps its old name.
		model = null;
		setVisible(false);
	}
	
	protected boolean verify()
	{
		if(!nameField.verify())
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public boolean verifyText(JTextField field, String text)
	{
		// Trimming first means a name of only spaces, such as "   ", becomes empty and is
		// rejected, which disables the save button.
		text = text.trim();
		boolean result = text != null && text.length() > 0;
		okButton.setEnabled(result);
		return result;
	}
}
