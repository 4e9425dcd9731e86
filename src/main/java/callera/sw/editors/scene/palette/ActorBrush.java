/*
 * Holds the actor type it was given and returns it unchanged from getType.
 */
package callera.sw.editors.scene.palette;

import callera.core.engine.actor.IActorType;

/**
 * Paints instances of one actor type.
 */
public final class ActorBrush extends Brush
{
	private IActorType type;

	public ActorBrush(IActorType type)
	{
		this.type = type;
	}

	public IActorType getType()
	{
		return type;
	}
}
