/*
 * A resource that groups other resources by ID under one category, given by its type string. The
 * XML factory reads the name, desc, id and type attributes and collects the id attribute of every
 * child element as a member ID. It then loads an optional icon image stored in the game location
 * as folder-<ID>.png. The constructor is private, so folders are built only through the static
 * factories.
 */
package callera.core.lib;

import java.awt.Image;
import java.io.File;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.api.Reference;
import callera.sw.util.FileUtil;

public final class Folder extends Resource
{
    private HashSet<Integer> children;

    private String type;

    private Image icon;

    public static Folder createNewFolder(String name, String desc, String type, int ID)
    {
        return new Folder(name, desc, type, ID);
    }

    public static Folder createNewFolder(Element e, String gameLocation)
    {
        String name = e.getAttribute("name");
        String desc = e.getAttribute("desc");
        // getAttribute gives an empty string for a missing id, and parseInt then throws
        // NumberFormatException, which aborts the load.
        int ID = Integer.parseInt(e.getAttribute("id"));
        String type = e.getAttribute("type");

        Folder f = new Folder(name, desc, type, ID);

        NodeList itemList = e.getChildNodes();
        for (int i = 0; i < itemList.getLength(); i++)
        {
            if (itemList.item(i) instanceof Element)
            {
                Element child = (Element) itemList.item(i);
                int childID = Integer.parseInt(child.getAttribute("id"));
                // Children form a set, so a repeated child ID is stored only once.
                f.getChildren().add(childID);
            }

        }

        String loc = gameLocation + "/folder-" + ID + ".png";

        File file = new File(loc);

        // If the file is absent, the icon stays null.
        if (file.exists())
        {
            f.setIcon(FileUtil.readImage(file));
        }

        return f;
    }

    private Folder(String name, String desc, String type, int ID)
    {
        super(name, desc, Reference.createReference(ID));
        this.type = type;
        children = new HashSet<Integer>();
    }

    @Override
    public AbstractResource copy()
    {
        return null;
    }

    @Override
    public void setTo(AbstractResource r)
    {
    }

    public HashSet<Integer> getChildren()
    {
        return children;
    }

    public String getType()
    {
        return type;
    }

    public Image getIcon()
    {
        return icon;
    }

    public void setIcon(Image logo)
    {
        this.icon = logo;
    }
}
