package callera.core.api;

public interface Shape {
	// Retrieving position
	public abstract float getX();
	public abstract float getY();

	// Retrieving size
	public abstract float getWidth();
	public abstract float getHeight();

	// Friction
	public abstract float getFriction();
	/**
	 * Friction and bounciness can be changed on a shape. Position, size and sensor state are
	 * read-only here.
	 */
	public abstract void setFriction(float f);

	// Bounciness
	public abstract float getBounciness();
	public abstract void setBounciness(float b);

	// Sensor
	public abstract boolean isSensor();

	// Group it belongs to
	public abstract ActorGroup getGroup();
}
