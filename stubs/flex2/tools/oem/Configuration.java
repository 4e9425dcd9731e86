// Stand-in for the Flex SDK's flex2.tools.oem.Configuration (the Flash compiler is not served by
// any registry): the build settings of an Application. The stand-in compiler uses the source
// paths and the target player; the other settings are kept only.
package flex2.tools.oem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Configuration
{
	private List<File> sourcePath = new ArrayList<File>();
	private List<File> libraryPath = new ArrayList<File>();
	private String[] locale = new String[0];
	private int targetPlayerMajor = 9;
	private boolean optimize;
	private boolean useNetwork = true;
	private boolean actionScriptWarnings = true;
	private boolean bindingWarnings = true;
	private boolean deprecationWarnings = true;
	private boolean unusedTypeSelectorWarnings = true;
	
	public void addSourcePath(File[] paths)
	{
		sourcePath.addAll(Arrays.asList(paths));
	}
	
	List<File> getSourcePath()
	{
		return sourcePath;
	}
	
	public void addLibraryPath(File[] paths)
	{
		libraryPath.addAll(Arrays.asList(paths));
	}
	
	public void setLocale(String[] locale)
	{
		this.locale = locale;
	}
	
	public void setTargetPlayer(int major, int minor, int revision)
	{
		// Minor and revision are dropped; the Flex SDK keeps the full player version.
		targetPlayerMajor = major;
	}
	
	int getTargetPlayerMajor()
	{
		return targetPlayerMajor;
	}
	
	public void optimize(boolean optimize)
	{
		this.optimize = optimize;
	}
	
	public void useNetwork(boolean useNetwork)
	{
		this.useNetwork = useNetwork;
	}
	
	public void showActionScriptWarnings(boolean b)
	{
		actionScriptWarnings = b;
	}
	
	public void showBindingWarnings(boolean b)
	{
		bindingWarnings = b;
	}
	
	public void showDeprecationWarnings(boolean b)
	{
		deprecationWarnings = b;
	}
	
	public void showUnusedTypeSelectorWarnings(boolean b)
	{
		unusedTypeSelectorWarnings = b;
	}
}
