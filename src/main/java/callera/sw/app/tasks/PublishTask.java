/*
 * Publishes the current game's SWF and logo to the upload server. The constructor does all
 * preparation on the calling thread: the size limit, an ownership check that chooses re-upload or
 * new upload, the work-in-progress prompt, a default logo, and building the multipart POST. Any
 * early exit leaves filePost null. doInBackground sends the POST, and done() reads the reply as
 * the game's ID and stores it in the Game and in game.xml.
 */
package callera.sw.app.tasks;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.w3c.dom.Element;

import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.PublishFinishDialog;
import callera.sw.io.write.XMLBuilder;
import callera.sw.loc.LanguagePack;
import callera.sw.prefs.ProxyPage;
import callera.sw.util.Addresses;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.gfx.ImageUtil;
import callera.sw.util.net.CountingMultipartRequestEntity;
import callera.sw.util.net.UploadDialog;
import callera.sw.util.net.Uploader;

@SuppressWarnings("serial")
public final class PublishTask extends CalleraWorker
{
	public LanguagePack lang;	
	
	private HttpClient client;
	private PostMethod filePost;
	/**
	 * Shows upload progress; CountingMultipartRequestEntity feeds it as the request body is
	 * written.
	 */
	final UploadDialog dg;
	/**
	 * True only if executeMethod returned without throwing; done() parses the reply only then.
	 */
	private boolean succeeded = false;
	
