/*
 * Base of the callbacks that run after a save: it holds the App that subclasses act on, and each
 * subclass decides in callWhenDone what, if anything, the save status changes.
 */
package callera.sw.app.callbacks;

import callera.sw.app.App;

/**
 * Work to do once a task (most often a save of the game) has finished. The task calls
 * callWhenDone with its status on the event thread.
 * 
 * Callbacks that finish the work of a dialog take that dialog as an argument. It may be null when
 * the same work starts from a menu item instead, with no dialog open.
 */
public abstract class AppCallback
{
	/**
	 * Set once by the constructor and read by every subclass.
	 */
	protected App app;
	
	public AppCallback(App app)
	{
		this.app = app;
	}
	
	public App getApp()
	{
		return app;
	}
	
	/**
	 * @param status	true if the task succeeded
	 */
	public abstract void callWhenDone(boolean status);
}
