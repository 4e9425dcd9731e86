/*
 * Stores one placed actor: its position, layer, rotation, scale, group, a reference to its actor
 * type and, when customized, its own behaviour instances. Size and the actor type are not stored;
 * they are looked up through the open game on every call. Behaviours are built lazily: a null map
 * is filled with clones of the type's behaviours the first time getSnippets is called. The
 * old-value fields are kept apart from the live ones so the pre-drag state survives edits. setTo
 * and clone copy every field and give the copy its own behaviour instances.
 */
package callera.core.lib.actor;

import java.util.HashMap;
import java.util.Map;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.sprite.Sprite;

/**
 * An actor of a given actor type placed in a scene. A customized actor has its own behaviours
 * (snippets) instead of its type's.
 */
public class ActorInstance implements BaseActorInstance
{
	private int ID;
	private String name;
	private int x;
	private int y;
	private int layer;
	private float angle;
	private float scaleX = 1;
	private float scaleY = 1;
	private int groupID;
	private Reference actorType;
	/**
	 * Null until first needed; see getSnippets.
	 */
	private HashMap<Integer, SnippetInstance> snippets;
	private boolean customized;

	/**
	 * Separate from x, y, angle and scale so the pre-drag state survives while the live values
	 * change.
	 */
	private int oldX;
	private int oldY;
	private float oldAngle;
	private float oldScaleX = 1;
	private float oldScaleY = 1;

	/**
	 * With null snippets the actor starts with a copy of its type's behaviours.
	 */
	public ActorInstance(int ID, String name, int x, int y, int layer, int angle, int groupID, Reference actorType, HashMap<Integer, SnippetInstance> snippets, boolean customized)
	{
		this.ID = ID;
		this.name = name;
		this.x = x;
		this.y = y;
		this.layer = layer;
		// The int parameter is widened to float; callers with a fractional angle must call
		// setAngle afterwards.
		this.angle = angle;
		this.groupID = groupID;
		// Keeps the result of actorType.copy(), not the caller's reference object.
		this.actorType = actorType.copy();
		this.snippets = snippets;
		this.customized = customized;
	}

	public Reference getActorReference()
	{
		return actorType;
	}

	/**
	 * The actor type in the open game, or null if the game has none with this ID.
	 */
	public IActorType getActorType()
	{
		// Looked up on every call, so the result follows the currently open game and can turn null
		// if the type is removed.
		Resource r = G.getGame().getResource(actorType.getID());
		return r instanceof IActorType ? (IActorType) r : null;
	}

	public HashMap<Integer, SnippetInstance> getSnippets()
	{
		// Built on first use only; an existing map, even an empty one, is returned as it is.
		if(snippets == null)
		{
			resetSnippetValues();
		}

		return snippets;
	}

	/**
	 * Replaces this actor's behaviours with a copy of its type's.
	 */
	public void resetSnippetValues()
	{
		// A new map is made even when the type is missing, so this path never returns null and
		// leaves an empty map in that case.
		snippets = new HashMap<Integer, SnippetInstance>();
		IActorType type = getActorType();

		if(type != null)
		{
			for(Map.Entry<Integer, SnippetInstance> e : type.getSnippets().entrySet())
			{
				// Each behaviour is cloned, so editing this actor's values never changes the type
				// or other actors.
				snippets.put(e.getKey(), e.getValue().clone());
			}
		}
	}

	public boolean isCustomized()
	{
		return customized;
	}

	public void setCustomized(boolean customized)
	{
		this.customized = customized;
	}

	public int getGroupID()
	{
		return groupID;
	}

	public void setGroupID(int groupID)
	{
		this.groupID = groupID;
	}

	/**
	 * Takes every value of a, with copies of its behaviours.
	 */
	public void setTo(ActorInstance a)
	{
		// The ID is copied too, so the result duplicates a fully, identity included.
		ID = a.ID;
		name = a.name;
		x = a.x;
		y = a.y;
		layer = a.layer;
		angle = a.angle;
		scaleX = a.scaleX;
		scaleY = a.scaleY;
		groupID = a.groupID;
		actorType = a.actorType.copy();
		customized = a.customized;
		// A null map stays null, so the copy also falls back lazily to its type's behaviours.
		snippets = cloneSnippets(a.snippets);
		oldX = a.oldX;
		oldY = a.oldY;
		oldAngle = a.oldAngle;
		oldScaleX = a.oldScaleX;
		oldScaleY = a.oldScaleY;
	}

	@Override
	public ActorInstance clone()
	{
		// The constructor arguments only satisfy its signature; setTo then overwrites every field,
		// including the float angle and scales.
		ActorInstance a = new ActorInstance(ID, name, x, y, layer, 0, groupID, actorType, null, customized);
		a.setTo(this);
		return a;
	}

	private static HashMap<Integer, SnippetInstance> cloneSnippets(HashMap<Integer, SnippetInstance> s)
	{
		if(s == null)
		{
			return null;
		}

		HashMap<Integer, SnippetInstance> copy = new HashMap<Integer, SnippetInstance>();

		for(Map.Entry<Integer, SnippetInstance> e : s.entrySet())
		{
			// Null entries are kept as null instead of being dropped.
			copy.put(e.getKey(), e.getValue() == null ? null : e.getValue().clone());
		}

		return copy;
	}

	@Override
	public int getID()
	{
		return ID;
	}

	public void setID(int ID)
	{
		this.ID = ID;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public int getX()
	{
		return x;
	}

	@Override
	public int getY()
	{
		return y;
	}

	@Override
	public void setX(int x)
	{
		this.x = x;
	}

	@Override
	public void setY(int y)
	{
		this.y = y;
	}

	@Override
	public float getAngle()
	{
		return angle;
	}

	@Override
	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	@Override
	public float getScaleX()
	{
		return scaleX;
	}

	@Override
	public float getScaleY()
	{
		return scaleY;
	}

	@Override
	public void setScaleX(float scaleX)
	{
		this.scaleX = scaleX;
	}

	@Override
	public void setScaleY(float scaleY)
	{
		this.scaleY = scaleY;
	}

	/**
	 * The unscaled width of the type's sprite, or 0 without one.
	 */
	@Override
	public int getWidth()
	{
		// Depends on the type's sprite in the open game; scaleX is not applied.
		Sprite s = getSprite();
		return s == null ? 0 : s.getWidth();
	}

	@Override
	public int getHeight()
	{
		Sprite s = getSprite();
		return s == null ? 0 : s.getHeight();
	}

	private Sprite getSprite()
	{
		IActorType type = getActorType();
		return type == null ? null : type.getSprite();
	}

	@Override
	public int getLayer()
	{
		return layer;
	}

	@Override
	public void setLayer(int layer)
	{
		this.layer = layer;
	}

	@Override
	public int getOldX()
	{
		return oldX;
	}

	@Override
	public int getOldY()
	{
		return oldY;
	}

	@Override
	public void setOldX(int x)
	{
		oldX = x;
	}

	@Override
	public void setOldY(int y)
	{
		oldY = y;
	}

	@Override
	public float getOldAngle()
	{
		return oldAngle;
	}

	@Override
	public void setOldAngle(float angle)
	{
		oldAngle = angle;
	}

	@Override
	public float getOldScaleX()
	{
		return oldScaleX;
	}

	@Override
	public float getOldScaleY()
	{
		return oldScaleY;
	}

	@Override
	public void setOldScaleX(float scaleX)
	{
		oldScaleX = scaleX;
	}

	@Override
	public void setOldScaleY(float scaleY)
	{
		oldScaleY = scaleY;
	}

	public String toString()
	{
		return name;
	}
}
