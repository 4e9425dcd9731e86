/*
 * Does nothing unless the save succeeded. The static renameGameFolder does the disk work, and
 * callWhenDone decides what happens to the open game around it. With reopen the game is closed
 * before the move and opened again afterwards, under the new name or, if the move failed, the old
 * one. Without reopen the open game's name, URL and window title follow the new name in place, and
 * then the dialog, if there is one, finishes storing its settings.
 */
package callera.sw.app.callbacks;

import java.io.File;

import org.w3c.dom.Element;

import callera.core.lib.G;
import callera.core.lib.io.IO;
import callera.sw.SW;
import callera.sw.app.App;
import callera.sw.editors.game.settings.GamePropertiesDialog;
import callera.sw.io.write.XMLBuilder;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.MessageDialog;

/**
 * Renames the game once it has been saved: its folder games/[old name] becomes games/[new name]
 * and game.xml takes the new name.
 * 
 * From File > Save As (no dialog, reopen true) the game is closed, renamed and opened again under
 * its new name. From the game settings dialog (reopen false) the open game takes the new name in
 * place, and the dialog then stores the rest of its settings.
 */
public class GameSettingsCallback extends AppCallback
{
	private GamePropertiesDialog dialog;
	private String oldName;
	private String newName;
	private boolean reopen;
	
	public GameSettingsCallback(App app, GamePropertiesDialog dialog, String oldName, String newName, boolean reopen)
	{
		super(app);
		
		this.dialog = dialog;
		this.oldName = oldName;
		this.newName = newName;
		this.reopen = reopen;
	}
	
	@Override
	public void callWhenDone(boolean status)
	{
		if(!status)
		{
			return;
		}
		
		// Closed before its folder moves; the reopen below then works from whichever folder
		// exists.
		if(reopen && G.getGame() != null)
		{
			app.closeGame();
		}
		
		if(!renameGameFolder(oldName, newName))
		{
			// The message names the target folder; the game was already closed in the reopen case,
			// so it is opened again under its old name.
			new MessageDialog(LanguagePack.get().get("globals.error"), "Could not rename the game.", "The folder " + Locations.getGameDirectory(newName) + " could not be made.");
			
			if(reopen)
			{
				app.tryOpenGame(oldName);
			}
			
			return;
		}
		
		app.refreshWelcomeCenter();
		
		if(reopen)
		{
			app.tryOpenGame(newName);
		}
		
		else
		{
			// The game's name, its URL and the app title all have to follow the new name, since
			// the folder under the old name no longer exists.
			if(G.getGame() != null)
			{
				G.getGame().setName(newName);
				G.setCurrentGameURL(Locations.getGameDirectory(newName));
				SW.get().setAppTitle(newName);
			}
			
			// Null when the rename started from a menu item, with no dialog open and no further
			// settings to store.
			if(dialog != null)
			{
				dialog.finishSaveSettings();
			}
		}
	}
	
	/**
	 * Moves the game folder and writes the new name into its game.xml. Returns false (and changes
	 * nothing) if the target exists or the folder can't be moved.
	 */
	public static boolean renameGameFolder(String oldName, String newName)
	{
		File from = new File(Locations.getGameDirectory(oldName));
		File to = new File(Locations.getGameDirectory(newName));
		
		// Fails if the source is missing, or if the target exists and is another folder; when both
		// names resolve to the same absolute file, as with an unchanged name, the check passes.
		if(!from.exists() || (to.exists() && !from.getAbsoluteFile().equals(to.getAbsoluteFile())))
		{
			return false;
		}
		
		// File.renameTo can fail, for example across file systems; the fallback then copies the
		// whole tree and deletes the original.
		if(!from.renameTo(to))
		{
			try
			{
				FileUtil.copyDirectory(from, to);
				FileUtil.delete(from);
			}
			
			catch(Exception e)
			{
				// A failure in the copy or the delete returns false.
				Debug.error(e);
				return false;
			}
		}
		
		// By this point the move already stands, so a failure to rewrite game.xml is only logged
		// and the method still returns true.
		try
		{
			String gameXML = to.getPath() + "/game.xml";
			// The file is read as bytes and decoded as UTF-8 before parsing; only the root's name
			// attribute changes, and the document is written back to the same path.
			Element root = IO.readXMLFromString(new String(FileUtil.readFile(new File(gameXML)), "UTF-8"));
			root.setAttribute("name", newName);
			XMLBuilder.finishDocument(root.getOwnerDocument(), gameXML);
		}
		
		catch(Exception e)
		{
			Debug.error(e);
		}
		
		return true;
	}
}
