/*
 * Builds the scene editor's narrow vertical tool bar of toggle buttons and reports which tool is
 * active. Each button is made from a named action, stored in a key map, added to the panel and
 * joined to one shared ButtonGroup, so selecting any tool deselects the rest. Related tools
 * (dimension edits, joints, regions, terrain regions) are folded into sets that show only one
 * member at a time, with the others picked from a popup menu opened by right-click or
 * double-click. The editor attaches its listener through addListener, then queries the using
 * methods or calls swapCurrentTool to cycle within the current tool's category.
 */
package callera.sw.editors.scene;

import com.jidesoft.swing.PaintPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import callera.core.lib.G;
import callera.sw.actions.Actions;
import callera.sw.lnf.Theme;
import callera.sw.util.UI;
import callera.sw.util.comp.GroupToggleButton;

@SuppressWarnings("serial")
public final class Tools extends PaintPanel
{
	/**
	 * Height in pixels of the empty strut placed above and below each divider line drawn by
	 * addSpacing.
	 */
	private static final int SPACING_HEIGHT = 8;
	
	/**
	 * Fixed bar width in pixels; the constructor pins size, preferred and maximum size to it, so
	 * FlowLayout wraps components onto new rows instead of widening the bar.
	 */
	private static final int BAR_WIDTH = 33;
	
	/**
	 * Single ButtonGroup holding every tool button, which keeps at most one tool selected across
	 * all categories. This is not the Set parameter of the same name in addToGroup.
	 */
	private ButtonGroup group;
	
	/**
	 * Tool buttons by action key, filled only by createButton; an unknown key returns null, so the
	 * lookups in the using and switch methods throw for keys that were never created.
	 */
	private HashMap<String, AbstractButton> buttons;
	
	private AbstractButton insertCol;
	private AbstractButton insertRow;
	private AbstractButton removeCol;
	private AbstractButton removeRow;
	
	private AbstractButton stickJoint;
	private AbstractButton hingeJoint;
	private AbstractButton slidingJoint;

	private AbstractButton boxRegion;
	private AbstractButton circleRegion;
	private AbstractButton polyRegion;
	
	private AbstractButton boxTerrain;
	private AbstractButton circleTerrain;
	private AbstractButton polyTerrain;
	
	/**
	 * Sets of related tools that share one visible slot on the bar; selectedButtonInGroup hides
	 * every member of a set and then shows the chosen one.
	 */
	private HashSet<AbstractButton> dimensionsGroup;
	private HashSet<AbstractButton> jointsGroup;
	private HashSet<AbstractButton> regionsGroup;
	private HashSet<AbstractButton> terrainsGroup;

	/**
	 * Popup menu entries for every set member, kept so addListener and removeListener reach them
	 * as well as the buttons.
	 */
	private HashSet<JMenuItem> menuItems;
	
