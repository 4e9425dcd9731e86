// Stand-in for info.growl.GrowlException (the Java binding of the macOS Growl notifier, not
// served by any registry): a notification could not be registered or sent.
package info.growl;

public class GrowlException extends Exception
{
	public GrowlException(String message)
	{
		super(message);
	}
}
