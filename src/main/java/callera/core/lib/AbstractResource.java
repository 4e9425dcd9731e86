/*
 * Contract for every editable game resource: identity and metadata, sharing and download state, a
 * version and online ID, a load lifecycle, copy and overwrite operations, and a parent folder. It
 * extends Comparable so resources can be sorted in lists.
 */
package callera.core.lib;

public interface AbstractResource extends Comparable<AbstractResource>
{
	//==== Default methods (for each resource type) ===//
	
    public int getID();

    public void setID(int ID);

    public String getName();

    public void setName(String name);

    public String getDescription();

    public void setDescription(String description);

    public boolean isShared();

    public boolean isDownloaded();
    
    public int getVersion();
    
    public void setVersion(int version);
            
    public void markAsShared(boolean shared);
    
    public void markAsDownloaded(boolean downloaded);

    public int getOnlineID();
    
    public void setOnlineID(int onlineID);

	public void load();
	
	public void unload();
    
	public boolean hasLoaded();
	
	//=== Core methods (for all resource types) ===//
	
	public AbstractResource copy();
	
	public void setTo(AbstractResource r);
	
	//==== Folder methods ====//
	
    public Folder getParentFolder();
    
    public void setParentFolder(Folder f);	
}
