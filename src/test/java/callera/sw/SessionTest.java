/*
 * Starts the app on an old workspace holding a game folder and a saved setting, then moves the
 * workspace while changing that setting. It polls until the session names the new folder and the
 * prefs there hold the later value. Only then does it check the copied game and the global
 * settings file.
 */
package callera.sw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.app.AppFixture;
import callera.sw.util.Loader;
import callera.sw.util.Locations;

/**
 * Preferences > Workspace Folder, as the dialog applies it: the prefs, games and extensions move
 * to the new folder, which the global settings file then names.
 */
public class SessionTest
{
	@TempDir
	Path dir;
	
	@Test
	public void changingTheWorkspaceCopiesItAndRemembersIt() throws Exception
	{
		Path old = dir.resolve("old");
		AppFixture.start(old);
		AppFixture.onEdt(() -> { if(callera.core.lib.G.getGame() != null) SW.get().getApp().closeGame(); return null; });
		
		new File(Locations.getGameDirectory("Kept")).mkdirs();
		new File(Locations.getGameDirectory("Kept"), "game.xml").createNewFile();
		Session.instance().put("perf.tint", "false");
		Session.instance().save();
		
		String target = dir.resolve("new").toString();
		new File(target).mkdirs();
		// As the dialog does, a setting is changed and saved after the move has started: the moved boot.txt holds it.
		AppFixture.onEdt(() -> { Session.instance().setWorkspaceDir(target, false); Session.instance().put("perf.tint", "true"); Session.instance().save(); return null; });
		AppFixture.waitFor(() ->
		{
			HashMap<String, Object> boot = new HashMap<String, Object>();
			Loader.readLocalDictionary(Locations.getPrefsLocation(), boot);
			// The workspace is stored with a trailing slash. The prefs file is re-read on every
			// poll because the move finishes in the background, before or after the second save.
			return Session.instance().getWorkspaceDir().equals(target + "/") && "true".equals(boot.get("perf.tint"));
		}, 30000);
		// Lets event-thread work queued by the move finish before the folders are checked.
		AppFixture.idle();
		
		assertTrue(Locations.getGamesLocation().startsWith(target));
		assertTrue(new File(Locations.getGameDirectory("Kept"), "game.xml").exists());
		
		HashMap<String, Object> global = new HashMap<String, Object>();
		Loader.readLocalDictionary(Locations.GLOBAL_PREFS, global);
		assertEquals(target + "/", global.get(Session.GLOBAL_WORKDIR));
	}
}
