/*
 * Contract for time-driven frames: the timer calls refreshAnimation with elapsed milliseconds, and
 * pauseAnimation holds the animation.
 */
package callera.core.lib.sprite;

/**
 * Something whose frames advance with time, driven by the animation timer.
 */
public interface Animated
{
	/**
	 * Advances by the given number of milliseconds.
	 */
	public void refreshAnimation(int timeElapsed);

	public void pauseAnimation();

	/**
	 * Stops the animation for good and detaches it from the timer.
	 */
	public void endAnimation();
}
