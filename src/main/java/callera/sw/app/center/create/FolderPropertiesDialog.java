/*
 * Opens a dialog around a FolderPanel for editing a folder's name, description and icon, with a
 * save button and a cancel button. The save button is handed to the panel, which enables it as the
 * name changes. Pressing save verifies the panel, commits to the Folder and hides the dialog.
 * Cancelling sets the result to 2, which getResult reports.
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

import callera.core.lib.Folder;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class FolderPropertiesDialog extends CalleraDialog
{	
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 500;
	public static final int HEIGHT = 350;
	
	private Folder model;
	private FolderPanel panel;
	private AbstractButton okButton;
	/**
	 * Stays 0 after a save; only cancel sets it, to 2.
	 */
	private int result = 0;
	
	public FolderPropertiesDialog(JFrame owner, Folder f, boolean isNew)
	{
		super
		(
			owner,
			isNew ? lang.get("folder.edit.title.new") : lang.get("folder.edit.title"),
			WIDTH,
			HEIGHT,
			new Color(80, 80, 80),
			false
		);
		
		model = f;
		
		// An empty name marks a folder still being created, so the save button is relabelled as a
		// create button.
		if(model.getName().length() == 0)
		{
			okButton.setText(lang.get("globals.create"));
		}
		
		// The content panel is built after the model is stored, because FolderPanel reads the
		// model and the save button while it is constructed.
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
		return panel = new FolderPanel(model, okButton);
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
		// Marks the dialog as cancelled and hides it without touching the folder.
		result = 2;
		setVisible(false);		
	}
}
