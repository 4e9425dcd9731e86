/*
 * Wraps one snippet variable as a table row: column 0 returns the variable itself, column 1 a
 * localised type name and column 2 its hidden flag. Edits to columns 0 and 2 write back into the
 * variable and refresh the pane's edit area.
 */
package callera.sw.editors.snippet.vars;

import com.jidesoft.grid.AbstractExpandableRow;
import com.jidesoft.grid.Row;

import java.util.List;

import javax.swing.Icon;

import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.sw.loc.LanguagePack;

public class VariableRow extends AbstractExpandableRow implements Comparable<VariableRow>
{
	private static LanguagePack lang = LanguagePack.get();
	
	private BaseVariable v;
	private BaseSnippet s;
	private List<?> children;
	private Icon icon;
	private VariablePane pane;
	
	public VariableRow(VariablePane pane, BaseSnippet s, BaseVariable v)
	{
		this.v = v;
		this.s = s;
		this.pane = pane;
	}
	
	public void setValueAt(Object value, int columnIndex)
	{
		// The "actor" variable of an actor snippet ignores every edit.
		if(v.getName().equals("actor") && s.isActor()) return;
		
		switch(columnIndex)
		{
			case 0:
			{
				// Column 0 edits change the display name only; column 1 is read-only.
				v.setDisplayName("" + value);
				pane.updateCurrPane();
				notifyCellUpdated(value, 0);
				break;
			}
			
				
			case 2:
			{
				v.setHidden((Boolean) value);
				pane.updateCurrPane();
				notifyCellUpdated(value, 2);
				break;
			}
		}
	}
	
	public Object getValueAt(int columnIndex)
	{
		switch(columnIndex)
		{
			case 0:
				return v;
				
			case 1:
				String s = v.getType();
				
				// For example, type "Foo-Bar" becomes the lookup key "cat.variables.type.foo_bar".
				String name = s.toLowerCase();
				name = name.replace("-", "_");
				name = lang.get("cat.variables.type." + name);
				
				return name;
				
			case 2:
				
				return v.isHidden();
		}
		
		return null;
	}
	
	public Class<?> getCellClassAt(int columnIndex)
	{
		return null;
	}
	
	public void setChildren(List<?> children)
	{
		this.children = children;
		
		if (children != null)
		{
			for (Object row : children)
			{
				if (row instanceof Row)
				{
					((Row)row).setParent(this);
				}
			}
		}
	}
	
	/**
	 * Always false, so any children that are set are never expanded.
	 */
	public boolean hasChildren()
	{
		return false;
	}
	
	public List<?> getChildren()
	{
		return children;
	}
		
	public BaseVariable getVariable()
	{
		return v;
	}

	public Icon getIcon()
	{
		return icon;
	}
	
	/**
	 * Orders rows by display name, ignoring case.
	 */
	public int compareTo(VariableRow o) {
		return v.getDisplayName().compareToIgnoreCase(o.v.getDisplayName());
	}
}
