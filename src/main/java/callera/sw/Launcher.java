/*
 * Starts the application. It reads an optional -debug flag, installs a global uncaught exception
 * handler and makes sure the thread has a context class loader. It may open the native SWT bridge
 * by reflection, then shows the splash and hands control to SW.main.
 */
package callera.sw;

import callera.sw.plaf.mac.MacHandler;
import callera.sw.util.Util;
import callera.sw.util.debug.Debug;

public class Launcher
{
	/**
	 * Reset to false when the reflective open fails, so the closing block after SW.main is then
	 * skipped.
	 */
	private static boolean ENABLE_SWT = false;
	
	public static void run()
	{
		main(new String[0]);
	}

	public static void main(String[] args)
	{		
		if(args.length > 0 && args[0].equals("-debug"))
		{
			Session.DEV_MODE = true;
			Debug.error("[DEBUG MODE ENABLED]");
		}
		
		//Handle uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler());
		
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
	 
		// The splash image is loaded through the context class loader, so a null loader is
		// replaced with this class's own.
		if(classLoader == null)
		{
			Thread.currentThread().setContextClassLoader(Launcher.class.getClassLoader());
		}		
	
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Callera");
		
		MacHandler.get();
		
		if(ENABLE_SWT)
		{
			try 
			{
				Debug.log("Starting SWT...");
				Class.forName("chrriis.dj.nativeswing.swtimpl.NativeInterface").getMethod("open").invoke(null);
			}
			
			catch(Exception e) 
			{
				//probably not available; not a problem;
				ENABLE_SWT = false;
			} 
			
			catch(Error e)
			{
				//probably not available; not a problem;
				ENABLE_SWT = false;
			}
		}
		
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Callera");
		
		String curDir = System.getProperty("user.dir");
		Debug.log("Current Working Directory: " + curDir);
		
		//only Mac gets the transparent splash image
		boolean supportsTransparent = Util.isMacOSX();
		// Mac gets res/global/splash-fancy.png, other platforms res/global/splash.png.
		Splash.displaySplashFirstTime(Thread.currentThread().getContextClassLoader().getResource("res/global/splash" + (supportsTransparent ? "-fancy.png" : ".png")));
		
		SW.main();
			
		// On Mac, closes the SWT bridge and runs its event pump after SW.main returns. Reflection
		// means no SWT classes are needed at compile time.
		if(Util.isMacOSX() && ENABLE_SWT)
		{
			try 
			{
				Class.forName("chrriis.dj.nativeswing.swtimpl.NativeInterface").getMethod("close").invoke(null);
				Class.forName("chrriis.dj.nativeswing.swtimpl.NativeInterface").getMethod("runEventPump").invoke(null);
			} 
			
			catch(Exception e) 
			{
				//probably not available; not a problem;
				e.printStackTrace();
			} 
			
			catch(Error e)
			{
				//probably not available; not a problem;
				e.printStackTrace();
			}
		}
	}

}
