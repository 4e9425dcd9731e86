/*
 * Opens a dialog around a PackPanel for editing a resource pack's name, description and icon, with
 * a save button and a cancel button. The panel is handed the save button and enables it as the
 * name changes. Pressing save verifies the panel, commits to the Pack and hides the dialog. Cancel
 * sets the result to 2 for getResult.
 */
package callera.sw.app.center.create;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import callera.core.lib.Pack;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class PackPropertiesDialog extends CalleraDialog
{	
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 500;
	/**
	 * 35 pixels taller than FolderPropertiesDialog, whose panel has a shorter description area and
	 * no hint rows.
	 */
	public static final int HEIGHT = 385;
	
	private Pack model;
	private PackPanel panel;
	private AbstractButton okButton;
	/**
	 * Stays 0 after a save; only cancel sets it, to 2.
	 */
	private int result = 0;
	
	public PackPropertiesDialog(JFrame owner, Pack p)
	{
		super
		(
			owner,
			lang.get("pack.edit.title"),
			WIDTH,
			HEIGHT,
			new Color(80, 80, 80),
			false
		);
		
		model = p;
		// The model is stored before the content panel is built, because PackPanel reads it and
		// the save button during construction.
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}
	
	public int getResult()
	{
		return result;
	}
	
	@Override
	public JComponent createContentPanel()
	{
		return panel = new PackPanel(model, okButton);
	}

	@Override
	public JPanel createButtonPanel()
	{		
		// Kept in a field so that createContentPanel passes this same button to the panel.
		okButton = new GroupButton(SwingConstants.HORIZONTAL);
		
		JButton cancelButton = new GroupButton(SwingConstants.HORIZONTAL);
		
		okButton.setAction(new AbstractAction(lang.get("globals.savechanges"))
		{
			public void actionPerformed(ActionEvent e)
			{				
				// Commits and closes only when the name passes; otherwise the dialog stays open.
				if(panel.verify())
				{
					panel.commitChanges(); 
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
		
		return ButtonBarFactory.createButtonBar(this, new AbstractButton [] {okButton, cancelButton }, 0);
	}

	@Override
	public void cancel()
	{
		// Marks the dialog as cancelled and hides it without changing the pack.
		result = 2;
		setVisible(false);		
	}
}
