/*
 * Holds an editable background: scroll velocity, parallax factors, an optional explicit size,
 * repeat and resize flags, an atlas ID and an EditableAnimation with its frames. It also keeps two
 * dirty flags that tell the cache and disk writers whether the background must be written out. The
 * public constructors build it either from raw frame arrays with an explicit size, or from an
 * existing animation with neutral defaults through the private constructor. copy and setTo carry
 * every field across, copy the animation through its copy method and leave both dirty flags set. A
 * width or height of -1 means "use the current frame's size", which getWidth and getHeight resolve
 * each time they are called.
 */
package callera.sw.data;

import java.awt.image.BufferedImage;

import callera.core.api.Reference;
import callera.core.lib.AbstractResource;
import callera.core.lib.background.Background;

public final class EditableBackground extends Background
{        
    private double xVelocity;
    private double yVelocity;
	
	private double xParaFactor;
	private double yParaFactor;
	
	private int width;
	private int height;

	private boolean isResized;
	
	private boolean repeats;

	private EditableAnimation animation;	
	
	/**
	 * Stays true until markCacheAsClean is called; mustWriteToDisk is tracked separately, so one
	 * store can be written while the other is still pending.
	 */
	private boolean mustWriteToCache;
	private boolean mustWriteToDisk;

	private int atlasID;

	/**
	 * Fills only the scalar fields and leaves animation null, so every caller must assign it
	 * before using the size getters. Width and height start at -1, so the size follows the frames.
	 */
	private EditableBackground(
		Reference reference,
		String name,
		String description,
		boolean shared,
		int onlineID,
        String type,
        double xVelocity,
        double yVelocity,
        double xParaFactor,
        double yParaFactor,
        boolean isResized,
        boolean repeats,
        int atlasID)
	{
		super(reference, name, description, type);

		this.width = -1;
		this.height = -1;
		this.mustWriteToCache = false;
		this.mustWriteToDisk = false;

		this.xVelocity = xVelocity;
		this.yVelocity = yVelocity;
		
		this.xParaFactor = xParaFactor;
		this.yParaFactor = yParaFactor;

		this.isResized = isResized;
		
		this.repeats = repeats;

		this.shared = shared;
		this.onlineID = onlineID;
		this.atlasID = atlasID;
	}

	public EditableBackground(
		Reference r,
		String name,
		String desc,
		boolean shared,
		int onlineID,
        String type,
        int[] durations,
        BufferedImage[] list,
        BufferedImage[] list2X,

        int width,
        int height,
        double xVelocity,
        double yVelocity,
        double xParaFactor,
        double yParaFactor,
        boolean isResized,
        boolean repeats,
        int atlasID)
	{
		super(r, name, desc, type);

		this.xVelocity = xVelocity;
		this.yVelocity = yVelocity;

		this.xParaFactor = xParaFactor;
		this.yParaFactor = yParaFactor;

		this.width = width;
		this.height = height;

		this.isResized = isResized;

		this.repeats = repeats;

		this.shared = shared;
		this.onlineID = onlineID;
		this.atlasID = atlasID;

        this.animation = new EditableAnimation(r, true, durations, list, list2X);
	}

	public EditableBackground(Reference r, EditableAnimation anim)
	{
		// Defaults are an empty name, description and type, unshared, online ID -1, zero velocity,
		// parallax factors of 1 and atlas 0.
		this(r.copy(), "", "", false, -1, "", 0, 0, 1, 1, false, false, 0);

		animation = anim;

		// A null animation is replaced by one with zero frames, so getWidth and getHeight find no
		// current image and return 0 instead of dereferencing null.
		if(animation == null)
		{
			animation = new EditableAnimation(r.copy(), true, new int[0], new BufferedImage[0], new BufferedImage[0]);
		}

		// A new background starts dirty so that it gets written to both the cache and the disk.
		mustWriteToDisk = true;
		mustWriteToCache = true;
	}

	@Override
	public EditableBackground copy()
	{
		EditableBackground bg = new EditableBackground(getReferenceCopy(), null);
		bg.setReference(getReferenceCopy());
		bg.setName(getName());
		bg.setDescription(getDescription());
		bg.setType(getType());

		bg.xVelocity = xVelocity;
		bg.yVelocity = yVelocity;

		bg.xParaFactor = xParaFactor;
		bg.yParaFactor = yParaFactor;

		bg.width = width;
		bg.height = height;

		bg.animation = animation.copy();
		bg.isResized = isResized;
		bg.repeats = repeats;

		bg.atlasID = atlasID;
		bg.onlineID = onlineID;

		// The copy is always dirty, whatever the source's flags are.
		bg.mustWriteToDisk = true;
		bg.mustWriteToCache = true;

		bg.shared = shared;

		return bg;
	}

