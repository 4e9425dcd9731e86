/*
 * Keeps game attributes keyed by name, filled by hand or from the child elements of an XML
 * element. Each element's tag picks the value type, and its id, cid, name and value attributes
 * become a GameAttribute. Because keys are names, adding an attribute whose name is already
 * present replaces the earlier one.
 */
package callera.core.engine.snippet;

import java.util.Collection;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.lib.io.read.ActorTypeReader;

public class AttributeMap
{
    private HashMap<String, GameAttribute> map;
    
    public AttributeMap()
    {
        map = new HashMap<String, GameAttribute>();
    }
    
    /**
     * A null element yields an empty map, and child nodes that are not elements, such as text, are
     * skipped.
     */
    public AttributeMap(Element e)
    {
        this();
        
        if(e == null)
        {
            return;
        }
        
        NodeList itemList = e.getChildNodes();
        
        for (int i = 0; i < itemList.getLength(); i++) 
        {
            if (itemList.item(i) instanceof Element) 
            {    
                Element c = (Element) itemList.item(i);            
                String type = c.getTagName();
                
                // The id attribute is required: a missing or non-numeric id throws
                // NumberFormatException and ends the parse. cid is optional and stays -1 when it
                // is absent or unreadable.
                int ID = Integer.parseInt(c.getAttribute("id"));
                int categoryID = -1;
                try
                {
                    categoryID = Integer.parseInt(c.getAttribute("cid"));
                }
                
                catch(Exception ex)
                {
                }
                String name = c.getAttribute("name");
                String value = c.getAttribute("value");
                Boolean.parseBoolean(c.getAttribute("save"));

                Object v = null;
                
                if(type.equals("number"))
                {
                    try
                    {
                        v = Float.parseFloat(value);
                    }
                    
                    catch(Exception ex)
                    {                
                        // An unparsable number is stored as the Integer 0, not a Float, after its
                        // stack trace is printed.
                        v = 0;
                        ex.printStackTrace();
                    }
                }
                
                else if(type.equals("text"))
                {
                    v = value;
                }
                
                else if(type.equals("bool"))
                {
                    v = Boolean.parseBoolean(value);
                }
                
                else if(type.equals("list"))
                {
                    v = ActorTypeReader.readList(c);
                }
                
                // Tags other than number, text, bool and list still add an attribute, with a null
                // value.
                addAttribute(new GameAttribute(ID, categoryID, name, type, v));
            }                
        }
    }

    public GameAttribute getAttribute(String name)
    {
        return map.get(name);
    }
    
    /**
     * The name must already be present; otherwise map.get returns null and the setValue call
     * throws NullPointerException.
     */
    public void setAttribute(String name, Object value)
    {
        map.get(name).setValue(value); 
    }
    
    public void removeAttribute(GameAttribute a)
    {
        map.remove(a.getName());    
    }

    public void addAttribute(GameAttribute g)
    {
        map.put(g.getName(), g);
    }
    
    public Collection<GameAttribute> getAll()
    {
        return map.values();
    }
    
    public void clear()
    {
        map.clear();
    }
    
    public int nextID()
    {
        // Starting at -1 makes an empty map return 0; with IDs 2 and 5 the result is 6.
        int ID = -1;
        
        for(GameAttribute g : map.values())
        {
            ID = Math.max(ID, g.getID());
        }
        
        return ID + 1;
    }
}
