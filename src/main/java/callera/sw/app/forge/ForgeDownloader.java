/*
 * Fetches resources from the Forge over the network and imports them into the open game, into a
 * standalone game folder, or into the extensions folder. The download method checks that no other
 * download is running and that the user is signed in, then wipes the forge directory. It fetches
 * each dependency before the main resource, each one through downloadFile. downloadFile runs a
 * SwingWorker that polls a Downloader, keeps a progress dialog updated, and hands the finished
 * bytes to processDownload. Depending on the type, processDownload runs a preview SWF, installs an
 * addon or a game, or unzips and registers an actor, pack, snippet or other resource under freshly
 * allocated IDs. The map, snippetMap and static receiverMaps tables collect old-to-new ID pairs
 * during one download call, so that a pack processed last, and the design files, can be rewritten
 * to use the new IDs.
 */
package callera.sw.app.forge;

import de.schlichtherle.io.ArchiveException;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.jdesktop.swingworker.SwingWorker;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.sound.ISoundClip;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Pack;
import callera.core.lib.Resource;
import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.App;
import callera.sw.app.ExtensionManager;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.app.notice.EventFactory;
import callera.sw.app.notice.EventManager;
import callera.sw.app.notice.RemoveEvent;
import callera.sw.app.tasks.GenerateSWFTask;
import callera.sw.data.CustomBlock;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableSprite;
import callera.sw.data.EditableTileset;
import callera.sw.editors.snippet.designer.Definition;
import callera.sw.ext.BaseExtension;
import callera.sw.ext.ExtensionCP;
import callera.sw.io.read.CustomBlockReader;
import callera.sw.io.write.XMLBuilder;
import callera.sw.loc.LanguagePack;
import callera.sw.updater.ProgressDialog;
import callera.sw.util.Addresses;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.api.APIUtils;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.net.Downloader;
import callera.sw.util.net.Uploader;

/**
 * isDone and type are per instance, while the download flags, the rename state and the ID tables
 * are static, so every instance shares them.
 */
public class ForgeDownloader 
{		
	/**
	 * Set to true at the start of each worker's doInBackground and back to false in its done, so
	 * it reflects a worker of any instance; download only checks it on entry.
	 */
	private static boolean activeDownload = false;
	
	public static boolean isDownloading()
	{
		return activeDownload;
	}
	
	private static LanguagePack lang = LanguagePack.get();

	/**
	 * Keyed by Forge resource ID: an entry is put as false when a file is queued and set to true
	 * in the worker's done. It is created only on the non-preview path.
	 */
	private HashMap<Integer, Boolean> isDone;
	
	/**
	 * Type of the top-level resource. processDownload receives it for every file in the call,
	 * dependencies included, and for those it is refined from the XML root tag when their
	 * resourceType is empty.
	 */
	private String type;
	
	/**
	 * Snippet class names are stored with this prefix; the design-file lookups strip exactly its
	 * length again with substring to get the bare file name.
	 */
	private static final String SCRIPTS_PACKAGE = "scripts.";
	
	/**
	 * Static so the Runnable run through invokeAndWait can write the chosen name and the cancel
	 * choice, and processDownload can read them once the prompt has returned.
	 */
	private static String rName;
	private static boolean canceled = false;

	/**
	 * Replaced with an empty map at the start of each non-preview download. initDownloadedResource
	 * adds one entry per imported snippet, keyed by its new snippet ID, and pack processing walks
	 * it to rewrite design files.
	 */
	public static HashMap<Integer, HashMap<Integer, Integer>> receiverMaps; //SnippetID --> Map (old CB ID --> new CB ID)
	
	/**
	 * Points at the actor or resource that processDownload registered most recently; it stays null
	 * until the first import finishes.
	 */
	public static AbstractResource lastDownloadedResource = null;
	
	/**
	 * Returns the worker for the main file, a never-executed dummy worker when the request is
	 * refused, or null when a dependency worker is cancelled or r is null. Dependencies are
	 * fetched one at a time, and each one must finish before the next starts.
	 */
	public SwingWorker<Integer, Void> download(final ForgePage page, final OnlineResource r, 
		final boolean playNow, final boolean openAfterDownload)
	{	
		if(isDownloading())
		{
			new MessageDialog
			(
				lang.get("globals.error"),
				lang.get("error.download.mult.title"),
				lang.get("error.download.mult.desc")
			);
			// The dummy worker is never executed, so callers get a non-null result while nothing
			// is downloaded.
			return new SwingWorker() { public String doInBackground() { return ""; } };
		}
		
		// The session must hold a Boolean under "signin"; the cast and the unboxing need the key
		// to be present.
		if(!(Boolean) Session.instance().get("signin"))
		{
			new MessageDialog
			(
				lang.get("globals.error"),
				"Sign in to download (or play) this resource",
				"The sign in window will appear after clicking OK."
			);
			
			SW.get().getApp().showSignIn();
			
			return new SwingWorker() { public String doInBackground() { return ""; } };
		}
		
		// Clearing the forge directory keeps leftover files from an earlier download out of this
		// import, because the later file loops copy everything they find there.
		File forgeDir = new File(Locations.getForgeDirectory());
		FileUtil.delete(forgeDir);
		forgeDir.mkdirs();

		type = r.getType();
		
		Debug.error("Play Now? " + playNow);
		
		// Both tables are shared by every downloadFile call made here, so the IDs remapped while
		// fetching dependencies are still visible when the parent pack is processed.
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();		
		HashMap<Integer, Integer> snippetMap = new HashMap<Integer, Integer>();
		
		// Play-now fetches only the compiled SWF. It skips dependencies, the receiverMaps reset
		// and isDone, and processDownload routes it to the preview branch because playNow sets
		// isPreview.
		if(playNow)
		{
			return downloadFile(Addresses.getForgeSWFURL(r.getID()), r.getName(), r.getID(), "preview", "", 
				openAfterDownload, r, playNow, map, snippetMap, page);
		}
				
		else
		{
			Debug.error("Resetting maps.");
			receiverMaps = new HashMap<Integer, HashMap<Integer, Integer>>();
			
			if(r != null)
			{
				isDone = new HashMap<Integer, Boolean>();
				
				//Download all dependencies first!
				for(int ID : r.getDependencies())
				{
					// The dependency is registered as pending before its worker starts; the
					// worker's done later flips the entry to true.
					isDone.put(ID, false);
					Debug.error("Has a Dependency");
					
					// Dependencies get an empty name and an empty type, so processDownload skips
					// the duplicate-name prompt, guesses the kind from the XML root tag, and never
					// opens them in an editor.
					SwingWorker<Integer, Void> worker = downloadFile(Addresses.getForgeZipURL(ID), "", ID, "", 
						r.getMetadata(), false, r, playNow, map, snippetMap, page);
						
					// The calling thread spins until the worker is done. A cancelled worker,
					// caused by a download error, a failed processDownload or an interrupt, aborts
					// the whole download with null, and the main resource is then never fetched.
					while(!worker.isDone() || worker.isCancelled())
					{
						if(worker.isCancelled())
						{
							return null;
						}
					}					
				}
				
				isDone.put(r.getID(), false);
				
				// The type read from r is passed on unchanged as resourceType. A value such as
				// "self" therefore reaches processDownload non-empty and does not trigger the
				// guess from the XML root tag.
				String resourceType = type;
				
				if(resourceType.equals("self"))
				{
					this.type = r.getType(); //"background"/"sprite"/etc will be checked
				}
				
				return downloadFile(Addresses.getForgeZipURL(r.getID()), r.getName(), r.getID(), resourceType, 
					r.getMetadata(), openAfterDownload, r, playNow, map, snippetMap, page);
			}
					
			else
			{
				return null;
			}
		}
	}
	
