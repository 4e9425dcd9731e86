package callera.sw.app;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

import callera.sw.ext.BaseExtension;
import callera.sw.util.Locations;

//Singleton to manage dynamically loaded extensions

public class ExtensionManager
{
	/**
	 * Created on the first get() call.
	 */
	private static ExtensionManager instance;
	
	/**
	 * Keyed by fully qualified class name, which is also the JAR's file name.
	 */
	private HashMap<String, BaseExtension> extensions;
	
	public ExtensionManager()
	{
		extensions = new HashMap<String, BaseExtension>();
	}
	
	public static ExtensionManager get()
	{
		if(instance == null)
		{
			instance = new ExtensionManager();
		}
		
		return instance;
	}
	
	//If not already loaded, load the extension
	public BaseExtension getExtension(String classname)
	{		
		if(extensions.containsKey(classname))
		{
			return extensions.get(classname);
		}
		
		else
		{
			try
			{				
				// No separator is added, so the extensions location must end with one. For
				// example, "a.B" loads from that folder's "a.B.jar".
				File file = new File(Locations.getExtensionsLocation() + classname + ".jar");
				URL jarfile = file.toURL();
				// Each load uses a new loader for just that JAR.
				URLClassLoader cl = URLClassLoader.newInstance(new URL[] {jarfile});

				//Load class from JAR file
				Class loadedClass = cl.loadClass(classname);

				//Create a new instance from the loaded class
				BaseExtension e = (BaseExtension) loadedClass.newInstance();	
				
				// Only successful loads are cached, so a failing name is retried on every call.
				extensions.put(classname, e);
				
				return e;
			}
			
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}			
		}
	}
	
	//Remove extension but leave it on disk
	public void disableExtension(String name)
	{
		BaseExtension e = extensions.remove(name);
		
		if(e != null)
		{
			e.onDestroy();
		}
	}

	//Remove extension in memory and remove it from disk
	public void uninstallExtension(String name)
	{
		// Only a loaded extension has its JAR deleted.
		BaseExtension e = extensions.remove(name);
		
		if(e != null)
		{
			e.onUninstall();
			File file = new File(Locations.getExtensionsLocation() + name + ".jar");
			file.delete();
		}
	}
	
	public boolean isExtensionInstalled(String name)
	{
		return extensions.containsKey(name);
	}
	
	public HashMap<String, BaseExtension> getExtensions()
	{
		// This is the live map, so changes to it change the manager.
		return extensions;
	}
}
