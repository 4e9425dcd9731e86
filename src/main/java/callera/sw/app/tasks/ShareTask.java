/*
 * Packages one resource, snippet, pack or the whole game and uploads it to the share server as a
 * background task. The constructor does all the preparation. It checks ownership and offers to
 * replace an earlier upload, asks for a license, and registers metadata to get an online ID. It
 * then writes preview HTML and images, XML, a zip and a thumbnail into the forge directory, and
 * builds a multipart POST whose entity reports progress to an upload dialog. doInBackground only
 * runs that prepared POST, and done reads the reply, marks the resource shared and opens its page.
 * The aborted, transferringFile and filePost fields carry the constructor's outcome into those
 * later phases.
 */
package callera.sw.app.tasks;

import de.schlichtherle.io.ArchiveException;
import de.schlichtherle.io.ArchiveWarningException;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.base.BaseSnippet;
import callera.core.engine.base.BaseVariable;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.Pack;
import callera.core.lib.Resource;
import callera.core.lib.io.IO;
import callera.core.lib.sprite.Animation;
import callera.core.lib.sprite.Sprite;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.forge.HomePageListModel;
import callera.sw.app.forge.LicenseDialog;
import callera.sw.data.CustomBlock;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.io.write.GameFileWriter;
import callera.sw.io.write.XMLBuilder;
import callera.sw.io.write.resource.CustomBlockWriter;
import callera.sw.io.write.resource.ImageConverter;
import callera.sw.io.write.resource.MiniFontHelper;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.io.write.resource.TilesetWriter;
import callera.sw.loc.LanguagePack;
import callera.sw.prefs.ProxyPage;
import callera.sw.util.Addresses;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.gfx.GraphicsUtilities;
import callera.sw.util.gfx.ImageUtil;
import callera.sw.util.net.CountingMultipartRequestEntity;
import callera.sw.util.net.UploadDialog;
import callera.sw.util.net.Uploader;

public final class ShareTask extends CalleraWorker
{	
	/**
	 * Supplies the localized text for every prompt, dialog, table heading and progress message
	 * used here.
	 */
	public LanguagePack lang = LanguagePack.get();

	/**
	 * Gets the proxy settings in the constructor, then runs filePost in doInBackground.
	 */
	private HttpClient client;
	/**
	 * Created in the constructor, run in doInBackground, then read and released in done. It stays
	 * null if preparation fails before it is created or the license dialog is cancelled, and done
	 * checks for that.
	 */
	private PostMethod filePost;
	/**
	 * Progress dialog whose total is set in kilobytes; the counting request entity reports the
	 * bytes sent to it.
	 */
	final UploadDialog dg;
	/**
	 * Becomes true only once executeMethod returns without throwing.
	 */
	private boolean succeeded;
	/**
	 * Set when the license dialog is cancelled or a game package exceeds the size limit;
	 * doInBackground and done then skip the upload and its response.
	 */
	private boolean aborted;
	/**
	 * Null means the whole game or kit is being shared, which changes the metadata, the packaging
	 * path and the final message.
	 */
	private AbstractResource r;
	/**
	 * Stays -1 until the constructor works out an ID, either the existing online ID on a replace
	 * or the one the server returns.
	 */
	private int onlineID = -1;
	/**
	 * A hidden share skips the license prompt and the completion dialog, and is sent to the server
	 * as hidden "t".
	 */
	private boolean hidden;
	
	/**
	 * In transfer mode the share request is not sent, the local ID names the package files, and
	 * the zip is exposed instead of uploaded.
	 */
	private boolean transferringFile;
	private File fileToTransfer;
	
	/**
	 * Returns -1 if preparation never reached the point where an ID is assigned.
	 */
	public int getOnlineID()
	{
		return onlineID;
	}
	
	/**
	 * Non-null only in transfer mode, and only after preparation has written the zip.
	 */
	public File getFileToTransfer()
	{
		return fileToTransfer;
	}
	
	/**
	 * With justSWF true this takes the constructor's early branch, which uploads only the exported
	 * SWF for an item that already has this online ID. With justSWF false it prepares the whole
	 * game with no dependencies.
	 */
	public ShareTask(int onlineID, boolean justSWF)
	{
		this(null, false, null, null, null, null, onlineID, justSWF, false);
	}
	