	private SwingWorker<Integer, Void> downloadFile
	(
		final String toDownload, 
		final String resourceName,
		final int resourceID, 
		final String resourceType,
		final String metadata,
		final boolean openAfterDownload, 
		final OnlineResource parentResource,
		final boolean playNow,
		final HashMap<Integer, Integer> map,
		final HashMap<Integer, Integer> snippetMap,
		final ForgePage page
	)
	{
		Debug.log("Downloading: " + resourceID);
		Debug.log("Download Type: " + resourceType);
		Debug.log("URL: " + toDownload);

		final ProgressDialog dg = new ProgressDialog(lang.get("share.downloading")); //Progress Dialog Title
		dg.setVisible(true);

		try
		{
			// This request only tells the server which resourceID is being fetched; its response
			// is logged, and any failure is swallowed so the actual download still goes ahead.
			Uploader u = Addresses.createForgeRequest(Addresses.DOWNLOAD_URL);
			u.addField("resourceID", "" + resourceID);
			u.sendNow();
			
			Debug.log(u.getResponse());
		}

		//if there's no connection when downloading a resource,
		//and we use an Uploader, we're gonna get an IOException
		catch(Exception e)
		{
			Debug.error(e);
		}	

		SwingWorker<Integer, Void> worker = new SwingWorker<Integer, Void>()
		{
			// The last whole percentage pushed to the dialog, so the bar is only updated when the
			// value rises.
			int pct = 0;
			
			public Integer doInBackground()
			{
				// The flag is raised on the worker thread, so a second download call made before
				// this worker starts running is not blocked by isDownloading.
				activeDownload = true;

				// The transfer starts immediately, with the authentication suffix appended to the
				// URL; the rest of doInBackground only polls its state.
				final Downloader d = Downloader.startDownload(toDownload + APIUtils.getAuthenticationSuffix());
				pct = 0;
				
				try
				{
					// The short sleep and the yield give the event thread a chance to paint the
					// freshly shown dialog before polling begins.
					dg.repaint();  

					//this helps to paint the dialog before the thread performing the download freezes the app
					try{Thread.sleep(50);}catch(Exception e){Debug.error(e);}
					Thread.yield();
				}
				
				catch(Exception e)
				{
					Debug.error(e);
					cancel(true);
				}
				
				// The total size is shown once, up front; later updates only change the bytes
				// read, the time left and the bar.
				SwingUtilities.invokeLater(new Runnable() { public void run() { dg.updateFile(1, 1, resourceName, d.getSize()); } });

				//while the download is proceeding, update the progress bar
				while(d.getState() != Downloader.COMPLETE)
				{
					// Example: 0.347 of the bytes read gives floor(34.7) = 34. If pct was 33 an
					// update is queued; a second reading of 34 queues nothing.
					int newpct = (int) Math.floor(100.0 * d.getPercentDownloaded());

					//update progress bar every now and then
					if(newpct > pct)
					{
						SwingUtilities.invokeLater(new Runnable() { public void run() { dg.updateFileSize(d.getBytesRead() / 1024, d.getSize() / 1024, d.getEstimatedTimeRemaining()); dg.update(100.0 * d.getPercentDownloaded()); }});
					}
					
					pct = newpct;
					
					//download failed
					if(d.getState() == Downloader.ERROR)
					{
						Debug.log("Download failed.");
						
						dg.setVisible(false);
						
						cancel(true);
						
						SwingUtilities.invokeLater(new Runnable() 
						{ 
							public void run()
							{ 
								new MessageDialog
								(
									lang.get("globals.error"),
									lang.get("share.error.download.title"),
									lang.get("share.error.download.desc")
								);
							
							} 
						});
					
						return -1;
					}
	
					//make sure not to consume too much CPU, but still be fast enough to keep the progress bar updated
					try{Thread.sleep(100);}catch(Exception e){ Debug.error(e); cancel(true); }
				}	
		
				// The instance field type is read here at call time rather than captured. A false
				// result cancels the worker, which aborts any remaining dependencies, but
				// doInBackground still returns 0.
				if(!processDownload(resourceID, resourceName, resourceType, metadata, d.getData(), playNow, type, map, snippetMap, openAfterDownload, parentResource, page))
				{
					cancel(true);
				}
								
				return 0;
			}	
			
			// Runs on the event thread once the worker finishes or is cancelled. It closes the
			// dialog and clears the global download flag.
			@Override
			public void done()
			{
				// In play-now mode download never creates isDone, so the map is left alone.
				if(!playNow)
				{
					isDone.put(resourceID, true);
				}
				
				super.done();
				
				dg.dispose();
				activeDownload = false;
			} 
		};
		
		worker.execute();
		
		return worker;
	}
	
