/*
 * Round-trip tests for game folders on disk. Each test makes a game with GameFolders in a JUnit
 * temporary workspace, then changes the game or edits its files, saves, and reopens it with
 * GameFolders.open. The checks therefore read what the files hold rather than the object kept in
 * memory. The last test rewrites game.xml by hand to see which settings fall back to defaults when
 * they are absent.
 */
package callera.core.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.physics.util.CollisionGroup;
import callera.core.physics.util.PolygonDef;
import callera.sw.io.write.KitFileWriter;
import callera.sw.io.write.resource.XCodeProjectWriter;
import callera.sw.util.Locations;

class GameFilesTest
{
	/**
	 * Each test method gets a fresh empty workspace here, so games made by different tests never
	 * share a folder.
	 */
	@TempDir
	Path ws;

	@Test
	void newBlankGameIsWrittenAndOpens() throws Exception
	{
		Game made = GameFolders.newGame(ws, "Blank", false);
		File dir = new File(Locations.getGameLocation(made));

		// The assertion message is the relative path, so a failure names the file that newGame did
		// not write.
		for(String f : new String[] {"game.xml", "resources.xml", "resources/data.xml", "linked/data.xml", "scenes/scenes.xml", "snippets/list.xml"})
		{
			assertTrue(new File(dir, f).isFile(), f);
		}

		Game game = GameFolders.open(made);

		assertEquals("Blank", game.getName());
		assertEquals(640, game.getScreenWidth());
		assertEquals(480, game.getScreenHeight());
		assertTrue(game.isWebProject());
		assertEquals(2, game.getNewController().size());
		assertEquals(38, game.getNewController().get(0).getKey());
		assertTrue(game.containsGroup(new CollisionGroup(3, 3, false)));
		assertEquals(5, game.getActorGroups().size());
		// The new game holds one atlas for each entry of XCodeProjectWriter.ALL_ATLASES, so this
		// count follows that array.
		assertEquals(XCodeProjectWriter.ALL_ATLASES.length, game.getAtlases().size());

		// The 21 default collision shapes, "Square" first, read back in vertex order.
		assertEquals(21, game.getShapeList().shapes.size());
		assertEquals("Square", game.getShapeList().shapes.get(1).getName());
		PolygonDef square = (PolygonDef) game.getShapeList().shapes.get(1).getShape();
		assertEquals(4, square.getVertexCount());
		assertEquals(1f, square.getVertexArray()[1].y);
	}

	@Test
	void kitKeepsItsGravity() throws Exception
	{
		Game game = GameFolders.newGame(ws, "Kit", false);
		// Both values are put as Float objects, which is why the kit checks below compare against
		// 0.5f and 9.8f.
		game.getKitProperties().put("phys.gravx", 0.5f);
		game.getKitProperties().put("phys.gravy", 9.8f);

		// Game to kit, as the File menu does it: kit.xml beside a game.xml marked as a kit.
		KitFileWriter.write(game);
		game.setKit(true);
		// The save runs after setKit(true), so the game.xml written here carries the kit flag next
		// to the kit.xml just written.
		GameFolders.save(game);

		Game kit = GameFolders.open(game);
		assertTrue(kit.isKit());
		assertEquals(0.5f, kit.getKitProperties().get("phys.gravx"));
		assertEquals(9.8f, kit.getKitProperties().get("phys.gravy"));

		// Kit to game: without kit.xml and the flag, the properties come from game.xml again.
		Files.delete(new File(Locations.getGameLocation(kit), "kit.xml").toPath());
		kit.setKit(false);
		GameFolders.save(kit);

		Game back = GameFolders.open(kit);
		assertFalse(back.isKit());
		// Read back from game.xml, the value is the String "9.8" rather than the Float 9.8f that
		// kit.xml gave. The assertion would fail if the type were kept.
		assertEquals("9.8", back.getKitProperties().get("phys.gravy"));
	}

	@Test
	void loadingScreenImageComesBackAfterReopening() throws Exception
	{
		Game made = GameFolders.newGame(ws, "Loader", false);

		// Opened once as it was made, then given a 16x16 image and saved: reopened, it reads the
		// new preloader.png.
		Game game = GameFolders.open(made);
		// The opened game is made current before its image is replaced and the game is saved.
		G.setCurrentGame(game);
		game.backgroundImage = GameFolders.image(Color.RED);
		GameFolders.save(game);

		Game again = GameFolders.open(game);
		assertEquals(16, again.backgroundImage.getWidth(null));
	}

	@Test
	void gameFileWithoutOneSettingKeepsTheOthers() throws Exception
	{
		Game made = GameFolders.newGame(ws, "Older", false);
		made.bundleID = "com.example.older";
		made.multitouch = true;
		GameFolders.save(made);

		// An older game.xml: no orientation, no appName and no projectType.
		Path xml = new File(Locations.getGameLocation(made), "game.xml").toPath();
		// Each replaceFirst drops only the first match of a space, the attribute name and its
		// quoted value. For example, ` orientation="2"` is removed whole and the other attributes
		// are left untouched.
		Files.writeString(xml, Files.readString(xml).replaceFirst(" orientation=\"[^\"]*\"", "").replaceFirst(" appName=\"[^\"]*\"", "").replaceFirst(" projectType=\"[^\"]*\"", ""));

		Game game = GameFolders.open(made);
		assertEquals("com.example.older", game.bundleID);
		assertTrue(game.multitouch);
		// These three assertions are the defaults for the removed attributes: orientation 0,
		// appName "My Game" and a web project.
		assertEquals(0, game.orientation);
		assertEquals("My Game", game.appName);
		assertTrue(game.isWebProject());
	}
}
