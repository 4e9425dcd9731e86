/*
 * Shows one editable collision pair as a rounded card holding two group dropdowns. On hover the
 * card is highlighted and shows a close icon that deletes the pair through CollisionsPage. Every
 * dropdown change runs verify(), which writes the chosen group IDs into the shared CollisionGroup.
 * verify() rejects a choice that forms a default pair and flags the card when another card in the
 * shared groupList holds the same pair. Default pairs are shown as read-only labels with a lock
 * icon instead of dropdowns.
 */
package callera.sw.editors.game.collision;

import com.explodingpixels.macwidgets.HudWidgetFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import callera.core.engine.actor.IGroup;
import callera.core.engine.base.BaseGroup;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.physics.util.CollisionGroup;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;

public class CollisionItem extends JPanel 
{
	// =========================================================
	// Private static data
	// =========================================================
	
	private static final int FULL_PADDING = 16;
	private static final int LARGER_PADDING = 14;
	private static final int NORMAL_PADDING = 10;
	private static final int ITEM_WIDTH = 320;
	private static final int ITEM_HEIGHT = 55; 	
	private static final Color SELECTED_COLOR = new Color(200, 120, 10);	
	private static final int ROUNDEDNESS = 15;
	
	/**
	 * These hold the close icon's size, captured in the constructor and used for the delete hit
	 * area.
	 */
	private int iconWidth;
	private int iconHeight;
	private static LanguagePack lang = LanguagePack.get();
	private static final ImageIcon CLOSE_ICON = Loader.loadIcon("res/common/close-overlay.png");
	private static final ImageIcon CLOSE_HOVER_ICON = Loader.loadIcon("res/common/close-overlay-hover.png");
	
	// =========================================================
	// Private instance data
	// =========================================================
	
	private CollisionGroup group;
	private JComboBox group1, group2;	
	private boolean isDefault; // if this is a default collision pair that cannot be edited/deleted
	private boolean mouseIn = false;	
	private boolean overDelete = false;		
	private boolean isDuplicate = false; //whether or not this collision is a duplicate
	private CollisionItem self = this;	
	private CollisionsPage parentPanel;
	/**
	 * This set is shared with the other cards and compared against for duplicate detection; the
	 * set also contains this card.
	 */
	private HashSet<CollisionItem> groupList;
	private MyComboBoxModel model1;
	private MyComboBoxModel model2;
	
	private int dialogCounter = 0;
	
	/**
	 * Lists group names, excluding the tile "no group" and region groups. Items are matched back
	 * to IDs by name in stringToInt.
	 */
	private class MyComboBoxModel extends DefaultComboBoxModel
	{
		public MyComboBoxModel()
		{
			reset();
		}
		
		/**
		 * Rebuilds the name list from the game's current groups. If the old selection still exists
		 * it is kept and true is returned. Otherwise the first entry is selected (null if the list
		 * is empty) and false is returned.
		 */
		public boolean reset()
		{
			Object selected = getSelectedItem();
			removeAllElements();
			for(Iterator<? extends BaseGroup> i = G.getGame().getActorGroups().values().iterator(); i.hasNext();)
			{
				BaseGroup g = i.next();
				if(g.getID() != Game.TILE_NO_GROUP_ID && g.getID() != Game.REGION_GROUP_ID)
				{
					addElement(g.getName());
				}
			}
			
			if(selected == null || getIndexOf(selected) == -1)
			{
				setSelectedItem(getElementAt(0));
				return false;
			}
			else
			{
				setSelectedItem(selected);
				return true;
			}
		}
	}
	
	public boolean resetDropdowns()
	{
		// Both models are always reset; the result is true only when both keep their old
		// selection.
		return model1.reset() & model2.reset();
	}
	
