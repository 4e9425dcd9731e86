package callera.sw.editors.snippet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.snippet.BehaviorEvent;
import callera.core.engine.snippet.ISnippet;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.AppFixture;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.editors.snippet.code.OutputPanel;
import callera.sw.editors.snippet.code.SnippetCodeTab;
import callera.sw.editors.snippet.designer.Block;
import callera.sw.editors.snippet.designer.BlockField;
import callera.sw.editors.snippet.designer.BlockPicker;
import callera.sw.editors.snippet.designer.Definitions;
import callera.sw.editors.snippet.designer.EditArea;
import callera.sw.editors.snippet.designer.FavoriteManager;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.io.write.resource.SnippetsWriter;
import callera.sw.loc.LanguagePack;
import callera.sw.util.FileUtil;
import callera.sw.util.Loader;
import callera.sw.util.Locations;
import callera.sw.util.comp.menus.DelayedMenu;
import callera.sw.util.comp.menus.DelayedPopupMenu;

/**
 * Behaviors made in a game: a design-mode one opened in its block designer, given an event and a
 * block (added, undone, redone, dragged into the event, offered by the block menu), previewed,
 * saved and converted; a code-mode one edited and checked; the game's block favorites kept on save.
 */
class BehaviorJobsTest
{
	@TempDir
	static Path dir;
	
	@Test
	void designBehaviorIsBuiltPreviewedAndSaved() throws Exception
	{
		AppFixture.start(dir);
		AppFixture.onEdt(() -> { if(G.getGame() != null) SW.get().getApp().closeGame(); return null; });
		Session.instance().put("once.design", true);
		Game game = AppFixture.newGame("Blocks");
		
		ISnippet snip = AppFixture.onEdt(() -> AppFixture.openNewMover(game));
		
		AppFixture.waitFor(() -> SW.get().getWorkspace().isResourceOpen(snip), 20000);
		AppFixture.idle();
		
		String[] code = AppFixture.onEdt(() ->
		{
			SnippetDesignTab tab = (SnippetDesignTab) SW.get().getWorkspace().getDocumentForResource(snip).getResourceEditor().getEditorComponent();
			SnippetDesigner d = tab.getSnippetDesigner();
			
			// Without the iOS add-on the View menu offers no iOS page.
			assertTrue(Arrays.stream(SW.get().getApp().getViewMenu().getMenuComponents()).noneMatch(m -> m instanceof JMenuItem && ((JMenuItem) m).getText().equals("Show Preview Code (iOS) Page")));
			
			// An "always" event, as the event menu adds it.
			int ID = snip.nextEventID();
			snip.getEvents().put(ID, new BehaviorEvent(ID, "Updated", "step", true, snip.nextOrder(), true));
			EditArea area = d.createEditArea(ID, "<groups/>", snip);
			d.getEventsPane().createEventForArea(area, "step", ID);
			d.switchToEditArea(ID);
			Block step = area.getAllGroups().get(0).getFirst();
			
			// A block from the block menu; adding it is undone and redone.
			Block print = Block.createBlock(Definitions.fetch("print"), area, 200, 200, true);
			((BlockField) print.getField(0)).setFieldValue("hi");
			area.createGroup(true).insertBlockAtTop(print);
			area.refreshElement(print);
			d.getUndoManager().commitEdit(area.new AddBlock(print, 200, 200));
			d.getUndoManager().undo();
			assertEquals(1, area.getAllBlocks().size());
			d.getUndoManager().redo();
			assertEquals(2, area.getAllBlocks().size());
			
			// Dragged under the event's top, it goes into the event.
			step = area.getAllGroups().get(0).getFirst();
			print = area.getAllBlocks().get(1);
			int x = step.getX() + Block.Brace.BRACE_WIDTH, y = step.getY() + step.getPreferredSize().height;
			area.handlePress(print.getX() + 2, print.getY() + 2);
			area.handleDrag(x + 2, y + 2);
			area.handleRelease(x + 2, y + 2);
			assertSame(step.getChildGroup(), print.getParentGroup());
			
			// The block menu, as a right-click on the canvas opens it: first in this event, then in
			// a drawing event, whose Drawing submenu then holds its blocks.
			BlockPicker.build(area, new DelayedPopupMenu(60, 360d, 20d), BlockPicker.createMenu("Add Block", "res/designer/add.png"), 10, 10);
			int drawID = snip.nextEventID();
			snip.getEvents().put(drawID, new BehaviorEvent(drawID, "Drawing", "draw", true, snip.nextOrder(), true));
			EditArea drawArea = d.createEditArea(drawID, "<groups/>", snip);
			DelayedMenu add = BlockPicker.createMenu("Add Block", "res/designer/add.png");
			BlockPicker.build(drawArea, new DelayedPopupMenu(60, 360d, 20d), add, 10, 10);
			assertTrue(Arrays.stream(add.getMenuComponents()).anyMatch(m -> m instanceof DelayedMenu && ((DelayedMenu) m).getText().equals("Drawing") && ((DelayedMenu) m).getMenuComponentCount() > 0));
			snip.getEvents().remove(drawID);
			
			return d.getCode("AS3");
		});
		
		assertTrue(code[5].contains("trace(\"\" + \"hi\");"), code[5]);
		
		AppFixture.saveGame();
		
		String design = Files.readString(new File(Locations.getGameDirectory("Blocks"), "snippets/Mover.design").toPath());
		assertTrue(design.contains("<step") && design.contains("<print"), design);
		
		// As a test run converts it: the saved design through the AS3 template.
		String loc = AppFixture.onEdt(() -> SnippetsWriter.convert(game, snip, "AS3", false, 1));
		String source = Files.readString(new File(loc).toPath());
		assertTrue(source.contains("class Mover extends ActorScript") && source.contains("trace(\"\" + \"hi\");"), source);
		
		// Once the game is reopened the blocks are no longer in memory: they come from the saved design.
		snip.setUserData(null);
		String[] again = AppFixture.onEdt(() -> EditArea.XMLToCode(snip, "AS3"));
		assertTrue(again[5].contains("trace(\"\" + \"hi\");"), again[5]);
	}
	
