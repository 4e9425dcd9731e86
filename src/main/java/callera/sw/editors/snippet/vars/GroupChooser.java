/*
 * Lets the user pick one of the game's actor groups by name. The constructor reads every group
 * from G.getGame(), sorts them, fills a JList with their distinct names, preselects the old
 * group's name or else the first row, and shows the dialog. Because the list holds only names,
 * ok() maps the selected name back to an IGroup by scanning the game's groups again.
 * getChosenGroup returns that group, or null after cancel.
 */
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

import callera.core.engine.actor.IGroup;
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

@SuppressWarnings("serial")
public class GroupChooser extends CalleraDialog implements ListSelectionListener, ListListener, MouseListener
{
	private static LanguagePack lang = LanguagePack.get();
	public static final int WIDTH = 400;
	public static final int HEIGHT = 300;
	
	private JList list;
	private JScrollPane pane;
	
	private AbstractButton okButton;
	/**
	 * Null until ok() finds a group whose name matches the selected row.
	 */
	private IGroup chosen = null;
	
	public GroupChooser(IGroup oldChoice)
	{
		super(SW.get(), lang.get("actorgroup.chooser.title"), WIDTH, HEIGHT, new Color(80, 80, 80), false);

		setBackground(Theme.EDITOR_BG_COLOR);
		
		// keeps the sorted order while dropping duplicate names
		Set<String> set = new LinkedHashSet<String>();
		Collection<IGroup> values = G.getGame().getActorGroups().values();
		// The sorted collection drives only the order of names in the list; ok() later searches
		// the unsorted values() again.
		values = Util.genericSort(values);
		
		// For sorted groups named A, B, B, C the list shows A, B, C, since the set ignores a name
		// it already holds.
		for(IGroup group : values)
		{
			set.add(group.getName());
		}
		
		list = new JList(set.toArray());
		list.setForeground(Theme.TEXT_COLOR);
		list.setBackground(Theme.EDITOR_BG_COLOR);
		
		list.addListSelectionListener(this);
		list.addMouseListener(this);
		list.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		// Selection goes by name, so the old group's row is highlighted and scrolled into view;
		// with no old choice the first row is selected.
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
		
		// Sets the OK button from the initial selection even if the calls above raised no
		// selection event.
		refreshButtonStates();
		setVisible(true);
	}
	
	public JPanel createContentPanel()
	{
		return new JPanel();
	}
	
	public IGroup getChosenGroup()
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
		int i = list.getSelectedIndex();
		// Any selected row enables OK, as every row is a group name.
		okButton.setEnabled(i != -1);
	}

	public void mousePressed(MouseEvent e)
	{
		int clickCount = e.getClickCount();
		int index = list.getSelectedIndex();

		if (index != -1 && e.getButton() == MouseEvent.BUTTON1 && clickCount > 1)
		{		
			ok();
		}
	}
	
	public void mouseClicked(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}

	public void ok()
	{
		String chosenName = (String) list.getSelectedValue();
		
		// No break: when several groups share the chosen name, the last one met in values() order
		// is kept, and if none matches, chosen keeps its earlier value.
		for(IGroup group : G.getGame().getActorGroups().values())
		{
			if(chosenName.equals(group.getName()))
			{
				chosen = group;
			}
		}
		
		this.setVisible(false);
	}
	
	/**
	 * Does nothing; choosing happens only through the OK button or a double-click.
	 */
	public void pickedItem(Object value){}
}