	/**
	 * Writes the downloaded bytes into the forge directory and imports them. The branch order is
	 * addon, then preview, then game, then everything else. It returns true on success, and false
	 * when data is null, when the user backs out of the duplicate-name prompt, or when any
	 * exception escapes the import.
	 */
	public static boolean processDownload(final int resourceID, 
		String resourceName, 
		final String resourceType, 
		final String metadata,
		byte[] data, 
		final boolean playNow,
		final String type,
		final HashMap<Integer, Integer> map,
		final HashMap<Integer, Integer> snippetMap,
		final boolean openAfterDownload,
		final OnlineResource parentResource,
		final ForgePage page
	)
	{
		// The kind flags come from the top-level type. Because addon is tested first, an addon
		// fetched with playNow still takes the addon branch.
		final boolean isAddon = type.equals("addon");
		final boolean isGame = (type.equals("game") || type.equals("kit") || type.equals("guide"));
		boolean isActor = type.equals("actor");
		boolean isSnippet = type.equals("snippet");
		boolean isPack = type.equals("pack");
		boolean isPreview = playNow || type.equals("preview");
		
		File fontFile = null;
		
		// Null bytes show an error dialog whose wording depends on playNow, and then return false,
		// which cancels the calling worker.
		if(data == null)
		{
			SwingUtilities.invokeLater(new Runnable() 
			{ 
				public void run()
				{ 
					if(playNow)
					{
						new MessageDialog
						(
							lang.get("globals.error"),
							lang.get("share.error.playnow.title"),
							lang.get("share.error.playnow.desc")
						);			
					}
					
					else
					{
						new MessageDialog
						(
							lang.get("globals.error"),
							lang.get("share.error.download.title"),
							lang.get("share.error.download.desc")
						);
					}				
				} 
			});

			return false;
		}
		
		Debug.log("And the name is: " + resourceName + " - " + playNow);
		
		// Only a named top-level resource that is not a game, an addon or a play-now download is
		// checked against existing names. Dependencies arrive with an empty name and always skip
		// this check.
		if(!resourceName.equals("") && !isGame && !isAddon && !playNow && 
			isDuplicate(resourceName, resourceType, type.equals("snippet")))
		{					
				// Copied into static fields because the Runnable below cannot assign to the local
				// parameter.
				rName = resourceName;
				canceled = false;
				
				try
				{
					// invokeAndWait blocks this thread until the user answers and throws if called
					// from the event thread, so this path must run on a worker thread.
					SwingUtilities.invokeAndWait
					(
						new Runnable()
						{ 
							public void run()
							{
								int result = UI.showYesNoCancelPrompt
								(
									"'" + rName + "' already exists. Do you want to replace it?", 
									"Renaming will change the name of the downloaded resource.", 
									lang.get("globals.replace"), lang.get("globals.rename"), lang.get("globals.donothing")
								);
								
								// The "No" result is the rename button. The rename dialog repeats
								// until the name is free, and a cancel in it sets canceled, which
								// makes this method return false after the prompt closes.
								if(UI.choseNo(result))
								{
									while(isDuplicate(rName, resourceType, type.equals("snippet")))
									{
										GameRenameForgeDialog dg = new GameRenameForgeDialog(SW.get(), rName);
										
										if(dg.canceled())
										{
											canceled = true;
										}
										
										rName = dg.getResult();
									}
								}
								
								else if(UI.choseYes(result))
								{
									// The "Yes" result is the replace button. The existing snippet
									// or resource with that name is looked up, and its removal
									// event is queued to run after this prompt, while the download
									// keeps the original name.
									AbstractResource r;

									if(type.equals("snippet"))
									{
										r = (AbstractResource) G.getGame().getSnippetWithName(rName);
									}
									
									else
									{
										r = G.getGame().getResources().getResourceWithName(rName);
									}
											
									// A separate local is needed because r is assigned in two
									// branches and so cannot be captured by the Runnable.
									AbstractResource res = r;
									
									SwingUtilities.invokeLater
									(
										new Runnable()
										{ 
											public void run()
											{
												RemoveEvent evt = EventFactory.createRemoveEvent(res);
												EventManager.get().broadcastEvent(evt);
												
												SW.get().getApp().getGameCenter().refreshPage(res);
											}
										}
									);									
								}
								
								else
								{
									// Any other answer, including closing the prompt, aborts the
									// import.
									Debug.log("Canceled out of duplicate resource dg.");
									canceled = true;
								}
							}
						}
					);
				}
			
				catch(Exception e)
				{
					Debug.error(e);
				}
				
				// This picks up the renamed value when the user chose rename; after a replace it
				// is the same name.
				resourceName = rName;
				
				if(canceled)
				{
					return false;
				}
		}
		
		try 
		{
			// Only the snippet file loop fills this; other kinds pass just the bare prefix to
			// initDownloadedResource.
			String newClassName = "";
			
			// An addon zip is saved under its Forge ID and unpacked into the extensions folder.
			// The metadata string is used as the extension name to look up afterwards.
			if(isAddon)
			{
				FileUtil.delete(new File(Locations.getForgeDirectory()));
				String loc = Locations.getForgeDirectory() + resourceID + ".zip";
				OutputStream out = new FileOutputStream(loc);
				out.write(data);
				out.flush();
				out.close();
				
				initDownloadedAddon(metadata, loc);
				
				return true;
			}
			
			else if(isPreview)
			{
				Debug.log("Starting to Play Preview");
				FileUtil.delete(new File(Locations.getForgeDirectory()));
				String loc = Locations.getForgeDirectory() + "Game.swf";
				OutputStream out = new FileOutputStream(loc);
				out.write(data);
				out.flush();
				out.close();
				
				if(Session.instance().previewFromBrowser())
				{	
					try
					{
						FileUtil.copy(loc, Locations.getFlashSWFLocation());
						GenerateSWFTask.runSWFInBrowser(-1, -1);
					}
					
					catch(Exception ex)
					{
						Debug.error(ex);
					}
				}
				
				else
				{
					// On Linux the player is given the absolute path of the forge directory;
					// elsewhere the directory string is used as returned.
					if(Util.isLinux())
					{
						File swfDir = new File(Locations.getForgeDirectory());
						GenerateSWFTask.runSWF(swfDir.getAbsolutePath() + "/Game.swf");
					}
					
					else
					{
						GenerateSWFTask.runSWF(Locations.getForgeDirectory()  + "/Game.swf");
					}
				}
				
				return true;
			}
			
			else if(isGame)
			{			
				FileUtil.delete(new File(Locations.getForgeDirectory()));
				String loc = Locations.getForgeDirectory() + resourceID + ".zip";
				OutputStream out = new FileOutputStream(loc);
				out.write(data);
				out.flush();
				out.close();
			
				initDownloadedGame(resourceID, resourceName, loc, playNow);
				
				return true;
			}
			
			else
			{
				// A new ID is taken from the counter that matches the kind; it is taken again
				// below if the kind has to be guessed.
				int newResourceID;
				
				if(isSnippet)
				{
					newResourceID = G.getGame().getNextSnippetID();
				}
				
				else if(isPack)
				{
					newResourceID = G.getGame().getNextPackID();
				}
				
				else
				{
					newResourceID = G.getGame().getResources().nextID();
				}			
			
				// The archive is expected to hold <resourceID>.xml plus asset files, all unpacked
				// next to the zip. The file loops below skip the .xml and .zip files.
				FileUtil.delete(new File(Locations.getForgeDirectory()));
				String loc = Locations.getForgeDirectory() + resourceID + ".zip";
				String xmlLoc = Locations.getForgeDirectory() + resourceID + ".xml";
				OutputStream out = new FileOutputStream(loc);
				out.write(data);
				out.flush();
				out.close();
				
				FileUtil.unzipFile(Locations.getForgeDirectory(), loc);
			
				ArrayList<File> toDelete = new ArrayList<File>();

				// Dependencies have no type, so the root tag decides: "root" means actor,
				// "snip-root" or "snippet" means snippet, "pack" means pack, and anything else is
				// a plain resource. The ID is re-drawn from the matching counter.
				if(resourceType.equals(""))
				{
					Element root = IO.readXML(new FileInputStream(xmlLoc));
					String rType = root.getTagName();
				
					Debug.log("Guessing type of unknown resource: " + rType);
				
					isActor = rType.equals("root");
					isSnippet = rType.equals("snip-root") || rType.equals("snippet");
					isPack = rType.equals("pack");
										
					if(isSnippet)
					{
						newResourceID = G.getGame().getNextSnippetID();
					}
					
					else if(isPack)
					{
						newResourceID = G.getGame().getNextPackID();
					}
					
					else
					{
						newResourceID = G.getGame().getResources().nextID();
					}					
				}
	
				// The actor takes newResourceID and its sprite takes another resource ID. Only
				// frame files whose names contain a dash are copied, renamed from
				// "<old>-<frame>.<ext>" to "<spriteID>-<frame>.<ext>"; for example 12-3.png
				// becomes 57-3.png when the sprite ID is 57.
				if(isActor)
				{
					int newActorID = newResourceID;
					int newSpriteID = G.getGame().getResources().nextID();		
					
					for(File f : new File(Locations.getForgeDirectory()).listFiles())
					{
						if(f.getName().endsWith(".xml") || f.getName().endsWith(".zip"))
						{
							continue;
						}
					
						// The name is split on dots, so the prefix is the text before the first
						// dot and the extension is the second piece.
						String filePrefix = f.getName().split("\\.")[0];
						String fileExt = f.getName().split("\\.")[1];
					
						if(f.getName().contains("-"))
						{
							String frameNumber = filePrefix.split("-")[1];						
							File realFile = new File(Locations.getGameLocation(G.getGame()) + "/" + "resources" + "/" + newSpriteID + "-" + frameNumber + "." + fileExt);
							FileUtil.copy(f, realFile);
							toDelete.add(realFile);							
						}
					}					
					
					// The Forge ID is mapped to the new actor ID, so a pack processed later in the
					// same call can list the actor.
					AbstractResource r = initDownloadedActor(newActorID, newSpriteID, xmlLoc, snippetMap);
					map.put(resourceID, newActorID);
									
					lastDownloadedResource = r;
					
					if(!resourceName.equals(""))
					{
						Debug.log("Renaming " + r.getName() + " to " + resourceName);
						r.setName(resourceName);
					}
				
					// Opening hands the copied files to DownloadCallback, which deletes them once
					// the open has finished.
					if(openAfterDownload)
					{
						SW.get().getApp().tryOpenResource(r, true, new DownloadCallback(r, SW.get().getApp(), toDelete));
						SW.get().getApp().getGameCenter().refreshPage(r);
					
						final AbstractResource res = r;					
					
						SwingUtilities.invokeLater
						(
							new Runnable() 
							{ 
								public void run() 
								{ 	
									SW.get().getApp().getGameCenter().refreshPage(res);
								}
						
							}
						);
					}
				}
			
				else if(isPack)
				{
					// The pack's own member lists are discarded and rebuilt from the IDs collected
					// in map and snippetMap. This relies on the dependencies having been processed
					// earlier in the same download call; member order follows HashMap iteration.
					Element root = IO.readXML(new FileInputStream(xmlLoc));
					
					final Pack p = Game.readPack(root);
					p.getResourceList().clear();
					p.getSnippetList().clear();
					
					Debug.log(map);
					Debug.log(snippetMap);
					
					for(int i : map.keySet())
					{
						p.getResourceList().add(map.get(i));	
					}
					
					for(int i : snippetMap.keySet())
					{
						p.getSnippetList().add(snippetMap.get(i));
					}
					
					// Each design-mode snippet imported in this call has its design file
					// rewritten, so that custom blocks from the other downloaded snippets use
					// their new IDs.
					for(int snippetID : receiverMaps.keySet())
					{						
						remapSnippetCustomBlocks
						(
							(ISnippet) G.getGame().getSnippetList().get(snippetID),
							receiverMaps
						);
					}
					
					// The pack icon is whatever image the Forge page already holds for the parent
					// resource, if any.
					if(page != null && parentResource != null)
					{
						Image icon = page.getImage(parentResource);
						
						if(icon != null)
						{
							p.setIcon(icon);
						}
					}

					// The pack gets a fresh ID just before it is added to the game, and the Game
					// Center updates are queued on the event thread.
					int packID = G.getGame().getNextPackID();
					p.setID(packID);
					
					G.getGame().addResourcePack(p);
					
					SwingUtilities.invokeLater
					(
						new Runnable() 
						{ 
							public void run()
							{
								SW.get().getApp().getGameCenter().addPack(p);
								SW.get().getApp().getGameCenter().refreshPackPages();
								SW.get().getApp().getGameCenter().refreshCounts();
								SW.get().getApp().getGameCenter().refreshPage((AbstractResource) null);
								SW.get().getApp().getGameCenter().switchToPackPage(p);
								SW.get().switchToGameCenter();
							}
						
						}
					);
				}
				
				else
				{
					// Every unpacked asset except the .xml and the .zip is copied into the open
					// game's snippets or resources folder and added to toDelete.
					for(File f : new File(Locations.getForgeDirectory()).listFiles())
					{
						if(f.getName().endsWith(".xml") || f.getName().endsWith(".zip"))
						{
							continue;
						}
		
						String filePrefix = f.getName().split("\\.")[0];
						String fileExt = f.getName().split("\\.")[1];

						if(isSnippet)
						{
							SW.get().getApp().updatedBehaviors();

							// Example: with new snippet ID 42 the design file becomes
							// Design_42_42.design; for a design-mode snippet it is renamed again
							// below.
							if(f.getName().endsWith(".design"))
							{
								//design file is named after the new snippet ID
								newClassName = "Design_" + newResourceID + "_" + newResourceID;  //will be same as snippetID
								File realFile = new File(Locations.getGameLocation(G.getGame()) + "/" + "snippets" + "/" + newClassName + ".design");
								FileUtil.copy(f, realFile);
								toDelete.add(realFile);
							}

							else if(f.getName().endsWith(".png"))
							{
								// Saved as snippets/<newID>.png, which is the path
								// initDownloadedResource later loads as the snippet icon.
								File realFile = new File(Locations.getGameLocation(G.getGame()) + "/" + "snippets" + "/" + newResourceID + ".png");
								FileUtil.copy(f, realFile);
								toDelete.add(realFile);
							}

							else if(f.getName().endsWith(".as"))
							{
								// The base name is suffixed with _<newID> until no file clashes.
								// For example, if Jump.as exists it becomes Jump_42, then
								// Jump_42_42 if that name is taken too.
								newClassName = f.getName().substring(0, f.getName().length() - ".as".length());
							
								while(checkIfSnippetFileExists(newClassName + ".as"))
								{
									newClassName = newClassName + "_" + newResourceID; //will be same as snippetID
								}				

								File realFile = new File(Locations.getGameLocation(G.getGame()) + "/" + "snippets" + "/" + newClassName + ".as");
								FileUtil.copy(f, realFile);
								toDelete.add(realFile);				
								
								try
								{
									// The old class name is read up to the first space after
									// "public dynamic class " and then swapped for the new name.
									// String.replaceAll treats it as a regular expression and
									// replaces every match in the file.
									String contents = new String(FileUtil.readFile(new File(Locations.getGameLocation(G.getGame()) + "/" + "snippets" + "/" + newClassName + ".as")));

									//get original classname
									int index = contents.indexOf("public dynamic class ");

									if(index != -1)
									{
										index += "public dynamic class ".length();
									}

									char c = contents.charAt(index);
									String cName = "";

									while(c != ' ')
									{
										cName += c;
										index++;
										c = contents.charAt(index);
									}

									//Replace
									contents = contents.replaceAll(cName, newClassName);

									//Save
									FileUtil.writeStringToFile(Locations.getGameLocation(G.getGame()) + "/" + "snippets" + "/" + newClassName + ".as", contents);
								}

								catch(Exception e)
								{
									Debug.error(e);
								}
							}

							else
							{
								// Any other snippet file keeps its original name in the snippets
								// folder.
								Debug.error("Warning: Copying over downloaded file without changing its name. If something bad happens, let us know on the forums.");

								File realFile = new File
								(
									Locations.getGameLocation(G.getGame()) + "/" +
									"snippets" +
									"/" + f.getName()
								);

								FileUtil.copy(f, realFile);
								toDelete.add(realFile);
							}
						}
	
						else if(f.getName().contains("-"))
						{
							// Frame files are renamed to "<newID>-<frame>.<ext>", like the actor
							// frames above.
							String frameNumber = filePrefix.split("-")[1];						
							File realFile = new File(Locations.getGameLocation(G.getGame()) + "/" + "resources" + "/" + newResourceID + "-" + frameNumber + "." + fileExt);
							FileUtil.copy(f, realFile);
							toDelete.add(realFile);							
						}
		
						else if(f.getName().endsWith(".ttf"))
						{
							// Fonts keep their original file name. fontFile points at the unpacked
							// copy in the forge directory, not at the copy in resources.
							File realFile = new File(Locations.getGameLocation(G.getGame()) + "/" + "resources" + "/" + f.getName());
							FileUtil.copy(f, realFile);
							toDelete.add(realFile);
							fontFile = f;
						}
					
						else
						{
							// A single-file asset is renamed to "<newID>.<ext>".
							File realFile = new File(Locations.getGameLocation(G.getGame()) + "/" + "resources" + "/" + newResourceID + "." + fileExt);
							FileUtil.copy(f, realFile);
							toDelete.add(realFile);					
						}
					}
				
					// A one-slot out-parameter: for snippets it receives the ID the snippet
					// carried in its XML.
					int[] toReturn = new int[1];
					toReturn[0] = 0;
				
					// The prefixed class name lets initDownloadedResource find
					// Design_<id>_<id>.design and rewrite its IDs before the file is renamed
					// below.
					AbstractResource r = initDownloadedResource(newResourceID, xmlLoc, isSnippet, 
						SCRIPTS_PACKAGE + newClassName, toReturn);
	
					if(r instanceof EditableFont)
					{
						EditableFont f = (EditableFont) r;

						if(fontFile != null)
						{
							f.setFontFile(fontFile);
						}
					}

					// Design mode snippet needs the name for its classname
					if(isSnippet && ((ISnippet) r).isDesignMode())
					{
						// Example: "Design_42_42" with the snippet name "Jump Boost!" is cleaned
						// to "JumpBoost" and becomes "Design_42_42_JumpBoost". The already
						// remapped design file is copied to the new name, and the new copy
						// replaces the old one in toDelete.
						final String prevNewClassName = newClassName;
						String name = ((ISnippet) r).getName().trim();
						name = name.replaceAll("[^a-zA-Z0-9]", "");  // gotta do a much more complex remapping if we allow spaces in BYOB classnames
						newClassName = newClassName + "_" + name;

						File realFile = new File(Locations.getGameLocation(G.getGame()) + "/" + "snippets" + "/" + prevNewClassName + ".design");
						File newFile = new File(Locations.getGameLocation(G.getGame()) + "/" + "snippets" + "/" + newClassName + ".design");
						FileUtil.copy(realFile, newFile);

						toDelete.remove(realFile);
						toDelete.add(newFile);
					}
				
					if(isSnippet)
					{
						((ISnippet) r).setClassname(SCRIPTS_PACKAGE + newClassName);
						Debug.error("Remapped snippet classname: " + newClassName);
					}
									
					// Snippet pairs go to snippetMap and all others to map, both keyed by the
					// Forge ID, which is how a later pack finds its members.
					if(isSnippet)
					{
						snippetMap.put(resourceID, newResourceID);
					}
					
					else
					{
						map.put(resourceID, newResourceID);
					}
					
					lastDownloadedResource = r;	
										
					// Only a named top-level download is renamed; dependencies keep the name from
					// their XML.
					if(!resourceName.equals(""))
					{
						Debug.log("Renaming " + r.getName() + " to " + resourceName);
						r.setName(resourceName);
					}
					
					else
					{
						Debug.log("Parent Resource: " + parentResource);
					}
					
					// Unlike the actor branch, the Game Center page is refreshed only once,
					// through the queued Runnable.
					if(openAfterDownload)
					{
						SW.get().getApp().tryOpenResource(r, true, new DownloadCallback(r, SW.get().getApp(), toDelete));

						final AbstractResource res = r;					

						SwingUtilities.invokeLater
						(
							new Runnable()
							{ 
								public void run() 
								{ 	
									SW.get().getApp().getGameCenter().refreshPage(res);
								}

							}
						);
					}
				}	
								
				return true;
			}
		} 
		
		catch (Exception e)
		{
			// Any exception in the import ends here and returns false, so the worker cancels.
			// Files already copied into the game stay where they are.
			Debug.log("Download aborted: " + resourceName);
			Debug.log("For: " + resourceID);
			Debug.error(e);
			return false;
		}
	}
	
