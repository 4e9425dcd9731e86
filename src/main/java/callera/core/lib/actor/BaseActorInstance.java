/*
 * Lists the accessors a placed actor offers. Each live value (position, angle, scale, layer) has a
 * matching old value, and the two are set separately.
 */
package callera.core.lib.actor;

/**
 * An actor placed in a scene. The "old" values hold the state at the start of a drag, so a move,
 * turn or scale can be undone.
 */
public interface BaseActorInstance
{
	public int getID();

	public String getName();

	public void setName(String name);

	public int getX();

	public int getY();

	public void setX(int x);

	public void setY(int y);

	public float getAngle();

	public void setAngle(float angle);

	public float getScaleX();

	public float getScaleY();

	public void setScaleX(float scaleX);

	public void setScaleY(float scaleY);

	/**
	 * Width and height have no setters; they come from the actor's type, not from the instance.
	 */
	public int getWidth();

	public int getHeight();

	public int getLayer();

	public void setLayer(int layer);

	public int getOldX();

	public int getOldY();

	public void setOldX(int x);

	public void setOldY(int y);

	public float getOldAngle();

	public void setOldAngle(float angle);

	public float getOldScaleX();

	public float getOldScaleY();

	public void setOldScaleX(float scaleX);

	public void setOldScaleY(float scaleY);
}
