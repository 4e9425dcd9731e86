/*
 * Plain mutable record for a texture atlas: ID, name, whether it loads initially, a PVR flag, a
 * resize method, a target and a dirty flag. Nothing here interprets the resize method or target
 * ints. Dirty starts at the constructor's value and afterwards changes only through markAsDirty
 * and markAsClean; isDirty reads it back.
 */
package callera.core.lib;

public class Atlas
{

    private int atlasID;

    private String name;

    private boolean loadInitially;

    private boolean isPVR;

    private int resizeMethod;

    private int target;

    private boolean dirty;

    public Atlas(int atlasID, String name, boolean loadInitially, boolean isPVR, int resizeMethod, int target, boolean dirty)
    {
        this.atlasID = atlasID;
        this.name = name;
        this.loadInitially = loadInitially;
        this.isPVR = isPVR;
        this.resizeMethod = resizeMethod;
        this.target = target;
        this.dirty = dirty;
    }

    public int getTarget() 
    {
    	return target;
    }

    public void setTarget(int target) 
    {
    	this.target = target;
    }

    public int getAtlasID()
    {
        return atlasID;
    }

    public void setAtlasID(int atlasID)
    {
        this.atlasID = atlasID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isLoadInitially()
    {
        return loadInitially;
    }

    public void setLoadInitially(boolean loadInitially)
    {
        this.loadInitially = loadInitially;
    }

    public boolean isPVR()
    {
        return isPVR;
    }

    public void setPVR(boolean PVR)
    {
        isPVR = PVR;
    }

    public int getResizeMethod()
    {
        return resizeMethod;
    }

    public void setResizeMethod(int resizeMethod)
    {
        this.resizeMethod = resizeMethod;
    }

    public void markAsDirty()
    {
        dirty = true;
    }

    public void markAsClean()
    {
        dirty = false;
    }

    public boolean isDirty()
    {
        return dirty;
    }
}
