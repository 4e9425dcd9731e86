/*
 * Runs Updater.updateLanguages on the worker thread, passing this worker to it; done() keeps the
 * base behaviour.
 */
package callera.sw.app.tasks;

import callera.sw.updater.Updater;

@SuppressWarnings("serial")
public final class UpdateLanguageTask extends CalleraWorker
{
	public Integer doInBackground()
	{		
		new Updater().updateLanguages(this);
					
		return 0;
	}
	
	@Override
	public void done()
	{
		super.done();
	}

}
