/*
 * Fetches one online resource by ID in the background and wraps it in a single-resource page,
 * which becomes the forge center's current page. The page switch is queued from doInBackground, so
 * it can run before done(). done() only calls the base class and logs the time since the task was
 * built.
 */
package callera.sw.app.tasks;

import javax.swing.SwingUtilities;

import callera.sw.app.forge.ForgeCenter;
import callera.sw.app.forge.ForgePage;
import callera.sw.app.forge.OnlineResource;
import callera.sw.app.forge.SingleResourceLoader;
import callera.sw.app.forge.SingleResourcePage;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

public final class LoadForgeResourcePageTask extends CalleraWorker 
{
	public static LanguagePack lang = LanguagePack.get();
	
	private ForgeCenter center;
	private long start = System.currentTimeMillis();
	private int resourceID;

	public LoadForgeResourcePageTask(ForgeCenter center, int resourceID)
	{
		this.resourceID = resourceID;
		this.center = center;
		
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{				
				setMessage(lang.get("share.loading"));						
			}
		});
	}
	
	@Override
	public Integer doInBackground() 
	{
		OnlineResource r = new SingleResourceLoader(resourceID).fetch();
		// currPage is final so the queued Runnable can capture it.
		final ForgePage currPage = new SingleResourcePage(r);
		// Unlike LoadLandingPageTask, the page is set and switched on the event thread, queued
		// from doInBackground, not in done().
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{
				center.setCurrPage(currPage);
				center.switchToPage(currPage);
			}
		});
		
		return 0;
	}
	
	@Override
	public void done()
	{			
		super.done();
		
        Debug.log("Total Took " + (System.currentTimeMillis() - start) + "ms");
	}
}