	public CollisionItem(HashSet<CollisionItem> groupList, final CollisionsPage parentPanel, final CollisionGroup group)
	{				
		Dimension size = new Dimension(ITEM_WIDTH, ITEM_HEIGHT);

		setMinimumSize(size);						
		
		this.groupList = groupList;
		this.parentPanel = parentPanel;
		this.group = group;
		
		final CollisionGroup thisGroup = group;
		
		setLayout(new BorderLayout());
		add(createMain(), BorderLayout.CENTER);
		
		// With the constants, the insets are 20 top, 26 left and right (10 + 15 + 1), and 16
		// bottom.
		setBorder(BorderFactory.createEmptyBorder(NORMAL_PADDING * 2, NORMAL_PADDING + ROUNDEDNESS + 1, FULL_PADDING, NORMAL_PADDING + ROUNDEDNESS + 1));
	
		iconWidth = CLOSE_ICON.getImage().getWidth(null);
		iconHeight = CLOSE_ICON.getImage().getHeight(null);
		
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				int x = e.getX();
				int y = e.getY();
				
				// Default pairs can never be deleted, even by a click in the close icon's corner.
				if(!G.getGame().isDefaultGroup(thisGroup) && isInDeleteArea(x, y))
				{
					parentPanel.delete(self);
				}
			}
					
			public void mouseEntered(MouseEvent e)
			{			
				mouseIn = true;
				repaint();
			}
			
