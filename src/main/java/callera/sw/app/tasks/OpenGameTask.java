/*
 * Opens a saved game by name. The constructor clears the sandbox cache and temp directory and
 * queues the "opening" message. doInBackground builds the Game from its directory and loads it.
 * done() then runs finishOpeningGame unless a failure cancelled the task. Wiring resources to
 * folders, showing the game center and the checks made after opening are all queued onto the event
 * thread.
 */
package callera.sw.app.tasks;

import java.io.File;

import javax.swing.SwingUtilities;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.AbstractResource;
import callera.core.lib.Folder;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.io.IO;
import callera.core.lib.sprite.Animation;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.actions.AnimationManager;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;
import callera.sw.io.write.resource.ScenesWriter;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;

@SuppressWarnings("serial")
public final class OpenGameTask extends CalleraWorker
{
	public LanguagePack lang;
	
	private Game game;
	
	private String gameName;
	
	private Exception e;
	
	/**
	 * Taken in the constructor, so the logged time covers both the background load and done().
	 */
	private long start;
	
	public OpenGameTask(String gameName)
	{
		lang = LanguagePack.get();	
		
		SW.get().getApp().clearSandboxCache();
		Locations.cleanTempDirectory();
		
		start = System.currentTimeMillis();
		
		this.gameName = gameName;
		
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
		String url = Locations.getGameDirectory(gameName);
		G.setCurrentGameURL(url);

		game = Game.create(url);
		
		// A null game cancels the task, after offering to rebuild the scenes when game.xml itself
		// could be read. done() then returns early and finishOpeningGame, which reads
		// G.getGame(), never runs.
		if(game == null)
		{
			if(IO.isValidXML(url + "/game.xml"))
			{
				ScenesWriter.rebuildScenes(gameName);
			}
			
			cancel(true);
			return 0;
		}
	
		startOpeningGame(game);
		
		return 0;
	}
	
	@Override
	public void done()
	{
		// Called before the cancel check, so a cancelled open still hides the progress display.
		super.done();
		
		if(e != null)
		{
			Debug.error(e);
		}
	
		if(isCancelled())
		{
			return;
		}
		
		finishOpeningGame();

		Debug.log("Took " + (System.currentTimeMillis() - start) + "ms");
	}
	
