// Stand-in for JIDE's commercial com.jidesoft.grid.CellRendererManager: JIDE registers its
// default cell renderers here; the stand-in tables use JTable's own defaults, so there is
// nothing to register.
package com.jidesoft.grid;

public class CellRendererManager
{
	public static void initDefaultRenderer()
	{
	}
}
