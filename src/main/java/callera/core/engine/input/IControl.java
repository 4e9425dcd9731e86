/*
 * Immutable holder for a named control with a key code and an ID, ordered by its name without
 * regard to case.
 */
package callera.core.engine.input;

public class IControl implements Comparable
{    
    private int ID;
    private int key;
    private String name;
    
    public IControl(String n, int k, int i)
    {
        ID = i;
        key = k;
        name = n;
    }
    
    public String getName()
    {
    	return name;
    }
    
    public int getID()
    {
    	return ID;
    }
    
    public int getKey()
    {
    	return key;
    }
    
    public String toString()
    {
        return name;
    }
    
    /**
     * Compares the other object's string with this name, ignoring case, so for this "Jump" and o
     * "Attack" the result is negative. A null argument gives -1.
     */
    public int compareTo(Object o)
    {
        if(o == null) return -1;
        return o.toString().compareToIgnoreCase(this.toString());
    }
}
