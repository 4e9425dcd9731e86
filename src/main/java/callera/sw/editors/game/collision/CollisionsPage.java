/*
 * Builds an editor page that lists the game's collision groups as CollisionItem cards in a
 * wrapping, vertically scrolling panel. A title bar above holds an apply button, and a footer
 * below shows an info message. The constructor creates one card per group from G.getGame() and
 * keeps the create-new panel as the panel's last child. addAddon, delete and deleteImpl keep the
 * shared items set and the panel's children in step. The game itself changes only in save, which
 * the apply button runs: it clears the game's groups and re-adds one group per card.
 */
package callera.sw.editors.game.collision;

import com.jidesoft.swing.PaintPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import callera.core.lib.G;
import callera.core.physics.util.CollisionGroup;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.UI;
import callera.sw.util.comp.CapsuleButton;
import callera.sw.util.comp.CreateNewPanel;
import callera.sw.util.listeners.CreateNewListener;
import callera.sw.util.listeners.DeleteListener;

public final class CollisionsPage extends JPanel implements CreateNewListener, DeleteListener
{
	private static LanguagePack lang = LanguagePack.get();
	
	/**
	 * Cards currently on the page; the same set is handed to every CollisionItem, so additions and
	 * removals here are visible to the cards.
	 */
	private HashSet<CollisionItem> items;
	private CapsuleButton apply;
	private JScrollPane scroller;
	private JPanel mainPanel;
	private CreateNewPanel newPanel;
	
	/**
	 * A FlowLayout panel that follows the viewport's width so rows wrap, but reports its own
	 * height so the scroll pane can scroll vertically.
	 */
	public static class ScrollableFlowPanel extends JPanel implements Scrollable
	{
        public void setBounds(int x, int y, int width, int height)
        {
                // The width passed in is replaced by the parent's width, so FlowLayout wraps at
                // the viewport edge; this needs a parent when layout runs.
                super.setBounds(x, y, getParent().getWidth(), height);
        }
        
        public Dimension getPreferredSize()
        {
                // The height is the lowest child's bottom edge plus 60, but never less than the
                // main window's height: children ending at 400 in a 700-high window give 700.
                return new Dimension(getWidth(), Math.max(getPreferredHeight() + 60, SW.get().getHeight()));
        }
       
        public Dimension getPreferredScrollableViewportSize()
        {
                return super.getPreferredSize();
        }
       
        public int getScrollableUnitIncrement(java.awt.Rectangle visibleRect, int orientation, int direction)
        {
                // One scroll step moves a hundredth of the parent's extent, so a 450-px-tall
                // viewport gives 4; below 100 px the division gives 0, and 1 is used instead so
                // scrolling still moves.
                int hundredth = (orientation == SwingConstants.VERTICAL ? getParent().getHeight() : getParent().getWidth()) / 100;
               
                return hundredth == 0 ? 1 : hundredth;
        }
       
        public int getScrollableBlockIncrement(java.awt.Rectangle visibleRect, int orientation, int direction)
        {
                return orientation == SwingConstants.VERTICAL ? getParent().getHeight() : getParent().getWidth();
        }

        public boolean getScrollableTracksViewportWidth()
        {
                return true;
        }

        public boolean getScrollableTracksViewportHeight()
        {
                return false;
        }
       
        /**
         * Returns the bottom edge of the lowest child plus the layout's vertical gap, or just the
         * gap when there are no children; the cast holds only while the layout stays a FlowLayout.
         */
        private int getPreferredHeight()
        {
                int rv = 0;
                int count = getComponentCount();
               
                for(int k=0;k<count;k++)
                {
                        Component comp = getComponent(k);
                        
                        Rectangle r = comp.getBounds();
                       
                        int height = r.y + r.height;
                       
                        if(height > rv)
                        {
                                rv = height;
                        }
                }
               
                rv += ((FlowLayout) getLayout()).getVgap();

                return rv;
        }
    }
	
