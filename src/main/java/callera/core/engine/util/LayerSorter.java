/*
 * Orders terrain layers by descending z-order and puts layers whose z-order is Integer.MIN_VALUE
 * last. A null on either side compares as equal.
 */
package callera.core.engine.util;

import java.util.Comparator;

import callera.core.lib.scene.TerrainLayer;

public class LayerSorter implements Comparator<TerrainLayer> 
{
    @Override
    public int compare(TerrainLayer first, TerrainLayer second)
    {                
        if(first == null)
        {                
            return 0;
        }
        
        if(second == null)
        {            
            return 0;
        }
        
        if(first.getZOrder() == Integer.MIN_VALUE)
        {
            return 1;
        }
        
        if(second.getZOrder() == Integer.MIN_VALUE)
        {
            return -1;
        }
        
        // With z-orders 3 and 1 this returns 1 - 3 = -2, so the layer at 3 sorts first.
        return second.getZOrder() - first.getZOrder();
    }
}