	@Override
	public void setTo(AbstractResource r)
	{
		// Throws ClassCastException if r is any other resource type.
		EditableBackground b = (EditableBackground) r;
		setReference(b.getReferenceCopy());
		setName(b.getName());
		setDescription(b.getDescription());
		setType(b.getType());

		xVelocity = b.xVelocity;
		yVelocity = b.yVelocity;	
		
		xParaFactor = b.xParaFactor;
		yParaFactor = b.yParaFactor;
		
		width = b.width;
		height = b.height;

		animation = b.animation.copy();
		isResized = b.isResized;
		repeats = b.repeats;
		atlasID = b.atlasID;
        shared = b.shared;
        onlineID = b.onlineID;

		mustWriteToDisk = true;
		mustWriteToCache = true;
	}

	//===============================================================
	// GETTERS/SETTERS and RELATED METHODS
	//===============================================================
	
	public double getXVelocity()
	{
		return xVelocity;
	}

	public void setXVelocity(double velocity)
	{
		xVelocity = velocity;
	}

	public double getYVelocity()
	{
		return yVelocity;
	}
	
	public void setYVelocity(double velocity)
	{
		yVelocity = velocity;
	}
	
	public double getXParallaxFactor()
	{
		return xParaFactor;
	}
	
	public void setXParallaxFactor(double factor)
	{
		xParaFactor = factor;
	}

	public double getYParallaxFactor()
	{
		return yParaFactor;
	}
	
	public void setYParallaxFactor(double factor)
	{
		yParaFactor = factor;
	}
	
	public int getWidth()
	{
        // With no current frame the result is 0, even if an explicit width is stored.
        if(animation.getCurrentImage() == null)
        {
            return 0;
        }

		// Example: with a 640-wide frame, setWidth(800) stores 800 and this returns 800, while
		// setWidth(640) stores -1 and this returns 640 from the frame, so the size keeps following
		// later frame changes.
		if(width == -1)
		{
			return animation.getCurrentImage().getWidth(null);
		}

		return width;
	}

	public int getHeight()
	{
		if(animation.getCurrentImage() == null)
		{
			return 0;
		}

		if(height == -1)
		{
			return animation.getCurrentImage().getHeight(null);
		}

		return height;
	}

	//=================================
	// Sets the size directly, without
	// the checks done by setWidth and
	// setHeight.
	//=================================

	public void resetSize(int w, int h)
	{
		width = w;
		height = h;
	}

	public void setWidth(int width)
	{
		try
		{
			// Zero or negative widths, and a width equal to the frame's own, store -1. Any
			// exception, such as a missing current image, also falls back to -1.
			if(width > 0 && width != animation.getCurrentImage().getWidth(null))
			{
				this.width = width;
			}
			
			else
			{
				this.width = -1;
			}
		}
		
		catch(Exception e)
		{
			this.width = -1;
		}
	}

	public void setHeight(int height)
	{
		try
		{
			// Follows the same rule as setWidth: a non-positive height, a height equal to the
			// frame height, or an exception all store -1.
			if(height > 0 && height != animation.getCurrentImage().getHeight(null))
			{
				this.height = height;
			}
	
			else
			{
				this.height = -1;
			}
		}
		
		catch(Exception e)
		{
			this.height = -1;
		}
	}

	//===============================================================
	// OTHER STUFF
	//===============================================================

	public EditableAnimation getAnimation()
	{
		return animation;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public boolean isResized()
	{
		return isResized;
	}
	
	public void setResized(boolean resized)
	{
		isResized = resized;
	}
	
	public boolean isRepeats()
	{
		return repeats;
	}

	public void setRepeats(boolean repeats)
	{
		this.repeats = repeats;
	}

	public int getAtlasID()
	{
		return atlasID;
	}

    public void setAtlasID(int ID)
    {
        this.atlasID = ID;
    }

	/**
	 * This will mark both the cache and the disk as needing to be written out.
	 */
	public void markAsMustWrite()
	{
		this.mustWriteToDisk = true;
		this.mustWriteToCache = true;
	}

	/**
	 * Clears only the disk flag, so the cache flag stays as it was.
	 */
	public void markDiskAsClean()
	{
		this.mustWriteToDisk = false;
	}

	public boolean mustWriteToDisk()
	{
		return mustWriteToDisk;
	}

	public void markCacheAsClean()
	{
		this.mustWriteToCache = false;
	}

	public boolean mustWriteToCache()
	{
		return mustWriteToCache;
	}
}
