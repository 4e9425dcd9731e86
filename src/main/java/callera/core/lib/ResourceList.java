/*
 * In-memory table of a game's resources keyed by ID. createList builds it with the name "local"
 * and reference ID 1. When init is requested, it fills itself from the resources/data.xml index:
 * each child element's tag chooses the reader through IO.read, its id and name attributes identify
 * the resource, and entries that cannot be read are logged and skipped. It also hands out new IDs,
 * searches by name, and loads or unloads every entry in turn.
 */
package callera.core.lib;

import java.util.Collection;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.api.Reference;
import callera.core.lib.io.IO;
import callera.sw.data.EditableSprite;
import callera.sw.util.debug.Debug;

public final class ResourceList
{
    private Reference reference;

    private String name;

    private HashMap<Integer, Resource> resources = new HashMap<Integer, Resource>();

    /**
     * -1 means no ID has been handed out yet, so nextID must scan the table first.
     */
    private int nextID = -1;

    public static ResourceList createList(boolean init)
    {
        return new ResourceList(Reference.createReference(1), "local", init);
    }

    private ResourceList(Reference r, String name, boolean init)
    {
        reference = r.copy();
        this.name = name;

        if (init)
        {
            init();
        }
    }

    private void init()
    {
        Element root = IO.readXML(GameLocations.RESOURCE_LIST);
        NodeList itemList = root.getChildNodes();

        for (int i = 0; i < itemList.getLength(); i++)
        {
            if (itemList.item(i) instanceof Element)
            {
                Element e = (Element) itemList.item(i);

                // A missing or non-numeric id makes parseInt throw, which stops initialisation of
                // the remaining entries.
                int elementID = Integer.parseInt(e.getAttribute("id"));
                String elementName = e.getAttribute("name");
                String type = e.getTagName();

                Debug.log("Initializing... " + elementID + " : " + elementName);

                Resource r = IO.read(Reference.createReference(elementID), type, elementName, e);

                if (r != null)
                {
                    // A repeated id replaces the resource read earlier.
                    resources.put(elementID, r);
                }

                else
                {
                    Debug.log("Couldn't initialize: " + elementName);
                }
            }
        }
    }

    public int getID()
    {
        return reference.getID();
    }

    public void setID(int ID)
    {
        reference.setID(ID);
    }

    /**
     * On the first call, the counter starts at the largest key and each call adds one. With keys 3
     * and 8 it returns 9, then 10. An empty table starts at -1, so the first call returns 0. Later
     * calls never rescan the table.
     */
    public int nextID()
    {
        if (nextID == -1)
        {
            int max = -1;

            for (Integer i : resources.keySet())
            {
                max = Math.max(max, i);
            }

            nextID = max;
        }

        nextID++;
        return nextID;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void addResource(Resource r)
    {
        if (r != null)
        {
            // Keyed by the resource's own ID, so a resource with the same ID replaces the one
            // already stored.
            resources.put(r.getID(), r);
        }

        else
        {
            Debug.log("Warning: Attempted to add null resource.");
        }
    }

    public Resource getResource(int ID)
    {
        return resources.get(ID);
    }

    public boolean containsResource(int ID)
    {
        return getResource(ID) != null;
    }

    public Resource removeResource(int ID)
    {
        return resources.remove(ID);
    }

    public Collection<Resource> getResources()
    {
        // This is a live view of the map's values: removing through it changes the table. Adding
        // or removing resources while iterating it can throw ConcurrentModificationException.
        return resources.values();
    }

    public boolean hasResourceWithName(String name)
    {
        for (Resource r : resources.values())
        {
            if (r != null && r.getName().equalsIgnoreCase(name))
            {
                return true;
            }
        }

        return false;
    }

    public Resource getResourceWithName(String name)
    {
        for (Resource r : resources.values())
        {
            if (r != null && r.getName().equalsIgnoreCase(name))
            {
                // Sprites are skipped, so if a sprite and another resource share a name, the other
                // one is returned. hasResourceWithName still counts sprites.
                if (!(r instanceof EditableSprite)) //skip sprites
                {
                    return r;
                }
            }
        }

        return null;
    }

    public void load()
    {
        for (Resource r : resources.values())
        {
            if (r != null)
            {
                r.load();
            }

            else
            {
                Debug.log("Attempted to load non-existent resource");
            }
        }
    }

    public void unload()
    {
        for (Resource r : resources.values())
        {
            r.unload();
        }
    }
}
