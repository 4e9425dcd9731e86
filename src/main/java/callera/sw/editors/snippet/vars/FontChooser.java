/*
 * Shows a dialog that lists fonts from a FontPage and records the font the user confirms, or null
 * if the dialog is cancelled. The constructor builds the page, registers this dialog on the page's
 * list as selection and mouse listener, preselects the previous choice and then shows itself. Each
 * selection change enables OK only when the selected row is a font, and a left double-click either
 * opens a folder through the page or confirms the font. ok() and cancel() set chosen and then hide
 * the dialog, and getChosenFont returns that value.
 */
package callera.sw.editors.snippet.vars;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.lib.Folder;
import callera.core.lib.Resource;
import callera.sw.SW;
import callera.sw.app.center.FontPage;
import callera.sw.data.EditableFont;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

@SuppressWarnings("serial")
public final class FontChooser extends CalleraDialog implements ListSelectionListener, MouseListener
{
	private static LanguagePack lang = LanguagePack.get();
	public static final int WIDTH = 700;
	public static final int HEIGHT = 500;
	
	private FontPage page;
	private AbstractButton okButton;
	/**
	 * Stays null until ok() runs; cancel() and dispose() reset it to null.
	 */
	private EditableFont chosen = null;
	
	public FontChooser(Resource oldChoice)
	{
		super(SW.get(), lang.get("font.chooser.title"), WIDTH, HEIGHT, new Color(80, 80, 80), false);

		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}
		
		add(page = new FontPage(true), BorderLayout.CENTER);
		
		// The listeners are attached before the preselection below, so selecting oldChoice can
		// already call valueChanged and refreshButtonStates, which needs okButton to exist at this
		// point.
		page.getList().addListSelectionListener(this);
		page.getList().addMouseListener(this);
	
		page.getList().setSelectedValue(oldChoice, true);
		page.refreshFolder(null);
		
		// Run directly as well, so the button matches the selection even if the preselection
		// raised no selection event.
		refreshButtonStates();
		setVisible(true);
	}
	
	public JPanel createContentPanel()
	{
		return new JPanel();
	}
	
	public EditableFont getChosenFont()
	{
		return chosen;
	}
	
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
				// ok() has already hidden the dialog, so this second call does not change what
				// happens.
				setVisible(false);
			}
		});
		
		AbstractButton cancelButton = new GroupButton(0);
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		
		return ButtonBarFactory.createButtonBar(this, new AbstractButton[]{okButton, cancelButton}, 0);
	}
	
	public void cancel()
	{
		chosen = null;
		this.setVisible(false);
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		if (!e.getValueIsAdjusting())
		{
			refreshButtonStates();
		}
	}
	
	private void refreshButtonStates()
	{
		int i = page.getList().getSelectedIndex();
		// A row must be selected and must not be a Folder; this is what lets ok() cast the
		// selected value to EditableFont.
		okButton.setEnabled(i != -1 && !(page.getList().getSelectedValue() instanceof Folder));
	}
	
	
	public void mousePressed(MouseEvent e)
	{
		int clickCount = e.getClickCount();
		int index = page.getList().getSelectedIndex();

		// A left double-click on a selected row: a Folder goes to the page's pickedItem and the
		// dialog stays open, while any other row is confirmed through ok().
		if (index != -1 && e.getButton() == MouseEvent.BUTTON1 && clickCount > 1)
		{
			if (page.getList().getSelectedValue() instanceof Folder)
			{
				page.pickedItem(page.getList().getSelectedValue());
			}
			
			else
			{
				ok();
			}
		}
	}
	
	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}
	
	public void ok()
	{
		chosen = (EditableFont) page.getList().getSelectedValue();
		this.setVisible(false);
	}
	
	public void dispose() 
	{
		// Clearing chosen means getChosenFont returns null once the dialog is disposed; the button
		// and page references are dropped before the superclass dispose runs.
		chosen = null;
		okButton = null;
		page = null;

		super.dispose();
	}
}
