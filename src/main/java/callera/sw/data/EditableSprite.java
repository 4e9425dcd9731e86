/*
 * Holds an editable sprite whose animations live in an integer-keyed table. setTo replaces this
 * sprite's identity, size and parent with another's and fills the table with copies of its
 * animations, which must be EditableAnimation instances. copy uses a blank instance and then
 * setTo. getNextID gives one more than the largest key, and the name checks scan every animation.
 * Reading from an XML element is handed to SpriteReader.
 */
package callera.sw.data;

import java.util.Map;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.AbstractResource;
import callera.core.lib.sprite.Animation;
import callera.core.lib.sprite.Sprite;
import callera.sw.io.read.SpriteReader;

public final class EditableSprite extends Sprite
{
	private boolean mustWriteToCache = false;
	private boolean mustWriteToDisk = false;

    /**
     * Used only by copy, which fills every field through setTo right afterwards.
     */
    private EditableSprite()
    {

    }

	public EditableSprite(Reference r)
	{
		super();
		setReference(r.copy());
		this.defaultAnimation = 0;
	}
    
    public EditableSprite(Reference ref, String name, String description, int defaultAnimation, int width, int height, Element e)
    {
        super(ref.copy(), name, description, width, height, defaultAnimation, e);
    }
    
    @Override
    public void read(Element e)
    {
        new SpriteReader().load(this, e);
    }    

	@Override
	public void setTo(AbstractResource r)
	{
		EditableSprite s = (EditableSprite) r;
		setReference(s.getReferenceCopy());
		setName(s.getName());
        setID(s.getID());

		this.defaultAnimation = s.defaultAnimation;
		this.width = s.width;
		this.height = s.height;
        this.parentID = s.parentID;

		// Clearing first keeps animation IDs that the source lacks from surviving.
		this.table.clear();

		for(Map.Entry<Integer, Animation> e : s.table.entrySet())
		{
			// Throws ClassCastException if the source holds any other Animation type.
			table.put(e.getKey(), ((EditableAnimation) e.getValue()).copy());
		}
	}

	@Override
	public EditableSprite copy()
	{
        EditableSprite s = new EditableSprite();
		s.setTo(this);

		return s;
	}

	/**
	 * Gaps are not reused: an empty table gives 0, and keys 0, 3 and 7 give 8.
	 */
	public int getNextID()
	{
		int ID;

		int toReturn = -1;
		
		for(Integer i : table.keySet())
		{
			ID = i;
			toReturn = Math.max(ID, toReturn);
		}
		
		toReturn++;		
		return toReturn;
	}

	public boolean doesAnimationExist(EditableAnimation a)
	{
		return doesNameExist(a.getName());
	}

	/**
	 * Compares names exactly and case-sensitively, across the whole table.
	 */
	public boolean doesNameExist(String name)
	{
		for(Animation a : table.values())
		{
			if(a.getName().equals(name))
			{
				return true;
			}
		}
		
		return false;

	}

	/**
	 * This will mark both the cache and the disk as needing to be written out.
	 */
	public void markAsMustWrite()
	{
		this.mustWriteToDisk = true;
		this.mustWriteToCache = true;
	}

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
