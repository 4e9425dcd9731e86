/*
 * Posts a resource's privacy flag to the server in the background and logs the response text.
 * Errors are logged and swallowed, the result is always 0, and done() adds nothing beyond the base
 * class.
 */
package callera.sw.app.tasks;

import callera.sw.app.forge.OnlineResource;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.debug.Debug;
import callera.sw.util.net.Uploader;

public final class ForgePrivacyTask extends CalleraWorker 
{
	public LanguagePack lang = LanguagePack.get();
	
	private OnlineResource r;
	private boolean privacy;

	public ForgePrivacyTask(OnlineResource r, boolean state)
	{
		this.r = r;
		privacy = state;
	}
	
	@Override
	public Integer doInBackground() 
	{
		try
		{				
			Debug.log("Toggle privacy of resource to: " + privacy);
	
			Uploader u = Addresses.createForgeRequest(Addresses.PRIVACY_URL);
	
			u.addField("resourceID", "" + r.getID());		
			// The flag goes out as the words "true" or "false", not as a digit.
			u.addField("privacy", privacy ? "true" : "false");			
	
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
