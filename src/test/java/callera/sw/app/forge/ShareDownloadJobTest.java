/*
 * Runs the share-and-download round trip end to end. share builds and saves a tileset on the event
 * thread, starts the share flow, and polls until the store shows that tileset's page. The test
 * then lists the newest tilesets, checks that the top entry is the one just shared, and downloads
 * it into a second game. GUI work always goes through AppFixture.onEdt, with AppFixture.idle
 * between steps so queued work finishes first. The static workspace and the forge center that
 * sharing opens are shared across the class, so the center is closed once, in closeForge.
 */
package callera.sw.app.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.api.Reference;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.sw.SW;
import callera.sw.app.AppFixture;
import callera.sw.app.DialogAnswerer;
import callera.sw.app.center.AbstractPage;
import callera.sw.app.tasks.AuthenticateTaskTest;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;

/**
 * A tileset shared from one game (ShareTask: owner check, license, publish, upload, resource page)
 * is found in the store and downloaded into another game (ForgeDownloader).
 */
public class ShareDownloadJobTest
{
	@TempDir
	static Path dir;
	
	@AfterAll
	static void closeForge() throws Exception
	{
		AppFixture.idle();
		// onEdt takes a callable that returns a value, so the lambda returns null.
		AppFixture.onEdt(() -> { SW.get().getApp().forceForgeCenterToClose(); return null; });
	}
	
	/**
	 * Adds a two-tile tileset to the open game, saves it and shares it as its Share action does
	 * (the license dialog answered with its first choice), and waits until its resource page opens
	 * in the store.
	 */
	static EditableTileset share(Game game, String name) throws Exception
	{
		EditableTileset tiles = AppFixture.onEdt(() ->
		{
			// A fresh resource ID from the game keeps the tileset from clashing with resources it
			// already has.
			EditableTileset t = new EditableTileset(Reference.createReference(game.getNextResourceID()));
			t.setName(name);
			t.setTileWidth(32);
			t.setTileHeight(32);
			// Two frames across by one down matches the two blank tiles added below.
			t.setFramesAcross(2);
			t.setFramesDown(1);
			t.markAsLoaded();
			t.markAsMustWrite();
			game.addResource(t);
			t.addTile(EditableTile.createBlankTile(t));
			t.addTile(EditableTile.createBlankTile(t));
			SW.get().getApp().saveGame(null);
			return t;
		});
		AppFixture.idle();
		
		// Opened only around the share steps, so its answers cover the license dialog and stop
		// before the caller goes on.
		try(DialogAnswerer a = new DialogAnswerer(null))
		{
			AppFixture.onEdt(() -> AbstractPage.shareGeneric(tiles, false));
			// The online ID stays at 0 or below until the upload has given the tileset one.
			AppFixture.waitFor(() -> tiles.getOnlineID() > 0, 30000);
			AppFixture.waitFor(() -> SW.get().getApp().getForgeCenter().getCurrentURL().equals("forge://resource/" + tiles.getOnlineID() + "/"), 30000);
			// The page type and its resource ID are checked as well, so a URL change alone is not
			// taken as the page being open.
			AppFixture.waitFor(() -> SW.get().getApp().getForgeCenter().getCurrentPage() instanceof SingleResourcePage
				&& ((SingleResourcePage) SW.get().getApp().getForgeCenter().getCurrentPage()).getResource().getID() == tiles.getOnlineID(), 30000);
			AppFixture.idle();
		}
		
		return tiles;
	}
	
	@Test
	public void shareFromOneGameAndDownloadIntoAnother() throws Exception
	{
		AppFixture.start(dir);
		AuthenticateTaskTest.signIn("hank");
		Game source = AppFixture.newGame("Source");
		
		EditableTileset tiles = share(source, "Stones");
		
		int id = tiles.getOnlineID();
		// With the "new" order, index 0 is expected to be the tileset just shared.
		OnlinePageListModel list = new OnlinePageListModel("tileset", false, "new", false, null);
		list.refresh();
		OnlineResource r = (OnlineResource) list.get(0);
		assertEquals(id, r.getID());
		assertEquals("Stones", r.getName());
		
		Game target = AppFixture.newGame("Target");
		// The second game starts with no tilesets, so the single tileset waited for below can only
		// come from the download.
		assertEquals(0, target.getAllTilesets().size());
		
		try(DialogAnswerer a = new DialogAnswerer(null))
		{
			AppFixture.onEdt(() -> new ForgeDownloader().download(null, r, false, false));
			// G.getGame() reads whichever game is open, which after newGame is the target.
			AppFixture.waitFor(() -> G.getGame().getAllTilesets().size() == 1, 30000);
		}
		
		EditableTileset got = G.getGame().getAllTilesets().get(0);
		assertEquals("Stones", got.getName());
		// Checks for at least two tiles, not exactly two, and puts the actual count in the failure
		// message.
		assertTrue(got.getTiles().size() >= 2, "" + got.getTiles().size());
	}
}
