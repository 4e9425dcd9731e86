// Stand-in for info.growl.GrowlUtils (the Java binding of the macOS Growl notifier, not served
// by any registry): gives the Growl instance of an application.
package info.growl;

import java.util.HashMap;
import java.util.Map;

public class GrowlUtils
{
	private static final Map<String, Growl> instances = new HashMap<String, Growl>();
	
	public static synchronized Growl getGrowlInstance(String applicationName) throws GrowlException
	{
		Growl growl = instances.get(applicationName);
		
		if(growl == null)
		{
			growl = new Growl(applicationName);
			instances.put(applicationName, growl);
		}
		
		return growl;
	}
}
