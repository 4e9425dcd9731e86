package callera.sw.editors.snippet.vars;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import callera.core.engine.input.IControl;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.app.lists.ListListener;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

/**
 * Dialog used in the Behavior Editor to choose a control alias.
 */
public class ControlChooser extends CalleraDialog
							          implements ListSelectionListener, ListListener, MouseListener
{	
	private static LanguagePack lang = LanguagePack.get();
		
	/** The width of the dialog. */
	public static final int WIDTH = 400;
	
	/** The height of the dialog. */
	public static final int HEIGHT = 300;
	
	private JList list;
	private JScrollPane pane;
	private AbstractButton okButton;	///OK button
	
	///Resulting selection
	private IControl chosen = null;
	
	/**
	 * Constructs the panel and shows it in a dialog.
	 */
	public ControlChooser(IControl oldChoice)
	{	
		super(SW.get(), lang.get("control.chooser.title"), WIDTH, HEIGHT, new Color(80, 80, 80), false);
		setBackground(Theme.EDITOR_BG_COLOR);
		
		// LinkedHashSet keeps the sorted order and lists a name shared by several controls only
		// once.
		Set<String> set = new LinkedHashSet<String>();
		Collection<IControl> values = G.getGame().getNewController().values();
		
		values = Util.genericSort(values);
		
		for(IControl control : values)
		{
			set.add(control.getName());
		}
		
		list = new JList(set.toArray());
		list.setForeground(Theme.TEXT_COLOR);
		list.setBackground(Theme.EDITOR_BG_COLOR);
		list.addListSelectionListener(this);
		list.addMouseListener(this);
		list.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// The old choice is matched by name. With no old choice the first row is selected; on an
		// empty list that selects nothing and OK stays disabled.
		if(oldChoice != null)
		{
			list.setSelectedValue(oldChoice.getName(), true);
		}
		
		else
		{
			list.setSelectedIndex(0);
		}
		
		pane = UI.createScrollPane(list);
		
		add(pane, BorderLayout.CENTER);
		refreshButtonStates();
		setVisible(true);
	}
	
	/**
	 * The list is added directly in the constructor, so the content panel stays empty.
	 */
	@Override
	public JPanel createContentPanel() 
	{
		return new JPanel();
	}
	
	/**
	 * Gets the control alias picked by the user.
	 */
	public IControl getChosenControl()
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
		// Cleared so a cancelled dialog reports no control.
		chosen = null;
		setVisible(false);
	}
	
	///////////////////////////////////////////////////////////
	
	/**
	 * Called when the selection in the list changes.
	 */
	public void valueChanged(ListSelectionEvent e) 
	{
		// Only the settled selection updates the button, not intermediate drag events.
		if (!e.getValueIsAdjusting())
		{
			refreshButtonStates();
		}
	}

	///////////////////////////////////////////////////////////
	
	private void refreshButtonStates()
	{
		int i = list.getSelectedIndex(); ////or getLeadIndex if we want to use Cmd/Ctrl click
		
		okButton.setEnabled
		(
			i != -1 
		);
	}

	///////////////////////////////////////////////////////////
	
	/**
	 * Called when the mouse is pressed on the list.
	 */
	public void mousePressed(MouseEvent e) 
	{
		int clickCount = e.getClickCount();
		int index = list.getSelectedIndex(); ////or getLeadIndex if we want to use Cmd/Ctrl click
		
		// A left-button press with a click count of two or more picks the row.
		if(index != -1 && e.getButton() == MouseEvent.BUTTON1 && clickCount > 1)
		{
			//Double click picks the control
			ok();
		}
	}
	
	/**
	 * Picks the control matching the selected name and closes the dialog.
	 */
	public void ok()
	{
		// Reached only with a selection, from the enabled OK button or a double click.
		String chosenName = (String) list.getSelectedValue();
		
		for(IControl control : G.getGame().getNewController().values())
		{
			// Controls are looked up by name. If several share the name the last one found wins,
			// and with no match chosen keeps its previous value.
			if(chosenName.equals(control.getName()))
			{
				chosen = control;
			}
		}

		setVisible(false);
	}
	
	@Override
	public void dispose() 
	{
		chosen = null;
		okButton = null;
		super.dispose();
	}

	///////////////////////////////////////////////////////////
	
	///Not currently used
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	/**
	 * Required by ListListener; picking here goes through ok() instead.
	 */
	public void pickedItem(Object value) {}
}
