/*
 * Base implementation of AbstractResource. It keeps identity in a Reference, alongside name,
 * description, sharing, download, version and online-ID fields and a parent folder. The load
 * lifecycle here only flips a loaded flag; subclasses such as ISoundClip wrap load and unload and
 * call up to these. copy and setTo stay abstract for each subclass.
 */
package callera.core.lib;

import callera.core.api.Reference;

public abstract class Resource implements AbstractResource
{
    private boolean hasLoaded = false;

    private Reference reference;

    private String name;

    private String description;

    /**
     * Protected fields: ISoundClip and Pack assign them directly after the constructor has reset
     * them.
     */
    protected boolean shared = false;

    protected boolean downloaded = false;

    protected int version = 0;

    protected int onlineID = -1;

    private Folder folder;

    public Resource(String name, String desc, Reference r)
    {
        reference = r.copy();
        this.name = name;
        this.description = desc;
        shared = false;
        downloaded = false;
        folder = null;
        version = 0;
        this.onlineID = -1;
    }

    @Override
    public int compareTo(AbstractResource o)
    {
        if (o == null)
        {
            return -1;
        }

        // Compares the other name to this one, ignoring case, so sorting gives descending names:
        // "Zebra" comes before "apple". With a null argument, this resource compares as smaller. A
        // null name throws here.
        return o.toString().compareToIgnoreCase(this.toString());
    }

    public Reference getReferenceCopy()
    {
        return reference.copy();
    }

    public void setReference(Reference r)
    {
        // Only the ID is taken from r; this resource keeps its own Reference object.
        reference.setID(r.getID());
    }

    @Override
    public int getID()
    {
        return reference.getID();
    }

    @Override
    public void setID(int ID)
    {
        reference.setID(ID);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public boolean isShared()
    {
        return shared;
    }

    @Override
    public boolean isDownloaded()
    {
        return downloaded;
    }

    @Override
    public int getVersion()
    {
        return version;
    }

    @Override
    public void setVersion(int version)
    {
        this.version = version;
    }

    @Override
    public void markAsShared(boolean shared)
    {
        this.shared = shared;
    }

    @Override
    public void markAsDownloaded(boolean downloaded)
    {
        this.downloaded = downloaded;
    }

    @Override
    public int getOnlineID()
    {
        return onlineID;
    }

    @Override
    public void setOnlineID(int onlineID)
    {
        this.onlineID = onlineID;
    }

    @Override
    public void load()
    {
        hasLoaded = true;
    }

    @Override
    public void unload()
    {
        hasLoaded = false;
    }

    @Override
    public boolean hasLoaded()
    {
        return hasLoaded;
    }

    /**
     * Sets the flag directly, so it marks a resource loaded without running any subclass load
     * override.
     */
    public void markAsLoaded()
    {
        hasLoaded = true;
    }

    @Override
    public void setParentFolder(Folder f)
    {
        folder = f;
    }

    @Override
    public Folder getParentFolder()
    {
        return folder;
    }
}
