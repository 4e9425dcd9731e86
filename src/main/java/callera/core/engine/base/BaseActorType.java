/*
 * Engine-side actor type contract: to ActorType it adds the resource lifecycle (setTo, copy, load,
 * unload), a sprite held both as a Reference and as a loaded Sprite, snippet instances keyed by
 * int, and a settable group ID.
 */
package callera.core.engine.base;

import java.util.Map;

import callera.core.api.ActorType;
import callera.core.api.Reference;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.AbstractResource;
import callera.core.lib.sprite.Sprite;

public interface BaseActorType extends ActorType {

	// Functional data
	public abstract void setTo(AbstractResource r);

	public abstract BaseActorType copy();

	public abstract void load();

	public abstract void unload();

	// Retrieving data
	public abstract Reference getSpriteReference();

	public abstract Sprite getSprite();

	public abstract void setSprite(Sprite sprite);

	public abstract Map<Integer, SnippetInstance> getSnippets();

	public abstract int getGroupID();

	public abstract void setGroupID(int gid);
}
