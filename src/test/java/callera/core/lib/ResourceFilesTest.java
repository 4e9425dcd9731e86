/*
 * Each test builds resources in a fresh game on the event thread, then saves, reopens and checks
 * fields and files on disk. The first covers an actor with its sprite, a tileset, a background, a
 * bitmap font and a sound. The second renders a font for devices and reads the .fnt text it
 * writes. The third checks that a tileset with a part-filled last row keeps every tile.
 */
package callera.core.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.shapes.ShapeFactory;
import callera.core.engine.sound.ISoundClip;
import callera.core.physics.util.PolygonDef;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableBackground;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableSprite;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.io.write.resource.FontWriter;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;

/**
 * Every kind of resource, made in a new game, saved and read back from the game folder.
 */
class ResourceFilesTest
{
	@TempDir
	Path ws;

	@Test
	void everyResourceTypeIsSavedAndReadBack() throws Exception
	{
		Game made = GameFolders.newGame(ws, "Resources", false);
		// Returns only IDs, because each resource is looked up again by ID in the reopened game.
		int[] ids = GameFolders.edt(() ->
		{
			IActorType hero = GameFolders.addActor(made);

			EditableTileset tiles = new EditableTileset(Reference.createReference(made.getNextResourceID()));
			tiles.setName("Ground");
			// Two frames across and one down hold exactly the two blank tiles added.
			tiles.setFramesAcross(2);
			tiles.setFramesDown(1);
			tiles.addTile(EditableTile.createBlankTile(tiles));
			tiles.addTile(EditableTile.createBlankTile(tiles));
			tiles.markAsMustWrite();
			made.addResource(tiles);

			Reference bgRef = Reference.createReference(made.getNextResourceID());
			// One 100 ms frame of a 16x16 cyan image, which is why the background reads back 16
			// wide.
			EditableAnimation sky = new EditableAnimation(bgRef, true, new int[] {100}, new BufferedImage[] {GameFolders.image(Color.CYAN)}, new BufferedImage[0]);
			EditableBackground bg = new EditableBackground(bgRef, sky);
			bg.setName("Sky");
			made.addResource(bg);

			// The first argument holds the font settings, one per line; size=20 is what getSize
			// returns after reopening.
			EditableFont font = new EditableFont("size=20\ncolor=ff0000\n", "Big", "", false, -1, 0, Reference.createReference(made.getNextResourceID()));
			font.markAsMustWrite();
			made.addResource(font);

			// A 3-byte sound saved as "wav"; after saving, resources/<id>.wav must be exactly 3
			// bytes long.
			ISoundClip beep = new ISoundClip(Reference.createReference(made.getNextResourceID()), "Beep", "", false, -1, "wav", false, false);
			beep.setBytes(new byte[] {1, 2, 3});
			beep.markAsMustWrite();
			made.addResource(beep);

			return new int[] {hero.getID(), hero.getSprite().getID(), tiles.getID(), bg.getID(), font.getID(), beep.getID()};
		});

		// Saving after the lambda writes everything added above, not just what newGame saved.
		GameFolders.save(made);
		Game game = GameFolders.open(made);

		IActorType hero = (IActorType) game.getResource(ids[0]);
		assertEquals("Hero", hero.getName());
		assertEquals(ids[1], hero.getSpriteReference().getID());
		assertEquals(1, hero.getBody().bodyType);
		assertEquals(0.5f, hero.getBody().restitution);

		EditableSprite sprite = (EditableSprite) hero.getSprite();
		EditableAnimation walk = (EditableAnimation) sprite.getAnimation(0);
		assertEquals("Walk", walk.getName());
		assertEquals(2, walk.getNumFrames());
		assertEquals(250, walk.getDuration(1));
		// The second frame's pixel must keep its source blue, which shows both frame order and
		// pixel data survived.
		assertEquals(Color.BLUE.getRGB(), ((BufferedImage) walk.getImage(1)).getRGB(8, 8));
		PolygonDef box = (PolygonDef) walk.getShape(0).getShape();
		// Vertex lists are compared as strings, so every coordinate is checked in order.
		assertEquals(ShapeFactory.createBox(0, 0, 16, 8).getVertexList().toString(), box.getVertexList().toString());

		EditableTileset tiles = (EditableTileset) game.getResource(ids[2]);
		assertEquals(2, tiles.getNumTiles());
		// 32 is the tile width the reopened set reports; this test never sets it.
		assertEquals(32, tiles.getTileWidth());

		EditableBackground bg = (EditableBackground) game.getResource(ids[3]);
		assertEquals("Sky", bg.getName());
		assertEquals(16, bg.getWidth());

		EditableFont font = (EditableFont) game.getResource(ids[4]);
		assertEquals(20, font.getSize());
		// The settings give no chars line, and the loaded font reports a 95-character alphabet.
		assertEquals(95, font.getAlphabet().length());
		assertTrue(font.getHeight() > 0);

		ISoundClip beep = (ISoundClip) game.getResource(ids[5]);
		assertEquals("wav", beep.getType());
		assertEquals(3, new File(Locations.getGameLocation(game) + "/resources/" + ids[5] + ".wav").length());
	}

	@Test
	void fontBitmapIsRenderedForDevices() throws Exception
	{
		// true makes a mobile project, so device font files are expected under ios.
		Game game = GameFolders.newGame(ws, "Fonts", true);
		EditableFont font = new EditableFont("size=12\nchars=0-9\n", "Digits", "", false, -1, 0, Reference.createReference(5));
		GameFolders.edt(() ->
		{
			FontWriter.convertFont(font, true);
			return null;
		});

		// font5 comes from Reference 5; the range 0-9 must give ten characters, including 57, the
		// code of '9'.
		String fnt = new String(Files.readAllBytes(Path.of(Locations.getGameLocation(game), "ios", "font5@2x.fnt")));
		assertTrue(fnt.contains("chars count=10"));
		assertTrue(fnt.contains("char id=57 "));
		assertTrue(new File(Locations.getGameLocation(game), "ios/font5@2x.png").length() > 0);
	}

	@Test
	void tilesetWithAPartialLastRowKeepsEveryTile() throws Exception
	{
		Game made = GameFolders.newGame(ws, "Tiles", false);
		int id = GameFolders.edt(() ->
		{
			EditableTileset tiles = new EditableTileset(Reference.createReference(made.getNextResourceID()));
			tiles.setName("Ground");
			tiles.setFramesAcross(2);
			// A 2x2 sheet with three tiles leaves the last row half filled.
			tiles.setFramesDown(2);
			tiles.addTile(EditableTile.createBlankTile(tiles));
			tiles.addTile(EditableTile.createBlankTile(tiles));
			tiles.addTile(EditableTile.createBlankTile(tiles));
			tiles.markAsMustWrite();
			made.addResource(tiles);
			return tiles.getID();
		});

		GameFolders.save(made);
		Game game = GameFolders.open(made);

		// The third tile sits in a row of its own, which the sheet holds too.
		assertEquals(3, ((EditableTileset) game.getResource(id)).getNumTiles());
		// Two rows of 32-pixel tiles give a 64-pixel sheet, which shows the half-filled row was
		// written.
		assertEquals(64, FileUtil.readImage(new File(Locations.getGameLocation(game) + "/resources/" + id + ".png")).getHeight());
	}
}
