/*
 * Uncaught-exception handler that logs the name of the thread that ended, then the throwable,
 * through Debug.
 */
package callera.sw;

import callera.sw.util.debug.Debug;

/**
 * Sends exceptions that no code caught to the log, naming the thread they ended.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler
{
	public MyExceptionHandler()
	{
	}
	
	public void uncaughtException(Thread t, Throwable e)
	{
		Debug.log("Uncaught exception in thread " + t.getName());
		Debug.error(e);
	}
}