	public static void initDownloadedAddon(final String addonName, String loc) 
	throws FileNotFoundException, IOException, ArchiveException
	{		
		// The de.schlichtherle.io File treats the zip as a virtual directory, so copyAllTo
		// extracts its contents into the extensions folder, and update commits the changes.
		String url = Locations.getExtensionsLocation();
		
		de.schlichtherle.io.File src = new de.schlichtherle.io.File(loc);		
		src.copyAllTo(new de.schlichtherle.io.File(url));
		
		de.schlichtherle.io.File.update();
		
		SwingUtilities.invokeLater
		(
			new Runnable() 
			{ 
				public void run() 
				{
					// The extension is looked up by the metadata name and started on the event
					// thread, after the files are in place; then the extension panel is created.
					BaseExtension ext = ExtensionManager.get().getExtension(addonName);
					ext.onStartup();
					
					new ExtensionCP();
				}
			}			
		);
	}
	
	public static void initDownloadedGame(int forgeID, String gameName, String loc, boolean playNow) 
	throws FileNotFoundException, IOException, ArchiveException
	{
		Debug.log("initDownloadedGame");
		
	 	// The target folder is derived from the Forge game name. An existing folder triggers the
	 	// replace, rename or do-nothing prompt unless this is a play-now download.
	 	String url = Locations.getGameDirectory(gameName) + "/";
		File checker = new File(url);	
				
		if(!playNow && checker.exists())
		{
			final int result = UI.showYesNoCancelPrompt
			(
				lang.get("globals.replace.game", new String[] {gameName}), 
				lang.get("globals.replace.game.i"), 
				lang.get("globals.replace"), lang.get("globals.rename"), lang.get("globals.donothing")
			);
				
			if(UI.choseNo(result))
			{	
				Debug.log("Rename");
				
				String newName = gameName;
				
				// The rename dialog is prefilled with the original name each time and repeats
				// until the chosen folder does not exist. Cancelling returns at once, before
				// anything is unpacked and without refreshing the Welcome Center.
				while(checker.exists())
				{
					GameRenameForgeDialog dg = new GameRenameForgeDialog(SW.get(), gameName);
					
					if(dg.canceled())
					{
						return;
					}
					
					newName = dg.getResult();
					url = Locations.getGameDirectory(dg.getResult());
					
					checker = new File(url);
				}
				
				new File(url).mkdirs();					
				FileUtil.unzipFile(url + "/", loc);

				// The Forge thumbnail is saved as logo.png only when a real Forge ID is given and
				// the URL exists.
				if(forgeID != -1 && Util.exists(Addresses.getForgeThumbnailURL(forgeID)))
				{
					BufferedImage img = FileUtil.readImage(new URL(Addresses.getForgeThumbnailURL(forgeID)));
					ImageIO.write(img, "png", new File(Locations.getGameDirectory(newName) + "/logo.png"));
				}
				
				try
				{							
					// The game.xml gets the new name, and gameid and onlineID are set to -1.
					// finishDocument saves IO.lastReadDocument, which is the document read just
					// before, so no other read may come in between.
					String s = new String(FileUtil.readFile(new File(url + "/game.xml")));
					Element root = IO.readXMLFromString(s);
					root.setAttribute("name", newName);
					root.setAttribute("gameid", "-1");
					root.setAttribute("onlineID", "-1");
					
					XMLBuilder.finishDocument(IO.lastReadDocument, url + "/game.xml");
					SW.get().getApp().getWelcomeCenter().refreshGameList();
					SW.get().getApp().getWelcomeCenter().refreshKitList();
				}			
				
				catch(Exception e)
				{
					Debug.error(e);
				}
			}
					
			else if(UI.choseYes(result))
			{
				// Replace deletes the old folder before extracting, so no files from the previous
				// install survive.
				Debug.log("Replace");
				FileUtil.delete(new File(url));
				
				de.schlichtherle.io.File src = new de.schlichtherle.io.File(loc);		
				src.copyAllTo(new de.schlichtherle.io.File(url));
				
				de.schlichtherle.io.File.update();
				
				//reset the game's IDs to -1
				String gameXML = Locations.getGameDirectory(gameName) + "/game.xml";
			
				Element el = IO.readXML(new FileInputStream(gameXML));
				el.setAttribute("gameid", "-1");
				el.setAttribute("onlineID", "-1");
				
				XMLBuilder.finishDocument(IO.lastReadDocument, gameXML);
			}
		
			else
			{
				Debug.log("Abort");
			}
			
			// Runs for every prompt answer that reaches this point, including "do nothing".
			refreshWelcomeCenter();
		}	
		
		else
		{
			// A fresh install, or any play-now install, keeps game.xml exactly as downloaded and
			// only adds the thumbnail.
			de.schlichtherle.io.File src = new de.schlichtherle.io.File(loc);		
			src.copyAllTo(new de.schlichtherle.io.File(url));
			
			de.schlichtherle.io.File.update();
			
			if(forgeID != -1 && Util.exists(Addresses.getForgeThumbnailURL(forgeID)))
			{
				BufferedImage img = FileUtil.readImage(new URL(Addresses.getForgeThumbnailURL(forgeID)));
				ImageIO.write(img, "png", new File(Locations.getGameDirectory(gameName) + "/logo.png"));
			}
			
			refreshWelcomeCenter();
		}
	}
	
