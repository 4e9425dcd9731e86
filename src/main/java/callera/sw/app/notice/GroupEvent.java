/*
 * An Event with no resource, since it concerns the game's groups as a whole.
 */
package callera.sw.app.notice;

/**
 * The game's groups or collision groups changed.
 */
public class GroupEvent extends Event
{
	public GroupEvent()
	{
		super(null);
	}
}
