/*
 * Edits actor groups and the collision pairs between them, with a group tree on the right and the
 * selected group's CGroupSheet in the centre. The model map holds one entry per group, and each
 * entry lists the groups it collides with; the editors map holds one sheet per group. At
 * construction the pairs already stored in the game are replayed into both maps. Create and delete
 * act on the game at once, while save() first commits every sheet, then rebuilds the game's group
 * list and finally its collision pairs from the sheets' check states.
 */
package callera.sw.editors.game.cgroups;

import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.core.engine.actor.IActorType;
import callera.core.engine.actor.IGroup;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.physics.util.CollisionGroup;
import callera.sw.SW;
import callera.sw.actions.SAction;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.app.notice.GroupEvent;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.HTML;
import callera.sw.util.UI;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.CreateNewPanel;
import callera.sw.util.listeners.CreateNewListener;
import callera.sw.util.listeners.DeleteListener;

public final class CGroupsPage extends JPanel implements CreateNewListener, DeleteListener
{
	private static LanguagePack lang = LanguagePack.get();
	
	private CapsuleButton createGroup;
	private CapsuleButton removeGroup;
	
	/**
	 * One sheet per group, and every lookup below expects an entry for any group it is given. A
	 * missing entry ends in a NullPointerException.
	 */
	private HashMap<IGroup, CGroupSheet> editors;	

	private JPanel mainPanel;
	private CGroupTree list;

	/**
	 * Each pair is stored only under its first group (g1 maps to a list containing g2). The
	 * sheets, by contrast, are ticked on both sides.
	 */
	protected HashMap<IGroup, ArrayList<IGroup>> model;
	
	public CGroupsPage()
	{
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		
		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);
		
		TitlePanel titlePanel = new TitlePanel();		
		
		add(titlePanel, BorderLayout.NORTH);

		editors = new HashMap<IGroup, CGroupSheet>();
		
		model = new HashMap<>();
		
		for(IGroup g : G.getGame().getActorGroups().values())
		{
			ArrayList<IGroup> list = new ArrayList<IGroup>();
			model.put(g, list);
		}				

		 // The tree is built with this page before the restore loop below. That loop dereferences
		 // editors entries, so a sheet must exist for every group that appears in a stored pair.
		 this.list = new CGroupTree(this);
		
