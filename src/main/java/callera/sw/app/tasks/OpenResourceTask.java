/*
 * Opens one resource in the workspace. On the worker thread the resource is loaded, unless it is
 * new. The worker then waits while Workspace.finishOpenResource runs on the event thread. done()
 * logs the total time and calls this task's own callback with true.
 */
package callera.sw.app.tasks;

import javax.swing.SwingUtilities;

import callera.core.lib.AbstractResource;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.app.doc.Workspace;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

@SuppressWarnings("serial")
public final class OpenResourceTask extends CalleraWorker
{
	public static LanguagePack lang = LanguagePack.get();
	
	private Workspace w;
	private AbstractResource toLoad;
	private boolean isNew;
	/**
	 * Set when the object is created, so both logged timings count from construction.
	 */
	private long start = System.currentTimeMillis();

	/**
	 * Separate from the base class's private callback. It is set only by the four-argument
	 * constructor and called only by this class's done().
	 */
	private AppCallback callback;

	public OpenResourceTask(AppCallback callback, Workspace w, AbstractResource toLoad, boolean isNew)
	{
		this(w, toLoad, isNew);
		this.callback = callback;
	}

	public OpenResourceTask(Workspace w, AbstractResource toLoad, boolean isNew)
	{
		this.w = w;
		this.toLoad = toLoad;
		this.isNew = isNew;

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setMessage(lang.get("msg.opening"));
			}
		});
	}

	@Override
	public Integer doInBackground()
	{
		if(!isNew)
		{
			toLoad.load();
		}

		// The editor is built and its tab added on the event thread, as Swing requires; built
		// from this worker, the lists and tabs it updates fail at random.
		try
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					w.finishOpenResource(toLoad, isNew);
				}
			});
		}
		
		catch(Exception e)
		{
			// A failure here makes super.done() throw, so the callback in done() is not reached.
			throw new RuntimeException(e);
		}
		
		Debug.log("Open Took " + (System.currentTimeMillis() - start) + "ms");

		return 0;
	}

	@Override
	public void done()
	{
		super.done();

		Debug.log("Total Took " + (System.currentTimeMillis() - start) + "ms");

		if(callback != null)
		{
			callback.callWhenDone(true);
		}
	}
}
