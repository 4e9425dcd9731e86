/*
 * Adapts one scene layer to a JIDE tree-table row, exposing the name, an ID label, the handle
 * colour and visibility as columns 0 to 3, and writes edits straight into the layer.
 */
package callera.sw.editors.scene.layers;

import com.jidesoft.grid.AbstractExpandableRow;
import com.jidesoft.grid.Row;

import java.awt.Color;
import java.util.List;

import javax.swing.Icon;

import callera.sw.editors.scene.Layer;

/**
 *
 * Row of the Layer Pane table in the Scene Editor
 * 
 */
public class LayerRow extends AbstractExpandableRow implements Comparable<LayerRow>
{
    private Layer layer;
    private List<?> children;
    private Icon icon;

    public LayerRow(Layer l)
    {
    	this.layer = l;
    }

    @Override
    public void setValueAt(Object value, int x)
    {
		// Column 0 renames the layer; column 1, the ID label, ignores edits.
		if(x == 0)
        {
            layer.setName(value.toString());
            layer.notifyCanvas(false);
        }
		
        else if (x == 2)
        {
        	// A cleared colour falls back to gray.
        	if (value ==null)
        	{
        		value = Color.GRAY;
        	}

            layer.setHandleColor((Color) value);
            layer.notifyCanvas(false);
        }
		
		else if(x == 3)
		{
			// Visibility is the only edit that passes true to notifyCanvas, and it also reports
			// the cell change.
			layer.setVisible((Boolean) value);
			notifyCellUpdated(value, 3);
			layer.notifyCanvas(true);
		}
    }

    @Override
    public Object getValueAt(int columnIndex)
    {
        switch(columnIndex)
        {
            case 0:             return layer.getName();
            case 1:             return "[ID: " + layer.getID() + "]";     
            case 2:             return layer.getHandleColor();
            case 3:             return layer.isVisible();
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

        if(children != null)
        {		    	
	        for(Object row : children)
	        {
	            if(row instanceof Row)
	            {
	                ((Row) row).setParent(this);
	            }
	        }
        }
    }

    public boolean hasChildren()
    {
        return false;
    }

    public List<?> getChildren()
    {
        return children;
    }

    public Layer getLayer()
    {
        return layer;
    }

    public Icon getIcon()
    {
        return icon;
    }
	
	public int compareTo(LayerRow o)
	{
		// The negated z-order difference puts the higher z-order first: z 5 against z 2 gives -3,
		// so the z 5 row sorts before the other.
		return -(layer.getZOrder() - o.layer.getZOrder());
	}
}
