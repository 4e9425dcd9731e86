package callera.sw.app;

/**
 * Displays a dialog through doTask(), pausing any running animation
 * until the task has finished.
 */
public abstract class ShowDialogTask
{
	private TaskManager glassPaneManager;
	
	public ShowDialogTask(TaskManager glassPaneManager)
	{
		this.glassPaneManager = glassPaneManager;
	}
	
	/**
	 * Animation is paused before the dialog task runs and resumed after it.
	 */
	public final void showDialog()
	{
		glassPaneManager.preShowDialog(false);
		doTask();		
		glassPaneManager.postShowDialog(false);
	}
	
	public abstract void doTask();
}