	public Tools()
	{
		buttons = new HashMap<String, AbstractButton>();
		
		dimensionsGroup = new HashSet<AbstractButton>();
		regionsGroup = new HashSet<AbstractButton>();
		jointsGroup = new HashSet<AbstractButton>();
		terrainsGroup = new HashSet<AbstractButton>();
		menuItems = new HashSet<JMenuItem>();
		
		group = new ButtonGroup();
		// PaintPanel fills the background with a gradient from the start color to the end color.
		setVertical(false);
		setStartColor(Color.WHITE);
		setEndColor(Color.LIGHT_GRAY);	

		// Matte edge on top, left and bottom in the theme background color with no right edge,
		// plus a 3 pixel inset.
		setBorder
		(
			BorderFactory.createCompoundBorder
			(
				BorderFactory.createMatteBorder(1, 1, 1, 0, Theme.BG_COLOR),
				BorderFactory.createEmptyBorder(3, 3, 3, 3)
			)
		);

		// Zero horizontal gap and a 3 pixel vertical gap between components.
		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 3));
		
		createButton("tools.select");
		createButton("tools.pencil");
		createButton("tools.fill");
		
		addSpacing();
		
		insertCol = createButton("tools.inscol");
		insertRow = createButton("tools.insrow");
		
		removeCol = createButton("tools.delcol");
		removeRow = createButton("tools.delrow");
		
		addSpacing();
		
		stickJoint = createButton("tools.stick");
		hingeJoint = createButton("tools.hinge");
		slidingJoint = createButton("tools.sliding");
		
		boxRegion = createButton("tools.region.box");
		circleRegion = createButton("tools.region.circle");
		polyRegion = createButton("tools.region.poly");
		// On mobile projects the poly button leaves the panel but stays in the map and the
		// ButtonGroup, so usingAddPolyRegion still finds it and returns its selected state.
		if(G.getGame().isMobileProject()) { remove(polyRegion); }
		
		boxTerrain = createButton("tools.terrain.region.box");
		circleTerrain = createButton("tools.terrain.region.circle");
		polyTerrain = createButton("tools.terrain.region.poly");
		if(G.getGame().isMobileProject()) { remove(polyTerrain); }
		
		addSpacing();
		
		createButton("tools.zoom.in");
		createButton("tools.zoom.out");
	
		// This runs after every button exists because addToGroup casts each one to
		// GroupToggleButton and copies its current tooltip and icon into a menu item.
		addToGroup(new AbstractButton[]{insertCol, insertRow, removeCol, removeRow}, dimensionsGroup);
		addToGroup(new AbstractButton[]{stickJoint, hingeJoint, slidingJoint}, jointsGroup);
		
		// The mobile sets leave out the removed poly buttons, so their menus offer only box and
		// circle.
		if(G.getGame().isMobileProject())
		{
			addToGroup(new AbstractButton[]{boxRegion, circleRegion}, regionsGroup);
			addToGroup(new AbstractButton[]{boxTerrain, circleTerrain}, terrainsGroup);
		}
		
		else
		{
			addToGroup(new AbstractButton[]{boxRegion, circleRegion, polyRegion}, regionsGroup);
			addToGroup(new AbstractButton[]{boxTerrain, circleTerrain, polyTerrain}, terrainsGroup);
		}
		
		// Shows one default member per set; without this every member would stay visible, since
		// createButton added each one to the panel.
		selectedButtonInGroup(insertCol, dimensionsGroup);
		selectedButtonInGroup(stickJoint, jointsGroup);
		selectedButtonInGroup(boxRegion, regionsGroup);
		selectedButtonInGroup(boxTerrain, terrainsGroup);
		
		// Select is the initial active tool; the shared ButtonGroup keeps every other tool
		// deselected.
		buttons.get("tools.select").setSelected(true);
		
		setSize(BAR_WIDTH, 1);
		setMaximumSize(new Dimension(BAR_WIDTH, 1));
		setPreferredSize(new Dimension(BAR_WIDTH, 1));
	}
	
	/**
	 * Makes every toggle a dropdown, builds one popup menu listing all of them, and wires clicks
	 * so the chosen member becomes the selected, visible one.
	 */
	private void addToGroup(AbstractButton[] toggles, final Set<AbstractButton> group)
	{
		final JPopupMenu menu = new JPopupMenu();
		
		for(final AbstractButton button : toggles)
		{
			((GroupToggleButton) button).makeDropdown();
			
			JMenuItem item = new JMenuItem();
			
			item.setText(button.getToolTipText());
			item.setIcon(button.getIcon());
			
			menu.add(item);
			
			menuItems.add(item);
			
			// A direct click reasserts selection and makes this button the set's visible member.
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					button.setSelected(true);
					selectedButtonInGroup(button, group);
				}
			});

			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Selecting through the shared ButtonGroup deselects whatever tool was active,
					// including tools outside this set. Clicking the button itself also tells the
					// button's listeners, so the designer switches tools.
					button.doClick(0);
				}
			});
		}
		
		// Here group is the Set parameter, not the ButtonGroup field, so adding to it only affects
		// which buttons selectedButtonInGroup hides.
		for(final AbstractButton button : toggles)
		{
			group.add(button);
			
			button.addMouseListener(new MouseAdapter()
			{
				private void maybeShowPopup(MouseEvent e)
				{
					// Checked on both press and release because platforms differ in which event is
					// the popup trigger; a double-click also opens the menu, and the event is
					// marked consumed for later listeners.
					if(e.isPopupTrigger() || e.getClickCount() > 1)
					{
						menu.show(button, e.getX(), e.getY());
						e.consume();
					}
				}
				
				@Override
				public void mousePressed(MouseEvent e)
				{
					maybeShowPopup(e);
				}
				
				@Override
				public void mouseReleased(MouseEvent e)
				{
					maybeShowPopup(e);
				}
			});
		}
	}
	
	/*
	 * Show clicked button and hide all other buttons in a group.
	 */
	private void selectedButtonInGroup(AbstractButton b, Set<AbstractButton> group)
	{
		// Example: choosing hingeJoint hides stickJoint, hingeJoint and slidingJoint, then shows
		// hingeJoint again, so the joint slot now displays the hinge button.
		for(AbstractButton a : group)
		{
			a.setVisible(false);
		}
		
		b.setVisible(true);
	}

	private AbstractButton createButton(String key)
	{
		// The button is built from the action registered under key, and that key becomes its entry
		// in the map.
		AbstractButton button = UI.createToggleButton(Actions.getAction(key));
		
		buttons.put(key, button);
		
		add(button);
		// Every tool joins the one ButtonGroup, so selecting it deselects the current tool.
		group.add(button);
		
		return button;
	}
	
	private void addSpacing()
	{
		// A 25 by 1 gray panel acts as the divider line, centred by the FlowLayout between two
		// struts.
		JPanel panel = new JPanel();
		panel.setBackground(Color.GRAY);
		panel.setPreferredSize(new Dimension(25, 1));
		
		add(Box.createVerticalStrut(SPACING_HEIGHT));
		add(panel);
		add(Box.createVerticalStrut(SPACING_HEIGHT));
	}
	
	/**
	 * Registers the listener on both buttons and menu items; a menu pick calls doClick on its
	 * button, so the listener can receive one event from the item and another from the button.
	 */
	protected void addListener(ActionListener listener)
	{
		for(JMenuItem i : menuItems)
		{
			i.addActionListener(listener);
		}		
		
		for(AbstractButton i : buttons.values())
		{
			i.addActionListener(listener);
		}
	}
	
	/**
	 * Mirror of addListener; it detaches from both buttons and menu items only when given the same
	 * listener instance.
	 */
	protected void removeListener(ActionListener listener)
	{
		for(JMenuItem i : menuItems)
		{
			i.removeActionListener(listener);
		}		
		
		for(AbstractButton i : buttons.values())
		{
			i.removeActionListener(listener);
		}
	}
	
	protected boolean usingSelect()
	{
		return buttons.get("tools.select").isSelected();
	}
	
	protected boolean usingPencil()
	{
		return buttons.get("tools.pencil").isSelected();
	}
	
	protected boolean usingFill()
	{
		return buttons.get("tools.fill").isSelected();
	}
	
	/**
	 * Null-checked because a button may not be registered under this key; in that case the method
	 * reports false instead of throwing.
	 */
	protected boolean usingEraser()
	{
		AbstractButton eraser = buttons.get("tools.eraser");
		return eraser != null && eraser.isSelected();
	}
	
	protected boolean usingInsertColumn()
	{
		return buttons.get("tools.inscol").isSelected();
	}
	
	protected boolean usingInsertRow()
	{
		return buttons.get("tools.insrow").isSelected();
	}
	
	protected boolean usingDeleteColumn()
	{
		return buttons.get("tools.delcol").isSelected();
	}
	
	protected boolean usingDeleteRow()
	{
		return buttons.get("tools.delrow").isSelected();
	}
	
	protected boolean usingAddStickJoint()
	{
		return buttons.get("tools.stick").isSelected();
	}
	
	protected boolean usingAddHingeJoint()
	{
		return buttons.get("tools.hinge").isSelected();
	}
	
	protected boolean usingAddSlidingJoint()
	{
		return buttons.get("tools.sliding").isSelected();
	}
	
	protected boolean usingAddJoint()
	{
		return usingAddStickJoint() 
			|| usingAddHingeJoint() 
			|| usingAddSlidingJoint();
	}
	
	protected boolean usingAddBoxRegion()
	{
		return buttons.get("tools.region.box").isSelected();
	}
	
	protected boolean usingAddCircleRegion()
	{
		return buttons.get("tools.region.circle").isSelected();
	}
	
	protected boolean usingAddPolyRegion()
	{
		return buttons.get("tools.region.poly").isSelected();
	}
	
	protected boolean usingAddRegion()
	{
		return usingAddBoxRegion()
			|| usingAddCircleRegion()
			|| usingAddPolyRegion();
	}
	
	protected boolean usingAddBoxTerrainRegion()
	{
		return buttons.get("tools.terrain.region.box").isSelected();
	}
	
	protected boolean usingAddCircleTerrainRegion()
	{
		return buttons.get("tools.terrain.region.circle").isSelected();
	}
	
	protected boolean usingAddPolyTerrainRegion()
	{
		return buttons.get("tools.terrain.region.poly").isSelected();
	}
	
	protected boolean usingAddTerrainRegion()
	{
		return usingAddBoxTerrainRegion()
			|| usingAddCircleTerrainRegion()
			|| usingAddPolyTerrainRegion();
	}
	
	protected boolean usingZoomIn()
	{
		return buttons.get("tools.zoom.in").isSelected();
	}
	
	protected boolean usingZoomOut()
	{
		return buttons.get("tools.zoom.out").isSelected();
	}
	
	protected boolean usingZoom()
	{
		return usingZoomIn() || usingZoomOut();
	}
	
	/**
	 * Cycles to the next tool in the active tool's category and wraps around, for example select
	 * to pencil to fill to select, or box region to circle to poly to box. doClick fires the
	 * button's listeners, so set members also become visible and the editor is notified. On mobile
	 * projects the circle entries go back to box, skipping the removed poly buttons. If none of
	 * the listed tools is selected, nothing happens.
	 */
	public void swapCurrentTool()
	{
		if(buttons.get("tools.select").isSelected())
		{
			buttons.get("tools.pencil").doClick();
		}
		
		else if(buttons.get("tools.pencil").isSelected())
		{
			buttons.get("tools.fill").doClick();
		}
		
		else if(buttons.get("tools.fill").isSelected())
		{
			buttons.get("tools.select").doClick();
		}
		
		else if(buttons.get("tools.inscol").isSelected())
		{
			buttons.get("tools.insrow").doClick();
		}
		
		else if(buttons.get("tools.insrow").isSelected())
		{
			buttons.get("tools.delcol").doClick();
		}
		
		else if(buttons.get("tools.delcol").isSelected())
		{
			buttons.get("tools.delrow").doClick();
		}
		
		else if(buttons.get("tools.delrow").isSelected())
		{
			buttons.get("tools.inscol").doClick();
		}
		
		else if(buttons.get("tools.stick").isSelected())
		{
			buttons.get("tools.hinge").doClick();
		}
		
		else if(buttons.get("tools.hinge").isSelected())
		{
			buttons.get("tools.sliding").doClick();
		}
		
		else if(buttons.get("tools.sliding").isSelected())
		{
			buttons.get("tools.stick").doClick();
		}
		
		else if(buttons.get("tools.region.box").isSelected())
		{
			buttons.get("tools.region.circle").doClick();
		}
		
		else if(buttons.get("tools.region.circle").isSelected())
		{
			buttons.get(G.getGame().isMobileProject() ? "tools.region.box" : "tools.region.poly").doClick();
		}
		
		else if(buttons.get("tools.region.poly").isSelected())
		{
			buttons.get("tools.region.box").doClick();
		}
		
		else if(buttons.get("tools.terrain.region.box").isSelected())
		{
			buttons.get("tools.terrain.region.circle").doClick();
		}
		
		else if(buttons.get("tools.terrain.region.circle").isSelected())
		{
			buttons.get(G.getGame().isMobileProject() ? "tools.terrain.region.box" : "tools.terrain.region.poly").doClick();
		}
		
		else if(buttons.get("tools.terrain.region.poly").isSelected())
		{
			buttons.get("tools.terrain.region.box").doClick();
		}
		
		else if(buttons.get("tools.zoom.in").isSelected())
		{
			buttons.get("tools.zoom.out").doClick();
		}
		
		else if(buttons.get("tools.zoom.out").isSelected())
		{
			buttons.get("tools.zoom.in").doClick();
		}
	}
	
	/**
	 * setSelected moves the ButtonGroup selection without firing action events, so listeners
	 * registered through addListener are not called.
	 */
	public void switchToSelect()
	{
		buttons.get("tools.select").setSelected(true);
	}
	
	public void switchToPencil()
	{
		buttons.get("tools.pencil").setSelected(true);
	}
	
	public void switchToFill()
	{
		buttons.get("tools.fill").setSelected(true);
	}
	
	/**
	 * Removes every component from the panel and drops the ButtonGroup reference; the button map
	 * and menu items keep their references.
	 */
	public void dispose()
	{
		removeAll();
		group = null;
	}
}
