/*
 * Runs Updater.update on the worker thread with the quiet flag. In quiet mode it first tells the
 * task manager to hide progress temporarily. done() keeps the base behaviour.
 */
package callera.sw.app.tasks;

import callera.sw.app.TaskManager;
import callera.sw.updater.Updater;

@SuppressWarnings("serial")
public final class UpdateTask extends CalleraWorker
{
	private TaskManager manager;
	private boolean quiet;
	
	public UpdateTask(TaskManager manager, boolean quiet)
	{
		this.manager = manager;
		this.quiet = quiet;		
	}
	
	public Integer doInBackground()
	{
		//Hide the progress dialog in quiet mode
		if(quiet)
		{
			// Called from the worker thread, before the update starts.
			manager.tempHideProgress();
		}
		
		new Updater().update(this, quiet);
					
		return 0;
	}
	
	@Override
	public void done()
	{
		super.done();
	}
}
