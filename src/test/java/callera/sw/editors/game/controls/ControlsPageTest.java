/*
 * Drives ControlsPage on the event thread against a new game, then saves and reopens the game to
 * see what reached its control list. One test adds a control. The other types a duplicate name
 * into an existing control and saves the page.
 */
package callera.sw.editors.game.controls;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.input.IControl;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;
import callera.sw.util.comp.text.AutoVerifyField;

/**
 * A control added on the controls page of the game settings, saved with the game and opened
 * again.
 */
class ControlsPageTest
{
	@TempDir
	Path ws;
	
	@Test
	void addedControlIsSavedAndReopened() throws Exception
	{
		Game made = GameFolders.newGame(ws, "Keys", false);
		int before = made.getNewController().size();
		
		GameFolders.edt(() ->
		{
			// No page.save() follows, so the test expects addAddon alone to put the control into
			// the game's list.
			new ControlsPage().addAddon();
			return null;
		});
		
		GameFolders.save(made);
		Game game = GameFolders.open(made);
		
		assertEquals(before + 1, game.getNewController().size());
		// Index 2 is the new control, placed after controls 0 and 1, and its key is expected to be
		// 65.
		IControl added = game.getNewController().get(2);
		assertEquals(65, added.getKey());
	}
	
	@Test
	@SuppressWarnings("unchecked")
	void aNameTakenByAnotherControlIsNotSaved() throws Exception
	{
		Game made = GameFolders.newGame(ws, "Names", false);
		
		GameFolders.edt(() ->
		{
			ControlsPage page = new ControlsPage();
			java.lang.reflect.Field f = ControlsPage.class.getDeclaredField("items");
			f.setAccessible(true);
			
			for(ControlItem item : (java.util.HashSet<ControlItem>) f.get(page))
			{
				if(item.getID() == 1)
				{
					// the user types the name of control 0 into control 1, then a space after it
					java.lang.reflect.Field n = ControlItem.class.getDeclaredField("nameField");
					n.setAccessible(true);
					javax.swing.JTextField field = ((AutoVerifyField) n.get(item)).getTextField();
					field.setText("up");
					// The space inserted at offset 2 makes the text "up " after control 0's name,
					// and control 1 is still expected to be saved as "enter".
					field.getDocument().insertString(2, " ", null);
				}
			}
			
			page.save();
			return null;
		});
		
		GameFolders.save(made);
		Game game = GameFolders.open(made);
		
		assertEquals("up", game.getNewController().get(0).getName());
		assertEquals("enter", game.getNewController().get(1).getName());
	}
}