	private static void refreshWelcomeCenter()
	{
		SwingUtilities.invokeLater
		(
			new Runnable() 
			{ 
				public void run() 
				{ 									
					// The list is refreshed only when no game is open.
					if(G.noGameOpened())
					{
						SW.get().getApp().refreshWelcomeCenter();
					}
				}
			}
		);
	}
	
	private static boolean checkIfSnippetFileExists(String fileName)
	{		
		// The path is resolved inside the snippets folder of the currently open game.
		File check = new File
		(
			Locations.getGameLocation(G.getGame()) + "/" +
			"snippets" +
			"/" + fileName
		);
		
		return check.exists();
	}
	
	private static boolean isDuplicate(String resourceName, String type, boolean isSnippet)
	{
		// Snippets are matched by snippet name and everything else by resource name, in the open
		// game.
		if(isSnippet)
		{
			return G.getGame().hasSnippetWithName(resourceName);
		}
		
		return G.getGame().getResources().hasResourceWithName(resourceName);
	}
	
	private static AbstractResource initDownloadedResource
	(
		int elementID, 
		String loc, 
		final boolean isSnippet,
		String newClassName, //only used by snippets
		int[] toReturn
	)
	{
		// For snippets it reads the XML, gives every bundled custom block a fresh resource ID,
		// loads the snippet under elementID, remaps receiver and design-file IDs, and returns the
		// snippet. Other kinds are read and registered directly. On failure it returns null.
		if(isSnippet)
		{
			try
			{
				HashMap<Integer, Integer> receiverMap = new HashMap<Integer, Integer>(); //old, new
				
				// When receiverMaps has never been created, for example when processDownload is
				// called without a prior download, this snippet's remaps are not recorded for pack
				// processing.
				if(receiverMaps != null)
				{
					receiverMaps.put(elementID, receiverMap);
				}
				
				ArrayList<CustomBlock> customBlocks = new ArrayList<CustomBlock>();
								
				Element e = IO.readXML(new FileInputStream(loc));
				Element snippetRoot = e; //in case the user downloads a regular snippet, not a snip-root
			
				if(e.getTagName().equals("snip-root"))
				{
					// A snip-root wraps one snippet element and one custom-blocks list; only
					// element children are examined.
					NodeList itemList = e.getChildNodes();
					
					for(int item = 0; item < itemList.getLength(); ++item)
					{
						if(itemList.item(item) instanceof Element)
						{
							Element element = (Element) itemList.item(item);
							
							String tag = element.getTagName();
							
							if(tag.equals("snippet"))
							{
								snippetRoot = element;
							}
							
							else if(tag.equals("custom-blocks"))
							{
								Element inner = (Element) itemList.item(item);
								NodeList cbList = inner.getChildNodes();
								
								for(int bIndex = 0; bIndex < cbList.getLength(); ++bIndex)
								{
									if(cbList.item(bIndex) instanceof Element)
									{
										Element cbe = (Element) cbList.item(bIndex);
										//read in the old ID
										int originalID = Integer.parseInt(cbe.getAttribute("id"));
										//get the ID to use for the cb
										int nextID = G.getGame().getResources().nextID();
										
										CustomBlock cb = (CustomBlock) new CustomBlockReader().read
										(
											Reference.createReference(nextID),
											"",
											cbe.getAttribute("name"),
											cbe,
											new HashMap<Integer, Integer>() //don't use snippet map here
										);	
										
										//add to resources
										G.getGame().addResource(cb);
										//update tag from custom-30 to custom-8, for example, where originalID == 30 and nextID == 8
										cb.getSpec().tag = "custom-" + nextID;
										receiverMap.put(originalID, nextID);
										
										customBlocks.add(cb);
									}
								}
							}
						}
					}				
				}
				
				//Mobile projects don't support Code Mode behaviors, so don't import them and tell the user why.
				
				boolean isDesign = snippetRoot.getAttribute("design").equals("true");
				
				if(!isDesign && G.getGame().isMobileProject())
				{
					new MessageDialog
					(
						"Error",
						"This behavior cannot be imported.",
						"Mobile projects don't support Code Mode behaviors."
					);
					
					return null;
				}
										
				ISnippet snippet = Game.loadSnippet
				(
					Locations.getGameLocation(G.getGame()), G.getGame(), snippetRoot
				);
				
				// The XML ID is kept in toReturn, then replaced by elementID, both on the snippet
				// and in its parent folder's child list.
				toReturn[0] = snippet.getID();
				snippet.setID(elementID);
				
				if(snippet.getParentFolder() != null)
				{
					snippet.getParentFolder().getChildren().remove(toReturn[0]);
					snippet.getParentFolder().getChildren().add(elementID);
				}
				
				// This icon exists only if processDownload copied the snippet's .png before this
				// call, which its file loop guarantees.
				String iconLoc = Locations.getGameLocation(G.getGame()) + "/" + "snippets" + "/" + elementID + ".png";
				File file = new File(iconLoc);
				
				if(file.exists())
				{	 
					// This switches off the ImageIO disk cache for the whole application, not just
					// for this read.
					ImageIO.setUseCache(false);
					snippet.setIcon(FileUtil.readImage(file));
				}
				
				// The snippet is registered under its new ID before its custom blocks and
				// receivers are attached.
				G.getGame().getSnippetList().put(elementID, snippet);
											
				for(CustomBlock cb : customBlocks)
				{
					cb.setParentSnippet(snippet);
					snippet.addCustomBlock(cb.getID(), cb);
				}
				
				//remap custom block ids in receivers
				for(Object o : snippet.getCustomReceivers().values())
				{
					Definition receiver = (Definition) o;
					// A receiver whose block is not among this snippet's bundled blocks is logged
					// and left with its old ID.
					int oldID = receiver.customBlockID;
					
					if(receiverMap.containsKey(oldID))
					{
						receiver.customBlockID = receiverMap.get(oldID);
					}
					
					else
					{
						Debug.error("Receiver map doesn't contain key: " + oldID);
					}
				}
				
				//must modify design file for design mode snippets
				if(snippet.isDesignMode())
				{
					// The design file is found by stripping the scripts prefix, giving
					// Design_<id>_<id>.design before processDownload appends the name. The old
					// snippet ID must be read before remapSnippetDesignID rewrites the tags.
					loc = Locations.getGameLocation(G.getGame()) + "/" + "snippets" + "/" + newClassName.substring(SCRIPTS_PACKAGE.length(), newClassName.length()) + ".design";
					Element root = IO.readXML(new FileInputStream(loc));
					
					Debug.error("Remapping design mode snippet's attributes: " + loc);
					int oldSnippetID = getOldSnippetID(IO.lastReadDocument, root);
					remapSnippetDesignID(elementID, IO.lastReadDocument, root);
					
					//then bcbs in design
					for(Integer oldCustomBlockID : receiverMap.keySet())
					{
						// Passing false here lets receiver tags be renamed as well, because these
						// are the snippet's own blocks.
						remapCustomBlockAndReceiverID
						(
							oldCustomBlockID,
							receiverMap.get(oldCustomBlockID),
							oldSnippetID,
							elementID,
							IO.lastReadDocument,
							root, 
							false
						);
					}
					 
					XMLBuilder.finishDocument(IO.lastReadDocument, loc);
				}	
							
				Debug.log("Initializing Snippet... " + elementID + " : " + snippet.getName() + " : " + snippet.getClassname());
				
				return snippet;
			}

			catch (Exception e)
			{
				Debug.error(e);
				return null;
			}
		}
			
		else
		{	
			try
			{
				// The root tag names the resource type and its name attribute gives the display
				// name; the resource is built under elementID and added to the game.
				Element e = IO.readXML(new FileInputStream(loc));

				String elementName = e.getAttribute("name");
				String type = e.getTagName();
				
				Debug.log("Initializing... " + elementID + " : " + elementName);

				Resource r = IO.read(Reference.createReference(elementID), type, elementName, e);
				G.getGame().getResources().addResource(r);
				return r;
			}

			catch (Exception e)
			{
				Debug.error(e);
			}
		}
		
		return null;
	}

