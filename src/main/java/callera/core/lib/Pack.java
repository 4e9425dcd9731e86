/*
 * Groups content into a pack by ID, with separate ID sets for general resources and for snippets,
 * plus an optional logo image. The sets store IDs only. getResource and getSnippet resolve an ID
 * against G's current game whether or not that ID belongs to this pack. copy and setTo clone both
 * sets, so the result and its source do not share a set.
 */
package callera.core.lib;

import java.awt.Image;
import java.util.HashSet;

import callera.core.api.Reference;
import callera.core.engine.snippet.ISnippet;

public final class Pack extends Resource
{
    private HashSet<Integer> resources = new HashSet<Integer>();

    private HashSet<Integer> snippets = new HashSet<Integer>();

    private Image logo;

    public static Pack createNewPack(String name, String desc, int ID)
    {
        return new Pack(name, desc, ID);
    }

    private Pack(String name, String desc, int ID)
    {
        super(name, desc, Reference.createReference(ID));
    }

    /**
     * Duplicate IDs in either array collapse to one entry. A null array throws
     * NullPointerException in the for-each.
     */
    public Pack(String name, String desc, int ID, int[] IDS, int[] SIDS, int onlineID)
    {
        this(name, desc, ID);
        this.onlineID = onlineID;

        for (int i : IDS)
        {
            resources.add(i);
        }

        for (int i : SIDS)
        {
            snippets.add(i);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public AbstractResource copy()
    {
        // The copy keeps this pack's ID. The logo is not carried over.
        Pack newPack = Pack.createNewPack(getName(), getDescription(), getID());

        newPack.resources = (HashSet<Integer>) resources.clone();
        newPack.snippets = (HashSet<Integer>) snippets.clone();
        newPack.onlineID = onlineID;

        return newPack;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setTo(AbstractResource r)
    {
        Pack p = (Pack) r;
        setName(p.getName());
        setDescription(p.getDescription());
        // setID writes the source's ID into this pack's own reference, so the two packs never
        // share a reference object.
        setID(p.getID());

        resources = (HashSet<Integer>) p.resources.clone();
        snippets = (HashSet<Integer>) p.snippets.clone();
        onlineID = p.onlineID;
    }

    public void remove(AbstractResource r)
    {
        // Snippet IDs live in their own set, so the runtime type decides which set loses the ID.
        // An ID missing from that set is a no-op.
        if (r instanceof ISnippet)
        {
            removeSnippet(r.getID());
        }

        else
        {
            removeResource(r.getID());
        }
    }

    public void addResource(int ID)
    {
        resources.add(ID);
    }

    public AbstractResource getResource(int ID)
    {
        return G.getGame().getResource(ID);
    }

    public boolean containsResource(int ID)
    {
        return resources.contains(ID);
    }

    public void removeResource(int ID)
    {
        resources.remove(ID);
    }

    public void addSnippet(int ID)
    {
        snippets.add(ID);
    }

    public AbstractResource getSnippet(int ID)
    {
        return (ISnippet) G.getGame().getSnippetList().get(ID);
    }

    public boolean containsSnippet(int ID)
    {
        return snippets.contains(ID);
    }

    public void removeSnippet(int ID)
    {
        snippets.remove(ID);
    }

    public HashSet<Integer> getResourceList()
    {
        return resources;
    }

    public HashSet<Integer> getSnippetList()
    {
        return snippets;
    }

    public Image getIcon()
    {
        return logo;
    }

    public void setIcon(Image logo)
    {
        this.logo = logo;
    }
}
