package callera.sw.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.lib.Game;
import callera.sw.Session;
import callera.sw.app.tasks.AuthenticateTaskTest;
import callera.sw.io.write.resource.BehaviorWriter;
import callera.sw.util.Locations;

/**
 * Run > Test, signed in, on a game made in the program: the game is saved, the preview sources
 * are written (FlashFileGenerator), compiled (GenerateSWFTask, BehaviorWriter, the compiler
 * stand-in) and preview/Game.swf is left on disk.
 */
public class PreviewJobsTest
{
	@TempDir
	static Path dir;
	
	@Test
	public void testGameBuildsThePreviewSWF() throws Exception
	{
		AppFixture.start(dir);
		AuthenticateTaskTest.signIn("pia");
		Session.instance().put(Session.PREVIEW_BROWSER, false);
		// The compiler keeps the preview folder of the workspace it was made in.
		BehaviorWriter.clearInstance();
		Game game = AppFixture.newGame("Runner");
		
		AppFixture.onEdt(() ->
		{
			AppFixture.addScene(game);
			new File(Locations.getFlashSWFLocation()).delete();
			SW_app().tryPreview(-1, false, false, false, -1, false);
			return null;
		});
		
		File swf = new File(Locations.getFlashSWFLocation());
		AppFixture.waitFor(() -> swf.length() > 0, 60000);
		
		String main = Files.readString(new File(Locations.getFlashDirectory(), "scripts/CalleraMain.as").toPath());
		assertTrue(main.contains("640"), main);
		// Previewing while signed in leaves the account's password out of the sources.
		assertFalse(main.contains(Session.instance().getPassword()), main);
		assertTrue(new File(Locations.getFlashDirectory(), "game/scenes.xml").exists());
	}
	
	private static App SW_app()
	{
		return callera.sw.SW.get().getApp();
	}
}
