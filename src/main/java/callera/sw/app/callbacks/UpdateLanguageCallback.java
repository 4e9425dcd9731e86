/*
 * Calls doUpdateLanguage without looking at the status, so the update runs even when the save
 * failed.
 */
package callera.sw.app.callbacks;

import callera.sw.app.App;

/**
 * After the game is saved, the language files are brought up to date.
 */
public class UpdateLanguageCallback extends AppCallback
{
	public UpdateLanguageCallback(App app)
	{
		super(app);
	}
	
	@Override
	public void callWhenDone(boolean status)
	{
		app.doUpdateLanguage();
	}
}