	// MARK: Remap Custom Blocks and Snippets in Snippets

	//Remaps custom blocks of the other downloaded snippets inside a design mode snippet's design file
	public static void remapSnippetCustomBlocks(ISnippet snippet, 
		HashMap<Integer, HashMap<Integer, Integer>> receiverMaps)
	{	
		// Only design-mode snippets have a design file to rewrite; all others are left untouched.
		// For each other snippet's map, custom block and byob value tags are renamed in justParams
		// mode, so receiver tags stay as they are.
		if(snippet.isDesignMode())
		{	
			try
			{
				String newClassName = snippet.getClassname();
				String loc = Locations.getGameLocation(G.getGame()) + "/" + 
					"snippets" + "/" + newClassName.substring(SCRIPTS_PACKAGE.length(), newClassName.length()) + 
					".design";
					
				Element root = IO.readXML(new FileInputStream(loc));

				for(Integer snippetID : receiverMaps.keySet())
				{
					// The snippet's own map is skipped because initDownloadedResource has already
					// applied it. The Integer key is unboxed, so the IDs are compared by value.
					if(snippetID == snippet.getID())
					{
						continue;
					}
					
					HashMap<Integer, Integer> receiverMap = receiverMaps.get(snippetID);
				
					for(Integer oldCustomBlockID : receiverMap.keySet())
					{
						remapCustomBlockAndReceiverID
						(
							oldCustomBlockID,
							receiverMap.get(oldCustomBlockID),
							-1,
							snippet.getID(),
							IO.lastReadDocument,
							root, 
							true
						);
					}
				}
					
				XMLBuilder.finishDocument(IO.lastReadDocument, loc);
			}

			catch(Exception e)
			{
				Debug.error(e);
			}
		}
	}
	
