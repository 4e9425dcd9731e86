// Stand-in for the Flex SDK's flex2.tools.oem.Logger (the Flash compiler is not served by any
// registry): receives the messages of an Application build.
package flex2.tools.oem;

public interface Logger
{
	void log(Message message, int errorCode, String source);
}
