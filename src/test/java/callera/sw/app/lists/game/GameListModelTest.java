/*
 * Checks that a GameListModel built over a work directory lists only folders that look like games.
 * A folder with game.xml counts, a folder that also holds kit.xml is left out, and a folder with
 * neither file is ignored.
 */
package callera.sw.app.lists.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.Session;
import callera.sw.util.Locations;

public class GameListModelTest
{
	@TempDir
	Path dir;
	
	@Test
	public void welcomeListShowsGamesButNotKitsAsSoonAsItIsMade() throws Exception
	{
		// Points the game directory lookup at the temp folder before make calls
		// Locations.getGameDirectory.
		Session.instance().getGlobalMap().put(Session.GLOBAL_WORKDIR, dir.toString());
		Session.instance().getGlobalMap().put(Session.NEW_WORKDIR_STYLE, true);
		
		make("Alpha", "game.xml");
		make("Kit", "game.xml", "kit.xml");
		make("Stray", "notes.txt");
		
		GameListModel model = new GameListModel(false);
		
		assertEquals(1, model.getSize());
		assertTrue(model.contains("Alpha"));
	}
	
	private void make(String name, String... files) throws Exception
	{
		// Creates the game folder and an empty file for each name; the files' contents are never
		// read.
		File d = new File(Locations.getGameDirectory(name));
		d.mkdirs();
		
		for(String f : files)
		{
			new File(d, f).createNewFile();
		}
	}
}
