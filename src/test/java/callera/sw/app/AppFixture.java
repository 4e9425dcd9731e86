/*
 * Drives the running main window from test threads. Every model or Swing call goes through onEdt,
 * and every asynchronous job is followed by waitFor, often followed by idle to let follow-up
 * events settle. waitFor polls a condition on the event thread until it holds, or until a timeout
 * ends in an AssertionError. The helpers build game state the way the app's own dialogs would: a
 * new game, a saved game, an actor, a scene, a behavior. message, window, find and all locate
 * dialogs and components for assertions.
 */
package callera.sw.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import callera.core.api.Reference;
import callera.core.engine.actor.IActorType;
import callera.core.engine.shapes.ShapeResource;
import callera.core.engine.snippet.AttributeMap;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.IVariable;
import callera.core.lib.FolderMap;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.app.callbacks.GameCreatedCallback;
import callera.sw.util.Locations;
import callera.sw.util.dg.MessageDialog;

/**
 * Starts the program's main window once per test run (under Xvfb) on a workspace in a test
 * folder, with sign-in off; QuietStart answers the first-start licence.
 */
public final class AppFixture
{
	private AppFixture()
	{
	}
	
	/**
	 * Points the workspace at dir and starts the main window if it is not up yet.
	 */
	public static SW start(Path dir) throws Exception
	{
		workspace(dir);
		// Set before SW.get() first runs, so the window starts with sign-in off.
		Session.instance().put(Session.PREFS_AUTH, false);
		
		SW sw = onEdt(() -> SW.get());
		waitFor(() -> sw.isVisible(), 20000);
		
		// The start may have moved the workspace; it is set again for this test.
		workspace(dir);
		return sw;
	}
	
	public static void workspace(Path dir)
	{
		// Both folders are made up front, so a fresh test folder already has the games and prefs
		// layout.
		Session.instance().getGlobalMap().put(Session.GLOBAL_WORKDIR, dir.toString());
		Session.instance().getGlobalMap().put(Session.NEW_WORKDIR_STYLE, true);
		new File(dir.toFile(), Locations.FOLDER_PREFIX + Locations.GAMES_FOLDER).mkdirs();
		new File(dir.toFile(), Locations.FOLDER_PREFIX + Locations.PREFS_FOLDER).mkdirs();
	}
	
