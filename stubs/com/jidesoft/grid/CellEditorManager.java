// Stand-in for JIDE's commercial com.jidesoft.grid.CellEditorManager: JIDE registers its default
// cell editors here; the stand-in tables use JTable's own defaults, so there is nothing to
// register.
package com.jidesoft.grid;

public class CellEditorManager
{
	public static void initDefaultEditor()
	{
	}
}
