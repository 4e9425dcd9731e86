/*
 * Dialog for editing a snippet's properties, built from a SnippetPropertyPanel with save and
 * cancel buttons. Save commits only after the panel verifies its input and leaves result at 0;
 * cancel sets result to 2. Both hide the dialog. The constructor shows the dialog itself, and when
 * a snippet is given it is 70 pixels shorter.
 */
package callera.sw.editors.snippet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.core.engine.base.BaseSnippet;
import callera.sw.SW;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class SnippetPropertiesDialog extends CalleraDialog
{	
	private static LanguagePack lang = LanguagePack. get();

	public static final int WIDTH = 500;
	public static final int HEIGHT = 585;
	
	private BaseSnippet model;
	private SnippetPropertyPanel panel;
	private AbstractButton okButton;
		
	/**
	 * Stays 0 on a save and becomes 2 only through cancel.
	 */
	private int result = 0;
	
	public SnippetPropertiesDialog(JFrame owner, BaseSnippet snippet)
	{
		// With no snippet the height is 585, otherwise 585 - 70 = 515.
		super(owner, lang.get("sb.edit.title"), WIDTH, (snippet == null) ? HEIGHT : HEIGHT - 70, new Color(80, 80, 80), false);
		
		model = snippet;
				
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}
			
	public int getResult()
	{
		return result;
	}
	
	public String getNameField()
	{
		return panel.nameField.getText().trim();
	}
	
	public JComponent createContentPanel()
	{
		// The panel receives okButton as it stands when the constructor calls this method.
		return (panel = new SnippetPropertyPanel(model, okButton));
	}
	
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);		
		JButton cancelButton = new GroupButton(0);
		
		okButton.setAction(new AbstractAction(lang.get("globals.savechanges"))
		{
			public void actionPerformed(ActionEvent e)
			{					
				// If verification fails the dialog stays open, so the user can correct the input.
				if(panel.verify())
				{
					panel.commitChanges();
					// Once the changes are committed, the app is told that the behaviors have
					// changed.
					SW.get().getApp().updatedBehaviors();	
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
		
		return ButtonBarFactory.createButtonBar
		(
			this, 
			
			new AbstractButton[]
			{
				okButton,
				cancelButton				
			}, 
			
			0
		);
	}
	
	public void cancel()
	{		
		result = 2;
		setVisible(false);			
	}
	
	/**
	 * Closes the panel and removes the save button's first listener before the fields are cleared,
	 * so super.dispose runs last.
	 */
	public void dispose()
	{
		removeAll();
		
		panel.close();
				
		okButton.removeActionListener(okButton.getActionListeners()[0]);
		
		okButton = null;		
		model = null;
		panel = null;
		
		super.dispose();
	}
}
