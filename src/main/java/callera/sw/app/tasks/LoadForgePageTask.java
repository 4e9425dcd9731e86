/*
 * Loads a forge page's data model off the event thread, then lets the page finish loading when the
 * task completes. start is set when the task is constructed, so both logged times include any wait
 * before the task ran. The constructor also queues the loading message on the event thread.
 */
package callera.sw.app.tasks;

import javax.swing.SwingUtilities;

import callera.sw.app.forge.ForgePage;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

public final class LoadForgePageTask extends CalleraWorker 
{	
	public static LanguagePack lang = LanguagePack.get();
	
	private ForgePage page;
	private long start = System.currentTimeMillis();
	
	public LoadForgePageTask(ForgePage page)
	{
		this.page = page;
		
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
		page.loadModel();
		
        Debug.log("Download Took " + (System.currentTimeMillis() - start) + "ms");
		
		return 0;
	}
	
	@Override
	public void done()
	{			
		super.done();
		page.finishLoading();
		
        Debug.log("Total Took " + (System.currentTimeMillis() - start) + "ms");
	}
}
