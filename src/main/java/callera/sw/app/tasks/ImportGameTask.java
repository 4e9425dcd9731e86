package callera.sw.app.tasks;

import de.schlichtherle.io.ArchiveException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

import callera.core.lib.G;
import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.forge.GameRenameForgeDialog;
import callera.sw.io.write.XMLBuilder;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.filechooser.ExtensionFilter;

/**
 * Imports a .callera archive into the games directory. A name clash is resolved by replacing,
 * renaming or aborting.
 */
public class ImportGameTask extends CalleraWorker
{
	LanguagePack lang = LanguagePack.get();

	public static String GAME_EXT = ".callera";
	
	private File f;
	private String gameName;
	
	private Exception e;
	private long start;
	
	public ImportGameTask(File f)
	{
		this.f = f;
		
		String name = f.getName();
		String[] parts = name.split("\\.");
		// The game name is the second-to-last dot-separated part, e.g. "Demo.callera" gives "Demo"
		// and "a.b.callera" gives "b". The file name must contain a dot, or the index is -1 and
		// the lookup throws.
		gameName = parts[ parts.length - 2 ];
	}
	
	public static void importWithFileChooser()
	{
		File f = null;

		//Only Windows gets a default file name pattern
		String defName = "";
		
		if(Util.isWindows())
		{
			defName = "*" + ImportGameTask.GAME_EXT;
		}

		// The chooser repeats after an invalid file. Cancel returns, and a valid file ends the
		// loop after starting the task.
		while(f == null)
		{
			f = UI.showOpenFileChooser(defName, "Import Callera Game", new ExtensionFilter(ImportGameTask.GAME_EXT));

			//Canceled
			if(f == null)
			{
				return;
			}

			// Only the extension is checked here, not the archive contents.
			if(ImportGameTask.isZippedGameOrKit(f) == 0)
			{
				new MessageDialog("Error", LanguagePack.get().get("error.import.game.invalid"), f.getName());
				f = null;
			}

			else
			{			
				SW.get().getApp().getTaskManager().run(new ImportGameTask(f));
			}
		}
	}
	
	public Integer doInBackground() 
	{
		start = System.currentTimeMillis();	
		
		String curGameName = "";
		
		// With no game open the current name stays empty, so it never matches.
		if(!G.noGameOpened())
		{
			curGameName = G.getGame().getName();
		}

		//Check if a game with the same name already exists
		String url = Locations.getGameDirectory(gameName) + "/";
		String loc = f.getAbsolutePath();
		
		File checker = new File(url);

		//Name already taken?
		if(checker.exists())
		{
			boolean choseRename = false;
			boolean choseReplace = false;

			if(gameName.equals(curGameName))
			{
				//The currently open game can only be renamed, not replaced
				int result = UI.showYesCancelPrompt
				(
					lang.get("globals.replace.game", new String[] {gameName}), 
					lang.get("globals.replace.game.import.i"),
					lang.get("globals.rename"),
					lang.get("globals.donothing")
				);

				choseRename = UI.choseYes(result);
			}

			else
			{
				int result = UI.showYesNoCancelPrompt
				(
					lang.get("globals.replace.game", new String[] {gameName}), 
					lang.get("globals.replace.game.import.i"),
					lang.get("globals.replace"),
					lang.get("globals.rename"),
					lang.get("globals.donothing")
				);

				choseReplace = UI.choseYes(result);
				choseRename = UI.choseNo(result);
			}

			if(choseRename)
			{
				Debug.log("Rename");

				String newName = gameName;

				// The rename dialog repeats until a free name is chosen or it is cancelled. It
				// shows at least once, since the name was already taken.
				while(checker.exists())
				{
					GameRenameForgeDialog dg = new GameRenameForgeDialog(SW.get(), gameName);

					if(dg.canceled())
					{
						return 0;
					}

					newName = dg.getResult();
					url = Locations.getGameDirectory(dg.getResult());
					checker = new File(url);
				}

				gameName = newName;
			}

			else if(choseReplace)
			{
				Debug.log("Replace");
				// Replacing deletes the existing game folder before the archive is extracted into
				// it.
				FileUtil.delete(new File(url));
			}

			else
			{
				Debug.log("Abort");
				return 0;
			}
		}

		try 
		{
			//Copy the archive to a temp zip and extract it from there
			
        	String tempZipLoc = Session.instance().getTempPath() + gameName + ".zip";
        	
        	FileUtil.copy(loc, tempZipLoc);        	
        	
            // The archive is extracted from a temporary .zip copy, and update() commits the
            // pending archive changes before the temp file is deleted.
            new de.schlichtherle.io.File(tempZipLoc).copyAllTo(
                    new de.schlichtherle.io.File(url) );
            de.schlichtherle.io.File.update();
            
            new File(tempZipLoc).delete();            
            String gameXML = Locations.getGameDirectory(gameName) + "/game.xml";        
            
			Element el = IO.readXML(new FileInputStream(gameXML));
			
			// game.xml takes the final, possibly renamed, name, and its game and online IDs are
			// reset to -1.
			el.setAttribute("name", gameName);
			el.setAttribute("gameid", "-1");
			el.setAttribute("onlineID", "-1");
			
			// This relies on lastReadDocument still being the document just read above, so nothing
			// may read XML in between.
			XMLBuilder.finishDocument(IO.lastReadDocument, gameXML);
			
			// The lists are Swing models, so they are refreshed on the event thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (SW.get().getApp().getWelcomeCenter() != null)
					{
					    SW.get().getApp().getWelcomeCenter().refreshGameList();
					    SW.get().getApp().getWelcomeCenter().refreshKitList();
					}
				}
			});
        }
        
		catch (ArchiveException e) 
		{
        	// Archive and I/O errors are logged and kept for done() to report, and the task still returns 0.
        	Debug.log(e);
        	this.e = e;
        }
        
		catch (FileNotFoundException e) 
		{
        	Debug.log(e);
        	this.e = e;
        }
        
		catch (IOException e) 
		{
        	Debug.log(e);
        	this.e = e;
        }
                    
		return 0;      
	}

	public void done()
	{       
		super.done();
		
		if(e != null)
		{
			Debug.error(e);
			new MessageDialog("Error", lang.get("error.import.game.invalid"), f.getName());
		}

		if(isCancelled())
		{   
			return;
		}

		Debug.log("Took " + (System.currentTimeMillis() - start) + "ms");               
	}	

	/**
	 * Returns 1 for the game extension and 0 otherwise. The file contents are not checked.
	 */
	public static Integer isZippedGameOrKit(File f)
	{
		if(f.getName().endsWith(GAME_EXT))
		{
			return 1;
		}

		return 0;    	
	}	
}
