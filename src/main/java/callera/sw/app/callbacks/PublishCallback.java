/*
 * Hands the save status straight to doPublish; nothing is checked here.
 */
package callera.sw.app.callbacks;

import callera.sw.app.App;

/**
 * After the game is saved, it is built and published.
 */
public class PublishCallback extends AppCallback
{
	public PublishCallback(App app)
	{
		super(app);
	}
	
	@Override
	public void callWhenDone(boolean status)
	{
		app.doPublish(status);
	}
}