	public PublishTask()
	{
		lang = LanguagePack.get();
		
		client = new HttpClient();

		dg = new UploadDialog(lang.get("msg.publishing"));
		
		ProxyPage.configureToUseProxy(client);
		
		try
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					SW.get().getApp().getTaskManager().showProgress();
					setMessage(lang.get("msg.publishing"));
				}
			});
			
			boolean reupload = false;
			
			Game game = G.getGame();
			
			String LOGO_LOC = Locations.getGameLocation(game) + "/logo.png";
			// Measured in bytes: a 1024-byte allowance plus the logo and SWF sizes, where a
			// missing file counts as 0. For example, 1024 + 200000 + 16800000 = 17001024 bytes,
			// which is 16602 KB. That is over 16384, so the publish is refused.
			long totalSize = 1024 + new File(LOGO_LOC).length() + new File(Locations.getFlashSWFLocation()).length();
						
			if(totalSize / 1024 > 16384)
			{
				Debug.log("File size too large");
				new MessageDialog("", lang.get("publish.filesize"), lang.get("msg.publishing"));
				return;
			}
			
			try
			{
				Debug.log("Republish game with ID: " + G.getGame().getGameID());
				
				//Check for reupload...
				System.out.println(Addresses.CHECK_OWNER_GAME_URL);
				// Posts the game ID and credentials, and the reply text is read as a status code.
				// An empty reply skips both branches and uploads as new. A non-numeric reply
				// throws in parseInt, which the catch below turns into a failure dialog and an
				// early return.
				Uploader u = new Uploader(new URL(Addresses.CHECK_OWNER_GAME_URL));
				u.addField("gameID",  "" + G.getGame().getGameID());
				u.addField("username", Session.instance().getUsername());
				u.addField("password", Session.instance().getPassword());
				u.sendNow();
				
				String s = u.getResponse();				
				Debug.log("Reupload Check Status: " + s);
				
				if(s.length() != 0)
				{				
					// On 403, the ID is reset to -1 in memory and in game.xml, both "gameid" and
					// "onlineID", so the game is uploaded as new.
					if(Integer.parseInt(s) == 403)
					{
						//Not the original uploader. Switching to upload as new.
						G.getGame().setGameID(-1);
						
						String gameXML = Locations.getGameLocation(G.getGame()) + "/game.xml";
	
						Element el = IO.readXML(new FileInputStream(gameXML));	
						el.setAttribute("gameid", "-1");
						el.setAttribute("onlineID", "-1");
						
						XMLBuilder.finishDocument(IO.lastReadDocument, gameXML);	
					}
					
					//Worked - ask if they want to overwrite
					else if(Integer.parseInt(s) == 200)
					{
						// The prompt is wrapped in preShowDialog and postShowDialog. Only a yes
						// answer sets reupload.
						SW.get().getApp().getTaskManager().preShowDialog(false);
						int result = UI.showYesNoPrompt(lang.get("globals.replace.game.publish", new String[]{G.getGame().getName()}), lang.get("globals.replace.game.forge.i"), lang.get("globals.replace"), lang.get("globals.forge.uploadasnew"), true);
						SW.get().getApp().getTaskManager().postShowDialog(false);
						
						if(!UI.choseNo(result) && UI.choseYes(result))
						{
							//Re-upload
							reupload = true;
						}
					}
				}
			}
			
			catch(Exception e)
			{
				Debug.error(e);
				JOptionPane.showMessageDialog(SW.get(), "<html>" + lang.get("publish.fail") + "</html>", lang.get("msg.publishing"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// Stays 0 for re-uploads, and also for any answer that is neither yes nor no.
			int workInProgress = 0;
			
			if(!reupload)
			{
				int result = UI.showYesNoPrompt("Is this game a work in progress?", "Works in progress are put into a separate section of the arcade.", lang.get("globals.yes"), lang.get("globals.no"), true); 

				if(UI.choseNo(result))
				{
					workInProgress = 0;
				}
				
				else if(UI.choseYes(result))
				{
					workInProgress = 1;
				}
			}
			
			filePost = new PostMethod(Addresses.UPLOAD_URL);
			
			// Writes the default icon as logo.png so that the logo FilePart below has a file to
			// send.
			if(!new de.schlichtherle.io.File(LOGO_LOC).exists())
			{
				Image img = Loader.loadIcon("res/dialogs/game/icon_default.png").getImage();
				BufferedImage bi = ImageUtil.getBufferedImage(img);
				
				FileUtil.writeToPNG(LOGO_LOC, bi);
			}
			
			Part[] parts =
		    {
		    	new StringPart("username" , Session.instance().getUsername()),
		        new StringPart("password" , Session.instance().getPassword()),
		        new StringPart("gameID" , "" + (reupload ? game.getGameID() : -1)),
		        new StringPart("gameName" , "" + game.getName()),
		        new StringPart("description" , "" + game.getDescription()),
		        new StringPart("width" , "" + game.getActualWidth()),
		        new StringPart("height" , "" + game.getActualHeight()),
		        new StringPart("scale" , "" + game.getScale()),
		        new StringPart("wip" , "" + workInProgress),
				new FilePart("swf", new File(Locations.getFlashSWFLocation())),
		        new FilePart("logo", new File(LOGO_LOC))
		    };

			// The cast binds before the division, so the value is bytes cast to int, then divided
			// to give KB. The 16384 KB limit keeps it within int range.
			dg.setTotalSize((int)totalSize / 1024);
			dg.updateFile(game.getName());
			MultipartRequestEntity mPost = new MultipartRequestEntity(parts, filePost.getParams());
			filePost.setRequestEntity(new CountingMultipartRequestEntity(mPost, dg));    
	 		client.setConnectionTimeout(30000);
	 		client.setTimeout(30000);
		}
	
		catch(Exception ex)
		{
			Debug.log("Could not connect to Callera server");
			Debug.error(ex);
			JOptionPane.showMessageDialog(SW.get(), "<html>" + lang.get("publish.fail") + "</html>", lang.get("msg.publishing"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Returns 1 without sending anything when the constructor left no request.
	 */
	public Integer doInBackground()
	{
		// The constructor returns without a request when the game is too large or the check failed.
		if(filePost == null)
		{
			return 1;
		}
		
		SwingUtilities.invokeLater(new Runnable()
		{
            public void run() 
            { 
                SW.get().getApp().getTaskManager().showProgress();
				setMessage(lang.get("msg.publishing"));
            }
        });
		
		
		try
		{
			dg.setVisible(true);
			
			try
			{
				// Repaints the upload dialog on the event thread and pauses briefly before
				// executeMethod blocks this thread.
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						dg.repaint();
					}
				});
				
				Thread.yield();
				Thread.sleep(100);
			}
			
			catch(Exception e)
			{
				Debug.error(e);
			}
			
			// The task manager's progress is hidden while dg shows the upload instead.
			SW.get().getApp().getTaskManager().hideProgress();
			client.executeMethod(filePost);
		} 
		
		catch(Exception ex) 
		{
			Debug.log("Could not connect to Callera server");
			Debug.error(ex);
			JOptionPane.showMessageDialog(SW.get(), "<html>" + lang.get("publish.fail") + "</html>", lang.get("msg.publishing"), JOptionPane.ERROR_MESSAGE);
			return 1;
		}
		
		succeeded = true;
		
		return 0;
	}
	
	@Override
	public void done()
	{
		// No request was made, so there is no reply to read; only the base cleanup runs.
		if(filePost == null)
		{
			super.done();
			return;
		}
		
		Debug.log("statusLine >>>" + filePost.getStatusLine());
		
		// Kept when the body can't be read, so the parse below yields -1.
		String response = "-1";
		
		dg.setVisible(false);
		
		try
		{
			response = filePost.getResponseBodyAsString();
			Debug.log("RESPONSE: " + response);
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		// Released only after the body has been read from the connection.
		filePost.releaseConnection();
		
		if(succeeded)
		{
			Debug.log("RESPONSE: " + response);
			int gameID = 0;
			
			try
			{
				// A reply that is not a number makes parseInt throw, so an error dialog shows and
				// the method returns before super.done(). In that case the base class does not
				// hide progress or call its callback.
				gameID = Integer.parseInt(response);
				G.getGame().setGameID(gameID);
				
				SW.get().getApp().getTaskManager().preShowDialog(false);
				new PublishFinishDialog();	
				SW.get().getApp().getTaskManager().postShowDialog(false);
							
				String gameXML = Locations.getGameLocation(G.getGame()) + "/game.xml";

				Element el = IO.readXML(new FileInputStream(gameXML));	
				// Writes the new ID into game.xml so it persists past this session.
				el.setAttribute("gameid", "" + gameID);
				
				XMLBuilder.finishDocument(IO.lastReadDocument, gameXML);	
			}
			
			catch(Exception e)
			{
				Debug.error(e);
				Debug.error(response);
				JOptionPane.showMessageDialog(SW.get(), "<html>" + lang.get("publish.fail") + "</html>", "Could not upload. Check console for error message. Could be because your game is too large.", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
        super.done();
	}
}
