/*
 * Calls appClosed whatever the status, so even a failed save still ends the program.
 */
package callera.sw.app.callbacks;

import callera.sw.app.App;

/**
 * After the game is saved on quitting, the program closes.
 */
public class AppQuitCallback extends AppCallback
{
	public AppQuitCallback(App app)
	{
		super(app);
	}
	
	@Override
	public void callWhenDone(boolean status)
	{
		app.appClosed();
	}
}
