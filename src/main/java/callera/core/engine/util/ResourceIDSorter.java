/*
 * Orders resources by ascending ID. It compares explicitly instead of subtracting, so extreme IDs
 * cannot overflow.
 */
package callera.core.engine.util;

import java.util.Comparator;

import callera.core.lib.Resource;

/**
 * Sorts according to ID.
 */
public class ResourceIDSorter implements Comparator<Resource> 
{
    public int compare(Resource r1, Resource r2) 
    {
	    if(r1.getID() < r2.getID())
	    {
	    	return -1;
	    }
	    
	    else if(r1.getID() > r2.getID())
	    {
	    	return 1;
	    }
	    
	    return 0;
    }
}
