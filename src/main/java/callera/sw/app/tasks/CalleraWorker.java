/*
 * Runs background tasks with progress messages shown through the app's task manager. When a task
 * finishes, done() hides the progress display unless hide() already did, then reports a status to
 * an optional AppCallback. Subclasses override doInBackground and most call super.done() from
 * their own done().
 */
package callera.sw.app.tasks;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.jdesktop.swingworker.SwingWorker;

import callera.sw.SW;
import callera.sw.app.callbacks.AppCallback;

public class CalleraWorker extends SwingWorker<Integer, Void>
{
	private AppCallback callback;
	/**
	 * Set by hide(), so that done() doesn't hide the progress display a second time.
	 */
	private boolean hasHidden = false;
	
	public void setCallback(AppCallback callback)
	{
		this.callback = callback;
	}
	
	/**
	 * Subclasses call this through SwingUtilities.invokeLater, so the task manager is touched on
	 * the event thread.
	 */
	public void setMessage(String message)
	{
		SW.get().getApp().getTaskManager().moveInDialog();
		SW.get().getApp().getTaskManager().setProgressMessage(message);
	}
	
	@Override
	public Integer doInBackground()
	{
		return 0;
	}
	
	//Warning: always call before potentially showing a dialog
	public void hide()
	{
		SW.get().getApp().getTaskManager().hideProgress();
		hasHidden = true;
	}
	
	public void done()
	{
		done(true);
	}
	
	/**
	 * An exception thrown from doInBackground reaches the caller as a RuntimeException wrapping
	 * the original cause, and then nothing below runs. A cancelled task is swallowed here, so it
	 * still hides progress and reports status to the callback.
	 */
	public void done(boolean status)
    {
		// get() throws an exception if the SwingWorker was cancelled
        try
        {
        	get();
        }
            
        catch(InterruptedException ex)
        {
        	throw new RuntimeException(ex);
        }
            
        catch(ExecutionException ex)
        {
        	throw new RuntimeException(ex.getCause());
        }
            
        catch(CancellationException ex)
        {
        }
    	
    	if(!hasHidden)
    	{
    		SW.get().getApp().getTaskManager().hideProgress();
    	}
    	
    	if(callback != null)
    	{
    		callback.callWhenDone(status);
    	}
    }
}
