/*
 * Calls convertMobile whatever the status; a FileNotFoundException from the conversion is logged
 * through Debug.error and is not passed on to the caller.
 */
package callera.sw.app.callbacks;

import java.io.FileNotFoundException;

import callera.sw.app.App;
import callera.sw.util.debug.Debug;

/**
 * After the game is saved, it is turned into a mobile project and reopened.
 */
public class MobileConvertCallback extends AppCallback
{
	public MobileConvertCallback(App app)
	{
		super(app);
	}
	
	@Override
	public void callWhenDone(boolean status)
	{
		try
		{
			app.convertMobile();
		}
		
		catch(FileNotFoundException e)
		{
			Debug.error(e);
		}
	}
}
