/*
 * Builds a saved game with one tileset and one actor type, then overwrites scene 0's files with
 * handmade XML and run-length tile data. It reopens the game, loads the scene, and checks what the
 * reader made of each part. writeScene does this for any header, so the second test reuses it with
 * the width removed to see the load fail.
 */
package callera.core.lib.io.read;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.core.lib.actor.ActorInstance;
import callera.core.lib.background.GradientBackground;
import callera.core.lib.joints.CalleraJointDef;
import callera.core.lib.scene.Region;
import callera.core.lib.scene.SceneModel;
import callera.core.lib.scene.TerrainLayer;
import callera.core.physics.dynamics.joints.PrismaticJointDef;
import callera.core.physics.util.PolygonDef;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.util.Locations;

/**
 * A scene saved in the game folder (scenes/0.xml and the run-length tiles of scenes/0.scn) read
 * back through the scene model.
 */
class SceneReaderTest
{
	@TempDir
	Path ws;

	/**
	 * These are set inside the event-thread lambda, which cannot assign locals, and are read
	 * afterwards to fill the IDs into the files.
	 */
	private Game game;
	private EditableTileset tiles;
	private IActorType hero;

	private SceneModel writeScene(String header) throws Exception
	{
		game = GameFolders.newGame(ws, "Scenes", false);
		GameFolders.edt(() ->
		{
			tiles = new EditableTileset(Reference.createReference(game.getNextResourceID()));
			tiles.setName("Ground");
			tiles.setFramesAcross(1);
			tiles.setFramesDown(1);
			tiles.addTile(EditableTile.createBlankTile(tiles));
			tiles.markAsMustWrite();
			game.addResource(tiles);
			hero = GameFolders.addActor(game);
			game.getSceneMap().put(0, new SceneModel(0, "Level", "", "1.0"));
			return null;
		});
		GameFolders.save(game);

		String dir = Locations.getGameLocation(game) + "/scenes/";
		// The files are written after the save, so nothing the save writes for scene 0 replaces
		// them; HERO becomes the actor type's ID, while actor 999 is left naming no type.
		Files.write(Path.of(dir + "0.xml"), header.replace("TSET", "" + tiles.getID()).replace("HERO", "" + hero.getID()).getBytes(StandardCharsets.UTF_8));

		// One layer, 3 x 2 tiles: a run of 4 of tile 0 over the row end, then 2 empty cells.
		try(DataOutputStream out = new DataOutputStream(new FileOutputStream(dir + "0.scn")))
		{
			out.writeInt(8 + 2 * SceneReader.RLETILE_BYTE_COUNT);
			out.writeInt(0);
			out.writeInt(0);
			// A run is four shorts whose last is its length; this first run names the tileset's ID
			// and tile 0.
			out.writeShort(0); out.writeShort(tiles.getID()); out.writeShort(0); out.writeShort(4);
			// The second run writes -1 where the first names tileset and tile, which the reader
			// leaves as empty cells; 4 + 2 = 6 cells fill the 3 x 2 layer.
			out.writeShort(0); out.writeShort(-1); out.writeShort(-1); out.writeShort(2);
			out.writeByte(0);
		}

		// The reopened game reads scene 0 from the files just written, and load runs on the event
		// thread with the rest of the model work.
		Game opened = GameFolders.open(game);
		return GameFolders.edt(() ->
		{
			SceneModel s = opened.getScene(0);
			s.load();
			return s;
		});
	}

	/**
	 * 96 x 64 at 32 x 32 tiles gives the 3 x 2 layer that the .scn data fills; the region's pts
	 * read as 3 points and then their pairs (0,0), (30,0), (30,40).
	 */
	private static final String SCENE = "<scene id='0' name='Level' desc='' type='standard' width='96' height='64' depth='1' tilew='32' tileh='32' tiled='1'"
		+ " gravx='0' gravy='10' eventsnippetid='-1' revision='' savecount='1' format='2.1'>"
		+ "<layers><layer id='0' name='Front' color='255,0,0' order='0'/></layers>"
		+ "<grad-bg r1='255' g1='0' b1='0' r2='0' g2='0' b2='255'/>"
		+ "<joints><SLIDING_JOINT id='1' name='Slide' a1='0' a2='0' anchor1='center' anchor2='center' collide='false'"
		+ " limit='true' motor='false' lower='0' upper='10' force='5' speed='1' x='0' y='1'/></joints>"
		+ "<regions><region id='0' name='Zone' type='poly' r='0' g='255' b='0' x='10' y='20' w='30' h='40' pts='3,0,0,30,0,30,40'/></regions>"
		+ "<terrainRegions><terrainRegion id='0' name='Floor' group='1' type='box' r='0' g='0' b='255' x='0' y='32' w='96' h='32'/></terrainRegions>"
		+ "<actors><actor aid='0' name='Hero 0' x='32' y='0' z='0' a='90' c='false' sx='2' sy='1' group='3' id='HERO'/>"
		+ "<actor aid='1' name='Lost' x='0' y='0' z='0' a='0' c='false' sx='1' sy='1' group='3' id='999'/></actors>"
		+ "</scene>";

	@Test
	void sceneIsReadWithLayersTilesRegionsJointsAndActors() throws Exception
	{
		SceneModel s = writeScene(SCENE);

		assertEquals(96, s.getWidth());
		assertEquals(10f, s.getYGravity());
		assertEquals(255, ((GradientBackground) s.getColorBackground()).getR1());

		// Runs wrap over the row end: row 0 full, row 1 one tile then empty cells.
		TerrainLayer layer = s.getTerrain().getAllLayers().iterator().next();
		// getTileAt takes column then row, so the run of 4 covers (0,0), (1,0), (2,0) and (0,1).
		assertEquals(0, ((EditableTile) layer.getTileAt(2, 0)).getTileID());
		assertEquals(0, ((EditableTile) layer.getTileAt(0, 1)).getTileID());
		assertNull(layer.getTileAt(1, 1));
		assertNull(layer.getTileAt(2, 1));

		Region zone = s.getRegions().iterator().next();
		assertEquals(10, zone.getX());
		assertEquals(30, zone.getWidth());
		// Vertex 1 is the second pair, (30, 0).
		assertEquals(30f, ((PolygonDef) zone.getShape()).getVertexArray()[1].x);
		assertEquals(1, s.getTerrainRegions().iterator().next().getGroupID());

		CalleraJointDef j = s.getJoints().iterator().next();
		// The joint's x='0' y='1' becomes its first local axis, so y is 1.
		assertEquals(1f, ((PrismaticJointDef) j).localAxis1.y);

		// The actor whose type the game lacks is dropped.
		assertEquals(1, s.getActors().size());
		ActorInstance a = (ActorInstance) s.getActor(0);
		assertEquals("Hero", a.getActorType().getName());
		assertEquals(90f, a.getAngle());
		assertEquals(2f, a.getScaleX());
	}

	@Test
	void sceneWithoutRequiredSizeIsNotRead() throws Exception
	{
		// Without a width the load throws, and the exception escapes writeScene through
		// GameFolders.edt.
		assertThrows(Exception.class, () -> writeScene(SCENE.replace("width='96' ", "")));
	}
}
