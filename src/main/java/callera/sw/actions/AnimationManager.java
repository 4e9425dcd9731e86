/*
 * Singleton that wraps one Swing timer. On each tick it passes the real milliseconds since the
 * previous tick to every registered Animated. Adding a listener starts the timer unless it is
 * paused, and listeners are copied before each walk, so they may be added or removed in the
 * meantime.
 */
package callera.sw.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;

import callera.core.lib.sprite.Animated;

/**
 * Drives every animated thing on screen (animations in the actor editor, the scene canvas) from
 * one Swing timer. Each tick hands the listeners the milliseconds since the last tick. The timer is
 * paused while a modal dialog is up (TaskManager.preShowDialog) and resumed after.
 */
public final class AnimationManager implements ActionListener
{
	/** Milliseconds between two ticks. */
	public static final int DELAY = 30;
	
	private static AnimationManager instance;
	
	private final ArrayList<Animated> listeners = new ArrayList<Animated>();
	
	private final Timer timer;
	
	private long lastTick;
	
	private boolean paused = false;
	
	public static synchronized AnimationManager instance()
	{
		if(instance == null)
		{
			instance = new AnimationManager();
		}
		
		return instance;
	}
	
	private AnimationManager()
	{
		timer = new Timer(DELAY, this);
		// Ticks that queue up while the program is busy are merged into one, so a slow frame shows
		// as a larger elapsed value instead of a burst of ticks.
		timer.setCoalesce(true);
	}
	
	public synchronized void addListener(Animated a)
	{
		if(a != null && !listeners.contains(a))
		{
			listeners.add(a);
		}
		
		startIfNeeded();
	}
	
	public synchronized void removeListener(Animated a)
	{
		listeners.remove(a);
	}
	
	/**
	 * An editor that shows animations has opened: make sure the timer runs.
	 */
	public void openedAnimatedEditor()
	{
		startIfNeeded();
	}
	
	private void startIfNeeded()
	{
		if(!paused && !timer.isRunning())
		{
			// Resetting the clock here keeps the first tick after a start or a resume from
			// counting the time spent stopped.
			lastTick = System.currentTimeMillis();
			timer.start();
		}
	}
	
	/**
	 * Stops the ticks and rewinds every animation. resumeIfRunning starts them again.
	 */
	public void pauseIfRunning()
	{
		if(timer.isRunning())
		{
			// The flag stops addListener and openedAnimatedEditor from restarting the timer until
			// resumeIfRunning clears it.
			paused = true;
			timer.stop();
			
			for(Animated a : snapshot())
			{
				a.pauseAnimation();
			}
		}
	}
	
	public void resumeIfRunning()
	{
		if(paused)
		{
			paused = false;
			startIfNeeded();
		}
	}
	
	public boolean isRunning()
	{
		return timer.isRunning();
	}
	
	private synchronized ArrayList<Animated> snapshot()
	{
		return new ArrayList<Animated>(listeners);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		long now = System.currentTimeMillis();
		// The elapsed time is measured, not taken from DELAY; e.g. a tick that comes 45 ms after
		// the last one passes 45.
		int elapsed = (int) (now - lastTick);
		lastTick = now;
		
		for(Animated a : snapshot())
		{
			a.refreshAnimation(elapsed);
		}
	}
}
