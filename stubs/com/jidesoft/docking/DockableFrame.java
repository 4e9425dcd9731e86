// Stand-in for JIDE's commercial com.jidesoft.docking.DockableFrame: a panel with a key, titles,
// an icon and a content pane, shown by a DockingManager as a tab on one side of its workspace.
// Floating, auto-hide and the title bar buttons are not drawn.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DockableFrame extends JPanel
{
	private String key;
	private Icon frameIcon;
	private String title;
	private String tabTitle;
	private String sideTitle;
	private JPanel contentPane;
	private JLabel titleBar;
	private DockContext context = new DockContext();
	private DockingManager dockingManager;
	
	private boolean hidden;
	private boolean hidable = true;
	/**
	 * These flags are only stored and nothing here reads them, so frames never float, auto-hide or
	 * maximize as JIDE's frames can.
	 */
	private boolean floatable = true;
	private boolean autohidable = true;
	private boolean dockable = true;
	private boolean maximizable = true;
	private boolean rearrangable = true;
	private boolean showTitleBar = true;
	private boolean showContextMenu = true;
	/**
	 * Stored only; the title bar here is a plain label with no buttons, unlike JIDE's.
	 */
	private int availableButtons;
	
	public DockableFrame(String key)
	{
		this(key, null);
	}
	
	public DockableFrame(String key, Icon icon)
	{
		super(new BorderLayout());
		this.key = key;
		this.frameIcon = icon;
		
		contentPane = new JPanel(new BorderLayout());
		titleBar = new JLabel(key, icon, JLabel.LEADING);
		titleBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		
		add(titleBar, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
	}
	
	public String getKey()
	{
		return key;
	}
	
	public Icon getFrameIcon()
	{
		return frameIcon;
	}
	
	public Container getContentPane()
	{
		return contentPane;
	}
	
	public DockContext getContext()
	{
		return context;
	}
	
	public String getTitle()
	{
		return title != null ? title : key;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
		titleBar.setText(getTitle());
	}
	
	public String getTabTitle()
	{
		return tabTitle != null ? tabTitle : getTitle();
	}
	
	public void setTabTitle(String tabTitle)
	{
		this.tabTitle = tabTitle;
	}
	
	public void setSideTitle(String sideTitle)
	{
		this.sideTitle = sideTitle;
	}
	
	public boolean isHidden()
	{
		return hidden;
	}
	
	void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	public boolean isHidable()
	{
		return hidable;
	}
	
	public void setHidable(boolean hidable)
	{
		this.hidable = hidable;
	}
	
	public void setFloatable(boolean floatable)
	{
		this.floatable = floatable;
	}
	
	public void setAutohidable(boolean autohidable)
	{
		this.autohidable = autohidable;
	}
	
	public void setDockable(boolean dockable)
	{
		this.dockable = dockable;
	}
	
	public void setMaximizable(boolean maximizable)
	{
		this.maximizable = maximizable;
	}
	
	public void setRearrangable(boolean rearrangable)
	{
		this.rearrangable = rearrangable;
	}
	
	public void setShowContextMenu(boolean showContextMenu)
	{
		this.showContextMenu = showContextMenu;
	}
	
	public void setAvailableButtons(int availableButtons)
	{
		this.availableButtons = availableButtons;
	}
	
	public void setShowTitleBar(boolean showTitleBar)
	{
		this.showTitleBar = showTitleBar;
		updateTitleBar();
	}
	
	void setDockingManager(DockingManager dockingManager)
	{
		this.dockingManager = dockingManager;
		updateTitleBar();
	}
	
	void updateTitleBar()
	{
		titleBar.setVisible(showTitleBar && (dockingManager == null || dockingManager.isShowTitleBar()));
	}
}
