/*
 * Lets the user pick one background from a BackgroundPage list and stores it in chosen, which
 * getChosenBackground returns after the dialog hides. The dialog listens to the list itself. Each
 * selection change enables OK only for a non-folder item. A left double-click passes a folder to
 * the page's pickedItem, or confirms any other item through ok(). The constructor attaches its
 * listeners before setting the first selection, so okButton must already exist from
 * createButtonPanel by then.
 */
package callera.sw.editors.scene.dialogs;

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
import callera.sw.app.center.BackgroundPage;
import callera.sw.data.EditableBackground;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class BackgroundChooser extends CalleraDialog implements ListSelectionListener, MouseListener
{
	private static LanguagePack lang = LanguagePack.get();

	public static final int WIDTH = 800;
	public static final int HEIGHT = 500;

	private BackgroundPage page;
	private AbstractButton okButton;
	
	/**
	 * Stays null until ok() runs; cancel() and dispose() reset it to null.
	 */
	private EditableBackground chosen;
	
	public BackgroundChooser(Resource r)
	{
		super(SW.get(), lang.get("scene.background.chooser.title"), WIDTH, HEIGHT, new Color(80, 80, 80), false);
		chosen = null;
		
		if (!Util.isMacOSX())
			setBackground(Theme.EDITOR_BG_COLOR);
		
		add(page = new BackgroundPage(true), BorderLayout.CENTER);
		// Attached before the initial selection below, so that selection also passes through
		// refreshButtonStates.
		page.getList().addListSelectionListener(this);
		page.getList().addMouseListener(this);
		
		page.getList().setSelectedValue(r, true);
		page.refreshFolder(null);
		
		// Recomputes the OK state from whatever selection the list holds after the folder refresh.
		refreshButtonStates();
		setVisible(true);
	}
	
	@Override
	public JPanel createContentPanel() 
	{
		return new JPanel();
	}
	
	public EditableBackground getChosenBackground()
	{
		return chosen;
	}
	
	@Override
	public JPanel createButtonPanel() 
	{
		okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e) 
			{
				ok();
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

		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] {okButton, cancelButton}, 0);
	}
	
	public void cancel()
	{
		chosen = null;
		setVisible(false);
	}

	@Override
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
		// A Folder selection keeps OK disabled, which stops ok() from casting a Folder to
		// EditableBackground.
		okButton.setEnabled(i != -1 
			&& !(page.getList().getSelectedValue() instanceof Folder));
	}
	
	@Override
	public void mouseClicked(MouseEvent e) 
	{
	}
	
	@Override
	public void mousePressed(MouseEvent e) 
	{
		int clickCount = e.getClickCount();
		int selIndex = page.getList().getSelectedIndex();
		
		// Double-click opens a folder or confirms a background
		if(selIndex != -1 && e.getButton() == MouseEvent.BUTTON1 && clickCount > 1)
		{
			if(page.getList().getSelectedValue() instanceof Folder)
			{
				page.pickedItem(page.getList().getSelectedValue());
			}
			
			else
			{				
				ok();
			}
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e)
	{
	}
	
	@Override
	public void mouseEntered(MouseEvent e)
	{
	}
	
	@Override
	public void mouseExited(MouseEvent e) 
	{
	}

	public void ok()
	{
		// With no selection the value is null and chosen stays null; the OK state and the
		// double-click branch keep Folders away from this cast.
		chosen = (EditableBackground) page.getList().getSelectedValue();
		setVisible(false);
	}

	@Override
	public void dispose()
	{
		page = null;
		okButton = null;	
		chosen = null;
		super.dispose();
	}
}
