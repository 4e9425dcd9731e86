// Stand-in for the Flex SDK's flex2.tools.oem.ProgressMeter (the Flash compiler is not served by
// any registry): told when an Application build starts, how far it is, and when it ends.
package flex2.tools.oem;

public interface ProgressMeter
{
	void start();
	
	void end();
	
	void percentDone(int n);
}
