/*
 * Ignores the status: the current game is closed only if one is open, and the dialog then builds
 * the new game in every case.
 */
package callera.sw.app.callbacks;

import callera.core.lib.G;
import callera.sw.app.App;
import callera.sw.editors.game.settings.GamePropertiesDialog;

/**
 * After the open game (if any) is saved or its changes dropped, it is closed and the new game of
 * the dialog is made.
 */
public class GameCreateCallback extends AppCallback
{
	private GamePropertiesDialog dialog;
	
	public GameCreateCallback(App app, GamePropertiesDialog dialog)
	{
		super(app);
		
		this.dialog = dialog;
	}
	
	@Override
	public void callWhenDone(boolean status)
	{
		if(G.getGame() != null)
		{
			app.closeGame();
		}
		
		// Runs whether or not a game was open before.
		dialog.createNewGame();
	}
}