	public CollisionsPage()
	{
		items = new HashSet<CollisionItem>();
		mainPanel = new ScrollableFlowPanel();
		mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 10));
		mainPanel.setBackground(Theme.EDITOR_BG_COLOR);
		
		scroller = UI.createScrollPane(mainPanel);
		scroller.setOpaque(true);
		scroller.setBackground(Theme.EDITOR_BG_COLOR);
		
		mainPanel.revalidate();
		scroller.revalidate();
		
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		setOpaque(true);
		add(new TitlePanel(), BorderLayout.NORTH);
		add(scroller, BorderLayout.CENTER);
		add(new BottomPanel(), BorderLayout.SOUTH);
		
		// Existing groups become cards before the create panel is added, so the create panel ends
		// up last.
		for(CollisionGroup group : G.getGame().getCollisionGroups())
		{
			CollisionItem item = new CollisionItem(items, this, group);
			mainPanel.add(item);
			items.add(item);
		}
		
		newPanel = new CreateNewPanel(this, lang.get("cgroups.create"), new Dimension(270, 60));
		
		Dimension d = new Dimension(320, 60);
		newPanel.setPreferredSize(d);
		newPanel.setMinimumSize(d);
		newPanel.setMaximumSize(d);
		mainPanel.add(newPanel);
		
		// Moving over empty space or the create panel clears the hover state on every card, since
		// a card may not get an exit event when the pointer moves off it quickly.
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
		for(CollisionItem item : items)
		{
			item.clear();
		}
	}
	
	/**
	 * Adds a card for a new group built as (0, 0, false); the create panel is taken out and put
	 * back so it stays last, and the game is not touched until save.
	 */
	public void addAddon()
	{
		mainPanel.remove(newPanel);

		CollisionItem item = new CollisionItem(items, this, new CollisionGroup(0, 0, false));
		mainPanel.add(item);
		mainPanel.add(newPanel);
		
		mainPanel.revalidate();
		scroller.revalidate();
		
		items.add(item);
	}
	
	/**
	 * Removes the card only after the user confirms; deleteImpl does the same removal without the
	 * prompt.
	 */
	public void delete(Object item)
	{
		int result = UI.showYesNoPrompt(lang.get("globals.confirmdelete2", new String[] {lang.get("cgroups.single")}), "", lang.get("globals.remove"), lang.get("globals.noremove"));
		
		if(UI.choseYes(result))
		{
			mainPanel.remove((CollisionItem) item);
			mainPanel.revalidate();
			scroller.revalidate();
			
			items.remove(item);
		}
	}
	
	public void deleteImpl(Object item)
	{
		mainPanel.remove((CollisionItem) item);
		mainPanel.revalidate();
		scroller.revalidate();
		
		items.remove(item);
	}
	
	/**
	 * Replaces the game's groups with one per card; the set is a HashSet, so the groups come in
	 * the set's iteration order, not in display order.
	 */
	public void save()
	{
		G.getGame().clearCollisionGroups();
		
		for(CollisionItem item : items)
		{
			G.getGame().addCollisionGroup(item.getGroup());
		}
	}

	/**
	 * apply is assigned by TitlePanel's constructor, so this works only after the page constructor
	 * has added the title panel.
	 */
	public void setEnabledButton(boolean state) 
	{
		apply.setEnabled(state);
	}
	
	class TitlePanel extends PaintPanel
	{
		public TitlePanel()
		{
			setVertical(true);
			setStartColor(Theme.COMMAND_BAR_START);
			setEndColor(Theme.COMMAND_BAR_END);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			
			JLabel title = new JLabel(lang.get("library.collisions"));
			title.setFont(Fonts.getTitleBoldFont());
			title.setForeground(Theme.TEXT_COLOR);
			
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(0.5f);
			add(title);

			add(Box.createHorizontalGlue());
			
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
			
			msgLabel = new JLabel(lang.get("cgroups.info"));
			msgLabel.setForeground(Theme.TEXT_COLOR);
			add(Box.createHorizontalStrut(10));
			msgLabel.setAlignmentY(0.5f);
			add(msgLabel);
			add(Box.createHorizontalGlue());
		}
	}
	
	/**
	 * Asks each card to refresh its dropdowns and removes, without a prompt, every card that
	 * returns false.
	 */
	public void resetDropdowns()
	{
		ArrayList<CollisionItem> toRemove = new ArrayList<CollisionItem>();
		
		for(CollisionItem item : items)
		{
			if(!item.resetDropdowns())
			{
				toRemove.add(item);
			}
		}
		
		// Removal waits for this second loop because deleteImpl changes items, and changing the
		// set inside the for-each above would throw ConcurrentModificationException.
		for(int i = 0; i < toRemove.size(); i++)
		{
			deleteImpl(toRemove.get(i));
		}
	}
}
