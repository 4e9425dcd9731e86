/*
 * Acts on whatever game G holds: success refreshes the welcome center and opens that game by its
 * name, while failure logs, clears the current game and refreshes.
 */
package callera.sw.app.callbacks;

import callera.core.lib.G;
import callera.sw.app.App;
import callera.sw.util.debug.Debug;

/**
 * After a new game has been written to its folder for the first time, it is opened from there
 * like any other game, which shows its game center. If the save failed, the new game is dropped
 * and the welcome center stays.
 */
public class GameCreatedCallback extends AppCallback
{
	public GameCreatedCallback(App app)
	{
		super(app);
	}
	
	@Override
	public void callWhenDone(boolean status)
	{
		// Nothing to open or drop when no game is current.
		if(G.getGame() == null)
		{
			return;
		}
		
		// Read before the failure branch clears the current game, so the error message can still
		// name it.
		String name = G.getGame().getName();
		
		if(!status)
		{
			Debug.error("Could not save the new game " + name);
			G.setCurrentGame(null);
			app.refreshWelcomeCenter();
			return;
		}
		
		app.refreshWelcomeCenter();
		app.tryOpenGame(name);
	}
}
