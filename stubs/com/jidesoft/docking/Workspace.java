// Stand-in for JIDE's commercial com.jidesoft.docking.Workspace: the centre panel of a
// DockingManager, which holds the holder's main content; frames dock around it.
package com.jidesoft.docking;

import javax.swing.JPanel;

public class Workspace extends JPanel
{
	private boolean acceptDockableFrame = true;
	
	/**
	 * Stored only; frames never dock inside the workspace here, unlike JIDE.
	 */
	public void setAcceptDockableFrame(boolean acceptDockableFrame)
	{
		this.acceptDockableFrame = acceptDockableFrame;
	}
}