		//Restore model from saved file
		for(CollisionGroup c : G.getGame().getCollisionGroups())
		{
			// Pair ends are group IDs, resolved here to group objects through the game's ID-keyed
			// group map.
			IGroup g1 = G.getGame().getActorGroups().get(c.g1);
			IGroup g2 = G.getGame().getActorGroups().get(c.g2);
		
			model.get(g1).add(g2);		
			editors.get(g1).check(g2);
			editors.get(g2).check(g1);
		}
		
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());		
		wrapper.setBackground(Theme.LIGHT_BG_COLOR);
				
		wrapper.add(this.list, BorderLayout.LINE_END);
		wrapper.add(mainPanel, BorderLayout.CENTER);
		
		add(wrapper, BorderLayout.CENTER);
	}
	
	/**
	 * The task manager is told before the modal group dialog opens and again after it closes. A
	 * null result means nothing was created.
	 */
	public void addAddon()
	{		
		SW.get().getApp().getTaskManager().preShowDialog(false);
		IGroup newGroup = (new CGroupDialog(SW.get())).getResult();	
		SW.get().getApp().getTaskManager().postShowDialog(false);
		
		if(newGroup != null)
		{			
			G.getGame().addGroup(newGroup);
			list.internalAdd(newGroup);
			// switchEditor puts editors.get(newGroup) in the panel, so a sheet for the new group
			// must be registered by this point.
			switchEditor(newGroup);
			model.put(newGroup, new ArrayList<IGroup>());
			
			// Every sheet redraws its collision panel so that it also offers the new group.
			for(CGroupSheet s : editors.values())
			{
				s.refreshCollisionPanel();
			}
		}
	}
	
	/**
	 * The item is cast to IGroup throughout, and its name fills the confirmation text.
	 */
	public void delete(Object item)
	{
		int result = UI.showYesNoPrompt
		(
			lang.get("globals.confirmdelete", new String[] { ((IGroup) item).getName() }), 
			"", 
			lang.get("globals.remove"), 
			lang.get("globals.noremove")
		);

		if(UI.choseYes(result))
		{
			list.removeItem((IGroup) item);	
			G.getGame().removeGroup((IGroup) item);
			SW.get().getWorkspace().onDeleteResource();
		
			for(CGroupSheet s : editors.values())
			{
				s.refreshCollisionPanel();
			}
			
			// The group leaves the model in both directions. Its own entry is dropped, and it is
			// also removed from every other group's collision list.
			model.remove((IGroup) item);
			editors.remove((IGroup) item);
			
			for(ArrayList<IGroup> list : model.values())
			{
				list.remove((IGroup) item);
			}
		}
	}
	
	/**
	 * A gradient strip holding the title, the create button, the delete button and the help
	 * button. It also assigns the outer createGroup and removeGroup fields.
	 */
	class TitlePanel extends PaintPanel
	{		
		public JLabel numberLabel;
		
		public TitlePanel()
		{
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	
			setPreferredSize(new Dimension(1, 35));
			
			JLabel title = new JLabel(lang.get("library.cgroups"));
			title.setFont(Fonts.getTitleBoldFont());
			title.setForeground(Theme.TEXT_COLOR);		
			
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(CENTER_ALIGNMENT);
			add(title);
			add(Box.createHorizontalGlue());
			
			createGroup = new CapsuleButton();	
			Color GREEN_START = new Color(70, 120, 70);
			// Applying darker() twice gives the gradient's end shade.
			Color GREEN_END = GREEN_START.darker().darker();
			createGroup.setTheme(GREEN_START, GREEN_END);
			SAction action = createAction("menu.gameedit", "library.menu.create");
			createGroup.setAction(action);			
			
			createGroup.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					addAddon();
				}
			});
			
			createGroup.setAlignmentY(CENTER_ALIGNMENT);
			add(createGroup);
			add(Box.createHorizontalStrut(10));
			
			removeGroup = new CapsuleButton();
			Color RED_START = new Color(150, 70, 70);
			Color RED_END = RED_START.darker().darker();
			removeGroup.setTheme(RED_START, RED_END);
			action = createAction("menu.gameedit", "library.menu.delete");
			removeGroup.setAction(action);	
			
			removeGroup.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					delete(list.getSelectedValue());
				}
			});
			
			removeGroup.setAlignmentY(CENTER_ALIGNMENT);
			add(removeGroup);
			add(Box.createHorizontalStrut(10));
			
			CapsuleButton help = new CapsuleButton("How do Collision Groups work?");		
			
			help.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					SW.get().getApp().showWebpage("http://www.callera.com/help/view/collisions-and-groups/");
				}
			});
			
			help.setAlignmentY(CENTER_ALIGNMENT);
			add(help);
			add(Box.createHorizontalStrut(10));
		}
	}
	
	protected SAction createAction(String type, String key)
	{
		return new SAction(type, lang.get(key));
	}

	public HashMap<IGroup, CGroupSheet> getEditors()
	{
		return editors;
	}
	
	/**
	 * A null group shows the "no groups" placeholder. Otherwise the group's sheet replaces
	 * whatever was showing.
	 */
	public void switchEditor(IGroup a)
	{		
		mainPanel.removeAll();	
		
		if(a == null)
		{			
			setDefaultPanel();
		}
		else
		{					
			mainPanel.add(editors.get(a), BorderLayout.CENTER);
			mainPanel.revalidate();
			mainPanel.repaint();
		}			
	}
	
	/**
	 * This is null when nothing is selected or when the selected group has no sheet.
	 */
	public CGroupSheet getCurrentEditor()
	{
		return editors.get(list.getSelectedValue());
	}
	
	/**
	 * Order matters here: sheets commit first, then groups are saved, then pairs are rebuilt from
	 * the sheets' checkboxes.
	 */
	public void save()
	{
		for(CGroupSheet s : editors.values())
		{
			s.commitChanges();
		}
		
		saveGroups();
		saveCollisionPairs();
	}
	
	/**
	 * The game's group list is replaced wholesale by the model's keys. Any actor type whose group
	 * ID is no longer present falls back to Game.ACTOR_GROUP_ID.
	 */
	private void saveGroups()
	{		
		G.getGame().clearGroups();
		
		//Update data model
		for(IGroup group : model.keySet())
		{
			G.getGame().addGroup(group);			
		}		
		
		//Ensure all actor types that point to nonexisting groups are pointing to Default
		
		for(IActorType type : G.getGame().getAllActorTypes())
		{
			if(!G.getGame().getActorGroups().containsKey(type.getGroupID()))
			{
				type.setGroupID(Game.ACTOR_GROUP_ID);
			}
		}
		
		//Delete collision pairs that point to a group that no longer exists
		G.getGame().cleanupCollisionGroups();
		
		//Notify systems that the groups were saved/updated
		
		GroupEvent evt = EventFactory.createGroupEvent();		
		EventManager.get().broadcastEvent(evt);
	}
	
	/**
	 * Pairs are rebuilt from scratch: for every sheet and every known group, a ticked box yields a
	 * pair (sheet's group, other group). A pair is skipped when the game already reports
	 * containing it.
	 */
	private void saveCollisionPairs()
	{		
		G.getGame().clearCollisionGroups();
		
		for(CGroupSheet sheet : editors.values())
		{
			for(IGroup g : model.keySet())
			{
				if(sheet.isGroupSelected(g))
				{
					CollisionGroup group = new CollisionGroup(sheet.getGroup().getID(), g.getID(), false);			
					
					if(!G.getGame().containsGroup(group))
					{
						G.getGame().addCollisionGroup(group);
					}
				}
			}
		}
	}
	
	public void refreshList()
	{
		if(list != null)
		{
			list.refresh();
		}			
	}

	private void setDefaultPanel()
	{
		CreateNewPanel label = new CreateNewPanel(this, HTML.wrap(lang.get("groups.none")));		
		label.setPreferredSize(new Dimension(450, 80));
		label.setLabelFont(Fonts.getTitleBoldFont());
		
		DefaultOverlayable overlay = new DefaultOverlayable(new JLabel());			
		overlay.addOverlayComponent(label);
		overlay.setBackground(Theme.EDITOR_BG_COLOR);
		overlay.setBorder(BorderFactory.createEmptyBorder());
		
		mainPanel.add(overlay, BorderLayout.CENTER);
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	/**
	 * Deletion is enabled only when the tree reports a custom group as selected.
	 */
	public void somethingSelected(boolean custom)
	{
		removeGroup.setEnabled(custom);
	}

	public void nothingSelected()
	{
		removeGroup.setEnabled(false);
	}

	/**
	 * Keeps both sheets of a pair in step, so that ticking A against B also ticks B against A.
	 */
	public void addedCollisionGroup(IGroup g1, IGroup g2)
	{
		editors.get(g1).check(g2);
		editors.get(g2).check(g1);
	}
	
	public void removedCollisionGroup(IGroup g1, IGroup g2)
	{
		editors.get(g1).uncheck(g2);
		editors.get(g2).uncheck(g1);
	}

	public HashMap<IGroup, ArrayList<IGroup>> getModel()
	{
		return model;
	}
}
