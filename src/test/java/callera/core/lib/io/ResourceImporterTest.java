/*
 * Round-trips an actor type through a PNG. Export writes the first frame as the image and the
 * actor and its sprite as base64 XML metadata. Importing that XML adds a copy to the open game
 * under new IDs. Both ResourceImporter calls run on the event thread through GameFolders.edt.
 */
package callera.core.lib.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import callera.core.engine.actor.IActorType;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.sw.data.EditableAnimation;
import callera.sw.util.FileUtil;
import callera.sw.util.gfx.PNGUtils;

class ResourceImporterTest
{
	@TempDir
	Path ws;

	@Test
	void actorTypeIsExportedToPngAndImportedAgain() throws Exception
	{
		Game game = GameFolders.newGame(ws, "Export", false);
		IActorType hero = GameFolders.edt(() -> GameFolders.addActor(game));
		GameFolders.save(game);

		String png = ws.resolve("Hero.png").toString();
		GameFolders.edt(() ->
		{
			ResourceImporter.exportResource(hero, png);
			return null;
		});

		// The PNG shows the first frame and carries the actor and its sprite, as a drop reads it.
		String metadata = PNGUtils.readMetadataFromPNG(new FileInputStream(png));
		Element root = IO.readXMLFromString(new String(PNGUtils.fromBase64(metadata), "UTF-8"));
		assertEquals("actor", root.getAttribute("type"));
		assertEquals(16, FileUtil.readImage(new FileInputStream(png)).getWidth());

		Element actor = (Element) root.getElementsByTagName("actor").item(0);
		IActorType copy = GameFolders.edt(() -> (IActorType) ResourceImporter.importResource(null, actor, false));

		// Import gives both the actor and its sprite fresh IDs, so the copy sits beside the
		// original rather than replacing it, yet it keeps the name and the walk animation's frame
		// count and timing.
		assertNotEquals(hero.getID(), copy.getID());
		assertEquals("Hero", copy.getName());
		assertSame(copy, game.getResource(copy.getID()));
		assertNotEquals(hero.getSprite().getID(), copy.getSprite().getID());
		EditableAnimation walk = (EditableAnimation) copy.getSprite().getAnimation(0);
		assertEquals(2, walk.getNumFrames());
		assertEquals(250, walk.getDuration(1));
	}
}
