/*
 * Drives the scene editor inside the running program through AppFixture and SceneFixture: a new
 * scene is opened, edited and saved, then the game is read back from disk. Other cases cover a
 * physics page with a blank field, actor values cleared when their actor type is deleted, a
 * refused scene name, tool swapping in a game built with the mobile flag set, and a stick joint
 * editor. Work on Swing objects runs through onEdt or edt, and the test waits until the workspace
 * reports the resource open before touching its editor.
 */
package callera.sw.editors.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.IVariable;
import callera.core.engine.snippet.SnippetInstance;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.scene.TerrainLayer;
import callera.core.physics.dynamics.joints.DistanceJointDef;
import callera.sw.SW;
import callera.sw.app.AppFixture;
import callera.sw.data.EditableTileset;
import callera.sw.editors.scene.dialogs.ScenePropertiesPanel;
import callera.sw.editors.scene.joints.StickJointEditor;
import callera.sw.editors.scene.undo.PlaceActors;

/**
 * A new scene opened in the running program, edited in its editor (a tile, a behaviour) and saved
 * with the game.
 */
class SceneTabJobsTest
{
	/**
	 * JUnit gives each test a fresh temporary folder, which AppFixture.start and newGame use as
	 * the workspace.
	 */
	@TempDir
	Path dir;

	@Test
	void aNewSceneOpensInItsEditorAndIsSavedWithTheGame() throws Exception
	{
		AppFixture.start(dir);
		Game game = AppFixture.newGame("SceneGame");

		// The behavior is built on the event thread and put in the game's snippet list under its
		// own ID. This lets the scene's behavior page find it later and lets the reloaded scene be
		// checked for that ID.
		ISnippet mover = AppFixture.onEdt(() ->
		{
			ISnippet b = new ISnippet(game.getNextSnippetID(), "Mover", "scripts.Mover", -1, "", false, -1, 0, "scene", false, 0, true, false, "scripts", "flash");
			game.getSnippetList().put(b.getID(), b);
			return b;
		});

		// The scene is built by hand with ID 0 and put in the scene map under the same key. This
		// is why the reopened game is asked for scene 0.
		SceneModel scene = AppFixture.onEdt(() ->
		{
			SceneFixture.addTileset(game);

			SceneModel s = new SceneModel(0, "Level", "", "standard", 320, 256, 1, -32, -32, 384, 320, 32, 32, 1,
				new Reference[0], new Reference[0], null, "", 0,
				new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(),
				0, 10, -1);
			// A scene made in memory has nothing to read from disk, so it is flagged as loaded
			// before it is opened.
			s.markAsLoaded();
			game.getSceneMap().put(0, s);
			SW.get().getWorkspace().openResource(s, true);
			return s;
		});

		// Opening is not finished when openResource returns. This polls for up to 20000 ms until
		// the workspace lists the scene as open, and then waits for pending work to settle before
		// the editor is read.
		AppFixture.waitFor(() -> SW.get().getWorkspace().isResourceOpen(scene), 20000);
		AppFixture.idle();

		AppFixture.onEdt(() ->
		{
			// The editor component of an open scene document is a SceneTab; the cast fails if
			// another editor kind opened.
			SceneTab tab = (SceneTab) SW.get().getWorkspace().getDocumentForResource(scene).getResourceEditor().getEditorComponent();
			Designer canvas = tab.getCanvas();
			// A new scene starts with the pencil.
			assertTrue(canvas.usingPencil());

			EditableTileset tiles = game.getAllTilesets().get(0);
			// The tileset's first tile goes in cell 2, 3, the same cell that getTileAt(2, 3)
			// checks on the reloaded layer.
			canvas.getModel().setTileAt(0, 2, 3, tiles.getFirstTile());
			tab.getBehaviorPage().addSnippet(mover);
			// The canvas is marked dirty after both edits, so it counts as changed when the game
			// is saved next.
			canvas.markAsDirty();
			return null;
		});

		AppFixture.saveGame();

		// The game is read back from its folder as a new Game, so the assertions below see only
		// what the save wrote.
		Game reopened = GameFolders.open(game);
		SceneModel again = AppFixture.onEdt(() ->
		{
			SceneModel s = reopened.getSceneMap().get(0);
			// Scenes of a reopened game are not marked loaded the way the new one was, so load()
			// is called before its name, gravity, terrain or behaviors are read.
			s.load();
			return s;
		});

		assertEquals("Level", again.getName());
		assertEquals(10f, again.getYGravity());
		// Only the first terrain layer is checked. A scene with no layers would make next() throw.
		TerrainLayer layer = again.getTerrain().getAllLayers().iterator().next();
		assertNotNull(layer.getTileAt(2, 3));
		assertTrue(again.getSnippets().containsKey(mover.getID()));
	}

	/**
	 * Adds a tileset and a default scene on the event thread, opens the scene, and returns only
	 * once the workspace lists it as open and the event queue is idle. Callers can then cast its
	 * editor component straight away.
	 */
	private SceneModel openScene(Game game) throws Exception
	{
		SceneModel scene = AppFixture.onEdt(() ->
		{
			SceneFixture.addTileset(game);
			SceneModel s = AppFixture.addScene(game);
			SW.get().getWorkspace().openResource(s, true);
			return s;
		});

		AppFixture.waitFor(() -> SW.get().getWorkspace().isResourceOpen(scene), 20000);
		AppFixture.idle();
		return scene;
	}

