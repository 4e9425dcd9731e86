/*
 * One game with a scene is made once for the class and shared by every test, with the account
 * "frank" signed in. Each job is started on the event thread inside a DialogAnswerer that answers
 * its choosers and confirmations. Results are checked on disk: the exported file, the server data
 * folder, game.xml and the Chrome zip location. The Chrome test writes over the preview SWF
 * location, which the export test compares against.
 */
package callera.sw.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.lib.G;
import callera.core.lib.Game;
import callera.sw.OnlineFixture;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.io.write.resource.BehaviorWriter;
import callera.sw.app.tasks.AuthenticateTaskTest;
import callera.sw.app.tasks.ShareTask;
import callera.sw.io.write.resource.ChromeWriter;
import callera.sw.util.Locations;

/**
 * Publishing a game made in the program: export the SWF to a chosen file, publish it to the arcade
 * of the stand-in server (owner check, upload, finish dialog, game ID kept), build the Chrome Web
 * Store zip, and the standalone and iOS exports stopping at their upsells when not subscribed.
 */
public class PublishJobsTest
{
	@TempDir
	static Path dir;
	
	static Game game;
	
	@BeforeAll
	static void makeGame() throws Exception
	{
		// Static @TempDir and @BeforeAll give every test the same workspace and game.
		AppFixture.start(dir);
		Session.instance().put(Session.PREVIEW_BROWSER, false);
		AuthenticateTaskTest.signIn("frank");
		// The compiler keeps the preview folder of the workspace it was made in.
		BehaviorWriter.clearInstance();
		game = AppFixture.newGame("Jumper");
		
		AppFixture.onEdt(() ->
		{
			AppFixture.addScene(game);
			return null;
		});
	}
	
	@Test
	public void exportSWFAndPublishToTheArcade() throws Exception
	{
		File out = dir.resolve("Jumper-export.swf").toFile();
		
		// The chooser receives out as the target file, and any other dialog gets its Yes button
		// pressed.
		try(DialogAnswerer a = new DialogAnswerer(out, "Yes"))
		{
			AppFixture.onEdt(() -> { SW.get().getApp().exportToSWF(true, null); return null; });
			AppFixture.waitFor(() -> out.length() > 0, 60000);
			// The exported file must be byte-for-byte the SWF at the preview location.
			assertArrayEquals(Files.readAllBytes(new File(Locations.getFlashSWFLocation()).toPath()), Files.readAllBytes(out.toPath()));
			
			AppFixture.onEdt(() -> { SW.get().getApp().tryPublishToSite(); return null; });
			// A game ID above zero shows the upload finished. The finish dialog is then awaited by
			// its localised title among the recorded dialog texts.
			AppFixture.waitFor(() -> G.getGame().getGameID() > 0, 60000);
			AppFixture.waitFor(() -> a.seen.stream().anyMatch(s -> s.contains(callera.sw.loc.LanguagePack.get().get("publish.finish.title"))), 20000);
		}
		
		Properties arcade = new Properties();
		// The server stores the arcade entry under the new game ID, as a properties file naming
		// the game and its owner.
		arcade.load(new FileInputStream(new File(OnlineFixture.data(), "arcade/" + G.getGame().getGameID() + ".properties")));
		assertEquals("Jumper", arcade.getProperty("gameName"));
		assertEquals("frank", arcade.getProperty("owner"));
		assertTrue(Files.readString(new File(Locations.getGameLocation(game), "game.xml").toPath()).contains("gameid=\"" + G.getGame().getGameID() + "\""));
	}
	
	@Test
	public void anSWFUploadToAResourceKeepsItsID() throws Exception
	{
		// A ShareTask built with ID 7 must report 7 as its online ID.
		assertEquals(7, AppFixture.onEdt(() -> new ShareTask(7, true).getOnlineID()));
	}
	
	@Test
	public void chromeZipAndUpsellsForStandaloneAndIOS() throws Exception
	{
		File icon = new File(Locations.getGameLocation(game), "logo.png");
		// A blank 16×16 ARGB image serves as both the 16 and 128 icon.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", icon);
		game.cwsName = "Jumper";
		game.cwsIcon16 = icon.getPath();
		game.cwsIcon128 = icon.getPath();
		File swf = new File(Locations.getFlashSWFLocation());
		// A few bytes are written as the SWF, so the zip is built without running a compile.
		Files.write(swf.toPath(), new byte[] {'F', 'W', 'S', 9});
		// Deleting the zip first means the length check only passes for a zip made by this call.
		new File(Locations.getChromeLocation()).delete();
		
		// The zip is made; the chooser that asks where to copy it is cancelled.
		try(DialogAnswerer a = new DialogAnswerer(null))
		{
			AppFixture.onEdt(() -> { ChromeWriter.createChromeApp(game, swf); return null; });
		}
		
		assertTrue(new File(Locations.getChromeLocation()).length() > 0);
		
		// Signed in but not subscribed: standalone export stops at the upsell.
		try(DialogAnswerer a = new DialogAnswerer(null))
		{
			AppFixture.onEdt(() -> { SW.get().getApp().exportToAIR(); return null; });
			// Each upsell is a non-chooser dialog: it is recorded and then hidden, so the count
			// rising to 1 and then 2 marks each export stopping.
			AppFixture.waitFor(() -> a.seen.size() == 1, 10000);
			
			// and an iOS App Store build stops at the iOS upsell.
			AppFixture.onEdt(() -> { SW.get().getApp().exportToIPA(false); return null; });
			AppFixture.waitFor(() -> a.seen.size() == 2, 10000);
		}
	}
}
