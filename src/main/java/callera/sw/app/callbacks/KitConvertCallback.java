/*
 * Calls convertKit whatever the status; a FileNotFoundException from the conversion is logged
 * through Debug.error and is not passed on to the caller.
 */
package callera.sw.app.callbacks;

import java.io.FileNotFoundException;

import callera.sw.app.App;
import callera.sw.util.debug.Debug;

/**
 * After the game is saved, it is turned into a kit (or a kit into a game).
 */
public class KitConvertCallback extends AppCallback
{
	public KitConvertCallback(App app)
	{
		super(app);
	}
	
	@Override
	public void callWhenDone(boolean status)
	{
		try
		{
			app.convertKit();
		}
		
		catch(FileNotFoundException e)
		{
			Debug.error(e);
		}
	}
}
