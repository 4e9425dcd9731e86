/*
 * Base for scene backgrounds; passes the reference, name and description to Resource and keeps a
 * type word naming the kind of fill.
 */
package callera.core.lib.background;

import callera.core.api.Reference;
import callera.core.lib.Resource;

/**
 * Base of scene backgrounds: image backgrounds are game resources, while a scene's plain colour
 * or gradient has the null reference.
 */
public abstract class Background extends Resource
{
	/**
	 * Fixed by each subclass's constructor, e.g. "color" or "gradient".
	 */
	protected String type;

	public Background(Reference r, String name, String desc, String type)
	{
		super(name, desc, r);
		this.type = type;
	}

	public String getType()
	{
		return type;
	}
}
