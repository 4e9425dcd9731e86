package callera.sw.io.write.resource;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.api.Reference;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.IVariable;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.app.AppFixture;

/**
 * The new engine's project (Run > Test in Flash with plaf/haxe/): HXWriter writes the Haxe/NME
 * project of a game made in the program, with its data, scene, assets and behaviour classes.
 */
class HXWriterTest
{
	@TempDir
	static Path dir;
	
	private static int sprite;
	
	@Test
	void writesTheHaxeProjectOfAGame() throws Exception
	{
		AppFixture.start(dir);
		Game game = AppFixture.newGame("Hopper");
		
		// An actor, a scene and a design-mode actor behavior, opened in their editors and saved.
		ISnippet mover = AppFixture.onEdt(() ->
		{
			sprite = GameFolders.addActor(game).getSprite().getID();
			SceneModel scene = new SceneModel(0, "Level", "", "standard", 640, 480, 1, -32, -32, 704, 544, 32, 32, 1,
				new Reference[0], new Reference[0], null, "", 0,
				new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(),
				0, 10, -1);
			scene.markAsLoaded();
			game.getSceneMap().put(0, scene);
			SW.get().getWorkspace().openResource(scene, true);
			ISnippet s = new ISnippet(game.getNextSnippetID(), "Mover", "scripts.Mover", -1, "", false, -1, 0, "actor", false, 0, true, false, "scripts", "flash");
			IVariable actor = new IVariable(Integer.MAX_VALUE, Integer.MAX_VALUE, "actor", "Actor", "", "actor", true, "");
			actor.setValue("thisactor");
			s.getVariables().put(Integer.MAX_VALUE, actor);
			s.setUserData("<groups/>");
			game.getSnippetList().put(s.getID(), s);
			SW.get().getWorkspace().openResource(s, true);
			return s;
		});
		AppFixture.waitFor(() -> SW.get().getWorkspace().isResourceOpen(mover) && SW.get().getWorkspace().isResourceOpen(game.getScene(0)), 20000);
		AppFixture.idle();
		
		AppFixture.saveGame();
		
		// Off the event thread, as the Run menu's worker writes it. The engine's folder plaf/haxe/
		// (absent from this repository) supplies the ad library it copies; the test lends one.
		File mochi = new File("plaf/haxe/mochi.swf");
		boolean lent = !mochi.exists() && mochi.getParentFile().mkdirs() && mochi.createNewFile();
		File proj;
		
		try
		{
			proj = HXWriter.write(game);
		}
		finally
		{
			if(lent)
			{
				mochi.delete();
				mochi.getParentFile().delete();
				mochi.getParentFile().getParentFile().delete();
			}
		}
		
		assertNotNull(proj);
		String nmml = Files.readString(new File(proj, "project.nmml").toPath());
		assertTrue(nmml.contains("title=\"Hopper\"") && nmml.contains("width=\"640\""), nmml);
		assertTrue(new File(proj, "Assets/data/scene-0.xml").exists());
		assertTrue(new File(proj, "Assets/icon.svg").exists());
		assertTrue(new File(proj, "Assets/graphics/sprite-" + sprite + "-0.png").exists());
		assertTrue(Files.readString(new File(proj, "Source/scripts/Mover.hx").toPath()).contains("class Mover extends ActorScript"));
		assertTrue(Files.readString(new File(proj, "Source/scripts/MyScripts.hx").toPath()).contains("import scripts.Mover;"));
		assertTrue(Files.readString(new File(proj, "Source/scripts/MyAssets.hx").toPath()).contains("assets/graphics/sprite-" + sprite + "-0.png"));
	}
}
