/*
 * Checks that the new-game dialog marks as bad a name that belongs to the game already open in the
 * app.
 */
package callera.sw.editors.game;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.sw.SW;
import callera.sw.app.AppFixture;
import callera.sw.editors.game.settings.GamePropertiesDialog;
import callera.sw.util.comp.text.AutoVerifyField;

/**
 * The name checks of the new game dialog.
 */
class GamePropertiesDialogTest
{
	@TempDir
	Path ws;
	
	@Test
	void theOpenGamesNameIsTakenForANewGame() throws Exception
	{
		AppFixture.start(ws);
		AppFixture.newGame("Keep");
		
		// Posted with invokeLater so that showing the dialog never holds up the test thread, which
		// then polls for up to 20 seconds for the window.
		SwingUtilities.invokeLater(() -> GamePropertiesDialog.showNewGameDialog(SW.get()));
		AppFixture.waitFor(() -> AppFixture.window(GamePropertiesDialog.class) != null, 20000);
		
		boolean taken = AppFixture.onEdt(() ->
		{
			GamePropertiesDialog d = AppFixture.window(GamePropertiesDialog.class);
			Field f = GamePropertiesDialog.class.getDeclaredField("nameField");
			f.setAccessible(true);
			AutoVerifyField name = (AutoVerifyField) f.get(d);
			name.setText("Keep");
			boolean bad = name.isBadInput();
			// The dialog is cancelled before returning, so it does not stay open after the check.
			d.cancel();
			return bad;
		});
		
		assertTrue(taken);
	}
}
