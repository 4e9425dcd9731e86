/*
 * Editor page that lists the game's actor groups as GroupItem tiles in a flowing grid, ending with
 * a create-new tile, under a title bar and above a message bar. Creating, deleting and renaming
 * change the groups and then call save. save rebuilds the game's group table from the items set,
 * moves actor types whose group ID is gone to Game.ACTOR_GROUP_ID, cleans up collision groups and
 * broadcasts a group event. Tiles report status back through switchMessage and switchIcon.
 */
package callera.sw.editors.game.groups;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callera.core.engine.actor.IActorType;
import callera.core.engine.actor.IGroup;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.sw.actions.Actions;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.app.notice.GroupEvent;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.UI;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.CreateNewPanel;
import callera.sw.util.comp.ModifiedFlowLayout;
import callera.sw.util.listeners.CreateNewListener;
import callera.sw.util.listeners.DeleteListener;

@SuppressWarnings("serial")
public final class GroupsPage extends JPanel implements CreateNewListener, DeleteListener
{
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * Mirrors the GroupItem tiles on mainPanel; save treats it as the full list of groups, so
	 * every add or remove must update both.
	 */
	private HashSet<GroupItem> items;

	private CapsuleButton apply;

	private JScrollPane scroller;
	private JPanel mainPanel;
	private CreateNewPanel newPanel;

	private BottomPanel bottom;

	public GroupsPage()
	{
		items = new HashSet<GroupItem>();
		mainPanel = new JPanel();
		mainPanel.setLayout(new ModifiedFlowLayout(FlowLayout.LEFT, 15, 10));
		mainPanel.setBackground(Theme.EDITOR_BG_COLOR);

		scroller = UI.createScrollPane(mainPanel);

		mainPanel.revalidate();
		scroller.revalidate();

		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);
		add(new TitlePanel(), BorderLayout.NORTH);
		add(scroller, BorderLayout.CENTER);
		add(bottom = new BottomPanel(), BorderLayout.SOUTH);

		// Add groups from the game
		for (IGroup group : G.getGame().getActorGroups().values())
		{
			GroupItem item = new GroupItem(this, group, mainPanel);
			mainPanel.add(item);
			items.add(item);
		}

		// Add a panel allowing the user to add more
		newPanel = new CreateNewPanel(this, lang.get("groups.create"), new Dimension(120, 80));

		Dimension d = new Dimension(150, 120);
		newPanel.setPreferredSize(d);
		newPanel.setMinimumSize(d);
		newPanel.setMaximumSize(d);

		newPanel.resetLabelSize(new Dimension(120, 80));

		mainPanel.add(newPanel);

		// Moving over the grid background or the create tile drops any hover state left on the
		// items.
		mainPanel.addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				clearAll();
			}
		});

		newPanel.addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				clearAll();
			}
		});
	}

	/* Will remove hover state when appropriate */
	public void clearAll()
	{
		for (GroupItem item : items)
		{
			item.clear();
		}
	}

	/* Event handling from CreateNewListener */
	public void addAddon()
	{
		// The create tile is removed and added back so that it stays last, after the new item.
		mainPanel.remove(newPanel);
		int ID = getNextGroupID();
		// The new group gets the next free ID and a localized default name built from that ID.
		GroupItem item = new GroupItem(this, new IGroup(ID, lang.get("groups.newname", new String[] { ID + "" }), ""), mainPanel);
		G.getGame().addGroup(item.getGroup());
		mainPanel.add(item);
		mainPanel.add(newPanel);
		mainPanel.revalidate();
		scroller.revalidate();
		items.add(item);

		save();
	}

	/**
	 * Returns one past the largest existing key; keys {0, 1, 5} give 6, and with no groups max
	 * stays -1 and the result is 0.
	 */
	public int getNextGroupID()
	{
		int max = -1;

		for (int i : G.getGame().getActorGroups().keySet())
		{
			max = Math.max(max, i);
		}

		return max + 1;
	}

	/* Event handling from DeleteListener */
	public void delete(Object item)
	{
		// Nothing changes unless the user confirms the removal.
		int result = UI.showYesNoPrompt(lang.get("globals.confirmdelete", new String[] { ((GroupItem) item).getGroup().getName() }), "", lang.get("globals.remove"), lang.get("globals.noremove"));

		if (UI.choseYes(result))
		{
			G.getGame().removeGroup(((GroupItem) item).getGroup());
			mainPanel.remove((GroupItem) item);
			mainPanel.revalidate();
			scroller.revalidate();
			items.remove(item);

			save();
		}
	}

	public void save()
	{
		// The table is cleared and refilled from items, so a group in the game but not in items is
		// dropped.
		G.getGame().clearGroups();

		for (GroupItem item : items)
		{
			IGroup group = item.getGroup();
			G.getGame().addGroup(group);
		}

		// Actors whose group no longer exists fall back to group 3
		for (IActorType type : G.getGame().getAllActorTypes())
		{
			if (!G.getGame().getActorGroups().containsKey(type.getGroupID()))
			{
				type.setGroupID(Game.ACTOR_GROUP_ID);
			}
		}

		G.getGame().cleanupCollisionGroups();

		GroupEvent evt = EventFactory.createGroupEvent();
		// Broadcast last, so listeners see the rebuilt groups and the reassigned actor types.
		EventManager.get().broadcastEvent(evt);
	}

	/**
	 * apply is assigned when the constructor builds TitlePanel.
	 */
	public void setEnabledButton(boolean state)
	{
		apply.setEnabled(state);
	}

	////////////////////////////////////////////////////////////

	class TitlePanel extends PaintPanel
	{
		public TitlePanel()
		{
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));

			JLabel title = new JLabel(lang.get("library.groups"));

			title.setFont(Fonts.getTitleBoldFont());
			title.setForeground(Theme.TEXT_COLOR);

			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(Component.CENTER_ALIGNMENT);
			add(title);
			add(Box.createHorizontalGlue());

			// Apply button
			apply = new CapsuleButton();
			apply.setAction(Actions.getAction("input.apply").getCopy());
			// Apply saves the current items without making any other change.
			apply.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					save();
				}
			});
			apply.setAlignmentY(Component.CENTER_ALIGNMENT);
		}
	}

	class BottomPanel extends PaintPanel
	{
		protected JLabel msgLabel;

		public BottomPanel()
		{
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));

			msgLabel = new JLabel(lang.get("groups.default"));
			msgLabel.setForeground(Theme.TEXT_COLOR);

			add(Box.createHorizontalStrut(10));
			msgLabel.setAlignmentY(Component.CENTER_ALIGNMENT);
			add(msgLabel);
			add(Box.createHorizontalGlue());
		}
	}

	/**
	 * GroupItem calls this after each rename attempt, passing either the default prompt or the
	 * error text.
	 */
	public void switchMessage(String msg)
	{
		bottom.msgLabel.setText(msg);
	}

	public void switchIcon(Icon icon)
	{
		bottom.msgLabel.setIcon(icon);
	}
}
