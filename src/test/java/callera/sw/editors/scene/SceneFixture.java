package callera.sw.editors.scene;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.shapes.ShapeResource;
import callera.core.engine.snippet.AttributeMap;
import callera.core.lib.FolderMap;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.actions.Actions;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableTile;
import callera.sw.data.EditableTileset;
import callera.sw.editors.scene.palette.TileBrush;
import callera.sw.util.Locations;

/**
 * A blank game in a temporary workspace with one 10 x 8 tile scene (32 px tiles), a tileset of two
 * tiles and one actor type, opened in the scene editor's main page as the program builds it.
 */
final class SceneFixture
{
	Game game;
	SceneModel scene;
	EditableTileset tileset;
	EditableTile grass;
	EditableTile rock;
	IActorType hero;

	SceneMainPage page;
	Designer canvas;
	EditorSceneModel model;

	static SceneFixture create(Path dir) throws Exception
	{
		SceneFixture f = new SceneFixture();
		edt(() -> f.build(dir));
		return f;
	}

	static void edt(Runnable r) throws Exception
	{
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeAndWait(r);
	}

	private void build(Path dir)
	{
		SW.get();
		Session.instance().getGlobalMap().put(Session.GLOBAL_WORKDIR, dir.toString());

		game = new Game(dir.toString(), -1, "scenetest", "", "2.0", 320, 256, 320, 256, 1.0, "1.0",
			false, "", 0, 0, -1, -1, "", false,
			new HashMap<>(), new HashMap<>(), new ArrayList<>(), new HashMap<>(),
			new AttributeMap(), new HashMap<>(), new ShapeResource(), new HashMap<>(), new HashMap<>(), new FolderMap(), new HashMap<>(),
			Color.BLACK, Color.WHITE, Color.GRAY, Color.BLACK, 0, 100, 10, 0, 0, 0,
			0, 0, 1f, 0, 0, 1f,
			"", "", 0, null,
			"", "", "1.0", 0, 60, 60,
			0, "", "",
			false, 0,
			0, false,
			null,
			false, false,
			"", Game.WEB_PROJECT, "",
			"", "", "",
			0, "", 0, 0, 0, 0,
			"", "",
			"",
			"", "",
			"", "");

		String location = Locations.getGameLocation(game);
		new File(location, "scenes").mkdirs();
		G.setCurrentGame(game);
		G.setCurrentGameURL(location);

		tileset = new EditableTileset(Reference.createReference(game.getNextResourceID()));
		tileset.setName("Ground");
		game.addResource(tileset);
		grass = EditableTile.createBlankTile(tileset);
		tileset.addTile(grass);
		rock = EditableTile.createBlankTile(tileset);
		tileset.addTile(rock);

		hero = IActorType.createNewActorType(game);
		hero.setName("Hero");
		game.addResource(hero);

		scene = new SceneModel(0, "Level", "", "standard", 320, 256, 1, -32, -32, 384, 320, 32, 32, 1,
			new Reference[0], new Reference[0], null, "", 0,
			new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(),
			0, 10, -1);
		scene.markAsLoaded();
		game.getSceneMap().put(0, scene);

		open(scene);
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

	private AbstractButton find(Container c, String key)
	{
		for(Component child : c.getComponents())
		{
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
		int px = (int) ((x - canvas.getWrapper().x) * canvas.getZoomScale());
		int py = (int) ((y - canvas.getWrapper().y) * canvas.getZoomScale());
		canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, px, py, 1, false, MouseEvent.BUTTON1));
	}

	void click(int x, int y)
	{
		mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, 0);
	}

	void drag(int x1, int y1, int x2, int y2)
	{
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, MouseEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.BUTTON1_DOWN_MASK);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 0);
	}

	EditableTile tileAt(int layer, int col, int row)
	{
		return model.getTileAt(layer, col, row) == null ? null : model.getTileAt(layer, col, row).getTile();
	}

	void undo()
	{
		canvas.getSelectionController().deselect();
		canvas.getUndoManager().undo();
	}

	void redo()
	{
		canvas.getSelectionController().deselect();
		canvas.getUndoManager().redo();
	}
}