			public void mouseExited(MouseEvent e)
			{
				// The exit point is converted to parent coordinates. Moving onto a child dropdown
				// stays inside this card's bounds, so the card keeps its highlight and only the
				// delete hover is cleared.
				Point p = new Point(e.getX(), e.getY());				
				p = SwingUtilities.convertPoint(self, p, getParent());
				
				if(getBounds().contains(p))
				{
					overDelete = false;
				}
				
				else
				{
					mouseIn = false;
				}
				
				repaint();
			}
		});
		
		addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				int x = e.getX();
				int y = e.getY();
				
				overDelete = !G.getGame().isDefaultGroup(thisGroup) && isInDeleteArea(x, y);
				repaint();
			}
		});		
		
		// A silent check at creation marks a duplicate card without a warning tooltip for a
		// default pair.
		verify(true);
		repaint();
	}
	
	public void clear()
	{
		overDelete = false;
		mouseIn = false;		
		repaint();
	}
	
	/**
	 * The hit area is the close icon's rectangle in the top-right corner. For example, with a
	 * 16-pixel icon on a 320-wide card it spans x 304 to 319 and y 0 to 15.
	 */
	private boolean isInDeleteArea(int x, int y)
	{
		Rectangle deleteArea = new Rectangle(getSize().width - iconWidth, 0, iconWidth, iconHeight);
		return deleteArea.contains(new Point(x, y));
	}

	private JPanel createMain()
	{
		JPanel main = new JPanel();		
		main.setLayout(new BoxLayout(main, BoxLayout.X_AXIS));
		main.setOpaque(false);
		
		// Combo boxes are created even for default pairs, because verify() reads their selections.
		group1 = HudWidgetFactory.createHudComboBox(model1 = new MyComboBoxModel());
		group2 = HudWidgetFactory.createHudComboBox(model2 = new MyComboBoxModel());
		
		group1.setSelectedItem(G.getGame().getActorGroups().get(group.g1).getName());
		group2.setSelectedItem(G.getGame().getActorGroups().get(group.g2).getName());
		
		group1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				verify(false);
			}
		});
		
		group2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				verify(false);
			}
		});
		
		JLabel label = HudWidgetFactory.createHudLabel(lang.get("cgroups.collide"));				
		isDefault = G.getGame().isDefaultGroup(group);
		
		if(isDefault)
		{
			main.add(HudWidgetFactory.createHudLabel("" + group1.getSelectedItem()));
			main.add(Box.createHorizontalStrut(6));
			main.add(label);
			main.add(Box.createHorizontalStrut(6));
			main.add(HudWidgetFactory.createHudLabel("" + group2.getSelectedItem()));
		}
		
		else
		{
			main.add(group1);
			main.add(Box.createHorizontalStrut(6));
			main.add(label);
			main.add(Box.createHorizontalStrut(6));
			main.add(group2);
		}
		
		return main;
	}
	
	
	public CollisionGroup getGroup()
	{
		return group;
	}
	
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);				
		
		g.setColor(getParent().getBackground());
		g.fillRect(0, 0, getSize().width, getSize().height);
		
		if(mouseIn)
		{
			int borderSize = NORMAL_PADDING;
			
			g.setColor(SELECTED_COLOR);
			// The orange fill inset 10 is overdrawn by the light fill inset 14, leaving a 4-pixel
			// orange rim as the hover border.
			g.fillRoundRect(borderSize, borderSize, getSize().width - borderSize * 2, getSize().height - borderSize * 2, ROUNDEDNESS, ROUNDEDNESS);
			
			borderSize = LARGER_PADDING;
			
			g.setColor(Theme.LIGHT_BG_COLOR);
			g.fillRoundRect(borderSize, borderSize, getSize().width - borderSize * 2, getSize().height - borderSize * 2, 13, 13);		
			
			if(!isDefault)
			{
				if(overDelete)
				{
					g.drawImage(CLOSE_HOVER_ICON.getImage(), getSize().width - CLOSE_ICON.getImage().getWidth(null), 0, null);
				}
				
				else
				{
					g.drawImage(CLOSE_ICON.getImage(), getSize().width - CLOSE_ICON.getImage().getWidth(null), 0, null);
				}	
			}
		}
		
		else
		{			
			int borderSize = NORMAL_PADDING;
			
			g.setColor(Theme.LIGHT_BG_COLOR);
			g.fillRoundRect(borderSize, borderSize, getSize().width - borderSize * 2, getSize().height - borderSize * 2, ROUNDEDNESS, ROUNDEDNESS);		
		}
		
		if(isDefault)
		{
			Image img = Loader.loadIcon("res/common/lock.png").getImage();
			g.drawImage(img, getSize().width - img.getWidth(null) - 3, 3, null);
			setPreferredSize(new Dimension(ITEM_WIDTH,  ITEM_HEIGHT));	
		}
		
		if(isDuplicate)
		{
			Image img = Loader.loadIcon("res/common/warning.png").getImage();
			g.drawImage(img, 3, 3, null);
		}
	}

	/**
	 * Returns false when the chosen pair is a default pair or duplicates another card's pair. It
	 * mutates the shared group's g1 and g2 only when the choice is not a default pair.
	 */
	private boolean verify(boolean silent)
	{
		ArrayList<CollisionGroup> groups = new ArrayList<CollisionGroup>();
		
		int new1 = stringToInt((String) group1.getSelectedItem());
		int new2 = stringToInt((String) group2.getSelectedItem());
		
		// Choosing a default pair is undone by restoring the dropdowns to the stored IDs. The
		// tooltip warning appears only when not silent and the selection really differs.
		if(G.getGame().isDefaultGroup(new CollisionGroup(new1, new2, false)))
		{
			BaseGroup one = G.getGame().getActorGroups().get(group.g1);
			BaseGroup two = G.getGame().getActorGroups().get(group.g2);
			
			if(one != null)
			{
				group1.setSelectedItem(one.getName());
			}
			
			if(two != null)
			{
				group2.setSelectedItem(two.getName());
			}
			
			if(!silent && one != null && two != null && (new1 != one.getID() || new2 != two.getID()))
			{
				dialogCounter++;
				
				setToolTipText(lang.get("cgroups.warn2", new String[] {G.getGame().getActorGroups().get(new1).getName(), G.getGame().getActorGroups().get(new2).getName()}));
			}
			
			return false;
		}
		
		// Only the other cards' pairs are collected, so that the card does not match itself.
		for(Iterator<CollisionItem> i = groupList.iterator(); i.hasNext();)
		{
			CollisionItem item = i.next();
			
			if(item != this)
			{
				groups.add(item.getGroup());
			}
		}		
					
		group.g1 = stringToInt((String) group1.getSelectedItem());
		group.g2 = stringToInt((String) group2.getSelectedItem());

		boolean result = !Game.containsGroup(group, groups);
		isDuplicate = !result;
		
		if(isDuplicate)
		{
			setToolTipText(lang.get("cgroups.warn"));
		}
		
		else
		{
			setToolTipText("");
		}
		
		return result;
	}
	
	/**
	 * Linear search by name that returns the first match's ID, or -1 for a name not found,
	 * including null.
	 */
	private int stringToInt(String groupName)
	{
		for(Iterator<? extends BaseGroup> i = G.getGame().getActorGroups().values().iterator(); i.hasNext();)
		{
			BaseGroup g = i.next();
			
			if(g.getName().equals(groupName))
			{
				return g.getID();
			}
		}
		
		return -1;
	}
}
