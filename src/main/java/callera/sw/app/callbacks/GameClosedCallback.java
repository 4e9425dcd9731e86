/*
 * Calls closeGame regardless of the status, so the game closes even when its save did not succeed.
 */
package callera.sw.app.callbacks;

import callera.sw.app.App;

/**
 * After the game is saved on closing it, the game is closed and the welcome center shown.
 */
public class GameClosedCallback extends AppCallback
{
	public GameClosedCallback(App app)
	{
		super(app);
	}
	
	@Override
	public void callWhenDone(boolean status)
	{
		app.closeGame();
	}
}
