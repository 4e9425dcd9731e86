/*
 * Drives the running editor through the main-window jobs for a game, one ordered test after
 * another. Each test starts from the state the previous one left: the app started in the first
 * test, the game folders in the shared temporary directory, and the current game held by G. Swing
 * work runs on the event thread through AppFixture.onEdt. Most jobs finish later, on a background
 * task or a later event-thread turn, so each step waits with AppFixture.waitFor for a visible
 * result and then AppFixture.idle before it asserts. Jobs that open a modal dialog are queued with
 * invokeLater while a DialogAnswerer presses the named button.
 */
package callera.sw.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.scene.SceneModel;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.callbacks.GameClosedCallback;
import callera.sw.app.callbacks.GameSettingsCallback;
import callera.sw.app.lists.AbstractList;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.app.tasks.ExportGameTask;
import callera.sw.app.tasks.ImportGameTask;
import callera.sw.app.welcome.WelcomeCenter;
import callera.sw.editors.scene.dialogs.ScenePropertiesPanel;
import callera.sw.loc.LanguagePack;
import callera.sw.prefs.PreferencesDialog;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.comp.text.AutoVerifyField;

/**
 * The game's life in the main window, step by step: start to the welcome center, new game, save,
 * save as (rename), close, export and import a game archive.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class AppJobsTest
{
	/**
	 * This directory is static, so it is made once for the whole class and the games from earlier
	 * tests are still there for later ones.
	 */
	@TempDir
	static Path dir;
	
	/**
	 * Tab titles and button texts are looked up in the same language pack the program uses, so the
	 * waits match what is actually shown.
	 */
	private static LanguagePack lang = LanguagePack.get();
	
	@Test
	@Order(1)
	public void startsToTheWelcomeCenter() throws Exception
	{
		SW sw = AppFixture.start(dir);
		
		// A game left open by the start would keep the welcome tab closed. It is closed first, on
		// the event thread.
		AppFixture.onEdt(() -> { if(G.getGame() != null) sw.getApp().closeGame(); return null; });
		AppFixture.waitFor(() -> sw.getWorkspace().isDocumentOpened(lang.get("welcome.tabtitle")), 10000);
		
		assertTrue(sw.isVisible());
		assertTrue(sw.getApp().getWelcomeCenter() != null);
	}
	
	@Test
	@Order(2)
	public void newGameOpensItsGameCenter() throws Exception
	{
		AppFixture.newGame("Alpha");
		
		assertTrue(new File(Locations.getGameDirectory("Alpha"), "game.xml").exists());
		// The welcome tab closes once the new game's game center opens.
		assertFalse(SW.get().getWorkspace().isDocumentOpened(lang.get("welcome.tabtitle")));
	}
	
	@Test
	@Order(3)
	public void saveReportsSuccess() throws Exception
	{
		AppFixture.saveGame();
		assertTrue(new File(Locations.getGameDirectory("Alpha"), "resources/data.xml").exists());
	}
	
	@Test
	@Order(4)
	public void saveAsRenamesTheGameAndReopensIt() throws Exception
	{
		AppFixture.onEdt(() ->
		{
			App app = SW.get().getApp();
			// Saving through a settings callback from "Alpha" to "Beta" is what renames the game.
			// The checks below expect the new folder to exist and the old one to be gone.
			app.saveGame(new GameSettingsCallback(app, null, "Alpha", "Beta", true));
			return null;
		});
		
		// Both conditions are needed: the current game's name changes before the game center is
		// shown again, and idle then lets the queued event work finish.
		AppFixture.waitFor(() -> G.getGame() != null && G.getGame().getName().equals("Beta")
			&& SW.get().getWorkspace().isDocumentOpened(lang.get("gamecenter.title")), 30000);
		AppFixture.idle();
		
		assertTrue(new File(Locations.getGameDirectory("Beta"), "game.xml").exists());
		// The rename moves the folder; it does not leave a copy under the old name.
		assertFalse(new File(Locations.getGameDirectory("Alpha")).exists());
	}
	
	@Test
	@Order(5)
	public void closeReturnsToTheWelcomeCenter() throws Exception
	{
		AppFixture.onEdt(() ->
		{
			// The close callback is called directly with true. Afterwards no game is current and
			// the welcome tab is back.
			new GameClosedCallback(SW.get().getApp()).callWhenDone(true);
			return null;
		});
		
		AppFixture.waitFor(() -> SW.get().getWorkspace().isDocumentOpened(lang.get("welcome.tabtitle")), 10000);
		assertNull(G.getGame());
		assertFalse(SW.get().getWorkspace().isDocumentOpened(lang.get("gamecenter.title")));
	}
	
	@Test
	@Order(6)
	public void welcomeCenterOpensTheGameAgain() throws Exception
	{
		AppFixture.onEdt(() ->
		{
			// The welcome center opens a game from its name, the same way a pick in its list does.
			SW.get().getApp().getWelcomeCenter().pickedItem("Beta");
			return null;
		});
		
		AppFixture.waitFor(() -> G.getGame() != null && G.getGame().getName().equals("Beta")
			&& SW.get().getWorkspace().isDocumentOpened(lang.get("gamecenter.title")), 30000);
		AppFixture.idle();
		
		// The game is closed so the export test that follows finds no game open. The assertNull
		// right after shows that closeGame clears G before it returns on the event thread.
		AppFixture.onEdt(() -> { SW.get().getApp().closeGame(); return null; });
		assertNull(G.getGame());
	}
	
	@Test
	@Order(7)
	public void exportedArchiveImportsAsAnotherGame() throws Exception
	{
		// The archive's file name is "Gamma", while the game inside it is "Beta". The checks below
		// show that the imported game takes the archive's name.
		File archive = dir.resolve("Gamma" + ImportGameTask.GAME_EXT).toFile();
		assertTrue(ExportGameTask.export("Beta", archive));
		// A name with no game folder is refused.
		assertFalse(ExportGameTask.export("Missing", dir.resolve("Missing" + ImportGameTask.GAME_EXT).toFile()));
		
		AppFixture.onEdt(() ->
		{
			// The import runs as a task through the task manager and finishes later, so the result
			// is polled rather than asserted at once.
			SW.get().getApp().getTaskManager().run(new ImportGameTask(archive));
			return null;
		});
		
		File gameXML = new File(Locations.getGameDirectory("Gamma"), "game.xml");
		// The wait needs both the file and its rewritten name attribute. read gives an empty array
		// until the file can be read, so a missing file only makes the condition false.
		AppFixture.waitFor(() -> gameXML.exists() && new String(read(gameXML)).contains("name=\"Gamma\""), 30000);
		AppFixture.idle();
		
		// indexOf returns -1, so the old name is gone from the imported game.xml.
		assertEquals(-1, new String(read(gameXML)).indexOf("name=\"Beta\""));
		
		// Deleting a game removes its folder (as the welcome center does once confirmed).
		assertTrue(FileUtil.delete(new File(Locations.getGameDirectory("Gamma") + "/")));
		assertFalse(gameXML.exists());
	}
	
	@Test
	@Order(8)
	public void archiveDroppedOnTheGameListImports() throws Exception
	{
		File archive = dir.resolve("Delta" + ImportGameTask.GAME_EXT).toFile();
		assertTrue(ExportGameTask.export("Beta", archive));
		
		// The drop reaches the game list's own drop target, as a drag from a file manager does.
		AppFixture.onEdt(() ->
		{
			// find walks the welcome center's components to reach the list backed by a
			// GameListModel, whose drop target receives the event.
			AbstractList list = find(SW.get().getApp().getWelcomeCenter());
			DropTarget target = list.getDropTarget();
			// The event is built directly; no native drag session lies behind it. That is why
			// acceptDrop and dropComplete are overridden to do nothing, and getTransferable
			// supplies the data. The point (5, 5) only needs to lie inside the list.
			target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY)
			{
				@Override
				public Transferable getTransferable()
				{
					return new Transferable()
					{
						public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
						public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
						// Every flavor request gets the archive as a one-element file list, which
						// is the shape javaFileListFlavor carries.
						public Object getTransferData(DataFlavor f) { return List.of(archive); }
					};
				}
				
				@Override
				public void acceptDrop(int action) { }
				
				@Override
				public void dropComplete(boolean success) { }
			});
			return null;
		});
		
		File gameXML = new File(Locations.getGameDirectory("Delta"), "game.xml");
		AppFixture.waitFor(() -> gameXML.exists() && new String(read(gameXML)).contains("name=\"Delta\""), 30000);
		AppFixture.idle();
	}
	
	@Test
	@Order(9)
	public void deleteOnThePublishedPageRemovesThePublishedGame() throws Exception
	{
		// A folder with a minimal game.xml that has a gameid. The test expects this game in the
		// published list.
		File published = new File(Locations.getGameDirectory("Epsilon"));
		published.mkdirs();
		Files.writeString(new File(published, "game.xml").toPath(), "<game name=\"Epsilon\" gameid=\"7\"/>\n");
		WelcomeCenter wc = SW.get().getApp().getWelcomeCenter();
		
		// Beta is picked in the games list, then Epsilon in the published list, which stays showing.
		AppFixture.onEdt(() ->
		{
			// Both lists are refreshed so the new Epsilon folder is listed. A selection is then
			// made in each, ending on the published list, so delete must act on the list that is
			// showing.
			wc.refreshGameList();
			wc.refreshPublishedGameList();
			wc.switchToGames();
			find(wc).setSelectedValue("Beta", false);
			wc.switchToPublishedGames();
			find(wc).setSelectedValue("Epsilon", false);
			return null;
		});
		
		// The answerer presses the remove button on the confirmation. Closing it at the end of the
		// block stops it before later tests.
		try(DialogAnswerer a = new DialogAnswerer(null, lang.get("globals.remove")))
		{
			// delete is queued, not run through onEdt, because it shows a modal confirmation that
			// would hold up the waiting call.
			SwingUtilities.invokeLater(wc::delete);
			AppFixture.waitFor(() -> !published.exists(), 20000);
		}
		
		// Beta, selected in the hidden games list, is untouched: only the published game was
		// deleted.
		assertTrue(new File(Locations.getGameDirectory("Beta"), "game.xml").exists());
	}
	
	@Test
	@Order(10)
	public void aDuplicatedSceneWithNoEventsGetsNoEventSnippet() throws Exception
	{
		Game game = AppFixture.newGame("Zeta");
		// addScene runs on the event thread and returns the new scene, which the duplicate request
		// below uses.
		SceneModel level = AppFixture.onEdt(() -> AppFixture.addScene(game));
		AppFixture.saveGame();
		
		// The duplicate job asks before it goes ahead; this answer picks the choice that saves and
		// duplicates.
		try(DialogAnswerer a = new DialogAnswerer(null, "Save Game and Duplicate"))
		{
			SwingUtilities.invokeLater(() -> SW.get().getApp().getGameCenter().getScenePage().tryDuplicateResource(level, -1));
			AppFixture.waitFor(() -> game.getScenes().size() == 2, 30000);
		}
		
		for(SceneModel s : game.getScenes())
		{
			// Every scene, the copy included, has -1 as its event snippet ID.
			assertEquals(-1, s.getEventSnippetID());
		}
	}
	
	@Test
	@Order(11)
	public void discardingANewDefaultSceneMakesAnotherSceneTheDefault() throws Exception
	{
		// The game is Zeta, left open by the previous test.
		Game game = G.getGame();
		SceneModel fresh = AppFixture.onEdt(() ->
		{
			// A new scene that sorts first, made the default, as the new-scene dialog opens it.
			SceneModel s = (SceneModel) game.getScenes().iterator().next().copy();
			s.setID(ScenePropertiesPanel.nextSceneID(game));
			s.setName("Zzz");
			game.getSceneMap().put(s.getID(), s);
			game.setDefaultScene(s.getID());
			SW.get().getWorkspace().openResource(s, true);
			return s;
		});
		AppFixture.waitFor(() -> SW.get().getWorkspace().isResourceOpen(fresh), 20000);
		AppFixture.idle();
		
		// Without autosave, closing asks, and the new scene is discarded.
		Session.instance().put(Session.PREFS_AUTOSAVE, false);
		
		// The close prompt is answered with the "don't save" button, which discards the unsaved
		// new scene.
		try(DialogAnswerer a = new DialogAnswerer(null, lang.get("globals.nosave")))
		{
			SwingUtilities.invokeLater(() -> SW.get().getWorkspace().closeCurrentDocument());
			AppFixture.waitFor(() -> !SW.get().getWorkspace().isResourceOpen(fresh), 20000);
		}
		
		finally
		{
			// Autosave is turned back on whether or not the wait succeeded, so later tests see the
			// usual setting.
			Session.instance().put(Session.PREFS_AUTOSAVE, true);
		}
		
		assertNull(game.getSceneMap().get(fresh.getID()));
		// The default now points to a scene that is still in the map, not to the discarded ID.
		assertTrue(game.getSceneMap().containsKey(game.getDefaultScene()));
	}
	
	@Test
	@Order(12)
	public void theAPIPreferencesPageShowsItsKeyField() throws Exception
	{
		PreferencesDialog prefs = AppFixture.onEdt(() -> PreferencesDialog.instance(SW.get()));
		// display is queued so this thread can go on to wait until the dialog shows.
		SwingUtilities.invokeLater(prefs::display);
		AppFixture.waitFor(prefs::isShowing, 10000);
		AppFixture.onEdt(() -> { prefs.showAPIPage(); return null; });
		AppFixture.idle();
		int fields = AppFixture.onEdt(() -> AppFixture.all(prefs, AutoVerifyField.class).size());
		// The dialog is cancelled before the assertion, so a failing count does not leave it open.
		AppFixture.onEdt(() -> { prefs.cancel(); return null; });
		assertEquals(1, fields);
	}
	
	/**
	 * Depth-first search in component order for the first AbstractList whose model is a
	 * GameListModel. It returns null when the tree has none.
	 */
	private static AbstractList find(Component c)
	{
		if(c instanceof AbstractList && ((AbstractList) c).getModel() instanceof GameListModel)
		{
			return (AbstractList) c;
		}
		
		if(c instanceof Container)
		{
			for(Component child : ((Container) c).getComponents())
			{
				AbstractList found = find(child);
				
				if(found != null)
				{
					return found;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Any read failure gives an empty array, so polling conditions treat a file that is missing or
	 * still being written as "not yet" instead of throwing.
	 */
	private static byte[] read(File f)
	{
		try
		{
			return FileUtil.readFile(f);
		}
		
		catch(Exception e)
		{
			return new byte[0];
		}
	}
}
