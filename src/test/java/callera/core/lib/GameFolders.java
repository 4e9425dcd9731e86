/*
 * Test helpers that run the program's own code for games. newGame starts the fixture, closes any
 * open game, builds a blank Game and saves it; save and open rerun the writer and the loader.
 * image and addActor make resources for tests. Every step that touches program state runs on the
 * Swing event thread through edt, which returns the callable's value or rethrows its exception on
 * the calling thread.
 */
package callera.core.lib;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.input.IControl;
import callera.core.engine.shapes.ShapeEntry;
import callera.core.engine.shapes.ShapeFactory;
import callera.core.engine.shapes.ShapeResource;
import callera.core.engine.snippet.AttributeMap;
import callera.core.physics.util.CollisionGroup;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.AppFixture;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableSprite;
import callera.sw.data.Frame;
import callera.sw.io.write.MasterWriter;
import callera.sw.util.Locations;

/**
 * Game folders in a temporary workspace of the running program (AppFixture), made, saved and
 * opened the way the program does it: a blank game built as the new-game dialog builds it and
 * written by MasterWriter, opened as OpenGameTask opens it.
 */
public final class GameFolders
{
	private GameFolders()
	{
	}

	public static <T> T edt(Callable<T> c) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<T>();
		// invokeAndWait returns only after r has run, so reading these references afterwards sees
		// what the event thread stored.
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		// Exceptions are caught inside the Runnable, so the caller gets the original one rather
		// than one wrapped by invokeAndWait.
		Runnable r = () ->
		{
			try
			{
				result.set(c.call());
			}

			catch(Exception e)
			{
				error.set(e);
			}
		};

		// invokeAndWait cannot be called from the event thread itself, so there the callable runs
		// directly.
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeAndWait(r);

		if(error.get() != null)
			throw error.get();

		return result.get();
	}

	/**
	 * A new blank game, as GamePropertiesDialog.createNewGame builds it, saved by MasterWriter.
	 */
	public static Game newGame(Path workspace, String name, boolean mobile) throws Exception
	{
		AppFixture.start(workspace);

		return edt(() ->
		{
			// One game is open at a time: the one open in the program is closed first, as
			// AppFixture.newGame does, so its game center does not save over this one.
			if(SW.get().getApp().getGameCenter() != null)
				SW.get().getApp().closeGame();

			// Points the session's temp path at a folder inside the test workspace.
			new File(workspace.toFile(), "temp").mkdirs();
			Session.instance().put(Session.CALLERA_TEMP_PATH, workspace.resolve("temp").toString());

			HashMap<Integer, IControl> controls = new HashMap<Integer, IControl>();
			// GameFilesTest checks that these two controls and the collision group come back after
			// saving and opening.
			controls.put(0, new IControl("up", 38, 0));
			controls.put(1, new IControl("enter", 10, 1));

			ArrayList<CollisionGroup> cgroups = new ArrayList<CollisionGroup>();
			cgroups.add(new CollisionGroup(3, 3, true));

			// Only the name and the project type chosen by mobile follow the arguments; everything
			// else, such as the 640 by 480 screen, is the same for every test game.
			Game game = new Game(Locations.getGameDirectory(name), -1, name, "A test game", "2.0", 640, 480, 640, 480, 1.0, "1.0",
				false, "", 0, 0, -1, -1, "none", false,
				new HashMap<>(), new HashMap<>(), cgroups, controls,
				new AttributeMap(), new HashMap<>(), new ShapeResource(), new HashMap<>(), new HashMap<>(), new FolderMap(), new HashMap<>(),
				new Color(0x121212), new Color(0x888888), new Color(0x444444), new Color(0x444444), 2, 120, 8, 0, 0, 0,
				0, 0, 1.0f, 0, 0, 2.0f,
				"", "", 0, null,
				"", "", "", 0, 60, 0,
				0, "4.3", "4.3",
				false, 0,
				0, false,
				null,
				false, true,
				"", mobile ? Game.MOBILE_PROJECT : Game.WEB_PROJECT, "",
				"", "", "",
				0, "", 0, 0, 0, 0,
				"Name", "Description",
				"1.0",
				"", "",
				"", "");

			// Set before MasterWriter runs, just as open sets it before loading.
			G.setCurrentGameURL(Locations.getGameLocation(game));
			// The same call that save makes, with an empty set and false.
			MasterWriter.saveGame(new HashSet<>(), false, game, null);
			return game;
		});
	}

	public static void save(Game game) throws Exception
	{
		edt(() -> MasterWriter.saveGame(new HashSet<>(), false, game, null));
	}

	/**
	 * Opens the saved game as OpenGameTask does: Game.create, then load().
	 */
	public static Game open(Game saved) throws Exception
	{
		return edt(() ->
		{
			String location = Locations.getGameLocation(saved);
			G.setCurrentGameURL(location);
			Game game = Game.create(location);
			game.load();
			return game;
		});
	}

	public static BufferedImage image(Color c)
	{
		// An opaque 16x16 image in one colour; tests check its width of 16 or the colour of pixel
		// (8,8).
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 16, 16);
		g.dispose();
		return img;
	}

	/**
	 * An actor type with a sprite of one two-frame animation that has a box shape.
	 */
	public static IActorType addActor(Game game)
	{
		EditableSprite sprite = new EditableSprite(Reference.createReference(game.getNextResourceID()));
		sprite.setName("Hero Sprite");
		EditableAnimation walk = new EditableAnimation(sprite, 0);
		walk.setName("Walk");
		// ResourceFilesTest reads back these durations of 100 and 250 ms and the 16 by 8 box.
		walk.addFrame(new Frame(image(Color.RED), 100));
		walk.addFrame(new Frame(image(Color.BLUE), 250));
		walk.setShape(0, new ShapeEntry(0, "Box", ShapeFactory.createBox(0, 0, 16, 8)));
		sprite.addAnimation(walk);
		sprite.markAsMustWrite();
		game.addResource(sprite);

		IActorType hero = IActorType.createNewActorType(game);
		hero.setName("Hero");
		hero.setSprite(sprite);
		// Body type 1 and restitution 0.5 are checked after reopening.
		hero.getBody().bodyType = 1;
		hero.getBody().restitution = 0.5f;
		game.addResource(hero);
		return hero;
	}
}
