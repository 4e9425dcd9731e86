/*
 * Builds a forge landing page of the given type in the background and shows it in the center when
 * the task completes. An exception while building is only logged, which leaves landing null.
 * done() still passes that value to setCurrPage and switchToPage.
 */
package callera.sw.app.tasks;

import javax.swing.SwingUtilities;

import callera.sw.app.forge.ForgeCenter;
import callera.sw.app.forge.LandingPage;
import callera.sw.loc.LanguagePack;
import callera.sw.util.debug.Debug;

public final class LoadLandingPageTask extends CalleraWorker 
{
	public static LanguagePack lang = LanguagePack.get();
	
	private ForgeCenter center;
	private String type;
	private long start = System.currentTimeMillis();
	
	private LandingPage landing;
	
	public LoadLandingPageTask(ForgeCenter center, String type)
	{
		this.center = center;
		this.type = type;
		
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
		try
		{
			landing = new LandingPage(center, type);
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
        Debug.log("Download Took " + (System.currentTimeMillis() - start) + "ms");
		
		return 0;
	}
	
	@Override
	public void done()
	{
		// The center switches pages before super.done() runs. The total time logged covers the
		// wait from construction, the download and the switch.
		center.setCurrPage(landing);
		center.switchToPage(landing);
		
		super.done();
		
        Debug.log("Total Took " + (System.currentTimeMillis() - start) + "ms");
	}
}
