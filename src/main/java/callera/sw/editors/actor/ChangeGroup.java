/*
 * Shows a modal-style dialog that lets the user move an actor type into a different actor group.
 * The combo box is filled with the names of the game's actor groups and preselects the model's
 * current group. OK maps the chosen name back to a group ID, writes it into the model, marks the
 * behavior page dirty and disposes the dialog. Cancel disposes it without touching the model.
 */
package callera.sw.editors.actor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseGroup;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.editors.actor.behavior.BehaviorPage;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.DialogPanel;
import callera.sw.util.dg.CalleraDialog;

public final class ChangeGroup extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();
	
	public static final int WIDTH = 400;
	public static final int HEIGHT = 180;
	/**
	 * Holds group names as plain strings, not group objects, so the OK action has to search the
	 * groups again to turn the chosen name back into an ID.
	 */
	private JComboBox groupChooser;
	
	private IActorType model;
	private AbstractButton okButton;
	private BehaviorPage behaviorPage;
	
	public ChangeGroup(BehaviorPage behaviorPage, IActorType model)
	{
		super(SW.get(), lang.get("actor.regroup"), WIDTH, HEIGHT, new Color(80,80,80), false);
		this.behaviorPage = behaviorPage;
		this.model = model;
		
		groupChooser = new JComboBox();
		// Fills the combo box before the content panel is built, because createContentPanel
		// selects the model's group from these entries.
		refresh();
		
		if(!Util.isMacOSX())
		{
			setBackground(Theme.EDITOR_BG_COLOR);
		}
		
		add(createContentPanel(),  BorderLayout.CENTER);
	}
	
	/**
	 * Rebuilds the name list in the iteration order of the game's actor group map and selects the
	 * first entry. At least one group must exist, because JComboBox.setSelectedIndex(0) throws
	 * IllegalArgumentException on an empty list.
	 */
	private void refresh()
	{
		groupChooser.removeAllItems();
		Iterator i = G.getGame().getActorGroups().values().iterator();
		while(i.hasNext())
		{
			BaseGroup g = (BaseGroup) i.next();
			groupChooser.addItem(g.getName());
		}
		
		groupChooser.setSelectedIndex(0);
		groupChooser.setBackground(Theme.INPUT_COLOR);
	}
	
	@Override public JComponent createContentPanel()
	{
		//MAIN PANEL
		//THE MENU ITSELF
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setPreferredSize(new Dimension(1, HEIGHT + 10));
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, borderColor));

		JPanel propPanel = new JPanel();
		propPanel.setLayout(new BorderLayout());
		propPanel.setBackground(Theme.EDITOR_BG_COLOR);
		propPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,  0,  0, 0, Theme.BORDER_COLOR), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		DialogPanel propRightPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		propRightPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		propPanel.add(propRightPanel, BorderLayout.CENTER);
		
		JLabel desc = new JLabel("<html>" + lang.get("actor.regroup.info") + "</html>");
		desc.setForeground(Theme.TEXT_COLOR);
		propRightPanel.addGenericRow(desc);
		
		//Default
		BaseGroup group = (BaseGroup) G.getGame().getActorGroups().get(model.getGroupID());
		// Selects by name. If the model's group ID is not in the map, the first group is shown
		// instead, and pressing OK would move the actor there.
		if(group != null)
		{
			groupChooser.setSelectedItem(group.getName());
		}
		
		else
		{
			groupChooser.setSelectedIndex(0);
		}

		JButton button = new JButton(Actions.getAction("gamecenter.actorgroups"));
		button.setIcon(null);
		button.setText(lang.get("actor.group.edit"));
		
		button.setAction(new AbstractAction(lang.get("actor.group.edit"))
		{
			public void actionPerformed(ActionEvent e)
			{
			}
		});

		propRightPanel.addDropdownButtonCombo(lang.get("actor.group"), groupChooser, button);
		
		propRightPanel.finishBlock();
		propRightPanel.addFinalRow(new JLabel());
		panel.add(propPanel, BorderLayout.CENTER);
		
		return panel;
	}

	@Override public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// Marks the page dirty before the lookup, so pressing OK counts as a change even
				// when the same group is chosen again.
				behaviorPage.setDirty();
				String groupName = (String) groupChooser.getSelectedItem();
				
				int groupID = 0;
				// Takes the first group whose name equals the selection. With duplicate names, the
				// earlier one in map iteration order wins. If nothing matches, groupID stays 0;
				// for example a null selection never equals a name.
				Iterator i = G.getGame().getActorGroups().values().iterator();
				
				outer:
				while(i.hasNext())
				{
					BaseGroup group = (BaseGroup) i.next();
					if(group.getName().equals(groupName))
					{
						groupID = group.getID();
						break outer;
					}
				}
				
				//Update the model
				model.setGroupID(groupID);
				// Hides and disposes the dialog, the same way cancel does, but only after the
				// model has been updated.
				setVisible(false);
				dispose();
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
		
		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { okButton, cancelButton }, 0);
	}
	
	/**
	 * Closes without writing the model or marking anything dirty.
	 */
	@Override public void cancel()
	{
		setVisible(false);
		dispose();
	}
}