	/**
	 * Runs on the worker thread. If data.xml doesn't parse, data.xml.bak is copied over it. A
	 * failed copy is only logged, and the load is still tried. Any exception from load or listener
	 * setup shows a dialog and cancels the task, so done() skips finishOpeningGame.
	 */
	public void startOpeningGame(final Game game)
	{
		if(!IO.isValidXML(Locations.getGameLocation(game) + "/resources/data.xml"))
		{
			new MessageDialog("Error", "Could not load game because of corrupt resource listing. ", "Callera will attempt to restore listing from backup.");
			
			try
			{
				//Restore the resource listing from its backup
				FileUtil.copy(Locations.getGameLocation(game) + "/resources/data.xml.bak", Locations.getGameLocation(game) + "/resources/data.xml");
			}
			
			catch(Exception e)
			{
				Debug.error("Could not restore from backup of resource listing.");
				Debug.error(e);
			}
		}
		
		try
		{
			game.load();
		
			//Add animation listeners for every sprite
			for(Object o : game.getResourcesOfType(EditableSprite.class))
			{
				EditableSprite sp = (EditableSprite) o;
				
				for(Animation animation : sp.getAnimations())
				{
					EditableAnimation anim = (EditableAnimation) animation;
					AnimationManager.instance().addListener(anim);
				}
			}
			
			//Set the Folder's Parent
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// The folder's type picks the lookup. "scene" children come from getScene,
					// "snippet" children from the snippet list, and any other type from
					// getResource. Ids that match nothing are skipped.
					for(Folder f : game.getFolders().getAllFolders())
					{
						for(Integer childID : f.getChildren())
						{
							if(f.getType().equals("scene"))
							{
								AbstractResource r = G.getGame().getScene(childID);
								if(r != null) G.getGame().getScene(childID).setParentFolder(f);
							}
							else if(f.getType().equals("snippet"))
							{
								ISnippet snip = (ISnippet) G.getGame().getSnippetList().get(childID);
								if(snip != null) snip.setParentFolder(f);
							}
							else
							{
								AbstractResource r = G.getGame().getResource(childID);
								if(r != null) G.getGame().getResource(childID).setParentFolder(f);
							}
						}
					}
					
					// Runs only after every folder parent is set, then shows the game center with
					// no resource selected.
					SW.get().getApp().forceWelcomeCenterToClose();
					SW.get().getApp().showGameCenter();
					SW.get().getApp().getGameCenter().refreshPage((AbstractResource)null);
					SW.get().setAppTitle(game.getName());
				}
			});
		}
		
		catch(Exception e)
		{
			Debug.error(e);
			new MessageDialog("Error", "Could not load game. Resource listing is possibly corrupt.", "Post a ZIP of your game to the forums and mention this error.");
			cancel(true);
		}
	}
	
	/**
	 * Queued to the event thread and run after done(). It reads the game through G.getGame()
	 * rather than the local field.
	 */
	public void finishOpeningGame()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				Actions.gameOpened();
								
				SW.get().getApp().resetSnippetManager();
				
				//Log resource files that have no matching resource
				for(File f : new File(Locations.getGameDirectory(G.getGame()) + "/resources/").listFiles())
				{
					
					if(!f.getName().endsWith(".xml"))
					{
						// The ID is the text before the first dot, cut further at the first dash
						// when the name has one. For example, "12-3.png" gives "12", which parses
						// to 12. "abc.png" fails to parse and is only logged.
						String filePrefix = f.getName().split("\\.")[0];
						
						if(f.getName().contains("-"))
						{
							filePrefix = filePrefix.split("-")[0];
						}
						
						try
						{
							int resourceID = Integer.parseInt(filePrefix);
							if(G.getGame().getResources().getResource(resourceID) == null)
							{
								Debug.log(f);
							}
						}
						
						catch(Exception e)
						{
							Debug.log("Could not parse: " + f);
						}
					}
				}
				
				// Help pages are copied only for games that are not kits.
				if(!G.getGame().isKit())
				{
					String helpDir = Locations.getGameDirectory(G.getGame()) + "/help/";
					// A relative path, so it resolves against the process's working directory.
					String scratchDir = "help/help/en/html/main/scratch/";
					
					File helpDirFile = new File(helpDir);
					
					/* If help dir exists in game folder, copy to scratch dir */
					if(helpDirFile.exists())
					{
						try
						{
							// This inner catch lets a failed copy still go on to the rename and
							// the help page load.
							try
							{
								FileUtil.copyDirectory(new File(helpDir), new File(scratchDir));
							}
							
							catch(Exception e)
							{
								Debug.error(e);
							}
							
							File f = new File(scratchDir + "index.txt");
							File g = new File(scratchDir + "index");
							f.renameTo(g);
							
							SW.get().loadHelpPage("scratch/0.html");
						}
						
						catch(Exception e)
						{
							Debug.error(e);
						}
					}
				}
				
				// Only an empty or "1.0" format version asks for an upgrade; "2.0" skips the
				// prompt. Choosing yes sets the version to "2.0" and saves, with the success
				// dialog shown from the save callback. Choosing cancel closes the game.
				if(G.getGame().getFormatVersion().equals("") || G.getGame().getFormatVersion().equals("1.0"))
				{
					new UI.YesCancelDialog("Upgrade this game to the Callera 2.0 project format?", "Callera needs to upgrade this game to make it compatible with 2.0.", "Upgrade and Continue", "Close Game - Don't Upgrade Yet")
					{
						public void choseYes()
						{
							G.getGame().setFormatVersion("2.0");
							SW.get().getApp().saveGame(new AppCallback(SW.get().getApp())
							{
								public void callWhenDone(boolean status)
								{
									new MessageDialog("", "Success", "Your game has been successfully upgraded.");								}
							});
						}
						
						public void choseCancel()
						{
							SW.get().getApp().closeGame();
						}
					};
				}
			}
		});
	}
}
