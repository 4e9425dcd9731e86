/*
 * Shows a dialog for importing a new library and builds its model in advance under the next free
 * ID. A LibrarySheet edits that model, OK commits it only after the sheet verifies, and cancel
 * clears it, so getResult returns either the filled Library or null.
 */
package callera.sw.editors.game.libraries;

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

import callera.core.lib.G;
import callera.core.lib.Library;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class LibraryDialog extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();

	public static final int WIDTH = 500;
	public static final int HEIGHT = 285;
	
	private AbstractButton okButton;
	
	private Library model;
	private LibrarySheet panel;
		
	public LibraryDialog(JFrame owner)
	{
		super(owner, "Import Library...", WIDTH, HEIGHT, new Color(80, 80, 80), false);
		
		// The new ID is the highest existing ID plus one. For existing IDs 0 and 3 this gives 4,
		// and with no libraries -1 becomes 0.
		int nextID = -1;		
		for(Library lib : G.getGame().getLibraries().values())
		{
			nextID = Math.max(lib.getID(), nextID);
		}			
		nextID++;
		// The default type is "Flash", matching the sheet's first choice. The name, file and
		// imports start empty.
		model = new Library(nextID, "", null, "", "Flash", "");				
		
		add(createContentPanel(), BorderLayout.CENTER);

		setVisible(true);
	}

	public Library getResult()
	{
		return model;
	}

	public JComponent createContentPanel()
	{
		return panel = new LibrarySheet(null, true, model, okButton, Theme.DARK_BG_COLOR);
	}

	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(SwingConstants.CENTER);
		JButton cancelButton = new GroupButton(SwingConstants.CENTER);
		
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// Nothing is closed until both the file and the name verify. commitChanges then
				// copies the typed name into the model before the dialog hides.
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
		
		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { okButton, cancelButton }, SwingConstants.CENTER);
	}

	/**
	 * Clearing the model makes getResult return null, which LibrariesPage.addAddon reads as
	 * nothing to import.
	 */
	public void cancel()
	{
		model = null;
		setVisible(false);
	}
}
