/*
 * Deletes one online resource on the server in the background, then removes it from the list model
 * and selects the first row of the page's list. doInBackground queues the progress display and
 * message on the event thread, posts the resource ID to the delete address and logs the reply. Any
 * exception is only logged, so done() removes the entry from the model even when the request
 * failed.
 */
package callera.sw.app.tasks;

import javax.swing.SwingUtilities;

import callera.sw.SW;
import callera.sw.app.forge.OnlinePage;
import callera.sw.app.forge.OnlinePageListModel;
import callera.sw.app.forge.OnlineResource;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Addresses;
import callera.sw.util.debug.Debug;
import callera.sw.util.net.Uploader;

public final class ForgeDeleteTask extends CalleraWorker 
{
	public LanguagePack lang = LanguagePack.get();
	
	private OnlineResource r;
	private OnlinePageListModel model;
	private OnlinePage page;
	
	private int onlineID = -1;

	public int getOnlineID()
	{
		return onlineID;
	}
	
	public ForgeDeleteTask(OnlineResource r, OnlinePageListModel model, OnlinePage page)
	{
		this.r = r;
		this.model = model;
		this.page = page;
	}
	
	@Override
	public Integer doInBackground() 
	{
		SwingUtilities.invokeLater(new Runnable() 
		{
			public void run() 
			{				
				SW.get().getApp().getTaskManager().showProgress();
				setMessage(lang.get("msg.deleting"));
			}
		});
		
		try
		{				
			Debug.log("Delete resource.");
	
			Uploader u = Addresses.createForgeRequest(Addresses.DELETE_URL);
	
			// The ID is sent as a decimal string in the field resourceID.
			u.addField("resourceID", "" + r.getID());		
	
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
		model.removeElement(r);
		page.getList().setSelectedIndex(0);
		
		super.done();		
	}
}