	/**
	 * Walks e's children depth-first. Each matching tag is rebuilt under its new name, with its
	 * attributes and deep-cloned element children, recursed into, and swapped in at the same
	 * position. Only element children are carried over; text nodes of a renamed element are
	 * dropped.
	 */
	public static void remapCustomBlockAndReceiverID
	(
		int oldCustomBlockID, 
		int newCustomBlockID, 
		int oldSnippetID,
		int newSnippetID,
		final Document document,
		final Element e, 
		boolean justParams //if true, we only care about remapping bcb parameters (custom blocks used in other snippets (snip1 -> snip2), not itself)
	)
	{			
		NodeList itemList = e.getChildNodes();
		
		for(int item = 0; item < itemList.getLength(); ++item)
		{
			if(itemList.item(item) instanceof Element)
			{
				Element element = (Element) itemList.item(item);
				
				String tag = element.getTagName();
				
				// Example: with old 30 and new 8, custom-30 becomes custom-8.
				if(tag.equals("custom-" + oldCustomBlockID))
				{
					//Changes custom-#old to custom-#new
					Element newElement = document.createElement("custom-" + newCustomBlockID);
					Debug.error("Remap %s to %s", tag, newElement.getTagName());
					
					NamedNodeMap map = element.getAttributes();
					
					for(int i = 0; i < map.getLength(); ++i)
					{
						newElement.setAttribute(map.item(i).getNodeName(), map.item(i).getNodeValue());
					}
					
					copyChildrenFrom(element, newElement);

					//Recurse through children
					remapCustomBlockAndReceiverID
					(
						oldCustomBlockID, newCustomBlockID, oldSnippetID, newSnippetID, document, newElement, justParams
					);
					
					// replaceChild keeps the child count unchanged, so the live NodeList index
					// remains valid for the loop.
					e.replaceChild(newElement, element);
				}
				
				else if(!justParams && tag.startsWith("receiver-") && tag.split("-")[2].equals("" + oldCustomBlockID))
				{
					//Changes receiver-#io-#old to receiver-#io-#new
					String[] s = tag.split("-");
					// Example: receiver-2-30 splits into receiver, 2 and 30, and becomes
					// receiver-2-8 when the new block ID is 8.
					int constantID = Integer.parseInt(s[1]);
					
					Element newElement = document.createElement("receiver-" + constantID + "-" + newCustomBlockID);
					Debug.error("Remap %s to %s", tag, newElement.getTagName());
					
					NamedNodeMap map = element.getAttributes();
					
					for(int i = 0; i < map.getLength(); ++i)
					{
						newElement.setAttribute(map.item(i).getNodeName(), map.item(i).getNodeValue());
					}
					
					copyChildrenFrom(element, newElement);

					//Recurse through children
					remapCustomBlockAndReceiverID
					(
						oldCustomBlockID, newCustomBlockID, oldSnippetID, newSnippetID, document, newElement, justParams
					);
					
					e.replaceChild(newElement, element);					
				}				
				
				else if(!justParams && tag.startsWith("ureceiver-") && tag.split("-")[2].equals("" + oldCustomBlockID))
				{
					//Changes ureceiver-#io-#old to ureceiver-#io-#new
					String[] s = tag.split("-");
					// Same scheme as receivers: ureceiver-2-30 becomes ureceiver-2-8.
					int constantID = Integer.parseInt(s[1]);
					
					Element newElement = document.createElement("ureceiver-" + constantID + "-" + newCustomBlockID);
					Debug.error("Remap %s to %s", tag, newElement.getTagName());
					
					NamedNodeMap map = element.getAttributes();
					
					for(int i = 0; i < map.getLength(); ++i)
					{
						newElement.setAttribute(map.item(i).getNodeName(), map.item(i).getNodeValue());
					}
					
					copyChildrenFrom(element, newElement);

					//Recurse through children
					remapCustomBlockAndReceiverID
					(
						oldCustomBlockID, newCustomBlockID, oldSnippetID, newSnippetID, document, newElement, justParams
					);
					
					e.replaceChild(newElement, element);					
				}
				
				/*Example:

				get-byob-val-oldSnippetID-oldBcbID-constantID >>> get-byob-val-newSnippetID-newBcbID-constantID
				set-byob-val-oldSnippetID-oldBcbID-constantID >>> set-byob-val-newSnippetID-newBcbID-constantID*/
				
				else if(tag.startsWith("get-byob-val-") && tag.split("-")[4].equals("" + oldCustomBlockID))
				{
					//Get constantID from "get-byob-val-oldSnippetID-oldBcbID-constantID"
					String[] s = tag.split("-");
					// Example: get-byob-val-5-30-1 splits into six parts; part 4 is 30, the block
					// ID, and part 5 is 1, kept as constantID. The result is
					// get-byob-val-<newSnippetID>-8-1.
					int constantID = Integer.parseInt(s[5]);
					
					Element newElement = document.createElement
					(
						String.format
						(
							"get-byob-val-%d-%d-%d", 
							newSnippetID, newCustomBlockID, constantID
						)
					);
					
					Debug.error("Remap %s to %s", tag, newElement.getTagName());
					
					NamedNodeMap map = element.getAttributes();
					
					for(int i = 0; i < map.getLength(); ++i)
					{
						newElement.setAttribute(map.item(i).getNodeName(), map.item(i).getNodeValue());
					}
					
					copyChildrenFrom(element, newElement);

					//Recurse through children
					remapCustomBlockAndReceiverID
					(
						oldCustomBlockID, newCustomBlockID, oldSnippetID, newSnippetID, document, newElement, justParams
					);
					
					e.replaceChild(newElement, element);
				}
				
				else if(tag.startsWith("set-byob-val-") && tag.split("-")[4].equals("" + oldCustomBlockID))
				{
					//Get constantID from "set-byob-val-oldSnippetID-oldBcbID-constantID"
					String[] s = tag.split("-");
					// Mirrors the get case: the snippet and block IDs are replaced, and the
					// trailing constant ID is kept.
					int constantID = Integer.parseInt(s[5]);
					
					Element newElement = document.createElement
					(
						String.format
						(
							"set-byob-val-%d-%d-%d", 
							newSnippetID, newCustomBlockID, constantID
						)
					);
					
					Debug.error("Remap %s to %s", tag, newElement.getTagName());
					
					NamedNodeMap map = element.getAttributes();
					
					for(int i = 0; i < map.getLength(); ++i)
					{
						newElement.setAttribute(map.item(i).getNodeName(), map.item(i).getNodeValue());
					}
					
					copyChildrenFrom(element, newElement);

					//Recurse through children
					remapCustomBlockAndReceiverID
					(
						oldCustomBlockID, newCustomBlockID, oldSnippetID, newSnippetID, document, newElement, justParams
					);
					
					e.replaceChild(newElement, element);
				}
				
				else
				{		
					// Non-matching elements are searched further down, so nested tags anywhere in
					// the tree are found.
					remapCustomBlockAndReceiverID
					(
						oldCustomBlockID, newCustomBlockID, oldSnippetID, newSnippetID, document, element, justParams
					);
				}				
			}
		}
	}
	
