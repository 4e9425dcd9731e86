/*
 * Logs the implementation version taken from the JideTabbedPane package. The Package or its
 * version may be absent, and both cases log "(version unknown)".
 */
package callera.sw.util;

import callera.sw.util.debug.Debug;

/**
 * The start-up step for the JIDE component libraries. The open-source jide-oss build in use
 * needs no licence, so verification only records which build is on the classpath.
 */
public final class JIDE
{
	private JIDE()
	{
	}
	
	public static void verify()
	{
		Package p = com.jidesoft.swing.JideTabbedPane.class.getPackage();
		String version = p == null ? null : p.getImplementationVersion();
		
		Debug.log("JIDE components: jide-oss " + (version == null ? "(version unknown)" : version) + ", no licence needed.");
	}
}
