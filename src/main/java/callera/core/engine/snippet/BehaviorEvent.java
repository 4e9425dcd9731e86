/*
 * Describes one event of a behavior: an ID, an internal name, a display name, repeat and enabled
 * flags, and an order number that places it among sibling events. Copies come in two forms, an
 * exact duplicate or a renamed one with a new ID. OrderComparator sorts events by their order
 * number.
 */
package callera.core.engine.snippet;

import java.util.Comparator;

public class BehaviorEvent
{
    private int order;
    private int ID;
    private String name;
    private String displayName;
    private boolean repeats = true;
    private boolean enabled = true;
    
    /**
     * Note the argument order: the display name comes before the internal name n.
     */
    public BehaviorEvent(int id, String displayName, String n, boolean rp, int o, boolean enabled)
    {
        ID = id;
        name = n;
        this.displayName = displayName;        
        repeats = rp;
        order = o;
        this.enabled = enabled;
    }
    
    /*
     * This creates an exact copy of the event.
     */
    public BehaviorEvent directCopy()
    {
        return new BehaviorEvent(ID, displayName, name, repeats, order, enabled);
    }

    /*
     * This creates a copy of an event with the given ID as its ID and order,
     * and a "Copy of" display name.
     */
    public BehaviorEvent copy(int nextID)
    {
        // The given ID also becomes the order. With nextID 7 the copy has ID 7, order 7, and "Copy
        // of " in front of the old display name.
        return new BehaviorEvent(nextID, "Copy of " + displayName, name, repeats, nextID, enabled);
    }

    public int getID()
    {
        return ID;
    }

    public String getName()
    {
        return name;
    }
    
    public void setName(String n)
    {
        name = n;
    }
    
    public String getDisplayName()
    {
        return displayName;
    }
    
    public void setDisplayName(String n)
    {
        displayName = n;
    }
    
    public boolean isRepeats()
    {
        return repeats;
    }
    
    public void setRepeats(boolean rp)
    {
        repeats = rp;
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    public int getOrder()
    {
        return order;
    }
    
    public void setOrder(int o)
    {
        this.order = o;
    }
    
    public static class OrderComparator implements Comparator<BehaviorEvent>
    {
        /**
         * Sorts by order in ascending order. Equal orders compare as 0, so their relative place
         * depends on the input sequence.
         */
        public int compare(BehaviorEvent s1, BehaviorEvent s2)
        {
            int result = 0;

            if(s1.getOrder() < s2.getOrder())
            {
                result = -1;
            }
          
            else if (s1.getOrder() > s2.getOrder())
            {
                result = 1;
            }
            
            return result;
        }
    }
}
