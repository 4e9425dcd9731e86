/*
 * Builds an editor page that lists the game's input controls as ControlItem cards in a
 * ModifiedFlowLayout panel inside a scroll pane, below a title bar with a help button and an apply
 * button. Cards are built from the game's controller map. Each addition and each confirmed
 * deletion writes back at once through save, which clears that map and refills it keyed by each
 * card's ID. The apply button also runs save, and cards disable it while their name is invalid.
 */
package callera.sw.editors.game.controls;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callera.core.engine.input.IControl;
import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.UI;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.CreateNewPanel;
import callera.sw.util.comp.ModifiedFlowLayout;
import callera.sw.util.listeners.CreateNewListener;
import callera.sw.util.listeners.DeleteListener;

public final class ControlsPage extends JPanel implements CreateNewListener, DeleteListener
{
	private static LanguagePack lang = LanguagePack.get();
	
	private HashSet<ControlItem> items;
	private CapsuleButton apply;
	
	private int nextID = 0;
	private JScrollPane scroller;
	private JPanel mainPanel;
	private CreateNewPanel newPanel;
	
	/**
	 * Pairs a key name with a default key code.
	 */
	public static class InputEntry
	{
		public String key;
		
		public int defaultKey;
		
		public InputEntry(String key, int defaultKey)
		{
			this.key = key;
			this.defaultKey = defaultKey;
		}
	}
	
	public ControlsPage()
	{
		items = new HashSet<ControlItem>();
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
		
		for(IControl control : G.getGame().getNewController().values())
		{
			ControlItem item = new ControlItem(this, control.getName(), control.getKey(), control.getID());
			mainPanel.add(item);
			items.add(item);
		}
		
		newPanel = new CreateNewPanel(this, lang.get("input.create"));
		mainPanel.add(newPanel);
		
		mainPanel.addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				clearAll();
			}
		});
		
		newPanel.addMouseMotionListener(new MouseMotionAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				clearAll();
			}
		});
	}
	
	public void clearAll()
	{
		for(ControlItem item : items)
		{
			item.clear();
		}
	}
	
	/**
	 * Linear search by name over all cards, the caller included; ControlItem itself skips the case
	 * where the name is its own.
	 */
	public boolean containsKey(String key)
	{
		for(ControlItem item : items)
		{
			if(item.getKeyName().equals(key))
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Formats "input.newname" with nextID and keeps incrementing until the result is not a name in
	 * the game's controller map: if the names for 0 and 1 exist, it returns the one for 2 and
	 * leaves nextID at 3.
	 */
	public String getNextControlName()
	{
		String s = "";
		boolean flag = true;
		
		while(flag)
		{
			flag = false;
			s = lang.get("input.newname", new String[] {"" + nextID});
			nextID++;
			
			for(IControl control : G.getGame().getNewController().values())
			{
				if(control.getName().equals(s))
				{
					flag = true;
					break;
				}
			}
		}
		
		return s;
	}
	
	/**
	 * The new card starts with key code 65 (VK_A) and the next free ID, and is saved at once so
	 * later calls to getNextID and getNextControlName see it.
	 */
	public void addAddon()
	{
		mainPanel.remove(newPanel);
		
		String newName = getNextControlName();

		ControlItem item = new ControlItem(this, newName, 65, getNextID());
		mainPanel.add(item);
		mainPanel.add(newPanel);
		
		mainPanel.revalidate();
		scroller.revalidate();
		
		items.add(item);
		save();
	}
	
	/**
	 * One above the highest ID in the game's controller map, and 0 when the map is empty.
	 */
	private int getNextID()
	{
		int max = -1;
		for(IControl control : G.getGame().getNewController().values())
		{
			max = Math.max(control.getID(), max);
		}
		
		return max + 1;
	}
	
	/**
	 * The prompt names the control; after removal the map is saved and the workspace is told that
	 * a resource was deleted.
	 */
	public void delete(Object item)
	{
		int result = UI.showYesNoPrompt(lang.get("globals.confirmdelete", new String[] {((ControlItem) item).getKeyName()}), "", lang.get("globals.remove"), lang.get("globals.noremove"));
		
		if(UI.choseYes(result))
		{
			mainPanel.remove((ControlItem) item);
			mainPanel.revalidate();
			scroller.revalidate();
			
			items.remove(item);
			
			save();
			SW.get().getWorkspace().onDeleteResource();
		}
	}
	
	/**
	 * Entries are keyed by ID, so two cards with the same ID would leave a single entry in the
	 * map.
	 */
	public void save()
	{
		G.getGame().getNewController().clear();
		
		for(ControlItem item : items)
		{
			G.getGame().getNewController().put(item.getID(), item.toIControl());
		}
	}

	public void setEnabledButton(boolean state) 
	{
		apply.setEnabled(state);
	}
	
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
			
			JLabel title = new JLabel(lang.get("library.controls"));
			title.setFont(Fonts.getTitleBoldFont());
			title.setForeground(Theme.TEXT_COLOR);
			
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(0.5f);
			add(title);
			
			add(Box.createHorizontalGlue());
			
			CapsuleButton help = new CapsuleButton("How do Controls work?");
			
			help.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					SW.get().getApp().showWebpage("http://docs.example/help/view/controls/");
				}
			});
			
			help.setAlignmentY(0.5f);
			add(help);
			
			add(Box.createHorizontalStrut(10));
			
			// Assigned here, inside the page constructor, which setEnabledButton relies on before
			// any card verifies its name.
			apply = new CapsuleButton();
			
			apply.setAction(Actions.getAction("input.apply").getCopy());
			apply.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					save();
				}
			});
			apply.setAlignmentY(0.5f);
			add(apply);
			add(Box.createHorizontalStrut(10));
		}
	}
}
