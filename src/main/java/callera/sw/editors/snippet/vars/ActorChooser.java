package callera.sw.editors.snippet.vars;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.engine.actor.IActorType;
import callera.core.lib.Folder;
import callera.core.lib.Resource;
import callera.sw.SW;
import callera.sw.app.center.ActorPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

/**
 * Dialog used in the Behavior Editor to choose an actor type.
 */
public final class ActorChooser extends CalleraDialog
							          implements ListSelectionListener, MouseListener
{	
	private static LanguagePack lang = LanguagePack.get();
	
	/** The width of the dialog. */
	public static final int WIDTH = 700;
	
	/** The height of the dialog. */
	public static final int HEIGHT = 500;
	
	private ActorPage page;			///Page to show list
	private AbstractButton okButton;	///OK button
	
	///Resulting selection
	private IActorType chosen = null;
	
	/**
	 * Constructs the panel and shows it in a dialog.
	 */
	public ActorChooser(Resource oldChoice)
	{	
		// The dialog is built and shown in this constructor, so the caller reads getChosenActor()
		// after it returns.
		super(SW.get(), lang.get("actortype.chooser.title"), WIDTH, HEIGHT, new Color(80, 80, 80), false);
		
		if (!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}
		
		// Listeners go on before the old choice is selected, so selection changes made from here
		// on reach valueChanged.
		add(page = new ActorPage(true), "Center");
		page.getList().addListSelectionListener(this);
		page.getList().addMouseListener(this);
		page.getList().setSelectedValue(oldChoice, true);
		// OK state is refreshed after the folder refresh, so it matches the list actually on
		// screen.
		page.refreshFolder(null);
		refreshButtonStates();
		setVisible(true);
	}
	
	/**
	 * The list page is added directly in the constructor, so the content panel stays empty.
	 */
	@Override
	public JPanel createContentPanel() 
	{
		return new JPanel();
	}
	
	/**
	 * Gets the actor type picked by the user.
	 */
	public IActorType getChosenActor()
	{
		return chosen;
	}
	
	@Override
	public JPanel createButtonPanel() 
	{
		///Create the OK Button
		okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
				setVisible(false);
			}
		});
		
		///Create the Cancel Button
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
	
	@Override
	public void cancel()
	{
		// Cleared so a cancelled dialog reports no actor, even after an earlier pick.
		chosen = null;
		setVisible(false);
	}
	
	///////////////////////////////////////////////////////////
	
	/**
	 * Called when the selection in the list changes.
	 */
	public void valueChanged(ListSelectionEvent e) 
	{
		// Skips intermediate events while a selection is being dragged; only the settled selection
		// updates the button.
		if (!e.getValueIsAdjusting())
		{
			refreshButtonStates();
		}
	}

	///////////////////////////////////////////////////////////
	
	private void refreshButtonStates()
	{
		int i = page.getList().getSelectedIndex(); ////or getLeadIndex if we want to use Cmd/Ctrl click
		
		// Folders are opened, not picked, so OK needs a selected row that is not a Folder.
		okButton.setEnabled
		(
			i != -1 
			&&
			!(page.getList().getSelectedValue() instanceof Folder)
		);
	}

	///////////////////////////////////////////////////////////
	
	/**
	 * Called when the mouse is pressed on the list.
	 */
	public void mousePressed(MouseEvent e) 
	{
		int clickCount = e.getClickCount();
		int index = page.getList().getSelectedIndex(); ////or getLeadIndex if we want to use Cmd/Ctrl click
		
		// Only a left-button press with a click count of two or more acts.
		if(index != -1 && e.getButton() == MouseEvent.BUTTON1 && clickCount > 1)
		{
			//Double click on a folder opens it
			if(page.getList().getSelectedValue() instanceof Folder)
			{
				page.pickedItem(page.getList().getSelectedValue());
			}
			
			//Double click on an actor type picks it
			else
			{
				ok();
			}
		}
	}
	
	/**
	 * Picks the selected actor type and closes the dialog.
	 */
	public void ok()
	{
		// Reached only with a non-folder selection, from the enabled OK button or a double click.
		// A null selection leaves chosen null.
		chosen = (IActorType) page.getList().getSelectedValue();
		setVisible(false);
	}
	
	@Override
	public void dispose() 
	{
		// References are dropped so a disposed dialog holds no list page or result.
		page = null;
		okButton = null;
		chosen = null;
		super.dispose();
	}

	///////////////////////////////////////////////////////////
	
	///Not currently used
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
}
