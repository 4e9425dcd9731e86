/*
 * Sends named stat values to a remote analytics service and reads them back, picking the anonymous
 * or the account endpoint from the session's signin flag. Every request is an Uploader built field
 * by field and sent with sendNow. Any failure is swallowed, so callers never see an exception.
 */
package callera.sw;

import java.net.URL;

import callera.sw.util.Addresses;
import callera.sw.util.net.Uploader;

public final class Analytics 
{
	private static String MAGIC = "YOUR_ANALYTICS_SESSION_KEY";
	
	public static void submitStat(String statName, String value, boolean overWrite)
	{
		// Only a Boolean true signin entry counts as signed in. Anything else takes the anonymous
		// path, which always sends replace as f whatever overWrite says.
		if(!Session.instance().get("signin").equals(true))
		{
			try
			{
				Uploader u = new Uploader(new URL(Addresses.SET_ANALYTICS_ANON_URL));
				u.addField("key", statName);
				u.addField("value", value);
				u.addField("sessionID", MAGIC);
				u.addField("replace", "f");
				u.sendNow();
			}
			
			catch(Exception e)
			{
				//submission failed
			}

			return;
		}
		
		try 
		{
			Uploader u = new Uploader(new URL(Addresses.SET_ANALYTICS_URL));
			u.addField("username", Session.instance().getUsername());
			u.addField("password", Session.instance().getPassword());
			u.addField("key",statName);
			u.addField("value",value);
			u.addField("replace", overWrite ? "t" : "f");
			u.addField("sessionID", MAGIC);
			u.sendNow();
		}
		
		catch(Exception e)
		{
			//submission failed
		}
	}	

	
	public static String getStat(String statName, String value)
	{
		if(!Session.instance().get("signin").equals(true))
		{
			return null;
		}
		
		try 
		{
			Uploader u = new Uploader(new URL(Addresses.GET_ANALYTICS_URL));			
			u.addField("username", Session.instance().getUsername());
			u.addField("password", Session.instance().getPassword());				
			u.addField("key",statName);
			u.addField("sessionID", MAGIC);
			u.sendNow();
			return u.getResponse();
		}
		
		catch(Exception e)
		{
			//attempt failed
			return null;
		}
	}	
}
