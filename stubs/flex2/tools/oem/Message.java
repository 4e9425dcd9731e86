// Stand-in for the Flex SDK's flex2.tools.oem.Message (the Flash compiler is not served by any
// registry): one compiler message with its level, source file and place.
package flex2.tools.oem;

public interface Message
{
	String ERROR = "error";
	String WARNING = "warning";
	String INFO = "info";
	
	String getLevel();
	
	String getPath();
	
	int getLine();
	
	int getColumn();
}