	/**
	 * dependencies is cast to a map from old to new snippet IDs and is used only for actors.
	 * resourceIDList and snippetIDList are joined into the "depends" field, and for a pack they
	 * are iterated without null checks.
	 */
	public ShareTask(AbstractResource r, 
		boolean hidden,
		Object dependencies, 
		Object snippetDependencies, 
		int[] resourceIDList, 
		int[] snippetIDList,
		int onlineID, 
		boolean justSWF,
		boolean transferringFile)
	{
		// Created first so every path, including the early return, has a dialog for the request
		// entity and for done to hide.
		dg = new UploadDialog(lang.get("msg.sharing"));
		
		succeeded = false;
		aborted = false;
		client = new HttpClient();
		ProxyPage.configureToUseProxy(client);
		
		this.transferringFile = transferringFile;
		
		// The SWF-only upload sends the ID, the session credentials and the SWF file. r, hidden
		// and the license keep their defaults, so done later describes the result using the game's
		// name.
		if(justSWF && !transferringFile)
		{
			this.onlineID = onlineID;
			
			try
			{
				filePost = new PostMethod(Addresses.SHARE_UPLOAD_URL);
				
			    String swfLoc = Locations.getFlashSWFLocation();
				
				Part[] parts = 
				{
					new StringPart("resourceID", "" + onlineID),	
					new StringPart("username", Session.instance().getUsername()),
					new StringPart("password", Session.instance().getPassword()),
					new FilePart("swf", new File(swfLoc)),	
				};
				
				// Adds a 1024-byte allowance for multipart overhead to the file size. For example,
				// a 2,048,000-byte SWF gives 2,049,024 bytes, which the dialog shows as 2001 KB.
				long totalSize
					= 1024
					+ new File(swfLoc).length();
				
				dg.setTotalSize((int) totalSize / 1024);
				dg.updateFile("");
	
				MultipartRequestEntity mPost = new MultipartRequestEntity(parts, filePost.getParams());
				filePost.setRequestEntity(new CountingMultipartRequestEntity(mPost, dg));		
				client.setConnectionTimeout(Session.instance().getTimeout());	
			}
			
			catch(Exception e)
			{
				// A failure here is only logged; the return below still ends construction with
				// whatever filePost state was reached.
				Debug.error(e);
			}
			
			return;
		}
		
		// Set only when the server confirms ownership of the existing online item and the user
		// picks the replace option; it then skips the license prompt and turns the share call into
		// an update.
		boolean reupload = false;
		
		// Runs only for a resource that already has an online ID. The owner-check reply is parsed
		// as an integer and 200 means the user owns it. A non-numeric reply throws, is logged by
		// the catch below, and leaves reupload false, so a new entry is created.
		if(r != null && r.getOnlineID() > -1 && !transferringFile)
		{
			try 
			{
                Uploader u = Addresses.createForgeRequest(Addresses.CHECK_OWNER_URL);
                u.addField("resourceID", "" + r.getOnlineID());
                u.sendNow();
                
                String s = u.getResponse();
                Debug.log("Reupload Status: " + s);
                
                //If user is owner...
                if(Integer.parseInt(s) == 200)
                {
                    SW.get().getApp().getTaskManager().preShowDialog(false);
            	    int result = UI.showYesNoPrompt(
            	    	lang.get("globals.replace.game.forge", new String[] { r.getName() } ), 
            	    	lang.get("globals.replace.game.forge.i"), 
            	    	lang.get("globals.replace"), 
            	    	lang.get("globals.forge.uploadasnew"),
            	    	true);
            	    SW.get().getApp().getTaskManager().postShowDialog(false);
            	    
            	    // The no choice, like any result that is neither yes nor no, leaves reupload
            	    // false so a new online entry is requested.
            	    if(UI.choseNo(result))
            	    {
            	    }
            	    
            	    else if(UI.choseYes(result))
            	    {
            	    	reupload = true;
                        
                        try
                        {
                            Debug.log("Soft Delete resource.");
                            
            				// Sends a delete request with partial=true for the existing entry
            				// before re-uploading. If it fails the error is only logged and
            				// reupload stays true.
            				u = Addresses.createForgeRequest(Addresses.DELETE_URL);
            				u.addField("partial", "true");
        					u.addField("resourceID", "" + r.getOnlineID());
        					u.sendNow();
            	            
        		            s = u.getResponse();
                            Debug.log("Soft Delete Status: " + s);        		            
                        }
                        
                        catch(Exception ex)
                        {
                        	Debug.error(ex);
                        }
            	    }
                }
			} 
		
			catch (Exception e) 
			{
				Debug.error(e);
			}
		}
		
		else if(r == null && G.getGame().getOnlineID() > 0)
		{
			try 
			{
				Debug.log("Reupload game with ID: " + G.getGame().getOnlineID());
				
                // Same owner check for the game itself, but only when its online ID is above 0, so
                // a game stored with ID 0 counts as never shared.
                Uploader u = Addresses.createForgeRequest(Addresses.CHECK_OWNER_URL);
                u.addField("resourceID", "" + G.getGame().getOnlineID());
                u.sendNow();
                
                String s = u.getResponse();
                Debug.log("Reupload Status: " + s);
                
                //If user is owner...
                if(Integer.parseInt(s) == 200)
                {
                    SW.get().getApp().getTaskManager().preShowDialog(false);
            	    int result = UI.showYesNoPrompt(
            	    	lang.get("globals.replace.game.forge", new String[] { G.getGame().getName() } ), 
            	    	lang.get("globals.replace.game.forge.i"), 
            	    	lang.get("globals.replace"), 
            	    	lang.get("globals.forge.uploadasnew"),
            	    	true);
            	    SW.get().getApp().getTaskManager().postShowDialog(false);
            	    
            	    if(UI.choseNo(result))
            	    {
            	    }
            	    
            	    else if(UI.choseYes(result))
            	    {
            	    	reupload = true;
                        
                        try
                        {
                            Debug.log("Soft Delete resource.");
                            
            				u = Addresses.createForgeRequest(Addresses.DELETE_URL);
            				u.addField("partial", "true");
        					u.addField("resourceID", "" + G.getGame().getOnlineID());
        					u.sendNow();
            	            
        		            s = u.getResponse();
                            Debug.log("Soft Delete Status: " + s);        		            
                        }
                        
                        catch(Exception ex)
                        {
                        	Debug.error(ex);
                        }
            	    }
                }
			} 
		
			catch (Exception e) 
			{
				Debug.error(e);
			}
		}
		
		// Stored only after the ownership step, so both later phases see the final values even
		// when the license prompt is cancelled.
		this.r = r;
		this.hidden = hidden;

		// Stays 0 for replacements and hidden shares; otherwise it becomes the option picked in
		// the license dialog.
		int license = 0;
		
		if(!reupload && !hidden)
		{	
			SW.get().getApp().getTaskManager().preShowDialog(false);
			LicenseDialog cd = new LicenseDialog(SW.get());
			SW.get().getApp().getTaskManager().postShowDialog(false);
			
			// On cancel the progress UI is hidden on the event thread. Returning here leaves
			// filePost null, so doInBackground returns 0 and done skips straight to its
			// superclass.
			if(cd.canceled())
			{
				aborted = true;
				
				SwingUtilities.invokeLater
				(
					new Runnable()
					{
						public void run()
						{											
							SW.get().getApp().getTaskManager().hideProgress();
				    		SW.get().getApp().getTaskManager().moveOutDialog();
						}
					}
				);
				
				return;
			}
			
			license = cd.getChoice();
		}
		
		String title = "";
		String desc = "";
		String type = "";
		String dependson = "";
		String isHidden = "f";
		
		if(r == null)
		{
			title = G.getGame().getName();	
			desc = G.getGame().getDescription();
			
			if(G.getGame().isKit())
			{
				type = HomePageListModel.Type.KIT.toString().toLowerCase();
			}
			
			else
			{
				type = HomePageListModel.Type.GAME.toString().toLowerCase();
			}
		}
		
		else
		{
			title = r.getName();
			desc = r.getDescription();

			// Lists snippet IDs first, then resource IDs, comma-joined. For example, snippets {4,
			// 7} and resources {12} give "4,7", then the separator below, then "4,7,12".
			if(snippetIDList != null)
			{
				for(int i = 0; i < snippetIDList.length; ++i)
				{				
					dependson += snippetIDList[i];
					
					if(i < snippetIDList.length - 1)
					{
						dependson += ",";
					}
				}
			}
		
			//Handle both snippets and resources
			if(dependson.length() > 0 && resourceIDList != null && resourceIDList.length > 0)
			{
				dependson += ",";
			}			
			
			if(resourceIDList != null)
			{
				for(int i = 0; i < resourceIDList.length; ++i)
				{
					dependson += resourceIDList[i];
					
					if(i < resourceIDList.length - 1)
					{
						dependson += ",";
					}
				}
			}
			
			if(hidden)
			{
				isHidden = "t";
			}
		
			// The first matching instanceof decides the type, so the order matters for a class
			// that implements several of these. Anything unmatched is reported as a snippet.
			if(r instanceof ISoundClip)
			{
				type = HomePageListModel.Type.SOUND.toString().toLowerCase();
			}
			
			else if(r instanceof EditableTileset)
			{
				type = HomePageListModel.Type.TILESET.toString().toLowerCase();
			}
			
			else if(r instanceof EditableBackground)
			{
				type = HomePageListModel.Type.BACKGROUND.toString().toLowerCase();
			}
			
			else if(r instanceof EditableFont)
			{
				type = HomePageListModel.Type.FONT.toString().toLowerCase();
			}
			
			else if(r instanceof IActorType)
			{
				type = HomePageListModel.Type.ACTOR.toString().toLowerCase();
			}
			
			else if(r instanceof Pack)
			{
				type = HomePageListModel.Type.PACK.toString().toLowerCase();
			}
			
			else
			{
				type = HomePageListModel.Type.SNIPPET.toString().toLowerCase();
			}
		}
		
		try 
		{
			Debug.log("Sharing: " + title);

			//Call to share
			String metadata = "";

			// Only snippets carry metadata, "actor" or "scene" depending on isActor.
			if(r instanceof BaseSnippet)
			{
				metadata = ((BaseSnippet) r).isActor() ? "actor" : "scene";
			}

            Uploader u = Addresses.createForgeRequest(Addresses.SHARE_URL);			
			u.addField("title", title);
			u.addField("description", desc);
			u.addField("type", type);
			u.addField("depends", dependson);
			u.addField("hidden", "" + isHidden);
			u.addField("metadata", "" + metadata);
			u.addField("license", "" + license);
			
			// A replacement reuses the existing online ID and adds update=true instead of asking
			// for a new entry.
			if(reupload)
			{
				if(r != null)
				{
					u.addField("resourceID", "" + r.getOnlineID());
				}
				
				else
				{
					u.addField("resourceID", "" + G.getGame().getOnlineID());
				}
				
				u.addField("update", "true");
			}
			
			String s = "";
			
			// In transfer mode nothing is sent, so s becomes the local resource ID and the package
			// files are named after it.
			if(!transferringFile)
			{
				u.sendNow();
	
	            s = u.getResponse();
	            Debug.log(s);
			}
            
            else
            {
            	s = "" + r.getID();
            }
            
            // On a replace the existing online ID is kept and the reply is not parsed. Otherwise a
            // non-numeric reply throws here, skips all packaging, and is logged by the final
            // catch.
            int resourceID = -1;
            
            if(reupload)
            {
            	if(r != null)
            	{
            		resourceID = r.getOnlineID();
            	}
            	
            	else
            	{
            		resourceID = G.getGame().getOnlineID();
            	}
            }
            
            else
            {
            	resourceID = Integer.parseInt(s);
            }
            
            // The parameter of the same name hides the field; both take the new ID.
            this.onlineID = onlineID = resourceID;
            
            //Make sure Forge Directory is empty
			FileUtil.delete(new de.schlichtherle.io.File(Locations.getForgeDirectory()));

            //Getting resource metadata
            String resourceName, resourceDesc;
    
        	if(r == null)
        	{
        		resourceName = G.getGame().getName();
        		resourceDesc = G.getGame().getDescription();
        	}
        	
        	else
        	{
        		resourceName = r.getName();
                resourceDesc = r.getDescription();
        	}
    		
            String html = 
            "<font size=4 color=white><b>" + escapeHTML(resourceName) + "</b></font>" +
            "<br><br>" +
            escapeHTML(resourceDesc) +
            "<br><br>";
                        
            html = "";
            
            //Extra files uploaded along with the resource, keyed by upload name
    		HashMap<String, de.schlichtherle.io.File> htmlFiles = new HashMap<String, de.schlichtherle.io.File>();
                        
    		// Files put in htmlFiles are uploaded as separate parts named by their keys. Every
    		// branch uses the fixed keys "anim.png" and "index.html", so there are at most two
    		// extra parts.
    		String htmlFolderLoc = Locations.getForgeDirectory() + resourceID + "-html/";		
    		new de.schlichtherle.io.File(htmlFolderLoc).mkdir();
    			
    		// Sound clips get no preview image.
    		if(r instanceof ISoundClip)
    		{		
    		}
    		
    		else if(r instanceof EditableTileset)
    		{
    			html += "<img src=" + Addresses.getForgeHTMLDirectory(resourceID) + "anim.png>";
    			
    			String imgLoc = Locations.getForgeDirectory() + resourceID + "-html/" + "anim.png";
    			
    			BufferedImage img = TilesetWriter.writeTilesetImage((EditableTileset) r, false);
    			ImageIO.write(img, "png", new de.schlichtherle.io.File(imgLoc));
    			
    			htmlFiles.put("anim.png", new de.schlichtherle.io.File(imgLoc));
    		}
    		
    		else if(r instanceof EditableBackground)
    		{
    			html += "<img src=" + Addresses.getForgeHTMLDirectory(resourceID) + "anim.png>";
    			
    			String imgLoc = Locations.getForgeDirectory() + resourceID + "-html/" + "anim.png";
    			
    			EditableAnimation sprite = ((EditableBackground) r).getAnimation();
    			// The preview is the background's first frame at half size; for example, 640x480
    			// becomes 320x240.
    			BufferedImage img = (BufferedImage) sprite.getImage(0);
    			
    			//Half-size preview
				img = GraphicsUtilities.createThumbnailFast(img, img.getWidth() / 2, img.getHeight() / 2);		
    			ImageIO.write(img, "png", new de.schlichtherle.io.File(imgLoc));
    			
    			htmlFiles.put("anim.png", new de.schlichtherle.io.File(imgLoc));
    		}
    		
    		else if(r instanceof EditableFont)
    		{
    			html += "<img src=" + Addresses.getForgeHTMLDirectory(resourceID) + "anim.png>";
    			
    			String imgLoc = Locations.getForgeDirectory() + resourceID + "-html/" + "anim.png";      			
    			// Fonts reuse the font's existing PNG from the game folder as their preview.
    			String pngLoc = Locations.getResourceLocation(G.getGame(), r, ".png", false, false, false);
    			
    			BufferedImage img = FileUtil.readImage(new de.schlichtherle.io.File(pngLoc));
    			ImageIO.write(img, "png", new de.schlichtherle.io.File(imgLoc));
    			
    			htmlFiles.put("anim.png", new de.schlichtherle.io.File(imgLoc));
    		}
    		
    		else if(r instanceof IActorType)
    		{
    			html += "<img src=" + Addresses.getForgeHTMLDirectory(resourceID) + "anim.png>";
    			
    			String imgLoc = Locations.getForgeDirectory() + resourceID + "-html/" + "anim.png";
    			
    			Sprite sprite = ((IActorType) r).getSprite();
    			// Actors preview frame 0 of their sprite's default animation.
    			BufferedImage img = (BufferedImage) sprite.getAnimation(sprite.getDefaultAnimation()).getImage(0);
    			ImageIO.write(img, "png", new de.schlichtherle.io.File(imgLoc));
    			
    			htmlFiles.put("anim.png", new de.schlichtherle.io.File(imgLoc));
    			
    			IActorType atype = (IActorType) r;
    			
    			//list snippets
    			if(atype.getSnippets().size() > 0)
    			{
    				html += "<br><br>";
		        	html += "<font size=4 color=white><b>" + lang.get("library.snippets") + "</b></font>";
		        	html += "<br><br>";
		        	
		        	html += "<table bgcolor=#888888 cellpadding=5 cellspacing=5 border=0>";
		        				        	
		        	for(SnippetInstance inst : atype.getSnippets().values())
		        	{
		        		html += "<tr>";
		        		
		        		//Snippet Name
		        		html += "<th align=right>";
		        		html += escapeHTML(inst.getSnippet().getName());
		        		html += "</td>";

		        		//Snippet Description
		        		html += "<td>";
		        		html += escapeHTML(inst.getSnippet().getDescription());
		        		html += "</td>";
		        		
		        		html += "</tr>";
		        	}
		        	
		        	html += "</table>";
    			}
    		}
    		
    		else if(r instanceof BaseSnippet)
    		{
    			// Builds a table of the snippet's variables that are not hidden, listing the
    			// escaped name, the description and the type.
    			html += "<br><br>";
    			html += "<font size=4 color=white><b>" + lang.get("sb.mode.vars") + "</b></font>";
		        html += "<br><br>";
		        	
		        html += "<table bgcolor=#888888 cellpadding=5 cellspacing=5 border=0>";
		        	
		        BaseSnippet snip = (BaseSnippet) r;
		        	
		        for(BaseVariable inst : snip.getVariables().values())
		        {
		        	if(inst.isHidden()) continue;
		        		
		        	html += "<tr>";
		        		
		        	//Variable Name
		        	html += "<th align=right>";
		        	html += escapeHTML(inst.getDisplayName());
		        	html += "</td>";
		        	
		        	//Variable Description
					html += "<td>";
					html += escapeHTML(inst.getDescription());
					html += "</td>";
		        		
					//Variable Type
		        	html += "<td>";
		        	
		        	html += inst.getType();		        	
		        	html += "</td>";
		        		
		        	html += "</tr>";
		        }
		        	
		        html += "</table>";
    		}
    		
    		else if(r instanceof Pack)
    		{
    			Pack p = (Pack) r;
    			
    			if(p.getResourceList().size() > 0)
    			{
	    			html += "<br><br>";
	    			html += "<font size=4 color=white><b>" + lang.get("library.resources.literal") + "</b></font>";
					html += "<br><br>";
			        	
			        html += "<table bgcolor=#888888 cellpadding=5 cellspacing=5 border=0>";
			        	
					// Resource IDs the game no longer holds are skipped, so the table lists only
					// entries that still resolve.
					for(Integer i : p.getResourceList())
					{			        		
			        	if(G.getGame().getResource(i) == null)
			        		continue;

			        	html += "<tr>";
			        		
			        	html += "<th align=right>";
			        	html += escapeHTML(G.getGame().getResource(i).getName());
			        	html += "</td>";
			        	
			        	html += "<td>";
			        	html += G.getGame().getResource(i).getClass().getSimpleName();
			        	html += "</td>";

			        	html += "<td>";
			        	html += escapeHTML(G.getGame().getResource(i).getDescription());
			        	html += "</td>";			        	
			        		
			        	html += "</tr>";
			        }
			        	
			        html += "</table>";
    			}
		        
		        if(p.getSnippetList().size() > 0)
				{
	    			html += "<br><br>";
	    			html += "<font size=4 color=white><b>" + lang.get("library.snippets") + "</b></font>";
					html += "<br><br>";
			        	
			        html += "<table bgcolor=#888888 cellpadding=5 cellspacing=5 border=0>";
			        
			        for(Integer i : p.getSnippetList())
					{			        	
			        	// Snippet entries that resolve to null are skipped in the same way.
			        	if(G.getGame().getSnippetList().get(i) == null)
			        		continue;

			        	html += "<tr>";
			        		
			        	html += "<th align=right>";
			        	html += escapeHTML(G.getGame().getSnippetList().get(i).getName());
			        	html += "</td>";
			        	
			        	html += "<td>";
			        	html += escapeHTML(G.getGame().getSnippetList().get(i).getDescription());
			        	html += "</td>";

			        	html += "</tr>";
			        }

			        html += "</table>";
				}
    		}

		    // index.html is always written and uploaded, even when no branch added anything to it.
		    String htmlLoc = Locations.getForgeDirectory() + resourceID + "-html/index.html";
		    FileUtil.writeStringToFile(htmlLoc, html);
			htmlFiles.put("index.html", new de.schlichtherle.io.File(htmlLoc));
		    
		    //Save XML
		    
		    if(r == null)
		    {
		    	// For a game, the ID is stored on the game object and written into game.xml's
		    	// onlineID attribute. finishDocument saves IO.lastReadDocument, so the read just
		    	// above must stay the last XML read before it.
		    	onlineID = resourceID;
		    	Debug.log("Setting onlineID for Kit/Game to " + onlineID);
		    	G.getGame().setOnlineID(onlineID);
		    	
		    	String gameXML = Locations.getGameLocation(G.getGame()) + "/game.xml";
		    	Element e = IO.readXML(new FileInputStream(gameXML));
		    	e.setAttribute("onlineID", "" + onlineID);
		    	XMLBuilder.finishDocument(IO.lastReadDocument, gameXML);

		    	String swfLoc = Locations.getFlashSWFLocation();
		    
				// The game path packages through finishSharingGame and returns, skipping the
				// per-resource XML, zip and thumbnail below.
				finishSharingGame(title, resourceID, htmlFiles, swfLoc);
		   		return;
		    }

		    Document document = XMLBuilder.createDocument();
		    Element root;

		    int originalID = r.getID();
		    r.setID(resourceID);
		    
		    if(r instanceof IActorType)
		    {
		        IActorType actor = (IActorType) r;
		        // The copy lets the snippet remapping below avoid touching the live actor.
		        actor = actor.copy();
		        
		        //Map all dependencies (ex. snippets and instances on resources)
		       	//to the provided ID's in dependencies <old, new>
		        if(dependencies != null)
		        {
		        	// Rekeys each attached snippet from its old ID to the new ID given in
		        	// dependencies. For example, {3→41, 5→42} leaves the copy's snippets under 41
		        	// and 42.
		        	HashMap<Integer, Integer> map = (HashMap<Integer, Integer>) dependencies;
		        	HashMap<Integer, SnippetInstance> instances = new HashMap<Integer, SnippetInstance>();
		        	
		        	for(int i : map.keySet())
		        	{
		        		SnippetInstance inst = actor.getSnippets().get(i);
		        		instances.put(map.get(i), inst);
		        	}
		        	
		        	// Clearing before reinserting stops old keys from surviving beside the new
		        	// ones.
		        	actor.getSnippets().clear();
		        	
		        	for(int i : instances.keySet())
		        	{
		        		actor.getSnippets().put(i, instances.get(i));
		        	}
		        }

		        //The shared sprite is always written with ID 1
		        int originalSpriteID = actor.getSprite().getID();		        
		        // The shared sprite is written as ID 1, and its original ID is passed along and
		        // then restored, since the sprite object may still belong to the live actor.
		        actor.getSprite().setID(1);
		        
		        Element actorXML = IO.write(document, 
		        			  				G.getGame(), 
		        			  				actor, 
		        			  				actor.getReferenceCopy(),
		        			  				IO.WriteType.TO_SHARE,
		        			  				originalID);
		        
		        Element spriteXML = IO.write(document, 
		        			  				 G.getGame(), 
		        			  				 actor.getSprite(), 
		        			  				 actor.getSpriteReference(), 
		        			  				 IO.WriteType.TO_SHARE,
		        			  				 originalSpriteID);
		        
		        actor.getSprite().setID(originalSpriteID);
		        
		        root = document.createElement("root");
		        root.appendChild(actorXML);
		        root.appendChild(spriteXML);
		    }
		    
		    else if(r instanceof ISnippet)
		    {
		        ISnippet snippet = (ISnippet) r;
		        snippet = snippet.copy();
		        
		        HashMap<Integer, Object> customBlocks = snippet.getCustomBlocks();

		        Element customRoot = document.createElement("custom-blocks");
		        
		        for(Object o : customBlocks.values())
		        {
		            // Each custom block is written while its parent snippet temporarily carries
		            // the online ID, and the parent's own ID is restored right after.
		            int ID = ((CustomBlock) o).getID();
		            
		            //Write the block with its parent pointing at the shared ID
		            int originalSnipID = ((CustomBlock) o).getParentSnippet().getID();
		            ((CustomBlock) o).getParentSnippet().setID(onlineID);
		            
		            customRoot.appendChild(CustomBlockWriter.writeBlock(document,
		                G.getGame(),
		                (Resource) o,
		                Reference.createReference(ID),
		                IO.WriteType.TO_SHARE,
		                ID));
		            
		            ((CustomBlock) o).getParentSnippet().setID(originalSnipID);
		        }
		        
		        Element snippetRoot = SnippetsWriter.writeSnippet(originalID, G.getGame(), document, false, null);
		        
		        root = document.createElement("snip-root");
		        root.appendChild(snippetRoot);
		        root.appendChild(customRoot);
		        
		        // The snippet's source file is .as, or .design in design mode.
		        String ext = ".as";
		        
		        if(((ISnippet) r).isDesignMode())
		        {
		            ext = ".design";
		        }
		        
		        int snipID = originalID;
		        
		        // Strips the package prefix from the class name: "code." when present, otherwise 8
		        // characters, the length of "scripts.". For example, "scripts.Jump" becomes "Jump"
		        // and "code.Jump" becomes "Jump".
		        int classNameLength = ((ISnippet) r).getClassname().length();
		        int prefixLength = "scripts.".length();
		        
		        if(((ISnippet) r).getClassname().startsWith("code."))
		        {
		        	prefixLength = "code.".length();
		        }
		        
		        String classname = ((ISnippet) r).getClassname().substring(prefixLength, classNameLength);
		        
		        String loc = Locations.getGameLocation(G.getGame()) + "/snippets/" + classname + ext;
		        String loc2 = Locations.getForgeDirectory() + classname + ext;
		        FileUtil.copy(new de.schlichtherle.io.File(loc), new de.schlichtherle.io.File(loc2));
		        
		        // The snippet icon, saved under the local ID, is copied into the package under the
		        // online ID.
		        loc = Locations.getGameLocation(G.getGame()) + "/snippets/" + snipID + ".png";
		        loc2 = Locations.getForgeDirectory() + onlineID + ".png";
		        FileUtil.copy(new de.schlichtherle.io.File(loc), new de.schlichtherle.io.File(loc2));
		    }
		    
		    else if(r instanceof Pack)
		    {
		    	// The pack is written from a copy whose lists are replaced by the given online
		    	// IDs, leaving the local pack's lists unchanged.
		    	Pack copy = (Pack) ((Pack) r).copy(); 
		    	copy.getResourceList().clear();
		    	copy.getSnippetList().clear();
		    	
		    	for(int i : resourceIDList)
		    	{
		    		copy.addResource(i);
		    	}
		    	
		    	for(int i : snippetIDList)
		    	{
		    		copy.addSnippet(i);
		    	}
		    	
		    	root = GameFileWriter.writePack(copy, document);
		    }
		   		    
		    else
		    {
		    	root = IO.write(document, 
		    					G.getGame(), 
		    					(Resource) r, 
		    					((Resource) r).getReferenceCopy(),
		    					IO.WriteType.TO_SHARE,
		    					originalID);
		    }

		    r.setID(originalID);
		    
		    document.appendChild(root);
		    
		    // The XML is named after the resource ID and sits beside the other files in the forge
		    // directory.
		    String loc = Locations.getForgeDirectory() + resourceID + ".xml";
		    
		    XMLBuilder.finishDocument(document, loc);
		    
		    //Zip contents
		    
		    String zipLoc = Locations.getForgeDirectory() + resourceID + ".zip";
			// Zips whatever the forge directory holds at this moment: the XML, any copied snippet
			// files and the "-html" folder. The directory listing is taken before the zip exists,
			// and the thumbnail is written afterwards, so neither is in the zip.
			FileUtil.createZIPFile(zipLoc, Locations.getForgeDirectory(), new de.schlichtherle.io.File(Locations.getForgeDirectory()).list(), false);
		   
		    //Save thumbnail
		    
		    String thumbLoc = Locations.getForgeDirectory() + "t" + resourceID + ".png";
		    BufferedImage thumbImg;
		    
		    if(r instanceof ISoundClip)
    		{
		    	thumbImg = ImageUtil.getBufferedImage(Loader.loadIcon("res/menu/file/new/sound-big.png").getImage());
    		}

    		else if(r instanceof EditableFont)
    		{
    			// Fonts render a small sample from their .fnt file and fall back to the default
    			// font icon if that throws.
    			try
    			{
					String src = Locations.getResourceLocation(G.getGame(), r, ".fnt", false, false, false);
	    			thumbImg = ImageUtil.getBufferedImage(new MiniFontHelper(src).execute());
    			}
    			
    			catch(Exception e)
    			{
    				Debug.error(e);
        			thumbImg = ImageUtil.getBufferedImage(Loader.loadIcon("res/menu/file/new/font-big.png").getImage());
    			}
    		}

    		else if(r instanceof Pack)
    		{
    			Pack pack = (Pack) r;
    			
    			// A pack without an icon tries to load pack-<id>.png from the game directory. A
    			// read failure is ignored, so the default pack image is used.
    			if(pack.getIcon() == null)
    			{
    				de.schlichtherle.io.File file = null;
        			file = new de.schlichtherle.io.File(Locations.getGameDirectory(G.getGame()) + "/pack-" + pack.getID() + ".png");			
        			boolean exists = file.exists() || pack.getIcon() != null;
        			
        			if(exists)
        			{
        				try
        				{
        					pack.setIcon(ImageConverter.read(file));
        				}
        				
        				catch(Exception e)
        				{        					
        				}
        			}
    			}
    			
    			if(pack.getIcon() != null)
    			{
    				thumbImg = ImageUtil.getBufferedImage(pack.getIcon());
    			}
    			
    			else
    			{
    				thumbImg = ImageUtil.getBufferedImage(Loader.loadIcon("res/libraries/forge/pack.png").getImage());
    			}
    		}
    		
    		else if(r instanceof EditableTileset)
    		{
    			EditableTileset t = (EditableTileset) r;
    			Image frame = null;
    			
    			// A tileset less than two frames wide or high uses the first tile image it finds.
    			// Otherwise it draws a 2x2 montage of the top-left tiles.
    			if(t.getFramesAcross() < 2 || t.getFramesDown() < 2)
    			{
    				for(EditableTile tile : t.getTiles())
    				{
    					if (tile != null)
    					{
    						EditableAnimation anim = tile.getAnimation();
    						
    						if(anim != null)
    						{
    							Image img = anim.getCurrentImage();
    							
    							if (img != null)
    							{
    								frame = img;
    								break;
    							}
    						}
    					}
    				}
    			}
    			
    			else
    			{
        			int width = t.getTileWidth();
        			int height = t.getTileHeight();
        			BufferedImage dest = new BufferedImage(width * 2, height * 2, BufferedImage.TYPE_INT_ARGB);
        			Graphics2D g = dest.createGraphics();
        			
        			ArrayList<EditableTile> tileList = t.getTiles();

        			for(int x = 0; x < 2; ++x)
        			{
        				for(int y = 0; y < 2; ++y)
        				{
        					Image img = null;

        					// Maps the montage cell to a tile index. With 8 frames across, cells
        					// (0,0), (1,0), (0,1) and (1,1) use tiles 0, 1, 8 and 9.
        					int index = x + t.getFramesAcross() * y;
        					if(index >= tileList.size())
        					{
        						break;
        					}
        					
        					EditableTile tile = tileList.get(index);
        					
        					if(tile != null)
        					{
        						img = tile.getAnimation().getImage(0);
        						g.drawImage(img, x * width, y * height, null);
        					}
        				}
        			}
        			
        			frame = dest;
    			}
    			
    			// If no usable frame is found, the warning icon is used.
    			if(frame == null)
    			{
    				frame = Loader.loadIcon("res/global/warning.png").getImage();
    			}
    			
    			thumbImg = ImageUtil.getBufferedImage(frame);
    		}
    		
    		else if(r instanceof EditableBackground)
    		{
    			EditableBackground b = (EditableBackground) r;
    			Animation a = b.getAnimation();
    			Image img = null;

    			img = a.getCurrentImage();
    			
    			if(img == null)
    			{
    				img = Loader.loadIcon("res/global/warning.png").getImage();
    			}
    			
    			int w = img.getWidth(null);
    			int h = img.getHeight(null);
    			
				// Only a dimension that reaches its bound is capped. For example, 320x240 requests
				// 120x90, 100x200 requests 100x90, and 80x60 is left as it is.
				if(w >= 120 && h >= 90)
				{			
	    	    	img = GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), 120, 90);
				}
				
				else if(w < 120 && h >= 90)
				{			
	    	    	img = GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), w, 90);
				}
				
				else if(w >= 120 && h < 90)
				{			
	    	    	img = GraphicsUtilities.createThumbnail(ImageUtil.getBufferedImage(img), 120, h);
				}

	    	    thumbImg = ImageUtil.getBufferedImage(img);
    		}
    		
    		else if(r instanceof IActorType)
    		{
    			IActorType a = (IActorType) r;
    			Sprite sprite = a.getSprite();
    			Image img = null;
    			
    			if(sprite != null)
    			{
	    			int def = a.getSprite().getDefaultAnimation();
	    			Animation anim = a.getSprite().getAnimation(def);
	    			
	    			if(anim != null)
	    			{
	    				img = anim.getCurrentImage();
	    			}
    			}
    			
    			if(img == null)
    			{
    				img = Loader.loadIcon("res/global/warning.png").getImage();
    			}
    			
    			thumbImg = ImageUtil.getBufferedImage(img);
    		}
		    
		    else
		    {
	    		// Every type not matched above is cast to BaseSnippet and uses its icon.
	    		BaseSnippet snip = (BaseSnippet) r;
	    		Image img = snip.getIcon();
	    		thumbImg = ImageUtil.getBufferedImage(img);
		    }
		    
		    ImageIO.write(thumbImg, "png", new de.schlichtherle.io.File(thumbLoc));
                
			//Call to upload file to share
			filePost = new PostMethod(Addresses.SHARE_UPLOAD_URL);
			    
			// The five fixed parts (ID, username, password, thumbnail, zip) are followed by one
			// part per preview file.
			Part[] parts = new Part[5 + htmlFiles.size()];
			
			parts[0] = new StringPart("resourceID", "" + resourceID);	
			parts[1] = new StringPart("username", Session.instance().getUsername());
			parts[2] = new StringPart("password", Session.instance().getPassword());
			parts[3] = new FilePart("thumbnail", new File(thumbLoc));			
			parts[4] = new FilePart("zip", new File(zipLoc));
			
			int i = 5;
			int extraLength = 0;
	
			for(String fileName : htmlFiles.keySet())
			{
				parts[i] = new FilePart(fileName, htmlFiles.get(fileName));	
				extraLength += htmlFiles.get(fileName).length();
				++i;
			}
			
			if(!transferringFile)
			{
				// For example, a 10,240-byte thumbnail, a 1,048,576-byte zip, 20,480 preview bytes
				// and the 1024-byte allowance give 1,080,320 bytes, shown as 1055 KB.
				long totalSize
					=  1024
					+  extraLength
					+  new File(thumbLoc).length()
					+  new File(zipLoc).length();
				
				dg.setTotalSize((int) totalSize / 1024);
				dg.updateFile(r.getName());
	
				MultipartRequestEntity mPost = new MultipartRequestEntity(parts, filePost.getParams());
				filePost.setRequestEntity(new CountingMultipartRequestEntity(mPost, dg));		
				client.setConnectionTimeout(Session.instance().getTimeout());
			}
			
			else
			{
				// In transfer mode no request entity is built; the caller gets the zip through
				// getFileToTransfer.
				fileToTransfer = new File(zipLoc);
			}
		}
        
		catch(Exception ex)
		{
			// Any failure during preparation is only logged. If it happened before filePost was
			// created, done returns early.
			Debug.error(ex);
		}		
	}

	/**
	 * Replaces the five HTML-special characters with entities. String.valueOf turns null into
	 * "null". For example, Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
	 */
	private static String escapeHTML(String text)
	{
		String s = String.valueOf(text);
		StringBuilder sb = new StringBuilder(s.length());
		
		for(int i = 0; i < s.length(); ++i)
		{
			char c = s.charAt(i);
			
			switch(c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		
		return sb.toString();
	}

	/**
	 * Zips the whole game folder, uses logo.png or a default icon as the thumbnail, and builds the
	 * POST with an optional SWF part. Archive errors other than warnings propagate to the
	 * constructor's catch.
	 */
	private void finishSharingGame(String title, int resourceID, HashMap<String, de.schlichtherle.io.File> htmlFiles, String swfLoc) throws ArchiveException, IOException, FileNotFoundException
	{
		// The progress UI is hidden first, on the event thread, whether or not the upload goes
		// ahead.
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run()
				{											
					SW.get().getApp().getTaskManager().hideProgress();
		    		SW.get().getApp().getTaskManager().moveOutDialog();
				}
			}
		);
		
		//Save Zip
		String zipLoc = Locations.getForgeDirectory() + resourceID + ".zip";		
		new de.schlichtherle.io.File(Locations.getGameLocation(G.getGame()) + "/")
			.archiveCopyAllTo(new de.schlichtherle.io.File(zipLoc));
		
		try {
			// Unmounting flushes the archive so the zip is complete on disk before its length is
			// measured below; warnings are only logged.
			de.schlichtherle.io.File.umount();
		} 
		
		catch (ArchiveWarningException ex) {
			Debug.error(ex);
		}
	    
	    //Save thumbnail
	    
	    String thumbLoc = Locations.getForgeDirectory() + "t" + resourceID + ".png";
	    
	    if(new de.schlichtherle.io.File(Locations.getGameLocation(G.getGame()) + "/logo.png").exists())
	    {
	    	FileUtil.copy(new de.schlichtherle.io.File(Locations.getGameLocation(G.getGame()) + "/logo.png"), 
	    		new de.schlichtherle.io.File(thumbLoc));
	    }
	    
	    else
	    {
	    	BufferedImage thumbImg = ImageUtil.getBufferedImage(Loader.loadIcon("res/dialogs/game/icon_default.png").getImage());
	    	ImageIO.write(thumbImg, "png", new de.schlichtherle.io.File(thumbLoc));
	    }
	    
		//Call to upload file to share
		filePost = new PostMethod(Addresses.SHARE_UPLOAD_URL);
		    
		// The array has room for the SWF only when it exists. The SWF then takes index 5 and the
		// preview files follow it.
		Part[] parts = new Part[5 + htmlFiles.size() + (new File(swfLoc).exists() ? 1 : 0)];
		
		parts[0] = new StringPart("resourceID", "" + resourceID);	
		parts[1] = new StringPart("username", Session.instance().getUsername());
		parts[2] = new StringPart("password", Session.instance().getPassword());
		parts[3] = new FilePart("thumbnail", new File(thumbLoc));			
		parts[4] = new FilePart("zip", new File(zipLoc));
		
		int i = 5;
		
		if(new File(swfLoc).exists())
		{
			parts[5] = new FilePart("swf", new File(swfLoc));
			++i;
		}
		
		int extraLength = 0;

		for(String fileName : htmlFiles.keySet())
		{
			parts[i] = new FilePart(fileName, htmlFiles.get(fileName));	
			extraLength += htmlFiles.get(fileName).length();
			++i;
		}

		long totalSize
			=  1024
			+  extraLength
			+  new File(thumbLoc).length()
			+  new File(zipLoc).length()
			+  (new File(swfLoc).exists() ? new File(swfLoc).length() : 0);
		
		dg.setTotalSize((int) totalSize / 1024);
		dg.updateFile(title);
		
		// Rejects packages over 16 MB. For example, 17,000,000 bytes gives 16,601 KB, which is
		// over 16,384, so the task is aborted and a message is shown. done then skips because
		// aborted is set.
		if(totalSize / 1024 > 16 * 1024)
		{
			Debug.log("File size too large");
			aborted = true;
			new MessageDialog("", lang.get("publish.filesize"), lang.get("msg.publishing"));
			return;
		}

		MultipartRequestEntity mPost = new MultipartRequestEntity(parts, filePost.getParams());
		filePost.setRequestEntity(new CountingMultipartRequestEntity(mPost, dg));		
		client.setConnectionTimeout(Session.instance().getTimeout());
	}
	
	/**
	 * Returns 0 without uploading in transfer mode or after an abort, 1 if the request throws, and
	 * 0 once it completes.
	 */
	@Override
	public Integer doInBackground()
	{	
		if(transferringFile || aborted)
		{
			return 0;
		}
		
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run()
				{											
					SW.get().getApp().getTaskManager().showProgress();
					setMessage(lang.get("msg.publishing"));
				}
			}
		);
		
		try
		{			
			dg.setVisible(true);
			
			try
			{
				// Repaints the dialog on the event thread and pauses briefly, so it can draw
				// before executeMethod blocks this thread.
				SwingUtilities.invokeAndWait(new Runnable(){ public void run() {dg.repaint();}});
				Thread.yield();
				Thread.sleep(100);
			}
			
			catch(Exception e)
			{
				Debug.error(e);
			}
			
			SW.get().getApp().getTaskManager().hideProgress();
			
			// Blocks until the whole body is sent and a reply arrives. Any HTTP status counts as
			// completion, so succeeded does not depend on the status code.
			client.executeMethod(filePost);
		}
		
		catch(Exception ex)
		{
			Debug.log("Could not connect to Callera server");
			Debug.error(ex);
			return 1;
		}
		
		succeeded = true;
		return 0;
	}

	@Override
	public void done()
	{
		// Mirrors doInBackground: nothing was sent (or nothing could be prepared), so there is no
		// response to read.
		if(transferringFile || aborted || filePost == null)
		{
			super.done();
			return;
		}
		
		dg.setVisible(false);
		
		Debug.log("Status of Share: " + filePost.getStatusLine());
		
		// Stays "-1" if the reply body cannot be read; the response is only logged.
		String response = "-1";
		
		try
		{
			Debug.log("Message of Share: " + filePost.getResponseBodyAsString());
			response = filePost.getResponseBodyAsString();
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}

		// The connection is released only after the body has been read, because reading needs it
		// open.
		filePost.releaseConnection();

		// Hidden or failed shares end without a completion dialog or any change to the resource.
		if(succeeded && !hidden)
		{		
			String name = "";
			
			if(r == null)
			{
				name = G.getGame().getName();
			}
			
			else
			{
				name = r.getName();
			}
			
			new MessageDialog(lang.get("share.finish.title"), "", lang.get("share.finish.msg", new String[] { name } ));						
			Debug.log("Response: " + response);
			
			if(r != null)
			{
				// Marks the resource shared with its new ID and clears the four icon caches, so
				// its icons are rebuilt with the new state.
				r.markAsShared(true);
				r.setOnlineID(onlineID);
				
				SW.get().packIconCache.remove(r);
        		SW.get().packRenderedIconCache.remove(r);
        		
				SW.get().iconCache.remove(r);
				SW.get().renderedIconCache.remove(r);
		
				String str = String.format("forge://resource/%s/", onlineID);
				SW.get().getApp().showForgeCenter(false);
				SW.get().getApp().getForgeCenter().switchToPage(str);
			}
			
			//If Kit/Game
			else
			{		
				// For a game the page is opened the same way; the game already received its ID in
				// the constructor.
				String str = String.format("forge://resource/%s/", onlineID);
				SW.get().getApp().showForgeCenter(false);
				SW.get().getApp().getForgeCenter().switchToPage(str);
			}
		}
		
		super.done();
	}
}
