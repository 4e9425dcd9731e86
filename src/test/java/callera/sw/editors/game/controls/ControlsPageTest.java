package callera.sw.editors.game.controls;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.core.engine.input.IControl;
import callera.core.lib.Game;
import callera.core.lib.GameFolders;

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
			new ControlsPage().addAddon();
			return null;
		});
		
		GameFolders.save(made);
		Game game = GameFolders.open(made);
		
		assertEquals(before + 1, game.getNewController().size());
		IControl added = game.getNewController().get(2);
		assertEquals(65, added.getKey());
	}
}
