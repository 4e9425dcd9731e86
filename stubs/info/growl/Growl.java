// Stand-in for info.growl.Growl (the Java binding of the macOS Growl notifier, not served by any
// registry): an application's notifications; this stand-in writes each sent notification to
// standard error instead of showing it on the desktop.
package info.growl;

import java.util.LinkedHashMap;
import java.util.Map;

public class Growl
{
	private String applicationName;
	private Map<String, Boolean> notifications = new LinkedHashMap<String, Boolean>();
	private boolean registered;
	
	Growl(String applicationName)
	{
		this.applicationName = applicationName;
	}
	
	public void addNotification(String name, boolean enabledByDefault) throws GrowlException
	{
		notifications.put(name, enabledByDefault);
	}
	
	public void register() throws GrowlException
	{
		// Only sets a flag; the Growl binding registers the notification kinds with the running
		// Growl application.
		registered = true;
	}
	
	/**
	 * Sends a notification of a registered, enabled kind.
	 */
	public void sendNotification(String name, String title, String body) throws GrowlException
	{
		if(!registered)
		{
			throw new GrowlException("Application " + applicationName + " is not registered.");
		}
		
		Boolean enabled = notifications.get(name);
		
		if(enabled == null)
		{
			throw new GrowlException("Unknown notification: " + name);
		}
		
		if(enabled)
		{
			System.err.println("[" + applicationName + "] " + title + ": " + body);
		}
	}
}
