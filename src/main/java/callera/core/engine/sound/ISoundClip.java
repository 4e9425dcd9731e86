/*
 * Holds one sound resource: its format type, stream and loop flags, raw bytes, and two dirty flags
 * for writes still owed to disk and to cache. Identity, name and load state live in Resource. load
 * and unload pass through to it only when the loaded state would actually change, and load logs
 * the ID except for tracker formats. markAsMustWrite raises both dirty flags together, while each
 * one is cleared separately, so disk and cache writes can finish in either order.
 */
package callera.core.engine.sound;

import callera.core.api.Reference;
import callera.core.api.SoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.Resource;
import callera.sw.util.debug.Debug;

public final class ISoundClip extends Resource implements SoundClip
{
	private String type;
    private boolean stream = false;
    private boolean looping = false;
    
    private byte[] bytes;
    
    private boolean mustWriteToCache;
    private boolean mustWriteToDisk;
    
	/**
	 * Resource's constructor resets shared and onlineID to defaults, so they are assigned here
	 * after super to keep the values passed in.
	 */
	public ISoundClip(Reference ref, String name, String desc, boolean shared, int onlineID, String type, boolean stream, boolean looping)
	{
		super(name, desc, ref);
		mustWriteToCache = false;
		mustWriteToDisk = false;
        this.type = type;
        this.stream = stream;
        this.looping = looping;
        this.shared = shared;
        this.onlineID = onlineID;
	}
	
    @Override
	public ISoundClip copy() 
	{
		// The copy gets a fresh reference copy and the same type and flags. Its bytes stay null
		// and both dirty flags start false.
		return new ISoundClip(getReferenceCopy(), getName(), getDescription(), shared, onlineID, type, stream, looping);
	}

	@Override
	public void setTo(AbstractResource r)
	{
		// A resource that is not an ISoundClip fails this cast with ClassCastException.
		ISoundClip s = (ISoundClip) r;
        setReference(getReferenceCopy());
        setName(s.getName());
        this.type = s.type;
        this.stream = s.stream;
        this.looping = s.looping;
        shared = s.shared;
        onlineID = s.onlineID;
        // The byte array is shared with the source, not cloned, so changing its contents shows in
        // both clips.
        bytes = s.bytes;
	}

	@Override
	public void load()
	{
        if(!hasLoaded())
        {
            if(!isTracker())
            {     
            	Debug.log("Loading Sound " + getID());
            }
        
            super.load();
        }
	}

	@Override
	public void unload() 
	{
        if(hasLoaded())
        {
            super.unload();
        }
	}

	public String getType() 
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}

    public boolean isStream()
    {
        return stream;
    }
    
    public void setStream(boolean stream)
    {
        this.stream = stream;
    }
    
    public boolean isLooping()
    {
        return looping;
    }
    
    public void setLooping(boolean looping)
    {
        this.looping = looping;
    }
    
    public byte[] getBytes()
    {
        return bytes;
    }
    
    public void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public boolean isTracker()
    {
        // type must be non-null because equals is called on it. Matching is case-sensitive, so
        // "XM" does not count as a tracker.
        return type.equals("s3m") || type.equals("xm") || type.equals("mod");
    }
    
    public void markAsMustWrite()
    {
        mustWriteToDisk = true;
        mustWriteToCache = true;
    }
    
    public void markDiskAsClean()
    {
        mustWriteToDisk = false;
    }
    
    public boolean mustWriteToDisk()
    {
        return mustWriteToDisk;
    }
    
    public void markCacheAsClean()
    {
        mustWriteToCache = false;
    }
    
    public boolean mustWriteToCache()
    {
        return mustWriteToCache;
    }
}