	/**
	 * Makes a blank web game named name as the new game dialog does (closing the game that is
	 * open first, as GameCreateCallback does), and waits until it is saved and open in its game
	 * center.
	 */
	public static Game newGame(String name) throws Exception
	{
		onEdt(() ->
		{
			if(G.getGame() != null)
			{
				SW.get().getApp().closeGame();
			}
			
			new Game(Locations.getGameDirectory(name), -1, name, "", "2.0", 640, 480, 640, 480, 1.0, "1.0",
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
			
			// Saving with GameCreatedCallback leads on to the game opening in its game center,
			// which the wait below watches for.
			SW.get().getApp().saveGame(new GameCreatedCallback(SW.get().getApp()));
			return null;
		});
		
		// All four must hold: the new game is current, it is named name, it has a game center, and
		// that center's tab, found by its localized title, is open.
		waitFor(() -> G.getGame() != null && G.getGame().getName().equals(name) && SW.get().getApp().getGameCenter() != null
			&& SW.get().getWorkspace().isDocumentOpened(callera.sw.loc.LanguagePack.get().get("gamecenter.title")), 30000);
		idle();
		
		return G.getGame();
	}
	
	/**
	 * Saves the open game as File > Save does, and waits until the save reports success.
	 */
	public static void saveGame() throws Exception
	{
		// The callback's status lands here; a failed save leaves it false, so waitFor times out
		// rather than returning.
		AtomicBoolean saved = new AtomicBoolean();
		
		onEdt(() ->
		{
			App app = SW.get().getApp();
			app.saveGame(new AppCallback(app)
			{
				@Override
				public void callWhenDone(boolean status)
				{
					saved.set(status);
				}
			});
			return null;
		});
		
		waitFor(() -> saved.get(), 30000);
	}
	
	/**
	 * A new actor type in the open game, opened in the actor editor.
	 */
	public static IActorType openNewActor(Game game) throws Exception
	{
		IActorType hero = onEdt(() ->
		{
			IActorType h = GameFolders.addActor(game);
			// shapes made in the editor have a density the density slider can show
			h.getSprite().getAnimation(0).getShape(0).getShape().density = 0.1f;
			SW.get().getWorkspace().openResource(h, false);
			return h;
		});
		// openResource may show the editor later, so the test thread waits for it before
		// returning.
		waitFor(() -> SW.get().getWorkspace().isResourceOpen(hero), 20000);
		idle();
		return hero;
	}
	
	/**
	 * A 640 x 480 scene "Level" in the game (on the event thread).
	 */
	public static SceneModel addScene(Game game)
	{
		SceneModel scene = new SceneModel(0, "Level", "", "standard", 640, 480, 1, -32, -32, 704, 544, 32, 32, 1,
			new Reference[0], new Reference[0], null, "", 0,
			new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(),
			0, 10, -1);
		scene.markAsLoaded();
		game.getSceneMap().put(0, scene);
		return scene;
	}
	
	/**
	 * A design-mode actor behavior "Mover", as the new-behavior dialog makes it, opened in its
	 * editor (on the event thread).
	 */
	public static ISnippet openNewMover(Game game)
	{
		ISnippet s = new ISnippet(game.getNextSnippetID(), "Mover", "scripts.Mover", -1, "", false, -1, 0, "actor", false, 0, true, false, "scripts", "flash");
		IVariable actor = new IVariable(Integer.MAX_VALUE, Integer.MAX_VALUE, "actor", "Actor", "", "actor", true, "");
		actor.setValue("thisactor");
		s.getVariables().put(Integer.MAX_VALUE, actor);
		s.setUserData("<groups/>");
		game.getSnippetList().put(s.getID(), s);
		SW.get().getWorkspace().openResource(s, true);
		return s;
	}
	
	public static <T> T onEdt(Callable<T> c) throws Exception
	{
		// One-element arrays carry the result and any exception out of the lambda, which cannot
		// assign locals.
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		
		// invokeAndWait blocks until the call has run and throws an Error if called on the event
		// thread itself, so these helpers are for test threads only.
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				result[0] = c.call();
			}
			
			catch(Exception e)
			{
				error[0] = e;
			}
		});
		
		if(error[0] != null)
		{
			// The callable's own exception is rethrown as is, not wrapped in the
			// InvocationTargetException that invokeAndWait uses for throwables escaping its
			// runnable.
			throw error[0];
		}
		
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}
	
	/**
	 * Waits until the condition holds (checked on the event thread), or fails after the timeout.
	 */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws Exception
	{
		// A timeout of zero or less fails at once without checking, and an exception from the
		// condition ends the wait immediately.
		long end = System.currentTimeMillis() + timeoutMillis;
		
		while(System.currentTimeMillis() < end)
		{
			if(onEdt(() -> condition.getAsBoolean()))
			{
				return;
			}
			
			// The 50 ms between polls keeps the event thread free for the work being waited on.
			Thread.sleep(50);
		}
		
		throw new AssertionError("Timed out waiting");
	}
	
	/**
	 * Lets queued event-thread work run.
	 */
	public static void idle() throws Exception
	{
		// Each empty invokeAndWait returns only after earlier queued events have run; the sleeps
		// give work those events queue a chance to get in, over five rounds in all.
		for(int i = 0; i < 5; i++)
		{
			SwingUtilities.invokeAndWait(() -> { });
			Thread.sleep(20);
		}
	}

	/**
	 * The texts of the message that shows next, which is then closed.
	 */
	public static String message() throws Exception
	{
		waitFor(() -> window(MessageDialog.class) != null, 20000);
		
		return onEdt(() ->
		{
			MessageDialog m = window(MessageDialog.class);
			StringBuilder sb = new StringBuilder();
			// Label texts are joined in component order, each followed by a space, so the result
			// ends with one.
			all(m, JLabel.class).forEach(l -> sb.append(l.getText()).append(' '));
			// Hiding the dialog lets a following message() call find the next one.
			m.setVisible(false);
			return sb.toString();
		});
	}
	
	public static <T extends Window> T window(Class<T> type)
	{
		// Returns the first showing match in Window.getWindows() order, or null when none is
		// showing.
		for(Window w : Window.getWindows())
		{
			if(type.isInstance(w) && w.isShowing())
			{
				return type.cast(w);
			}
		}
		
		return null;
	}
	
	/**
	 * The first component of the type inside c, at any depth, or null.
	 */
	public static <T> T find(Container c, Class<T> type)
	{
		ArrayList<T> found = all(c, type);
		// Collects every match before taking the first, which is the first in depth-first order.
		return found.isEmpty() ? null : found.get(0);
	}
	
	public static <T> ArrayList<T> all(Container c, Class<T> type)
	{
		ArrayList<T> found = new ArrayList<T>();
		
		// The search is depth-first: a matching child comes before matches inside it, and c itself
		// is never included.
		for(Component child : c.getComponents())
		{
			if(type.isInstance(child))
			{
				found.add(type.cast(child));
			}
			
			if(child instanceof Container)
			{
				found.addAll(all((Container) child, type));
			}
		}
		
		return found;
	}
}
