/*
 * Builds a game in the running program, saves it, and checks the project folder HXWriter.write
 * makes from it. The actor, scene and mover behaviour are made on the event thread, and the test
 * waits for their editors to open before saving. The write then runs on the test thread. The
 * checks cover the project file, the scene data, the icon, the actor's first sprite frame and the
 * generated Haxe scripts.
 */
package callera.sw.io.write.resource;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.snippet.ISnippet;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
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
	
	/**
	 * Static so the event-thread lambda can hand the sprite ID out, since a lambda cannot assign a
	 * local of the enclosing method.
	 */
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
			SW.get().getWorkspace().openResource(AppFixture.addScene(game), true);
			return AppFixture.openNewMover(game);
		});
		// Polls for up to 20000 ms until both the mover and scene 0 are open in the workspace.
		AppFixture.waitFor(() -> SW.get().getWorkspace().isResourceOpen(mover) && SW.get().getWorkspace().isResourceOpen(game.getScene(0)), 20000);
		AppFixture.idle();
		
		AppFixture.saveGame();
		
		// Off the event thread, as the Run menu's worker writes it. The engine's folder plaf/haxe/
		// (absent from this repository) supplies the ad library it copies; the test lends one.
		File mochi = new File("plaf/haxe/mochi.swf");
		// True only when this test made both the folders and the file; mkdirs gives false if
		// plaf/haxe already exists, and then nothing is lent.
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
				// File.delete deletes nothing for a non-empty folder, so the folders go only if
				// this file was all they held.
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