	@Test
	void codeBehaviorIsEditedAndChecked() throws Exception
	{
		AppFixture.start(dir);
		AppFixture.onEdt(() -> { if(G.getGame() != null) SW.get().getApp().closeGame(); return null; });
		Session.instance().put("once.design", true);
		Game game = AppFixture.newGame("Code");
		
		ISnippet snip = AppFixture.onEdt(() ->
		{
			// As the new-behavior dialog makes a code-mode scene behavior from its template.
			ISnippet s = new ISnippet(game.getNextSnippetID(), "Jumper", "scripts.Jumper", -1, "", false, -1, 0, "scene", false, 0, false, false, "scripts", "flash");
			String source = new String(FileUtil.readFully(Loader.getResourceAsStream("res/snippet/as3-scene"))).replaceAll("CLASSNAME", "Jumper");
			FileUtil.writeToGameFile(game, "snippets/Jumper.as", source.getBytes());
			game.getSnippetList().put(s.getID(), s);
			// Saving a set that holds its document while it is not open leaves its code on disk.
			SnippetsWriter.copyOpenedSnippetsToDisk(game, Set.of(CalleraDoc.createNormalDocument(s)));
			SW.get().getWorkspace().openResource(s, true);
			return s;
		});
		
		AppFixture.waitFor(() -> SW.get().getWorkspace().isResourceOpen(snip), 20000);
		AppFixture.idle();
		
		OutputPanel out = AppFixture.onEdt(() ->
		{
			SnippetCodeTab tab = (SnippetCodeTab) SW.get().getWorkspace().getDocumentForResource(snip).getResourceEditor().getEditorComponent();
			String text = tab.getCodeEditor().getText();
			assertTrue(text.contains("class Jumper"), text);
			
			// An attribute declared in the code, then read in by the refresh action.
			int at = text.indexOf("public function Jumper");
			tab.getCodeEditor().insert("[Attribute(id=\"1\", name=\"Jump Height\", desc=\"How high\")]\n\t\tpublic var jumpHeight:Number = 5;\n\n\t\t", at);
			find(tab, JButton.class, b -> LanguagePack.get().get("sb.run.refresh").equals(b.getActionCommand())).doClick();
			return find(tab, OutputPanel.class, o -> true);
		});
		
		AppFixture.waitFor(() -> out.getText().length() > 0, 30000);
		assertEquals("Jumper: no errors.\n", out.getText());
		assertEquals("Jump Height", snip.getVariables().get(1).getDisplayName());
		assertEquals("number", snip.getVariables().get(1).getType());
	}
	
	@Test
	void favoritesThatCannotBeReadAreKeptOnSave() throws Exception
	{
		AppFixture.start(dir);
		AppFixture.newGame("Favs");
		
		// A custom block of another game, then a plain block, as the Game Favorites palette saves
		// them; the game is opened again so that its favorites are read from the file.
		File favs = new File(Locations.getGameDirectory("Favs"), "favorites.xml");
		Files.writeString(favs.toPath(), "<favorites><custom-99 comment=\"false\" x=\"0\" y=\"0\"/><stop comment=\"false\" x=\"0\" y=\"0\"/></favorites>");
		AppFixture.onEdt(() -> { SW.get().getApp().closeGame(); SW.get().getApp().tryOpenGame("Favs"); return null; });
		AppFixture.waitFor(() -> G.getGame() != null && G.getGame().getName().equals("Favs") && SW.get().getApp().getGameCenter() != null, 30000);
		AppFixture.idle();
		
		assertEquals(1, AppFixture.onEdt(() -> FavoriteManager.getGameFavorites().numberOfBlocks()));
		AppFixture.saveGame();
		String saved = Files.readString(favs.toPath());
		assertTrue(saved.contains("<custom-99") && saved.contains("<stop"), saved);
	}
	
	private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test)
	{
		for(Component k : c.getComponents())
		{
			if(type.isInstance(k) && test.test(type.cast(k)))
			{
				return type.cast(k);
			}
			
			if(k instanceof Container)
			{
				T found = find((Container) k, type, test);
				
				if(found != null)
				{
					return found;
				}
			}
		}
		
		return null;
	}
}
