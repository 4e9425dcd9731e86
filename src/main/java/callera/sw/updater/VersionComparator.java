/*
 * Orders versions by build number, highest first, so sorting puts the newest release at index 0.
 */
package callera.sw.updater;

import java.util.Comparator;

class VersionComparator implements Comparator<Version> 
{       
    public int compare(Version a, Version b) 
    {
        //Compare builds, not names.
        if(a.getBuild() < b.getBuild())
        {
            return 1;
        }
        
        return -1;
    }
}
