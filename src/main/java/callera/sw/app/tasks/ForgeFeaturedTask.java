/*
 * Sends the chosen featured flag for one online resource to the server and logs the reply. Any
 * exception is logged, the task still returns 0, and done() only defers to the base class.
 */
package callera.sw.app.tasks;

import callera.sw.app.forge.OnlineResource;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.debug.Debug;
import callera.sw.util.net.Uploader;

public final class ForgeFeaturedTask extends CalleraWorker 
{
	public LanguagePack lang = LanguagePack.get();
	
	private OnlineResource r;
	private boolean featured;

	public ForgeFeaturedTask(OnlineResource r, boolean state)
	{
		this.r = r;
		featured = state;
	}
	
	@Override
	public Integer doInBackground() 
	{
		try
		{				
			Debug.log("Toggle featured-status of resource to: " + featured);
	
			Uploader u = Addresses.createForgeRequest(Addresses.FEATURED_URL);
	
			u.addField("resourceID", "" + r.getID());		
			// The flag is sent as "1" or "0", while the privacy task sends the words "true" or
			// "false".
			u.addField("featured", featured ? "1" : "0");			
	
			u.sendNow();
						
			String s = u.getResponse();
			Debug.log(s);
		}
		
		catch(Exception ex)
		{
			Debug.error(ex);
		}
		
		return 0;
	}	
	
	public void done()
	{		
		super.done();		
	}
}
