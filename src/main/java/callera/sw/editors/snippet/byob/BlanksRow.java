/*
 * Table row for one blank of a custom block: rowNum indexes the spec's parallel fieldNames and
 * fields arrays, so reads and writes go straight to the shared spec rather than to state in the
 * row. Column 0 is the name, column 1 the localized type and column 2 a %n placeholder.
 */
package callera.sw.editors.snippet.byob;

import com.jidesoft.grid.AbstractExpandableRow;
import com.jidesoft.grid.Row;

import java.util.List;

import javax.swing.Icon;

import callera.sw.data.CustomBlock;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

public class BlanksRow extends AbstractExpandableRow
{
	private static LanguagePack lang = LanguagePack.get();
	
	private List<?> children;
	private Icon icon;
	
	private BlanksPane pane;
	
	private CustomBlock model;
	
	/**
	 * Must stay equal to this blank's current index in the spec, or reads and writes hit another
	 * blank.
	 */
	private int rowNum;
	
	public BlanksRow(int rowNum, BlanksPane pane, CustomBlock model)
	{
		this.rowNum = rowNum;
		this.model = model;
		this.pane = pane;
	}
	
	//Keeps the index in step with the spec after a blank is removed
	public void setRowNum(int rowNum)
	{
		this.rowNum = rowNum;
	}

    public void setValueAt(Object value, int columnIndex)
    {
    	try
    	{
			switch(columnIndex)
			{
				case 0:
					model.getSpec().fieldNames[rowNum] = "" + value;
					break;
				case 1:
					break;
				default:
					return;
			}
			
			// Definition.Type.valueOf throws when the upper-cased text names no constant;
			// exceptions here are logged, not rethrown.
			model.getSpec().fields[rowNum] = Definition.Type.valueOf(((""+value).toUpperCase()));
    	}
    	catch(Exception e)
    	{
    		Debug.error(e);
    	}
    }
    
    public Object getValueAt(int columnIndex)
    {
    	try
    	{
			switch(columnIndex)
			{
				case 0:
					return model.getSpec().fieldNames[rowNum];
				case 1:
					// The type name is lower-cased, with dashes turned into underscores, to form a
					// language-pack key; a type printing as X-Y looks up cat.variables.type.x_y.
					String s = model.getSpec().fields[rowNum].toString();
					s = s.toLowerCase();
					s = s.replace("-", "_");
					s = lang.get("cat.variables.type." + s);
					return s;
				case 2:
					// Row 2, for example, shows %2.
					return "%" + rowNum;
				default:
					return null;
			}
    	}
    	
    	catch(Exception e)
    	{
    		Debug.error(e);
    	}
    	
    	return null;
    }

    public Class<?> getCellClassAt(int columnIndex)
    {
        return null;
    }

    /**
     * Sets this row as the parent of each Row child; entries that are not Rows are stored but not
     * adopted.
     */
    public void setChildren(List<?> children)
    {
        this.children = children;

        if (children != null)
        {
            for (Object row : children)
            {
                if (row instanceof Row)
                {
                    ((Row) row).setParent(this);
                }
            }
        }
    }

    public boolean hasChildren()
    {
        // Reports no children, so these rows never expand.
        return false;
    }

    public List<?> getChildren()
    {
        return children;
    }
    
    public CustomBlock getBlock()
    {
    	return model;
    }
    
    public Icon getIcon()
    {
    	return icon;       
    }
}