	//MARK: Read Design Mode Snippet Attributes
	
	//Rewrites get-val/set-val tags in a design file to use the new snippet ID (recursive)
	public static void remapSnippetDesignID(int newID, final Document document, final Element e)
	{		
		Debug.error("Remapping design mode snippet's attributes to: " + newID);
		NodeList itemList = e.getChildNodes();
		
		for(int item = 0; item < itemList.getLength(); ++item)
		{
			if(itemList.item(item) instanceof Element)
			{
				Element element = (Element) itemList.item(item);
				
				String tag = element.getTagName();
				
				// Example: get-val-5-3 splits into get, val, 5 and 3 and becomes
				// get-val-<newID>-3. A get-byob-val tag does not start with "get-val-" and is left
				// to the custom-block remap.
				if(tag.startsWith("get-val-"))
				{					
					String[] s = tag.split("-");		
					Element newElement = document.createElement("get-val-" + newID + "-" + s[3]);
					NamedNodeMap map = element.getAttributes();
					
					for(int i = 0; i < map.getLength(); ++i)
					{
						newElement.setAttribute(map.item(i).getNodeName(), map.item(i).getNodeValue());
					}
										
					copyChildrenFrom(element, newElement);

					remapSnippetDesignID(newID, document, newElement);
					
					e.replaceChild(newElement, element);
				}

				else if(tag.startsWith("set-val-"))
				{
					String[] s = tag.split("-");			
					// Same scheme as get-val, so any segments after index 3 are dropped.
					Element newElement = document.createElement("set-val-" + newID + "-" + s[3]);
					NamedNodeMap map = element.getAttributes();
					
					for(int i = 0; i < map.getLength(); ++i)
					{
						newElement.setAttribute(map.item(i).getNodeName(), map.item(i).getNodeValue());
					}
					
					copyChildrenFrom(element, newElement);

					remapSnippetDesignID(newID, document, newElement);
					
					e.replaceChild(newElement, element);					
				}
				
				else
				{		
					// Other elements are searched recursively, so value tags nested inside blocks
					// are reached.
					remapSnippetDesignID(newID, document, element);
				}				
			}
		}
	}
	
	public static void copyChildrenFrom(Element from, Element to)
	{
		// Appends deep clones of every element child of from to the end of to; text and other node
		// types are not copied.
		NodeList itemList = from.getChildNodes();
		
		for(int item = 0; item < itemList.getLength(); ++item)
		{
			if(itemList.item(item) instanceof Element)
			{
				Element element = (Element) itemList.item(item);
				
				to.appendChild(element.cloneNode(true));
			}
		}
	}
	
	public static int getOldSnippetID(final Document document, final Element e)
	{			
		// Takes the old snippet ID from the first value tag found, descending only through the
		// first element child at each level; it returns -1 when that chain ends without one.
		// Example: get-val-5-3 gives part 2, 5; set-byob-val-5-30-1 gives part 3, also 5.
		NodeList itemList = e.getChildNodes();
		
		for(int item = 0; item < itemList.getLength(); ++item)
		{
			if(itemList.item(item) instanceof Element)
			{
				Element element = (Element) itemList.item(item);
				
				String tag = element.getTagName();
				
				if(tag.startsWith("get-val-")
				|| tag.startsWith("set-val-")
				|| tag.startsWith("get-byob-val-")
				|| tag.startsWith("set-byob-val-"))
				{					
					//get-val-ID-ID
					String[] s = tag.split("-");
					return Integer.parseInt(s[tag.contains("-byob-") ? 3 : 2]);
				}

				else
				{		
					return getOldSnippetID(document, element);
				}
			}
		}
		
		return -1;
	}
	
	
	// MARK: Read Callera XML (Actor)
	
	private static AbstractResource initDownloadedActor
	(
		int actorID, //new IDs
		int spriteID, 
		String loc,
		HashMap<Integer, Integer> snippetMap
	)
	{	
		// Each element child of the root is read: the "actor" child becomes the actor under
		// actorID, read with snippetMap, and any other child becomes the sprite under spriteID,
		// the last one winning. The actor is then linked to that sprite and its event snippet ID
		// is cleared to -1.
		Resource r = null;
		Resource s = null;
		
		try
		{
			//Read from file -- get the xml root for the actor first

			Element e = IO.readXML(new FileInputStream(loc));		
			NodeList fieldList = e.getChildNodes();

			for (int j = 0; j < fieldList.getLength(); j++)
			{
				if(fieldList.item(j) instanceof Element)
				{
					Element field = (Element) fieldList.item(j);

					String elementName = field.getAttribute("name");
					String type = field.getTagName();
					
					if(field.getTagName().equals("actor"))
					{
						Debug.log("Initializing... " + actorID + " : " + elementName);
						r = IO.read(Reference.createReference(actorID), type, elementName, field, snippetMap);
						G.getGame().getResources().addResource(r);
					}
					
					else
					{
						Debug.log("Initializing... " + spriteID + " : " + elementName);
						s = IO.read(Reference.createReference(spriteID), type, elementName, field);
						G.getGame().getResources().addResource(s);
					}
				}
			}
			
			((IActorType) r).setSprite((EditableSprite) s);						
			((IActorType) r).setEventSnippetID(-1);
			
			return r;
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}	
		
		return null;
	}
	
	/**
	 * Passed to tryOpenResource. Once the open has finished, it deletes the files copied into the
	 * game folders and flags the resource, or its sprite, with markAsMustWrite.
	 */
	static class DownloadCallback extends AppCallback
	{	
		/**
		 * The resource that was opened; its type decides which markAsMustWrite calls apply.
		 */
		private AbstractResource r;
		/**
		 * The files copied during processDownload; this is the same list that processDownload
		 * filled.
		 */
		private ArrayList<File> toDelete;
	
		public DownloadCallback(AbstractResource r, App app, ArrayList<File> toDelete)
		{
			super(app);
			this.r = r;
			this.toDelete = toDelete;
		}
		
		@Override
		public void callWhenDone(boolean status)
		{			
			// Font files are kept on disk, since fonts point to their files; all other copies are
			// deleted, whatever the status.
			for(File f : toDelete)
			{
				//keep font files
				if
				(
					f.getName().endsWith(".ttf")
					||  f.getName().endsWith(".otf")
				)
				{
					continue;
				}
				
				Debug.log("Deleting after download: " + f.toString());
				f.delete();
			}
						
			if(r instanceof EditableBackground)
			{
				((EditableBackground) r).markAsMustWrite();
			}
			
			if(r instanceof EditableTileset)
			{
				((EditableTileset) r).markAsMustWrite();
			}
			
			// For an actor the flag goes to its sprite, whose frame files were among those just
			// deleted.
			if(r instanceof IActorType)
			{
				((EditableSprite) ((IActorType) r).getSprite()).markAsMustWrite();
			}

			if(r instanceof EditableSprite)
			{
				((EditableSprite) r).markAsMustWrite();
			}

			if(r instanceof ISoundClip)
			{
				((ISoundClip) r).markAsMustWrite();
			}
		}
	}
}
