package callera.sw.editors.snippet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.snippet.BehaviorEvent;
import callera.core.engine.snippet.ISnippet;
import callera.core.engine.snippet.IVariable;
import callera.core.lib.Game;
import callera.sw.SW;
import callera.sw.Session;
import callera.sw.app.App;
import callera.sw.app.AppFixture;
import callera.sw.app.callbacks.AppCallback;
import callera.sw.editors.snippet.designer.Block;
import callera.sw.editors.snippet.designer.BlockField;
import callera.sw.editors.snippet.designer.Definitions;
import callera.sw.editors.snippet.designer.EditArea;
import callera.sw.editors.snippet.designer.SnippetDesigner;
import callera.sw.util.Locations;

/**
 * A design-mode actor behavior made in a game, opened in its block designer, given an event and
 * a block (added, undone, redone, dragged into the event), previewed, saved and read back.
 */
class BehaviorJobsTest
{
	@TempDir
	static Path dir;
	
	private static boolean saved;
	
	@Test
	void designBehaviorIsBuiltPreviewedAndSaved() throws Exception
	{
		AppFixture.start(dir);
		Session.instance().put("once.design", true);
		Game game = AppFixture.newGame("Blocks");
		
		ISnippet snip = AppFixture.onEdt(() ->
		{
			// As the new-behavior dialog makes a design-mode actor behavior.
			ISnippet s = new ISnippet(game.getNextSnippetID(), "Mover", "scripts.Mover", -1, "", false, -1, 0, "actor", false, 0, true, false, "scripts", "flash");
			IVariable actor = new IVariable(Integer.MAX_VALUE, Integer.MAX_VALUE, "actor", "Actor", "", "actor", true, "");
			actor.setValue("thisactor");
			s.getVariables().put(Integer.MAX_VALUE, actor);
			s.setUserData("<groups/>");
			game.getSnippetList().put(s.getID(), s);
			SW.get().getWorkspace().openResource(s, true);
			return s;
		});
		
		AppFixture.waitFor(() -> SW.get().getWorkspace().isResourceOpen(snip), 20000);
		AppFixture.idle();
		
		String[] code = AppFixture.onEdt(() ->
		{
			SnippetDesignTab tab = (SnippetDesignTab) SW.get().getWorkspace().getDocumentForResource(snip).getResourceEditor().getEditorComponent();
			SnippetDesigner d = tab.getSnippetDesigner();
			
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
			
			return d.getCode("AS3");
		});
		
		assertTrue(code[5].contains("trace(\"\" + \"hi\");"), code[5]);
		
		saved = false;
		AppFixture.onEdt(() ->
		{
			App app = SW.get().getApp();
			app.saveGame(new AppCallback(app)
			{
				@Override
				public void callWhenDone(boolean status)
				{
					saved = status;
				}
			});
			return null;
		});
		AppFixture.waitFor(() -> saved, 30000);
		
		String design = Files.readString(new File(Locations.getGameDirectory("Blocks"), "snippets/Mover.design").toPath());
		assertTrue(design.contains("<step") && design.contains("<print"), design);
		
		String source = Files.readString(new File(Locations.getFlashGameLocation() + "scripts/Mover.as").toPath());
		assertTrue(source.contains("class Mover extends ActorScript") && source.contains("trace(\"\" + \"hi\");"), source);
	}
}
