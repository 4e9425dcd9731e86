/*
 * Base for sprites. Subclasses parse the animations in read(Element), and load() calls it once on
 * the element kept from construction, so reading waits until the sprite is first loaded.
 * Animations live in an ID-ordered map, and the default animation is looked up there by ID.
 */
package callera.core.lib.sprite;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.lib.Resource;

/**
 * The look of an actor type: its animations keyed by animation ID, the default animation and the
 * size. A sprite read from a file keeps its element until load(), which reads the animations.
 */
public abstract class Sprite extends Resource
{
	protected int defaultAnimation;
	protected int width;
	protected int height;

	/**
	 * The ID of the actor type that uses this sprite.
	 */
	protected int parentID = -1;

	/**
	 * Animations in ID order.
	 */
	protected Map<Integer, Animation> table = new TreeMap<Integer, Animation>();

	private Element element;

	/**
	 * An empty sprite with the null reference and no element, so load() reads nothing.
	 */
	public Sprite()
	{
		super("", "", Reference.getNullReference());
	}

	public Sprite(Reference r, String name, String desc, int width, int height, int defaultAnimation, Element e)
	{
		super(name, desc, r);
		this.width = width;
		this.height = height;
		this.defaultAnimation = defaultAnimation;
		this.element = e;
	}

	/**
	 * Reads the animations from the sprite's element.
	 */
	public abstract void read(Element e);

	/**
	 * The first load reads the animations from the element kept at construction; later loads keep
	 * the animations in memory.
	 */
	@Override
	public void load()
	{
		if(!hasLoaded())
		{
			if(element != null)
			{
				// The element is dropped before read runs, so it is read at most once, even if
				// read throws, and is not held afterwards.
				Element e = element;
				element = null;
				read(e);
			}

			super.load();
		}
	}

	public Collection<Animation> getAnimations()
	{
		return table.values();
	}

	public Animation getAnimation(int ID)
	{
		return table.get(ID);
	}

	public void addAnimation(Animation a)
	{
		// An animation whose ID is already in the table replaces the old one.
		table.put(a.getID(), a);
	}

	public void removeAnimation(Animation a)
	{
		// Removes by ID, so whatever animation holds a's ID is removed, not only a itself.
		table.remove(a.getID());
	}

	public int getDefaultAnimation()
	{
		return defaultAnimation;
	}

	public void setDefaultAnimation(int defaultAnimation)
	{
		this.defaultAnimation = defaultAnimation;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getParent()
	{
		return parentID;
	}

	public void setParent(int parentID)
	{
		this.parentID = parentID;
	}
}
