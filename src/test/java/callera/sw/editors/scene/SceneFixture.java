/*
 * Builds a saved blank game with a tileset, an actor type and one scene, and opens that scene in
 * SceneMainPage. It then gives the scene tests ways to act on the editor as a user would. Clicks,
 * drags and tool picks go through the real components: points are given in scene units and
 * converted to canvas pixels, and tool buttons are found by the Action they carry. Building and
 * acting are meant to run on the event thread through edt.
 */
package callera.sw.editors.scene;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.actions.Actions;
import callera.sw.app.AppFixture;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.editors.animation.FrameImportDialog;
import callera.sw.editors.scene.palette.TileBrush;
import callera.sw.util.Locations;

/**
 * A blank game, saved by the running program in a temporary workspace, with one 10 x 8 tile scene
 * (32 px tiles), a tileset of two tiles and one actor type; the scene is opened in the scene
 * editor's main page as SceneTab builds it.
 */
final class SceneFixture
{
	Game game;
	SceneModel scene;
	EditableTileset tileset;
	EditableTile grass;
	EditableTile rock;
	IActorType hero;

	/**
	 * Set by open() and replaced whenever another scene model is opened.
	 */
	SceneMainPage page;
	Designer canvas;
	EditorSceneModel model;

	static SceneFixture create(Path dir) throws Exception
	{
		SceneFixture f = new SceneFixture();
		f.game = GameFolders.newGame(dir, "Scenes", false);
		// The build runs on the event thread, and idle lets the new editor settle before a test
		// starts.
		edt(() -> f.build());
		AppFixture.idle();
		return f;
	}

	static void edt(Runnable r) throws Exception
	{
		// Runs inline when already on the event thread, because invokeAndWait throws when it is
		// called from that thread.
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeAndWait(r);
	}

	private void build()
	{
		tileset = addTileset(game);
		grass = tileset.getTiles().get(0);
		rock = tileset.getTiles().get(1);

		hero = GameFolders.addActor(game);
		// The actor editor gives the sprite its frame size.
		hero.getSprite().setWidth(16);
		hero.getSprite().setHeight(16);

		scene = new SceneModel(0, "Level", "", "standard", 320, 256, 1, -32, -32, 384, 320, 32, 32, 1,
			new Reference[0], new Reference[0], null, "", 0,
			new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(),
			0, 10, -1);
		// The scene is marked loaded, registered under ID 0, and given a scenes folder, so the
		// save test has a place to write 0.xml.
		scene.markAsLoaded();
		game.getSceneMap().put(0, scene);
		new File(Locations.getGameLocation(game), "scenes").mkdirs();

		open(scene);
	}

	/**
	 * A tileset of two 32 px tiles cut from one sheet, as the tileset editor imports it.
	 */
	static EditableTileset addTileset(Game game)
	{
		// A 64 x 32 sheet, with its left half green and its right half gray, is cut into two 32 px
		// tiles, and the colours keep the two tiles distinct.
		BufferedImage sheet = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = sheet.createGraphics();
		g.setColor(Color.GREEN);
		g.fillRect(0, 0, 32, 32);
		g.setColor(Color.GRAY);
		g.fillRect(32, 0, 32, 32);
		g.dispose();

		EditableTileset tiles = new EditableTileset(Reference.createReference(game.getNextResourceID()));
		tiles.setName("Ground");
		FrameImportDialog.addTiles(tiles, FrameImportDialog.cutSheet(sheet, 1, 2, 0, 0, 0, 0, false), null, 2);
		tiles.markAsMustWrite();
		game.addResource(tiles);
		return tiles;
	}

	/**
	 * Builds the main page of a scene editor for the scene, as SceneTab does.
	 */
	void open(SceneModel s)
	{
		page = new SceneMainPage(null, new BottomSceneBar(), CalleraDoc.createNormalDocument(s), SW.get(), s);
		canvas = page.getCanvas();
		model = canvas.getModel();
	}

	TileBrush brush(EditableTile... tiles)
	{
		ArrayList<EditableTile> list = new ArrayList<EditableTile>();

		for(EditableTile t : tiles)
			list.add(t);

		return new TileBrush(tiles.length, 1, list);
	}

	/**
	 * Clicks the tool bar button of the tool, as the user picks it.
	 */
	void pickTool(String key)
	{
		AbstractButton b = find(page, key);
		b.doClick(0);
	}

	AbstractButton find(Container c, String key)
	{
		for(Component child : c.getComponents())
		{
			// A button matches when it carries the same Action object registered for the key. The
			// search is depth-first through nested containers and returns null when nothing
			// matches.
			if(child instanceof AbstractButton && ((AbstractButton) child).getAction() == Actions.getAction(key))
				return (AbstractButton) child;

			if(child instanceof Container)
			{
				AbstractButton b = find((Container) child, key);

				if(b != null)
					return b;
			}
		}

		return null;
	}

	/**
	 * Sends a mouse event at a point given in scene units, as the canvas receives it.
	 */
	void mouse(int id, int x, int y, int modifiers)
	{
		// Subtracts the wrapper's origin and scales by the zoom; for example, with the wrapper at
		// x 0 and zoom 2, scene x 70 becomes pixel 140.
		int px = (int) ((x - canvas.getWrapper().x) * canvas.getZoomScale());
		int py = (int) ((y - canvas.getWrapper().y) * canvas.getZoomScale());
		canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, px, py, 1, false, MouseEvent.BUTTON1));
	}

	void click(int x, int y)
	{
		// The press carries the button-1 down mask and the release carries none, as in a real left
		// click.
		mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 0);
	}

	void drag(int x1, int y1, int x2, int y2)
	{
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1_DOWN_MASK);
		// The drag passes through the midpoint before the end, so the canvas sees a continuous
		// stroke; for example, a drag from x 10 to x 110 passes x 60.
		mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, MouseEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 0);
	}

	EditableTile tileAt(int layer, int col, int row)
	{
		// An empty cell gives null instead of a placed-tile object.
		return model.getTileAt(layer, col, row) == null ? null : model.getTileAt(layer, col, row).getTile();
	}

	void undo()
	{
		// The selection is cleared before each undo and redo, so the step runs with nothing
		// selected.
		canvas.getSelectionController().deselect();
		canvas.getUndoManager().undo();
	}

	void redo()
	{
		canvas.getSelectionController().deselect();
		canvas.getUndoManager().redo();
	}
}
