/*
 * Exports a workspace game to a chosen archive file. begin() runs on the event thread: when the
 * game is the one open, trySaveGame runs first and its callback goes on to chooseTargetAndRun.
 * That method stores target and passes the task to the task manager. doInBackground calls the
 * static export and keeps its result in success, which done() reads to choose between the finish
 * dialog and the error dialog.
 */
package callera.sw.app.tasks;

import java.io.File;

import javax.swing.SwingUtilities;

import callera.core.lib.G;
import callera.sw.SW;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.UI;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;

/**
 * Exports a game of the workspace as a game archive ([name].callera): a zip of the game's folder,
 * with game.xml at its root, which ImportGameTask imports again. begin() saves the game first if
 * it is the one open, asks where to write the archive, and writes it in the background.
 */
public class ExportGameTask extends CalleraWorker
{
	private static LanguagePack lang = LanguagePack.get();
	
	private String gameName;
	private File target;
	/**
	 * Written only in doInBackground and read in done(); it stays false when the export fails.
	 */
	private boolean success = false;
	
	public ExportGameTask(String gameName)
	{
		this.gameName = gameName;
	}
	
	public void begin()
	{
		if(!G.noGameOpened() && G.getGame().getName().equals(gameName))
		{
			SW.get().getApp().trySaveGame(new AppCallback(SW.get().getApp())
			{
				@Override
				public void callWhenDone(boolean status)
				{
					// The file is chosen whatever the save returned, since status is not checked.
					chooseTargetAndRun();
				}
			}, "");
		}
		
		else
		{
			chooseTargetAndRun();
		}
	}
	
	private void chooseTargetAndRun()
	{
		File f = UI.showFileChooser(gameName + ImportGameTask.GAME_EXT);
		
		// A cancelled chooser ends the export without running the task.
		if(f == null)
		{
			return;
		}
		
		if(!f.getName().endsWith(ImportGameTask.GAME_EXT))
		{
			// The extension is appended when it is missing, so a chosen "mygame" becomes "mygame"
			// followed by GAME_EXT.
			f = new File(f.getPath() + ImportGameTask.GAME_EXT);
		}
		
		target = f;
		
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setMessage(lang.get("msg.saving"));
			}
		});
		
		SW.get().getApp().getTaskManager().run(this);
	}
	
	/**
	 * Writes the archive of the game to the given file. Returns false if the game has no folder
	 * or the archive could not be written.
	 */
	public static boolean export(String gameName, File target)
	{
		File dir = new File(Locations.getGameDirectory(gameName));
		// list() returns null when the path is not a readable folder, which the next check
		// catches.
		String[] names = dir.list();
		
		if(!dir.isDirectory() || names == null || !new File(dir, "game.xml").exists())
		{
			Debug.error("Cannot export " + gameName + ": no game folder at " + dir);
			return false;
		}
		
		if(target.getParentFile() != null)
		{
			target.getParentFile().mkdirs();
		}
		
		// The zip entries are the folder's top-level names taken relative to dir, so game.xml sits
		// at the root of the archive.
		FileUtil.createZIPFile(target.getAbsolutePath(), dir.getAbsolutePath(), names, true);
		
		// Success is judged only by a non-empty target file.
		return target.exists() && target.length() > 0;
	}
	
	@Override
	public Integer doInBackground()
	{
		success = export(gameName, target);
		// Returns 0 even when the export fails; done() reports the failure through success.
		return 0;
	}
	
	@Override
	public void done()
	{
		super.done(success);
		
		if(success)
		{
			new MessageDialog(lang.get("share.finish.title"), "", lang.get("export.finish.msg", new String[] {gameName, target.getAbsolutePath()}));
		}
		
		else
		{
			new MessageDialog(lang.get("globals.error"), "Could not export " + gameName + ".", target.getAbsolutePath());
		}
	}
}
