/*
 * Covers rules of the scene editor's select tool. Send back moves only objects that are not
 * already on the bottom layer and keeps the whole group selected as one undoable step. A move that
 * gets a null edit still ends undoable. Shift released under the fill tool no longer reads as down
 * after switching to select.
 */
package callera.sw.editors.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.app.AppFixture;
import callera.sw.editors.scene.select.ActorSelection;
import callera.sw.editors.scene.select.GroupSelection;
import callera.sw.editors.scene.select.SelectionController;
import callera.sw.editors.scene.undo.MoveSelection;
import callera.sw.editors.scene.undo.PlaceActors;

/**
 * Rules the select tool rests on.
 */
class SelectionRulesTest
{
	@TempDir
	Path dir;

	/**
	 * Objects already on the bottom layer stay there and stay selected; the others go down one
	 * layer, in one undoable step.
	 */
	@Test
	void sendBackMovesOnlyWhatCanMoveAndKeepsTheWholeGroupSelected() throws Exception
	{
		SceneFixture f = SceneFixture.create(dir);

		// Adds a second layer, so one actor can sit above another that is on the bottom layer.
		SceneFixture.edt(() -> f.model.addLayer());
		AppFixture.idle();

		SceneFixture.edt(() ->
		{
			Layer top = f.model.getTopLayer();
			// The low actor goes on layer 0 at x 40, the high one on the top layer at x 120. They
			// do not overlap, so both can be placed.
			ActorSelection low = place(f, 0, 40);
			ActorSelection high = place(f, top.getID(), 120);

			SelectionController sel = f.canvas.getSelectionController();
			GroupSelection both = new GroupSelection(low);
			both.addObject(high);
			sel.select(both);
			// Low is already at 0 and stays; high drops one layer to 0. The selection still holds
			// both, and a single undo brings high back to the top layer.
			sel.sendBack();

			assertEquals(0, low.getLayer());
			assertEquals(0, high.getLayer());
			assertEquals(2, sel.getCurrentSelection().getNumObjects());

			f.undo();
			assertEquals(top.getID(), high.getLayer());
		});
	}

	/**
	 * Places one instance of f.hero at x, 40 on the given layer and returns it. Its ID is the one
	 * before getNextActorID(), so this relies on IDs being handed out in order.
	 */
	private ActorSelection place(SceneFixture f, int layer, int x)
	{
		PlaceActors edit = f.canvas.getUndoFactory().createPlaceActorsAction(layer, x, 40, f.hero, false, false, true);
		edit.placeActor();
		return f.model.getActor(f.model.getNextActorID() - 1);
	}

	/**
	 * A move that finds nothing to delete hands the nudge a null edit, which is left out.
	 */
	@Test
	void aNudgeLeavesOutAMissingEdit()
	{
		MoveSelection move = new MoveSelection(null, null);
		// addEdit returns false for a null edit. end() must still leave the move undoable.
		assertFalse(move.addEdit(null));
		move.end();
		assertTrue(move.canUndo());
	}

	/**
	 * Shift held with the fill tool is let go with it, so the select tool does not find it still
	 * down.
	 */
	@Test
	void shiftReleasedWithTheFillToolIsNoLongerDown() throws Exception
	{
		SceneFixture f = SceneFixture.create(dir);

		SceneFixture.edt(() ->
		{
			f.pickTool("tools.fill");
			// Shift is pressed with its modifier set and released with no modifiers while the fill
			// tool is active. After useSelect, the canvas must not still count it as held.
			f.canvas.keyPressed(new KeyEvent(f.canvas, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
			f.canvas.keyReleased(new KeyEvent(f.canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
			f.canvas.useSelect();

			assertFalse(f.canvas.isShiftDown());
		});
	}
}
