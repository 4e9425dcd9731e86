// Stand-in for JIDE's commercial com.jidesoft.docking.DockableHolderPanel: a panel whose
// DockingManager lays out DockableFrames around a central Workspace.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class DockableHolderPanel extends JPanel
{
	/**
	 * Only stored; with no floating windows here, nothing uses it as an owner.
	 */
	private Frame frame;
	private DockingManager dockingManager;
	
	public DockableHolderPanel(Frame frame)
	{
		super(new BorderLayout());
		this.frame = frame;
	}
	
	/**
	 * Created on first use; its main container then fills the centre of this panel.
	 */
	public DockingManager getDockingManager()
	{
		if(dockingManager == null)
		{
			dockingManager = new DockingManager(this);
			
			LayoutManager layout = getLayout();
			
			if(layout instanceof BorderLayout)
			{
				add(dockingManager.getMainContainer(), BorderLayout.CENTER);
			}
			
			else
			{
				add(dockingManager.getMainContainer());
			}
		}
		
		return dockingManager;
	}
}
