/*
 * Calls doLoudUpdate without looking at the status, so the check runs even after a failed save.
 */
package callera.sw.app.callbacks;

import callera.sw.app.App;

/**
 * After the game is saved, the update check runs and reports what it finds.
 */
public class UpdateCallback extends AppCallback
{
	public UpdateCallback(App app)
	{
		super(app);
	}
	
	@Override
	public void callWhenDone(boolean status)
	{
		app.doLoudUpdate();
	}
}