	/**
	 * A blank X gravity keeps the page from saving, even after a valid Y is typed.
	 */
	@Test
	void aBlankGravityIsNotSavedAfterTheOtherFieldIsTyped() throws Exception
	{
		AppFixture.start(dir);
		Game game = AppFixture.newGame("PhysicsGame");
		SceneModel scene = openScene(game);

		AppFixture.onEdt(() ->
		{
			SceneTab tab = (SceneTab) SW.get().getWorkspace().getDocumentForResource(scene).getResourceEditor().getEditorComponent();
			tab.switchToPhysics();
			// The fields are taken in component order; the first is the X gravity and the second
			// the Y gravity.
			PhysicsPage physics = AppFixture.find(tab, PhysicsPage.class);
			ArrayList<JTextField> fields = AppFixture.all(physics, JTextField.class);
			fields.get(0).setText("");
			fields.get(1).setText("3");
			// Y gravity is expected to stay 10, the new scene's value, so one blank field stops
			// the whole page from saving.
			physics.save();

			assertEquals(10f, scene.getYGravity());
			return null;
		});
	}

	/**
	 * A behaviour value that names an instance of a deleted actor type is cleared with it.
	 */
	@Test
	void deletingAnActorTypeClearsTheActorValuesThatNamedItsInstances() throws Exception
	{
		AppFixture.start(dir);
		Game game = AppFixture.newGame("DeleteGame");
		// The actor type is added before the scene opens, so the editor already knows it when an
		// instance is placed.
		IActorType hero = AppFixture.onEdt(() -> GameFolders.addActor(game));
		SceneModel scene = openScene(game);

		AppFixture.onEdt(() ->
		{
			SceneEditor editor = (SceneEditor) SW.get().getWorkspace().getDocumentForResource(scene).getResourceEditor();
			Designer canvas = ((SceneTab) editor.getEditorComponent()).getCanvas();
			// Places one instance of the actor type at 40, 40 on the working layer through the
			// editor's undo factory.
			PlaceActors place = canvas.getUndoFactory().createPlaceActorsAction(canvas.getWorkingLayer(), 40, 40, hero, false, false, true);
			place.placeActor();

			ISnippet follow = new ISnippet(game.getNextSnippetID(), "Follow", "scripts.Follow", -1, "", false, -1, 0, "scene", false, 0, true, false, "scripts", "flash");
			follow.getVariables().put(1, new IVariable(1, 1, "target", "Target", "", "actor", false, ""));
			game.getSnippetList().put(follow.getID(), follow);
			HashMap<Integer, Object> values = new HashMap<>();
			// The newest actor has ID getNextActorID() minus one. The variable's value is that ID,
			// so it names the instance just placed.
			values.put(1, canvas.getModel().getNextActorID() - 1);
			scene.getSnippets().put(follow.getID(), new SnippetInstance(follow.getID(), values, true));

			// Deleting the actor type goes through the editor. The value stored under variable 1
			// is expected to be null afterwards, while the instance itself stays in the scene's
			// behavior map.
			editor.onDeleteResource(hero);

			assertNull(scene.getSnippets().get(follow.getID()).getValue(1));
			return null;
		});
	}

	/**
	 * A scene name with characters other than letters, digits, underscores and spaces is refused.
	 */
	@Test
	void scenePropertiesRefuseANameWithOtherCharacters() throws Exception
	{
		SceneFixture f = SceneFixture.create(dir);

		SceneFixture.edt(() ->
		{
			JButton ok = new JButton();
			// The panel is built with a detached OK button and no scene, so verify can be checked
			// on its own. A failed check also disables the button.
			ScenePropertiesPanel panel = new ScenePropertiesPanel(f.game, null, null, ok);
			// The first text field is taken to be the name; the hyphen is the one character
			// outside the allowed set.
			AppFixture.find(panel, JTextField.class).setText("Level-2");

			assertFalse(panel.verify());
			assertFalse(ok.isEnabled());
		});
	}

	/**
	 * A mobile game has no poly region tools, so swapping from a circle goes back to the box.
	 */
	@Test
	void swappingFromACircleRegionInAMobileGamePicksTheBox() throws Exception
	{
		SceneFixture f = new SceneFixture();
		// The game is made with the last argument true, which the doc comment treats as the mobile
		// case.
		f.game = GameFolders.newGame(dir, "Mobile", true);

		SceneFixture.edt(() ->
		{
			SceneModel s = AppFixture.addScene(f.game);
			f.open(s);

			// Region and terrain-region tools each swap on their own; both circle tools are
			// expected to fall back to their box tool.
			f.pickTool("tools.region.circle");
			f.canvas.swapTools();
			assertTrue(f.canvas.usingAddBoxRegion());

			f.pickTool("tools.terrain.region.circle");
			f.canvas.swapTools();
			assertTrue(f.canvas.usingAddBoxTerrainRegion());
		});
	}

	/**
	 * The collide choice of a stick joint reads back as the editor shows it.
	 */
	@Test
	void aStickJointEditorLeftAsItIsKeepsTheCollideSetting() throws Exception
	{
		AppFixture.start(dir);

		AppFixture.onEdt(() ->
		{
			DistanceJointDef j = new DistanceJointDef();
			j.name = "Rope";
			j.collideConnected = true;
			StickJointEditor editor = new StickJointEditor(j);
			// The general panel is built before the value is read, as it is when the editor is
			// shown. The value read back is expected to match collideConnected.
			editor.createGeneralPanel();

			assertTrue(editor.getCollideConnected());
			return null;
		});
	}
}
