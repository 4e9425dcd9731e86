// Stand-in for JIDE's commercial com.jidesoft.docking.DockContext: where a DockableFrame starts
// (side 1 north, 2 south, 4 east, 8 west; index groups frames of a side into one tab group).
package com.jidesoft.docking;

public class DockContext
{
	public static final int DOCK_SIDE_NORTH = 1;
	public static final int DOCK_SIDE_SOUTH = 2;
	public static final int DOCK_SIDE_EAST = 4;
	public static final int DOCK_SIDE_WEST = 8;
	
	private int initSide = DOCK_SIDE_EAST;
	private int initIndex;
	private int initMode;
	
	public int getInitSide()
	{
		return initSide;
	}
	
	public void setInitSide(int initSide)
	{
		this.initSide = initSide;
	}
	
	public int getInitIndex()
	{
		return initIndex;
	}
	
	public void setInitIndex(int initIndex)
	{
		this.initIndex = initIndex;
	}
	
	public void setInitMode(int initMode)
	{
		// Stored and never read, so every frame starts docked, whatever initial mode JIDE would
		// apply.
		this.initMode = initMode;
	}
}
