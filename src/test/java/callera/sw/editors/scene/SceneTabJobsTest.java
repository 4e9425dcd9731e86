package callera.sw.editors.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.api.Reference;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.scene.TerrainLayer;
import callera.sw.SW;
import callera.sw.app.AppFixture;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;

/**
 * A new scene opened in the running program, edited in its editor (a tile, a behaviour) and saved
 * with the game.
 */
class SceneTabJobsTest
{
	@TempDir
	Path dir;

	@Test
	void aNewSceneOpensInItsEditorAndIsSavedWithTheGame() throws Exception
	{
		AppFixture.start(dir);
		Game game = AppFixture.newGame("SceneGame");

		ISnippet mover = AppFixture.onEdt(() ->
		{
			ISnippet b = new ISnippet(game.getNextSnippetID(), "Mover", "scripts.Mover", -1, "", false, -1, 0, "scene", false, 0, true, false, "scripts", "flash");
			game.getSnippetList().put(b.getID(), b);
			return b;
		});

		SceneModel scene = AppFixture.onEdt(() ->
		{
			SceneFixture.addTileset(game);

			SceneModel s = new SceneModel(0, "Level", "", "standard", 320, 256, 1, -32, -32, 384, 320, 32, 32, 1,
				new Reference[0], new Reference[0], null, "", 0,
				new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(),
				0, 10, -1);
			s.markAsLoaded();
			game.getSceneMap().put(0, s);
			SW.get().getWorkspace().openResource(s, true);
			return s;
		});

		AppFixture.waitFor(() -> SW.get().getWorkspace().isResourceOpen(scene), 20000);
		AppFixture.idle();

		AppFixture.onEdt(() ->
		{
			SceneTab tab = (SceneTab) SW.get().getWorkspace().getDocumentForResource(scene).getResourceEditor().getEditorComponent();
			Designer canvas = tab.getCanvas();
			// A new scene starts with the pencil.
			assertTrue(canvas.usingPencil());

			EditableTileset tiles = (EditableTileset) game.getAllTilesets().get(0);
			canvas.getModel().setTileAt(0, 2, 3, (EditableTile) tiles.getFirstTile());
			tab.getBehaviorPage().addSnippet(mover);
			canvas.markAsDirty();
			return null;
		});

		AppFixture.saveGame();

		Game reopened = GameFolders.open(game);
		SceneModel again = AppFixture.onEdt(() ->
		{
			SceneModel s = reopened.getSceneMap().get(0);
			s.load();
			return s;
		});

		assertEquals("Level", again.getName());
		assertEquals(10f, again.getYGravity());
		TerrainLayer layer = again.getTerrain().getAllLayers().iterator().next();
		assertNotNull(layer.getTileAt(2, 3));
		assertTrue(again.getSnippets().containsKey(mover.getID()));
	}
}
