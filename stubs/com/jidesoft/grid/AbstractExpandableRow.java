// Stand-in for JIDE's commercial com.jidesoft.grid.AbstractExpandableRow: a Row with child rows;
// a TreeTableModel lists the children of an expanded row right below it.
package com.jidesoft.grid;

import java.util.List;

public abstract class AbstractExpandableRow extends AbstractRow
{
	private boolean expanded;
	
	public abstract List<?> getChildren();
	
	public abstract void setChildren(List<?> children);
	
	public boolean hasChildren()
	{
		List<?> children = getChildren();
		return children != null && !children.isEmpty();
	}
	
	public boolean isExpanded()
	{
		return expanded;
	}
	
	public void setExpanded(boolean expanded)
	{
		if(this.expanded != expanded)
		{
			this.expanded = expanded;
			TreeTableModel<?> model = findModel();
			
			if(model != null)
			{
				model.relist();
			}
		}
	}
}
