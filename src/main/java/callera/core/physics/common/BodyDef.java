/*
 * Plain holder of an actor type's physical body settings. Every field is public and mutable, and
 * each new instance starts from the defaults written here.
 */
package callera.core.physics.common;

import callera.core.api.Vec2;

/**
 * Physical body settings of an actor type, as the actor type file stores them.
 */
public class BodyDef
{
	/**
	 * Mass, rotational inertia and centre of mass.
	 */
	public static class MassData
	{
		public float mass = 0;
		public float I = 0;
		public Vec2 center = new Vec2();
	}

	/**
	 * Each BodyDef creates its own MassData with its own centre vector, so editing one instance's
	 * mass data does not reach another instance.
	 */
	public MassData massData = new MassData();

	public float friction = 0;
	public float restitution = 0;
	public float linearDamping = 0;
	public float angularDamping = 0;

	public boolean allowSleep = true;
	public boolean isSleeping = false;
	public boolean fixedRotation = false;
	public boolean isBullet = false;
	public boolean isStatic = false;
	public boolean ignoreGravity = false;

	/**
	 * 0 = stationary, 1 = kinematic, 2 = normal.
	 */
	public int bodyType = 2;
}
